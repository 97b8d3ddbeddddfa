/*
 * Runs a password reset by phone: the user picks a country, types a number, receives a
 * verification code, enters it with a new password and submits. Submitting asks for a code check.
 * A successful check triggers a phone-usage lookup, a number in use triggers changePassword, and
 * the login result reports the outcome and closes the screen. Handlers get these events only while
 * the fragment is registered on both event buses, from onResume to onPause. A background countdown
 * thread and the Handler share the volatile count and update fields to run a 60-second resend
 * timer on the request-code button.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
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
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.manager.VerifyCodeManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.util.VerifyCodeHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.CountryInfo;

public class Fragment_GetPwdBack_ByMobile extends BaseFragment implements View.OnClickListener {
    private EditText m_EtMobile, m_EtValicode, m_EtPassword;
    private Button m_BtnFinish;
    private Button m_BtnValcode;
    private MyTextWatch m_TextWather;
    private boolean isShowPassword = false;
    private ImageView m_IvCloseOrOpenEye;
    private String m_strMobile, m_strCountryCode;

    private ImageView ivClearMobile, ivClearValicode, ivClearPassword;
    private View m_viewCountryContainer;
    private TextView m_tvCountry;
    private TextView m_TvCountryName;

    /**
     * Reads the CountryInfo that updateCountry stored as the tag of the code view and strips one
     * leading plus, so a phoneCode of "+44" gives "44". With no tag, because no country was ever
     * resolved, it returns an empty string.
     */
    private String getCountryNumber() {
        CountryInfo country = (CountryInfo) m_tvCountry.getTag();
        String code = "";
        if (country != null) {
            code = country.phoneCode.startsWith("+") ? country.phoneCode.substring(1) : country.phoneCode;
        }
        return code;
    }

    private void initTitleBar(View container) {
        TitleBarHelper.setupTitleBar(container, R.string.sign_pwd_reset);
    }

    private void initView(View container) {
        this.m_BtnFinish = (Button) container.findViewById(R.id.btn_finish);
        this.m_BtnFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is captured at submit time because the VerifyCodeCheckEvent handler
                // reads m_strMobile later for the phone-usage lookup, so edits made after tapping
                // do not change what is checked.
                m_strMobile = m_EtMobile.getText().toString();
                // Sends the typed code, the number, the "resetpass" purpose and the country code
                // without its plus; the outcome comes back as a VerifyCodeCheckEvent.
                ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().checkVerifyCode(m_EtValicode.getText().toString(), m_strMobile,
                        "resetpass", getCountryNumber());
                // The loading indicator stays up until an event handler calls hideTransition.
                BaseApplication.getInstance().getNetworkManager().showTransition(false);
            }
        });
        this.m_BtnValcode = (Button) container.findViewById(R.id.btn_get_valicode);
        this.m_BtnValcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only opens a separate page; the code is sent from requestMobileVerifyCode, which
                // onResume calls when this fragment shows again.
                VerifyCodeHelper.openVerifyCodePage();
            }
        });
        this.m_viewCountryContainer = container.findViewById(R.id.country_container);
        this.m_tvCountry = (TextView) container.findViewById(R.id.country);
        m_TvCountryName = (TextView) container.findViewById(R.id.tv_country_name);
        this.m_viewCountryContainer.setOnClickListener(this);
        // A non-empty "country_code" argument wins over the store's country. An unknown code
        // leaves the views and tag unset, and getCountryNumber then returns "".
        String strCountryCode = m_strCountryCode;
        String strDefaultCountry;
        if (!TextUtils.isEmpty(strCountryCode)) {
            strDefaultCountry = m_strCountryCode;
        } else {
            strDefaultCountry = DataManager.getInstance().getStore().getCountry();
        }
        updateCountry(strDefaultCountry);
        // One watcher is shared by the three fields, because afterTextChanged recomputes every
        // button and clear-icon state from all three fields whichever one changed.
        this.m_TextWather = new MyTextWatch();
        this.m_EtPassword = (EditText) container.findViewById(R.id.et_password);
        this.m_EtPassword.addTextChangedListener(m_TextWather);
        this.m_EtValicode = (EditText) container.findViewById(R.id.et_valicode);
        this.m_EtValicode.addTextChangedListener(m_TextWather);
        // Caps the verification code input at 8 characters.
        this.m_EtValicode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        this.m_EtMobile = (EditText) container.findViewById(R.id.et_mobile);
        this.m_EtMobile.addTextChangedListener(m_TextWather);
        BaseApplication.getInstance().getCurrentActivity().showKeyboardDelayed(m_EtMobile);

        this.ivClearMobile = (ImageView) container.findViewById(R.id.iv_clear_mobile);
        this.ivClearMobile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_EtMobile.setText("");
            }
        });

        this.ivClearValicode = (ImageView) container.findViewById(R.id.iv_clear_velicode);
        this.ivClearValicode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_EtValicode.setText("");
            }
        });

        this.ivClearPassword = (ImageView) container.findViewById(R.id.iv_clear_password);
        this.ivClearPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_EtPassword.setText("");
            }
        });

        this.m_IvCloseOrOpenEye = (ImageView) container.findViewById(R.id.iv_close_open_eye);
        this.m_IvCloseOrOpenEye.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is saved here and restored after the transformation method is
                // swapped, so the cursor stays where it was.
                int nStart = m_EtPassword.getSelectionStart();
                int nEnd = m_EtPassword.getSelectionEnd();

                // isShowPassword holds the state from before this tap. When it is true the text is
                // masked again and the closed eye shown; when false the text is shown in plain
                // form with the open eye. The flag flips last.
                m_IvCloseOrOpenEye.setImageResource(isShowPassword ? R.drawable.closeeye : R.drawable.openeye);
                m_EtPassword.setTransformationMethod(isShowPassword ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod
                        .getInstance());
                m_EtPassword.setSelection(nStart, nEnd);
                isShowPassword = !isShowPassword;
            }
        });
        // Runs only after every view the watcher reads has been assigned, because setText fires
        // afterTextChanged, which touches all three fields, both buttons and all three clear
        // icons.
        m_EtMobile.setText(m_strMobile);
        // Moves the cursor to the end of the prefilled number.
        m_EtMobile.setSelection(m_EtMobile.getText().length());
        initTitleBar(container);
    }

    /**
     * Hands VerifyCodeHelper a callback. When doAction gets a code, it restarts the countdown,
     * sends that code for the current number with purpose "resetpass", shows loading and logs the
     * PhoneGetPinCode analytics event. The send result arrives as a VerifyCodeSentEvent.
     */
    private void requestMobileVerifyCode() {
        VerifyCodeHelper.applyStoredVerifyCode(new VerifyCodeHelper.ActionCallback() {
            @Override
            public void doAction(String code) {
                // count and update are set before the thread starts so that its loop sees a
                // running countdown. A countdown that is already running picks up the reset count
                // instead of a second thread being started. While update is true, MyTextWatch
                // keeps the request-code button disabled.
                boolean running = update;
                count = TIME;
                update = true;
                if (!running) {
                    new Thread(new MyThread()).start();
                }
                // Reads the field again so the code goes to the number shown at send time.
                m_strMobile = m_EtMobile.getText().toString();
                ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager()
                        .sendVerifyCode(m_strMobile, "resetpass", getCountryNumber(), code);
                BaseApplication.getInstance().getNetworkManager().showTransition(false);
                BaseApplication.getInstance().trackRegister(
                        AppDefine.AnalyticsEventClass.PhoneResetPassword, AppDefine.AnalyticsActionClass.ResetPassword.getName(),
                        "PhoneGetPinCode");
            }
        });
    }

    /**
     * Countdown length in ticks. With UPDATE_TIME at 1000 ms each tick is one second, so the
     * button shows 60s down to 1s.
     */
    private static final int TIME = 60;

    /**
     * Message.what codes that MyThread posts to mHandler.
     */
    private static final int UPDATE_TAG = 100;
    private static final int TIME_END = 200;
    private static final int UPDATE_TIME = 1000;
    /**
     * Both fields are volatile because MyThread and the UI thread each read and write them. update
     * is both the "countdown running" flag and MyThread's loop condition.
     */
    volatile int count = TIME;
    volatile boolean update = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this fragment, so
     * button changes run there and not on MyThread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment has lost its activity or before its views
            // exist; those are dropped.
            if (getActivity() == null || m_BtnValcode == null)
                return;
            switch (msg.what) {
            case UPDATE_TAG:
                m_BtnValcode.setEnabled(false);
                // arg1 carries the seconds left, so count 60 shows "60s".
                m_BtnValcode.setText(msg.arg1 + "s");
                break;
            case TIME_END:
                m_BtnValcode.setEnabled(true);
                m_BtnValcode.setText(R.string.pin_code_resend);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Each pass posts one message and then sleeps one second. Counts 60 down to 1 post UPDATE_TAG
     * with that value; count 0 posts TIME_END and clears update, which ends the loop after the
     * last sleep. A count reset to TIME while running restarts the same loop from 60, and count
     * forced to 0 ends it on the next pass.
     */
    class MyThread implements Runnable { // thread
        @Override
        public void run() {
            while (update) {
                try {
                    Message msg = new Message();
                    if (count > 0) {
                        msg.what = UPDATE_TAG;
                        msg.arg1 = count;
                        mHandler.sendMessage(msg); // send message
                        count--;
                        Thread.sleep(UPDATE_TIME);
                    } else {
                        msg.what = TIME_END;
                        msg.arg1 = count;
                        mHandler.sendMessage(msg); // send message
                        // Clearing update is what ends the while loop; onDestroy does the same to
                        // stop the thread early.
                        update = false;
                        Thread.sleep(UPDATE_TIME);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void loginOK() {

    }

    @Override
    public boolean onBackPress() {
        // Pops one back-stack entry and returns true to mark the press as handled.
        BaseApplication.getInstance().getNetworkManager().popBackStackCount(1, true);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.country_container: {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromeditfile", false);
            // Opens view 70010 to pick a country. onResume applies any code left in the
            // "SchoolCountryCode" cache.
            BaseApplication.getInstance().getNetworkManager().showView(70010, bundle, false);
        }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present. "data" prefills the mobile field and "country_code" picks
        // the first country.
        Bundle bundle = getArguments();
        m_strMobile = bundle.getString("data");
        m_strCountryCode = bundle.getString("country_code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_getpwdback_bymobile, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread at its next loop check.
        update = false;
    }

    /**
     * Ends the flow. Loading is hidden on the UI thread in both cases. Success logs PhoneDone,
     * shows the success toast and pops this screen; failure shows the failure toast.
     */
    public void onEvent(LoginCenter.LoginResultEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getInstance().getNetworkManager().hideTransition();
            }
        });
        if (event.success) {
            BaseApplication.getInstance().trackRegister(
                    AppDefine.AnalyticsEventClass.PhoneResetPassword, AppDefine.AnalyticsActionClass.ResetPassword.getName(),
                    "PhoneDone");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PromptToast.showResultMessage(R.string.reset_password_success, true);
                    BaseApplication.getInstance().getNetworkManager().popBackStackCount(1, true);
                }
            });
        } else {
            PromptToast.showResultMessage(getActivity(), R.string.reset_password_fail, false);
        }
    }

    /**
     * A number reported in use gets the password of event.user changed to the typed password. Any
     * other result hides loading and shows the not-registered message.
     */
    public void onEvent(LoginCenter.PhoneUsageEvent event) {
        if (event.isUsed()) {
            DataManager.getInstance().getStore().changePassword(event.user, m_EtPassword.getText().toString(), true);
        } else if (CommonUtils.StringChecks.isNullOrEmpty(event.user) || !event.isUsed()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseApplication.getInstance().getNetworkManager().hideTransition();
                }
            });
            PromptToast.showResultMessage(getActivity(), R.string.mobile_not_register, false);
        }
    }

    /**
     * Only code 200 (success) moves on to the phone-usage check with the stored number. A refused
     * code ends the loading and shows the server message.
     */
    public void onEvent(VerifyCodeManager.VerifyCodeCheckEvent event) {
        if (event.success) {
            // Uses the number captured when Finish was tapped, together with the current country
            // code.
            DataManager.getInstance().getStore().checkPhoneUsage(m_strMobile, getCountryNumber());
        } else {
            BaseApplication.getInstance().getNetworkManager().hideTransition();
            PromptToast.showResultMessage(getActivity(), event.message, false);
        }
    }

    /**
     * Loading is hidden whatever the outcome. A failed send shows the server message.
     */
    public void onEvent(VerifyCodeManager.VerifyCodeSentEvent event) {
        BaseApplication.getInstance().getNetworkManager().hideTransition();
        if (event.success) {
            PromptToast.showResultMessage(getActivity(), R.string.code_has_send, true);
        } else {
            PromptToast.showResultMessage(getActivity(), event.message, false);
            // Forcing count to 0 makes MyThread post TIME_END on its next pass, so the button
            // returns to the resend label at once.
            count = 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume so no events reach a paused fragment.
        ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().getEventBus().register(this);
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);

        // The cached country code is read and removed so each choice is applied once.
        String code = PrefCache.getInstance().getCache("SchoolCountryCode", "");
        PrefCache.getInstance().removeCached("SchoolCountryCode");
        if (!TextUtils.isEmpty(code)) {
            updateCountry(code);
        }
        // Asks for a code on every resume, including the first time the fragment shows.
        requestMobileVerifyCode();
    }

    /**
     * Looks the code up and, if found, shows its name and phone code and stores it as the tag that
     * getCountryNumber reads. An unknown code keeps the previous country.
     */
    private void updateCountry(String coder) {
        CountryInfo country = CountryManager.findCountryByCode(coder);
        if (country != null) {
            m_TvCountryName.setText(country.getName());
            m_tvCountry.setText(country.phoneCode);
            m_tvCountry.setTag(country);
        }
    }

    /**
     * The request-code button is enabled only when the number is non-empty and no countdown runs.
     * Finish needs all three fields filled. Each clear icon shows only while its field has text.
     */
    class MyTextWatch implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            if (m_EtMobile.getText().length() > 0 && !update) {
                m_BtnValcode.setEnabled(true);
            } else {
                m_BtnValcode.setEnabled(false);
            }
            if (m_EtMobile.getText().length() > 0 && m_EtValicode.getText().length() > 0 && m_EtPassword.getText().length() > 0) {
                m_BtnFinish.setEnabled(true);
            } else {
                m_BtnFinish.setEnabled(false);
            }
            ivClearPassword.setVisibility(m_EtPassword.getText().length() > 0 ? View.VISIBLE : View.GONE);
            ivClearValicode.setVisibility(m_EtValicode.getText().length() > 0 ? View.VISIBLE : View.GONE);
            ivClearMobile.setVisibility(m_EtMobile.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

}
