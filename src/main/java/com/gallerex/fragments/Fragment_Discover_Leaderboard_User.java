/*
 * Shows a ranking of users for one market and one time period, with period tabs and a market
 * picker in the title bar. onCreate reads the starting period and market from the arguments.
 * onCreateView builds the tabs, list, adapter and popup, then wires the title bar. Each tab
 * change, market pick and resume calls reload, which asks the ranking manager for data without
 * waiting for it. The answer comes back through onEvent, which refills the adapter on the UI
 * thread. The tab and popup callbacks write m_enRange and m_SelectMarket, and reload reads them.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.adapter.ClickCallback;
import com.gallerex.adapter.LeaderboardAdapter;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.core.manager.data.social.SocialLeader;
import com.gallerex.core.manager.data.social.SocialLeaders;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialRankingManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Bubble_Select;
import com.gallerex.popup.Popup_Market_Select;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Fragment_Discover_Leaderboard_User extends BaseFragment {

    /**
     * Period sent with every fetch. It is DAY unless the arguments give another, and the tabs
     * change it after that.
     */
    private SocialRankingManager.RankingPeriod m_enRange = SocialRankingManager.RankingPeriod.DAY;

    private FDTTabControl m_tabControl;
    private ListView m_list;
    private LeaderboardAdapter m_adapter;
    private ProgressBar m_progressBar;
    private TextView m_tvLastUpdate;
    private Popup_Market_Select m_popup;
    private ImageView m_imgMarket;
    private TextView m_tvMarket;
    /**
     * Market sent with every fetch and shown in the title bar. onCreate replaces it with the
     * market read from the arguments.
     */
    private AppSettings.Market m_SelectMarket = AppSettings.Market.FX;

    /**
     * Keeps the title-bar label and arrow icon in step with the chosen market and with whether the
     * popup is open. It needs m_popup, m_tvMarket and m_imgMarket set, so it may only run after
     * onCreateView has built the popup and initTitleBar has found the views.
     */
    private void checkMarketUI() {
        int stringId = Popup_Market_Select.getMarketStringId(m_SelectMarket);
        m_tvMarket.setText(stringId);

        int drawableId;
        if (m_popup.isShown())
            drawableId = R.drawable.icon_discover_selectmarket_f;
        else
            drawableId = R.drawable.icon_discover_selectmarket_n;

        m_imgMarket.setImageResource(drawableId);
    }

    /**
     * Maps a tab index to a period in the same order as the tab titles in initTab: 0 day, 1 the
     * five-day tab, 2 month, 3 year, 4 all time. Any other index, such as -1 or 7, falls back to
     * DAY.
     */
    private SocialRankingManager.RankingPeriod getRange(int i) {
        if (i == 4) {
            return SocialRankingManager.RankingPeriod.ALLTIME;
        } else if (i == 3) {
            return SocialRankingManager.RankingPeriod.YEAR;
        } else if (i == 2) {
            return SocialRankingManager.RankingPeriod.MOUNTH;
        } else if (i == 1) {
            return SocialRankingManager.RankingPeriod.WEEK;
        }
        return SocialRankingManager.RankingPeriod.DAY;
    }

    /**
     * Inverse of getRange, used to pick the starting tab: MOUNTH gives 2, and getRange(2) gives
     * MOUNTH back. A period not listed leaves the index at 0.
     */
    private int getRangeIndex() {
        int index = 0;
        switch (m_enRange) {
        case DAY:
            index = 0;
            break;
        case WEEK:
            index = 1;
            break;
        case MOUNTH:
            index = 2;
            break;
        case YEAR:
            index = 3;
            break;
        case ALLTIME:
            index = 4;
            break;
        default:
            break;
        }
        return index;
    }

    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the five tab titles, selects the starting tab and attaches the change callback. The
     * title order must stay in step with getRange and getRangeIndex.
     */
    private void initTab() {
        Resources resources = BaseApplication.getInstance().getResources();
        Date now = new Date();
        // Moving to day 1 keeps the current month and year. The month tab therefore shows this
        // month's short name and the year tab this year, both in the locale named by the app
        // resources.
        now.setDate(1);
        String monthTitle = new SimpleDateFormat("MMM", new Locale(resources
                .getString(R.string.Locale_language), resources
                .getString(R.string.Locale_country))).format(now);
        String yearTitle = new SimpleDateFormat("yyyy", new Locale(resources
                .getString(R.string.Locale_language), resources
                .getString(R.string.Locale_country))).format(now);
        String[] titles = {
                BaseApplication.getInstance().getResources()
                        .getString(R.string.dis_1day),
                BaseApplication.getInstance().getResources()
                        .getString(R.string.dis_5days), monthTitle, yearTitle,
                BaseApplication.getInstance().getResources()
                        .getString(R.string.dis_alltime) };
        m_tabControl.setData(titles);
        // Shows the range from the arguments; set before the callback, so nothing reloads here.
        m_tabControl.setSelected(getRangeIndex());

        m_tabControl.setTitleSize((int) CommonUtils.dpToPx(14.f));
        // A tab change clears the old rows first, so rankings of the previous period don't stay on
        // screen while the new ones load.
        m_tabControl.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int index, FDTTabControl.TabItem item, boolean isActive) {
                m_adapter.animateItem(-1, m_list);
                m_enRange = getRange(index);
                m_adapter.clear();
                reload();
            }

            @Override
            public void onSameTabClick(int index, FDTTabControl.TabItem item, boolean isActive) {
            }
        });
    }

    /**
     * Shows the spinner and starts a fetch for users in the chosen market and period. The call
     * returns at once, and the result arrives later as a RankingEvent in onEvent.
     */
    private void reload() {
        showLoading();
        ForexApplication
                .getInstance2()
                .getSocialManager()
                .getRankingManager()
                .fetchRanking(
                        m_SelectMarket,
                        SocialRankingManager.RankingType.USER,
                        m_enRange, null,
                        SocialManager.getCurrentUserId());
    }

    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the title-bar views and wires back navigation and the market picker. It ends with
     * checkMarketUI so the label shows m_SelectMarket from the start.
     */
    public void initTitleBar(View v) {
        TextView title = (TextView) v.findViewById(R.id.title_bar_tv_title);
        title.setText(getString(R.string.discover_global_ranking));

        ImageView imgFilter = (ImageView) v
                .findViewById(R.id.title_bar_img_back);
        imgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }

        });
        View panelAction = v.findViewById(R.id.title_bar_panel_option);
        panelAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the picker at the tapped option with the current market preselected.
                // checkMarketUI then finds the popup shown and switches to the focused arrow icon.
                m_popup.showDefault(v, m_SelectMarket);
                checkMarketUI();
            }

        });
        m_tvMarket = (TextView) v.findViewById(R.id.title_bar_tv_option);
        m_imgMarket = (ImageView) v.findViewById(R.id.title_bar_img_option);

        ImageView backLogo = (ImageView) v.findViewById(R.id.title_bar_img_back);
        backLogo.setVisibility(View.VISIBLE);
        backLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });
        checkMarketUI();
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing LeaderRangeTag entry means the screen opens on the DAY tab.
        Bundle params = this.getArguments();
        Serializable data = params.getSerializable("LeaderRangeTag");
        if (data == null)
            m_enRange = SocialRankingManager.RankingPeriod.DAY;
        else
            m_enRange = (SocialRankingManager.RankingPeriod) data;
        // The market read from the same arguments replaces the FX default before any fetch runs.
        m_SelectMarket = DeepLinkRouter.getMarketFromBundle(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.discover_leaderboard_user,
                container, false);

        m_tabControl = (FDTTabControl) v
                .findViewById(R.id.dis_leader_user_tab);
        m_tvLastUpdate = (TextView) v
                .findViewById(R.id.dis_leader_user_lastupdate);

        m_list = (ListView) v.findViewById(R.id.dis_leader_user_list);
        m_progressBar = (ProgressBar) v
                .findViewById(R.id.dis_leader_user_progressBar);
        initTab();
        TextView empty = (TextView) v.findViewById(android.R.id.empty);
        m_list.setEmptyView(empty);
        m_list.setSelector(new ColorDrawable(BaseApplication.getInstance()
                .getResources().getColor(R.color.sys_gray_bg)));
        // The adapter starts with an empty list, and onEvent fills it after each fetch.
        ArrayList<SocialLeader> list = new ArrayList<SocialLeader>();
        m_adapter = new LeaderboardAdapter(this.getActivity(), list);
        m_list.setAdapter(m_adapter);
        m_adapter.setClickCallback(new ClickCallback() {

            @Override
            public void beforeClick() {
            }

            @Override
            public void afterClick() {
            }
        });

        // Keeps the spinner drawn above the list rows.
        m_progressBar.bringToFront();

        // The popup must exist before initTitleBar runs, because checkMarketUI at its end asks the
        // popup whether it is shown.
        m_popup = new Popup_Market_Select();
        m_popup.setListener(new Popup_Bubble_Select.IPopupBubbleSelect() {
            
            // Picking a market maps the item's code to a market, updates the label and fetches
            // again. Unlike a tab change, the current rows stay until the new result replaces
            // them.
            @Override
            public void onFocusChange(Popup_Bubble_Select.BubbleSelectItem pFoucusObject){
                m_SelectMarket = AppSettings.Market.getAppMarket(pFoucusObject.getCode());
                checkMarketUI();
                reload();
            }
            
            // Closing the popup only restores the normal arrow icon.
            @Override
            public void onDismiss() {
                checkMarketUI();
            }
        });
        initTitleBar(v);
        return v;
    }

    /**
     * Handles each ranking result delivered while this fragment is registered, from onResume to
     * onPause. A null activity means the fragment is no longer attached, so the event is dropped.
     */
    public void onEvent(SocialRankingManager.RankingEvent revent) {
        SocialManager.ResultState state = revent.state;
        final Activity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // A cached answer and a live one are handled alike, so cached rows can show first and then
        // be replaced when the fresh result arrives.
        if (state == SocialManager.ResultState.CACHE || state == SocialManager.ResultState.SUCCESS) {
            final SocialLeaders tLeaders = revent.leaders;
            if (tLeaders == null) {
                return;
            }
            // The event may come off the main thread, so the adapter and views are only touched
            // inside runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_adapter.clear();
                    int count = tLeaders.size();
                    for (int i = 0; i < count; i++) {
                        SocialLeader lead = tLeaders.get(i);
                        // The rank text is the 1-based list position: the first leader gets "1"
                        // and the tenth gets "10". This overwrites the field on the leader objects
                        // themselves.
                        lead.ranking = String.valueOf(i + 1);
                        m_adapter.add(lead);
                    }
                    m_adapter.notifyDataSetChanged();

                    // The label is the resource text with the leaders' last-update value appended
                    // directly after it.
                    m_tvLastUpdate
                            .setText(BaseApplication
                                    .getInstance()
                                    .getResources()
                                    .getString(
                                            R.string.discover_Leader_Board_LastUpdated)
                                    + tLeaders.getLastUpdate());
                    hideLoading();
                }
            });
        } else {
            // Any other state keeps the current rows and only stops the spinner.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ranking events and adapter updates while paused, matching the registration in
        // onResume.
        ForexApplication.getInstance2().getSocialManager().getRankingManager().getEventBus().unregister(this);
        m_adapter.unregister();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for events before reload, so the answer to the fetch started below can reach
        // onEvent. Every resume fetches again.
        ForexApplication.getInstance2().getSocialManager().getRankingManager().getEventBus().register(this);
        m_adapter.register();
        reload();
        checkMarketUI();
    }
}
