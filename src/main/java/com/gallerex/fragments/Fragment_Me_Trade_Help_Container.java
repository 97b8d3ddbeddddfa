/*
 * Hosts a ViewPager of Fragment_Me_Trade_Help pages with a tab indicator. onCreate reads the app
 * market and trader mode once, and onCreateView builds the pager from them. In trader mode a
 * single-page adapter holds only the index-1 page and the tabs are hidden. Otherwise the adapter
 * holds index 0 and index 1, but it exposes both pages only in the SC market, and only there are
 * the tabs shown. Each page gets its index through the "index" argument.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.AppSettings;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.views.ViewPagerIndicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Me_Trade_Help_Container extends BaseFragment
{
    private TabPageIndicator   m_Indicator;
    private ViewPager          m_ViewPager;
    private PagerAdapter       m_PagerAdapter;
    private AppSettings.Market m_AppMarket;
    private boolean            m_isTraderMode;

    private void findViews(View v) {
        m_Indicator = (TabPageIndicator) v.findViewById(R.id.tab_indicator);
        m_ViewPager = (ViewPager) v.findViewById(R.id.view_pager);
    }

    private void updateViews() {
        // The indicator is still bound to the pager in trader mode, only hidden.
        if (m_isTraderMode) {
            m_ViewPager.setAdapter(new PagerAdapterTraderMode(getChildFragmentManager()));
            m_Indicator.setVisibility(View.GONE);
            m_Indicator.setViewPager(m_ViewPager);
        } else {
            m_ViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
            m_Indicator.setViewPager(m_ViewPager);
            m_Indicator.setVisibility(m_AppMarket == AppSettings.Market.SC ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read once, so a later change shows only after the fragment is created
        // again.
        m_AppMarket = AppSettings.Market.getAppMarket();
        m_isTraderMode = DataManager.getInstance().getStore().isTraderMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_PagerAdapter = new PagerAdapter(getChildFragmentManager());
        // The layout is inflated through a clone themed with StyledIndicators, so its views take
        // that style without changing the caller's inflater.
        LayoutInflater inf = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators));
        View v = inf.inflate(R.layout.fragment_me_trade_help_container, container, false);
        findViews(v);
        updateViews();
        TitleBarHelper.setupTitleBar(v, R.string.configuration_title);
        return v;
    }

    class PagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Both pages are created eagerly in the constructor, and getItem returns these same
         * instances rather than new ones.
         */
        List<Fragment_Me_Trade_Help> m_List = new ArrayList<Fragment_Me_Trade_Help>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            m_List.add(getFragment(0));
            m_List.add(getFragment(1));
        }

        private Fragment_Me_Trade_Help getFragment(int index) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            Fragment_Me_Trade_Help fragment = new Fragment_Me_Trade_Help();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // Outside SC only position 0 is reachable, so the index-1 page is built but never
            // shown.
            return m_AppMarket == AppSettings.Market.SC ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            return m_List.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 get an empty title.
            String s = "";

            if (position == 0) {
                s = ForexApplication.getInstance2().getString(R.string.me_account_cny);
            } else if (position == 1) {
                s = ForexApplication.getInstance2().getString(R.string.me_account_usd);
            }

            return s;
        }
    }

    class PagerAdapterTraderMode extends FragmentStatePagerAdapter
    {
        List<Fragment_Me_Trade_Help> m_List = new ArrayList<Fragment_Me_Trade_Help>();

        public PagerAdapterTraderMode(FragmentManager fm) {
            super(fm);
            // Holds only the index-1 page, at position 0.
            m_List.add(getFragment(1));
        }

        private Fragment_Me_Trade_Help getFragment(int index) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            Fragment_Me_Trade_Help fragment = new Fragment_Me_Trade_Help();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            return m_List.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s = "";

            if (position == 0) {
                s = ForexApplication.getInstance2().getResources().getString(R.string.me_account_cny);
            } else if (position == 1) {
                s = ForexApplication.getInstance2().getResources().getString(R.string.me_account_usd);
            }

            return s;
        }
    }
}
