/*
 * Supplies the portfolio pager with one new fragment per tab, with the tab count and titles taken
 * from the titles array. Positions 0 to 3 receive a "category" argument equal to their position,
 * and position 4 gets the futures fragment with an empty Bundle. FragmentStatePagerAdapter may
 * destroy pages and call getItem again, which is why each call builds a fresh instance.
 */
package com.gallerex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Portfolio_Combo;
import com.gallerex.fragments.Fragment_Portfolio_Future_All;
import com.gallerex.fragments.Fragment_Portfolio_Symbols;

public class PortfolioAllTabsAdapter extends FragmentStatePagerAdapter {

	public PortfolioAllTabsAdapter(FragmentManager fm, String[] titles) {
		super(fm);
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return this.titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Only positions 0 to 4 assign a fragment, so titles may hold at most five entries. Any
		// other position reaches setArguments with a null fragment.
		BaseFragment fragment = null;
		Bundle b = new Bundle();
		switch (position) {
		case 0:
			fragment = new Fragment_Portfolio_Combo();
			b.putInt("category", 0);
			break;
		case 1:
			fragment = new Fragment_Portfolio_Symbols();
			b.putInt("category", 1);
			break;
		case 2:
			fragment = new Fragment_Portfolio_Symbols();
			b.putInt("category", 2);
			break;
		case 3:
			fragment = new Fragment_Portfolio_Symbols();
			b.putInt("category", 3);
			break;
		case 4:
			fragment = new Fragment_Portfolio_Future_All();
			break;

		default:
			break;
		}
		fragment.setArguments(b);
		return fragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Indexes titles directly, so position must be below titles.length.
		return this.titles[position];
	}

	String[] titles;
}
