package com.gallerex.util;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;

/**
 * The picture check before an SMS code is sent: a web page (opened in the in-app web view) does
 * the check and hands its result to the app through the web bridge call "fetchSmsCode?response=";
 * the screen that asked for it sends the SMS code request with that result.
 */
public class VerifyCodeHelper {

    /** Path of the check page on the social web server. */
    private static final String VERIFY_PAGE_PATH = "/jsocial/verifyCode";

    private static String storedCode;

    /** Receives the result of the picture check. */
    public interface ActionCallback {
        void doAction(String code);
    }

    /**
     * Opens the check page.
     */
    public static void openVerifyCodePage() {
        BaseActivity activity = BaseApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.openWebViewUrl(BaseActivity.getSocialUrl() + VERIFY_PAGE_PATH);
        }
    }

    /**
     * Keeps the result that the check page sent.
     */
    public static synchronized void saveVerifyCode(String code) {
        storedCode = code;
    }

    public static synchronized void clearVerifyCode() {
        storedCode = null;
    }

    /**
     * Hands a kept result to the callback (once); nothing happens without one.
     */
    public static void applyStoredVerifyCode(ActionCallback callback) {
        String code;
        synchronized (VerifyCodeHelper.class) {
            code = storedCode;
            storedCode = null;
        }
        if (code != null && callback != null) {
            callback.doAction(code);
        }
    }
}
