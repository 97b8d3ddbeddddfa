/*
 * Hosts a market tab that shows one child fragment for the active market in R.id.ll_container,
 * under a title bar with a market switcher, edit, search and refresh buttons, and banners for
 * service, login and network state. onCreate reads the arguments and registers on the default
 * EventBus. onCreateView runs init, which may switch the active quote from a "mkt" argument, and
 * inflates the layout once. onResume adds the child, registers on the connect manager's and the
 * store's buses and refreshes the banners; onPause unregisters from those two buses. Switches go
 * through updateMarket, and m_DefaultMarket holds the shown market that market-list events are
 * checked against.
 */
package com.gallerex.fragments;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.analytics.Statistics;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetStateEvent;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.view.FDTChangeMarketView;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.core.manager.connect.ConnectCenter;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.quote.FavoriteSymbolManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.util.ButtonThrottle;
import com.gallerex.util.ExpiredLoginAlert;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多市场聚合tab
 *
 */
public class Fragment_Trades_MultiMarket extends BaseFragment {
    /**
     * Every trace message in this class goes through here, at error level under the single tag
     * "tradefragment".
     */
    static void log(String msg) {
        LogUtils.error("tradefragment", msg);
    }

    public static final int PORTFOLIO_INDEX = 0;
    public static final int HOTSYMBOL_INDEX = 1;
    public static final int MAINSYMBOL_INDEX = 2;
    public static final int NIGHTSYMBOL_INDEX = 3;
    public static final int ALLSYMBOL_INDEX = 4;

    /**
     * Market switcher in the title bar; its listener sends the chosen market code to updateMarket.
     */
    protected FDTChangeMarketView m_vChangeMarket;

    private View m_root;
    protected ImageView m_ImgAddContract;
    private ImageView m_ivEdit;
    private ImageView m_refreshBtn;
    private ProgressBar m_refreshIngProgress;
    /**
     * Child fragment on screen in R.id.ll_container. addFragment may swap in an instance the child
     * FragmentManager already holds, so events forwarded below reach the displayed one.
     */
    private BaseFragment mFragment;

    /**
     * Built on the first showToast call and reused afterwards, so repeated messages replace each
     * other's text and icon.
     */
    private Toast m_toast;
    /**
     * Fragment arguments, or an empty Bundle, so it is not null after onCreate; init consumes its
     * "mkt" entry.
     */
    private Bundle m_Bundle;

    /**
     * Market the tab shows. init, resume and updateMarket set it, and the MarketListChanged
     * handler checks it against the enabled markets.
     */
    protected AppSettings.Market m_DefaultMarket;
    private TextView m_tvUpdateMsg;
    private View m_PanelNoNetwork;
    protected FDTFontText m_FdtTvLoginMsg;

    /**
     * Starts true and is cleared on the first onResume, so the binding-expiry check runs once per
     * fragment instance.
     */
    private boolean m_checkWechatExpired = true;

    /**
     * A null fragment leaves the container as it is.
     * getDisplayFragment returns null for FT and unlisted markets.
     */
    private void addFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        mFragment = fragment;
        // The tag joins the child's class name with the app market name. For example,
        // Fragment_Forex while getAppMarket() names FX gives
        // "com.gallerex.fragments.Fragment_ForexFX".
        String tag = mFragment.getClass().getName() + AppSettings.Market.getAppMarket().name();

        FragmentManager manager = getChildFragmentManager();
        log("addFragment -> tag:" + tag);
        // If a fragment with this tag is already attached, the freshly built instance is dropped
        // and the existing one becomes mFragment. Otherwise replace removes whatever the container
        // held, and commit applies it asynchronously.
        Fragment queryframe = manager.findFragmentByTag(tag);
        if (queryframe == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_container, mFragment, tag);
            transaction.commit();
            log("addFragment -> class:" + fragment.getClass().toString());
        }else{
            log("addFragment -> find tag hit");
            mFragment = (BaseFragment)queryframe;
        }
    }

    /**
     * Linear scan that returns true at the first group whose key equals strKey. An empty list
     * gives false.
     */
    private boolean checkExist(List<FavoriteSymbolManager.SymbolGroup> list, String strKey) {
        for (FavoriteSymbolManager.SymbolGroup group : list) {
            if (group.getKey().equals(strKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns early until the view exists. It then shows the "updating" banner while the active
     * connection's service is not ready and hides it once it is. Both cases are posted through the
     * application's current activity, so it can be called from bus callbacks off the UI thread.
     */
    private void checkIsLTSOnService() {
        if (getView() == null) {
            return;
        }
        if (ForexApplication.getInstance2().getConnectManager().getActiveConnection().isServiceReady()) {
            BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_tvUpdateMsg.setVisibility(View.GONE);
                }
            });
        } else {
            BaseApplication.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_tvUpdateMsg.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shows the expired-login dialog when the store reports that a third-party binding is needed;
     * onResume calls this only once.
     */
    private void checkLoginExpired() {
        if (DataManager.getInstance().getStore().needsThirdPartyBinding()) {
            ExpiredLoginAlert.showExpiredDialog(getActivity());
        }
    }

    /**
     * Key of the group selected in the current market quotes, sent as AddContract_GroupID so the
     * search screen knows the target group.
     */
    private String getCurrentGroupId() {
        return DataManager.getInstance().getQuoteManager().getCurrentMarketQuotes().getSelectedGroup().getKey();
    }

    /**
     * Builds a new child instance on each call: FX gives Fragment_Forex, FC gives
     * Fragment_Trade_Futures and SC gives Fragment_Trade_Stock. FT and any other market give null,
     * which addFragment ignores, so the previous child stays.
     */
    private BaseFragment getDisplayFragment() {
        BaseFragment resultfragment = null;
        MarketQuotes market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        switch (market.getMarket()) {
            case FX:
                resultfragment = new Fragment_Forex();
                break;
            case FC:
                resultfragment = new Fragment_Trade_Futures();
                break;
            case SC:
                resultfragment = new Fragment_Trade_Stock();
                break;
            case FT:
                break;
            default:
                break;
        }
        return resultfragment;
    }

    /**
     * Maps the active market to its default-group preference key. A market outside the four cases
     * keeps the initial value.
     */
    private String getKeyOfGroup() {
        String ret = "";
        AppSettings.Market market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
        switch (market) {
            case FX:
                ret = "KEY_DEFAULT_GROUP_FX";
                break;
            case FC:
                ret = "KEY_DEFAULT_GROUP_FC";
                break;
            case SC:
                ret = "KEY_DEFAULT_GROUP_SC";
                break;
            case FT:
                ret = "KEY_DEFAULT_GROUP_FT";
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Gives "?" when strMarket is null or names no market. Otherwise it returns the market's
     * display name resolved with the application context.
     */
    private String getMarketName(String strMarket) {
        AppSettings.Market currmarket = AppSettings.Market.getAppMarket(strMarket);
        if (currmarket == null || strMarket == null)
            return "?";
        else
            return currmarket.getMarketName(BaseApplication.getInstance());
    }

    /**
     * The view stays null until initTitleBar runs. Posting to the view's queue lets login-state
     * events hide the banner from any thread.
     */
    private void hideLoginMsg() {
        if (m_FdtTvLoginMsg != null) {
            m_FdtTvLoginMsg.post(new Runnable() {
                @Override
                public void run() {
                    m_FdtTvLoginMsg.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Starts from the active quote's market. A "mkt" argument overrides it through DeepLinkRouter
     * and switches the active quote only if it differs. The key is removed so a later onCreateView
     * does not apply the deep link again.
     */
    private void init() {
        m_DefaultMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
        if (m_Bundle.getString("mkt") != null) {
            // 有指定跳转市场
            m_DefaultMarket = DeepLinkRouter.getMarketFromBundle(m_Bundle);
            m_Bundle.remove("mkt");

            if (m_DefaultMarket != ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket()) {
                ForexApplication.getInstance2().getConnectManager().switchActiveQuote(DataManager.getInstance().getQuoteManager().getMarket(m_DefaultMarket.name()));
            }
        } else {
            // 无指定跳转市场。
            m_DefaultMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
        }
    }

    /**
     * Finds and wires the title-bar widgets and banners. It must run before resume or any event
     * handler touches these fields.
     */
    private void initTitleBar(View viewroot) {
        m_vChangeMarket = (FDTChangeMarketView) viewroot.findViewById(R.id.change_market_view);
        m_vChangeMarket.setListener(new FDTChangeMarketView.MarketChangeListener() {
            @Override
            public void changeMarket(String marketStr) {
                Fragment_Trades_MultiMarket.this.updateMarket(marketStr);
                Statistics.logEvent("Switch_Market", "Market", marketStr);
            }
        });
        m_refreshBtn = (ImageView) viewroot.findViewById(R.id.iv_refresh);
        m_refreshIngProgress = (ProgressBar) viewroot.findViewById(R.id.pb_refresh);
        m_tvUpdateMsg = (TextView) viewroot.findViewById(R.id.trades_multiple_market_tv_update_msg);
        m_PanelNoNetwork = viewroot.findViewById(R.id.trades_multiple_market_panel_no_network_msg);
        m_PanelNoNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the network manager's screen registered under this id when the no-network
                // panel is tapped.
                BaseApplication.getInstance().getNetworkManager().showView(66664, null, false);
            }
        });

        // login msg
        m_FdtTvLoginMsg = (FDTFontText) viewroot.findViewById(R.id.tv_market);
        // The login banner starts hidden and appears only while a login is in progress.
        m_FdtTvLoginMsg.setText(R.string.portfolio_updating);
        m_FdtTvLoginMsg.setVisibility(View.GONE);

        // One listener serves both the edit and search buttons and branches on the view id. Each
        // branch first requires the active connection's service to be ready, otherwise it toasts.
        // It then requires a login, otherwise it opens view 70001.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.title_bar_img_left1) {
                    if (!ForexApplication.getInstance2().getConnectManager().getActiveConnection().isServiceReady()) {
                        showToast(getString(R.string.lts_updating), false);
                    } else {
                        // The button is passed to ButtonThrottle.disableBriefly before the
                        // portfolio event is posted on the default bus.
                        ButtonThrottle.disableBriefly(view);
                        // 编辑按钮
                        if (ForexApplication.getInstance2().getConnectManager().getActiveConnection().isLoggedIn())
                            EventBus.getDefault().post(new Fragment_Main.Event_Portfolio());
                        else
                            BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                    }
                } else if (view.getId() == R.id.title_bar_img_right1) {
                    if (!ForexApplication.getInstance2().getConnectManager().getActiveConnection().isServiceReady()) {
                        showToast(getString(R.string.lts_updating), false);
                    } else {
                        // 加产品-跳转到加产品界面
                        if (ForexApplication.getInstance2().getConnectManager().getActiveConnection().isLoggedIn()) {
                            Bundle bundle = new Bundle();
                            // The search screen receives the group selected now, so a contract
                            // added there goes into the group the user is viewing.
                            bundle.putString("AddContract_GroupID", getCurrentGroupId());
                            BaseApplication.getInstance().getNetworkManager().showView(99976, bundle, false);
                            Statistics.logEvent("Search", "Market", AppSettings.Market.getAppMarket().name());
                        } else {
                            BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                        }
                    }
                }
            }

        };
        View img_spacing = viewroot.findViewById(R.id.title_bar_img_title_left);
        img_spacing.setVisibility(View.GONE);
        m_ivEdit = (ImageView) viewroot.findViewById(R.id.title_bar_img_left1);
        m_ivEdit.setVisibility(View.VISIBLE);
        m_ivEdit.setImageResource(R.drawable.ic_menu);
        m_ivEdit.setOnClickListener(listener);
        m_ImgAddContract = (ImageView) viewroot.findViewById(R.id.title_bar_img_right1);
        m_ImgAddContract.setVisibility(View.VISIBLE);
        m_ImgAddContract.setImageResource(R.drawable.nav_bar_search_icon);
        m_ImgAddContract.setOnClickListener(listener);

        // Swaps the button for a spinner and posts StartRefreshEvent. After 2000 ms, posted on the
        // clicked view's queue, the button comes back whether or not the refresh finished.
        m_refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_refreshBtn.setVisibility(View.GONE);
                m_refreshIngProgress.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new StartRefreshEvent());

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_refreshBtn.setVisibility(View.VISIBLE);
                        m_refreshIngProgress.setVisibility(View.GONE);
                    }
                }, 2 * 1000);
            }
        });
    }

    private void resume() {
        // Adds the child for the active market, which may have changed while paused, before
        // registering for connection events.
        addFragment(getDisplayFragment());

        // Paired with the unregister in onPause. greenrobot EventBus throws if the same subscriber
        // registers twice on one bus, so the two calls must stay balanced.
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        m_vChangeMarket.refreshSelection();
        // a market list that changed while the tab was not resumed (e.g. at the login) is checked
        // now, as its event would have been, against the market the tab shows
        m_DefaultMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
        // Calls the handler directly on this thread with the enabled markets. It refreshes the
        // tabs and may show the unsupported-market dialog.
        onEvent(new ConnectCenter.MarketListChanged(ForexApplication.getInstance2().getConnectManager().getEnabledMarkets()));
    }

    /**
     * true means connected and hides the no-network panel; false shows it.
     */
    private void setNetworkPanelVisibility(boolean flag) {
        if (flag)
            m_PanelNoNetwork.setVisibility(View.GONE);
        else
            m_PanelNoNetwork.setVisibility(View.VISIBLE);
    }

    /**
     * bringToFront keeps the banner drawn above its siblings in the same parent.
     */
    private void showLoginMsg() {
        if (m_FdtTvLoginMsg != null) {
            m_FdtTvLoginMsg.post(new Runnable() {
                @Override
                public void run() {
                    m_FdtTvLoginMsg.setVisibility(View.VISIBLE);
                    m_FdtTvLoginMsg.bringToFront();
                }
            });
        }
    }

    private void showTip() {
    }

    @Override
    public AppDefine.AnalyticsClass getEventAnalyticsClass() {
        // Picks the portfolio analytics class for the active market. A market outside the four
        // cases yields null; only a null quote key falls back to the superclass.
        MarketQuotes market = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        if (market != null) {
            AppDefine.AnalyticsClass analyticsClass = null;
            switch (market.getMarket()) {
                case FX:
                    analyticsClass = AppDefine.AnalyticsClass.Fragment_FX_Portfolio;
                    break;
                case FC:
                    analyticsClass = AppDefine.AnalyticsClass.Fragment_FC_Portfolio;
                    break;
                case FT:
                    analyticsClass = AppDefine.AnalyticsClass.Fragment_FT_Portfolio;
                    break;
                case SC:
                    analyticsClass = AppDefine.AnalyticsClass.Fragment_SC_Portfolio;
                    break;
            }
            return analyticsClass;
        } else {
            return super.getEventAnalyticsClass();
        }
    }

    /**
     * 登录成功回调
     */
    @Override
    public void loginOK() {
        showTip();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // m_vChangeMarket was set in onCreateView, which runs before this, so the selection can be
        // synced to the active market here.
        m_vChangeMarket.refreshSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Bundle = getArguments();
        if (m_Bundle == null)
            m_Bundle = new Bundle();
        // The default-bus registration lasts from onCreate to onDestroy, unlike the two buses
        // registered in onResume. Every onEvent method here subscribes on each bus this fragment
        // registers with.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every onCreateView, even when the root is reused, so m_DefaultMarket is re-read
        // each time the view is requested.
        init();

        // The root is inflated once and kept across view destruction, so the title-bar wiring in
        // initTitleBar also happens only once.
        if (m_root == null) {
            View viewroot = inflater.inflate(R.layout.trades_multimarket, container, false);
            initTitleBar(viewroot);
            m_root = viewroot;
        }
        return m_root;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 网络状态监测
     */
    public void onEvent(NetStateEvent event) {
        // Updates the panel first, then forwards the event only to a resumed Fragment_Portfolio
        // child.
        setNetworkPanelVisibility(event.isConnected());

        BaseFragment fragment = mFragment;
        if (fragment != null && fragment instanceof Fragment_Portfolio && fragment.isResumed()) {
            Fragment_Portfolio PortfolioFragment = (Fragment_Portfolio) fragment;
            PortfolioFragment.netChange(event);
        }
    }

    public void onEvent(ConnectCenter.MarketListChanged event) {
        // 更新默认市场
        LogUtils.debugObjects("Fragment_Trades_Multiple_Market", "Event_MarketListChange::", event.markets);
        // the market bar offers the enabled markets, as the account tab's does
        final Activity tabActivity = getActivity();
        // Skipped when the fragment is detached; the tab rebuild runs on the UI thread.
        if (tabActivity != null) {
            tabActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_vChangeMarket.updateTabs();
                }
            });
        }
        // The copy is captured by the dialog callback, so the OK button uses the list as it was
        // when the event arrived.
        final List<String> tMarketList = new ArrayList<String>(event.markets);
        // Example: with markets ["FX","SC"] and m_DefaultMarket FC, execution passes here, and OK
        // later switches to "FX". An empty list or a list that contains the shown market stops
        // here.
        if (tMarketList.isEmpty() || tMarketList.contains(m_DefaultMarket.name())) {
            // 如果当前市场在账户的市场列表中，或当前市场列表为空，则不做处理
            return;
        }

        String title = getString(R.string.sys_alert);
        String message = getString(R.string.market_not_support_msg);

        final ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();

        // The early return guarantees at least one market, so get(0) in the callback has an
        // element.
        buttons.add(new BaseActivity.DialogButton(R.string.sys_ok, "0", new BaseActivity.DialogButton.DismissCallback() {
            @Override
            public void beforeDismiss() {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 默认选择账户支持列表中的第一个市场作为默认市场
                            Fragment_Trades_MultiMarket.this.updateMarket(tMarketList.get(0));
                        }
                    });
                }
            }
        }));
        // The dialog is shown by the main activity, not by this fragment's host.
        ForexApplication.getInstance2().getMainActivity().showMessage(title, message, buttons);
    }

    public void onEvent(ConnectManager.ConnectOpenEvent event) {
        // Acts only when the opened connection belongs to the active market; connections for other
        // markets are ignored.
        if (ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().isSameMarket(event.quoteInfo)) {
            checkIsLTSOnService();
            BaseFragment fragment = mFragment;
            if (fragment != null && fragment instanceof Fragment_Portfolio && fragment.isResumed()) {
                Fragment_Portfolio PortfolioFragment = (Fragment_Portfolio) fragment;
                PortfolioFragment.onEvent(event);
            }
        }
    }

    /**
     * Unlike ConnectOpenEvent there is no market filter, so any login block refreshes the banner
     * and reaches a resumed portfolio child.
     */
    public void onEvent(ConnectManager.LoginBlockEvent event) {
        checkIsLTSOnService();
        BaseFragment fragment = mFragment;
        if (fragment != null && fragment instanceof Fragment_Portfolio && fragment.isResumed()) {
            Fragment_Portfolio PortfolioFragment = (Fragment_Portfolio) fragment;
            PortfolioFragment.onEvent(event);
        }
    }

    /**
     * Handled the same way as LoginBlockEvent: banner refresh, then forward to a resumed
     * Fragment_Portfolio child.
     */
    public void onEvent(ConnectManager.TradeBlockEvent event) {
        checkIsLTSOnService();
        BaseFragment fragment = mFragment;
        if (fragment != null && fragment instanceof Fragment_Portfolio && fragment.isResumed()) {
            Fragment_Portfolio PortfolioFragment = (Fragment_Portfolio) fragment;
            PortfolioFragment.onEvent(event);
        }
    }

    public void onEvent(LoginCenter.LoginStateEvent event) {
        // Only LOGIN_ING shows the banner; every other state hides it.
        if (event.state == LoginCenter.LoginState.LOGIN_ING) {
            showLoginMsg();
        } else {
            hideLoginMsg();
        }
    }

    /**
     * "show" and "hide" toggle the edit button. Any other message, null included, clicks the
     * search button, which passes through the listener's service and login checks.
     */
    public void onEvent(AddContractEvent event) {
        if ("show".equals(event.msg))
            m_ivEdit.setVisibility(View.VISIBLE);
        else if ("hide".equals(event.msg))
            m_ivEdit.setVisibility(View.GONE);
        else
            m_ImgAddContract.performClick();
    }

    public void onEvent(ShowRefreshEvent event) {
        // true shows the refresh button and false hides it; a click handled later still restores
        // it after 2000 ms.
        if (event.isShowRefresh)
            m_refreshBtn.setVisibility(View.VISIBLE);
        else
            m_refreshBtn.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes both registrations made in onResume; the default-bus registration stays until
        // onDestroy.
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
        // 解注册协议事件
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resume() runs before the store bus registration and the banner checks that follow.
        resume();

        // 注册数据，登录消息通讯
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);

        // Sets the banner from the store's current state, because a LoginStateEvent may have been
        // posted while this fragment was not registered on the store bus.
        if (ForexApplication.getInstance2().getDataManager().getStore().isLoginInProgress())
            showLoginMsg();
        else
            hideLoginMsg();

        // 检查登录状态
        if (m_checkWechatExpired) {
            // 微信过期检查
            m_checkWechatExpired = false;

            checkLoginExpired();
        }

        checkIsLTSOnService();

        // Reads the current connectivity instead of waiting for the next NetStateEvent.
        setNetworkPanelVisibility(NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance()));

        showTip();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    protected void showToast(String str, boolean flag) {
        // On the first call, the toast's view is replaced with the toast_delete_post layout on a
        // transparent background. The duration becomes LONG, overriding the SHORT used to create
        // it, and the toast is centered.
        if (m_toast == null) {
            View contentview = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.toast_delete_post, null);
            m_toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_SHORT);
            m_toast.setDuration(Toast.LENGTH_LONG);
            m_toast.setGravity(Gravity.CENTER, 0, 0);
            ViewGroup group = (ViewGroup) m_toast.getView();
            group.setBackgroundColor(Color.TRANSPARENT);
            group.removeAllViews();
            group.addView(contentview);
        }
        ((TextView) m_toast.getView().findViewById(R.id.toast_delete_post_tv)).setText(str);
        // flag true shows the success icon and false the failure icon, next to the given text.
        if (flag)
            ((ImageView) m_toast.getView().findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_success);
        else
            ((ImageView) m_toast.getView().findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_failed);
        m_toast.show();
    }

    protected void statisticMarketSwitch(String marketCode) {
        // The action label is "Market_" plus the code; for example, "FC" gives "Market_FC".
        BaseApplication.getInstance().trackScreenEvent(
                getEventAnalyticsClass(), AppDefine.AnalyticsCategory.Portfolio.getName(),
                "Switch", "Market_" + marketCode);
    }

    protected void updateMarket(String strMarket) {
        // A null target or the current code changes nothing beyond resetting m_DefaultMarket to
        // the active market.
        String strCurrentMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarketCode();
        // This holds the market in effect before the switch; a switch below updates it.
        m_DefaultMarket = AppSettings.Market.getAppMarket(strCurrentMarket);
        if (strMarket != null && !strMarket.equals(strCurrentMarket)) {
            // The refresh button is hidden unless the target is SC outside TraderMode. Example:
            // "FX" hides it, while "SC" with another trade mode keeps its current visibility.
            if ((!"SC".equalsIgnoreCase(strMarket) || ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode)) {
                m_refreshBtn.setVisibility(View.GONE);
            }
            ForexApplication.getInstance2().getConnectManager().switchActiveQuote(DataManager.getInstance().getQuoteManager().getMarket(strMarket));
            // Re-read after the switch, so m_DefaultMarket reflects what the connect manager
            // actually made active.
            m_DefaultMarket = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket();
            log("updateMarket->current:"+strCurrentMarket+",target:"+strMarket);
            // The new child is built for the now-active market. For FT it is null and the old
            // child stays on screen.
            mFragment=getDisplayFragment();
            addFragment(mFragment);
            statisticMarketSwitch(strMarket);
            checkIsLTSOnService();
        }
    }

    /**
     * Posted on the default bus by the refresh button; it carries no data.
     */
    public static class StartRefreshEvent {

        public StartRefreshEvent() {
        }
    }

    /**
     * Consumed by this fragment's handler to show or hide the refresh button.
     */
    public static class ShowRefreshEvent {

        public boolean isShowRefresh;

        public ShowRefreshEvent(boolean isShowRefresh) {
            this.isShowRefresh = isShowRefresh;
        }
    }

    /**
     * msg selects the action: "show", "hide", or any other value to open the search screen.
     */
    public static class AddContractEvent {
        public String msg;

        public AddContractEvent(String msg) {
            this.msg = msg;
        }
    }

}
