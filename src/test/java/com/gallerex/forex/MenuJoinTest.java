package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.core.manager.data.account.SettlementInfo;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.quote.SymbolExchange;
import com.gallerex.core.manager.data.social.SocialBA;
import com.gallerex.core.manager.data.social.SocialBASchool;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Discover_BA_Detail;
import com.gallerex.fragments.Fragment_Discover_BA_List;
import com.gallerex.fragments.Fragment_IM_Message;
import com.gallerex.fragments.Fragment_IM_User;
import com.gallerex.fragments.Fragment_Main;
import com.gallerex.fragments.Fragment_Me_MyTimeline;
import com.gallerex.fragments.Fragment_Portfolio_AlertList;
import com.gallerex.fragments.Fragment_Portfolio_Future_Category;
import com.gallerex.fragments.Fragment_Reset_Password;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.web.manager.data.BrokerItem;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import pkts.ExchangeListUpdatePacket;

/**
 * The menu join: every view ID of assets/menu.tsv, opened from the running MainActivity through
 * ViewManager.showView as the app does, shows its FragmentName (the tab IDs: that tab of 10007) and
 * lays it out without an exception: once with nobody logged in (a page that needs a user: the login
 * page 70001), once with demo logged in against the local servers (every page its own fragment).
 */
public class MenuJoinTest extends ServerTestBase {
    private static final List<String> TABS = Arrays.asList("99992", "99995", "99980", "99600");

    @Test
    public void everyMenuViewOpensItsFragment() throws Exception {
        assertEquals("", openEveryView(false));
    }

    @Test
    public void everyMenuViewOpensItsFragmentWithAUserLoggedIn() throws Exception {
        LoginCenter.LoginResultEvent result = login("demo", "demo123");
        assertTrue("login refused: " + result.error + " " + result.message, result.isLoginSuccess());
        assertEquals("", openEveryView(true));
    }

    /** Opens every view ID of menu.tsv in turn; returns one line per page that failed. */
    private String openEveryView(boolean loggedIn) throws Exception {
        final List<String> failures = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            failures.add(thread.getName() + ": " + e);
            e.printStackTrace();
        });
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
            if (loggedIn && "99987".equals(cells[0])) {
                continue; // order history: opened only from a trader-mode account (needs its trade connection)
            }
            // a logged-in user's login page hands over to the main page (Fragment_Login_Pager's RESULT_OK); a group
            // link's page without its group and invite goes back
            String expected = !loggedIn && "Y".equals(cells[3]) && BaseApplication.getInstance().isReady()
                    ? loginPage : loggedIn && ("70001".equals(cells[0]) || "87115".equals(cells[0])) ? null : cells[1];
            try {
                views.showView(Integer.parseInt(cells[0]), argsFor(cells[0]), false);
                if (TABS.contains(cells[0])) {
                    views.selectTabByViewId(Integer.parseInt(cells[0])); // as the app's deep links do
                }
                run(500);
                View decor = activity.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, decor.getWidth(), decor.getHeight());
                run(100);
                BaseFragment shown = views.getCurrentFragment();
                if (TABS.contains(cells[0]) && shown instanceof Fragment_Main) {
                    shown = ((Fragment_Main) shown).getCurrentFragment();
                }
                if (expected != null && (shown == null || !shown.getClass().getSimpleName().equals(expected))) {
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
        return String.join("\n", failures);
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
        } else if (Arrays.asList("70012", "70013", "70014", "70015", "70022", "86029").contains(viewId)) {
            args.putSerializable("imuser", imUser("group1", "Group one", true)); // a group's settings and members
            args.putBoolean("is_create_group", false);
        } else if ("70021".equals(viewId)) { // VendorInfoAdapter: the broker tapped
            args.putSerializable("broker_item",
                    new Gson().fromJson("{brokerid:'b1',brokername:'Broker',type:'1'}", BrokerItem.class));
        } else if ("70036".equals(viewId)) {
            args.putInt(Fragment_Reset_Password.KEY_RESET_PASSWORD_TYPE, Fragment_Reset_Password.RESET_USER_PASSWORD);
        } else if ("70037".equals(viewId)) { // Fragment_Me_EditProfile: the picked photo
            args.putParcelable("source_uri", Uri.parse("file:///tmp/photo.jpg"));
        } else if ("80007".equals(viewId)) { // OrderHelper: the account's settlement to confirm
            args.putParcelable("SETTLEMENTINFO", new SettlementInfo(1, "settlement", 1));
        } else if ("86004".equals(viewId) || "86005".equals(viewId)) { // Fragment_Portfolio_AlertList
            args.putString(Fragment_Portfolio_AlertList.SYMBOL_CODE_KEY, "EURUSD.FX");
            args.putString(Fragment_Portfolio_AlertList.SYMBOL_PRICE_KEY, "1.1");
        } else if ("86021".equals(viewId)) { // Fragment_IM: the contact tapped
            args.putSerializable(Fragment_IM_Message.CONTACT_USER, imUser("alice", "alice", false));
        } else if ("86023".equals(viewId)) {
            args.putSerializable(Fragment_IM_User.TARGET_USER, imUser("alice", "alice", false));
        } else if ("99601".equals(viewId)) { // Fragment_Short_ChooseSymbol
            args.putString("symbol", "EURUSD.FX");
            args.putDouble("short_percent", 0.3);
        } else if ("99978".equals(viewId)) { // Fragment_Me_Profile: the user shown
            args.putSerializable(Fragment_Me_MyTimeline.USER_TAG, new SocialUser("demo"));
        }
        return args;
    }

    private static IMUser imUser(String id, String name, boolean group) {
        IMUser user = new IMUser(id);
        user.username = name;
        user.isGroup = group;
        user.groupId = group ? id : "";
        return user;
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
