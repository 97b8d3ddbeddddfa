/*
 * Login form for a trading account, with two modes chosen in onCreate. In broker-bind mode the
 * login tap logs the FC market state in with a BrokerItem, and the outcome arrives as a
 * BrokerLoginManager.LoginEvent. In SC vendor mode, selected whenever the KEY_SC_VENDOR_LOGIN
 * argument is present, the tap calls setAccountNickname and the outcome arrives as a
 * ConnectManager.LoginEventWrapper. A shared TextWatcher keeps the clear icons and the login
 * button in step with the two fields. Both event buses are registered in onResume and unregistered
 * in onPause, so results are only handled while the page is resumed.
 */
package com.gallerex.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.order.ScTraderManager;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.VendorApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.BrokerItem;
import com.gallerex.web.manager.data.BrokerReport;

public class Fragment_Vendor_Bind extends BaseFragment implements
        TextWatcher, View.OnClickListener {
    private EditText etAccount, etPassword;
    private FDTImageView ivVendorLogo;
    private TextView tvTradeProtocol, tvBind, tvCreateAccount;
    private ImageView ivAccountClear, ivPasswordClear;
    /**
     * Captured at the login tap so that the SC login handler saves exactly the values that were
     * submitted.
     */
    private String user, password;
    /**
     * When set, a successful bind goes back instead of opening another view and switching tabs.
     */
    private boolean quick_trade = false;
    /**
     * True whenever the KEY_SC_VENDOR_LOGIN key is present, whatever its value; the value itself
     * goes to mScVendorHasTitleBar.
     */
    private boolean mScVendorLogin = false;
    /**
     * Defaults to true when absent; it controls prefilling the account field and how far a
     * successful SC login navigates back.
     */
    private boolean mIsFillAccount;
    private boolean mScVendorHasTitleBar = false;
    private String mPendingLoginUserId = null;
    // Set by this page's own login tap, so a login the connections send themselves is not taken
    private boolean mLoginSent;
    private LinearLayout llayout_bind;
    public static final String KEY_SC_VENDOR_LOGIN = "sc_vendor_login";

    public static final String KEY_SC_VENDOR_LOGIN_FILL_ACCOUNT = "key_sc_vendor_login_fill_account\u00a8";

    public static final String FRAGMENT_CONTAINER_QUICK = "quick_trade";

    public static final String KEY_SC_VENDOR_USER_ID= "key_sc_vendor_user_id";

    /**
     * Sets the key to false, which selects SC mode without a title bar; mBrokerItem stays null
     * because onCreate returns before the broker fallback.
     */
    public static BaseFragment createNestedFragment() {
        Bundle b = new Bundle();
        b.putBoolean(KEY_SC_VENDOR_LOGIN, false);
        Fragment_Vendor_Bind fragment = new Fragment_Vendor_Bind();
        fragment.setArguments(b);
        return fragment;
    }

    private void initView(View v) {
        ivVendorLogo = (FDTImageView) v.findViewById(R.id.iv_logo_gtja);
        etAccount = (EditText) v.findViewById(R.id.et_gtja_account);
        etPassword = (EditText) v.findViewById(R.id.et_gtja_password);
        tvTradeProtocol = (TextView) v.findViewById(R.id.tv_trade_protocol);
        ivAccountClear = (ImageView) v.findViewById(R.id.iv_clear_account);
        ivPasswordClear = (ImageView) v.findViewById(R.id.iv_clear_password);
        tvBind = (TextView) v.findViewById(R.id.btn_login);
        tvCreateAccount = (TextView) v.findViewById(R.id.tv_broker_createaccount);
        llayout_bind = (LinearLayout) v.findViewById(R.id.llayout_bind);
        // The create-account link is hidden whenever ScTraderManager reports that a relogin is
        // needed.
        if (ScTraderManager.needsRelogin()) {
            tvCreateAccount.setVisibility(View.GONE);
        } else {
            tvCreateAccount.setVisibility(View.VISIBLE);
        }
        tvCreateAccount.setOnClickListener(this);
        ivPasswordClear.setOnClickListener(this);
        ivAccountClear.setOnClickListener(this);
        tvTradeProtocol.setOnClickListener(this);
        tvBind.setOnClickListener(this);
        etPassword.addTextChangedListener(this);
        etAccount.addTextChangedListener(this);
        // Broker mode takes its title and logo from mBrokerItem.
        if (!mScVendorLogin) {
            TitleBarHelper.setupTitleBar(v, mBrokerItem.getBrokername());
            if (mBrokerItem.getIcon() != null)
                ivVendorLogo.setImageURI(Uri.parse(mBrokerItem.getIcon()));
        } else {
            if (mIsFillAccount) {
                // A pending user id wins over the saved trader id; for example,
                // createNestedFragment passes no id, so the default "" leads to
                // ScTraderManager.getTraderId().
                if (TextUtils.isEmpty(mPendingLoginUserId)){
                    etAccount.setText(ScTraderManager.getTraderId());
                } else {
                    etAccount.setText(mPendingLoginUserId);
                }
            }

            if (mScVendorHasTitleBar) {
                TitleBarHelper.setupTitleBar(v, getString(R.string.trader_mode));
                TextView titleView = (TextView) find(v, R.id.titleView);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bee_icon, 0, 0, 0);
            } else {
                TitleBarHelper.hideTitleBar(v);
            }
        }
    }

    public static void show(Bundle b) {
        ForexApplication.getInstance2().getNetworkManager()
                .showView(70021, b, false);
    }

    private BrokerItem mBrokerItem;

    /**
     * Posts a BrokerReport with the broker id, phone and sequence through VendorApi; both
     * callbacks are empty, so the outcome is discarded.
     */
    private void brokerReport(String brokerId, String phone, String sequence) {
        BrokerReport brokerReport = new BrokerReport();
        brokerReport.setBrokerid(brokerId);
        brokerReport.setPhone(phone);
        brokerReport.setSequence(sequence);
        WebManager.createRetrofit().create(VendorApi.class)
                .submitBrokerReport(brokerReport)
                .enqueue(new MetaJsonCallback("broker") {

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onSuccess(String message) {
                    }
                });
    }

    /**
     * Shared by both fields, so it re-checks both each time. For example, account "a" with an
     * empty password shows only the account clear icon and leaves login disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        ivAccountClear.setVisibility(etAccount.getText().length() > 0 ? View.VISIBLE
                : View.INVISIBLE);
        ivPasswordClear.setVisibility(etPassword.getText().length() > 0 ? View.VISIBLE
                : View.INVISIBLE);
        tvBind.setEnabled(etAccount.getText().length() > 0 && etPassword.getText().length() > 0);
        tvBind.setEnabled(etAccount.getText().length() > 0 && etPassword.getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public int getStatusBarColor() {
        return R.color.live_account_backgroud;
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            user = etAccount.getText().toString();
            password = etPassword.getText().toString();
            if (mScVendorLogin) {
                // Set before sending so that onEvent accepts the answer to this tap and not a
                // login the connections send themselves.
                mLoginSent = true;
                DataManager.getInstance().getOrderManager()
                        .setAccountNickname(user, password);
            } else
                DataManager.getInstance().getOrderManager()
                        .getMarketState(AppSettings.Market.FC.name())
                        .login(user, password, mBrokerItem);
        } else if (id == R.id.iv_back) {
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
        } else if (id == R.id.iv_clear_password) {
            etPassword.setText("");
        } else if (id == R.id.iv_clear_account) {
            etAccount.setText("");
        } else if (id == R.id.tv_trade_protocol) {
            ForexApplication.getInstance2().getMainActivity()
                    .openWebViewUrl("https://academy.example/school/protocol/2329.shtml");
        } else if (id == R.id.tv_broker_createaccount) {
            // Builds a relative path with the app market, the broker id (empty when mBrokerItem is
            // null) and a fixed url_ver.
            String url = "/jsocial/brokerInit?target_market=" + AppSettings.Market.getAppMarket().name() +
                    "&broker_id=" + (mBrokerItem != null ? mBrokerItem.getBrokerid() : "") +
                    "&url_ver=5.7";
            ForexApplication.getInstance2().getMainActivity().openWebViewUrl(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pan mode keeps the fields visible above the keyboard; it is set only when an activity is
        // attached.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("broker_item"))
                mBrokerItem = (BrokerItem) getArguments().getSerializable(
                        "broker_item");
            if (getArguments().containsKey(FRAGMENT_CONTAINER_QUICK)) {
                quick_trade = getArguments().getBoolean(FRAGMENT_CONTAINER_QUICK);
            }
            // Returning here skips the broker fallback, so SC mode never loads the vendor broker.
            if (getArguments().containsKey(KEY_SC_VENDOR_LOGIN)) {
                mScVendorHasTitleBar = getArguments().getBoolean(
                        KEY_SC_VENDOR_LOGIN, false);
                mIsFillAccount = getArguments().getBoolean(KEY_SC_VENDOR_LOGIN_FILL_ACCOUNT, true);
                mPendingLoginUserId = getArguments().getString(KEY_SC_VENDOR_USER_ID, "");
                mScVendorLogin = true;
                return;
            }
        }
        // Broker mode without a broker_item argument falls back to the vendor broker.
        if (mBrokerItem == null)
            mBrokerItem = BrokerManager.getVendorBroker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vendor_bind, null, false);
        initView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // Checked because onDestroy can run without the view ever having been created.
        if (etPassword != null && etAccount != null) {
            etPassword.removeTextChangedListener(this);
            etAccount.removeTextChangedListener(this);
        }
        super.onDestroy();
    }

    public void onEvent(final ConnectManager.LoginEventWrapper event) {
        LogUtils.debug("Fragment_Vendor_Bind", "Event_Trader_Login");
        // Handles only SC-market login events, only in the title-bar variant, and only the answer
        // to its own login tap (a reconnect logs the saved trader in again). On success it
        // saves the last submitted id and encrypted password, then either navigates or goes back
        // depending on mIsFillAccount. Failures are not handled here.
        if (event.result.market.equalsIgnoreCase(AppSettings.Market.SC.name())) {
            if (mScVendorHasTitleBar && mLoginSent) {
                // Cleared before posting, so a second event for the same tap is ignored.
                mLoginSent = false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (event.result.success) {
                            ScTraderManager.saveTraderId(user);
                            ScTraderManager.saveEncryptedPassword(user,
                                    password);
                            ForexApplication.getInstance2().getMainActivity().onLoginSuccess();
                            // When mIsFillAccount is false, two back-stack entries are popped;
                            // when true, only one step back is taken.
                            if (!mIsFillAccount)
                                ForexApplication.getInstance2().getNetworkManager()
                                        .popBackStackCount(2, true);
                            else
                                ForexApplication.getInstance2()
                                        .getNetworkManager().navigateBack();
                        }
                    }
                });
            }
        }
    }

    /**
     * Logins with autoLogin set and failed logins are ignored. A successful manual bind shows a
     * toast, then either goes back in quick-trade mode or opens another view and selects tab index
     * 3.
     */
    public void onEventMainThread(BrokerLoginManager.LoginEvent event) {
        if (!event.autoLogin) {
            if (event.success) {
                PromptToast.showResultMessage(R.string.bind_success, true);
                if(quick_trade){
                    ForexApplication.getInstance2().getNetworkManager().navigateBack();
                } else{
                    ForexApplication.getInstance2().getNetworkManager().showView(10007, null, false);
                    ForexApplication.getInstance2().getNetworkManager().selectTabByIndex(3);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getConnectManager().getEventBus()
                .unregister(this);
        ForexApplication.getInstance2().getImManager().getSocialImManager()
                .getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connect bus carries LoginEventWrapper; registration is paired with the unregister
        // calls in onPause.
        ForexApplication.getInstance2().getConnectManager().getEventBus()
                .register(this);
        ForexApplication.getInstance2().getImManager().getSocialImManager()
                .getEventBus().register(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
