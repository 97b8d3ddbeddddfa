/*
 * Runs the phone registration screen: the user picks a country, enters a mobile number and an SMS
 * code, and the code is checked before moving on. On each resume it registers on two event buses
 * and asks for a code through VerifyCodeHelper, which resets a 60-second countdown. A background
 * Runnable drives that countdown by posting ticks to mHandler, which relabels the resend button.
 * Next sends a code check; a VerifyCodeCheckEvent of 200 starts a phone-usage query, whose
 * PhoneUsageEvent either offers sign-in through LoginCallBack or opens the next view with the full
 * number. count and update are shared between the countdown thread and the UI thread.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter.PhoneUsageEvent;
import com.gallerex.core.manager.data.login.LoginCenter.UserType;
import com.gallerex.core.manager.data.social.manager.VerifyCodeManager.VerifyCodeCheckEvent;
import com.gallerex.core.manager.data.social.manager.VerifyCodeManager.VerifyCodeSentEvent;
import com.gallerex.util.PromptToast;
import com.gallerex.util.VerifyCodeHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.CountryInfo;

public class Fragment_Register_Pager extends BaseFragment implements View.OnClickListener
{
    /**
     * Bundle keys under which the full phone number and the bare dial code go to the next view
     * once the number is found unused.
     */
    public static final String MOBILE = "mobile";
    public static final String MOBILE_COUNTRY = "mobile_country";

    /**
     * Handler message codes: UPDATE_TAG carries the seconds left in arg1, TIME_END re-enables the
     * resend button, and IS_ALLOW_REGISTER clears the Next-button guard. UPDATE_TIME is both the
     * countdown tick and the Next lockout in milliseconds, and TIME is the countdown length in
     * seconds.
     */
    private static final int UPDATE_TAG = 100;
    private static final int IS_ALLOW_REGISTER = 101;
    private static final int TIME_END = 200;
    private static final int UPDATE_TIME = 1000;
    private static final int TIME = 60;

    /**
     * Seconds left in the countdown. The countdown thread writes it, queryMobileVerifyCode resets
     * it to TIME, and a failed send forces it to 0, so the decrement and the failure write both
     * synchronize on the fragment.
     */
    volatile int count = TIME;
    /**
     * True while a countdown thread is looping; clearing it ends the loop after the current sleep.
     * While it is set, the mobile watcher keeps the resend button disabled.
     */
    volatile boolean update = false;
    private Bundle m_Bundle;

    private EditText m_EtMobile;
    private EditText et_valicode;
    private ImageView ivClearValicode;
    private ImageView ivClearPhone;

    private Button m_BtnNext;
    private Button m_BtnGetValicode;

    private String mobile;
    private String m_countryCode;
    private TextView m_tvCountry;
    private TextView m_TvCountryName;
    private View m_viewCountryContainer;
    private View thirdPartyLogin;

    private LoginCallBack mLoginCallBack;

    private RelativeLayout m_rlLoginByFacebook;
    private RelativeLayout m_rlLoginByWeChat;
    private RelativeLayout m_rlLoginByQQ;

    private Fragment_Login_Pager m_LoginPager;
    /**
     * Guards Next against repeat taps. It is set when a check is sent and cleared by whichever
     * comes first: the check result or IS_ALLOW_REGISTER one second later.
     */
    private boolean isRequest = false;
    private Popup_InfoAlert dialog;

    /**
     * Bound to the looper of the thread that constructs the fragment; the countdown thread only
     * posts messages here, so button changes happen on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            // Messages can still arrive after the fragment is detached or before its views exist,
            // and they are dropped then.
            if (getActivity() == null || m_BtnGetValicode == null)
                return;
            switch (msg.what)
            {
                case UPDATE_TAG:
                    // update the button msg.
                    m_BtnGetValicode.setEnabled(false);
                    // Example: with count at 60 the label reads "60s", then "59s" a second later,
                    // down to "1s".
                    m_BtnGetValicode.setText(msg.arg1 + "s");
                    break;
                case TIME_END:
                    m_BtnGetValicode.setEnabled(true);
                    m_BtnGetValicode.setText(R.string.pin_code_resend);
                    break;
                case IS_ALLOW_REGISTER:
                    isRequest = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each pass sends the current count, then decrements it and sleeps one second, so the UI shows
     * TIME down to 1. Once count is 0 it sends TIME_END, clears update and leaves the loop after
     * one more sleep.
     */
    class MyThread implements Runnable
    {
        public void run()
        {
            while (update)
            {
                try
                {
                    Message m = new Message();
                    if (count > 0)
                    {
                        m.what = UPDATE_TAG;
                        m.arg1 = count;
                        mHandler.sendMessage(m);
                        // The recheck under the lock keeps count from going below zero when a
                        // failed send sets it to 0 between the outer check and here.
                        synchronized (Fragment_Register_Pager.this)
                        {
                            if (count > 0)
                                count--;
                        }
                        Thread.sleep(UPDATE_TIME);
                    } else
                    {
                        m.what = TIME_END;
                        m.arg1 = count;
                        mHandler.sendMessage(m);
                        update = false;
                        Thread.sleep(UPDATE_TIME);
                    }
                } catch (Exception e)
                {
                    // ignored, the countdown goes on
                }
            }
        }
    }

    /**
     * Sending happens only inside the VerifyCodeHelper callback, which supplies the verifyCode
     * passed along with the number, the "register" purpose and the dial code. The reply comes back
     * as a VerifyCodeSentEvent.
     */
    private void queryMobileVerifyCode()
    {
        VerifyCodeHelper.applyStoredVerifyCode(new VerifyCodeHelper.ActionCallback()
        {
            public void doAction(String verifyCode)
            {
                // The running state is read before update is set, so a repeat call, as on every
                // resume, only restarts count at TIME and never starts a second countdown thread.
                boolean running = update;
                count = TIME;
                update = true;
                if (!running)
                {
                    new Thread(new MyThread()).start();
                }
                mobile = m_EtMobile.getText().toString().trim();
                ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().sendVerifyCode(mobile, "register", getCountryNumber(), verifyCode);
                BaseApplication.getInstance().getNetworkManager().showTransition(false);
                BaseApplication.getInstance().trackRegister(AppDefine.AnalyticsEventClass.Register,
                        AppDefine.AnalyticsActionClass.Register.getName(),
                        "GetPinCode");
            }
        });

    }

    /**
     * Returns the selected country's dial code without its leading plus, so "+49" gives "49". It
     * returns an empty string when no country has been resolved into the tag.
     */
    private String getCountryNumber()
    {
        String number = "";
        CountryInfo info = (CountryInfo) m_tvCountry.getTag();
        if (info != null)
        {
            number = info.dialCode;
            if (number.startsWith("+"))
                number = number.substring(1);
        }
        return number;
    }

    private void initView(View v)
    {
        m_rlLoginByFacebook = (RelativeLayout) v.findViewById(R.id.rl_login_by_facebook);
        m_rlLoginByFacebook.setOnClickListener(this);
        thirdPartyLogin = v.findViewById(R.id.ll_login_thirdway);
        ivClearValicode = (ImageView) v.findViewById(R.id.iv_clear_velicode);
        ivClearValicode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                et_valicode.setText("");
            }
        });

        ivClearPhone = (ImageView) v.findViewById(R.id.iv_clear_mobile);
        ivClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                m_EtMobile.setText("");
            }
        });

        m_viewCountryContainer = v.findViewById(R.id.country_container);
        m_tvCountry = (TextView) v.findViewById(R.id.country);
        m_TvCountryName = (TextView) v.findViewById(R.id.tv_country_name);
        m_viewCountryContainer.setOnClickListener(this);

        // A country already chosen survives view recreation; without one, the store's country is
        // used.
        String countryCode = m_countryCode;
        if (TextUtils.isEmpty(countryCode))
            countryCode = DataManager.getInstance().getStore().getCountry();
        updateCountry(countryCode);

        m_rlLoginByQQ = (RelativeLayout) v.findViewById(R.id.rl_login_by_qq);
        m_rlLoginByQQ.setOnClickListener(this);

        m_rlLoginByWeChat = (RelativeLayout) v.findViewById(R.id.rl_login_by_wechat);
        m_rlLoginByWeChat.setOnClickListener(this);

        m_EtMobile = (EditText) v.findViewById(R.id.et_mobile);
        m_EtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                ivClearPhone.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // While the countdown runs, the resend button stays disabled whatever is typed;
                // otherwise any non-empty number enables it. Next needs both fields non-empty.
                if (update)
                    checkBtnValidateEnable(false);
                else
                {
                    checkBtnValidateEnable(s.length() > 0);
                }
                checkBtnNextEnable(s.length() > 0 && et_valicode.getText().length() > 0);
            }
        });

        et_valicode = (EditText) v.findViewById(R.id.et_valicode);

        // Codes longer than 8 characters are cut off as they are typed.
        int MAX_LENGTH_VERIFY_CODE = 8;
        InputFilter[] filters = {new InputFilter.LengthFilter(MAX_LENGTH_VERIFY_CODE)};
        et_valicode.setFilters(filters);

        et_valicode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                ivClearValicode.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Mirrors the mobile watcher, so Next reflects both fields whichever one changed
                // last.
                checkBtnNextEnable(s.length() > 0 && m_EtMobile.getText().length() > 0);
            }
        });

        m_BtnGetValicode = (Button) v.findViewById(R.id.btn_get_valicode);

        m_BtnGetValicode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Resend does not send here; it opens the helper's verification page. Sending
                // happens in queryMobileVerifyCode, which onResume calls.
                VerifyCodeHelper.openVerifyCodePage();
            }
        });

        m_BtnNext = (Button) v.findViewById(R.id.btn_next);
        m_BtnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isRequest)
                {
                    // Clears any cached "DeepLink" entry before the check is sent.
                    PrefCache.getInstance().removeCached("DeepLink");
                    mobile = m_EtMobile.getText().toString().trim();
                    ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().checkVerifyCode(et_valicode.getText().toString(), mobile, "register",
                            getCountryNumber());
                    BaseApplication.getInstance().getNetworkManager().showTransition(false);
                    isRequest = true;
                    // Lifts the isRequest guard after one second even if no VerifyCodeCheckEvent
                    // arrives.
                    mHandler.sendEmptyMessageDelayed(IS_ALLOW_REGISTER, UPDATE_TIME);
                    BaseApplication.getInstance().trackRegister(AppDefine.AnalyticsEventClass.Register, AppDefine.AnalyticsActionClass.Register.getName(), "Next");
                }
            }
        });

        showThirdPartyLogin(m_rlLoginByWeChat, m_rlLoginByQQ, m_rlLoginByFacebook, thirdPartyLogin);
    }

    private void checkBtnValidateEnable(boolean en)
    {
        m_BtnGetValicode.setEnabled(en);
    }

    private void checkBtnNextEnable(boolean en)
    {
        m_BtnNext.setEnabled(en);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Falls back to an empty Bundle, so later reads of m_Bundle never see null.
        m_Bundle = getArguments();
        if (m_Bundle == null)
            m_Bundle = new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        isAlone = true;
        View v = inflater.inflate(R.layout.layout_register, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onClick(View v)
    {
        // The country row opens another view with isfromeditfile set to false. The third-party
        // rows delegate to m_LoginPager, which must be set with setLoginPager first.
        if (v.getId() == R.id.country_container)
        {
            Bundle b = new Bundle();
            b.putBoolean("isfromeditfile", false);
            BaseApplication.getInstance().getNetworkManager().showView(70010, b, false);
        }
        else if (v.getId() == R.id.rl_login_by_qq)
            m_LoginPager.thirdPartyLogin(UserType.QQ);
        else if (v.getId() == R.id.rl_login_by_wechat)
            m_LoginPager.thirdPartyLogin(UserType.WeChat);
        else if (v.getId() == R.id.rl_login_by_facebook)
            m_LoginPager.thirdPartyLogin(UserType.FaceBook);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            if (m_EtMobile != null)
                m_EtMobile.requestFocus();

            if (m_tvCountry != null)
            {
                // Applies a country code left in PrefCache under "SchoolCountryCode" and removes
                // it, so each stored code is applied once; an empty value leaves the country
                // unchanged.
                String countryCode = PrefCache.getInstance().getCache("SchoolCountryCode", "");
                PrefCache.getInstance().removeCached("SchoolCountryCode");

                if (!TextUtils.isEmpty(countryCode))
                    updateCountry(countryCode);
            }
        }

    }

    /**
     * Each third-party button is half of the screen width minus 25dp and two 30dp margins: at 3 px
     * per dp on a 1080 px screen that is (1080 - 75 - 180) / 2 = 412 px. In China mode QQ and
     * WeChat show as MainActivity allows and Facebook is hidden; elsewhere only Facebook shows.
     */
    public void showThirdPartyLogin(RelativeLayout wechat, RelativeLayout qq,
                                    RelativeLayout facebook, View thirdPartyLogin)
    {
        final float screenWidth = BaseApplication.getInstance().getScreenWidth();
        final float screenDiff = CommonUtils.dpToPx(25);
        final float siteWidth = CommonUtils.dpToPx(30);
        int thirdPartyWidth = (int) ((screenWidth - screenDiff - siteWidth * 2) / 2);
        boolean qqEnable = false;
        boolean wechatEnable = false;

        if (AppSettings.getInstance().isChina())
        {
            MainActivity activity = ForexApplication.getInstance2().getMainActivity();
            qqEnable = activity.isLoginAllowed(UserType.QQ);
            wechatEnable = activity.isLoginAllowed(UserType.WeChat);
            facebook.setVisibility(View.GONE);
            qq.setVisibility(qqEnable ? View.VISIBLE : View.GONE);
            wechat.setVisibility(wechatEnable ? View.VISIBLE : View.GONE);
            // With neither QQ nor WeChat allowed, the whole third-party row is hidden.
            if (!qqEnable && !wechatEnable)
            {
                thirdPartyLogin.setVisibility(View.GONE);
            } else
            {
                LinearLayout.LayoutParams qqLp = (LinearLayout.LayoutParams) qq.getLayoutParams();
                LinearLayout.LayoutParams wcLp = (LinearLayout.LayoutParams) wechat.getLayoutParams();
                qqLp.width = thirdPartyWidth;
                // Weight 0 makes the fixed width apply instead of a share of the leftover space.
                qqLp.weight = 0;
                wcLp.width = thirdPartyWidth;
                wcLp.weight = 0;

                // Only visible buttons get the fixed width; when both show, each gets half of the
                // 25dp gap on its outer side.
                if (qqEnable && !wechatEnable)
                    qq.setLayoutParams(qqLp);
                else if (!qqEnable && wechatEnable)
                    wechat.setLayoutParams(wcLp);
                else if (qqEnable && wechatEnable)
                {
                    qqLp.leftMargin = (int) (screenDiff / 2);
                    qq.setLayoutParams(qqLp);
                    wcLp.rightMargin = (int) (screenDiff / 2);
                    wechat.setLayoutParams(wcLp);
                }
            }


        } else
        {
            qq.setVisibility(View.GONE);
            wechat.setVisibility(View.GONE);
            facebook.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams faceBookLp = (LinearLayout.LayoutParams) facebook.getLayoutParams();
            faceBookLp.width = thirdPartyWidth;
            faceBookLp.weight = 0;

            facebook.setLayoutParams(faceBookLp);
        }
    }

    /**
     * On success it shows a toast. On failure it shows the server message and sets count to 0, so
     * the countdown thread sends TIME_END on its next pass and resend becomes available.
     */
    public void onEvent(VerifyCodeSentEvent e)
    {
        BaseApplication.getInstance().getNetworkManager().hideTransition();
        if (e.success)
            PromptToast.showResultMessage(getActivity(), R.string.code_has_send, true);
        else
        {
            PromptToast.showResultMessage(getActivity(), e.message, false);
            synchronized (this)
            {
                count = 0;
            }
        }
    }

    /**
     * Clears isRequest so Next works again. Code 200 starts a phone-usage check whose answer
     * arrives as a PhoneUsageEvent; other codes show a toast.
     */
    public void onEvent(VerifyCodeCheckEvent e)
    {
        isRequest = false;
        BaseApplication.getInstance().getNetworkManager().hideTransition();
        switch (e.code)
        {
            case 200: // verify code accepted
                ForexApplication.getInstance2().getDataManager().getStore().checkPhoneUsage(mobile, getCountryNumber());
                break;
            case -15: // verify code not right
                PromptToast.showResultMessage(R.string.pin_code_error, false);
                break;
            default:
                PromptToast.showResultMessage(R.string.sys_server_failed, false);
                break;
        }
    }

    /**
     * Unregistering on pause and registering on resume limits event delivery to the time this
     * fragment is resumed.
     */
    public void onPause()
    {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
    }

    public void onResume()
    {
        super.onResume();

        // Clears any earlier code on every resume.
        et_valicode.setText("");

        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().getEventBus().register(this);
        // Registration comes first, so the VerifyCodeSentEvent from this send is received.
        queryMobileVerifyCode();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Ends the countdown loop; the thread stops after its current sleep.
        this.update = false;
    }

    public void setLoginPager(Fragment_Login_Pager pager)
    {
        this.m_LoginPager = pager;
    }

    @Override
    public void loginOK()
    {

    }

    /**
     * Used by the already-registered dialog to hand the country code and the typed number to a
     * sign-in flow.
     */
    public interface LoginCallBack
    {
        void login(String countryCode, String mobile);
    }

    public void setLoginListener(LoginCallBack call)
    {
        this.mLoginCallBack = call;
    }

    /**
     * A used number shows the sign-in dialog on the UI thread. An unused number opens the next
     * view with MOBILE built from the dial code and number, and MOBILE_COUNTRY set to the dial
     * code alone.
     */
    public void onEvent(PhoneUsageEvent e)
    {
        if (e.isUsed())
        {
            getActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showLoginDialog();
                }
            });
        } else
        {
            Bundle b = new Bundle();
            b.putString(MOBILE, CommonUtils.StringChecks.buildPhoneNumber(getCountryNumber(), mobile));
            b.putString(MOBILE_COUNTRY, getCountryNumber());
            BaseApplication.getInstance().getNetworkManager().showView(70002, b, false);

        }
    }

    /**
     * The confirm button calls mLoginCallBack, which must be set through setLoginListener; the
     * cancel button gets no listener.
     */
    private void showLoginDialog()
    {
        dialog = new Popup_InfoAlert(getActivity());
        dialog.setContent(R.string.sys_alert, R.string.sign_has_registered, R.string.cancel,
                R.string.sign_sign_in_directly);
        dialog.setOnClick(null, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // m_countryCode is the country code stored by updateCountry, not the dial code,
                // and the number is passed untrimmed.
                mLoginCallBack.login(m_countryCode, m_EtMobile.getText().toString());
            }
        });
    }

    /**
     * m_countryCode is stored even when CountryManager finds no match; the labels and the tag read
     * by getCountryNumber then keep their earlier values.
     */
    private void updateCountry(String countryCode)
    {
        m_countryCode = countryCode;
        CountryInfo c = CountryManager.findByCode(countryCode);
        if (c != null) {
            m_TvCountryName.setText(c.getName());
            m_tvCountry.setText(c.dialCode);
            m_tvCountry.setTag(c);
        }
    }
}
