/*
 * Supplies one pager page per tab configuration, choosing a ranking fragment for tabs that list
 * ranks and a combined portfolio fragment otherwise.
 */
package com.gallerex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gallerex.common.stocktab.TabConfig;
import com.gallerex.common.stocktab.TabConfigManager;
import com.gallerex.fragments.Fragment_Portfolio_Combo;
import com.gallerex.fragments.Fragment_Portfolio_Rank;

import java.util.List;

public class PortfolioPagerAdapter extends FragmentStatePagerAdapter{
	/**
	 * Read once when the adapter is created; getCount, getItem and getPageTitle all index this
	 * same list.
	 */
	private List<TabConfig> pages = TabConfigManager.getTabs();

	public PortfolioPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabConfig cf = pages.get(position);
		// An empty rank list selects the combo fragment.
		if (cf.getRanks().size() == 0) {
			return Fragment_Portfolio_Combo.newInstance(cf);
		} else {
			return Fragment_Portfolio_Rank.newInstance(cf);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pages.get(position).getName();
	}
}
