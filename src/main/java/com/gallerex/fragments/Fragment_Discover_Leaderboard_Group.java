/*
 * Shows a ranking list for one school, group or contest target, filtered by a market and a time
 * period. onCreate resolves the target id, ranking type and period from the argument bundle.
 * onCreateView builds the period tabs, the market popup and the LeaderboardAdapter. reload() asks
 * the ranking manager for data using the current market, type, period, target and current user.
 * Results arrive through onEvent(RankingEvent) only between onResume and onPause, and each tab
 * change or market pick updates the state and calls reload() again.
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
import com.gallerex.core.manager.data.social.manager.SocialRankingManager.RankingEvent;
import com.gallerex.core.manager.data.social.manager.SocialRankingManager.RankingPeriod;
import com.gallerex.core.manager.data.social.manager.SocialRankingManager.RankingType;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialManager.ResultState;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Bubble_Select;
import com.gallerex.popup.Popup_Market_Select;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Fragment_Discover_Leaderboard_Group extends BaseFragment
{
    private Popup_Market_Select m_popup;
    private ProgressBar         m_progressBar;
    private ImageView           m_imgMarket;
    private ListView            m_list;
    /**
     * Starts from the market found in the argument bundle and is replaced whenever the user picks
     * an entry in the market popup.
     */
    private AppSettings.Market  m_SelectMarket;
    private LeaderboardAdapter  m_adapter;
    private FDTTabControl       m_tabRange;
    private TextView            m_tvMarket;
    private TextView            m_tvLastUpdate;

    private RankingPeriod m_enRange = RankingPeriod.DAY;
    private RankingType   m_enMode  = RankingType.GROUP;

    /**
     * Stays null when none of "schoolid", "groupid" or "contestid" is in the arguments, and is
     * passed to fetchRanking as is.
     */
    private String        m_strTargetID = null;

    /**
     * The label follows the selected market, and the icon uses its focused variant while the popup
     * is showing. It is called after showDefault and in onDismiss so that the icon tracks the
     * popup's state; m_popup must already exist when this runs.
     */
    private void checkMarketUI()
    {
        m_tvMarket.setText(Popup_Market_Select.getMarketStringId(m_SelectMarket));
        m_imgMarket.setImageResource(m_popup.isShown()
                ? R.drawable.icon_discover_selectmarket_f
                : R.drawable.icon_discover_selectmarket_n);
    }

    private void hideLoading()
    {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Every change of market or period goes through here; the spinner stays visible until onEvent
     * hides it.
     */
    private void reload()
    {
        showLoading();
        ForexApplication.getInstance2().getSocialManager().getRankingManager()
                .fetchRanking(m_SelectMarket, m_enMode, m_enRange, m_strTargetID, SocialManager.getCurrentUserId());
    }

    private void showLoading()
    {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    public void initTitleBar(View rootView)
    {

        TextView tvTitle = (TextView) rootView.findViewById(R.id.title_bar_tv_title);
        // Multi-line so that a long group or school name passed as "AppTitleTag" can wrap; without
        // that key the generic leaderboard title is used.
        tvTitle.setSingleLine(false);
        tvTitle.setText(getArguments().getString(
                                "AppTitleTag",
                                getString(R.string.dis_leaderboard)));

        rootView.findViewById(R.id.title_bar_panel_option).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                m_popup.showDefault(v, m_SelectMarket);
                checkMarketUI();
            }
        });

        m_tvMarket = (TextView) rootView.findViewById(R.id.title_bar_tv_option);
        m_imgMarket = (ImageView) rootView.findViewById(R.id.title_bar_img_option);
        // This call uses m_popup, which is why onCreateView calls initTitleBar only after creating
        // the popup.
        checkMarketUI();
    }

    @Override
    public void loginOK()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        m_SelectMarket = DeepLinkRouter.getMarketFromBundle(bundle);
        Serializable temp = bundle.getSerializable("LeaderRangeTag");
        m_enRange = temp == null ? RankingPeriod.DAY : (RankingPeriod) temp;
        // The target is resolved in the order "schoolid", then "groupid", then "contestid". For
        // example, a bundle from Fragment_Discover_Group holding "contestid" and
        // LeaderModeTag=SCHOOL has neither of the first two keys, so the third branch gives the
        // contest id and the SCHOOL type. Without "LeaderModeTag" the type stays GROUP.
        if (bundle.containsKey("schoolid"))
        {
            m_strTargetID = bundle.getString("schoolid", null);
            m_enMode = RankingType.SCHOOL;
        }
        else if (bundle.containsKey("groupid"))
        {
            m_strTargetID = bundle.getString("groupid", null);
            m_enMode = RankingType.GROUP;
        }
        else
        {
            m_strTargetID = bundle.getString("contestid", null);
            temp = bundle.getSerializable("LeaderModeTag");
            m_enMode = temp == null ? RankingType.GROUP : (RankingType) temp;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.discover_leaderboard_group, container, false);

        m_tvLastUpdate = (TextView) rootView.findViewById(R.id.dis_leader_group_lastupdate);
        m_list = (ListView) rootView.findViewById(R.id.dis_leader_group_list);
        m_progressBar = (ProgressBar) rootView.findViewById(R.id.dis_leader_group_progressBar);
        m_tabRange = (FDTTabControl) rootView.findViewById(R.id.dis_leader_group_tabcontrol);

        // The month and year tab labels are the current month's abbreviated name and the current
        // year, formatted in the locale built from the Locale_language and Locale_country
        // resources.
        Resources res = BaseApplication.getInstance().getResources();
        Date date = new Date();
        date.setDate(1);
        m_tabRange.setFocusColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus));
        m_tabRange.setData(
                getString(R.string.dis_1day),
                getString(R.string.dis_5days),
                new SimpleDateFormat("MMM", new Locale(res.getString(R.string.Locale_language),
                                                                res.getString(R.string.Locale_country)))
                        .format(date),
                new SimpleDateFormat("yyyy", new Locale(res.getString(R.string.Locale_language),
                                                                res.getString(R.string.Locale_country))).format(date),
                getString(R.string.dis_alltime));
        m_tabRange.setTitleSize((int) CommonUtils.dpToPx(12.0F));
        // The selected tab follows the range from "LeaderRangeTag", or one day by default.
        int tabIndex = 0;
        // Tabs 0 to 2 map to the periods RankingPeriod.getType returns for those indices, tab 3 to
        // YEAR and tab 4 to ALLTIME. A period that matches none of the first three leaves tab 0
        // selected.
        if (m_enRange == RankingPeriod.ALLTIME)
        {
            tabIndex = 4;
        }
        else if (m_enRange == RankingPeriod.YEAR)
        {
            tabIndex = 3;
        }
        else
        {
            for (int i = 0; i < 3; i++)
            {
                if (RankingPeriod.getType(i) == m_enRange)
                {
                    tabIndex = i;
                }
            }
        }
        m_tabRange.setSelected(tabIndex);

        m_tabRange.setCallback(new FDTTabControl.ITabControl()
        {
            @Override
            public void onSameTabClick(int newIndex, FDTTabControl.TabItem newItem, boolean fromUser)
            {
                // Stub
            }

            @Override
            public void onTabChange(int newIndex, FDTTabControl.TabItem newItem, boolean fromUser)
            {
                // Reverses the mapping used to select the initial tab, then refetches for the new
                // period.
                if (newIndex == 4)
                {
                    m_enRange = RankingPeriod.ALLTIME;
                }
                else if (newIndex == 3)
                {
                    m_enRange = RankingPeriod.YEAR;
                }
                else
                {
                    m_enRange = RankingPeriod.getType(newIndex);
                }
                reload();
            }
        });

        TextView emptyTxt = (TextView) rootView.findViewById(android.R.id.empty);
        m_list.setEmptyView(emptyTxt);

        m_list.setSelector(new ColorDrawable(BaseApplication.getInstance().getResources().getColor(R.color.sys_gray_bg)));

        m_adapter = new LeaderboardAdapter(getActivity(), new ArrayList<SocialLeader>());
        // In school mode the adapter is told not to show the school in each row.
        if (m_enMode == RankingType.SCHOOL)
        {
            m_adapter.setShowSchool(false);
        }
        m_list.setAdapter(m_adapter);
        m_adapter.setClickCallback(new ClickCallback()
        {

            @Override
            public void beforeClick()
            {
            }

            @Override
            public void afterClick()
            {
            }
        });

        // Keeps the spinner drawn above the list.
        m_progressBar.bringToFront();
        m_popup = new Popup_Market_Select();
        m_popup.setListener(new Popup_Bubble_Select.IPopupBubbleSelect()
        {
            @Override
            public void onFocusChange(Popup_Bubble_Select.BubbleSelectItem newItem)
            {
                // The chosen item's code is turned back into a market, and the ranking is
                // refetched for it.
                m_SelectMarket = AppSettings.Market.getAppMarket(newItem.getCode());
                checkMarketUI();
                reload();
            }

            @Override
            public void onDismiss()
            {
                checkMarketUI();
            }
        });
        initTitleBar(rootView);
        return rootView;
    }

    /**
     * Both CACHE and SUCCESS results redraw the list, so a cached answer and then a fresh one can
     * each replace the rows in turn. A matching event whose leaders are null changes nothing, and
     * the spinner stays visible. Any other status only hides the spinner.
     */
    public void onEvent(final RankingEvent event)
    {
        ResultState status = event.state;
        Activity activity = getActivity();
        if (activity != null && (status == ResultState.CACHE || status == ResultState.SUCCESS))
        {
            SocialLeaders leaders = event.leaders;
            if (leaders != null)
            {
                final SocialLeaders target = leaders;
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_adapter.clear();
                        int count = target.size();
                        for (int i = 0; i < count; i++)
                        {
                            SocialLeader item = target.get(i);
                            // Ranks come from the position in the result, so the first leader gets
                            // "1"; this overwrites the field on the leader object itself.
                            item.ranking = String.valueOf(i + 1);
                            m_adapter.add(item);
                        }
                        m_adapter.notifyDataSetChanged();
                        String lastUpdate = BaseApplication.getInstance().getResources().getString(R.string.discover_Leader_Board_LastUpdated)
                                + target.getLastUpdate();
                        m_tvLastUpdate.setText(lastUpdate);
                        hideLoading();
                    }
                });
            }
        }
        else if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideLoading();
                }
            });

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getRankingManager().getEventBus().unregister(this);
        // The adapter's unregister and register are paired with the event bus calls in onPause and
        // onResume.
        m_adapter.unregister();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getRankingManager().getEventBus().register(this);
        m_adapter.register();
        // Refetches on every resume, so returning to the screen shows the latest ranking for the
        // same market and period.
        reload();
    }

}
