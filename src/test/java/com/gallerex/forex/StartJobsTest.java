package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Check_Update;
import com.gallerex.fragments.Fragment_Discover_Contests_Web;
import com.gallerex.fragments.Fragment_Login_NNew;
import com.gallerex.fragments.Fragment_Login_Pager;
import com.gallerex.fragments.Fragment_Main;
import com.gallerex.fragments.Fragment_Me_Coins;
import com.gallerex.fragments.Fragment_WebView;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.cn.forex.wxapi.WXEntryActivity;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;

import com.f.net.ImageUtils;
import com.gallerex.update.DownloadService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import com.gallerex.thridparty.share.ShareResult;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.Main;
import stubs.server.Session;
import stubs.server.WebStart;

/**
 * The start and settings jobs from MainActivity against the local servers.
 */
public class StartJobsTest extends ServerTestBase {

    /**
     * A deep link to a page that needs a login, arriving at the running app, opens the login
     * page; the login there goes on to the linked page (the wallet).
     */
    @Test
    public void deepLinkToAGatedPageGoesThroughTheLogin() throws Exception {
        waitFor("main page", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Main;
            }
        });
        dismissAll();
        appOnTop();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                ForexApplication.getInstance2().getClientVersion() + "://fdt/me/wallet"));
        controller.newIntent(link);
        controller.pause().resume();
        waitFor("login page", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Login_NNew;
            }
        });
        final Fragment_Login_Pager[] found = new Fragment_Login_Pager[1];
        waitFor("sign-in page", new Condition() {
            public boolean met() {
                for (android.support.v4.app.Fragment f : current().getChildFragmentManager().getFragments()) {
                    if (f instanceof Fragment_Login_Pager && f.getView() != null) {
                        found[0] = (Fragment_Login_Pager) f;
                    }
                }
                return found[0] != null;
            }
        });
        Fragment_Login_Pager pager = found[0];
        ((EditText) pager.getView().findViewById(R.id.et_mobile)).setText("13800000002");
        ((EditText) pager.getView().findViewById(R.id.et_password)).setText("alice123");
        pager.getView().findViewById(R.id.btn_login).performClick();
        waitFor("wallet page", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Me_Coins;
            }
        });
    }

    /** Back from a linked page shows the page before it in the link, and again after a page opened from it. */
    @Test
    public void backInALinkedChainShowsThePageBeforeItAgain() throws Exception {
        waitFor("main page", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Main;
            }
        });
        dismissAll();
        appOnTop();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                ForexApplication.getInstance2().getClientVersion() + "://fdt/settings/update")));
        controller.pause().resume();
        waitFor("update page", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Check_Update;
            }
        });
        activity.onBackPressed();
        idle(200);
        BaseFragment entry = current();
        entry.getView().findViewById(R.id.language_setting).performClick();
        idle(200);
        assertTrue(current() != entry);
        activity.onBackPressed();
        idle(200);
        assertTrue("not back on Settings: " + current(), current() == entry
                && entry.getView().findViewById(R.id.language_setting).isShown());
    }

    /**
     * The splash comes from the local web server, the bundle downloads from it (status OK), the
     * main tab host opens; a tap on the splash opens its link (the contests page) as the splash
     * closes, back returns to the tab host, and back there asks to leave instead of emptying the screen.
     */
    @Test
    public void startDownloadsSplashAndBundleAndBackAsksToLeave() throws Exception {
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
        appOnTop();
        Dialog splash = dialogWithView(R.id.splash_screen_img_main);
        assertNotNull("no splash", splash);
        splash.findViewById(R.id.splash_screen_img_main).performClick();
        waitFor("linked page", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Discover_Contests_Web;
            }
        });
        assertFalse(splash.isShowing());
        dismissAll();
        activity.onBackPressed();
        idle(100);
        assertTrue(current() instanceof Fragment_Main);
        activity.onBackPressed();
        idle(100);
        Dialog leave = dialogWith("Leave the app?");
        assertNotNull("no leave dialog", leave);
        assertTrue(hasText(leave.getWindow().getDecorView(), activity.getString(R.string.sys_yes)));
        assertTrue(current() instanceof Fragment_Main);
        assertFalse(activity.isFinishing());
    }

    /** Back on a page opened from another returns to that page, step by step to the tab host. */
    @Test
    public void backOnAPageOpenedFromAnotherReturnsToIt() throws Exception {
        waitFor("main tab host", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Main;
            }
        });
        dismissAll();
        BaseApplication.getInstance().getNetworkManager().showView(99983, null, false);
        idle(200);
        BaseFragment settings = current();
        settings.getView().findViewById(R.id.language_setting).performClick();
        idle(200);
        assertTrue(current() != settings);
        activity.onBackPressed();
        idle(200);
        assertTrue("not back on Settings: " + current(), current() == settings);
        activity.onBackPressed();
        idle(200);
        assertTrue(current() instanceof Fragment_Main);
        assertNull(dialogWith(activity.getString(R.string.leave_app)));
    }

    /**
     * On a first start the licence dialog shows its text; its link opens the licence page of the
     * local web server; agreeing stores "done".
     */
    @Test
    public void firstStartShowsLicenceAndAgreeStoresDone() throws Exception {
        Dialog eula = dialogWithView(R.id.eula_btn_agree);
        assertNotNull("no licence dialog on a first start", eula);
        assertTrue(hasText(eula.getWindow().getDecorView(), activity.getString(R.string.eula_content)));
        eula.findViewById(R.id.eula_tv_link).performClick();
        idle(100);
        String url = activity.getString(R.string.eula_link);
        assertTrue(url, get(url).contains("licence"));
        eula.findViewById(R.id.eula_btn_agree).performClick();
        idle(50);
        assertEquals("done", PrefCache.getInstance().getPref("END_USER_LICENSE_AGREEMENT_DONE", PrefConstants.cacheName, ""));
    }

    /** A first start shows the user guide; its sign-in button opens the login page. */
    @Test
    public void firstStartShowsUserGuideAndSignInOpensLogin() throws Exception {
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

    /** The first start's user guide closes on its skip button. */
    @Test
    public void firstStartUserGuideClosesOnSkip() throws Exception {
        Dialog guide = dialogWithView(R.id.sign_in);
        assertNotNull("no user guide on a first start", guide);
        guide.findViewById(R.id.btn_skip).performClick();
        idle(100);
        assertFalse(guide.isShowing());
    }

    /**
     * Once the bundle is OK and the guide is closed, the server's announcement shows; its Update
     * button's link (forexmaster://fdt/update) goes to the app, which opens the update page.
     */
    @Test
    public void announcementShowsAfterTheGuide() throws Exception {
        closeTheGuideAndWaitForTheAnnouncement();
        assertTrue(PrefCache.getInstance().getPref("AnnouncementSeqNo", PrefConstants.cacheName, "").contains(",2612010"));
        Dialog announcement = dialogWith("Quotes for the SC, FC and FX markets are live.");
        viewWith(announcement.getWindow().getDecorView(), "Update").performClick();
        idle(50);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("forexmaster://fdt/update", link.getDataString());
        android.content.pm.ResolveInfo target = activity.getPackageManager().resolveActivity(link, 0);
        assertNotNull("no activity for " + link, target);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);
        appOnTop();
        controller.newIntent(link);
        controller.pause().resume();
        waitFor("update page", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Check_Update;
            }
        });
    }

    /** Once the bundle is OK, closes the guide (as a guest) and waits for the server's announcement. */
    private void closeTheGuideAndWaitForTheAnnouncement() throws Exception {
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
    }

    /** The announcement (2612010) shows though an earlier one, 12612010, was shown before. */
    @Test
    public void announcementShowsAfterAnotherNumberHoldingIt() throws Exception {
        PrefCache.getInstance().putPref("AnnouncementSeqNo", "-1,12612010", PrefConstants.cacheName);
        closeTheGuideAndWaitForTheAnnouncement();
        assertEquals("-1,12612010,2612010", PrefCache.getInstance().getPref("AnnouncementSeqNo", PrefConstants.cacheName, ""));
    }

    /**
     * At the start the server offers the newer release once; "update" downloads its file (range
     * request) into the app's apk folder; Settings shows the update dot and offers nothing again.
     */
    @Test
    public void updateOfferedAtStartAndDownloaded() throws Exception {
        waitFor("update dialog", new Condition() {
            public boolean met() {
                return dialogWith("Faster quote board; bug fixes") != null;
            }
        });
        idle(500);
        assertEquals(1, dialogsWith("Faster quote board; bug fixes"));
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
        BaseApplication.getInstance().getNetworkManager().showView(99983, null, false);
        idle(200);
        final View settings = current().getView();
        waitFor("update dot", new Condition() {
            public boolean met() {
                return settings.findViewById(R.id.app_update).findViewById(R.id.v_dot).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, dialogsWith("Faster quote board; bug fixes"));
    }

    /** The feedback page sends question, contact and the zipped log; the page closes. */
    @Test
    public void feedbackWithLogReachesTheServer() throws Exception {
        final File logDir = new File(ImageUtils.storageDir, "log");
        logDir.mkdirs();
        Files.write(new File(logDir, "app.log").toPath(), "quote board opened\n".getBytes("UTF-8"));
        BaseApplication.getInstance().getNetworkManager().showView(70034, null, false);
        idle(200);
        View page = current().getView();
        assertFalse("Commit enabled without a text", page.findViewById(R.id.btn_commit).isEnabled());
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

    /** The app's own log (its packets to the servers) is written to the log folder that the feedback page zips. */
    @Test
    public void appLogIsWrittenToTheLogFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        final File log = new File(ImageUtils.storageDir, "log/new.log");
        log.delete();
        assertTrue(login("demo", "demo123").success);
        waitFor("the packets in the log", new Condition() {
            public boolean met() throws Exception {
                return log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("ConnectManager writePacket");
            }
        });
    }

    /**
     * Pausing suspends the app's server sessions, resuming resumes them; a restart with the
     * stored login logs in again by itself (union login, then token login on the market server of
     * the active market, SC: alice has an SC account).
     */
    @Test
    public void suspendResumeAndAutoLoginOnRestart() throws Exception {
        assertTrue(login("alice", "alice123").isLoginSuccess());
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
                    if (!before.contains(s) && s.book() != null && s.user() != null && s.user().id.equals("alice")) {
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

    /**
     * The colour row opens the scheme page; each scheme is stored, applied, and the page closes;
     * on the quote board a rising row is red and a falling one green under red-up, the other way under green-up.
     */
    @Test
    public void colourSchemeIsStoredAndApplied() throws Exception {
        assertTrue(login("alice", "alice123").isLoginSuccess());
        waitFor("main page", new Condition() {
            public boolean met() {
                return current() instanceof Fragment_Main;
            }
        });
        BaseApplication.getInstance().getNetworkManager().selectTabByViewId(99995);
        idle(500);
        activity.findViewById(R.id.change_market_view).findViewWithTag("FX").performClick(); // the board of FX, whose rows all move
        final int red = activity.getResources().getColor(R.color.sys_red), green = activity.getResources().getColor(R.color.sys_green);
        for (final AppSettings.ColorScheme scheme : new AppSettings.ColorScheme[] {
                AppSettings.ColorScheme.REDUP_GREENDOWN, AppSettings.ColorScheme.GREENUP_REDDOWN }) {
            BaseApplication.getInstance().getNetworkManager().showView(99983, null, false);
            idle(200);
            final BaseFragment settings = current();
            settings.getView().findViewById(R.id.me_setting_new_panel_color_setting).performClick();
            idle(200);
            current().getView().findViewById(scheme == AppSettings.ColorScheme.REDUP_GREENDOWN
                    ? R.id.me_setting_new_color_setting_panel_red_up : R.id.me_setting_new_color_setting_panel_green_up).performClick();
            idle(200);
            assertEquals(String.valueOf(scheme.m_nValue), PrefCache.getInstance().getPref("ColorSettingKey", PrefConstants.cacheName, ""));
            assertEquals(scheme, ForexApplication.getInstance2().getColorSetting());
            assertTrue(current() == settings);
            BaseApplication.getInstance().getNetworkManager().showView(99995, new Bundle(), false);
            BaseApplication.getInstance().getNetworkManager().selectTabByViewId(99995);
            final int up = scheme == AppSettings.ColorScheme.REDUP_GREENDOWN ? red : green;
            final int down = up == red ? green : red;
            final boolean[] rose = new boolean[1], fell = new boolean[1];
            final int[] polls = new int[1];
            waitFor("a rising and a falling board row in " + scheme, new Condition() {
                public boolean met() {
                    com.gallerex.views.QuoteRecyclerView board = find(activity.getWindow().getDecorView(), com.gallerex.views.QuoteRecyclerView.class);
                    if (board != null && board.getAdapter() != null && board.getAdapter().getItemCount() > 0) {
                        board.scrollToPosition(polls[0]++ % board.getAdapter().getItemCount()); // every row in turn
                    }
                    for (int i = 0; board != null && i < board.getChildCount(); i++) {
                        TextView change = (TextView) board.getChildAt(i).findViewById(R.id.list_symbol_chg_percentage);
                        String text = change == null ? "" : change.getText().toString();
                        if (text.matches(".*[1-9].*")) {
                            rose[0] |= !text.startsWith("-") && change.getCurrentTextColor() == up;
                            fell[0] |= text.startsWith("-") && change.getCurrentTextColor() == down;
                        }
                    }
                    return rose[0] && fell[0];
                }
            });
        }
    }

    /** The language row opens the language page; English is stored and becomes the locale. */
    @Test
    public void languageIsStoredAndApplied() throws Exception {
        AppSettings.Language before = AppSettings.getLanguage2();
        try {
            BaseApplication.getInstance().getNetworkManager().showView(99983, null, false);
            idle(200);
            current().getView().findViewById(R.id.language_setting).performClick();
            idle(200);
            current().getView().findViewById(R.id.language_en).performClick();
            idle(100);
            assertEquals(AppSettings.Language.EN, AppSettings.getLanguage2());
            assertEquals(View.VISIBLE, current().getView().findViewById(R.id.check_en).getVisibility());
            assertTrue(AppSettings.isLocaleApplied());
        } finally {
            AppSettings.setLanguage(before);
        }
    }

    /**
     * "about us" in Settings opens the about page of the web server in the in-app web view (the
     * QA test items stay hidden outside QA mode).
     */
    @Test
    public void aboutUsOpensTheWebPage() throws Exception {
        BaseApplication.getInstance().getNetworkManager().showView(99983, null, false);
        idle(200);
        assertFalse(current().getView().findViewById(R.id.https_check_btn).isShown());
        current().getView().findViewById(R.id.about_us).performClick();
        idle(200);
        assertTrue("not a web page: " + current(), current() instanceof Fragment_WebView);
        String url = shadowOf(webView(current().getView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:17080/assets/fdt/otherHtml/1.0.0/about.html?appVersion="));
        assertTrue(get(url).contains("About us"));
    }

    /**
     * With the QA marker file the env row shows; choosing in the QA popup stores the bundle
     * server, bundle environment and environment that initEnv applies on the next start.
     */
    @Test
    public void qaModeEnvChoiceIsAppliedOnRestart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        File marker = new File(Environment.getExternalStorageDirectory(), "Download/FDTAndroid.QA");
        marker.getParentFile().mkdirs();
        marker.createNewFile();
        Field flag = CommonUtils.class.getDeclaredField("qaModeFlag");
        flag.setAccessible(true);
        flag.set(null, null); // read again, as on a start with the file present
        try {
            BaseApplication.getInstance().getNetworkManager().showView(99983, null, false);
            idle(200);
            final BaseFragment settings = current();
            assertTrue(settings.getView().findViewById(R.id.https_check_btn).isShown());
            settings.getView().findViewById(R.id.test_item).performClick();
            idle(200);
            String url = shadowOf(webView(current().getView())).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:17080/test/"));
            assertTrue(get(url).contains("Test page"));
            activity.onBackPressed();
            idle(200);
            View env = settings.getView().findViewById(R.id.env);
            assertEquals(View.VISIBLE, env.getVisibility());
            env.performClick();
            idle(100);
            Dialog qa = dialogWithView(R.id.qa_mode_listView_environment);
            assertNotNull("no QA dialog", qa);
            ((RadioButton) qa.findViewById(R.id.qa_mode_radio_test)).setChecked(true);
            ((RadioButton) qa.findViewById(R.id.qa_mode_radio_bundleEnv_dev)).setChecked(true);
            ListView list = (ListView) qa.findViewById(R.id.qa_mode_listView_environment);
            int uat = AppDefine.ConnectEnv.UAT.ordinal();
            list.performItemClick(list.getAdapter().getView(uat, null, list), uat, uat);
            idle(100);
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            assertTrue(BaseApplication.getInstance().isQuickTrade());
            assertEquals(AppDefine.ConnectEnv.DEV, BaseApplication.getInstance().getBackupConnectEnv());
            waitFor("bundle OK", new Condition() {
                public boolean met() {
                    return "OK".equals(PrefCache.getInstance().getCache("BundleDownloadStatus", ""));
                }
            });
        } finally {
            flag.set(null, null);
            marker.delete();
        }
    }

    /**
     * A page of the web server calls the app through bridge links: getToken answers the
     * user's token, dialog shows the page's dialog, menuSetting sets the title button,
     * uploadPhoto opens the photo chooser, insidewebview opens a new in-app page.
     */
    @Test
    public void bridgeLinksDoTheirWork() throws Exception {
        assertTrue(login("demo", "demo123").isLoginSuccess());
        activity.openWebViewUrl("/jsocial/help");
        idle(200);
        final Fragment_WebView page = (Fragment_WebView) current();
        WebView web = webView(page.getView());
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.shouldOverrideUrlLoading(web, "forexmaster://fdt/request/getToken?cb=tk");
        String token = ForexApplication.getInstance2().getConnectManager().getLoginConnection()
                .getTokenManager().getParam("FX");
        assertNotNull(Main.state().findToken(token));
        assertEquals("javascript:fdt.jsBridge.tk('" + token + "')", shadowOf(web).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(web, "forexmaster://fdt/dialog?title=Rules&content="
                + Uri.encode("Read the contest rules") + "&align=center&button=" + Uri.encode("[\"OK\"]"));
        idle(100);
        assertNotNull("no page dialog", dialogWith("Read the contest rules"));
        dismissAll();

        client.shouldOverrideUrlLoading(web, "forexmaster://fdt/menuSetting?share=1");
        idle(50);
        TextView right = (TextView) page.getView().findViewById(R.id.rightBtn);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertFalse(right.getText().toString().isEmpty());

        client.shouldOverrideUrlLoading(web, "forexmaster://fdt/uploadPhoto?uploadKey=avatar");
        idle(100);
        assertNotNull("no photo chooser", dialogWithView(R.id.rl_local_pic));
        dismissAll();

        client.shouldOverrideUrlLoading(web, "forexmaster://fdt/insidewebview?url="
                + Uri.encode("http://127.0.0.1:17080/jsocial/rules"));
        idle(200);
        assertTrue(current() instanceof Fragment_WebView && current() != page);
        String url = shadowOf(webView(current().getView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:17080/jsocial/rules"));
    }

    /**
     * A page that asks through menuSetting for no menu items gets pull-to-refresh: the user pulls
     * the page down and the refresh spinner takes the pull.
     */
    @Test
    public void pageAskingForPullToRefreshTakesThePull() throws Exception {
        assertTrue(login("demo", "demo123").isLoginSuccess());
        activity.openWebViewUrl("/jsocial/help");
        idle(200);
        WebView web = webView(current().getView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "forexmaster://fdt/menuSetting?share=0");
        idle(50);
        View container = web;
        while (!(container instanceof android.support.v4.widget.SwipeRefreshLayout)) {
            container = (View) container.getParent();
        }
        // the page's web view takes the touches and hands the pull it does not scroll to its parents
        View page = web;
        while (!(page instanceof com.gallerex.control.WebView.FDTWebView)) {
            page = (View) page.getParent();
        }
        float x = page.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x, 110, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, 110, 0));
        idle(50);
        assertTrue("pull not taken", ((android.support.v4.widget.SwipeRefreshLayout) container).isRefreshing());
    }

    /** Collects the share results (EventBus needs a public class with a public onEvent). */
    public static class ShareResults {
        public final List<ShareResult> events = new java.util.concurrent.CopyOnWriteArrayList<ShareResult>();

        public void onEvent(ShareResult event) {
            events.add(event);
        }
    }

    /**
     * Sharing a picture saves it to a file and offers the region's targets; the WeChat target
     * runs the WeChat SDK, which hands the picture to WeChat (the stand-in): WeChat's answer reaches
     * WXEntryActivity and the app reports the share done; the QQ target likewise reaches QQ.
     */
    @Test
    public void shareSavesTheImageAndRunsTheTarget() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/TempPhoto");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        new Popup_Sharing(activity).show(bitmap);
        idle(100);
        File[] files = saved.listFiles();
        assertTrue("image not saved", files != null && files.length == 1 && files[0].length() > 50);
        Dialog popup = dialogWithView(R.id.popup_sharing_menu);
        assertNotNull("no share popup", popup);
        ShareResults results = new ShareResults();
        de.greenrobot.event.EventBus.getDefault().register(results);
        try {
            // the target cell (icon and title) takes the tap
            ((View) viewWith(popup.getWindow().getDecorView(), activity.getString(R.string.popup_sharing_wechat))
                    .getParent()).performClick();
            idle(100);
            // the test plays the system starting the activity WeChat answers at
            Intent answer = null;
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() != null
                        && WXEntryActivity.class.getName().equals(started.getComponent().getClassName())) {
                    answer = started;
                }
            }
            assertNotNull("no answer from WeChat", answer);
            Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
            idle(100);
            assertEquals(1, results.events.size());
            assertEquals(Popup_Sharing.ShareType.WECHAT_SDK, results.events.get(0).shareType);
            assertEquals(0, results.events.get(0).resultCode);
            // the device has QQ too: the QQ target hands the picture to QQ (the stand-in), which answers it sent
            new Popup_Sharing(activity).show(bitmap);
            idle(100);
            ((View) viewWith(dialogWithView(R.id.popup_sharing_menu).getWindow().getDecorView(),
                    activity.getString(R.string.popup_sharing_qq)).getParent()).performClick();
            idle(100);
            assertEquals(2, results.events.size());
            assertEquals(Popup_Sharing.ShareType.QQ_SDK, results.events.get(1).shareType);
            assertEquals(0, results.events.get(1).resultCode);
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(results);
        }
        for (int target : new int[]{R.string.popup_sharing_wechat, R.string.popup_sharing_qq}) {
            assertNull("not-installed message", dialogWith(String.format(
                    activity.getString(R.string.referral_code_not_install), activity.getString(target))));
        }
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    // ---- helpers

    /** Reads the app's version as checkVersionUpdate does. */
    static class CommonUtilsVersion {
        static String get() {
            return com.gallerex.common.CommonUtils.getAppVersion(BaseApplication.getInstance());
        }
    }

    /** A device lists the app's task with MainActivity on top (the link router checks it). */
    private void appOnTop() {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(activity, MainActivity.class);
        shadowOf((android.app.ActivityManager) activity.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** The body of a GET of url (HTTP 200 only). */
    private static String get(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static int dialogsWith(String text) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && hasText(d.getWindow().getDecorView(), text)) {
                n++;
            }
        }
        return n;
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
}
