/*
 * Hosts the login screen as three child fragments (index, sign-in, sign-up) inside one scroll
 * view, showing one page and hiding the other two. The children report user actions through the
 * LoginEvent listener built in onCreate. Login and register results arrive as onEvent calls while
 * the fragment is registered on three event buses, between onResume and onPause. Those calls post
 * message codes to m_Handler, which drives navigation on the thread that ran onCreate. A
 * third-party login stores the returned profile fields; a successful register event then sends
 * them to the social manager, first downloading the profile image on a worker thread when an image
 * URL was returned.
 */
package com.gallerex.fragments;

import com.gallerex.common.preference.PrefCache;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.gallerex.common.d_2;
import com.gallerex.core.manager.data.b.a_2;
import com.gallerex.core.manager.data.social.manager.v;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Country_Codes;
import com.gallerex.thridparty.SmsVerify;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Implements Popup_Country_Interface so the country popup opened from showCountryPopup reports the
 * chosen country to onSelected.
 */
public class Fragment_Login_New extends BaseFragment implements Popup_Country_Codes.Popup_Country_Interface {
    /**
     * Set only when switching to sign-in; the next onGlobalLayout pass clears it and returns
     * early, so the layout caused by the page switch itself does not trigger a scroll.
     */
    private boolean m_bOnChange;
    /**
     * Created once in initFragment or found by tag after recreation; changeContent and the click
     * handlers assume all three are non-null and already added.
     */
    private Fragment m_fragmentIndex, m_fragmentSignIn, m_fragmentSignUp;
    LoginEvent m_loginEvent;
    private ImageView m_imgBack;
    private ImageView m_imgClose;
    private ScrollView m_scrollView;

    /**
     * Message codes handled by m_Handler; events and the third-party flow post them instead of
     * navigating directly.
     */
    public static final int RESULT_OK = 222, MSG_ERROR = 111, RESET_PASSWORD = 333, CREATE_LOGIN = 444;
    /**
     * LOGIN_PAGE_MODE is the argument key read once in onCreateView to pick the starting page; the
     * key is removed afterwards.
     */
    public static final String LOGIN_PAGE_MODE = "LoginPageMode", ThirdPartyType = "ThirdPartyType";

    /**
     * Each tag doubles as the child fragment tag used for adding and finding the three pages.
     */
    public enum LoginPageMode {
        INDEX("index"),
        SIGNIN("signin"),
        SIGNUP("signup"),;

        String m_strTag;

        LoginPageMode(String strTag) {
            m_strTag = strTag;
        }

        /**
         * Anything other than "signin" or "signup" maps to INDEX, e.g. "" gives INDEX; a null tag
         * would throw NullPointerException at equals.
         */
        public static LoginPageMode getValue(String strTag) {
            return strTag.equals(SIGNIN.toString()) ? SIGNIN : strTag.equals(SIGNUP.toString()) ? SIGNUP : INDEX;
        }

        @Override
        public String toString() {
            return m_strTag;
        }
    }

    /**
     * Holds the fragment arguments, or a new Bundle if there are none, and is passed to every
     * showView call, so keys put here (VerifyTag, IsFromSignup) travel to later views.
     */
    private Bundle m_Bundle = null;
    private Handler m_Handler = null;

    /**
     * Hides the keyboard, resets the scroll position, then shows exactly one child and hides the
     * other two in a single transaction. The back icon is shown on sub-pages and the close icon on
     * the index page.
     */
    private void changeContent(LoginPageMode enPage) {
        BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Resets before switching so the new page starts at the top rather than at the previous
        // page's offset.
        m_scrollView.scrollTo(0, 0);
        switch (enPage) {
            case INDEX:
                m_imgBack.setVisibility(View.INVISIBLE);
                m_imgClose.setVisibility(View.VISIBLE);
                transaction.show(m_fragmentIndex);
                transaction.hide(m_fragmentSignIn);
                transaction.hide(m_fragmentSignUp);
                transaction.commit();
                break;
            case SIGNIN:
                m_bOnChange = true;
                m_imgBack.setVisibility(View.VISIBLE);
                m_imgClose.setVisibility(View.INVISIBLE);
                transaction.hide(m_fragmentIndex);
                transaction.show(m_fragmentSignIn);
                transaction.hide(m_fragmentSignUp);
                transaction.commit();
                break;
            case SIGNUP:
                // Moving to sign-up drops any cached "DeepLink" entry.
                PrefCache.getInstance().removeCached("DeepLink");
                m_imgBack.setVisibility(View.VISIBLE);
                m_imgClose.setVisibility(View.INVISIBLE);
                transaction.hide(m_fragmentIndex);
                transaction.hide(m_fragmentSignIn);
                transaction.show(m_fragmentSignUp);
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Filled by the thirdPartyLogin callback; null values are passed as "" when registering with
     * the social manager.
     */
    private String m_strThirdPartyID, m_strThirdPartyName, m_strThirdPartyEmail,
            m_strThirdPartyGender, m_strThirdPartyImg;

    private a_2.m m_enThirdPartyType;

    /**
     * Reads the whole response byte by byte into a growable buffer (initial capacity 50), then
     * writes it to Download/TempPhoto/temp.png on external storage, overwriting the previous file.
     * Any MalformedURLException or IOException is logged and yields null, which CREATE_LOGIN
     * treats as no image.
     */
    private File downloadUserImage(boolean blnHttps) {
        try {
            URL url = new URL(m_strThirdPartyImg);
            String strFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/TempPhoto";
            File f = new File(strFilePath);
            // The mkdirs result is not checked; if the folder cannot be made, FileOutputStream
            // throws FileNotFoundException and the method returns null.
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(f, "temp.png");
            InputStream is = null;
            if (blnHttps) {
                HttpsURLConnection uc = (HttpsURLConnection) url.openConnection();
                is = uc.getInputStream();
            } else {
                URLConnection ucon = url.openConnection();
                is = ucon.getInputStream();
            }

            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            try {
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                // Closing in finally releases the connection stream even when a read fails
                // partway.
                bis.close();
            }

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
            return file;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Kept after registration so onEvent(v.k) can delete the temporary image.
     */
    private File m_uriImg = null;

    /**
     * Builds the listener every child uses, then reuses children found by tag or creates new ones.
     */
    private void initFragment() {
        LoginEvent loginEvent = new LoginEvent() {
            @Override
            public void switchContent(LoginPageMode enPage) {
                changeContent(enPage);
            }

            @Override
            public void login(String strLoginID, String strLoginPswd) {
                // The ID is checked before the password, so at most one toast is shown and no
                // request is sent.
                if (strLoginID.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.login_no_id), Toast.LENGTH_LONG).show();
                    return;
                } else if (strLoginPswd.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.login_no_pswd), Toast.LENGTH_LONG).show();
                    return;
                }
                // Sends email-type credentials; the result comes back through onEvent(a_2.c_2)
                // while a transition is shown.
                ForexApplication.getInstance2().getDataManager().g().a(a_2.j.ID_EMAIL, strLoginID, strLoginPswd);
                BaseApplication.getInstance().getNetworkManager().showTransition(false);
            }

            @Override
            public void verify(SmsVerify enVerifyTag) {
                // The tag is stored in the shared bundle so view 99999 can read it.
                m_Bundle.putSerializable("VerifyTag", enVerifyTag);
                BaseApplication.getInstance().getNetworkManager().showView(99999, m_Bundle, false);
            }

            @Override
            public void forgotPassword() {
                BaseApplication.getInstance().getNetworkManager().showView(99986, m_Bundle, false);
            }

            @Override
            public void showCountryPopup(String strCountryCode, com.gallerex.core.a.a_2 iPopupPhoneCodePreviewObj) {
                // This fragment is passed as the Popup_Country_Interface, so the selection lands
                // in onSelected; the country is preselected after show.
                Popup_Country_Codes popup = new Popup_Country_Codes(Fragment_Login_New.this, iPopupPhoneCodePreviewObj);
                popup.show();
                popup.selectCountry(strCountryCode);
            }
        };

        m_loginEvent = loginEvent;
        // Children restored with this fragment are kept; they take the listener from m_loginEvent.
        m_fragmentIndex = getChildFragmentManager().findFragmentByTag(LoginPageMode.INDEX.toString());
        m_fragmentSignUp = getChildFragmentManager().findFragmentByTag(LoginPageMode.SIGNUP.toString());
        m_fragmentSignIn = getChildFragmentManager().findFragmentByTag(LoginPageMode.SIGNIN.toString());
        // Only the index tag is tested: when it is found, the sign-in and sign-up lookups are
        // taken as found too.
        if (m_fragmentIndex == null) {
            m_fragmentIndex = new Fragment_Login_Index(loginEvent);
            m_fragmentSignUp = new Fragment_Login_Signup(loginEvent);
            // The sign-up child receives the shared bundle as its arguments.
            m_fragmentSignUp.setArguments(m_Bundle);
            m_fragmentSignIn = new Fragment_Login_SignIn(loginEvent);
        }
    }

    /**
     * Default provider for button one; subclasses override to change it.
     */
    protected void customThirdParty1() {
        thirdPartyLogin(a_2.m.FaceBook);
    }

    protected void customThirdParty2() {
        thirdPartyLogin(a_2.m.Twitter);
    }

    /**
     * Sets the two button images and hides button two, so only button one is shown by default.
     */
    protected void customView(View view) {
        ((ImageView) view.findViewById(R.id.login_thirdparty_btn1))
                .setImageResource(R.drawable.btn_signin_facebook);
        ((ImageView) view.findViewById(R.id.login_thirdparty_btn2))
                .setImageResource(R.drawable.btn_signin_twitter);
        ((ImageView) view.findViewById(R.id.login_thirdparty_btn2))
                .setVisibility(View.GONE);
    }

    @Override
    public boolean checkDeepLink() {
        return false;
    }

    /**
     * Returns true (back consumed) from any sub-page by going to the index page. From the index
     * page it clears the cached deep link and returns false so the caller handles back.
     */
    @Override
    public boolean onBackPress() {
        if (m_fragmentIndex.isHidden()) {
            changeContent(LoginPageMode.INDEX);
            return true;
        }
        PrefCache.getInstance().removeCached("DeepLink");
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Bundle = getArguments();
        if (m_Bundle == null) {
            m_Bundle = new Bundle();
        }
        // Must run before onCreateView, which adds the children and calls changeContent on them.
        initFragment();

        // Created with no explicit looper, so it runs on the thread that called onCreate; every
        // onEvent path reaches navigation through it.
        m_Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CREATE_LOGIN:
                        BaseApplication.getInstance().getNetworkManager().showTransition(false);
                        // Without an image URL, registration happens at once with a null image.
                        if (m_strThirdPartyImg == null) {
                            ForexApplication.getInstance2().getSocialManager().p().a(m_strThirdPartyName == null ? "" : m_strThirdPartyName, "", "", "", "",
                                    m_strThirdPartyEmail == null ? "" : m_strThirdPartyEmail, "", "",
                                    m_strThirdPartyGender == null ? "" : m_strThirdPartyGender, null, null);
                        } else {
                            // Download the third-party profile picture in the background, then register with it
                            new Thread(new Runnable() {

                                // This field is initialized when the Runnable is constructed,
                                // inside handleMessage, so it is bound to the same thread as
                                // m_Handler and the registration calls below run there, not on the
                                // worker.
                                Handler handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // A null result means the download failed; registration
                                        // goes ahead without an image.
                                        if (msg.obj == null) {
                                            ForexApplication.getInstance2().getSocialManager().p().a(m_strThirdPartyName == null ? "" : m_strThirdPartyName, "", "", "", "",
                                                    m_strThirdPartyEmail == null ? "" : m_strThirdPartyEmail, "", "",
                                                    m_strThirdPartyGender == null ? "" : m_strThirdPartyGender, null, null);
                                        } else {
                                            // Stored so the temporary file can be deleted once
                                            // onEvent(v.k) arrives.
                                            m_uriImg = (File) msg.obj;
                                            ForexApplication.getInstance2().getSocialManager().p().a(m_strThirdPartyName == null ? "" : m_strThirdPartyName, "", "", "", "",
                                                    m_strThirdPartyEmail == null ? "" : m_strThirdPartyEmail, "", "",
                                                    m_strThirdPartyGender == null ? "" : m_strThirdPartyGender, Uri.fromFile(m_uriImg), null);
                                        }
                                    }
                                };

                                @Override
                                public void run() {
                                    // Gives the worker a looper; quit is called before loop, so
                                    // loop returns at once and the thread ends after posting the
                                    // result.
                                    Looper.prepare();
                                    Message msg = new Message();
                                    // Only URLs starting with that prefix take the
                                    // HttpsURLConnection path; all others use a plain
                                    // URLConnection.
                                    msg.obj = downloadUserImage(m_strThirdPartyImg.startsWith("https://graph.facebook.com/"));
                                    handler.sendMessage(msg);
                                    Looper.myLooper().quit();
                                    Looper.loop();
                                }
                            }).start();
                        }
                        break;
                    case MSG_ERROR:
                        // Leaves the current view on any failure.
                        BaseApplication.getInstance().getNetworkManager().navigateBack();
                        break;
                    case RESULT_OK:
                        // An optional tab chosen before navigating; a non-numeric value such as
                        // "abc" is logged and tab selection is skipped.
                        String strTabIndex = m_Bundle.getString("TabIndex");
                        if (strTabIndex != null) {
                            try {
                                int tabIndex = Integer.valueOf(strTabIndex);
                                BaseApplication.getInstance().getNetworkManager().selectTabByIndex(tabIndex);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // getInt gives 0 when the key is missing, which leads to hideTransition().
                        int nViewID = m_Bundle.getInt("ViewID");
                        // A positive ID opens that view, e.g. 5 calls showView(5, ...); zero or
                        // negative values close the transition instead.
                        if (nViewID > 0) {
                            BaseApplication.getInstance().getNetworkManager().showView(nViewID, m_Bundle, false);
                        } else {
                            // With -99999, hideTransition() is skipped when the pending deep link is handled.
                            if (nViewID == -99999 && BaseApplication.getInstance().getNetworkManager().handlePendingDeepLink()) {
                                return;
                            }
                            BaseApplication.getInstance().getNetworkManager().hideTransition();
                        }
                        break;
                    case RESET_PASSWORD:
                        BaseApplication.getInstance().getNetworkManager().showView(99987, m_Bundle, false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Full screen height in pixels, compared against field positions in onGlobalLayout.
        DisplayMetrics dm = new DisplayMetrics();
        BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_nScreenHeight = dm.heightPixels;

        View view = inflater.inflate(R.layout.login_main_new_new, null);
        m_scrollView = (ScrollView) view.findViewById(R.id.login_main_scroll);
        m_imgBack = (ImageView) view.findViewById(R.id.login_main_img_back);
        m_imgClose = (ImageView) view.findViewById(R.id.login_main_img_close);
        m_imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a sub-page is showing; on the index page the back icon is
                // invisible anyway.
                if (m_fragmentIndex.isHidden()) {
                    changeContent(LoginPageMode.INDEX);
                }
            }
        });
        m_imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefCache.getInstance().removeCached("DeepLink");
                BaseApplication.getInstance().getNetworkManager().hideTransition();
            }
        });
        customView(view);
        // Children are added only when absent, so a recreated fragment whose children were
        // restored does not add duplicates.
        if (getChildFragmentManager().findFragmentByTag(LoginPageMode.INDEX.toString()) == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.login_main_container, m_fragmentIndex, LoginPageMode.INDEX.toString());
            transaction.add(R.id.login_main_container, m_fragmentSignIn, LoginPageMode.SIGNIN.toString());
            transaction.add(R.id.login_main_container, m_fragmentSignUp, LoginPageMode.SIGNUP.toString());
            transaction.commit();
        }

        // Example: "signup" opens the sign-up page, while a missing key defaults to "" and opens
        // the index page.
        changeContent(LoginPageMode.getValue(m_Bundle.getString(LOGIN_PAGE_MODE, "")));
        // Removed so later view creations start on the index page instead of repeating the
        // requested page.
        m_Bundle.remove(LOGIN_PAGE_MODE);

        view.findViewById(R.id.login_thirdparty_btn1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customThirdParty1();
            }
        });


        view.findViewById(R.id.login_thirdparty_btn2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customThirdParty2();
            }
        });

        // When the user is already logged in, the login screen is skipped: after the view is
        // attached, the optional tab is selected and the requested view shown.
        if (ForexApplication.getInstance2().getDataManager().g().v() == a_2.i.LOGIN_OK) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    String strTabIndex = m_Bundle.getString("TabIndex");
                    if (strTabIndex != null) {
                        try {
                            int tabIndex = Integer.valueOf(strTabIndex);
                            BaseApplication.getInstance().getNetworkManager().selectTabByIndex(tabIndex);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Unlike RESULT_OK there is no positive check here, so a missing ViewID passes
                    // 0 to showView.
                    BaseApplication.getInstance().getNetworkManager().showView(m_Bundle.getInt("ViewID"), m_Bundle, false);
                }
            });
        }
        return view;
    }

    @Override
    public void loginOK() {
    }

    /**
     * For REGISTER events success is read from field b; for other events from a(). On failure
     * field d is attached as the message object.
     */
    public void onEvent(a_2.c_2 pEventLogin) {
        if (pEventLogin.a == a_2.h.REGISTER) {
            if (pEventLogin.b) {
                Message msg = Message.obtain();
                msg.what = CREATE_LOGIN;
                m_Handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.obj = pEventLogin.d;
                m_Handler.sendMessage(msg);
            }
        } else {
            if (pEventLogin.a()) {
                Message msg = Message.obtain();
                msg.what = RESULT_OK;
                m_Handler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = MSG_ERROR;
                msg.obj = pEventLogin.d;
                m_Handler.sendMessage(msg);
            }
        }
    }

    /**
     * Only LOGIN_FAIL and LOGIN_TIMEOUT post a message; other values post nothing.
     */
    public void onEvent(a_2.d_2 pEventLoginTimeout) {
        Message msg = Message.obtain();
        switch (pEventLoginTimeout.a) {
            case LOGIN_FAIL:
                msg.what = MSG_ERROR;
                msg.obj = pEventLoginTimeout.a.toString();
                m_Handler.sendMessage(msg);
                break;
            case LOGIN_TIMEOUT:
                msg.what = MSG_ERROR;
                msg.obj = pEventLoginTimeout.a.toString();
                m_Handler.sendMessage(msg);
                break;
        }
    }

    /**
     * Runs on the UI thread only while the fragment has an activity and a view; it navigates back,
     * then passes the update to the sign-up page if that page is visible.
     */
    public void onEvent(final a_2.l pPhoneUsage) {
        final Activity pActivity = getActivity();
        if (pActivity != null && getView() != null) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                    if (!m_fragmentSignUp.isHidden()) {
                        ((Fragment_Login_Signup) m_fragmentSignUp).phoneUsageUpdate(pPhoneUsage);
                    }
                }
            });
        }
    }

    /**
     * Deletes and forgets the temporary profile image, calls b_2.b().g().w(), navigates back and
     * asks whether to edit the profile: yes opens 99982 with IsFromSignup set, no opens 99995.
     */
    public void onEvent(v.k pEvent) {
        if (m_uriImg != null) {
            m_uriImg.delete();
            m_uriImg = null;
        }
        com.gallerex.core.manager.data.b_2.b().g().w();
        BaseApplication.getInstance().getNetworkManager().navigateBack();
        BaseApplication.getInstance().getCurrentActivity().showMessage(null, BaseApplication.getInstance().getResources().getString(R.string.sign_up_go_editprofile_msg), 3, new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_Bundle.putBoolean("IsFromSignup", true);
                BaseApplication.getInstance().getNetworkManager().showView(99982, m_Bundle, false);
            }
        }), new BaseActivity.DialogOption(BaseApplication.getInstance().getResources().getString(R.string.edit_profile_dialog_no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseApplication.getInstance().getNetworkManager().showView(99995, m_Bundle, false);
            }
        }));
    }

    /**
     * Unregisters from the three buses so no events reach the fragment while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getDataManager().g().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().p().getEventBus().b(this);
        ForexApplication.getInstance2().getSocialManager().e().getEventBus().b(this);
    }

    /**
     * Registers on the data manager's bus and two social manager buses; each onEvent overload
     * receives its event type only while resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getDataManager().g().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().p().getEventBus().a(this);
        ForexApplication.getInstance2().getSocialManager().e().getEventBus().a(this);
    }

    /**
     * Passes the popup selection to the sign-up child; the cast assumes that child is a
     * Fragment_Login_Signup.
     */
    @Override
    public void onSelected(int nIndex, String strCountryZh, String strCountryEn, String strDialCode) {
        ((Fragment_Login_Signup) m_fragmentSignUp).changeCountry(nIndex, strCountryZh, strCountryEn, strDialCode);
    }

    // Scrolls the sign-in fields into view when the soft keyboard shrinks the layout
    private ViewTreeObserver.OnGlobalLayoutListener m_listenerGlobal = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Acts only when sign-in is visible and its top field exists. If the field's bottom is
        // more than d_2.a(50.0F) above the screen height, it scrolls to the field's top offset;
        // otherwise it scrolls back to 0. Example: screen 1920, bottom 1000 gives a gap of 920, so
        // it scrolls; bottom 1920 scrolls to 0.
        @Override
        public void onGlobalLayout() {
            if (m_bOnChange) {
                m_bOnChange = false;
                return;
            }
            if (m_fragmentSignIn.isHidden()) {
                return;
            }

            View layout = ((Fragment_Login_SignIn) m_fragmentSignIn).getTopEditText();
            if (layout == null) {
                return;
            }
            int[] location = new int[2];
            layout.getLocationOnScreen(location);
            Rect rectView = new Rect(location[0], location[1], location[0] + layout.getWidth(), location[1] + layout.getHeight());
            if (rectView.bottom != m_nScreenHeight && (m_nScreenHeight - rectView.bottom) > d_2.a(50.0F)) {
                int nScroll = layout.getTop();
                m_scrollView.scrollTo(0, nScroll);
            } else {
                m_scrollView.scrollTo(0, 0);
            }
        }
    };

    private int m_nScreenHeight;

    /**
     * Attached from onStart and removed in onStop, so the listener is active only while the
     * fragment is started and has a view.
     */
    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(m_listenerGlobal);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        View view = getView();
        if (view != null) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(m_listenerGlobal);
        }
    }

    /**
     * Asks the main activity to run the provider's login; on success it stores id, email,
     * username, sex and serving_url from the returned map. Nothing is sent here; the stored values
     * are used when CREATE_LOGIN arrives.
     */
    protected final void thirdPartyLogin(final a_2.m enThirdPartyType) {
        ForexApplication.getInstance2().getMainActivity().startLogin(enThirdPartyType, new MainActivity.LoginProfileCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                m_strThirdPartyID = map.get("id");
                m_strThirdPartyEmail = map.get("email");
                m_strThirdPartyName = map.get("username");
                m_strThirdPartyGender = map.get("sex");
                m_strThirdPartyImg = map.get("serving_url");
                m_enThirdPartyType = enThirdPartyType;
            }
        });
    }

    /**
     * The callbacks each child page uses to switch pages, log in, verify, reset the password and
     * pick a country code.
     */
    public interface LoginEvent {
        public void switchContent(LoginPageMode enPage);

        public void login(String strLoginID, String strLoginPswd);

        public void verify(SmsVerify enVerifyTag);

        public void forgotPassword();

        public void showCountryPopup(String strCountryCode, com.gallerex.core.a.a_2 iPopupPhoneCodePreviewObj);
    }
}
