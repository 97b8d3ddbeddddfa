/*
 * Runs the app's wallet, coin store, leaderboard, group, school, people search and contest pages
 * end to end under Robolectric against local stub servers. Each test first sets up server state
 * through serverUser and logs alice in. It then opens a page by view ID through the app's view
 * manager and polls with waitFor until the page's views or list adapters show the servers'
 * answers. Last, it checks toasts and dialogs caught by the Robolectric shadows, along with the
 * servers' state. Both event-bus collectors are registered only for the length of a wait and are
 * unregistered in finally blocks, so no listener outlives its test.
 */
package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.view.FDTWebContainer;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialLeader;
import com.gallerex.core.manager.data.social.SocialSchool;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.User;
import com.gallerex.core.manager.data.social.ContestInviteUnit;
import com.gallerex.core.manager.data.social.manager.ClientHolder;
import com.gallerex.core.manager.data.social.manager.ContestInviteManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Discover_Contests_Web;
import com.gallerex.fragments.Fragment_Discover_Group;
import com.gallerex.fragments.Fragment_Discover_Leaderboard_Contest;
import com.gallerex.fragments.Fragment_Discover_Leaderboard_Group;
import com.gallerex.fragments.Fragment_Discover_Leaderboard_User;
import com.gallerex.fragments.Fragment_Discover_School;
import com.gallerex.fragments.Fragment_Discover_Search;
import com.gallerex.fragments.Fragment_Main;
import com.gallerex.fragments.Fragment_Me_Coins;
import com.gallerex.fragments.Fragment_Me_Store;
import com.gallerex.fragments.Fragment_Timelines_Group_No_Join;
import com.gallerex.popup.Popup_Contest_Invite_Picker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.billing.BillingService;
import stubs.server.Main;
import stubs.server.ServerState;

/**
 * Wallet, store, leaderboard, group and contest jobs through the app's screens against
 * the local servers: alice logs in, the screen is opened by its view ID as the app does, and the
 * servers' answers are read back from the screen (and the servers' state).
 */
public class WalletJobsTest extends ServerTestBase {

    /** Logs alice in from the main page, as a user would (alice has all markets, so the web calls
     * of the app's first market carry her token). */
    private void loginAlice() throws Exception {
        // Login is only tried once the start page has handed over to Fragment_Main, because the
        // login relies on the main page being current.
        waitFor("main page", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() instanceof Fragment_Main;
            }
        });
        assertTrue(login("alice", "alice123").isLoginSuccess());
    }

    /**
     * Every navigation and current-page check in this class goes through this one object, so open,
     * waitForPage and the wait conditions all see the same page stack.
     */
    private static ViewManager views() {
        return BaseApplication.getInstance().getNetworkManager();
    }

    /**
     * JUnit builds a new test instance for each test, so this flag starts false in every test and
     * only that test's first open waits for the main page.
     */
    private boolean mStarted;

    /** Opens viewId as the app's callers do (once the start page has led to the main page) and
     * waits until it is the current page. */
    private <T extends BaseFragment> T open(int viewId, Bundle args, final Class<T> type) throws Exception {
        if (!mStarted) {
            waitFor("main page", new Condition() {
                public boolean met() {
                    return views().getCurrentFragment() instanceof Fragment_Main;
                }
            });
            mStarted = true;
        }
        // The wait below also needs the fragment's view to exist, because callers call
        // findViewById on getView() straight after open returns.
        views().showView(viewId, args, false);
        waitFor(type.getSimpleName(), new Condition() {
            public boolean met() {
                return type.isInstance(views().getCurrentFragment()) && views().getCurrentFragment().getView() != null;
            }
        });
        return type.cast(views().getCurrentFragment());
    }

    private static ListAdapter adapterOf(BaseFragment page, int listId) {
        return ((ListView) page.getView().findViewById(listId)).getAdapter();
    }

    /** The list's rows (its adapter's items past any header rows). */
    private static <T> List<T> rows(BaseFragment page, int listId, Class<T> type) {
        ListAdapter adapter = adapterOf(page, listId);
        List<T> out = new ArrayList<T>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                out.add(type.cast(adapter.getItem(i)));
            }
        }
        return out;
    }

    private static List<String> leaderIds(BaseFragment page, int listId) {
        List<String> ids = new ArrayList<String>();
        for (SocialLeader l : rows(page, listId, SocialLeader.class)) {
            ids.add(l.userid);
        }
        return ids;
    }

    /**
     * Wraps one market code in a fresh Bundle for the leaderboard, group and school pages; callers
     * may add more entries, as the group test does with the group type.
     */
    private static Bundle market(String market) {
        Bundle args = new Bundle();
        args.putString("", market);
        return args;
    }

    /**
     * Returns the stub server's live user record, so tests can change fields such as cash, fuel or
     * profile before the app reads them, and can read them back afterwards.
     */
    private static ServerState.User serverUser(String id) {
        return Main.state().user(id);
    }

    private static String text(int id) {
        return BaseApplication.getInstance().getString(id);
    }

    // The wallet shows coins and fuel; claiming converts fuel into coins in the app's market.
    @Test
    public void walletConvertsFuelToCoins() throws Exception {
        loginAlice();
        final Fragment_Me_Coins page = open(99989, new Bundle(), Fragment_Me_Coins.class);
        // The text view is captured once and read inside the wait conditions, so both waits below
        // track the same widget while the server's answer updates it.
        final TextView coins = (TextView) page.getView().findViewById(R.id.tv_coins_num);
        waitFor("wallet", new Condition() {
            public boolean met() {
                return "1000".equals(coins.getText().toString());
            }
        });
        assertEquals("200", ((TextView) page.getView().findViewById(R.id.tv_num_fuel)).getText().toString());
        assertEquals("Exchange 10 fuel for 1 coin", ((TextView) page.getView().findViewById(R.id.me_coins_tv_row_coins_description)).getText().toString());
        // Opening the exchange popup, the amount it offers is worked out from the 200 fuel already
        // shown.
        page.getView().findViewById(R.id.me_coins_tv_get).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Exchange 10 fuel for 1 coin", ((TextView) popup.findViewById(R.id.popup_fuel_tv_exchange_description)).getText().toString());
        // (200 fuel - 50 kept) / 10 fuel a coin
        assertEquals("15", ((TextView) popup.findViewById(R.id.popup_fuel_tv_exchange)).getText().toString());
        popup.findViewById(R.id.popup_fuel_tv_claim).performClick();
        // With 15 coins gained the balance goes from 1000 to 1015, and the 150 fuel used (15 × 10)
        // leaves 200 − 150 = 50. The page, the toast and the server record are then all checked
        // for those numbers.
        waitFor("converted", new Condition() {
            public boolean met() {
                return "1015".equals(coins.getText().toString());
            }
        });
        assertEquals("50", ((TextView) page.getView().findViewById(R.id.tv_num_fuel)).getText().toString());
        assertEquals("Fuel exchanged for coins", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_delete_post_tv)).getText().toString());
        assertEquals(1015, (int) serverUser("alice").coins);
        assertEquals(50, (int) serverUser("alice").fuel);
    }

    // Claim refused: fuel spent elsewhere since the wallet was shown leaves too little for the claim.
    @Test
    public void conversionRefusedForTooLittleFuel() throws Exception {
        loginAlice();
        final Fragment_Me_Coins page = open(99989, new Bundle(), Fragment_Me_Coins.class);
        final TextView coins = (TextView) page.getView().findViewById(R.id.tv_coins_num);
        waitFor("wallet", new Condition() {
            public boolean met() {
                return "1000".equals(coins.getText().toString());
            }
        });
        // The server's fuel is lowered only after the wallet has shown 200, so the popup still
        // offers the claim sized from the shown value while the server holds 150.
        serverUser("alice").fuel = 150;
        page.getView().findViewById(R.id.me_coins_tv_get).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_fuel_tv_claim).performClick();
        waitFor("refusal toast", new Condition() {
            public boolean met() {
                return ShadowToast.getLatestToast() != null && text(R.string.fuel_toast_exchange_fail).equals(
                        ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_delete_post_tv)).getText().toString());
            }
        });
        // Both the screen and the server must still show 1000 coins and 150 fuel, proving the
        // refused claim changed nothing on either side.
        assertEquals("1000", coins.getText().toString());
        assertEquals(1000, (int) serverUser("alice").coins);
        assertEquals(150, (int) serverUser("alice").fuel);
    }

    // The store lists the server's coin packages; a purchase the billing service leaves unpaid
    // ends with the app's failure toast and credits nothing.
    @Test
    public void storePurchaseLeftUnpaidCreditsNothing() throws Exception {
        loginAlice();
        Bundle args = new Bundle();
        User me = new User();
        me.coins = 1000;
        // The store page takes the user's current balance through its arguments, not from the
        // server, so a User carrying 1000 coins is passed in.
        args.putSerializable(Fragment_Me_Store.USER_COIN_TAG, me);
        final Fragment_Me_Store page = open(86007, args, Fragment_Me_Store.class);
        waitFor("packages", new Condition() {
            public boolean met() {
                // Waits until the server's two coin packages have reached the adapter before any
                // row is built.
                return adapterOf(page, R.id.me_store_list).getCount() == 2;
            }
        });
        ListView list = (ListView) page.getView().findViewById(R.id.me_store_list);
        // The first row is built straight from the adapter, so its buy button is a real view that
        // can be clicked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100 coins", ((TextView) row.findViewById(R.id.me_store_row_tv_coin)).getText().toString());
        row.findViewById(R.id.me_store_row_btn_buy).performClick();
        waitFor("failure toast", new Condition() {
            public boolean met() {
                return text(R.string.payment_transaction_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // An empty PURCHASE preference group means the unpaid purchase left no stored purchase
        // behind, and the server balance confirms nothing was credited.
        assertTrue(PrefCache.getInstance().getAllPrefs("PURCHASE").isEmpty());
        assertEquals(1000, (int) serverUser("alice").coins);
    }

    /** The leaderboard row of userId, made by the page's own adapter. */
    private static View leaderRow(BaseFragment page, int listId, String userId) {
        ListView list = (ListView) page.getView().findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (userId.equals(((SocialLeader) adapter.getItem(i)).userid)) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError(userId + " not listed");
    }

    // The user leaderboard of a market ranks the accounts by their return (cash against start cash).
    @Test
    public void userLeaderboardRanksAccountsByReturn() throws Exception {
        // The ranking is by return against the start cash, so 110000 should read as 10.00 percent
        // and 95000 as −5.00 percent, which matches a start cash of 100000.
        serverUser("demo").accounts.get("FX").cash = 110000;
        serverUser("alice").accounts.get("FX").cash = 95000;
        loginAlice();
        final Fragment_Discover_Leaderboard_User page = open(85006, market("FX"), Fragment_Discover_Leaderboard_User.class);
        waitFor("ranking", new Condition() {
            public boolean met() {
                List<SocialLeader> rows = rows(page, R.id.dis_leader_user_list, SocialLeader.class);
                // The wait lasts until every server user is listed and the top row carries demo's
                // 10.00, so the checks below read the ranking built from the cash set above.
                return rows.size() == Main.state().users().size() && "10.00".equals(rows.get(0).pl_per);
            }
        });
        List<SocialLeader> rows = rows(page, R.id.dis_leader_user_list, SocialLeader.class);
        assertEquals("demo", rows.get(0).userid);
        assertEquals("1", rows.get(0).ranking);
        SocialLeader last = rows.get(rows.size() - 1);
        assertEquals("alice", last.userid);
        assertEquals("-5.00", last.pl_per);
        // Alice, with the only loss, comes last, and her rank equals the row count; with n users
        // she is ranked n.
        assertEquals(String.valueOf(rows.size()), last.ranking);
    }

    // Following a master from the leaderboard: the follow popup shows for the row's mode, and
    // the premium follow is bought through the store (here paid) and validated by the server.
    @Test
    public void premiumFollowFromLeaderboardIsBoughtAndValidated() throws Exception {
        loginAlice();
        final Fragment_Discover_Leaderboard_User page = open(85006, market("FX"), Fragment_Discover_Leaderboard_User.class);
        waitFor("ranking", new Condition() {
            public boolean met() {
                return leaderIds(page, R.id.dis_leader_user_list).contains("demo");
            }
        });
        leaderRow(page, R.id.dis_leader_user_list, "demo").findViewById(R.id.leaderitem_follow).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull("no follow popup", popup);
        assertTrue(popup.isShowing());
        // The popup opens in its Unfollow panel, meaning demo is not yet followed, and the two
        // checks below make sure the Free and Premium panels' buttons are not shown.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_follow_panel_Unfollow).getVisibility());
        // only the shown panel's buttons show
        assertTrue(popup.findViewById(R.id.popup_follow_Unfollow_btn_follow).isShown());
        assertTrue(!popup.findViewById(R.id.popup_follow_Free_btn_unfollow).isShown() && !popup.findViewById(R.id.popup_follow_Premium_btn_cancel).isShown());
        assertEquals("Demo Trader", ((TextView) popup.findViewById(R.id.popup_follow_tv_name)).getText().toString());
        // The billing stub is set to pay the next purchase, unlike in the store test, so the
        // premium click leads to a paid purchase that the server then validates.
        BillingService.payNextForTest();
        // the popup's premium handler (its button is hidden in this build)
        popup.findViewById(R.id.popup_follow_Unfollow_btn_promium).performClick();
        waitFor("validated follow", new Condition() {
            public boolean met() {
                // The wait ends only when the server lists demo among alice's follows and no
                // stored purchase record is left.
                return serverUser("alice").following.contains("demo")
                        && PrefCache.getInstance().getAllPrefs("PURCHASE").isEmpty();
            }
        });
    }

    // Groups and schools are listed from the server, and each opens its own leaderboard.
    @Test
    public void groupsAndSchoolsOpenTheirLeaderboards() throws Exception {
        // the schools named in the users' profiles (as the school profile page stores them)
        serverUser("bob").profile.put("school_key", "HKU");
        serverUser("alice").profile.put("school_key", "HKU");
        serverUser("mod").profile.put("school_key", "HKU");
        serverUser("mod").accounts.get("SC").cash = 1050000;
        loginAlice();
        Bundle args = market("FX");
        // The group type goes into the same Bundle as the market, so the page gets both through
        // one argument set.
        args.putSerializable(Fragment_Discover_Group.GROUP_TYPE_TAG, SocialGroupManager.GroupType.PRIVATE);
        final Fragment_Discover_Group groups = open(81002, args, Fragment_Discover_Group.class);
        waitFor("groups", new Condition() {
            public boolean met() {
                return rows(groups, R.id.dis_group_list, SocialGroup.class).size() == 2;
            }
        });
        assertEquals("Private groups", ((TextView) groups.getView().findViewById(R.id.tv_title)).getText().toString());
        // the public groups (alice's private one is not listed here)
        List<SocialGroup> shown = rows(groups, R.id.dis_group_list, SocialGroup.class);
        assertEquals("FX Club", shown.get(0).name);
        assertEquals("Futures Desk", shown.get(1).name);
        ListView list = (ListView) groups.getView().findViewById(R.id.dis_group_list);
        // Clicking the first row (FX Club) through performItemClick runs the list's item-click
        // handler, which should open that group's leaderboard.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final Fragment_Discover_Leaderboard_Group groupBoard = waitForPage(Fragment_Discover_Leaderboard_Group.class);
        waitFor("group ranking", new Condition() {
            public boolean met() {
                // Alice must be the only ranked member of FX Club.
                return leaderIds(groupBoard, R.id.dis_leader_group_list).equals(java.util.Arrays.asList("alice"));
            }
        });

        final Fragment_Discover_School schools = open(81004, market("FX"), Fragment_Discover_School.class);
        waitFor("schools", new Condition() {
            public boolean met() {
                return rows(schools, R.id.dis_group_list, SocialSchool.class).size() > 1;
            }
        });
        List<SocialSchool> listed = rows(schools, R.id.dis_group_list, SocialSchool.class);
        // The loop keeps the last index whose SchoolID is HKU. If none matches, hku stays −1 and
        // listed.get(−1) throws, failing the test.
        int hku = -1;
        for (int i = 0; i < listed.size(); i++) {
            hku = "HKU".equals(listed.get(i).SchoolID) ? i : hku;
        }
        assertEquals("The University of Hong Kong", listed.get(hku).Name);
        // Three members come from the HKU school_key set for bob, alice and mod above.
        assertEquals("3", listed.get(hku).User_Count);
        list = (ListView) schools.getView().findViewById(R.id.dis_group_list);
        list.performItemClick(list.getAdapter().getView(hku, null, list), hku, hku);
        // the app's market (SC) ranks the school's SC accounts: bob has none
        final Fragment_Discover_Leaderboard_Group schoolBoard = waitForPage(Fragment_Discover_Leaderboard_Group.class);
        waitFor("school ranking", new Condition() {
            public boolean met() {
                // Mod ranks above alice because mod's SC cash was raised to 1050000. Bob is left
                // out because he has no SC account.
                return leaderIds(schoolBoard, R.id.dis_leader_group_list).equals(java.util.Arrays.asList("mod", "alice"));
            }
        });
    }

    /**
     * Same wait as the second half of open, but nothing is navigated, so it is used after a click
     * has already opened the page.
     */
    private <T extends BaseFragment> T waitForPage(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), new Condition() {
            public boolean met() {
                return type.isInstance(views().getCurrentFragment()) && views().getCurrentFragment().getView() != null;
            }
        });
        return type.cast(views().getCurrentFragment());
    }

    // The people search runs when Enter is pressed in its box.
    @Test
    public void peopleSearchRunsOnEnter() throws Exception {
        loginAlice();
        final Fragment_Discover_Search page = open(99975, new Bundle(), Fragment_Discover_Search.class);
        EditText box = (EditText) page.getView().findViewById(R.id.title_bar_search_edt_search);
        box.setText("DEM");
        // Only the ACTION_DOWN of Enter is sent, so the search has to start on key-down. The text
        // is set first so the query "DEM" is already in the box.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("search result", new Condition() {
            public boolean met() {
                List<SocialUser> users = rows(page, R.id.discover_search_list, SocialUser.class);
                // Exactly one match, demo, must come back for "DEM".
                return users.size() == 1 && "demo".equals(users.get(0).userid);
            }
        });
    }

    // The contest page's join link (the page's bridge call) joins the contest after the app's
    // eligibility checks; the contest leaderboard then shows the user in it.
    @Test
    public void contestJoinedFromThePageBridge() throws Exception {
        serverUser("demo").profile.put("school_key", "HKU");
        serverUser("alice").profile.put("school_key", "HKU");
        loginAlice();
        Bundle args = new Bundle();
        args.putString(Fragment_Discover_Contests_Web.CONTESTS_WEB_CONTEST_ID_TAG, "c1");
        final Fragment_Discover_Contests_Web page = open(66663, args, Fragment_Discover_Contests_Web.class);
        // The page's web container is looked up in its view tree, so the test can drive the web
        // view's client directly without loading a page.
        FDTWebContainer web = find((ViewGroup) page.getView(), FDTWebContainer.class);
        assertNotNull("no web container", web);
        // The link's scheme is the app's client version, the form the app's web client treats as a
        // bridge call, not a URL to load.
        String link = ForexApplication.getInstance2().getClientVersion() + "://fdt/joinContest?contestid=c1&mkt=FX";
        // Calling shouldOverrideUrlLoading directly runs the app's handling of the join link,
        // including its eligibility checks, as if the page had navigated to it.
        web.getWebView().getWebViewClient().shouldOverrideUrlLoading(web.getWebView(), link);

        Bundle board = new Bundle();
        board.putString("contestid", "c1");
        // Opening the leaderboard has to wait until the contest manager reports the join,
        // otherwise the board could be fetched before alice is in the contest.
        final Fragment_Discover_Leaderboard_Contest contest = waitForJoinThenOpen(board);
        waitFor("contest ranking", new Condition() {
            public boolean met() {
                return leaderIds(contest, R.id.dis_leader_contest_list).contains("alice");
            }
        });
        assertEquals(View.VISIBLE, contest.getView().findViewById(R.id.discover_contest_detail_header_panel_joined).getVisibility());

        // the contest's invite picker: alice's school is offered and its other members invited
        final InviteResults invites = new InviteResults();
        // The collector is registered before the picker is shown, so no invite result can be
        // posted before anything is listening.
        ForexApplication.getInstance2().getSocialManager().getContestInviteManager().getEventBus().register(invites);
        try {
            new Popup_Contest_Invite_Picker(activity, "c1").show();
            final Dialog picker = ShadowDialog.getLatestDialog();
            final ListView list = (ListView) picker.findViewById(R.id.contest_invite_picker_list);
            waitFor("invite list", new Condition() {
                public boolean met() {
                    // The picker is expected to list three entries: alice's two groups first and
                    // her school third.
                    return list.getAdapter().getCount() == 3;
                }
            });
            // her two groups and her school
            ContestInviteUnit school = (ContestInviteUnit) list.getAdapter().getItem(2);
            assertEquals("The University of Hong Kong", school.name);
            assertEquals("school_group", school.type);
            // Clicking index 2 selects the school entry before the invite button sends the invite
            // to its other members.
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
            picker.findViewById(R.id.contest_invite_picker_btn_invite).performClick();
            waitFor("invite sent", new Condition() {
                public boolean met() {
                    return !invites.events.isEmpty();
                }
            });
            assertEquals(SocialManager.ResultState.SUCCESS, invites.events.get(0).status);
        } finally {
            ForexApplication.getInstance2().getSocialManager().getContestInviteManager().getEventBus().unregister(invites);
        }
    }

    /** Collects the invite results of the app's contest invite manager. */
    public static class InviteResults {
        /**
         * Copy-on-write lets the event bus add events while a wait condition is iterating the
         * list, without a ConcurrentModificationException.
         */
        public final List<ContestInviteManager.ContestJoinEvent> events = new CopyOnWriteArrayList<ContestInviteManager.ContestJoinEvent>();

        /**
         * Called by the contest invite manager's event bus for each ContestJoinEvent posted while
         * this collector is registered.
         */
        public void onEvent(ContestInviteManager.ContestJoinEvent event) {
            events.add(event);
        }
    }

    /** Collects the contest answers of the app's contest manager. */
    public static class ContestResults {
        /**
         * Copy-on-write for the same reason as InviteResults, since the join wait both iterates
         * and clears this list.
         */
        public final List<ClientHolder.ContestResult> events = new CopyOnWriteArrayList<ClientHolder.ContestResult>();

        /**
         * Called by the contest info manager's event bus for each ContestResult posted while this
         * collector is registered.
         */
        public void onEvent(ClientHolder.ContestResult event) {
            events.add(event);
        }
    }

    /** Waits until the app's contest manager reads the user in the contest, then opens its leaderboard. */
    private Fragment_Discover_Leaderboard_Contest waitForJoinThenOpen(final Bundle board) throws Exception {
        final ClientHolder contests = ForexApplication.getInstance2().getSocialManager().getContestInfoManager();
        final ContestResults results = new ContestResults();
        contests.getEventBus().register(results);
        try {
            // Each poll first scans the results collected so far for one with InContest set. If
            // there is none, it clears them, asks for a fresh fetch of the contest and idles, so
            // the next poll sees only the answer to that fetch.
            waitFor("joined", new Condition() {
                public boolean met() throws Exception {
                    for (ClientHolder.ContestResult r : results.events) {
                        if (r.contest != null && r.contest.InContest) {
                            return true;
                        }
                    }
                    results.events.clear();
                    contests.fetchContest(board.getString("contestid"));
                    idle(200);
                    return false;
                }
            });
        } finally {
            // Unregistering in finally keeps the collector off the bus even when the wait times
            // out or throws.
            contests.getEventBus().unregister(results);
        }
        // Only after the join is confirmed is the contest leaderboard opened, with the same Bundle
        // holding contestid.
        return open(85008, board, Fragment_Discover_Leaderboard_Contest.class);
    }

    // A group's profile page for a non-member: its name and members, and a join request the
    // server keeps (the page opened again shows it sent).
    @Test
    public void groupProfileAsksToJoin() throws Exception {
        loginAlice();
        Bundle args = new Bundle();
        args.putString("groupid", "g3");
        final Fragment_Timelines_Group_No_Join page = open(82007, args, Fragment_Timelines_Group_No_Join.class);
        final TextView title = (TextView) page.getView().findViewById(R.id.group_nojoin_Title_tv);
        waitFor("group profile", new Condition() {
            public boolean met() {
                return "Futures Desk".equals(title.getText().toString());
            }
        });
        TextView request = (TextView) page.getView().findViewById(R.id.group_request);
        assertEquals(text(R.string.ask_join_group), request.getText().toString());
        // The request is given some idle time to reach the server before the app leaves the page.
        request.performClick();
        idle(500);
        // Going home and then reopening makes the page reload from the server, so the later button
        // text must come from state the server kept, not from the old fragment.
        views().goHome();
        waitFor("main page", new Condition() {
            public boolean met() {
                return views().getCurrentFragment() instanceof Fragment_Main;
            }
        });
        final Fragment_Timelines_Group_No_Join again = open(82007, args, Fragment_Timelines_Group_No_Join.class);
        // A new fragment instance proves the page really was rebuilt, not just shown again.
        assertTrue("the page was not opened again", again != page);
        final TextView button = (TextView) again.getView().findViewById(R.id.group_request);
        waitFor("request kept", new Condition() {
            public boolean met() {
                return "Futures Desk".equals(((TextView) again.getView().findViewById(R.id.group_nojoin_Title_tv)).getText().toString())
                        && text(R.string.ask_join_group_request_sent).equals(button.getText().toString());
            }
        });
    }
}
