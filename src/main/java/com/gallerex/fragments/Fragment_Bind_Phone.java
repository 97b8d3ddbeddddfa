/*
 * Binds a mobile number to the account: the user picks a country dial code, types a number and a
 * verification code, and submits. onResume registers the fragment on two event buses, applies any
 * country code cached in PrefCache and calls requestMobileVerifyCode. That method starts a
 * countdown thread, which posts to mHandler to relabel the resend button once per second. Server
 * results come back through the two onEvent methods. A failed code send cuts the countdown short.
 * A bind result either launches MainActivity, navigates back, offers a rebind dialog or shows the
 * error. When the fragment was opened with the "unbind" flag, leaving it before a successful bind
 * logs the user out.
 */
package com.gallerex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cfmmc.app.sjkh.MainActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.app.BaseActivity.DialogButton;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.core.manager.data.social.manager.VerifyCodeManager;
import com.gallerex.util.PromptToast;
import com.gallerex.util.VerifyCodeHelper;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.country.model.CountryInfo;
import com.gallerex.web.manager.country.CountryManager;

import java.util.ArrayList;

public class Fragment_Bind_Phone extends BaseFragment implements View.OnClickListener {
    /**
     * Opened in a web view when the open-account message is tapped; that message is only set up
     * when openAccount is true.
     */
    public static final String helpUrl = "http://help.tradeschool.example/guide/2329.shtml";
    private boolean openAccount = false;
    /**
     * Set from the "unbind" argument. When true, the bind tips stay visible and checkNeedLogout
     * logs out if the bind has not succeeded.
     */
    private boolean m_fromMain = false;
    /**
     * Set only by a successful PhoneBindEvent; checkNeedLogout reads it to decide whether leaving
     * should log out.
     */
    private boolean m_bindSuccess = false;
    /**
     * Passed on unchanged as the "brokerId" extra when the open-account flow starts MainActivity.
     */
    private String sequence_num = "";
    private Button m_BtnBind;
    private Button m_BtnGetValicode;
    private EditText m_EtMobile;
    private TextView m_TvCountryName;
    private TextView m_openAccountMsg;
    private View m_viewCountryContainer;
    private TextView m_tvCountry;
    private View m_bindPhoneTips;
    private ImageView ivClearValicode, ivClearPhone;

    /**
     * Countdown worker, kept so that requestMobileVerifyCode can reuse one that is still alive
     * instead of starting a second.
     */
    private Thread thread;
    /**
     * UPDATE_TAG and TIME_END are message codes for mHandler; UPDATE_TIME is the worker's sleep in
     * milliseconds and TIME is the countdown length in seconds.
     */
    private static final int UPDATE_TAG = 100;
    private static final int TIME_END = 200;
    private static final int UPDATE_TIME = 1000;
    private static final int TIME = 60;
    /**
     * count and update are volatile because the UI thread writes them (requestMobileVerifyCode,
     * onEvent, onDestroyView) while the worker thread reads them in its loop.
     */
    volatile int count = TIME;
    /**
     * While true, the worker keeps looping and MyTextWather keeps the resend button disabled
     * whatever the user types.
     */
    volatile boolean update=false;
    private EditText et_valicode;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * worker's messages are handled there, where the button may be touched.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            // Once the fragment is detached or its view is gone, late countdown messages are
            // dropped instead of touching a stale button.
            if(getActivity()==null || m_BtnGetValicode==null){
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_TAG:
                	m_BtnGetValicode.setEnabled(false);
                	// arg1 holds the seconds left, so a fresh countdown shows "60s", then "59s",
                	// and so on down to "1s".
                	m_BtnGetValicode.setText(msg.arg1+"s");
                    break;
                case TIME_END:
                    m_BtnGetValicode.setEnabled(true);
                    m_BtnGetValicode.setText(R.string.pin_code_resend);
                    break;
            }
        };
    };


    // Counts the resend button down once per second while update is set.
    class MyThread implements Runnable {
        @Override
        public void run() {
            // Trace with count 60: the worker posts 60 down to 1 over about 60 seconds. When count
            // reaches 0 it posts TIME_END, clears update and sleeps once more, then the loop ends.
            // If another thread sets count to 0, the next pass posts TIME_END at once.
            while (update) {
                try{
                    Message msg = new Message();
                    if(count>0){
                        msg.what = UPDATE_TAG;
                        msg.arg1 = count;
                        mHandler.sendMessage(msg);
                        count--;
                        Thread.sleep(UPDATE_TIME);
                    }else{
                        msg.what = TIME_END;
                        msg.arg1 = count;
                        mHandler.sendMessage(msg);
                        update=false;
                        Thread.sleep(UPDATE_TIME);
                    }
                } catch(Exception ex){
                }
            }
        }
    }

    private void checkEnable(boolean isEnable) {
        m_BtnGetValicode.setEnabled(isEnable);
    }

    /**
     * Called from both the title-bar back button and onBackPress. It logs out through the data
     * store only when the fragment came from the unbind entry and no bind has succeeded.
     */
    private void checkNeedLogout() {
        if (m_fromMain && !m_bindSuccess) {
            ForexApplication.getInstance2().getDataManager()
                    .getStore().logout();
        }
    }

    class MyTextWather implements TextWatcher{

    	@Override
        public void afterTextChanged(Editable arg0) {
            // Each clear icon is shown only while its own field has text. One watcher serves both
            // fields, so any edit refreshes both icons.
            ivClearPhone.setVisibility(m_EtMobile.getText().length()>0?View.VISIBLE:View.GONE);
            ivClearValicode.setVisibility(et_valicode.getText().length()>0?View.VISIBLE:View.GONE);
            // The bind button needs both fields to be non-empty; no format or length check is made
            // here.
            if(et_valicode.getText().length()>0 && m_EtMobile.getText().length()>0){
            	m_BtnBind.setEnabled(true);
            }else{
            	m_BtnBind.setEnabled(false);
            }
            // While the countdown runs, typing never re-enables resend. Otherwise resend is
            // enabled as soon as a number is present.
            if(update){
            	checkEnable(false);
            }else{
            	checkEnable(m_EtMobile.getText().length()>0?true:false);
            }
            
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    /**
     * Reads the CountryInfo that updateCountry stored as the tag and strips a leading "+". For
     * example, "+44" gives "44". With no tag set, the result is an empty string.
     */
    private String getCountryNumber() {
        CountryInfo countryInfo = (CountryInfo) m_tvCountry.getTag();
        String phoneCode = null;
        if (countryInfo != null) {
            if (countryInfo.phoneCode.startsWith("+")) {
                phoneCode = countryInfo.phoneCode.substring(1);
            } else {
                phoneCode = countryInfo.phoneCode;
            }
        } else {
            phoneCode = "";
        }
        return phoneCode;
    }

    private void initTitleBar(View view){
        TitleBarHelper.setupTitleBar(view, R.string.binding_phone);
        View backButton = view.findViewById(R.id.leftBtn);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the same logout check as onBackPress before leaving, so both ways out
                    // behave alike.
                    checkNeedLogout();
                    ForexApplication.getInstance2().getNetworkManager().navigateBack();
                }
            });
        }
    }

    private void initView(View root){
        ivClearValicode = (ImageView) root.findViewById(R.id.iv_clear_velicode);
        ivClearValicode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_valicode.setText("");
            }
        });

        ivClearPhone = (ImageView) root.findViewById(R.id.iv_clear_mobile);
        ivClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_EtMobile.setText("");
            }
        });

        View mainContainer = root.findViewById(R.id.ll_input_form);
        m_bindPhoneTips = root.findViewById(R.id.bind_phone_tips);
        // When the fragment was not opened from the unbind entry, the tips are hidden and the form
        // gets a top margin in their place.
        if (!m_fromMain) {
            m_bindPhoneTips.setVisibility(View.GONE);
            LinearLayout.LayoutParams mainContainerParams = (LinearLayout.LayoutParams) mainContainer.getLayoutParams();
            mainContainerParams.topMargin = (int)getActivity().getResources().getDimension(R.dimen.input_padding);
        }

        m_BtnBind = (Button)root.findViewById(R.id.btn_next);
        // Submits the bind with the last argument "n". The progress indicator shown here is hidden
        // when the PhoneBindEvent arrives.
        m_BtnBind.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                BaseApplication.getInstance().getNetworkManager().showTransition(false);
                ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
                        .sendVerifyCode(m_EtMobile.getText().toString(),
                                getCountryNumber(),
                                et_valicode.getText().toString(), "n");
            }
        });

        m_viewCountryContainer = root.findViewById(R.id.country_container);
        m_tvCountry = (TextView)root.findViewById(R.id.country);
        m_TvCountryName = (TextView)root.findViewById(R.id.tv_country_name);
        m_viewCountryContainer.setOnClickListener(this);

        // Starts from the stored country; onResume may replace it with a freshly cached choice.
        updateCountry(DataManager.getInstance().getStore().getCountry());

        MyTextWather myTextWather = new MyTextWather();
        m_EtMobile = (EditText)root.findViewById(R.id.et_mobile);
        m_EtMobile.addTextChangedListener(myTextWather);
        BaseApplication.getInstance().getCurrentActivity().showKeyboardDelayed(m_EtMobile);

        et_valicode = (EditText)root.findViewById(R.id.et_valicode);
        et_valicode.addTextChangedListener(myTextWather);
        // Caps the verification code at 8 characters.
        et_valicode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

        m_BtnGetValicode = (Button)root.findViewById(R.id.btn_get_valicode);
        m_BtnGetValicode.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only opens the verify-code page. The code request itself is made by
                // requestMobileVerifyCode, which onResume calls.
                VerifyCodeHelper.openVerifyCodePage();
            }
        });
        m_openAccountMsg = (TextView) root.findViewById(R.id.tv_openaccount_msg);
        if (openAccount) {
            String openAccMsg = (String) BaseApplication.getInstance().getResources().getText(R.string.open_account_msg);
            // The resource text is parsed as HTML so that its markup renders in the message.
            m_openAccountMsg.setText(Html.fromHtml(openAccMsg), TextView.BufferType.SPANNABLE);
            m_openAccountMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.getInstance().getCurrentActivity()
                            .openWebViewUrl(helpUrl);
                }
            });
        }
        initTitleBar(root);
    }

    private void requestMobileVerifyCode() {
        // The countdown starts before the server answers. A failed VerifyCodeSentEvent zeroes
        // count so that the button comes back within about a second. Each call restarts the
        // countdown, reusing a countdown thread that is still running.
        VerifyCodeHelper.applyStoredVerifyCode(new VerifyCodeHelper.ActionCallback() {
            @Override
            public void doAction(String verifyCode) {
                // count is reset before update is set. A worker that is still running therefore
                // never sees update true with a stale count of 0, which would make it post
                // TIME_END and stop.
                count = TIME;
                update = true;
                // A new worker starts only when none exists or the previous one has finished its
                // loop.
                if (thread == null || !thread.isAlive()) {
                    thread = new Thread(new MyThread());
                    thread.start();
                }

                BaseApplication.getInstance().getNetworkManager().showTransition(false);
                // Requests a code for the "binding" purpose. The answer arrives as a
                // VerifyCodeSentEvent, which hides the progress indicator.
                ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().sendVerifyCode(m_EtMobile.getText().toString(),
                        "binding", getCountryNumber(), verifyCode);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All arguments are optional. Without a bundle the flags stay false and sequence_num stays
        // empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            openAccount = bundle.getBoolean("openaccount", false);
            sequence_num = bundle.getString("sequence_num", "");
            m_fromMain = bundle.getBoolean("unbind");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_bind_phone, container, false);
        initView(root);
        return root;
    }

    /**
     * An unknown code leaves the shown country and the tag unchanged. The tag is what
     * getCountryNumber later reads.
     */
    private void updateCountry(String country) {
        CountryInfo data = CountryManager.getCountry(country);
        if (data != null) {
            m_TvCountryName.setText(data.getName());
            m_tvCountry.setText(data.phoneCode);
            m_tvCountry.setTag(data);
        }
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the country picker. onResume then applies whatever code is cached under
            // "SchoolCountryCode".
            case R.id.country_container:
                Bundle beans = new Bundle();
                beans.putBoolean("isfromeditfile", false);
                BaseApplication.getInstance().getNetworkManager()
                        .showView(70010, beans, false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPress() {
        checkNeedLogout();
        return super.onBackPress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the worker loop after its current sleep and clears queued messages; the guard in
        // mHandler catches any message posted after this.
        update = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showRebindDialog(final String tips) {
        final ForexApplication application = ForexApplication.getInstance2();
        // An empty or null server message falls back to the default unbind prompt.
        String dialogTips = TextUtils.isEmpty(tips)? application.getResources().getString(R.string.bind_phone_unbind_tips) : tips;
        ArrayList<DialogButton> buttons = new ArrayList<DialogButton>();
        buttons.add(new DialogButton(R.string.cancel, "", null));
        // The unbind button resends the same bind request with the last argument "y". Cancel has
        // no callback and only dismisses the dialog.
        buttons.add(new DialogButton(R.string.unbind, "", new DialogButton.DismissCallback(){
            @Override
            public void beforeDismiss() {
                BaseApplication.getInstance().getNetworkManager().showTransition(false);
                ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
                        .sendVerifyCode(m_EtMobile.getText().toString(),
                                getCountryNumber(),
                                et_valicode.getText().toString(), "y");
            }
        }));
        application.getMainActivity().showMessage("", dialogTips, buttons,
                Gravity.CENTER);
    }

    public void onEvent(VerifyCodeManager.VerifyCodeSentEvent event) {
        BaseApplication.getInstance().getNetworkManager().hideTransition();
        if (event.success) {
                PromptToast.showResultMessage(R.string.already_send, true);
        } else {
            PromptToast.showResultMessage(event.message, false);
            // Zeroing count makes the worker post TIME_END on its next pass, so resend comes back
            // within about a second.
            count = 0;
        }
    }

    public void onEvent(SocialUserManager.PhoneBindEvent event) {
        BaseApplication.getInstance().getNetworkManager().hideTransition();
        if (event.status== SocialManager.ResultState.SUCCESS) {
            m_bindSuccess = true;

            // The open-account flow hands the number and broker id to MainActivity. The "channel"
            // extra is a fixed literal and "packName" is empty.
            if (openAccount) {
                getCountryNumber();
                Intent activity = null;

                activity=new Intent(getActivity(), MainActivity.class);

                activity.putExtra("brokerId", sequence_num);
                activity.putExtra("mobile", m_EtMobile.getText().toString());
                activity.putExtra("channel", "@11$22");
                activity.putExtra("packName", "");
                startActivity(activity);
            } else {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        } else if(event.code == 615) {
            // The dialog is posted to the UI thread because this handler may run on the thread
            // that delivers the event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRebindDialog(event.message);
                }
            });
        } else {
            PromptToast.showResultMessage(getActivity(), event.message, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registrations in onResume, so the fragment stays registered on both buses
        // only while it is resumed.
        ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        ForexApplication.getInstance2().getSocialManager().getVerifyCodeManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
        String countryCode = PrefCache.getInstance().getCache("SchoolCountryCode", "");
        // The cached code is removed after reading, so a chosen country is applied only once.
        PrefCache.getInstance().removeCached("SchoolCountryCode");
        if (!TextUtils.isEmpty(countryCode)) {
            updateCountry(countryCode);
        }
        // Every resume requests a new code and restarts the countdown.
        requestMobileVerifyCode();
    }
}
