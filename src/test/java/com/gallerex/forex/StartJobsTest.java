package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Main;

import com.f.net.ImageUtils;
import com.gallerex.update.DownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Main;
import stubs.server.Session;
import stubs.server.WebStart;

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

    /**
     * J06: at the start the server offers the newer release; "update" downloads its file (range
     * request) into the app's apk folder.
     */
    @Test
    public void j06UpdateOfferedAtStartAndDownloaded() throws Exception {
        waitFor("update dialog", new Condition() {
            public boolean met() {
                return dialogWith("Faster quote board; bug fixes") != null;
            }
        });
        Dialog offer = dialogWith("Faster quote board; bug fixes");
        viewWith(offer.getWindow().getDecorView(), activity.getString(R.string.update)).performClick();
        idle(50);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no download started", download);
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        File apk = new File(activity.getApkDir(), "5.1.0.apk");
        assertTrue("no file at " + apk, apk.exists());
        ZipFile zip = new ZipFile(apk);
        try {
            assertNotNull(zip.getEntry("release.txt"));
        } finally {
            zip.close();
        }
    }

    /** J85: the feedback page sends question, contact and the zipped log; the page closes. */
    @Test
    public void j85FeedbackWithLogReachesTheServer() throws Exception {
        final File logDir = new File(ImageUtils.storageDir, "log");
        logDir.mkdirs();
        Files.write(new File(logDir, "app.log").toPath(), "quote board opened\n".getBytes("UTF-8"));
        BaseApplication.getInstance().getNetworkManager().showView(70034, null, false);
        idle(200);
        View page = current().getView();
        ((EditText) page.findViewById(R.id.et_feedback)).setText("Charts load slowly");
        ((EditText) page.findViewById(R.id.et_contact_infomation)).setText("demo@example.com");
        page.findViewById(R.id.ll_selected_local_log).performClick();
        page.findViewById(R.id.btn_commit).performClick();
        waitFor("feedback on the server", new Condition() {
            public boolean met() {
                return !WebStart.feedback().isEmpty();
            }
        });
        WebStart.Feedback f = WebStart.feedback().get(0);
        assertEquals("Charts load slowly", f.content);
        assertEquals("demo@example.com", f.contact);
        assertEquals("sync", f.type);
        assertEquals("log.zip", f.fileName);
        assertTrue(f.file.length > 0);
        waitFor("feedback page closed", new Condition() {
            public boolean met() {
                return !new File(logDir, "log.zip").exists();
            }
        });
    }

    /**
     * J03: pausing suspends the app's server sessions, resuming resumes them; a restart with the
     * stored login logs in again by itself (union login, then token login on the market server).
     */
    @Test
    public void j03SuspendResumeAndAutoLoginOnRestart() throws Exception {
        assertTrue(login("demo", "demo123").isLoginSuccess());
        idle(500);
        controller.pause();
        waitFor("sessions suspended", new Condition() {
            public boolean met() throws Exception {
                return suspendedSessions() == Main.state().sessions.size();
            }
        });
        controller.resume();
        waitFor("sessions resumed", new Condition() {
            public boolean met() throws Exception {
                return suspendedSessions() == 0;
            }
        });
        final List<Session> before = new ArrayList<Session>(Main.state().sessions);
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("token login of the restarted app", new Condition() {
            public boolean met() {
                for (Session s : Main.state().sessions) {
                    if (!before.contains(s) && s.book() != null && s.user() != null && s.user().id.equals("demo")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static int suspendedSessions() throws Exception {
        Field f = Session.class.getDeclaredField("mSuspended");
        f.setAccessible(true);
        int n = 0;
        for (Session s : Main.state().sessions) {
            if (f.getBoolean(s)) {
                n++;
            }
        }
        return n;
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

    private static View viewWith(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewWith(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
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
