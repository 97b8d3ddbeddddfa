/*
 * Gives the app's screens a shared base: lifecycle handling, service-URL lookup from cached
 * preferences, deep-link capture, keyboard helpers, a reusable toast and several dialog helpers.
 * onCreate applies the theme, records any deep link from the launch intent in PrefCache, stores
 * screen metrics and creates the Handler that onDestroy later clears; onNewIntent records deep
 * links from later intents the same way. Dialogs come in three kinds: DialogButton lists drawn in
 * a custom layout by showListDialog, DialogOption buttons placed on an AlertDialog by the
 * seven-argument showMessage, which keeps it in alertDialog for onDestroy to dismiss, and a fixed
 * two-button layout in showTwoButtonDialog. Each of these posts its work with runOnUiThread, so it
 * may be called off the main thread. A back press goes first to the network manager's current
 * fragment, then to navigation or an exit prompt.
 */
package com.gallerex.app;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.core.manager.connect.BundleDownloader;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends OrientationActivity {

    protected BaseActivity activity;
    /**
     * Holds only the AlertDialog most recently built by the seven-argument showMessage; each call
     * overwrites it, and onDestroy dismisses and clears it. Dialogs from showListDialog and
     * showTwoButtonDialog are not kept here.
     */
    protected AlertDialog alertDialog;
    protected BundleDownloader connectManager;
    /**
     * While false, the seven-argument showMessage and the two-argument showMessage do nothing;
     * showListDialog and showTwoButtonDialog do not check it.
     */
    protected boolean dialogEnabled;
    /**
     * Created in onCreate, so getHandler returns null before then; onDestroy removes every pending
     * callback and message.
     */
    private Handler handler;
    /**
     * Starts false and is set true only by markResumed; nothing in this class sets it back.
     */
    protected boolean resumed;
    /**
     * Built on first use by showToast and reused for every later toast from this activity.
     */
    private Toast toast;

    /**
     * One button of the custom-layout dialog: its label, a style tag and an optional action run
     * before the dialog closes.
     */
    public static class DialogButton {

        DialogButton.DismissCallback callback;
        /**
         * Tag "0" selects the white button layout in createDialogButton and any other value the
         * blue one; a null or empty tag is stored as "0".
         */
        String tag;
        String text;

        /**
         * Looks the label up in the application resources; if the lookup throws, for example on an
         * unknown id, the label stays empty instead of the constructor failing.
         */
        public DialogButton(int textId, String buttonTag, DialogButton.DismissCallback callback) {
            this.text = "";
            this.tag = "";
            this.callback = null;

            try {
                this.text = BaseApplication.getInstance().getResources().getString(textId);
            } catch (Exception e) {
                this.text = "";
            }

            if (!TextUtils.isEmpty(buttonTag)) {
                this.tag = buttonTag;
            } else {
                this.tag = "0";
            }

            this.callback = callback;
        }

        /**
         * A null label is stored as an empty string, so the text is never null.
         */
        public DialogButton(String buttonText, String buttonTag, DialogButton.DismissCallback callback) {
            this.text = "";
            this.tag = "";
            this.callback = null;
            if (buttonText == null) {
                buttonText = "";
            }

            this.text = buttonText;
            if (!TextUtils.isEmpty(buttonTag)) {
                this.tag = buttonTag;
            } else {
                this.tag = "0";
            }

            this.callback = callback;
        }

        /**
         * createDialogButton calls this before dismissing, so beforeDismiss runs while the dialog
         * is still open; with no callback the click only closes the dialog.
         */
        public void performAction() {
            if (this.callback != null) {
                this.callback.beforeDismiss();
            }

        }

        public interface DismissCallback {
            void beforeDismiss();
        }
    }

    /**
     * Label and click listener for one AlertDialog button in the DialogOption forms of
     * showMessage; a null label is kept as an empty string and the listener is passed to the
     * builder as given.
     */
    public static class DialogOption {

        DialogInterface.OnClickListener listener;
        String text;

        public DialogOption(String optionText, DialogInterface.OnClickListener listener) {
            this.text = "";
            this.listener = null;
            if (optionText == null) {
                optionText = "";
            }

            this.text = optionText;
            this.listener = listener;
        }

        public DialogInterface.OnClickListener getListener() {
            return this.listener;
        }

        public String getText() {
            return this.text;
        }
    }

    protected BaseActivity() {
        this.dialogEnabled = true;
        this.resumed = false;
    }

    /**
     * Inflates the layout chosen by the tag and wires the click to run the button's callback first
     * and then dismiss the given dialog, so every footer button closes its dialog.
     */
    private Button createDialogButton(Dialog dialog, DialogButton button) {
        Button buttonView;
        if (button.tag.equals("0")) {
            buttonView = (Button)this.getLayoutInflater().inflate(R.layout.dialog_white_button, null);
        } else {
            buttonView = (Button)this.getLayoutInflater().inflate(R.layout.dialog_blue_button, null);
        }

        buttonView.setText(button.text);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.performAction();
                dialog.dismiss();
            }
        });
        buttonView.setVisibility(View.VISIBLE);
        return buttonView;
    }

    private void killAppProcesses(Context context) {
        // Called from onDestroy. Below API 8 it calls restartPackage directly; otherwise it starts
        // a thread named "Process Killer" that asks ActivityManager to kill this package's
        // background processes, so onDestroy does not wait, and any exception there is printed and
        // dropped.
        if (Build.VERSION.SDK_INT < 8) {
            ((ActivityManager)context.getSystemService("activity")).restartPackage(this.getPackageName());
        } else {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    ActivityManager manager = (ActivityManager)context.getSystemService("activity");

                    try {
                        manager.killBackgroundProcesses(BaseActivity.this.getPackageName());
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }, "Process Killer")).start();
        }
    }

    public static String getImBaseUrl() {
        // Strips "/apis/" from the social URL and appends "/im/": "host/apis/" becomes "host" and
        // then "host/im/".
        return getSocialUrl().replace("/apis/", "") + "/im/";
    }

    public static String getApiUrl() {
        String api = "";
        // The cached SOCIAL_HTTPS value is read only while the KET_HTTPS preference is true, which
        // is its default.
        if (PrefCache.getInstance().getPrefBool("KET_HTTPS", PrefConstants.cacheName, true)) {
            api = PrefCache.getInstance().getCache("SOCIAL_HTTPS", "");
        }

        // "/apis/" is appended only when not already present anywhere in the value, so "host"
        // becomes "host/apis/".
        if (!TextUtils.isEmpty(api) && !api.contains("/apis/")) {
            api = api + "/apis/";
        }

        // An empty or absent HTTPS value falls back to getSocialUrl.
        if (TextUtils.isEmpty(api)) {
            api = getSocialUrl();
        }

        return api;
    }

    public static String getSocialUrl() {
        String url = PrefCache.getInstance().getCache("SOCIAL", "");
        // The cached SOCIAL value wins over every default below; like getApiUrl, "/apis/" is added
        // only when the value does not already contain it.
        if (!TextUtils.isEmpty(url) && !url.contains("/apis/")) {
            url = url + "/apis/";
        }

        // Logs the cached value before any fallback, so an empty string logged here means the
        // defaults below are about to be used.
        LogUtils.debug("getSocialURL", url);
        if (TextUtils.isEmpty(url)) {
            // Without a cached value, China-region builds put the environment from the
            // KEY_LAST_ENV preference into the host name; an empty or "AUTO" value maps to PROD,
            // and the name is lower-cased, so "UAT" gives a host beginning "uat".
            if (AppSettings.getRegion2().isChina()) {
                String env = AppDefine.APP_Environment.PROD.toString();
                env = PrefCache.getInstance().getPref("KEY_LAST_ENV", AppSettings.getAppName(), env);
                if (TextUtils.isEmpty(env) || "AUTO".equalsIgnoreCase(env)) {
                    env = "PROD";
                }

                url = "http://" + env.toLowerCase() + ".region-cn.example" + "/apis/";
            } else {
                url = "http://prod.social-api.example" + "/apis/";
            }
            // the manifest's SocialUrl (the local web server, see README) takes the place of the hosts above
            url = AppSettings.readMetaData("SocialUrl", url);
        }

        return url;
    }

    public static String getSocialRootUrl() {
        // Returns the cached SOCIAL value with "apis/" removed, keeping the slash before it:
        // "host/apis/" gives "host/". It has no fallback to the defaults used by getSocialUrl.
        String url = PrefCache.getInstance().getCache("SOCIAL", "");
        if (!TextUtils.isEmpty(url) && url.contains("/apis/")) {
            url = url.replace("apis/", "");
        }

        return url;
    }

    private void initScreenMetrics() {
        // Stores the screen width in pixels and the display density in BaseApplication; onCreate
        // calls this before the content view is set.
        BaseApplication.setScreenSize(this.getResources().getDisplayMetrics().widthPixels, this.getResources()
                .getDisplayMetrics().density);
    }

    private void showExitConfirm() {
        // The "no" button (tag "0", white) only closes the dialog; the "yes" button (tag "1",
        // blue) finishes whichever activity BaseApplication reports as current, which need not be
        // this one.
        ArrayList buttonList = new ArrayList();
        buttonList.add(new DialogButton(this.getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_no")), "0", null));
        buttonList.add(new DialogButton(this.getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_yes")), "1", new DialogButton.DismissCallback() {
            @Override
            public void beforeDismiss() {
                BaseApplication.getInstance().getCurrentActivity().finish();
            }
        }));
        this.showMessage(this.getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_msg")), this.getString(ResourceCache.getStringId(BaseApplication.getInstance(), "leave_app")), buttonList, Gravity.CENTER);
    }

    /**
     * Resolves both ids through the application resources; an id of 0, or one whose lookup throws,
     * leaves that text null, so the AlertDialog omits the title or message. button1 becomes the
     * positive button and button2 the negative one.
     */
    public void showMessage(int titleId, int msgId, int gravity, BaseActivity.DialogOption button1, BaseActivity.DialogOption button2) {
        String title = null;
        String msg = null;
        if (titleId != 0) {
            try {
                title = BaseApplication.getInstance().getResources().getString(titleId);
            } catch (Exception e) {
                ;
            }
        }

        if (msgId != 0) {
            try {
                msg = BaseApplication.getInstance().getResources().getString(msgId);
            } catch (Exception e) {
                ;
            }
        }

        this.showMessage(title, msg, gravity, button1, button2);
    }

    protected abstract void initCommon();

    protected void handleDeepLink(Intent intent, boolean isLaunchIntent) {
        String scheme = intent.getDataString();
        String deepLink = "";
        // Only intents with both a data string and a scheme are read. For http and https links the
        // "deeplink" query parameter is stored, which Uri returns as null when absent; any other
        // scheme stores the whole data string under "DeepLink". A parse failure is printed and
        // skipped.
        if (scheme != null && intent.getScheme() != null) {
            try {
                Uri uri = Uri.parse(scheme);
                if (scheme.startsWith("http")) {
                    deepLink = uri.getQueryParameter("deeplink");
                } else {
                    deepLink = scheme;
                }

                PrefCache.getInstance().putCache("DeepLink", deepLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public boolean isDialogEnabled() {
        return this.dialogEnabled;
    }

    public BundleDownloader getConnectManager() {
        return this.connectManager;
    }

    public void markResumed() {
        this.resumed = true;
    }

    public void showKeyboardDelayed(final EditText editText) {
        // Posts after 100 ms on the field's own queue, then makes it focusable, requests focus and
        // asks for the soft keyboard; the input method needs the view to hold focus, so the focus
        // steps must come first.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                ((InputMethodManager)editText.getContext().getSystemService("input_method")).showSoftInput(editText, 0);
            }
        }, 100L);
    }

    /**
     * Before the app's first page opens, the start screens are taken off the back stack, so the
     * app page becomes the first entry.
     */
    public void prepareStartup() {
        hideSoftKeyboard();
        // A null name with the inclusive flag pops every back-stack entry, and the immediate form
        // runs now instead of being queued, so the next transaction starts from an empty stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showUpdateDialog() {
        // The left button (tag "0") only closes; the right button (tag "1") starts the version
        // manager's update check before the dialog closes. All four strings are looked up by name
        // through ResourceCache.
        ArrayList buttonList = new ArrayList();
        buttonList.add(new BaseActivity.DialogButton(this.getString(ResourceCache.getStringId(BaseApplication.getInstance(), "deeplink_update_btn_left")), "0", null));
        buttonList.add(new BaseActivity.DialogButton(this.getString(ResourceCache.getStringId(BaseApplication.getInstance(), "deeplink_update_btn_right")), "1",
                new DialogButton.DismissCallback() {
            @Override
            public void beforeDismiss() {
                ForexApplication.getInstance2().getSocialManager().getVersionManager().checkUpdate();
            }
        }));
        this.showMessage(this.getString(ResourceCache.getStringId(BaseApplication.getInstance(), "deeplink_update_title")),
                this.getString(ResourceCache.getStringId(BaseApplication.getInstance(), "deeplink_update_content")), buttonList, Gravity.CENTER);
    }

    public void openWebViewUrl(String url) {
        // A null or empty URL does nothing; otherwise the URL goes under the "WebViewUrlTag" key
        // to the network manager's showView, with its last argument false.
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("WebViewUrlTag", url);
            BaseApplication.getInstance().getNetworkManager().showView(86011, bundle, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // The theme is applied before super.onCreate so the window and every view created from
        // here on use it.
        this.setTheme(R.style.MainActivityStyle);
        super.onCreate(savedInstance);
        // Deep links from the launching intent are recorded before the layout exists; onNewIntent
        // records later ones.
        this.handleDeepLink(this.getIntent(), true);
        this.initScreenMetrics();
        this.setContentView(ResourceCache.getLayoutId(BaseApplication.getInstance(), "share_common_main"));
        this.handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        // Resets the ShowNoNetwork cache flag to "0" each time an activity of this type is
        // destroyed.
        PrefCache.getInstance().putCache("ShowNoNetwork", "0");
        this.killAppProcesses(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the launch one.
        this.setIntent(intent);
        this.handleDeepLink(intent, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewManager viewManager = BaseApplication.getInstance().getNetworkManager();
        // The network manager may be null at this point, so onInit runs only when one exists.
        if (viewManager != null) {
            viewManager.onInit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public Handler getHandler() {
        return this.handler;
    }

    public void hideSoftKeyboard() {
        // Flag 2 is HIDE_NOT_ALWAYS; with no focused view there is no window token to pass, so
        // nothing happens.
        if (this.getCurrentFocus() != null) {
            ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
        }

    }

    @Override
    public void onBackPressed() {
        this.hideSoftKeyboard();
        List<Fragment> frags = this.getSupportFragmentManager().getFragments();
        // The current fragment handles back first (the root page alone too: Fragment_Main asks to
        // leave). Only if it declines does the activity navigate back or ask to exit.
        if (frags != null && frags.size() >= 1) {
            // onBackPress returning true means the fragment consumed the press and nothing else
            // happens.
            if (!BaseApplication.getInstance().getNetworkManager().getCurrentFragment().onBackPress()) {
                // Exit is offered, instead of navigating back, when the current fragment is an
                // added tab ("IsAddTab" is "Y") or is the first fragment: the one at the bottom of
                // the back stack, tagged "0" (getFragments() holds only the shown page, as pages
                // replace each other).
                if (!BaseApplication.getInstance().getNetworkManager().getCurrentFragment().getMenuItem().getValue("IsAddTab").equals("Y") &&
                        !BaseApplication.getInstance().getNetworkManager().getCurrentFragment().equals(this.getSupportFragmentManager().findFragmentByTag("0"))) {
                    BaseApplication.getInstance().getNetworkManager().navigateBack();
                } else {
                    this.showExitConfirm();
                }
            }
        } else {
            // With no fragment the default back handling runs, and any exception it throws is
            // printed and dropped.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void showKeyboard(View view) {
        // Flag 1 is SHOW_IMPLICIT; a null view is ignored.
        if (view != null) {
            ((InputMethodManager)this.getSystemService("input_method")).showSoftInput(view, 1);
        }

    }

    public void showMessage(String title, CharSequence message, int gravity) {
        // Adds one OK button with tag "0" and passes on to the CharSequence-with-list overload,
        // which turns the message into a String.
        ArrayList buttonList = new ArrayList();
        buttonList.add(new BaseActivity.DialogButton(R.string.sys_ok, "0", (DialogButton.DismissCallback)null));
        this.showMessage(title, message, buttonList, gravity);
    }

    public void showMessage(final String title, final String message, final ArrayList<BaseActivity.DialogButton> buttonList, final int gravity, final DialogInterface.OnDismissListener dismissListener) {
        // An outside touch does not close this dialog, but since setCancelable is never called,
        // the back key still can.
        this.showListDialog(title, message, buttonList, gravity, dismissListener, false);
    }

    public void showListDialog(final String title, final String message, final ArrayList<BaseActivity.DialogButton> buttonList, final int gravity, final DialogInterface.OnDismissListener dismissListener, final boolean cancelable) {
        // Everything below runs on the UI thread, whatever thread called this.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(BaseActivity.this, R.style.FdtDialogDesignedStyle);
                if (dismissListener != null) {
                    dialog.setOnDismissListener(dismissListener);
                }

                dialog.setContentView(R.layout.dialog_fdt_style);
                TextView tv_title = (TextView)dialog.findViewById(R.id.tv_title);
                // The title view is filled and made visible only for a non-empty title.
                if (!TextUtils.isEmpty(title)) {
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(title);
                }
                ScrollView sv_msg = (ScrollView)dialog.findViewById(R.id.sv_msg);
                // An empty message hides the scroll area and gives the title 24 dp of bottom
                // padding in its place.
                if (!TextUtils.isEmpty(message)) {
                    TextView tv_msg = (TextView)dialog.findViewById(R.id.tv_msg);
                    tv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
                    tv_msg.setGravity(gravity);
                    tv_msg.setText(message);
                } else {
                    tv_title.setPadding(0, 0, 0, (int) CommonUtils.dpToPx(24.0F));
                    sv_msg.setVisibility(View.GONE);
                }
                LinearLayout dialogFooter = (LinearLayout)dialog.findViewById(R.id.dialog_footer);
                if (buttonList != null && !buttonList.isEmpty()) {
                    int buttonHeight = (int) CommonUtils.dpToPx(36.f);
                    // A single button gets a fixed 124 dp width with weight 0, so it keeps that
                    // size instead of filling the footer.
                    if (buttonList.size() == 1) {
                        BaseActivity.DialogButton button = buttonList.get(0);
                        Button buttonView = BaseActivity.this.createDialogButton(dialog, button);
                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) CommonUtils.dpToPx(124.0F), buttonHeight, 0.0F);
                        buttonView.setPadding(0, 0, 0, 0);
                        buttonView.setLayoutParams(parms);
                        dialogFooter.addView(buttonView);
                    } else {
                        // Several buttons share the width equally (width 0, weight 1), each 36 dp
                        // high, with an 8 dp right margin on all but the last: three buttons get
                        // margins of 8, 8 and 0 dp.
                        for (int i = 0; i < buttonList.size(); ++i) {
                            BaseActivity.DialogButton button = buttonList.get(i);
                            Button buttonView = BaseActivity.this.createDialogButton(dialog, button);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, buttonHeight, 1.0F);
                            params.rightMargin = i == buttonList.size() - 1 ? 0 : (int) CommonUtils.dpToPx(8.0F);
                            buttonView.setLayoutParams(params);
                            dialogFooter.addView(buttonView);
                        }
                    }
                } else {
                    // With no buttons the footer is hidden, so the dialog closes only by the back
                    // key or, when cancelable, an outside touch.
                    dialogFooter.setVisibility(View.GONE);
                }

                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.show();
            }
        });
    }

    /**
     * 两个按钮的弹框：listeners 第一个对应取消按钮，第二个对应确定按钮
     *
     * @param title 标题
     * @param message 消息
     * @param listeners 监听事件
     * @param dismissListener dismiss事件
     * @param cancelable touch是否cancelable
     */
    public void showTwoButtonDialog(final String title, final String message, final List<View.OnClickListener> listeners,
                                          final DialogInterface.OnDismissListener dismissListener, final boolean cancelable) {
        // The listeners are read at click time, each before the dialog is dismissed, so a list
        // with fewer than two entries throws only when the missing button is clicked.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(BaseActivity.this, R.style.FdtDialogDesignedStyle2);
                if (dismissListener != null) {
                    dialog.setOnDismissListener(dismissListener);
                }

                dialog.setContentView(R.layout.dialog_fdt_style4);
                TextView tv_title = (TextView)dialog.findViewById(R.id.tv_title);
                if (!TextUtils.isEmpty(title)) {
                    tv_title.setVisibility(View.VISIBLE);
                    tv_title.setText(title);
                }
                ScrollView sv_msg = (ScrollView)dialog.findViewById(R.id.sv_msg);
                if (!TextUtils.isEmpty(message)) {
                    TextView tv_msg = (TextView)dialog.findViewById(R.id.tv_msg);
                    tv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
                    // 17 is Gravity.CENTER; unlike showListDialog, this dialog always centers its
                    // message.
                    tv_msg.setGravity(17);
                    tv_msg.setText(message);
                } else {
                    tv_title.setPadding(0, 0, 0, (int) CommonUtils.dpToPx(24.0F));
                    sv_msg.setVisibility(View.GONE);
                }

                View btnCancel = dialog.findViewById(R.id.btn_Port_Cancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listeners.get(0).onClick(view);
                        dialog.dismiss();

                    }
                });
                View btnOK = dialog.findViewById(R.id.btn_Port_OK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listeners.get(1).onClick(view);
                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.show();
            }
        });
    }

    public void showMessage(final String title, final String message, final int gravity, final BaseActivity.DialogOption positiveButton, final BaseActivity.DialogOption negativeButton) {
        this.showMessage(title, message, gravity, positiveButton, null, negativeButton, null);
    }

    public void showMessage(final String title, final String message, final int gravity, final BaseActivity.DialogOption positiveButton, final BaseActivity.DialogOption neutralButton, final BaseActivity.DialogOption negativeButton) {
        this.showMessage(title, message, gravity, positiveButton, neutralButton, negativeButton, null);
    }

    public void showMessage(final String title, final String message, final int gravity, final BaseActivity.DialogOption positiveButton, final BaseActivity.DialogOption neutralButton, final BaseActivity.DialogOption negativeButton, final BaseActivity.DialogCustomizer customizer) {
        // dialogEnabled is checked when this is called, not when the posted runnable runs.
        if (this.dialogEnabled) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this, 4);
                    if (title != null) {
                        builder.setTitle(title);
                    }

                    if (message != null) {
                        builder.setMessage(message);
                    }

                    if (positiveButton != null) {
                        builder.setPositiveButton(positiveButton.getText(), positiveButton.getListener());
                    }

                    if (negativeButton != null) {
                        builder.setNegativeButton(negativeButton.getText(), negativeButton.getListener());
                    }

                    if (neutralButton != null) {
                        builder.setNeutralButton(neutralButton.getText(), neutralButton.getListener());
                    }

                    // With no buttons given, a close button is added so the dialog, which cannot
                    // be cancelled, can still be closed.
                    if (positiveButton == null && negativeButton == null && neutralButton == null) {
                        builder.setPositiveButton(ResourceCache.getStringId(BaseApplication.getInstance(), "btn_close"), null);
                    }

                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    // Kept for onDestroy; an earlier dialog still open is no longer tracked once
                    // this one replaces it.
                    BaseActivity.this.alertDialog = alertDialog;
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    // The message view and the title and button styling are reached only after
                    // show, because AlertDialog builds its views during show.
                    alertDialog.show();
                    TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                    messageView.setGravity(gravity);
                    // 18 dp is converted to pixels and passed with the pixel unit, so the text
                    // measures 18 dp on every density.
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(18.0F));
                    CommonUtils.setTitleDividerColor(alertDialog, getResources().getColor(R.color.sys_bg));
                    CommonUtils.setTitleStyle(alertDialog, 20, -1);
                    CommonUtils.setButtonTextSize(alertDialog, 14);
                    // The customizer runs last, so its changes override the default styling above.
                    if (customizer != null) {
                        customizer.customize(alertDialog);
                    }
                }
            });
        }

    }

    public void showMessage(final String title, final String message, final ArrayList<BaseActivity.DialogButton> buttonList, final int gravity) {
        // Passes no dismiss listener, ending in showListDialog with outside touches ignored.
        this.showMessage(title, message, buttonList, gravity, null);
    }

    public void showMessage(String title, String message, ArrayList<BaseActivity.DialogButton> buttonList) {
        // A null list falls back to a single OK button; either way the message is left-aligned.
        if (buttonList != null) {
            this.showMessage(title, message, buttonList, Gravity.LEFT);
        } else {
            this.showMessage(title, message, Gravity.LEFT);
        }

    }

    public void showMessage(String title, String message) {
        // Checks dialogEnabled itself because the custom-layout path it leads to does not; its one
        // close button's label is looked up by name.
        if (this.dialogEnabled) {
            ArrayList buttonList = new ArrayList();
            buttonList.add(new BaseActivity.DialogButton(ResourceCache.getStringId(BaseApplication.getInstance(), "btn_close"), "0",
                    (BaseActivity.DialogButton.DismissCallback)null));
            this.showMessage(title, message, buttonList);
        }

    }

    public void showMessage(String title, CharSequence message, ArrayList<BaseActivity.DialogButton> buttonList) {
        // As in the String form, a null list gives the single-OK dialog, here through the
        // CharSequence overload.
        if (buttonList != null) {
            this.showMessage(title, message, buttonList, Gravity.LEFT);
        } else {
            this.showMessage(title, message, Gravity.LEFT);
        }

    }

    public void showMessage(String title, CharSequence message, ArrayList<BaseActivity.DialogButton> buttonList, int gravity) {
        // Converts the message to a String, keeping null as null, and calls the String overload
        // that reaches showListDialog.
        this.showMessage(title, message == null ? null : message.toString(), buttonList, gravity);
    }

    public void showToast(String msg, boolean success) {
        // One toast is built on first use and then reused. Its view is the custom layout, and later
        // calls only update the text and icon.
        if (this.toast == null) {
            View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.toast_delete_post, null);
            this.toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_SHORT);
            // Duration 1 is LENGTH_LONG, replacing the short duration passed to makeText. The
            // toast is built on the application context rather than this activity.
            this.toast.setDuration(1);
            this.toast.setGravity(Gravity.CENTER, 0, 0);
            // a text toast has no view of its own to fill (Android 11+ targets, Robolectric)
            this.toast.setView(view);
        }

        ((TextView)this.toast.getView().findViewById(R.id.toast_delete_post_tv)).setText(msg);
        // The same view is updated in place before each show: the success icon when success is
        // true, otherwise the failure icon.
        if (success) {
            ((ImageView)this.toast.getView().findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_success);
        } else {
            ((ImageView)this.toast.getView().findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_failed);
        }

        this.toast.show();
    }

    public void showMessage2(final String title, final String msg) {
        // One OK button, a left-aligned message and a dialog that ignores outside touches.
        ArrayList buttonList = new ArrayList();
        buttonList.add(new BaseActivity.DialogButton(R.string.sys_ok, "0", (BaseActivity.DialogButton.DismissCallback)null));
        this.showMessage(title, msg, buttonList);
    }

    public void showMessage(final String title, final String msg, final int gravity) {
        ArrayList buttonList = new ArrayList();
        // One OK button with tag "0"; the given gravity aligns the message text.
        buttonList.add(new BaseActivity.DialogButton(R.string.sys_ok, "0", (BaseActivity.DialogButton.DismissCallback)null));
        this.showMessage(title, msg, buttonList, gravity);
    }

    public void showMessage2(final String title, final String msg, final int gravity) {
        // No buttons and cancelable, so an outside touch or the back key is the only way to close
        // it.
        this.showListDialog(title, msg, null, gravity, null, true);
    }

    public void hideKeyboard(EditText editText) {
        // A null window token means the field is not attached to a window, so there is nothing to
        // hide.
        if (editText.getWindowToken() != null) {
            ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 2);
        }

    }

    /**
     * Called by the seven-argument showMessage with its AlertDialog after the dialog is shown and
     * styled.
     */
    public interface DialogCustomizer {
        void customize(Dialog dialog);
    }
}
