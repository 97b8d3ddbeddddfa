/*
 * Inflates the shared pager layout and, once the view exists, fills its pager with a five-page
 * PortfolioAllTabsAdapter whose titles are resolved from string ids, then links the tab strip to
 * that pager. The strip is bound only after the adapter is set, so the pager already holds its
 * pages when the strip is linked.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.adapter.PortfolioAllTabsAdapter;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.view.PagerSlidingTabStrip;
import com.gallerex.forex.R;

/**
 * Trade tab page of the FC market: portfolio, hot, popular and night-trade symbol lists, and all
 * exchanges.
 */
public class Fragment_Trade_Futures extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Array order fixes tab order and must match PortfolioAllTabsAdapter's five pages.
        int[] titles = {
                R.string.futures_tab_portfolio, R.string.futures_tab_hot, R.string.tab_popular,
                R.string.futures_tab_night, R.string.futures_tab_all
        };
        ViewPager pager = (ViewPager) view.findViewById(R.id.container);
        // The child fragment manager makes the tab pages belong to this fragment, and getStrings
        // keeps the titles in the order of the id array.
        PortfolioAllTabsAdapter adapter = new PortfolioAllTabsAdapter(getChildFragmentManager(), CommonUtils.getStrings(titles));
        pager.setAdapter(adapter);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
    }

    @Override
    public void loginOK() {

    }
}
