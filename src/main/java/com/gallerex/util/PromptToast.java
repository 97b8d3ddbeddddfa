/*
 * Shows result toasts through the current BaseActivity and plain toasts through the application
 * context, from any thread. Every display step goes through runOnUiThread, which runs at once on
 * the main thread and otherwise posts to a main-looper handler. Result messages fall back to a
 * plain short toast when no BaseActivity can be found.
 */
package com.gallerex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;

/**
 * Toasts shown from anywhere in the app, on the UI thread.
 */
public class PromptToast {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows a result (success or failure) message in the current activity's result toast.
     */
    public static void showResultMessage(int resId, boolean success) {
        // Uses the application context, so the activity is chosen from the current one.
        showResultMessage(BaseApplication.getInstance(), resId, success);
    }

    public static void showResultMessage(String text, boolean success) {
        showResultMessage(BaseApplication.getInstance(), text, success);
    }

    public static void showResultMessage(Context context, int resId, boolean success) {
        Context ctx = context != null ? context : BaseApplication.getInstance();
        // ctx only resolves the string; the given context, even null, is passed on so the activity
        // choice below still sees it.
        showResultMessage(context, ctx.getString(resId), success);
    }

    /**
     * The result toast of the given activity (or else of the current one); a plain toast when
     * there is no activity.
     */
    public static void showResultMessage(final Context context, final String text, final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseActivity activity = null;
                // A given BaseActivity wins; otherwise the application's current activity is used.
                if (context instanceof BaseActivity) {
                    activity = (BaseActivity) context;
                } else if (BaseApplication.getInstance() != null) {
                    activity = BaseApplication.getInstance().getCurrentActivity();
                }
                if (activity != null) {
                    activity.showToast(text, success);
                } else {
                    // An activity that is not a BaseActivity is swapped for its application
                    // context; null falls back to the application.
                    Toast.makeText(getContext(context), text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void showToast(int resId, int duration) {
        showToast(BaseApplication.getInstance().getString(resId), duration);
    }

    public static void showToast(final String text, final int duration) {
        show(text, duration, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void showCenteredToast(int resId, int duration) {
        show(BaseApplication.getInstance().getString(resId), duration, Gravity.CENTER);
    }

    /**
     * A short toast at the top of the screen.
     */
    public static void showHeadToast(String text, boolean success) {
        show(text, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Shows a realized profit (or loss) with its sign.
     */
    public static void showProfitToast(long profit) {
        // Negative values already carry their minus: 250 gives "+250" shown as success, 0 gives
        // "0" as success, and -40 gives "-40" as failure.
        String text = (profit > 0 ? "+" : "") + profit;
        showResultMessage(text, profit >= 0);
    }

    private static void show(final String text, final int duration, final int gravity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any duration other than LENGTH_LONG, such as 3000, becomes LENGTH_SHORT.
                Toast toast = Toast.makeText(BaseApplication.getInstance(), text,
                        duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                // Centered toasts keep no offset; bottom and top toasts are moved 100 px away from
                // their edge.
                toast.setGravity(gravity, 0, gravity == Gravity.CENTER ? 0 : 100);
                toast.show();
            }
        });
    }

    private static Context getContext(Context context) {
        if (context instanceof Activity) {
            return ((Activity) context).getApplicationContext();
        }
        return context != null ? context : BaseApplication.getInstance();
    }

    private static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
