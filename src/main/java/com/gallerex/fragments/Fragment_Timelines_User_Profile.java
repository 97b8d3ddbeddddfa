/*
 * Shows one user's social profile. A header carries the photo, background, counts and a follow
 * button. Below it one ListView and one adapter serve three modes (timeline posts, account
 * positions, performance chart), picked by two mirrored tab controls. onResume subscribes this
 * fragment to the event buses of several social sub-managers and the purchase manager, then sends
 * requests; the onEvent overloads fill the cached lists and views as replies arrive, and onPause
 * unsubscribes. Following runs through Popup_Follow, and a premium follow goes on to a product
 * query and a payment. While a purchase upload is unresolved, m_CanBack stays false so back
 * presses are held.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.b.af;
import com.gallerex.b.ag;
import com.gallerex.b.w;
import com.gallerex.b.x;
import com.gallerex.common.AppDefine;
import com.gallerex.common.a_2;
import com.gallerex.common.d_2;
import com.gallerex.common.e_2;
import com.gallerex.control.ChartView.FDTChart;
import com.gallerex.control.Dashboard.Dashboard;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.ProgressBar.RoundProgressBar;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.data.quote.b_2;
import com.gallerex.core.manager.data.social.Product;
import com.gallerex.core.manager.data.social.SocialPerformanceChartCandle;
import com.gallerex.core.manager.data.social.SocialPosition;
import com.gallerex.core.manager.data.social.SocialPost;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.CustomPurchaseManager;
import com.gallerex.core.manager.data.social.manager.h;
import com.gallerex.core.manager.data.social.manager.l;
import com.gallerex.core.manager.data.social.manager.m;
import com.gallerex.core.manager.data.social.manager.o;
import com.gallerex.core.manager.data.social.manager.u;
import com.gallerex.core.manager.data.social.manager.v;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Bubble_Select;
import com.gallerex.popup.Popup_Follow;
import com.gallerex.popup.Popup_Market_Select;
import com.gallerex.thridparty.im.Data.IMUser;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate reads the "userid" string and the market from getArguments(), so the fragment must be
 * created with an arguments Bundle; a null Bundle would throw there.
 */
public class Fragment_Timelines_User_Profile extends BaseFragment {
    //Data
    String m_UserID;
    /**
     * Built near the end of onCreateView; the follow click checks it for null before showing it.
     */
    private Popup_Follow m_popupFollow = null;
    /**
     * The single adapter behind the list for all modes; on a tab change its items are refilled
     * from one of the two cached lists below.
     */
    private w m_SocialPostAdapter;
    /**
     * Timeline items kept apart from the adapter, so switching back to the timeline tab can refill
     * the adapter without a new request; replaced or appended in onEvent(m.j).
     */
    private List<x> m_SocialPostList = new ArrayList<>();
    /**
     * Position items rebuilt on each positions event, and filled only while the account lock panel
     * is GONE.
     */
    private List<x> m_SocialPositionList = new ArrayList<>();
    /**
     * Handed to the adapter through a() in timeline mode; onResume calls its d() and onPause its
     * e().
     */
    private ag m_postManager;
    /**
     * Handed to the adapter through a() in account mode.
     */
    private af m_positionManager;
    /**
     * Chart period for the performance request. It starts at QRY_1M, and the history tab maps
     * indexes 0, 1 and 2 to QRY_1M, QRY_1Y and QUR_ALL.
     */
    private AppDefine.QueryPeroid m_QueryPeroid;
    private ProgressDialog loading;
    /**
     * Null until a successful GETTER user event arrives; the click handlers and onResume read it
     * afterwards.
     */
    private SocialUser m_user = null;

    //Account
    private LinearLayout m_LlChooseMarket;
    private ImageView m_IvChooseMarket;
    private TextView m_TvMarket;
    private FDTTextView m_TvAccountValue;
    private FDTTextView m_TvCashValue;
    private FDTTextView m_TvMarginValue;
    private FDTTextView m_FDTTvDailyPL;
    private FDTTextView m_FDTTvRealizedPL;
    private FDTTextView m_FDTTvUnrealizedPL;
    /**
     * Market passed to every performance request. It starts from the arguments and changes through
     * updateMarket when the user picks from the market popup.
     */
    private a_2.b_2 m_SelectMarket;
    /**
     * Callbacks for the purchase manager's upload dialog. close and contactUs both navigate back
     * and allow back presses again.
     */
    private CustomPurchaseManager.e_2 m_Listener;

    //Performance
    private RoundProgressBar m_roundProgress;
    private FDTTextView m_tvJoinDate;
    private TextView m_tvTotalPLValue;
    private FDTTextView m_tvBiggestWin;
    private FDTTextView m_tvBiggestLoss;
    private FDTTextView m_tvTradesNumber;
    private FDTTextView m_tvAccountValue;
    private FDTTextView m_tvTotalPLUnit;
    private FDTTextView m_tvTotalPLPercentValue;
    private Dashboard m_dashboard;

    private FDTTabControl m_tabPerformance;
    /**
     * Focus text colour for the performance history tab, read from resources in
     * initPerformanceFooter.
     */
    private int m_nColorTabFocus;

    private FDTChart m_chart;

    private ImageView m_imgMtd;
    private ImageView m_imgQtd;
    private ImageView m_imgYtd;
    private ImageView m_imgLtd;

    private FDTTextView m_tvMtdTitle;
    private FDTTextView m_tvMtdValue;
    private FDTTextView m_tvQtdTitle;
    private FDTTextView m_tvQtdValue;
    private FDTTextView m_tvYtdTitle;
    private FDTTextView m_tvYtdValue;
    private FDTTextView m_tvLtdTitle;
    private FDTTextView m_tvLtdValue;

    /**
     * Hidden in initPerformanceFooter, though its click listener is still attached.
     */
    private RelativeLayout m_btnTradingReport;
    //View
    private ProgressBar m_progressBar;
    /**
     * Title bar over the list. Its alpha follows the scroll position so it fades in as the profile
     * header scrolls away.
     */
    private View m_vTitle;
    private TextView m_tvUserTitle;
    private ImageView m_imgBack;
    private TextView m_tvDescription;
    private TextView m_tvUserName;
    private TextView m_tvOrg;
    private ImageView m_imgCountry;
    private FDTImageView m_imgPhoto;
    private FDTImageView m_imgPhotoBG;
    private ImageView m_imgFollow;
    private ImageView m_imgGoToTalk;
    private ProgressBar m_pbFollow;
    /**
     * Shown only when the user has a background image of their own; hidden when the default
     * drawable is used.
     */
    private View m_maskPhotoBG;
    private TextView m_tvUserID;
    private View m_btnFollowers;
    private TextView m_tvFollowers;
    private View m_btnFollowing;
    private TextView m_tvFollowing;
    private View m_btnGroups;
    private TextView m_tvGroups;

    /**
     * Declared in the same order as the tab indexes 0, 1 and 2 that the tab listener maps to
     * modes.
     */
    private enum UserProfileMode {
        TIMELINE, ACCOUNT, PERFORMANCE,
    }

    /**
     * checkCurrentMode at the end of onCreateView selects tab index 2 to match this starting mode,
     * after the tabs were first set to index 0 while being configured.
     */
    private UserProfileMode m_enCurrent = UserProfileMode.PERFORMANCE;

    private ListView m_ListView;
    private SwipeRefreshLayout m_SwipeContainer;

    private View m_vNoResultPanel;
    /**
     * Tab strip inside the list header; it scrolls with the list, and its height is used in the
     * fade calculation.
     */
    private View m_vTab;
    private FDTTabControl m_tab;
    private FDTTabControl m_tabTitle;
    /**
     * Pinned copy of the tab strip in the root layout. It becomes visible once the header tab has
     * scrolled under the title bar.
     */
    private View m_vTitleTab;
    private View m_vAccountHeader;
    private TextView m_tvAccountLastUpdate;
    private View m_vAccountFooter;

    private View m_vPerformanceFooter;
    private TextView m_tvPerformanceLastUpdate;

    /**
     * Visible unless isfollowing is "2" (see setFollowBtnStatus). While it is visible, the
     * positions handler drops incoming positions.
     */
    private View m_vAccountLockPanel;

    /**
     * onBackPress returns the negation of this flag. It is set false while a purchase upload or
     * upload dialog is pending and set true again when a purchase event or dialog callback
     * finishes.
     */
    private boolean m_CanBack = true;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        m_UserID = getArguments().getString("userid");
        m_SelectMarket = e_2.b(getArguments());
        // Set again in onCreateView, so a recreated view starts at one month too.
        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;

        // The same listener object is passed to both showUploadedDialog calls in this class.
        m_Listener = new CustomPurchaseManager.e_2() {
            @Override
            public void tryAgain() {
            }

            @Override
            public void close() {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
                m_CanBack = true;
            }

            @Override
            public void contactUs() {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
                m_CanBack = true;
            }
        };
    }

    /**
     * Scroll snapshot stored by onScroll, because onScrollStateChanged receives no positions and
     * needs them for the paging check.
     */
    private int m_nFirst;
    private int m_nVisibleCount;
    private int m_nTotalCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vRoot = inflater.inflate(R.layout.timelines_user_profile_main, null);
        View vHeader = inflater.inflate(R.layout.timelines_user_profile_header, null);
        // Also calls updateMarket, which relies on m_SelectMarket already being set in onCreate.
        initPerformanceFooter(inflater);
        initAccountView(inflater);

        m_vNoResultPanel = vRoot.findViewById(R.id.me_mytimeline_noresult);

        m_SwipeContainer = (SwipeRefreshLayout) vRoot.findViewById(R.id.swipe_container);
        m_SwipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);

        m_ListView = (ListView) vRoot.findViewById(R.id.timeline_profile_list);
        m_progressBar = (android.widget.ProgressBar) vRoot.findViewById(R.id.timeline_profile_progressBar);

        m_vTitle = vRoot.findViewById(R.id.timeline_profile_Title_bg);
        m_tvUserTitle = (TextView) vRoot.findViewById(R.id.timeline_profile_Title_tv);
        m_imgBack = (ImageView) vRoot.findViewById(R.id.timeline_profile_Title_back);
        // The back arrow calls hideTransition rather than navigateBack.
        m_imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().hideTransition();
            }
        });
        // The list starts at the top with the header fully visible, so the title bar begins
        // transparent.
        m_vTitle.setAlpha(0f);

        m_btnFollowers = vHeader.findViewById(R.id.user_profile_header_followers_btn);
        m_btnFollowing = vHeader.findViewById(R.id.user_profile_header_following_btn);
        m_btnGroups = vHeader.findViewById(R.id.user_profile_header_groups_btn);

        m_tvUserName = (TextView) vHeader.findViewById(R.id.user_profile_header_username_tv);
        m_tvFollowers = (TextView) vHeader.findViewById(R.id.user_profile_header_followers_tv);
        m_tvFollowing = (TextView) vHeader.findViewById(R.id.user_profile_header_following_tv);
        m_tvGroups = (TextView) vHeader.findViewById(R.id.user_profile_header_groups_tv);
        m_tvOrg = (TextView) vHeader.findViewById(R.id.user_profile_header_Org_tv);
        m_imgCountry = (ImageView) vHeader.findViewById(R.id.user_profile_header_country_img);
        m_imgPhoto = (FDTImageView) vHeader.findViewById(R.id.user_profile_header_photo_img);
        m_imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image viewer only for a real photo URL; null, empty and the literal
                // text "null" are all treated as no photo, the same test setUserProfile uses.
                if (m_user != null && m_user.servingUrl != null && !m_user.servingUrl.equals("") && !m_user.servingUrl.equals("null")) {
                    // Nothing opens when d_2.o returns null for the name userid + ".jpg".
                    final String path = d_2.o(m_user.userid + ".jpg");
                    if (path != null) {
                        Bundle data = new Bundle();
                        data.putString("userid", m_user.userid);
                        data.putString("servingUrl", m_user.servingUrl);
                        BaseApplication.getInstance().getNetworkManager().showView(85005, data, false);
                    }
                }
            }
        });

        m_maskPhotoBG = vHeader.findViewById(R.id.user_profile_header_photobg_mask);
        m_imgPhotoBG = (FDTImageView) vHeader.findViewById(R.id.user_profile_header_photobg_img);
        m_imgPhotoBG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow for the background, using the name userid + "_bg.jpg" and passing
                // background_Url under the same "servingUrl" key the photo viewer receives.
                if (m_user != null && m_user.background_Url != null && !m_user.background_Url.equals("") && !m_user.background_Url.equals("null")) {
                    final String path = d_2.o(m_user.userid + "_bg.jpg");
                    if (path != null) {
                        Bundle data = new Bundle();
                        data.putString("userid", m_user.userid);
                        data.putString("servingUrl", m_user.background_Url);
                        BaseApplication.getInstance().getNetworkManager().showView(85005, data, false);
                    }
                }
            }
        });
        m_imgFollow = (ImageView) vHeader.findViewById(R.id.user_profile_header_follow_img);
        m_imgGoToTalk = (ImageView) vHeader.findViewById(R.id.go_to_talk);
        m_pbFollow = (ProgressBar) vHeader.findViewById(R.id.user_profile_header_follow_progress);

        m_tvUserID = (TextView) vHeader.findViewById(R.id.user_profile_header_userid_tv);
        m_tvDescription = (TextView) vHeader.findViewById(R.id.user_profile_header_description_tv);

        // initial the tab
        m_vTitleTab = vRoot.findViewById(R.id.timelines_user_profile_title_tab);
        m_vTab = vHeader.findViewById(R.id.timelines_user_profile_tab);
        m_tab = (FDTTabControl) m_vTab.findViewById(R.id.timelines_user_profile_tab_panel);
        m_tabTitle = (FDTTabControl) m_vTitleTab.findViewById(R.id.timelines_user_profile_tab_panel);

        // Shared by both tab controls. Index 0 selects the timeline and its cached posts, 1 the
        // account positions, and 2 performance, which hands the adapter null instead of a manager.
        FDTTabControl.ITabControl listener = new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int nLastIndex, FDTTabControl.TabItem lastTab) {
                if (nLastIndex == 0) {
                    m_enCurrent = UserProfileMode.TIMELINE;
                    m_SocialPostAdapter.a(m_postManager);
                    m_SocialPostAdapter.addAll(m_SocialPostList);
                    m_SocialPostAdapter.notifyDataSetChanged();
                } else if (nLastIndex == 1) {
                    m_enCurrent = UserProfileMode.ACCOUNT;
                    m_SocialPostAdapter.a(m_positionManager);
                    m_SocialPostAdapter.addAll(m_SocialPositionList);
                    m_SocialPostAdapter.notifyDataSetChanged();
                } else if (nLastIndex == 2) {
                    m_enCurrent = UserProfileMode.PERFORMANCE;
                    m_SocialPostAdapter.a(null);
                    m_SocialPostAdapter.notifyDataSetChanged();
                }
                // Pushes the new mode to both tab controls and switches the header and footer
                // panels, so the pinned and in-list tabs never disagree.
                checkCurrentMode();
            }

            @Override
            public void onSameTabClick(int nIndex, FDTTabControl.TabItem lastTab) {
            }
        };

        // Label order must match the indexes handled in the listener and in checkCurrentMode.
        m_tab.setData(getString(R.string.tab_timeline), getString(R.string.tab_account), getString(R.string.tab_performance));
        m_tab.setTitleSize((int) d_2.a(14f));
        m_tab.setSelected(0);
        m_tab.setCallback(listener);

        m_tabTitle.setData(getString(R.string.tab_timeline), getString(R.string.tab_account), getString(R.string.tab_performance));
        m_tabTitle.setTitleSize((int) d_2.a(14f));
        m_tabTitle.setSelected(0);
        m_tabTitle.setCallback(listener);

        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;
        // Hiding tab index 1 on both controls leaves only Timeline and Performance for the user to
        // pick, so ACCOUNT mode is not reachable from the tabs.
        m_tab.getTabItem(1).setVisible(false);
        m_tabTitle.getTabItem(1).setVisible(false);

        // A pull to refresh returns the list to its top, so the title bar and pinned tab are
        // hidden again before the mode's data is re-requested.
        m_SwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_vTitle.setAlpha(0f);
                m_vTitleTab.setVisibility(View.INVISIBLE);
                switch (m_enCurrent) {
                    case PERFORMANCE:
                        m_tabPerformance.setSelected(0);
                        ForexApplication.getInstance2().getSocialManager().i().a(m_SelectMarket, m_UserID);
                    case ACCOUNT:
                        ForexApplication.getInstance2().getSocialManager().e().b(m_UserID);
                        ForexApplication.getInstance2().getSocialManager().i().a(m_SelectMarket, m_UserID);
                        break;
                    case TIMELINE:
                        // Only the timeline refresh shows the progress bar; the events that answer
                        // it hide it.
                        showLoading();
                        reload();
                        break;
                }
            }
        });

        // Header views in a ListView need AbsListView layout params, otherwise the list cannot lay
        // them out.
        vHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // The account header is wrapped in a LinearLayout, so checkCurrentMode can set the inner
        // view GONE to collapse the row while the wrapper stays registered with the list.
        LinearLayout llHeader = new LinearLayout(getActivity());
        llHeader.setOrientation(LinearLayout.VERTICAL);
        llHeader.addView(m_vAccountHeader);

        // Both footers share one wrapper row; checkCurrentMode keeps at most one of them visible.
        LinearLayout llFooter = new LinearLayout(getActivity());
        llFooter.setOrientation(LinearLayout.VERTICAL);
        llFooter.addView(m_vAccountFooter);
        llFooter.addView(m_vPerformanceFooter);

        m_ListView.setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_lightGray));
        m_ListView.setVerticalScrollBarEnabled(false);
        m_ListView.setDividerHeight(0);
        // The profile header is added first, so it is list position 0 and child 0 whenever
        // firstVisibleItem is 0, which the scroll listener relies on.
        m_ListView.addHeaderView(vHeader);
        m_ListView.addHeaderView(llHeader);
        m_ListView.addFooterView(llFooter);

        // The no-result panel fills the screen below the header and the status bar
        vHeader.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Worked example: with a 1920 px screen, a 900 px header and a 72 px status bar, the panel
        // gets 1920 - 900 - 72 = 948 px.
        int nHeaderHeight = vHeader.getMeasuredHeight();
        // getIdentifier returns 0 when the dimension is not found, and the status bar height then
        // stays 0.
        int resourceId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int nStatusBarHeight = 0;

        if (resourceId > 0) {
            nStatusBarHeight = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }

        int nMinHeight = BaseApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
        int nNoResultHeight = nMinHeight - nHeaderHeight - nStatusBarHeight;
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, nNoResultHeight);
        // Aligned to the parent's bottom, so the panel sits under the header's area.
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_vNoResultPanel.setLayoutParams(p);
        m_vNoResultPanel.invalidate();


        // Fades the title bar in as the header scrolls away and pins the tab strip once the
        // header's tab passes under the title bar.
        m_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                m_nFirst = firstVisibleItem;
                m_nVisibleCount = visibleItemCount;
                m_nTotalCount = totalItemCount;
                View childView = m_ListView.getChildAt(0);
                if (firstVisibleItem == 0 && childView != null) {
                    final int nTabTop = m_vTab.getHeight();
                    // Part of the header above its tab strip still on screen. Example: header 800
                    // px high, tab 100 px, scrolled 500 px, gives top -500, bottom 300 and offset
                    // 200.
                    final int nOffsetTop = childView.getBottom() - nTabTop;
                    final int nHeaderBottom = childView.getTop();
                    final int nTitleHeight = m_vTitle.getHeight();

                    // A header top of exactly 0 means the list is not scrolled at all.
                    if (nHeaderBottom == 0) {
                        m_vTitle.setAlpha(0f);
                        m_vTitleTab.setVisibility(View.INVISIBLE);
                    } else {
                        // Continuing the example with a 150 px title: alpha = 1 - (200 - 150) /
                        // 800 = 0.9375. Once the offset drops below 150 the title is opaque and
                        // the pinned tab shows.
                        if (nOffsetTop >= nTitleHeight) {
                            m_vTitle.setAlpha(1.0f - (nOffsetTop - nTitleHeight) * 1.0f / childView.getHeight());
                            m_vTitleTab.setVisibility(View.INVISIBLE);
                        } else {
                            m_vTitle.setAlpha(1f);
                            m_vTitleTab.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Once the header is off screen, the title bar stays opaque and the pinned tab
                    // visible.
                    m_vTitle.setAlpha(1f);
                    m_vTitleTab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                final View childView = m_ListView.getChildAt(0);
                int nHeaderBottom = -1;
                if (childView != null) {
                    nHeaderBottom = childView.getTop();
                }
                if (m_nFirst == 0 && nHeaderBottom >= 0) {
                    m_vTitle.setAlpha(0f);
                    m_vTitleTab.setVisibility(View.INVISIBLE);
                } else {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (m_enCurrent == UserProfileMode.TIMELINE) {
                            // getChildAt counts from the first visible child, so visible count - 1
                            // is the last row on screen.
                            final View lastItemView = (View) m_ListView.getChildAt(m_nVisibleCount - 1);
                            int nLastBottom = -1;
                            if (lastItemView != null) {
                                nLastBottom = lastItemView.getBottom();
                            }
                            // Example: first 8, visible 5, total 13 means the final row is
                            // showing. The totals include header and footer rows, and a row cut
                            // off at the bottom does not trigger paging.
                            if ((m_nVisibleCount + m_nFirst == m_nTotalCount) && (nLastBottom == view.getHeight())) {
                                queryNext();
                            }
                        }
                    }
                }
            }
        });

        // The adapter starts empty; the onEvent handlers fill it.
        m_SocialPostAdapter = new w(getActivity(), new ArrayList<x>());
        m_postManager = new ag(getActivity());
        m_positionManager = new af(getActivity());
        // Same mode-to-manager mapping as the tab listener, applied once for the starting mode.
        if (m_enCurrent == UserProfileMode.TIMELINE) {
            m_SocialPostAdapter.a(m_postManager);
        } else if (m_enCurrent == UserProfileMode.ACCOUNT) {
            m_SocialPostAdapter.a(m_positionManager);
        } else {
            m_SocialPostAdapter.a(null);
        }

        // After a successful post-manager event, the timeline is fetched again with true, as
        // reload does, whereas queryNext passes false.
        m_postManager.a(new ag.a_2() {
            @Override
            public void onEventFinished(m.l status) {
                if (status.a == o.b_2.SUCCESS) {
                    ForexApplication.getInstance2().getSocialManager().q().b(m_UserID, true);
                }
            }

            @Override
            public void beforeClick() {

            }

            @Override
            public void afterClick() {

            }
        });

        // Headers and footers are added before setAdapter, which ListView required before API 19.
        m_ListView.setAdapter(m_SocialPostAdapter);

        // Applies the starting mode to the tabs and panels.
        checkCurrentMode();

        // init PopupMenu
        m_popupFollow = new Popup_Follow(getActivity(), new Popup_Follow.PopupFollowListener() {
            @Override
            public void didClickFollow(String userId, h.b_2 followMode) {
                if (followMode == h.b_2.FREEFOLLOW) {
                    ForexApplication.getInstance2().getSocialManager().l().a(userId, h.b_2.FREEFOLLOW);
                } else if (followMode == h.b_2.UNFOLLOW) {
                    ForexApplication.getInstance2().getSocialManager().l().a(userId, h.b_2.UNFOLLOW);
                } else if (followMode == h.b_2.PREMIUMFOLLOW) {
                    ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                    CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
                    if (manager != null) {
                        manager.queryFollowProducts(userId, ForexApplication.getInstance2().getDataManager().e().d());
                    }
                }
            }
        });

        // The talk button appears only for a user other than ForexApplication.getInstance2().e() whose IM
        // type is Normal. Otherwise it keeps the layout's visibility.
        if (m_UserID != null && !m_UserID.equals(ForexApplication.getInstance2().e())) {
            if (IMUser.b_2.getUserType(m_UserID) == IMUser.b_2.Normal) {
                m_imgGoToTalk.setVisibility(View.VISIBLE);
                m_imgGoToTalk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.gallerex.thridparty.im.e.a_2.a(m_UserID);
                    }
                });
            }
        }
        return vRoot;
    }

    /**
     * Builds the performance footer: statistic labels, dashboard, history-period tab, chart and
     * market chooser. The last line, updateMarket, needs m_TvMarket, which is found just before
     * it.
     */
    private void initPerformanceFooter(LayoutInflater inflater) {
        m_vPerformanceFooter = inflater.inflate(R.layout.timelines_user_profile_performance_footer, null);
        m_tvPerformanceLastUpdate = (TextView) m_vPerformanceFooter.findViewById(R.id.timelines_user_profile_performance_footer_tv_lastupdate);
        m_roundProgress = (RoundProgressBar) m_vPerformanceFooter.findViewById(R.id.me_performance_progressbar);
        m_roundProgress.setTitleColor(BaseApplication.getInstance().getResources().getColor(R.color.roundProgressCircleColor));
        m_tvJoinDate = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_joined_since);
        m_tvTotalPLValue = (TextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_totalPL_value);
        m_tvBiggestWin = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_win);
        m_tvBiggestLoss = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_loss);
        m_tvTradesNumber = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_trades);
        m_tvAccountValue = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_account_vlaue);
        m_tvTotalPLUnit = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_totalPL_unit);
        m_tvTotalPLPercentValue = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_totalPL_percent_value);

        m_tvMtdTitle = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_mtd_title);
        m_tvMtdValue = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_mtd_value);
        m_tvQtdTitle = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_qtd_title);
        m_tvQtdValue = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_qtd_value);
        m_tvYtdTitle = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_ytd_title);
        m_tvYtdValue = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_ytd_value);
        m_tvLtdTitle = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_ltd_title);
        m_tvLtdValue = (FDTTextView) m_vPerformanceFooter.findViewById(R.id.me_performance_tv_ltd_value);

        m_btnTradingReport = (RelativeLayout) m_vPerformanceFooter.findViewById(R.id.me_performance_btn_closed_positions);
        m_dashboard = (Dashboard) m_vPerformanceFooter.findViewById(R.id.me_performance_dashboard);
        m_tabPerformance = (FDTTabControl) m_vPerformanceFooter.findViewById(R.id.me_performance_tabhost_middel);
        m_chart = (FDTChart) m_vPerformanceFooter.findViewById(R.id.me_performance_chart);
        m_imgMtd = (ImageView) m_vPerformanceFooter.findViewById(R.id.me_performance_img_mtd);
        m_imgQtd = (ImageView) m_vPerformanceFooter.findViewById(R.id.me_performance_img_qtd);
        m_imgYtd = (ImageView) m_vPerformanceFooter.findViewById(R.id.me_performance_img_ytd);
        m_imgLtd = (ImageView) m_vPerformanceFooter.findViewById(R.id.me_performance_img_ltd);

        // The dashboard scale runs from 0 to 100.
        m_dashboard.setEdge(0f, 100f);
        m_dashboard.setTitle(getString(R.string.me_performance_dashboard_title));
        m_dashboard.setTitleSize(13f);

        Resources res = BaseApplication.getInstance().getResources();
        m_nColorTabFocus = res.getColor(R.color.sys_tab_text_focus);

        // Tab labels come from a resource array. The callback maps only indexes 0 to 2; any
        // further index keeps the previous period but still sends a request.
        String[] aTabs = res.getStringArray(R.array.me_performance_tabs_history);

        m_tabPerformance.setFocusColor(m_nColorTabFocus);
        m_tabPerformance.setTitleSize((int) d_2.a(14f));
        m_tabPerformance.setData(aTabs);
        m_tabPerformance.setBackgroundColor(0xffffffff);
        m_tabPerformance.setSelected(0);
        m_tabPerformance.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int nLastIndex, FDTTabControl.TabItem tab) {
                // Any chart work in progress is cancelled before a new period is requested, so the
                // next data set replaces it.
                m_chart.cancel();
                switch (nLastIndex) {
                    case 0:
                        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1M;
                        break;
                    case 1:
                        m_QueryPeroid = AppDefine.QueryPeroid.QRY_1Y;
                        break;
                    case 2:
                        m_QueryPeroid = AppDefine.QueryPeroid.QUR_ALL;
                        break;
                }
                ForexApplication.getInstance2().getSocialManager().i().a(m_SelectMarket, m_UserID, m_QueryPeroid);
            }

            @Override
            public void onSameTabClick(int nIndex, FDTTabControl.TabItem tab) {
            }
        });

        // The chart's first layer draws from the bottom-left corner.
        m_chart.getLayer(0).setOriginPointLocation(FDTChart.PointLocation.BOTTOMLEFT);
        m_btnTradingReport.setVisibility(View.GONE);
        m_btnTradingReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().showView(99974, null, false);
            }
        });
        m_TvMarket = (TextView) m_vPerformanceFooter.findViewById(R.id.tv_market);
        m_IvChooseMarket = (ImageView) m_vPerformanceFooter.findViewById(R.id.iv_market);
        m_LlChooseMarket = (LinearLayout) m_vPerformanceFooter.findViewById(R.id.ll_choose_macket);
        // The icon switches to its focused image while the popup is open and switches back in
        // onDismiss. Picking a market updates the label and requests performance again for that
        // market.
        m_LlChooseMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_IvChooseMarket.setImageResource(R.drawable.icon_portfolio_selectportfolio_f);
                Popup_Market_Select popupBubbleSelect = new Popup_Market_Select();
                popupBubbleSelect.setListener(new Popup_Bubble_Select.IPopupBubbleSelect() {
                    @Override
                    public void onFocusChange(Popup_Bubble_Select.BubbleSelectItem item) {
                        // The market enum comes from the picked item's code.
                        a_2.b_2 e = a_2.b_2.getAppMarket(item.getCode());
                        updateMarket(e);
                        reloadPerformance();
                    }

                    @Override
                    public void onDismiss() {
                        m_IvChooseMarket.setImageResource(R.drawable.icon_portfolio_selectportfolio_n);
                    }
                });
                popupBubbleSelect.showDefault(m_LlChooseMarket, m_SelectMarket);
            }
        });
        // Shows the market from the arguments before any choice is made.
        updateMarket(m_SelectMarket);
    }

    /**
     * Stores the market and shows its label; getCurrentMarket returns a string resource id, so
     * setText(int) looks the text up.
     */
    private void updateMarket(a_2.b_2 e) {
        m_SelectMarket = e;
        m_TvMarket.setText(getCurrentMarket());
    }

    /**
     * Builds the account header with its value labels and lock panel, and the positions footer.
     * checkCurrentMode toggles both panels.
     */
    private void initAccountView(LayoutInflater inflater) {
        m_vAccountHeader = inflater.inflate(R.layout.timelines_user_profile_account_header, null);
        m_vAccountFooter = inflater.inflate(R.layout.me_tab_account_pos_footer, null);
        m_tvAccountLastUpdate = (TextView) m_vAccountHeader.findViewById(R.id.timelines_user_profile_account_header_tv_lastupdate);
        m_TvAccountValue = (FDTTextView) m_vAccountHeader.findViewById(R.id.account_tv_Account_Value_Data);
        m_TvCashValue = (FDTTextView) m_vAccountHeader.findViewById(R.id.account_tv_Cash_Value_Data);
        m_TvMarginValue = (FDTTextView) m_vAccountHeader.findViewById(R.id.account_tv_Margin_Value_Data);
        m_FDTTvDailyPL = (FDTTextView) m_vAccountHeader.findViewById(R.id.account_fdttv_Daily_PL_Data);
        m_FDTTvRealizedPL = (FDTTextView) m_vAccountHeader.findViewById(R.id.account_fdttv_Realized_PL_Data);
        m_FDTTvUnrealizedPL = (FDTTextView) m_vAccountHeader.findViewById(R.id.account_fdttv_Unrealized_PL_Data);
        m_vAccountLockPanel = m_vAccountHeader.findViewById(R.id.timelines_user_profile_account_header_panel_lock);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Passes false where reload passes true; the posts arrive through onEvent(m.j), which appends
     * them when the event's c flag is false.
     */
    private void queryNext() {
        showLoading();
        ForexApplication.getInstance2().getSocialManager().q().b(m_UserID, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().q().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().p().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().e().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().l().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().i().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().j().getEventBus().b(this);
        CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
        if (manager != null) {
            manager.getEventBus().unregister(this);
        }
        m_postManager.e();
    }

    @Override
    public void onResume() {

        com.gallerex.core.manager.connect.e_2 connection = ForexApplication.getInstance2().getConnectManager().g();
        // A missing or not-ready connection only shows a notice; the requests below are still
        // sent.
        if (connection == null || !connection.g()) {
            BaseApplication.getInstance().getCurrentActivity().showMessage(getString(R.string.lts_cant_get_new_data_now),
                    getString(R.string.lts_updating_stop_update_data),
                    new ArrayList<BaseActivity.DialogButton>() {
                        {
                            add(new BaseActivity.DialogButton(R.string.lts_ok_i_got_it, "1", null));
                        }
                    }, 17);
        }

        // Puts the last loaded user back into the views when returning, before fresh data arrives.
        if (m_user != null) {
            setUserProfile(m_user);
        }
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().p().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().e().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().q().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().l().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().i().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().j().getEventBus().a(this);
        CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
        if (manager != null) {
            manager.getEventBus().register(this);
            // A pending upload blocks back presses and shows the transition while the data is
            // uploaded; the outcome comes back through onEvent(CustomPurchaseManager.a_2).
            if (manager.hasNotUploadedData()) {
                m_CanBack = false;
                ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                manager.UploadedData();
            } else {
                m_CanBack = true;
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        }
        // Called before the reload, the counterpart of e() in onPause.
        m_postManager.d();
        reload();
        reloadPerformance();
        // j()'s bus was subscribed above, so this request's reply can reach the fragment.
        ForexApplication.getInstance2().getSocialManager().j().a(m_UserID);
    }

    /**
     * Shows the progress bar, asks for the timeline with true, and calls e().b for the same user
     * id.
     */
    public void reload() {
        showLoading();
        ForexApplication.getInstance2().getSocialManager().q().b(m_UserID, true);
        ForexApplication.getInstance2().getSocialManager().e().b(m_UserID);
    }

    /**
     * Sends two i().a requests, one without a period and one with the current period. Replies come
     * through onEvent(l.a_2), whose type picks chart or statistics handling.
     */
    private void reloadPerformance() {
        ForexApplication.getInstance2().getSocialManager().i().a(m_SelectMarket, m_UserID);
        ForexApplication.getInstance2().getSocialManager().i().a(m_SelectMarket, m_UserID, m_QueryPeroid);
    }

    /**
     * Handles a page of timeline posts. When c is true the cached list is replaced; otherwise the
     * page is appended. Example: a first page of 20 with c true leaves 20; a next page of 20 with
     * c false makes 40, and the adapter is refilled with all 40.
     */
    public void onEvent(m.j event) {
        List<SocialPost> list = event.a;

        // Views are touched only while attached; hideLoading below still runs when they are not.
        if (getActivity() != null && getView() != null) {
            m_SwipeContainer.setRefreshing(false);
            if (event.c) {
                if (m_enCurrent == UserProfileMode.TIMELINE) {
                    m_SocialPostAdapter.clear();
                }
                m_SocialPostList.clear();
            }

            if (list != null) {
                for (SocialPost socialPost : event.a) {
                    m_SocialPostList.add(new x(socialPost));
                }
            }
            // The no-result panel shows only in timeline mode with no cached posts.
            if (m_enCurrent == UserProfileMode.TIMELINE && m_SocialPostList.size() == 0) {
                m_vNoResultPanel.setVisibility(View.VISIBLE);
            } else {
                m_vNoResultPanel.setVisibility(View.GONE);
            }
            if (m_enCurrent == UserProfileMode.TIMELINE) {
                m_SocialPostAdapter.clear();
                m_SocialPostAdapter.addAll(m_SocialPostList);
            }
            m_SocialPostAdapter.notifyDataSetChanged();
        }
        hideLoading();
    }

    /**
     * Only GETTER events count. A success caches the user and fills the header; the progress bar
     * is hidden either way.
     */
    public void onEvent(v.k event) {
        if (event.c == u.a_2.GETTER) {
            if (getActivity() != null && getView() != null) {
                if (event.b == o.b_2.SUCCESS) {
                    m_user = event.a;
                    setUserProfile(event.a);
                }
                hideLoading();
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Unlike the other handlers, this one moves to the UI thread with runOnUiThread before
     * touching views, and drops the event when no activity is attached.
     */
    public void onEvent(l.a_2 tEvent) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_SwipeContainer.setRefreshing(false);
                    switch (tEvent.a) {
                        case CHART:
                            processHistory(tEvent);
                            break;
                        case STATISTICS:
                            processStatistics(tEvent);
                            break;
                    }
                }
            });
        }
    }

    public void onEvent(u.b_2 tEvent) {
    }

    public void onEvent(m.i event) {
    }

    /**
     * Follow result: the loading flag is always cleared. On success the new state string from
     * tEvent.c is stored, then the button is redrawn and e().a gets the new state.
     */
    public void onEvent(h.a_2 tEvent) {
        o.b_2 status = tEvent.a;
        FragmentActivity activity = getActivity();
        m_user.isLoading = false;
        if (activity != null) {
            if (status == o.b_2.SUCCESS) {
                m_user.isfollowing = tEvent.c.getValue();
            }
            setFollowBtnStatus(m_user);
            ForexApplication.getInstance2().getSocialManager().e().a(m_user.userid, m_user.isfollowing);
        }
    }

    /**
     * Positions are replaced on every event rather than paged; the adapter is touched only in
     * account mode.
     */
    public void onEvent(com.gallerex.core.manager.data.social.manager.a_2.a_3 tEvent) {
        List<SocialPosition> list = tEvent.a;

        if (getActivity() != null && getView() != null) {
            m_SwipeContainer.setRefreshing(false);
            if (m_enCurrent == UserProfileMode.ACCOUNT) {
                m_SocialPostAdapter.clear();
            }
            m_SocialPositionList.clear();

            if (list != null) {
                // Positions are kept only when the lock panel is GONE, which setFollowBtnStatus
                // does just for isfollowing "2"; otherwise the list stays empty.
                if(m_vAccountLockPanel.getVisibility() == View.GONE){
                    for (SocialPosition position : list) {
                        m_SocialPositionList.add(new x(position));
                    }
                }
            }
            if (m_enCurrent == UserProfileMode.ACCOUNT) {
                m_SocialPostAdapter.addAll(m_SocialPositionList);
            }
            m_SocialPostAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Purchase outcome: success allows back, navigates back and reloads; error also shows a toast;
     * UNDONE keeps back blocked and shows the upload dialog, whose listener re-enables back.
     */
    public void onEvent(CustomPurchaseManager.a_2 event) {
        if (event.b == CustomPurchaseManager.b_2.SUCCESS) {
            m_CanBack = true;
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
            reload();
        } else if (event.b == CustomPurchaseManager.b_2.ERROR) {
            m_CanBack = true;
            Toast.makeText(BaseApplication.getInstance().getCurrentActivity(), R.string.payment_transaction_failed, Toast.LENGTH_SHORT).show();
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
        } else if (event.b == CustomPurchaseManager.b_2.UNDONE) {
            m_CanBack = false;
            event.a.showUploadedDialog(null,
                    BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
        }
    }

    /**
     * On a successful product query only the first product is paid for. Any other result navigates
     * back, matching the showTransition made before the query.
     */
    public void onEvent(CustomPurchaseManager.c_2 event) {
        if (event.a == o.b_2.SUCCESS && event.b != null) {
            Product product = event.b.get(0);
            CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
            if (manager != null && product != null) {
                manager.payment(product);
            }
        } else {
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
        }
    }

    private void processStatistics(l.a_2 event) {
    }

    /**
     * Converts the candles into a chart record. Dashes are stripped from each date and the rest is
     * parsed as an int, time is 0, and pl_per gives the value. A candle whose date or pl_per fails
     * to parse is logged and skipped, and REFRESH replaces the layer's data.
     */
    private void processHistory(l.a_2 event) {
        b_2 chartRecord = new b_2(BaseActivity.DialogOption.PERFORMANCE);

        ArrayList<com.gallerex.core.manager.data.quote.a_2> aChart = chartRecord.j();

        List<SocialPerformanceChartCandle> chartDatas = event.c.data;
        if (chartDatas != null) {
            int nSize = chartDatas.size();
            for (int i = 0; i < nSize; ++i) {
                String strDate = chartDatas.get(i).date.replace("-", "");
                try {
                    int nDate = Integer.parseInt(strDate);
                    int nTime = 0;
                    aChart.add(new com.gallerex.core.manager.data.quote.a_2(nDate, nTime,
                            Double.parseDouble(chartDatas.get(i).pl_per),
                            d_2.b_2.a(chartDatas.get(i).pl_per, 0L), 0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        m_chart.getLayer(0).setData(chartRecord, AppDefine.UpdateMode.REFRESH);
    }

    /**
     * Appends "%" and colours by the text. A leading "-" gets down colours and icon, exactly "0.0"
     * or "0" gets even colours and no icon, and anything else, such as "2.3", gets up colours and
     * icon.
     */
    private void setTDValue(FDTTextView title, FDTTextView value, ImageView imageView, String strData) {
        Resources res = BaseApplication.getInstance().getResources();
        value.setText(strData + "%");
        if (strData.startsWith("-")) {
            title.setTextColor(res.getColor(R.color.sys_down));
            value.setTextColor(res.getColor(R.color.sys_down));
            imageView.setImageResource(R.drawable.ranking_down);
        } else {
            if (strData.equals("0.0") || strData.equals("0")) {
                title.setTextColor(res.getColor(R.color.sys_even));
                value.setTextColor(res.getColor(R.color.sys_even));
                imageView.setImageDrawable(null);
            } else {
                title.setTextColor(res.getColor(R.color.sys_up));
                value.setTextColor(res.getColor(R.color.sys_up));
                imageView.setImageResource(R.drawable.ranking_up);
            }
        }
    }

    /**
     * Fills the header from a user. Any exception from the flag lookup is logged and leaves the
     * previous flag image.
     */
    private void setUserProfile(SocialUser Account) {
        m_tvUserID.setText(Account.userid);
        m_tvUserName.setText(Account.username);
        m_tvUserTitle.setText(Account.username);
        m_tvFollowers.setText(String.valueOf(Account.numFollower));
        m_tvFollowing.setText(String.valueOf(Account.numMaster));
        m_tvGroups.setText(String.valueOf(Account.numGroup));
        m_tvDescription.setText(Account.bio);
        if (Account.country != null) {
            try {
                m_imgCountry.setImageResource(com.gallerex.core.manager.a.b_2.e(m_imgCountry.getContext(), Account.country.toLowerCase()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            m_imgCountry.setImageBitmap(null);
        }
        // The organisation line changes only when the identity has a badge; the school badge
        // includes school_name. An empty identify clears the text, while a non-empty one without a
        // badge leaves it unchanged.
        if (!TextUtils.isEmpty(Account.identify)) {
            v.n tmpUserIdentify = v.n.getUserIdentify(Account.identify);
            if (tmpUserIdentify.m_bHasBadge) {
                if (tmpUserIdentify == v.n.GROUP_MEMBER) {
                    m_tvOrg.setText(tmpUserIdentify.getBadgeString());
                } else if (tmpUserIdentify == v.n.SCHOOL_VERIFIED_USER) {
                    m_tvOrg.setText(tmpUserIdentify.getBadgeString(Account.school_name));
                } else {
                    m_tvOrg.setText(tmpUserIdentify.getBadgeString());
                }
                Resources res = getResources();
                if (res != null) {
                    m_tvOrg.setTextColor(res.getColor(tmpUserIdentify.m_nBadgeColor));
                }
                m_imgPhoto.setBadge(tmpUserIdentify.m_nBadgeIcon);
            }
        } else {
            m_tvOrg.setText("");
        }

        setFollowBtnStatus(Account);
        // The photo is requested at 200 and the background at 600, with userid and userid + "_bg"
        // as the third argument.
        if (Account.servingUrl != null && !Account.servingUrl.equals("") && !Account.servingUrl.equals("null")) {
            m_imgPhoto.setImageUrl(Account.servingUrl, 200, Account.userid);
        } else {
            m_imgPhoto.setImageURI((android.net.Uri) null);
        }

        if (Account.background_Url != null && !Account.background_Url.equals("") && !Account.background_Url.equals("null")) {
            m_imgPhotoBG.setImageUrl(Account.background_Url, 600, Account.userid + "_bg");
            m_maskPhotoBG.setVisibility(View.VISIBLE);
        } else {
            m_imgPhotoBG.setImageRes(R.drawable.mytimeline_background);
            try {
                m_imgPhotoBG.setImageRes(R.drawable.mytimeline_background);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_maskPhotoBG.setVisibility(View.INVISIBLE);
        }

        // On the signed-in user's own profile the follow button is hidden; otherwise it gets the
        // click handler.
        String strIdTmp = ForexApplication.getInstance2().getDataManager().g().e();
        if (!TextUtils.isEmpty(strIdTmp) && strIdTmp.equals(Account.userid)) {
            m_imgFollow.setVisibility(View.GONE);
        } else {
            m_imgFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLoading blocks repeated taps; it is set here and cleared only by the
                    // follow-result event.
                    if (m_user.isLoading == false) {
                        m_user.isLoading = true;
                        setFollowBtnStatus(m_user);
                        if (m_user.isfollowing != null && m_popupFollow != null) {
                            CustomPurchaseManager manager = ForexApplication.getInstance2().getPurchaseManager();
                            if (manager != null) {
                                // A pending purchase upload shows the upload dialog and blocks
                                // back presses instead of opening the follow popup.
                                if (manager.hasNotUploadedData()) {
                                    m_CanBack = false;
                                    ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                                    manager.showUploadedDialog(null, BaseApplication.getInstance().getResources().getString(R.string.payment_transaction_failed_network), m_Listener);
                                } else {
                                    if (m_user.isfollowing != null && m_popupFollow != null) {
                                        m_popupFollow.show(m_user.username, m_user.userid, h.b_2.getFollowMode(m_user.isfollowing), m_user.servingUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        // The followers, following and groups screens use m_UserID from the arguments, not
        // m_user.userid.
        m_btnFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putSerializable("UserListModeTag", u.d_2.FOLLOWERS);
                data.putString("UserListTargetIDTag", m_UserID);
                data.putString("AppTitleTag", getString(R.string.followers));
                BaseApplication.getInstance().getNetworkManager().showView(85002, data, false);
            }
        });
        m_btnFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putSerializable("UserListModeTag", u.d_2.FOLLOWING);
                data.putString("UserListTargetIDTag", m_UserID);
                data.putString("AppTitleTag", getString(R.string.following));
                BaseApplication.getInstance().getNetworkManager().showView(85002, data, false);
            }
        });
        m_btnGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("userid", m_UserID);
                BaseApplication.getInstance().getNetworkManager().showView(82005, data, false);
            }
        });
    }

    /**
     * Selects the mode's index on both tab controls and shows only that mode's panels; the
     * no-result panel can appear only in timeline mode with an empty post list.
     */
    private void checkCurrentMode() {
        switch (m_enCurrent) {
            case TIMELINE:
                m_tab.setSelected(0, true);
                m_tabTitle.setSelected(0, true);
                m_vAccountHeader.setVisibility(View.GONE);
                m_vAccountFooter.setVisibility(View.GONE);
                m_vPerformanceFooter.setVisibility(View.GONE);
                if (m_SocialPostList.size() == 0) {
                    m_vNoResultPanel.setVisibility(View.VISIBLE);
                } else {
                    m_vNoResultPanel.setVisibility(View.GONE);
                }
                break;
            case ACCOUNT:
                m_tab.setSelected(1, true);
                m_tabTitle.setSelected(1, true);
                m_vAccountHeader.setVisibility(View.VISIBLE);
                m_vAccountFooter.setVisibility(View.VISIBLE);
                m_vPerformanceFooter.setVisibility(View.GONE);
                m_vNoResultPanel.setVisibility(View.GONE);
                break;
            case PERFORMANCE:
                m_tab.setSelected(2, true);
                m_tabTitle.setSelected(2, true);
                m_vAccountHeader.setVisibility(View.GONE);
                m_vAccountFooter.setVisibility(View.GONE);
                m_vPerformanceFooter.setVisibility(View.VISIBLE);
                m_vNoResultPanel.setVisibility(View.GONE);
                break;
        }
        m_SocialPostAdapter.notifyDataSetChanged();
    }

    /**
     * Loading shows the spinner in place of the button. "1" shows the free-follow icon and "2" the
     * premium icon, and any other value shows the unfollow icon. The account lock panel is hidden
     * only for "2".
     */
    private void setFollowBtnStatus(SocialUser tmpUser) {
        if (tmpUser.isLoading) {
            m_imgFollow.setVisibility(View.INVISIBLE);
            m_pbFollow.setVisibility(View.VISIBLE);
        } else {
            if (tmpUser.isfollowing.equals("1")) {
                m_imgFollow.setImageResource(R.drawable.user_profile_click_freefollow);
                m_vAccountLockPanel.setVisibility(View.VISIBLE);
                m_imgFollow.setVisibility(View.VISIBLE);
                m_pbFollow.setVisibility(View.INVISIBLE);
            } else if (tmpUser.isfollowing.equals("2")) {
                m_imgFollow.setImageResource(R.drawable.user_profile_click_premiumfollow);
                m_vAccountLockPanel.setVisibility(View.GONE);
                m_imgFollow.setVisibility(View.VISIBLE);
                m_pbFollow.setVisibility(View.INVISIBLE);
            } else {
                m_imgFollow.setImageResource(R.drawable.user_profile_click_follow_icon_unfollow);
                m_vAccountLockPanel.setVisibility(View.VISIBLE);
                m_imgFollow.setVisibility(View.VISIBLE);
                m_pbFollow.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true while m_CanBack is false, that is, while a purchase step is unresolved.
     */
    @Override
    public boolean onBackPress() {
        return !m_CanBack;
    }

    @Override
    public void loginOK() {
    }

    private void showLoading() {
        m_progressBar.setVisibility(android.view.View.VISIBLE);
    }

    private void hideLoading() {
        m_progressBar.setVisibility(android.view.View.INVISIBLE);
    }

    /**
     * Returns the string resource id for the selected market, which updateMarket passes to
     * setText.
     */
    private int getCurrentMarket() {
        int nCurMarket = Popup_Market_Select.getMarketStringId(m_SelectMarket);
        return nCurMarket;
    }
}
