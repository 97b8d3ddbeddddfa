package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start and settings jobs (J01-J07, J83-J89) from MainActivity against the local servers.
 */
public class StartJobsTest extends ServerTestBase {

    /**
     * J01: the splash comes from the local web server, the bundle downloads from it (status OK), the
     * main tab host opens, and back on it asks to leave instead of emptying the screen.
     */
    @Test
    public void j01StartDownloadsSplashAndBundleAndBackAsksToLeave() throws Exception {
        waitFor("bundle OK", new Condition() {
            public boolean met() {
                return "OK".equals(PrefCache.getInstance().getCache("BundleDownloadStatus", ""));
            }
        });
        waitFor("splash answer", new Condition() {
            public boolean met() {
                return !PrefCache.getInstance().getPref("SplashScreen", PrefConstants.cacheName, "").isEmpty();
            }
        });
        assertTrue(PrefCache.getInstance().getPref("SplashScreen", PrefConstants.cacheName, "")
                .contains("/splashscreen/v3/spring-contest.png"));
        waitFor("main tab host", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Main;
            }
        });
        dismissAll();
        activity.onBackPressed();
        idle(100);
        assertNotNull("no leave dialog", dialogWith(activity.getString(R.string.leave_app)));
        assertTrue(current() instanceof Fragment_Main);
        assertFalse(activity.isFinishing());
    }

    /** J02: on a first start the licence dialog shows; agreeing stores "done". */
    @Test
    public void j02FirstStartShowsLicenceAndAgreeStoresDone() throws Exception {
        Dialog eula = dialogWithView(R.id.eula_btn_agree);
        assertNotNull("no licence dialog on a first start", eula);
        eula.findViewById(R.id.eula_btn_agree).performClick();
        idle(50);
        assertEquals("done", PrefCache.getInstance().getPref("END_USER_LICENSE_AGREEMENT_DONE", PrefConstants.cacheName, ""));
    }

    /** J07: a first start shows the user guide; its sign-in button opens the login page. */
    @Test
    public void j07FirstStartShowsUserGuideAndSignInOpensLogin() throws Exception {
        Dialog guide = dialogWithView(R.id.sign_in);
        assertNotNull("no user guide on a first start", guide);
        assertEquals(CommonUtilsVersion.get(), PrefCache.getInstance().getPref("key_version_name", PrefConstants.cacheName, ""));
        guide.findViewById(R.id.sign_in).performClick();
        waitFor("login page", new Condition() {
            public boolean met() {
                return current() != null && current().getClass().getSimpleName().equals("Fragment_Login_NNew");
            }
        });
    }

    /** J05: once the bundle is OK and the guide is closed, the server's announcement shows. */
    @Test
    public void j05AnnouncementShowsAfterTheGuide() throws Exception {
        waitFor("main tab host", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Main
                        && "OK".equals(PrefCache.getInstance().getCache("BundleDownloadStatus", ""));
            }
        });
        dialogWithView(R.id.guest).findViewById(R.id.guest).performClick();
        waitFor("announcement dialog", new Condition() {
            public boolean met() {
                return dialogWith("Quotes for the SC, FC and FX markets are live.") != null;
            }
        });
        assertTrue(PrefCache.getInstance().getPref("AnnouncementSeqNo", PrefConstants.cacheName, "").contains(",2612010"));
    }

    // ---- helpers

    /** Reads the app's version as checkVersionUpdate does. */
    static class CommonUtilsVersion {
        static String get() {
            return com.gallerex.common.CommonUtils.getAppVersion(BaseApplication.getInstance());
        }
    }

    private static BaseFragment current() {
        return BaseApplication.getInstance().getNetworkManager().getCurrentFragment();
    }

    private static void dismissAll() {
        for (Dialog d : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
    }

    private static Dialog dialogWithView(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && hasText(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
