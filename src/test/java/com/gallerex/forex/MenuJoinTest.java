package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.core.manager.data.quote.SymbolExchange;
import com.gallerex.core.manager.data.social.SocialBA;
import com.gallerex.core.manager.data.social.SocialBASchool;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Discover_BA_Detail;
import com.gallerex.fragments.Fragment_Discover_BA_List;
import com.gallerex.fragments.Fragment_Main;
import com.gallerex.fragments.Fragment_Portfolio_Future_Category;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pkts.ExchangeListUpdatePacket;

/**
 * The menu join: every view ID of assets/menu.tsv, opened from the running MainActivity through
 * ViewManager.showView as the app does, shows its FragmentName (the tab IDs: that tab of 10007; a
 * page that needs a user: the login page 70001, nobody being logged in) without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJoinTest {
    private static final List<String> TABS = Arrays.asList("99992", "99995", "99980", "99600");

    @Test
    public void everyMenuViewOpensItsFragment() throws Exception {
        List<String> failures = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(thread.getName() + ": " + e));
        Robolectric.buildActivity(MainActivity.class).setup();
        ViewManager views = BaseApplication.getInstance().getNetworkManager();
        // the bundle thread's LOCAL_OK takes the app from 99996 to its main page
        for (int i = 0; i < 100 && !(views.getCurrentFragment() instanceof Fragment_Main); i++) {
            run(100);
        }
        assertTrue("main page: " + views.getCurrentFragment(), views.getCurrentFragment() instanceof Fragment_Main);

        List<String[]> rows = new ArrayList<>();
        String loginPage = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BaseApplication.getInstance().getAssets().open("menu.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] cells = line.split("\t", -1);
                if (cells[0].matches("\\d+")) {
                    rows.add(cells);
                    loginPage = "70001".equals(cells[0]) ? cells[1] : loginPage;
                }
            }
        }
        for (String[] cells : rows) {
            String expected = "Y".equals(cells[3]) && BaseApplication.getInstance().isReady() ? loginPage : cells[1];
            try {
                views.showView(Integer.parseInt(cells[0]), argsFor(cells[0]), false);
                if (TABS.contains(cells[0])) {
                    views.selectTabByViewId(Integer.parseInt(cells[0])); // as the app's deep links do
                }
                run(500);
                BaseFragment shown = views.getCurrentFragment();
                if (TABS.contains(cells[0]) && shown instanceof Fragment_Main) {
                    shown = ((Fragment_Main) shown).getCurrentFragment();
                }
                if (shown == null || !shown.getClass().getSimpleName().equals(expected)) {
                    failures.add(cells[0] + ": " + expected + (inBuild(expected) ? "" : " (not in the build)")
                            + " expected, shown " + shown);
                }
                views.goHome();
                run(100);
            } catch (Throwable e) {
                failures.add(cells[0] + " (" + expected + "): " + e);
                e.printStackTrace();
            }
        }
        assertEquals("", String.join("\n", failures));
    }

    /** The arguments that the callers of these screens always pass (the screens read them unchecked). */
    private static Bundle argsFor(String viewId) {
        Bundle args = new Bundle();
        if ("66661".equals(viewId)) { // Fragment_Portfolio_Rank's "more" of a rank group
            args.putString("SYMBOL_RANK_TYPE_KEY", "HK");
            args.putString("SYMBOL_RANK_CATEGORY_KEY", "HK");
            args.putInt("SYMBOL_RANK_LEVEL_KEY", 3);
        } else if ("80005".equals(viewId) || "80006".equals(viewId)) { // a quote list row (code.market; a forex symbol needs no sub-market from the symbol table)
            args.putString("symbolid", "EURUSD.FX");
        } else if ("86009".equals(viewId)) { // Fragment_Discover_BA_School
            SocialBASchool school = new SocialBASchool();
            school.BA_List = new ArrayList<>(Arrays.asList(new SocialBA(), new SocialBA()));
            args.putSerializable(Fragment_Discover_BA_List.BA_SCHOOL_TAG, school);
        } else if ("86010".equals(viewId)) {
            args.putSerializable(Fragment_Discover_BA_Detail.SOCIAL_BA_TAG, new SocialBA());
        } else if ("87113".equals(viewId)) { // Fragment_Me_Setting_Vendor_Manager
            args.putString("fragment_container_class", "Fragment_multiBroker");
        } else if ("98001".equals(viewId)) { // Fragment_Portfolio_Future_All
            args.putParcelable(Fragment_Portfolio_Future_Category.CATEGORY_EXCHANGE,
                    new SymbolExchange(new ExchangeListUpdatePacket.Exchange()));
        }
        return args;
    }

    private static boolean inBuild(String fragment) {
        try {
            Class.forName("com.gallerex.fragments." + fragment);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static void run(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
    }
}
