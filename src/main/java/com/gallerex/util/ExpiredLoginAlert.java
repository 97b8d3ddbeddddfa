/*
 * Shows a centered dialog with one OK button on a BaseActivity; confirming logs the user out of
 * the data store and opens view 70001 through the network manager. Other activities get no dialog.
 */
package com.gallerex.util;

import android.app.Activity;
import android.view.Gravity;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.R;

import java.util.ArrayList;

/**
 * Tells the user that the login has expired (a third-party login that must be bound again): the
 * user is logged out and the login view opens.
 */
public class ExpiredLoginAlert {

    public static void showExpiredDialog(final Activity activity) {
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        final BaseActivity baseActivity = (BaseActivity) activity;
        // Posted to the UI thread so the alert can be raised from any thread.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseActivity.DialogButton> buttons = new ArrayList<BaseActivity.DialogButton>();
                buttons.add(new BaseActivity.DialogButton(R.string.ok, "1", new BaseActivity.DialogButton.DismissCallback() {
                    @Override
                    public void beforeDismiss() {
                        // The store is logged out before the next view is shown.
                        DataManager.getInstance().getStore().logout();
                        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                    }
                }));
                baseActivity.showMessage(baseActivity.getString(R.string.login_expired_title),
                        baseActivity.getString(R.string.login_expired_message), buttons, Gravity.CENTER);
            }
        });
    }
}
