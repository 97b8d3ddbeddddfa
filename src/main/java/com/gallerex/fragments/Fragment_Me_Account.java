/*
 * Shows the account screen: a title bar with a market switcher and a refresh button, above one
 * child fragment placed in R.id.ll_container. The child depends on login state, whether SC is an
 * enabled market, trader mode and the broker login status. resume() picks the child through
 * updateFragment, which calls getDisplayFragment and then addFragment. It then registers on the
 * connect-manager and order-manager event buses, and onPause unregisters from both. The onEvent
 * handlers react to broker login/logout, trade-account lists and connect logins by rebuilding the
 * child or retitling the switcher on the UI thread. In trader mode, tapping the title opens a
 * dialog for switching between SC trader accounts.
 */
package com.gallerex.fragments;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.analytics.Statistics;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.view.FDTChangeMarketView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.TraderInfo;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.util.OrderHelper;

import java.util.Collections;
import java.util.List;

public class Fragment_Me_Account extends BaseFragment {
    private static final String TAG = Fragment_Me_Account.class.getSimpleName();

    private FDTChangeMarketView m_vChangeMarket;

    /**
     * The child currently shown. updateFragment replaces it, and addFragment may swap it for an
     * already attached instance. loginOK, the refresh click and the logged-out market switch all
     * forward to it.
     */
    private BaseFragment mFragment;
    /**
     * Kept across view re-creation, so the layout is inflated and initTitleBar wires the listeners
     * only the first time.
     */
    private View mRootView;

    private ImageView m_refresh;

    private ProgressBar m_refreshing;

    private View m_Title;

    @Override
    public AppDefine.AnalyticsClass getAnalyticsClass() {
        // Maps the active quote's market to an analytics class. A market outside FX, FC, FT and SC
        // returns null, and only a missing active quote falls back to the superclass value.
        MarketQuotes tempState = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        AppDefine.AnalyticsClass analytics = null;
        if (tempState != null) {
            switch (tempState.getMarket()) {
                case FX:
                    analytics = AppDefine.AnalyticsClass.Fragment_Me_FX_Account;
                    break;
                case FC:
                    analytics = AppDefine.AnalyticsClass.Fragment_Me_FC_Account;
                    break;
                case FT:
                    analytics = AppDefine.AnalyticsClass.Fragment_Me_FT_Account;
                    break;
                case SC:
                    analytics = AppDefine.AnalyticsClass.Fragment_Me_SC_Account;
                    break;
                default:
                    break;
            }
        } else {
            analytics = super.getAnalyticsClass();
        }
        return analytics;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the two register calls in resume(), so a paused fragment gets no bus events
        // and a later resume does not register it twice.
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
        DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_me_account, null, false);
            initTitleBar(mRootView);
        }
        // refresh() has an empty body, so this call has no effect.
        refresh();

        return mRootView;
    }

    @Override
    public void loginOK() {
        if (mFragment != null) {
            mFragment.loginOK();
        }
    }

    private void resume() {
        // When logged on with SC, the current market is forced to SC before updateFragment, because
        // getDisplayFragment reads the current market (a user without SC keeps the market chosen).
        if (DataManager.getInstance().getStore().isLoggedIn()
                && ForexApplication.getInstance2().getConnectManager().getEnabledMarkets().contains(AppSettings.Market.SC.name())) {
            // sc login ok
            MarketQuotes marketQuotes = MarketQuotes.getInstance(AppSettings.Market.SC.name());
            ForexApplication.getInstance2().getConnectManager().switchActiveQuote(marketQuotes);
        } else {
            // Without an SC session the tabs are redrawn for the market the user already chose.
            m_vChangeMarket.updateTabs();
        }
        updateFragment();
        // Registration comes after updateFragment, so the child and the title are in place before
        // any handler can call updateFragment again.
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
        DataManager.getInstance().getOrderManager().getEventBus().register(this);
        m_vChangeMarket.refreshSelection();
        checkRefresh(AppSettings.Market.getAppMarket().name());
        // Account refresh is requested for whatever quote is active now, which is SC if the branch
        // above switched it.
        DataManager.getInstance().getOrderManager().refreshAccountsFor(ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey(), true);
    }

    private void refresh() {

    }

    /**
     * 添加切换market的fragment
     */
    private void addFragment(BaseFragment fragment) {
        // The tag joins the child's class name and the app market, e.g. the Sim class name
        // followed by "SC". A second call with the same class and market finds the tagged fragment
        // and keeps it, dropping the new instance instead of replacing the view.
        mFragment = fragment;
        String tag = mFragment.getClass().getName() + AppSettings.Market.getAppMarket().name();

        Fragment existingFragment = this.getChildFragmentManager().findFragmentByTag(tag);
        if (existingFragment == null) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.ll_container, mFragment, tag);
            transaction.commit();
            LogUtils.error("dev", "addFragment = " + fragment.getClass().toString());
        } else {
            mFragment = (BaseFragment) existingFragment;
        }
        // Re-evaluated after every child change because refresh visibility depends on the market
        // and the login state.
        checkRefresh(AppSettings.Market.getAppMarket().name());
    }

    private void showChooseAccountDialog() {
        final Dialog dialog = new Dialog(getContext());
        final View mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_account, null);
        mainView.findViewById(R.id.container_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_Manage_Trader_Account.show(new Bundle());
                dialog.dismiss();
            }
        });
        ListView accountListView = (ListView) mainView.findViewById(R.id.account_listview);
        // A null account list becomes empty inside the adapter, so the list then has no rows and
        // the click handler is never reached.
        final List<TraderInfo> tradeAccountList = ScTraderManager.getAccounts();
        final AccountDialogAdapter adapter = new AccountDialogAdapter(tradeAccountList);
        adapter.setCurrentUserId(ScTraderManager.getTraderId());
        accountListView.setAdapter(adapter);
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TraderInfo info = tradeAccountList.get(position);
                // Tapping the account already in use only closes the dialog. Any other account
                // gets the check mark, then either the vendor bind screen (no saved password) or
                // setAccountNickname with its stored password.
                if (info.getAccountName().equals(ScTraderManager.getTraderId())) {
                    dialog.dismiss();
                } else {
                    adapter.setCurrentUserId(info.getAccountName());
                    adapter.notifyDataSetChanged();
                    final String password = ScTraderManager.loadPassword(info.getAccountName());
                    if (TextUtils.isEmpty(password)) {
                        OrderHelper.showVendorBind(info.getAccountName(), true);
                    } else {
                        DataManager.getInstance().getOrderManager().setAccountNickname(info.getAccountName(), password);
                    }
                    dialog.dismiss();
                }
            }
        });

        Window dialogWind = dialog.getWindow();
        dialogWind.setBackgroundDrawableResource(android.R.color.transparent);
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mainView);
        // Caps the dialog at 400 dp converted to pixels (800 px at density 2). The listener
        // removes itself after the first layout with a non-zero height, so the cap is checked on
        // one real measurement only.
        mainView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int viewHeight = mainView.getHeight();
                int maxViewHeight = CommonUtils.dpToPxRounded(400.0F);
                if (viewHeight > maxViewHeight) {
                    ViewGroup.LayoutParams params = mainView.getLayoutParams();
                    params.height = maxViewHeight;
                    mainView.setLayoutParams(params);
                }
                if (viewHeight > 0) {
                    mainView.removeOnLayoutChangeListener(this);
                }
            }
        });
        dialog.show();
    }

    private void showNestedLogin() {
        addFragment(Fragment_Vendor_Bind.createNestedFragment());
    }

    /**
     * 切换不同市场时更新对应的实盘、模拟盘Fragment
     */

    private BaseFragment getDisplayFragment(boolean isLogon) {

        // Not logged in, or SC not enabled, gives the simulated view. Otherwise trader mode shows
        // the trader view when the broker login is LOGIN_OK and the nested vendor bind otherwise.
        // Outside trader mode it shows the web view for the active market. Each call also
        // recolours the title bar.
        MarketQuotes tempState = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey();
        BaseFragment fragment;
        if (!isLogon || !ForexApplication.getInstance2().getConnectManager().getEnabledMarkets().contains(AppSettings.Market.SC.name())) {
            fragment = new Fragment_Me_Account_Sim();
        } else {
            if (DataManager.getInstance().getStore().isTraderMode()) {
                if ((ScTraderManager.getLoginStatus() == BrokerLoginManager.LoginState.LOGIN_OK)) {
                    fragment = new Fragment_Me_Account_Trader();
                } else {
                    fragment = Fragment_Vendor_Bind.createNestedFragment();
                }
            } else {
                fragment = showWebFragment(tempState);
            }
        }

        // 根据当前的市场和状态，更新头部背景的颜色
        setTitleBarColor(isLogon);

        return fragment;
    }

    private BaseFragment showWebFragment(MarketQuotes marketQuotes) {

        Bundle bundle = new Bundle();
        // Hands the web view the active market's code under the key "market".
        bundle.putString("market", marketQuotes.getMarketCode());
        BaseFragment mFragment = new Fragment_WebView_Without_TitleBar();
        mFragment.setArguments(bundle);
        return mFragment;
    }


    /**
     * SC模拟盘显示刷新按钮，其他情况隐藏
     */
    private void checkRefresh(String market) {
        // The refresh button is shown only for SC when SC is enabled and nobody is logged in.
        // Every other case, including a logged-in SC trader session, hides it.
        if (market.equals(AppSettings.Market.SC.name()) && ForexApplication.getInstance2().getConnectManager().getEnabledMarkets().contains(AppSettings.Market.SC.name()) && !DataManager.getInstance().getStore().isLoggedIn()) {
            // 模拟盘获取最新数据
            m_refresh.setImageResource(R.drawable.refresh);
            // The replacement spinner drawable takes the old drawable's bounds so the progress bar
            // keeps its size.
            Drawable indeterminateDrawable = getResources().getDrawable(R.drawable.sys_progressbar_ing);
            indeterminateDrawable.setBounds(m_refreshing.getIndeterminateDrawable().getBounds());
            m_refreshing.setIndeterminateDrawable(indeterminateDrawable);
            showRefreshButton();

        } else if (market.equals(AppSettings.Market.SC.name()) && ForexApplication.getInstance2().getConnectManager().getEnabledMarkets().contains(AppSettings.Market.SC.name()) && (ScTraderManager.getLoginStatus() == BrokerLoginManager.LoginState.LOGIN_OK) && DataManager.getInstance().getStore().isTraderMode()) {
            hideRefreshButton();
        } else {
            hideRefreshButton();
        }
    }

    private void hideRefreshButton() {
        // Posted to the UI thread because checkRefresh can be reached from bus handlers.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_refresh.setVisibility(View.GONE);
                m_refreshing.setVisibility(View.GONE);
            }
        });
    }

    public void initTitleBar(View view) {
        m_refresh = (ImageView) view.findViewById(R.id.iv_refresh);
        m_refreshing = (ProgressBar) view.findViewById(R.id.pb_refresh);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_refresh.getLayoutParams();
        // Both the button and its spinner are pinned to the right edge so they occupy the same
        // spot when toggled.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

        RelativeLayout.LayoutParams paramsRe = (RelativeLayout.LayoutParams) m_refreshing.getLayoutParams();
        paramsRe.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

        m_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is swapped for the spinner, and the child refreshes only if it is a
                // Fragment_Me_Account_Base. After 1000 ms the button comes back only if the app
                // market is still SC.
                m_refresh.setVisibility(View.INVISIBLE);
                m_refreshing.setVisibility(View.VISIBLE);
                if (mFragment != null && (mFragment instanceof Fragment_Me_Account_Base)) {
                    Fragment_Me_Account_Base accountFragment = (Fragment_Me_Account_Base) mFragment;
                    accountFragment.refresh();
                }
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (AppSettings.Market.getAppMarket() == AppSettings.Market.SC) {
                            showRefreshButton();
                        }

                    }
                }, 1000);
            }
        });

        View vBtnRight1 = view.findViewById(R.id.title_bar_img_right1);
        vBtnRight1.setVisibility(View.GONE);

        m_vChangeMarket = (FDTChangeMarketView) view.findViewById(R.id.change_market_view);
        // Logged in: switches the active quote to the chosen market and rebuilds the child. Logged
        // out: the current child must implement onMarketChange; it receives the market, then the
        // refresh button is re-checked and the switch is logged.
        m_vChangeMarket.setListener(new FDTChangeMarketView.MarketChangeListener() {
            @Override
            public void changeMarket(String market) {
                ForexApplication.getInstance2().getMainActivity().refreshMainView();
                if (DataManager.getInstance().getStore().isLoggedIn()) {
                    ForexApplication.getInstance2().getConnectManager().switchActiveQuote(DataManager.getInstance().getQuoteManager().getMarket(market));
                    updateFragment();
                } else {
                    ((onMarketChange) mFragment).onMarketChange(market, true, true);
                    checkRefresh(market);
                    // update statistics
                    Statistics.logEvent("Switch_Market", "Account", market);
                }
            }

        });

        m_Title = view.findViewById(R.id.title_bar_bg);
    }

    @SuppressWarnings("unused")
    public void onEvent(final BrokerLoginManager.LoginEvent pResult) {
        if (getActivity() != null) {
            // The handler acts only while the active market is FC. A failed login always rebuilds
            // the child, and the alert appears only for a manual login failing with code
            // "ctp_-14". getActivity is checked again because the fragment can detach before the
            // runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getMarket() == AppSettings.Market.FC) {
                        if (pResult.success) {
                            ForexApplication.getInstance2().getMainActivity().refreshMainView();
                            updateFragment();
                        } else {
                            updateFragment();
                            if (!pResult.autoLogin && pResult.errCode.equals("ctp_-14")
                                    && getActivity() != null) {
                                Popup_InfoAlert popup = new Popup_InfoAlert(getActivity());
                                popup.setContent(R.string.sys_warning, R.string.login_fail_broker_has_binded, R.string.configuration_coin_confirm_btn);
                                popup.setOnClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ForexApplication.getInstance().getNetworkManager().showView(70019, null, false);
                                    }
                                }, null);
                                popup.show();
                            }
                        }
                    }
                }
            });
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(final BrokerLoginManager.LogoutEvent pResult) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed logout leaves the screen as it is.
                    if (pResult.success) {
                        ForexApplication.getInstance2().getMainActivity().refreshMainView();
                        updateFragment();
                    }
                }
            });
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(TradeCenter.TradeAccountsEvent event) {
        // Only the entry matching the current trader id counts, and only while the fragment is
        // attached. The loop stops at that entry even when the broker is not logged in, leaving
        // the title unchanged.
        for (TraderInfo info : event.accounts) {
            if (info.getAccountName().equals(ScTraderManager.getTraderId()) && isAdded()) {
                //当前用户
                if ((ScTraderManager.getLoginStatus() == BrokerLoginManager.LoginState.LOGIN_OK)) {
                    final String title = info.getDisplayName(getContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_vChangeMarket.setMarketTitle(R.drawable.bee_icon, R.drawable.ic_live_arrow_down, title, true);
                        }
                    });
                }
                break;
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(TradeCenter.LogoutEvent event) {
        // A trade-center logout replaces the child with the nested vendor bind fragment.
        showNestedLogin();
    }

    public void onEvent(ConnectManager.LoginEventWrapper resultWrap) {
        // Only successful logins to SC, matched case-insensitively, rebuild the child.
        if (resultWrap.result.market.equalsIgnoreCase(AppSettings.Market.SC.name()) && resultWrap.result.success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFragment();
                    ForexApplication.getInstance2().getMainActivity().refreshMainView();
                }
            });


        }
    }

    private void updateFragment() {
        // getDisplayFragment runs first because it also sets the title colour and trade mode that
        // the code below builds on.
        mFragment = getDisplayFragment(DataManager.getInstance().getStore().isLoggedIn());

        if (DataManager.getInstance().getStore().isTraderMode()) {
            String title = getString(R.string.trader_mode);
            //update show account
            search:
            {
                // The labelled block exits at the first account whose name matches the trader id.
                // If none matches or the broker is not logged in, the title stays the trader_mode
                // string.
                if ((ScTraderManager.getLoginStatus() == BrokerLoginManager.LoginState.LOGIN_OK)) {
                    for (TraderInfo info : ScTraderManager.getAccounts()) {
                        if (info.getAccountName().equals(ScTraderManager.getTraderId())) {
                            title = info.getDisplayName(getContext());
                            break search;
                        }
                    }
                }
            }
            m_vChangeMarket.setMarketTitle(R.drawable.bee_icon, R.drawable.ic_live_arrow_down, title, true);
            m_vChangeMarket.setOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseAccountDialog();
                }
            });
        } else {
            m_vChangeMarket.updateTabs();
        }
        // Always runs last, so mFragment may end up as an existing attached instance instead of
        // the one just created.
        addFragment(mFragment);
    }

    /**
     * 更新头部背景的颜色
     */
    private void setTitleBarColor(boolean isLogon) {
        // The logged-in colour marks a live session, and the switcher and status bar follow the
        // same flag.
        int id = isLogon ? R.color.live_account_backgroud : R.color.sys_title_bg;
        m_Title.setBackgroundColor(ForexApplication.getInstance().getResources().getColor(id));
        m_vChangeMarket.setTradeMode(isLogon);
        setStatusBarColor();
    }

    private void showRefreshButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_refresh.setVisibility(View.VISIBLE);
                m_refreshing.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Implemented by child fragments that follow market switches while logged out. This screen
     * passes true for both flags.
     */
    public interface onMarketChange {
        public void onMarketChange(String market, boolean bFlowMarket, boolean bUpdate);
    }

    private static class AccountDialogAdapter extends BaseAdapter {

        private List<TraderInfo> data;
        private String currentUserId;

        public AccountDialogAdapter(List<TraderInfo> data) {
            this.data = data;
            // A null list is replaced by an empty one, so getCount returns 0 and getItem is never
            // called.
            if (this.data == null) {
                this.data = Collections.<TraderInfo>emptyList();
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the accounts carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_choose_account_item, parent, false);
            }
            TextView accountName = (TextView) convertView.findViewById(R.id.tv_title);
            final TraderInfo info = data.get(position);
            // The check mark goes on the row whose account name equals currentUserId. When
            // currentUserId is null, no row matches.
            if (info.getAccountName().equals(currentUserId)) {
                accountName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bee_icon, 0, R.drawable.hook_select, 0);
            } else {
                accountName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bee_icon, 0, 0, 0);
            }
            accountName.setText(info.getDisplayName(convertView.getContext()));
            return convertView;
        }

        public void setCurrentUserId(String currentUserId) {
            this.currentUserId = currentUserId;
        }
    }
}
