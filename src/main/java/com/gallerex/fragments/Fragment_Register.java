/*
 * Runs a phone sign-up screen that collects a nickname, a password, an optional referral code and,
 * outside China, a mail address, then registers the account and saves the profile. Tapping finish
 * validates the input, sets the isRequest guard and either checks the referral code first or calls
 * registerByPhone directly. Results come back as event-bus callbacks, which the fragment receives
 * only between onResume and onPause. A login failure is reported at once, a successful web login
 * saves nickname and mail through updateProfileFull, and the resulting UserProfileEvent ends the
 * flow. finished() clears the guard and hides the transition on every exit path.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.LocalizedStrings;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryReferralCode;

public class Fragment_Register extends BaseFragment {

    private TextView m_TvUseProtocol;
    private EditText m_EtNickName, m_EtPassword, m_EtReferalCode, m_EtMail;
    private Button m_BtnFinish;
    private ImageView m_IvCloseOrOpenEye, ivClearNickName, ivClearPassword, ivClearInvite, ivClearMail;
    /**
     * Phone number and country code taken from the fragment arguments in onCreate; both stay null
     * when no arguments were given, and both are passed unchanged to registerByPhone.
     */
    private String mobile;
    /**
     * False means the next eye tap switches the password to plain text; the flag is flipped after
     * each tap.
     */
    private boolean isShowPassword;
    private String m_mobileCountry;
    /**
     * Set when a registration attempt starts and cleared only by finished(), so repeated finish
     * taps during a request are ignored.
     */
    private boolean isRequest = false;

    /**
     * Builds the layout and wires all listeners before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys "mobile" and "mobile_country" must match those used by whoever creates this
        // fragment; a missing key simply leaves the field null.
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            mobile = bundle.getString("mobile");
            m_mobileCountry = bundle.getString("mobile_country");
        }
    }

    /**
     * Reacts only to REGISTER events that failed, because success continues through
     * WebLoginResultEvent. finished() runs first so the user can retry. LGW503 maps to the
     * already-registered message, LGW502 to the failure text formatted with the bind-mail string,
     * and any other code to the plain failure message.
     */
    public void onEvent(LoginCenter.LoginResultEvent result) {
        if (result.type == LoginCenter.AccountEventType.REGISTER) {
            if (!result.success) {
                finished();
                if ("LGW503".equals(result.error)) {
                    PromptToast.showResultMessage(getActivity(), R.string.sign_has_registered, false);
                } else if ("LGW502".equals(result.error)) {
                    PromptToast.showResultMessage(getActivity(), getString(R.string.register_fail, getString(R.string.bind_mail)), false);
                } else {
                    PromptToast.showResultMessage(getActivity(), R.string.register_fail, false);
                }
            }
        }
    }

    /**
     * After registration logs in, the nickname is saved through updateProfileFull. Its
     * UserProfileEvent is what finally ends the flow. The mail goes into the profile only outside
     * China, matching the hidden mail row there.
     */
    public void onEvent(LoginCenter.WebLoginResultEvent result) {
        if (result.loggedIn) {
            if(AppSettings.getRegion2().isChina()) {
                // The nickname is the first argument of the seventeen; in the non-China branch the
                // trimmed mail is the sixth, and every other argument is null.
                ForexApplication.getInstance2().getSocialManager().getProfileManager().updateProfileFull(m_EtNickName.getText().toString(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
            } else {
                ForexApplication.getInstance2().getSocialManager().getProfileManager().updateProfileFull(m_EtNickName.getText().toString(), null, null, null, null, m_EtMail.getText().toString().trim(), null, null, null, null, null, null, null, null, null, null, null);
            }
            // finished() is not called here; the transition stays up until the profile update
            // answers through UserProfileEvent.
            BaseApplication.getInstance().trackRegister(AppDefine.AnalyticsEventClass.Register, AppDefine.AnalyticsActionClass.Register.getName(), "Success");
            // The referral code is read untrimmed, unlike the mail, and is sent only when the
            // field is non-empty.
            String referralCode = m_EtReferalCode.getText().toString();
            if (!TextUtils.isEmpty(referralCode)) {
                sendReferralCode(referralCode);
            }
        } else {
            finished();
            PromptToast.showResultMessage(getActivity(), R.string.register_fail, false);
        }
    }

    /**
     * Posts the referral code after login and does nothing with the result, since both callbacks
     * are empty; a failure here does not affect the sign-up flow.
     */
    private void sendReferralCode(String referralCode) {
        QueryReferralCode response = new QueryReferralCode();
        response.referralCode = referralCode;
        WebManager.createRetrofit().create(ProfileApi.class).setReferralCode(response.referralCode).enqueue(new MetaJsonCallback("setReferralCode") {

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onSuccess(String content) {

            }

        });
    }

    /**
     * Ends the flow whatever the status: a failed profile update shows a nickname error, but
     * navigation still goes ahead. The account preference is set to simulation trade mode, view
     * 10007 is shown, and the current tab is selected again.
     */
    public void onEvent(SocialUserManager.UserProfileEvent event) {
        finished();
        if (event.status != SocialManager.ResultState.SUCCESS) {
            PromptToast.showResultMessage(getActivity(), R.string.set_nickname_fail, false);
        }
        PrefCache.getInstance().putAccountPref("KEY_TRADE_MODE_NEW", ConnectManager.TradeMode.SimMode.getMode());
        final ViewManager viewManager = BaseApplication.getInstance().getNetworkManager();
        viewManager.showView(10007, null, false);
        viewManager.selectTabByIndex(viewManager.getCurrentTab());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Login and registration events arrive on the data store bus and profile events on the
        // profile manager bus, so both buses must be registered here and unregistered in onPause.
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
    }

    private void initView(View view) {
        // In China the mail row and its divider are hidden. Validation, the enable rule and the
        // registration call all skip mail there as well, so these checks must change together.
        if(AppSettings.getRegion2().isChina()) {
            view.findViewById(R.id.line).setVisibility(View.GONE);
            view.findViewById(R.id.ll_mail).setVisibility(View.GONE);
        }
        ivClearPassword = (ImageView)view.findViewById(R.id.iv_clear_password);
        ivClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_EtPassword.setText("");
            }
        });
        ivClearNickName = (ImageView)view.findViewById(R.id.iv_clear_nickname);
        ivClearNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_EtNickName.setText("");
            }
        });
        ivClearInvite = (ImageView)view.findViewById(R.id.iv_clear_invite);
        ivClearInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_EtReferalCode.setText("");
            }
        });
        ivClearMail = (ImageView)view.findViewById(R.id.iv_clear_mail);
        ivClearMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_EtMail.setText("");
            }
        });
        m_TvUseProtocol = (TextView) view.findViewById(R.id.tv_use_protocol);
        m_TvUseProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The legal page address comes from market strings; nothing opens when it is
                // empty.
                String url = LocalizedStrings.getMarketString("Legal_Url");
                if (!TextUtils.isEmpty(url)) {
                    BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(url);
                }
            }
        });
        m_BtnFinish = (Button) view.findViewById(R.id.btn_finish);
        m_BtnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: a password under 8 characters is rejected (7 fails, 8
                // passes), then an invalid mail outside China, then an attempt already in
                // progress. The enable rule only needs non-empty fields, so the length limit is
                // enforced here.
                if (m_EtPassword.getText().length() < 8) {
                    PromptToast.showResultMessage(R.string.password_more_than_eight, false);

                } else if(!AppSettings.getRegion2().isChina() && !CommonUtils.StringChecks.isEmail(m_EtMail.getText().toString().trim())) {
                    PromptToast.showResultMessage(R.string.error_msg_mail, false);
                } else if (!isRequest) {
                    // The guard is set before any asynchronous work so that a second tap during
                    // the referral check or registration is ignored.
                    isRequest = true;
                    BaseApplication.getInstance().getNetworkManager().showTransition(false);
                    BaseApplication.getInstance().trackRegister(AppDefine.AnalyticsEventClass.Register, AppDefine.AnalyticsActionClass.Register.getName(), "Done");
                    String referralCode = m_EtReferalCode.getText().toString();
                    // A non-empty referral code must pass checkReferralCode, which registers only
                    // on success; otherwise registration starts directly. In China an empty mail
                    // string is sent.
                    if (!TextUtils.isEmpty(referralCode)) {
                        checkReferralCode(referralCode);
                    } else {
                        DataManager.getInstance().getStore().registerByPhone(mobile, m_EtPassword.getText().toString(), AppSettings.getRegion2().isChina() ? "" : m_EtMail.getText().toString().trim(), m_mobileCountry);
                    }

                }

            }
        });

        MyTextWatcher textWatcher = new MyTextWatcher();

        m_EtNickName = (EditText) view.findViewById(R.id.et_nickname);
        m_EtNickName.addTextChangedListener(textWatcher);

        m_EtPassword = (EditText) view.findViewById(R.id.et_password);
        m_EtPassword.addTextChangedListener(textWatcher);
        // Opens the keyboard on the password field.
        BaseApplication.getInstance().getCurrentActivity().showKeyboardDelayed(m_EtPassword);

        m_EtReferalCode = (EditText) view.findViewById(R.id.et_referal_code);
        m_EtReferalCode.addTextChangedListener(textWatcher);
        m_EtMail = (EditText) view.findViewById(R.id.et_mail);
        m_EtMail.addTextChangedListener(textWatcher);

        m_IvCloseOrOpenEye = (ImageView) view.findViewById(R.id.iv_close_open_eye);
        m_IvCloseOrOpenEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is saved because changing the transformation method replaces the
                // displayed text, and it is restored afterwards.
                int start = m_EtPassword.getSelectionStart();
                int end = m_EtPassword.getSelectionEnd();

                // The icon and method are chosen from the state before the flip. With
                // isShowPassword false, the open-eye icon and the plain-text method are applied,
                // and the flag then becomes true.
                m_IvCloseOrOpenEye.setImageResource(isShowPassword ? R.drawable.closeeye : R.drawable.openeye);
                m_EtPassword.setTransformationMethod(isShowPassword ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
                m_EtPassword.setSelection(start, end);
                isShowPassword = !isShowPassword;
            }
        });

    }

    /**
     * One instance watches all four fields and recomputes the button state and every clear icon
     * after any edit, whichever field changed.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (m_BtnFinish != null) {
                // Finish is enabled when password and nickname are non-empty and, outside China,
                // the mail is non-empty; the referral code is optional. For example, outside
                // China, nickname "a", password "x" and an empty mail leave it disabled.
                if (m_EtPassword.getText().length() > 0 && m_EtNickName.getText().length() > 0 &&
                    (AppSettings.getRegion2().isChina() || m_EtMail.getText().length() > 0)) {
                    m_BtnFinish.setEnabled(true);
                } else {
                    m_BtnFinish.setEnabled(false);
                }
            }
            // Each clear icon is visible only while its own field holds text.
            ivClearNickName.setVisibility(m_EtNickName.getText().length()>0 ? View.VISIBLE : View.GONE);
            ivClearPassword.setVisibility(m_EtPassword.getText().length()>0 ? View.VISIBLE : View.GONE);
            ivClearInvite.setVisibility(m_EtReferalCode.getText().length()>0 ? View.VISIBLE : View.GONE);
            ivClearMail.setVisibility(m_EtMail.getText().length()>0 ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Validates the code with the server before registering. On error the guard is released and an
     * invalid-code toast is shown. On success the field values at that moment are read and
     * registerByPhone is called, so the flow continues through the login events.
     */
    private void checkReferralCode(final String referralCode) {
        QueryReferralCode response = new QueryReferralCode();
        response.referralCode = referralCode;
        WebManager.createRetrofit().create(ProfileApi.class).checkReferral(response.referralCode).enqueue(new MetaJsonCallback("checkReferral") {

            @Override
            public void onError(Throwable e) {
                finished();
                PromptToast.showResultMessage(getActivity(), R.string.sign_up_referral_code_invalid, false);
            }

            @Override
            public void onSuccess(String content) {
                DataManager.getInstance().getStore().registerByPhone(mobile, m_EtPassword.getText().toString(), AppSettings.getRegion2().isChina() ? "" : m_EtMail.getText().toString().trim(), m_mobileCountry);
            }

        });
    }

    /**
     * Clears isRequest and hides the transition. When an activity is attached, the work is posted
     * to its UI thread; when it is not, it runs on the calling thread so the guard is still
     * released.
     */
    private void finished() {

        if (getActivity() == null) {
            isRequest = false;
            BaseApplication.getInstance().getNetworkManager().hideTransitionOnUiThread();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                isRequest = false;
                BaseApplication.getInstance().getNetworkManager().hideTransitionOnUiThread();
            }
        });
    }

    /*
     * Remove the current fragment and go back.
     */
    @Override
    public boolean onBackPress() {
        // Pops one back stack entry and returns true so the back press counts as handled.
        BaseApplication.getInstance().getNetworkManager().popBackStackCount(1, true);
        return true;
    }

    @Override
    public void loginOK() {
    }

}
