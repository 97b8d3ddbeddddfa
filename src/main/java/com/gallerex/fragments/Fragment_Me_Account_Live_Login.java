/*
 * Shows the login form for a live trading account on the FC market and records which broker
 * account type was used. The account and password fields share one watcher, which shows the clear
 * icons and enables the login button. A login tap first makes sure the FC market connection is
 * ready, starting one reconnect if it is not. Once ready, it logs in with the typed credentials
 * and saves the chosen type's broker id per trade mode. The stored vendor and bind-query events
 * fill in the account field. The fragment listens to the connection manager's event bus only
 * between onResume and onPause.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.AccountTypes;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.quote.MarketQuotes;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.OrderHelper;
import com.gallerex.util.PromptToast;

public class Fragment_Me_Account_Live_Login extends BaseFragment implements TextWatcher, View.OnClickListener, Fragment_Me_Account.onMarketChange {
    private EditText m_EtAccount;
    private EditText m_EtPassword;
    private ImageView m_IvClearAccount;
    private ImageView m_IvClearPassword;
    private Button m_BtnLogin;
    private Button m_BtnRegister;
    private TextView m_TvTradeProtocol;
    private RadioGroup m_RgAccountType;
    private RadioButton m_RbAccountTypeGtja;
    private RadioButton m_RbAccountTypeGtjaSim;
    private RadioButton m_RbAccountTypeTradingNow;
    private TextView m_TvLabelVendorInfo;
    /**
     * Set from the stored vendor in initView and overwritten by every getAccountType call;
     * onEventMainThread uses it to pick which binding fills the form, and while it is null the
     * first binding is taken instead.
     */
    private AccountTypes.AccountType mAccountType;

    /**
     * Set by the first login tap that finds the FC market not ready; once true, later taps skip
     * the readiness check and log in directly, and loginOK shows the connected toast.
     */
    private boolean m_bCloseLinkTry;

    /**
     * Maps the radio selection to a type and caches it in mAccountType; a hidden group or no
     * checked button (getCheckedRadioButtonId returns -1) both fall back to FC_GTJA.
     */
    private AccountTypes.AccountType getAccountType() {
        if (m_RgAccountType.getVisibility() == View.GONE) {
            mAccountType = AccountTypes.AccountType.FC_GTJA;
        } else if (m_RgAccountType.getCheckedRadioButtonId() == R.id.rb_gtja) {
            mAccountType = AccountTypes.AccountType.FC_GTJA;
        } else if (m_RgAccountType.getCheckedRadioButtonId() == R.id.rb_tradingnow) {
            mAccountType = AccountTypes.AccountType.FC_TRADENOW;
        } else if (m_RgAccountType.getCheckedRadioButtonId() == R.id.rb_gtja_sim) {
            mAccountType = AccountTypes.AccountType.FC_GTJA_SIM;
        } else {
            mAccountType = AccountTypes.AccountType.FC_GTJA;
        }

        return mAccountType;
    }

    private void initView(View v) {
        m_EtAccount = (EditText) v.findViewById(R.id.et_gtja_account);
        m_EtPassword = (EditText) v.findViewById(R.id.et_gtja_password);
        m_IvClearAccount = (ImageView) v.findViewById(R.id.iv_clear_account);
        m_IvClearPassword = (ImageView) v.findViewById(R.id.iv_clear_password);
        m_BtnLogin = (Button) v.findViewById(R.id.btn_login_live);
        m_BtnRegister = (Button) v.findViewById(R.id.btn_register_live);
        m_TvTradeProtocol = (TextView) v.findViewById(R.id.tv_trade_protocol);
        m_RgAccountType = (RadioGroup) v.findViewById(R.id.rg_login_mode);
        m_RbAccountTypeGtja = (RadioButton) v.findViewById(R.id.rb_gtja);
        m_RbAccountTypeTradingNow = (RadioButton) v.findViewById(R.id.rb_tradingnow);
        m_RbAccountTypeGtjaSim = (RadioButton) v.findViewById(R.id.rb_gtja_sim);
        m_TvLabelVendorInfo = (TextView) v.findViewById(R.id.tv_label_gtja);

        m_EtAccount.addTextChangedListener(this);
        m_EtPassword.addTextChangedListener(this);
        m_IvClearAccount.setOnClickListener(this);
        m_IvClearPassword.setOnClickListener(this);
        m_BtnLogin.setOnClickListener(this);
        m_BtnRegister.setOnClickListener(this);
        m_TvTradeProtocol.setOnClickListener(this);

        // The stored vendor preselects the type and fills the account field and label before any
        // bind-query result arrives.
        BrokerLoginManager.BrokerBinding current = OrderHelper.loadCurrentVendor();
        if (current != null) {
            mAccountType = AccountTypes.AccountType.getAccountTypeByBrokerId(current.brokerId);
            updateVendorInfo(current);
        }

        // Hidden after the vendor is applied, so in production the buttons still hold the stored
        // type but the user cannot change it.
        if (ForexApplication.getInstance2().getConnectEnv().isProd()) {
            m_RgAccountType.setVisibility(View.GONE);
        }
    }

    /**
     * A binding with a non-empty broker id fills the account field and label and checks the radio
     * button whose broker id equals it; an id matching none of the three leaves every button
     * unchecked. A null binding or empty id clears the account field and shows the default broker
     * label.
     */
    private void updateVendorInfo(BrokerLoginManager.BrokerBinding vendorInfo) {
        if (vendorInfo != null && !TextUtils.isEmpty(vendorInfo.brokerId)) {
            m_EtAccount.setText(vendorInfo.account);
            m_TvLabelVendorInfo.setText(ForexApplication.getInstance2().getResources().getString(R.string.hint_live_account_gtja, vendorInfo.account));
            m_RbAccountTypeTradingNow.setChecked(vendorInfo.brokerId.equals(AccountTypes.AccountType.FC_TRADENOW.getBrokerID()));
            m_RbAccountTypeGtja.setChecked(vendorInfo.brokerId.equals(AccountTypes.AccountType.FC_GTJA.getBrokerID()));
            m_RbAccountTypeGtjaSim.setChecked(vendorInfo.brokerId.equals(AccountTypes.AccountType.FC_GTJA_SIM.getBrokerID()));
        } else {
            m_EtAccount.setText("");
            m_TvLabelVendorInfo.setText(R.string.sys_broker_gtja);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Both fields use this one watcher, so it recomputes both clear icons and the button state
     * whichever field changed; for example, account text with an empty password keeps login
     * disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        m_IvClearAccount.setVisibility(m_EtAccount.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        m_IvClearPassword.setVisibility(m_EtPassword.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        m_BtnLogin.setEnabled(m_EtAccount.getText().length() > 0 && m_EtPassword.getText().length() > 0);
    }

    @Override
    public void loginOK() {
        // Announces the connection only when this form started the reconnect.
        if (m_bCloseLinkTry) {
            new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.sys_connected));
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_clear_account) {
            m_EtAccount.setText("");
        } else if (v.getId() == R.id.iv_clear_password) {
            m_EtPassword.setText("");
        } else if (v.getId() == R.id.btn_login_live) {
            MarketQuotes market = MarketQuotes.getInstance(AppSettings.Market.FC.name());
            // The first tap with the market not ready only starts a reconnect and shows a
            // connecting prompt; the user must tap again to log in.
            if (!m_bCloseLinkTry && !ForexApplication.getInstance2().getConnectManager().isMarketReady(market)) {
                m_bCloseLinkTry = true;
                ForexApplication.getInstance2().getConnectManager().getConnectionFor(market).reconnect();
                PromptToast.showResultMessage(R.string.sys_connecting, false);
            } else {
                // Logs in with the typed credentials, then stores the broker id of the chosen type
                // under a key specific to the current trade mode.
                DataManager.getInstance().getOrderManager().getMarketState(market.getMarketCode())
                        .login(m_EtAccount.getText().toString(), m_EtPassword.getText().toString(), null);
                // While the radio group is hidden, a type loaded from the stored vendor in initView
                // is used. Otherwise the visible radio selection is read.
                AccountTypes.AccountType accountType = (m_RgAccountType.getVisibility() == View.GONE && mAccountType != null) ? mAccountType : getAccountType();
                PrefCache.getInstance().putAccountPref(ConnectManager.TradeMode.getTradeMode().getTradeModeKey("key_vendor_type"), accountType.getBrokerID());
            }
        } else if (v.getId() == R.id.tv_trade_protocol) {
            ForexApplication.getInstance2().getMainActivity().openWebViewUrl("http://academy.example/school/account/protocol.shtml");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.isAlone = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.getActivity() != null) {
            // SOFT_INPUT_ADJUST_PAN is used while this form is shown. onPause sets
            // SOFT_INPUT_ADJUST_RESIZE when leaving.
            this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        View view = inflater.inflate(R.layout.fragment_me_account_live, null, false);
        initView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.getActivity() != null) {
            this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Pairs with the register in onResume, so bind-query events reach the form only while it
        // is resumed.
        ForexApplication.getInstance2().getConnectManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getConnectManager().getEventBus().register(this);
    }

    public void onEventMainThread(BrokerLoginManager.BindQueryEvent event) {
        // Failed or empty query results leave the form unchanged. With a known type, only the
        // binding with the same broker id is shown, and nothing changes if none matches; without a
        // type, the first binding is taken.
        if (event.success && event.bindings != null && event.bindings.size() != 0) {
            if (mAccountType != null) {
                for (BrokerLoginManager.BrokerBinding vender : event.bindings) {
                    if (vender.brokerId.equals(mAccountType.getBrokerID())) {
                        updateVendorInfo(vender);
                        break;
                    }
                }
            } else {
                updateVendorInfo(event.bindings.get(0));
            }
        }
    }

    /* Fragment_Me_Account.onMarketChange interface begin */
    @Override
    public void onMarketChange(String currentView, boolean marketChanged, boolean viewChanged) {
    }
    /* Fragment_Me_Account.onMarketChange interface end */
}
