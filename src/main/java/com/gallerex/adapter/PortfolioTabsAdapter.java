/*
 * Three-tab variant of the portfolio pager. Position 0 shows the combo fragment and positions 1
 * and 2 show symbol lists. The category argument is not the position here, so titles must hold at
 * most three entries for getItem to return a fragment.
 */
package com.gallerex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Portfolio_Combo;
import com.gallerex.fragments.Fragment_Portfolio_Symbols;

public class PortfolioTabsAdapter extends FragmentStatePagerAdapter {

	public PortfolioTabsAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return this.titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		Bundle b = new Bundle();
		switch (position) {
		case 0:
			fragment = new Fragment_Portfolio_Combo();
			b.putInt("category", 0);
			break;
		case 1:
			// Positions map to categories 0, 2 and 4. For example, position 2 sends category 4 to
			// the symbols fragment.
			fragment = new Fragment_Portfolio_Symbols();
			b.putInt("category", 2);
			break;
		case 2:
			fragment = new Fragment_Portfolio_Symbols();
			b.putInt("category", 4);
			break;

		default:
			break;
		}
		fragment.setArguments(b);
		return fragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.titles[position];
	}

	String[] titles;
}
