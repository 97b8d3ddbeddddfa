/*
 * Shows a tabbed pager of portfolio pages and logs which tab the user switches to. onViewCreated
 * builds the pager with a PortfolioPagerAdapter on the child fragment manager and links it to the
 * tab strip. While the fragment is resumed, a TabListUpdatedEvent on the default EventBus swaps in
 * a fresh adapter so the pages follow the new tab list.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;
import com.gallerex.adapter.PortfolioPagerAdapter;
import com.gallerex.analytics.Statistics;
import com.gallerex.common.stocktab.TabConfig;
import com.gallerex.common.stocktab.TabConfigManager;
import com.gallerex.common.view.PagerSlidingTabStrip;
import com.gallerex.forex.R;

import java.util.List;

public class Fragment_Trade_Stock extends BaseFragment {

    /**
     * Assigned only at the end of onViewCreated, so an update event that arrives before the view
     * exists is ignored.
     */
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    /**
     * Builds a new adapter instead of changing the old one, so the pager rebuilds its pages from
     * the current tab list; the swap is posted through runOnUiThread.
     */
    public void onEvent(TabConfigManager.TabListUpdatedEvent event) {
        // update the adapter if needed
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewPager != null) {
                    mViewPager.setAdapter(new PortfolioPagerAdapter(getChildFragmentManager()));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so tab-list events are only received while
        // the fragment is in the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.container);
        pager.setAdapter(new PortfolioPagerAdapter(getChildFragmentManager()));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // An empty label means nothing is logged for this page.
                String tab = "";
                switch (position) {
                case 0:
                    tab = "MyProtfolio";
                    break;
                case 1:
                case 2:
                case 3:
                    // Pages 1 to 3 take their label from the tab config at the same index, and the
                    // size check skips missing entries; for example, position 3 with only three
                    // configured tabs logs nothing.
                    List<TabConfig> tabs = TabConfigManager.getTabs();
                    if (tabs != null && position < tabs.size()) {
                        tab = tabs.get(position).getTab();
                    }
                    break;

                default:
                    break;
                }
                // Page 0 always logs its fixed label, and positions from 4 upward never log.
                if (!TextUtils.isEmpty(tab)) {
                    Statistics.logEvent("Switch_TabSC", tab, null);
                }
            }
        });
        // Stored last, so an event handled during setup cannot replace the adapter before the tab
        // strip is attached.
        mViewPager = pager;
    }

    @Override
    public void loginOK() {
    }
}
