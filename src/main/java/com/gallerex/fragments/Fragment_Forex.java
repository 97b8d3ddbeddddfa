/*
 * Hosts a pager with three tabs, titled portfolio, hot and all, and binds a sliding tab strip to
 * it once the view exists.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.adapter.PortfolioTabsAdapter;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.view.PagerSlidingTabStrip;
import com.gallerex.forex.R;

public class Fragment_Forex extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int[] titles = {
                R.string.futures_tab_portfolio, R.string.futures_tab_hot, R.string.futures_tab_all
        };
        ViewPager pager = (ViewPager) view.findViewById(R.id.container);
        // Given the child fragment manager, so pages the adapter creates belong to this fragment
        // rather than to the activity; the title ids are turned into strings first.
        PortfolioTabsAdapter adapter = new PortfolioTabsAdapter(getChildFragmentManager(), CommonUtils.getStrings(titles));
        pager.setAdapter(adapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The pager receives its adapter first, so the strip has pages to build tabs from when it
        // is bound.
        tabs.setViewPager(pager);
    }

    @Override
    public void loginOK() {

    }
}
