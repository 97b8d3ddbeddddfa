/*
 * Builds the header of the simulated-account screen: a swipeable pager of sub-account pages for
 * the active quote market, with a dot indicator, plus the analytics class and a stored list
 * height. The pager adapter reads the active market from the connection manager when it is built.
 * findHeadViews and reload both call updateSubAccountViewPager, which swaps in a new adapter after
 * a market change and sets the indicator's visibility from the page count.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.views.ViewPagerIndicator.CirclePageIndicator;

public class Fragment_Me_Account_Sim extends Fragment_Me_Account_Base implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Fragment_Me_Account.onMarketChange {

    private View m_Root;

    private ViewPager m_SubAccountViewPager;
    private CirclePageIndicator m_SubAccountViewPagerIndicator;
    private AccountPagerAdapter m_SubAccountAdapter;

    
    private ViewGroup m_headView;

    private void updateSubAccountViewPager() {
        MarketQuotes quotes = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        AppSettings.Market appMarket = quotes != null ? quotes.getMarket() : null;
        // The adapter fixes its market (the active one) and page count when it is built. After a
        // market switch, only a new adapter shows the right pages.
        if (m_SubAccountAdapter.getAppMarket() != appMarket) {
            m_SubAccountAdapter = new AccountPagerAdapter(getChildFragmentManager());
            m_SubAccountViewPager.setAdapter(m_SubAccountAdapter);
        }

        // Only exactly one page hides the indicator; zero pages (no active market) leaves it
        // visible. INVISIBLE keeps its space in the header layout.
        int viewSize = m_SubAccountAdapter.getCount();
        m_SubAccountViewPagerIndicator.setVisibility(viewSize == 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void findHeadViews(View view) {
        super.findHeadViews(view);

        m_SubAccountViewPager = (ViewPager)view.findViewById(R.id.account_container);
        m_SubAccountViewPagerIndicator = (CirclePageIndicator)view.findViewById(R.id.account_container_indicator);

        // The adapter must exist before updateSubAccountViewPager reads its market. The indicator
        // is bound only after the pager has been given its adapter.
        m_SubAccountAdapter = new AccountPagerAdapter(getChildFragmentManager());
        updateSubAccountViewPager();

        m_SubAccountViewPager.setAdapter(m_SubAccountAdapter);
        m_SubAccountViewPagerIndicator.setViewPager(m_SubAccountViewPager);
    }


    @Override
    public AppDefine.AnalyticsClass getAnalyticsClass() {
        // Without an active market this falls back to the base class. A market other than the four
        // listed returns null.
        MarketQuotes quotes = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        if (quotes != null) {
            switch (quotes.getMarket()) {
                case FX:
                    return AppDefine.AnalyticsClass.Fragment_Me_FX_Account;
                case FC:
                    return AppDefine.AnalyticsClass.Fragment_Me_FC_Account;
                case FT:
                    return AppDefine.AnalyticsClass.Fragment_Me_FT_Account;
                case SC:
                    return AppDefine.AnalyticsClass.Fragment_Me_SC_Account;
            }
            return null;
        }
        return super.getAnalyticsClass();
    }

    @Override
    protected int getHeadLayoutID() {
        return R.layout.fragment_me_account_sim_header;
    }

    /**
     * Pages are created from their Bundle arguments, so each one learns its market and sub-market
     * only through those arguments.
     */
    class AccountPagerAdapter extends FragmentStatePagerAdapter {
        private int  m_Size;
        private AppSettings.Market m_AppMarket;

        public AccountPagerAdapter(FragmentManager fm) {
            super(fm);
            MarketQuotes quotes = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
            setAppMarket(quotes != null ? quotes.getMarket() : null);
        }

        private void setAppMarket(AppSettings.Market market) {
            m_AppMarket = market;
            // SC gets 3 pages: a summary, its own account and an SG account. Every other market
            // gets one page; with no market yet there are no pages.
            m_Size = m_AppMarket == null ? 0 : (m_AppMarket == AppSettings.Market.SC ? 3 : 1);
        }

        public AppSettings.Market getAppMarket() {
            return m_AppMarket;
        }

        @Override
        public int getCount() {
            return m_Size;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f;
                Bundle bundle = new Bundle();
            // getCount is 0 when m_AppMarket is null, so the pager only asks for items while a
            // market is set.
            bundle.putString("market", m_AppMarket.name());

            if (m_AppMarket == AppSettings.Market.SC) {
                // For SC, position 0 is the summary and position 1 is the SC account. Any higher
                // position (the third page) is the SG account.
                if ( position == 0) {
                    f = new Fragment_Me_Account_SubAccount_Stock_Summary();

                    bundle.putString("subMarket", m_AppMarket.name());
                } else if (position == 1) {
                    f = new Fragment_Me_Account_SubAccount_Stock();

                    bundle.putString("subMarket", m_AppMarket.name());
                } else {
                    f = new Fragment_Me_Account_SubAccount_Stock();

                    bundle.putString("subMarket", "SG");
                }
            } else {
                f = new Fragment_Me_Account_SubAccount_Stock();
                bundle.putString("subMarket", m_AppMarket.name());
            }

            f.setArguments(bundle);
            return f;
        }
    }

    @Override
    protected void reload() {
        // The market check runs after the base reload, so a market switch since the last load
        // replaces the pager's pages.
        super.reload();
        updateSubAccountViewPager();

    }

    @Override
    public void saveListviewHeight(int listviewHeight) {
        // The simulated-account view keeps its own key, so its height is separate from other
        // account screens. The height is saved as text, and restoreListviewHeight reads it back as
        // an int, with DEFAULT_LISTVIEW_HEIGHT when nothing is stored.
        PrefCache.getInstance().putPref("account_listview_height_sim", String.valueOf(listviewHeight), PrefConstants.cacheName);
    }

    @Override
    public void restoreListviewHeight() {
        int height = PrefCache.getInstance().getPrefInt("account_listview_height_sim", PrefConstants.cacheName, DEFAULT_LISTVIEW_HEIGHT);
        setListviewHeight(height);
    }
}
