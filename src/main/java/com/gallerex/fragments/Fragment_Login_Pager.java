/*
 * Drives a login screen that signs the user in with a phone number and password, with an ID or
 * email and password, or through QQ, WeChat or Facebook. Click handlers pass credentials to the
 * shared login store. Results come back through the onEvent methods, which receive events only
 * while registered between onResume and onPause. Those methods post messages to a main-thread
 * Handler built in onCreate. That Handler navigates after a normal login; after a third-party
 * registration whose social login has also finished, it records analytics and updates the profile,
 * with a downloaded photo when one is available. Text typed in each of the two credential modes is
 * saved in a map, so switching modes restores that mode's own entries.
 */
package com.gallerex.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.login.LoginCenter.AccountEventType;
import com.gallerex.core.manager.data.login.LoginCenter.LoginResultEvent;
import com.gallerex.core.manager.data.login.LoginCenter.LoginType;
import com.gallerex.core.manager.data.login.LoginCenter.UserType;
import com.gallerex.core.manager.data.login.LoginCenter.WebLoginResultEvent;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_ChooseWay_GetPwdBack;
import com.gallerex.web.manager.country.CountryManager;
import com.gallerex.web.manager.country.model.CountryInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Acts as the click listener for the country row and the three third-party rows; every other
 * control gets an anonymous listener in initView.
 */
public class Fragment_Login_Pager extends BaseFragment implements View.OnClickListener {
    private TextView m_tvCountry;
    private TextView m_TvForgetPassword;
    private Button m_BtnLogin;
    private TextView m_TvLoginOldWay;
    private ImageView m_IvCloseOpenEye;
    private EditText m_EtMobile;
    private EditText m_EtPassword;
    private View m_viewCountryContainer;
    private TextView m_TvCountryName;
    private View parentView;
    private View thirdPartyLogin;
    private RelativeLayout m_rlLoginByWeChat;
    private RelativeLayout m_rlLoginByQQ;
    private RelativeLayout m_rlLoginByFacebook;
    private Popup_ChooseWay_GetPwdBack m_Popup;
    private ImageView m_IvClear;
    private ImageView m_IvClearPassword;
    /**
     * False means the password field is masked; each tap on the eye icon flips it.
     */
    private boolean isShowPassword = false;
    /**
     * Read when a click happens, by the login button and the forgot-password popup. Change it
     * through changeLoginWay or setLoginWay so the field hints, input types and saved entries stay
     * in step with it.
     */
    public LoginType m_LoginWay = LoginType.PHONE;
    private String mobile;
    /**
     * True while a login request is treated as in flight; further taps on the login button are
     * ignored until a login result arrives or IS_ALLOW_LOGIN clears it one second later.
     */
    private boolean isRequest = false;
    /**
     * The two flags record the two halves of a third-party sign-up: the web social login and the
     * successful REGISTER result. CREATE_LOGIN is sent only when both are set, whichever arrives
     * first, and both are cleared at that point.
     */
    private boolean m_socialLoginFinished = false;
    private boolean m_createLoginFinished = false;
    /**
     * Holds the fragment arguments, or an empty Bundle when there are none, so it is never null.
     * RESULT_OK reads TabIndex and ViewID from it, setThirdInfo adds the provider profile to it,
     * and it is passed on to the reopened page.
     */
    private Bundle m_Bundle;
    /**
     * Message codes handled by m_Handler.
     */
    public static final int MSG_ERROR = 111;
    public static final int RESULT_OK = 222;
    public static final int IS_ALLOW_LOGIN = 333;
    public static final int CREATE_LOGIN = 444;

    private UserType m_uType;
    /**
     * Profile photo URL taken from "serving_url"; when it is null, the profile is updated without
     * a photo.
     */
    private String m_strThirdPartyImg;
    private Map<String, String> m_ThirdPartyMap;
    /**
     * Temporary downloaded photo; it is deleted once a profile SETTER event arrives.
     */
    private File m_uriImg;

    private Handler m_Handler;

    public static final String ThirdPartyType = "ThirdPartyType";

    private String m_countryCode;

    public static final String COUNTRY_CODE = "country_code";
    public static final String DATA = "data";

    /**
     * Saves typed text per mode under the keys "mobile", "mobilePassword", "userid" and
     * "useridPassword" so changeLoginWay can restore it.
     */
    private HashMap<String, String> userInputs = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Bundle = this.getArguments();
        if(m_Bundle == null) {
            m_Bundle = new Bundle();
        }
        // A Handler built with no arguments binds to the looper of the thread that creates it.
        // onCreate runs on the main thread, so handleMessage runs there too and can touch views
        // even when events are posted from elsewhere.
        m_Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_OK:
                        // TabIndex is a string. For example, "2" selects tab 2 before navigating.
                        // A value that is not numeric, or a failure inside selectTabByIndex, is
                        // swallowed and navigation still goes ahead.
                        String strTabIndex = m_Bundle.getString("TabIndex");
                        int index = -1;
                        if (strTabIndex != null) {
                            try {
                                index = Integer.valueOf(strTabIndex);
                                BaseApplication.getInstance().getNetworkManager().selectTabByIndex(index);
                            } catch (Exception e) {
                            }
                        }

                        // getInt returns 0 when ViewID is absent, so a missing value takes the
                        // final branch. A positive ViewID reopens the page that asked for the
                        // login in place of the login page, which leaves first (as its Back does);
                        // only -99999 with home already shown skips goHome.
                        int iPageId = m_Bundle.getInt("ViewID");
                        if (iPageId > 0) {
                            BaseApplication.getInstance().getNetworkManager().navigateBack();
                            BaseApplication.getInstance().getNetworkManager().showView(iPageId, m_Bundle, false);
                        } else if (iPageId == -99999
                                && BaseApplication.getInstance().getNetworkManager().isHomeShown()) {
                            // home page is already shown
                        } else {
                            BaseApplication.getInstance().getNetworkManager().goHome();
                        }
                        break;
                    case IS_ALLOW_LOGIN:
                        // Ends the one-second lock on the login button that the click handler
                        // started.
                        isRequest = false;
                        break;
                    case MSG_ERROR:
                        // A failure only hides the transition; the message text in obj is not used
                        // here.
                        BaseApplication.getInstance().getNetworkManager().hideTransition();
                        break;
                    case CREATE_LOGIN:
                        BaseApplication.getInstance().getNetworkManager().hideTransition();
                        // Maps the stored user type to an analytics source name. Types that are
                        // neither Facebook, QQ nor WeChat leave from null, and no event is
                        // tracked.
                        UserType uType = ForexApplication.getInstance2().getDataManager().getStore().getUserType();
                        String from = null;
                        if (uType == UserType.FaceBook || uType == UserType.FaceBookUnion) {
                            from = "FB";
                        } else if (uType == UserType.QQ) {
                            from = "QQ";
                        } else if (uType == UserType.WeChat || uType == UserType.WeChatUnion) {
                            from = "Wechat";
                        }
                        if (!TextUtils.isEmpty(from)) {
                            BaseApplication.getInstance().trackLogin(AppDefine.AnalyticsEventClass.ThirdPartyLogin,
                                    AppDefine.AnalyticsActionClass.CreateLoginSuccess.getName(), from);
                        }
                        // m_ThirdPartyMap was filled by setThirdInfo before loginThirdParty was
                        // called, so it holds the profile of the provider that just signed in.
                        String email = m_ThirdPartyMap.get("email");
                        if (!TextUtils.isEmpty(email)) {
                            ForexApplication.getInstance2().getSocialManager().getSocialUserManager().setEmailAddress(email);
                        }

                        if (m_strThirdPartyImg != null) {
                            //If the Picture failed to download, ignore it and just update.
                            new Thread(new Runnable() {
                                // This field initializer runs when the Runnable is constructed,
                                // here on the main thread. The Handler is therefore bound to the
                                // main looper, and updateProfileWithPhoto runs there rather than
                                // on the download thread.
                                Handler handler = new Handler() {
                                    public void handleMessage(Message msg) {
                                        if (msg.obj == null) {
                                            ForexApplication.getInstance2().getSocialManager().getProfileManager()
                                                    .updateProfileWithPhoto(null, m_ThirdPartyMap);
                                        } else {
                                            m_uriImg = (File) msg.obj;
                                            ForexApplication.getInstance2().getSocialManager().getProfileManager()
                                                    .updateProfileWithPhoto(Uri.fromFile(m_uriImg), m_ThirdPartyMap);
                                        }
                                    }
                                };

                                @Override
                                public void run() {
                                    Looper.prepare();
                                    Message msg = new Message();
                                    // Passes true when the URL starts with the Facebook graph
                                    // prefix, which selects the HttpsURLConnection branch. If the
                                    // download fails, obj is null and the handler updates the
                                    // profile without a photo.
                                    File responseBitmap = downloadUserImage(m_strThirdPartyImg
                                            .startsWith("http://graph.facebook.com/"));
                                    msg.obj = responseBitmap;
                                    handler.sendMessage(msg);
                                    Looper.myLooper().quit();
                                    Looper.loop();
                                }
                            }).start();
                        } else {
                            ForexApplication.getInstance2().getSocialManager().getProfileManager()
                                    .updateProfileWithPhoto(null, m_ThirdPartyMap);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Downloads m_strThirdPartyImg into a fixed temporary file on external storage and returns
     * that file. On any exception it returns null. It blocks, so it is only called from the
     * background thread in CREATE_LOGIN.
     */
    private File downloadUserImage(boolean completeUrl) {
        File file = null;
        try {
            URL url = new URL(m_strThirdPartyImg);
            File SDCardRoot = Environment.getExternalStorageDirectory();
            // The folder and file name are always the same, so each download overwrites temp.png
            // from the previous one.
            String path = SDCardRoot.getAbsolutePath() + "/Download/TempPhoto";

            File Dir = new File(path);
            if (!Dir.exists()) {
                Dir.mkdirs();
            }
            file = new File(Dir, "temp.png");

            URLConnection conn = completeUrl ? ((HttpsURLConnection) url.openConnection()) : url.openConnection();
            InputStream is = conn.getInputStream();

            BufferedInputStream bis = new BufferedInputStream(is);
            // Starts at 50 bytes and grows as bytes are appended. The whole image is held in
            // memory before a single write to the file.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            try {
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                // The finally block closes the input even when a read throws; that exception then
                // reaches the outer catch and the method returns null.
                bis.close();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers a malformed URL, network errors and storage errors alike. The file variable
            // may already point to a path, so it is reset to null to signal failure.
            file = null;
        }

        return file;
    }

    /**
     * Returns the code of the selected country, or an empty string if none is selected.
     */
    private String getCountryCode() {
        String countryCode = "";
        // updateCountry sets this tag. It stays null until a country code has matched a
        // CountryInfo, and in that case this method returns an empty string.
        CountryInfo countryInfo = (CountryInfo) this.m_tvCountry.getTag();
        if (countryInfo != null) {
            countryCode = countryInfo.code;
        }
        return countryCode;
    }

    /**
     * Returns the selected dial code without a leading plus. For example, a dialCode of "+44"
     * gives "44". With no country selected it returns an empty string, which is what
     * loginWithPhone then receives.
     */
    private String getCountryNumber() {
        String countryNumber = "";
        CountryInfo countryInfo = (CountryInfo) this.m_tvCountry.getTag();
        if (countryInfo != null) {
            countryNumber = countryInfo.dialCode;
            if (countryNumber.startsWith("+")) {
                countryNumber = countryNumber.substring(1);
            }
        }
        return countryNumber;
    }

    /**
     * Looks up and wires every control in the inflated layout. It runs from onCreateView and needs
     * an attached activity, because parentView is found in the activity rather than in rootView.
     */
    private void initView(View rootView) {
        thirdPartyLogin = rootView.findViewById(R.id.ll_login_thirdway);
        m_rlLoginByQQ = (RelativeLayout) rootView.findViewById(R.id.rl_login_by_qq);
        m_rlLoginByQQ.setOnClickListener(this);
        m_rlLoginByWeChat = (RelativeLayout) rootView.findViewById(R.id.rl_login_by_wechat);
        m_rlLoginByWeChat.setOnClickListener(this);
        m_rlLoginByFacebook = (RelativeLayout) rootView.findViewById(R.id.rl_login_by_facebook);
        m_rlLoginByFacebook.setOnClickListener(this);
        // The activity's root view; the forgot-password popup is shown over it.
        parentView = getActivity().findViewById(R.id.main_rl_root);
        m_IvClear = (ImageView) rootView.findViewById(R.id.iv_clear_mobile);
        m_IvClear.setVisibility(View.GONE);
        m_IvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_EtMobile.setText("");
            }
        });
        m_IvClearPassword = (ImageView) rootView.findViewById(R.id.iv_clear_password);
        m_IvClearPassword.setVisibility(View.GONE);
        m_IvClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_EtPassword.setText("");
            }
        });
        this.m_viewCountryContainer = rootView.findViewById(R.id.country_container);
        this.m_tvCountry = (TextView) rootView.findViewById(R.id.country);
        this.m_viewCountryContainer.setOnClickListener(this);
        this.m_TvCountryName = (TextView) rootView.findViewById(R.id.tv_country_name);
        // Prefers a country already chosen in this fragment and falls back to the one saved in the
        // store. updateCountry records the code even when no CountryInfo matches it.
        String countryCode = m_countryCode;
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = DataManager.getInstance().getStore().getCountry();
        }
        updateCountry(countryCode);

        m_EtMobile = (EditText) rootView.findViewById(R.id.et_mobile);
        m_EtMobile.addTextChangedListener(new MyTextWatcher());

        // In the China region, the phone field is limited to 11 characters. changeLoginWay removes
        // this filter for ID or email input and puts it back for phone input.
        if (AppSettings.getRegion2().isChina()) {
            m_EtMobile.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(11)
            });
        }

        m_EtPassword = (EditText) rootView.findViewById(R.id.et_password);
        m_EtPassword.addTextChangedListener(new MyTextWatcher());
        m_IvCloseOpenEye = (ImageView) rootView.findViewById(R.id.iv_close_open_eye);
        m_IvCloseOpenEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is saved and restored around the change of transformation method
                // so the cursor stays where the user left it.
                int startIndex = m_EtPassword.getSelectionStart();
                int endIndex = m_EtPassword.getSelectionEnd();
                // Both choices use the old value: when the password was visible, the icon becomes
                // the closed eye and the text is masked. The flag is flipped only at the end.
                m_IvCloseOpenEye.setImageResource(isShowPassword ? R.drawable.closeeye : R.drawable.openeye);
                m_EtPassword.setTransformationMethod(isShowPassword ? PasswordTransformationMethod.getInstance()
                        : HideReturnsTransformationMethod.getInstance());
                m_EtPassword.setSelection(startIndex, endIndex);
                isShowPassword = !isShowPassword;
            }
        });
        m_BtnLogin = (Button) rootView.findViewById(R.id.btn_login);
        m_BtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ForexApplication.getInstance2().getMainActivity().hideSoftKeyboard();

                // This guard blocks a second request while isRequest is true.
                if (!isRequest) {
                    switch (m_LoginWay) {
                        case PHONE: {
                            // The number is trimmed, but the password is sent exactly as typed.
                            // The country number has no plus sign.
                            mobile = m_EtMobile.getText().toString().trim();
                            DataManager.getInstance().getStore().loginWithPhone(LoginType.PHONE, mobile,
                                    m_EtPassword.getText().toString(), getCountryNumber());

                            BaseApplication.getInstance().trackLogin(AppDefine.AnalyticsEventClass.PhoneLogin,
                                    AppDefine.AnalyticsActionClass.Login.getName(),
                                    "Phone");
                            break;
                        }
                        case ID_EMAIL:
                            DataManager.getInstance().getStore().loginWithAccount(LoginType.ID_EMAIL,
                                    m_EtMobile.getText().toString().trim(), m_EtPassword.getText().toString());

                            BaseApplication.getInstance().trackLogin(AppDefine.AnalyticsEventClass.FDTidLogin,
                                    AppDefine.AnalyticsActionClass.Login.getName(),
                                    "FDTid");
                            break;
                        default:
                            break;
                    }
                    // isRequest is set only after the request has been issued. The delayed
                    // IS_ALLOW_LOGIN releases the button after 1000 ms even if no result has
                    // arrived.
                    BaseApplication.getInstance().getNetworkManager().hideTransition();
                    isRequest = true;
                    m_Handler.sendEmptyMessageDelayed(IS_ALLOW_LOGIN, 1000);

                }
            }
        });
        m_TvForgetPassword = (TextView) rootView.findViewById(R.id.tv_forget_password);
        m_TvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its listeners are built once and reused. The listeners read
                // m_LoginWay and the fields when they are clicked, not when they are built.
                if (m_Popup == null) {
                    m_Popup = new Popup_ChooseWay_GetPwdBack(getActivity(), parentView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_Popup.dismiss();
                            Bundle b = new Bundle();
                            // The typed number and country code are forwarded only when phone mode
                            // is active; otherwise view 70005 opens with an empty bundle.
                            if (m_LoginWay == LoginType.PHONE) {
                                b.putString(DATA, m_EtMobile.getText().toString());
                                b.putString(COUNTRY_CODE, getCountryCode());
                            }
                            BaseApplication.getInstance().getNetworkManager()
                                    .showView(70005, b, false);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_Popup.dismiss();
                            Bundle b = new Bundle();
                            // The typed text is forwarded to view 70004 only when ID or email mode
                            // is active.
                            if (m_LoginWay == LoginType.ID_EMAIL) {
                                b.putString(DATA, m_EtMobile.getText().toString());
                            }
                            BaseApplication.getInstance().getNetworkManager()
                                    .showView(70004, b, false);
                        }
                    });

                    m_Popup.setListener(new Popup_ChooseWay_GetPwdBack.OnDismissListener() {
                        @Override
                        public void onDismissListener() {
                            // Undoes the dimming applied before show, so the window returns to
                            // full opacity.
                            changeWindowBack(1f);
                        }
                    });
                }
                // Dims the whole window to half opacity while the popup is open.
                changeWindowBack(0.5f);
                m_Popup.show();
                BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
            }
        });
        m_TvLoginOldWay = (TextView) rootView.findViewById(R.id.tv_login_by_mail);
        m_TvLoginOldWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_LoginWay is flipped first, because changeLoginWay reads the new mode to decide
                // which entries to save and which to restore.
                m_LoginWay = m_LoginWay == LoginType.PHONE ? LoginType.ID_EMAIL : LoginType.PHONE;
                changeLoginWay();
            }
        });

        showThirdPartyLogin(m_rlLoginByWeChat, m_rlLoginByQQ, m_rlLoginByFacebook, thirdPartyLogin);
    }

    /**
     * Stores the code even if it is unknown. When CountryManager finds no match, the country name,
     * dial code and tag keep their previous values.
     */
    private void updateCountry(final String countryCode) {
        this.m_countryCode = countryCode;
        CountryInfo info = CountryManager.findByCode(countryCode);
        if(info == null) {
            return;
        }
        this.m_TvCountryName.setText(info.getName());
        this.m_tvCountry.setText(info.dialCode);
        this.m_tvCountry.setTag(info);
    }

    /**
     * Does nothing when the fragment is detached, since getActivity is then null.
     */
    private void changeWindowBack(float attribute) {
        if (getActivity() != null) {
            WindowManager.LayoutParams param = getActivity().getWindow().getAttributes();
            param.alpha = attribute;
            getActivity().getWindow().setAttributes(param);
        }
    }

    private void checkBtnLoginEnable(boolean isEnable) {
        m_BtnLogin.setEnabled(isEnable);
    }

    /**
     * Expects m_LoginWay to already hold the new mode. It saves the fields under the old mode's
     * keys, restores the new mode's saved text, and switches the hint, input type and toggle
     * label. For example, switching from phone to ID: the number goes under "mobile" and the field
     * shows "userid", which is null the first time.
     */
    private void changeLoginWay() {
        String id = "";
        String pass = "";

        int hintResId = 0;
        int inputType = 0;
        int textResId = 0;

        switch (this.m_LoginWay) {
            case ID_EMAIL:
                id = this.userInputs.get("userid");
                pass = this.userInputs.get("useridPassword");
                this.userInputs.put("mobilePassword", this.m_EtPassword.getText().toString());
                this.userInputs.put("mobile", this.m_EtMobile.getText().toString());

                hintResId = R.string.hint_info_fdtid_mail;
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                textResId = R.string.sign_in_with_phone;
                this.m_viewCountryContainer.setVisibility(View.GONE);
                // Only the visible text changes; the CountryInfo tag stays, so getCountryNumber
                // still returns the last country.
                this.m_tvCountry.setText(R.string.fdt_id_mail);
                if(AppSettings.getRegion2().isChina()) {
                    m_EtMobile.setFilters(new InputFilter[] {});
                }
                break;
            case PHONE:
                id = this.userInputs.get("mobile");
                pass = this.userInputs.get("mobilePassword");
                this.userInputs.put("userid", this.m_EtMobile.getText().toString());
                this.userInputs.put("useridPassword", this.m_EtPassword.getText().toString());

                hintResId = R.string.hint_info_mobile;
                inputType = InputType.TYPE_CLASS_NUMBER;
                textResId = R.string.sign_in_with_fdt_or_email;
                this.m_viewCountryContainer.setVisibility(View.VISIBLE);
                // Rewrites the dial code over the label that was set when entering ID or email
                // mode.
                this.updateCountry(this.m_countryCode);
                if(AppSettings.getRegion2().isChina()) {
                    m_EtMobile.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(11)
                    });
                }
                break;
        }

        this.m_EtMobile.setText(id);
        this.m_EtMobile.setHint(hintResId);
        this.m_EtMobile.setInputType(inputType);
        // Moves the cursor to the end of the restored text, which must happen after setText and
        // setInputType.
        this.m_EtMobile.setSelection(m_EtMobile.getText().length());

        this.m_EtPassword.setText(pass);
        this.m_EtPassword.setSelection(m_EtPassword.getText().length());

        this.m_TvLoginOldWay.setText(textResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.isAlone = true;
        View view = inflater.inflate(R.layout.layout_login, container, false);
        initView(view);
        return view;
    }

    @Override
    public void loginOK() {

    }

    /**
     * Puts the screen into phone mode with the given number and, when a code is given, that
     * country, then focuses the password field for entry. m_EtMobile must already exist, so call
     * this only after onCreateView.
     */
    public void setLoginWay(String countryCode, String phoneNumber) {
        if (m_LoginWay != LoginType.PHONE) {
            m_LoginWay = LoginType.PHONE;
            changeLoginWay();
        }
        m_EtMobile.setText(phoneNumber);
        if (!TextUtils.isEmpty(countryCode)) {
            this.updateCountry(countryCode);
        }
        BaseApplication.getInstance().getCurrentActivity().showKeyboardDelayed(m_EtPassword);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (m_EtMobile != null) {
                m_EtMobile.requestFocus();
            }
            if (m_tvCountry != null) {
                // The cached code is removed as soon as it is read, so a country left there is
                // applied once, on the next time the page becomes visible.
                String countryCode = PrefCache.getInstance().getCache("SchoolCountryCode", "");
                PrefCache.getInstance().removeCached("SchoolCountryCode");
                if (!TextUtils.isEmpty(countryCode)) {
                    this.updateCountry(countryCode);
                }
            }
        }
    }

    public void showThirdPartyLogin(RelativeLayout wechatLayout, RelativeLayout qqLayout,
        RelativeLayout facebookLayout, View rootView) {
        // Each visible button width is (width - totalMargin - 2 * padding) / 2. For example, a
        // width of 1080, a totalMargin of 75 and a padding of 90 give (1080 - 75 - 180) / 2 =
        // 412.5, which is cast to 412.
        float width = BaseApplication.getInstance().getDpWidth();
        float totalMargin = CommonUtils.dpToPx(25);
        float padding = CommonUtils.dpToPx(30);
        float buttonWidth = (width - totalMargin - padding * 2) / 2;
        if (AppSettings.getRegion2().isChina()) {
            MainActivity activity = ForexApplication.getInstance2().getMainActivity();
            boolean isQQAllowed = activity.isLoginAllowed(UserType.QQ);
            boolean isWeChatAllowed = activity.isLoginAllowed(UserType.WeChat);
            facebookLayout.setVisibility(View.GONE);

            qqLayout.setVisibility(isQQAllowed ? View.VISIBLE : View.GONE);
            wechatLayout.setVisibility(isWeChatAllowed ? View.VISIBLE : View.GONE);
            // When neither QQ nor WeChat is allowed, the whole third-party area is hidden, and no
            // sizing is done.
            if (!isQQAllowed && !isWeChatAllowed) {
                rootView.setVisibility(View.GONE);
            } else {

                LinearLayout.LayoutParams qqParams = (LinearLayout.LayoutParams) qqLayout.getLayoutParams();
                LinearLayout.LayoutParams wechatParams = (LinearLayout.LayoutParams) wechatLayout.getLayoutParams();
                // A weight of 0 makes the fixed width take effect instead of the layout weight.
                qqParams.width = (int) buttonWidth;
                qqParams.weight = 0;
                wechatParams.width = (int) buttonWidth;
                wechatParams.weight = 0;

                // With only one button allowed, only that button's params are applied; it keeps
                // the computed width and no side margin.
                if (isQQAllowed && !isWeChatAllowed) {
                    qqLayout.setLayoutParams(qqParams);
                } else if (!isQQAllowed && isWeChatAllowed) {
                    wechatLayout.setLayoutParams(wechatParams);
                } else if (isQQAllowed && isWeChatAllowed) {
                    // With both buttons allowed, half of totalMargin goes on QQ's left and half on
                    // WeChat's right.
                    qqParams.leftMargin = (int) (totalMargin / 2);
                    qqLayout.setLayoutParams(qqParams);
                    wechatParams.rightMargin = (int) (totalMargin / 2);
                    wechatLayout.setLayoutParams(wechatParams);
                }
            }
        } else {
            // Outside China only Facebook is offered, and it gets the same computed width.
            qqLayout.setVisibility(View.GONE);
            wechatLayout.setVisibility(View.GONE);
            facebookLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) facebookLayout.getLayoutParams();
            params.width = (int) buttonWidth;
            params.weight = 0;
            facebookLayout.setLayoutParams(params);
        }
    }

    /**
     * One watcher class serves both fields. Each change recomputes both clear icons and the login
     * button state from both fields, so the button is enabled only when neither field is empty.
     */
    class MyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            m_IvClearPassword.setVisibility(m_EtPassword.length() > 0 ? View.VISIBLE : View.GONE);
            m_IvClear.setVisibility(m_EtMobile.getText().length() > 0 ? View.VISIBLE : View.GONE);
            checkBtnLoginEnable(m_EtMobile.getText().length() > 0 && m_EtPassword.getText().length() > 0);
        }
    }

    /**
     * Any result clears isRequest at once. REGISTER results feed the two-part third-party sign-up;
     * every other type either navigates through RESULT_OK and records analytics, or reports a
     * failure through MSG_ERROR.
     */
    public void onEvent(LoginResultEvent event) {
        isRequest = false;
        if (event.type == AccountEventType.REGISTER) {
            if (event.success) {
                m_createLoginFinished = true;
                if (m_socialLoginFinished && m_createLoginFinished) {
                    m_socialLoginFinished = false;
                    m_createLoginFinished = false;
                    // sync the complete.
                    Message msg = Message.obtain();
                    msg.what = CREATE_LOGIN;
                    m_Handler.sendMessage(msg);
                }
            } else {
                // A failed REGISTER leaves m_socialLoginFinished as it was, and no CREATE_LOGIN is
                // sent.
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.obj = event.message;
                m_Handler.sendMessage(msg);
            }
        } else {
            if (event.isLoginSuccess()) {
                Message okMsg = Message.obtain();
                okMsg.what = RESULT_OK;
                m_Handler.sendMessage(okMsg);
                this.doLoginSucessStat();
            } else {
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.obj = event.message;
                m_Handler.sendMessage(msg);
            }
        }
    }

    /**
     * Marks the social half as done. CREATE_LOGIN is sent only if a successful REGISTER result has
     * already arrived; otherwise onEvent(LoginResultEvent) sends it later.
     */
    public void onEvent(WebLoginResultEvent event) {
        m_socialLoginFinished = true;
        if (m_socialLoginFinished && m_createLoginFinished) {
            m_socialLoginFinished = false;
            m_createLoginFinished = false;
            // sync the complete.
            Message msg = Message.obtain();
            msg.what = CREATE_LOGIN;
            m_Handler.sendMessage(msg);
        }
    }

    // After the profile has been set, remove the temporary photo and open the next page
    public void onEvent(SocialUserManager.UserProfileEvent event) {
        // Events of any other action type are ignored.
        if (event.type == SocialProfileManager.DataActionType.SETTER) {
            if (m_uriImg != null) {
                m_uriImg.delete();
                m_uriImg = null;
            }
            BaseApplication.getInstance().getNetworkManager().hideTransition();
            ForexApplication.getInstance2().getNetworkManager()
                    .showView(70006, null, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // These unregister the three buses that onResume registered with, so no onEvent method
        // runs while the fragment is paused.
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().getEventBus().register(this);
    }

    /**
     * Starts the provider's login through MainActivity. On success it picks the primary id, the
     * secondary id and the user type to send to the store. For WeChat the primary id is unionid,
     * the secondary is id, and the type becomes WeChatUnion. For Facebook the primary is the
     * email, and the type becomes FaceBookUnion only when an email exists. For QQ both ids are the
     * same id.
     */
    protected final void thirdPartyLogin(final UserType pType) {
        MainActivity activity = ForexApplication.getInstance2().getMainActivity();
        activity.startLogin(pType, new MainActivity.LoginProfileCallback() {
            @Override
            public void onSuccess(Map<String, String> userProfile) {
                BaseApplication.getInstance().getNetworkManager().hideTransition();

                String id = userProfile.get("id");

                String dualId = null;

                UserType dualType = pType;
                if (pType == LoginCenter.UserType.WeChat) {
                    id = userProfile.get("unionid");
                    dualId = userProfile.get("id");
                    dualType = LoginCenter.UserType.WeChatUnion;
                } else if (pType == LoginCenter.UserType.FaceBook) {
                    // Use the email as id when present; the Facebook id becomes the second id
                    id = userProfile.get("email");
                    dualId = userProfile.get("id");
                    if (!TextUtils.isEmpty(id)) {
                        dualType = LoginCenter.UserType.FaceBookUnion;
                    }
                } else if (pType == LoginCenter.UserType.QQ) {
                    dualId = id;
                }

                // The preference key uses the primary id when it is present. For example, a
                // Facebook user with no email is keyed by the Facebook id.
                if (!TextUtils.isEmpty(id)) {
                    setThirdInfo(dualType, id, userProfile);
                } else {

                    setThirdInfo(dualType, dualId, userProfile);
                }
                // setThirdInfo must run before this call, because the REGISTER and social events
                // that follow rely on m_ThirdPartyMap and m_strThirdPartyImg.
                DataManager.getInstance().getStore().loginThirdParty(dualType, id, dualId);
            }
        });

    }

    /**
     * Saves the username under "ThirdPartyName" plus the type's id string plus the lower-cased
     * userId, so userId must not be null. It then keeps the type, photo URL and profile map for
     * CREATE_LOGIN.
     */
    public void setThirdInfo(UserType t, String userId, Map<String, String> info) {
        PrefCache.getInstance().putPref(
                "ThirdPartyName" + t.getIDString() + userId.toLowerCase(),
                info.get("username"), PrefConstants.cacheName);
        m_uType = t;
        m_strThirdPartyImg = info.get("serving_url");
        m_ThirdPartyMap = info;
        // Each profile entry is copied into m_Bundle, overwriting any key of the same name, so
        // RESULT_OK forwards them to the reopened page.
        m_Bundle.putSerializable(ThirdPartyType, t);
        if (info != null) {
            Set<Entry<String, String>> entrySet = info.entrySet();
            Iterator<Entry<String, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Entry<String, String> next = iterator.next();
                m_Bundle.putString(next.getKey(), next.getValue());
            }
        }
    }

    /**
     * Records a LoginSuccess analytics event: third-party types are checked first and return
     * early; otherwise the login type selects the Phone or FDTid label, and any other type records
     * nothing.
     */
    private void doLoginSucessStat() {
        LoginCenter center = ForexApplication.getInstance2().getDataManager().getStore();
        UserType uType = center.getUserType();
        String from = null;
        if (uType == UserType.FaceBook || uType == UserType.FaceBookUnion) {
            from = "FB";
        } else if (uType == UserType.QQ) {
            from = "QQ";
        } else if (uType == UserType.WeChat || uType == UserType.WeChatUnion) {
            from = "Wechat";
        }

        if (!TextUtils.isEmpty(from)) {
            BaseApplication.getInstance().trackLogin(AppDefine.AnalyticsEventClass.ThirdPartyLogin,
                    AppDefine.AnalyticsActionClass.LoginSuccess.getName(), from);
            return;
        }

        LoginType type = center.getLoginType();
        if (type == LoginType.PHONE) {
            BaseApplication.getInstance().trackLogin(AppDefine.AnalyticsEventClass.FDTidLogin,
                    AppDefine.AnalyticsActionClass.LoginSuccess.getName(),
                    "Phone");
        } else if (type == LoginType.ID_EMAIL) {
            BaseApplication.getInstance().trackLogin(AppDefine.AnalyticsEventClass.FDTidLogin,
                    AppDefine.AnalyticsActionClass.LoginSuccess.getName(),
                    "FDTid");
        }
    }

    @Override
    public void onClick(View v) {
        // Opens view 70010 for the country row, or starts the matching provider login for the QQ,
        // WeChat and Facebook rows; other ids do nothing.
        if (v.getId() == R.id.country_container) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromeditfile", false);
            BaseApplication.getInstance().getNetworkManager().showView(70010, bundle, false);
        } else if (v.getId() == R.id.rl_login_by_qq) {
            thirdPartyLogin(UserType.QQ);
        } else if (v.getId() == R.id.rl_login_by_wechat) {
            thirdPartyLogin(UserType.WeChat);
        } else if (v.getId() == R.id.rl_login_by_facebook) {
            thirdPartyLogin(UserType.FaceBook);
        }
    }
}
