/*
 * Logs in through the app's own LoginCenter against local stub servers in Robolectric, once with a
 * known account and once with a wrong password. setUp starts the servers, builds MainActivity,
 * registers a Results collector on LoginCenter's event bus and waits until the login connection
 * reports ready. Each test then calls loginWithAccount and polls until the first result event
 * arrives before checking it. waitFor and idle advance the paused main looper and real time
 * together, because the result and the user id are set off the test thread. tearDown unregisters
 * and destroys the activity, and stops the servers whether or not that succeeds.
 */
package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Main;

/**
 * The login through the app's own classes against the local servers: MainActivity joins the
 * services and the bundle's Server.yml connects ConnectCenter's login connection to 127.0.0.1; the
 * test then logs in as the login screen does (LoginCenter.loginWithAccount).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServerTest {
    /**
     * Each waitFor call gets its own 20 s deadline, counted from when that call starts.
     */
    private static final long TIMEOUT_MS = 20000;

    /** Collects LoginCenter's login results (EventBus needs a public class with public onEvent). */
    public static class Results {
        /**
         * A copy-on-write list, so the test thread can read isEmpty/get while the event poster
         * adds from the packet thread.
         */
        public final List<LoginCenter.LoginResultEvent> events =
                new CopyOnWriteArrayList<LoginCenter.LoginResultEvent>();

        /**
         * EventBus picks this method by its parameter type, so only LoginResultEvent posts land
         * here; every result is kept in arrival order.
         */
        public void onEvent(LoginCenter.LoginResultEvent event) {
            events.add(event);
        }
    }

    private ActivityController<MainActivity> mController;
    /**
     * One collector per test instance; JUnit 4 builds a new instance for each test, so the list
     * starts empty every time.
     */
    private final Results mResults = new Results();

    @Before
    public void setUp() throws Exception {
        // The servers start before the activity is built, so the login connection that startup
        // opens has something to connect to.
        Main.start();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        final LoginCenter store = DataManager.getInstance().getStore();
        // Registered before any login call, so the first result event cannot be posted before the
        // collector listens.
        store.getEventBus().register(mResults);
        // Logging in before the handshake completes would have nothing to send on, so every test
        // starts only once the connection is ready.
        waitFor("login connection handshake", new Condition() {
            public boolean met() {
                ConnectManager login = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
                // The login connection can still be null right after setup, so null counts as not
                // ready instead of failing.
                return login != null && login.isReady();
            }
        });
    }

    @After
    public void tearDown() {
        // A runtime failure while unregistering or tearing the activity down is swallowed, so the
        // finally block always stops the servers for the next test.
        try {
            DataManager.getInstance().getStore().getEventBus().unregister(mResults);
            mController.pause().stop().destroy();
        } catch (RuntimeException ignored) {
        } finally {
            Main.stop();
        }
    }

    @Test
    public void knownUserLogsIn() throws Exception {
        final LoginCenter store = DataManager.getInstance().getStore();
        store.loginWithAccount(LoginCenter.LoginType.ID_EMAIL, "demo", "demo123");
        waitFor("login result", new Condition() {
            public boolean met() {
                return !mResults.events.isEmpty();
            }
        });
        // Only the first result counts; any later event from the same login is ignored.
        LoginCenter.LoginResultEvent result = mResults.events.get(0);
        assertTrue("login refused: " + result.error + " " + result.message, result.isLoginSuccess());
        // The store's logged-in flag must agree with the event it posted.
        assertTrue(store.isLoggedIn());
        // the user id is set on the packet thread just after the result is posted
        waitFor("current user demo", new Condition() {
            public boolean met() {
                // Polled rather than asserted once, because the id is set after the event that
                // ended the previous wait.
                return "demo".equals(ForexApplication.getInstance2().getCurrentUserId());
            }
        });
    }

    @Test
    public void wrongPasswordIsRefusedAndShown() throws Exception {
        final LoginCenter store = DataManager.getInstance().getStore();
        store.loginWithAccount(LoginCenter.LoginType.ID_EMAIL, "demo", "wrong-password");
        waitFor("login result", new Condition() {
            public boolean met() {
                return !mResults.events.isEmpty();
            }
        });
        LoginCenter.LoginResultEvent result = mResults.events.get(0);
        assertFalse(result.isLoginSuccess());
        // The stub server's refusal code reaches the event's error field unchanged.
        assertEquals("LGW401", result.error);
        // Null and empty both count as missing text; the message is reused below as the expected
        // toast text.
        assertFalse("no refusal text", result.message == null || result.message.isEmpty());
        assertFalse(store.isLoggedIn());
        // the app tells the user: BaseActivity.showToast puts the text in its own toast layout
        idle(200);
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast shown", toast);
        // The text sits in the app's own toast layout, so it is looked up by id in the toast's
        // view instead of being read from the Toast itself.
        TextView text = (TextView) toast.getView().findViewById(R.id.toast_delete_post_tv);
        assertEquals(result.message, text.getText().toString());
    }

    private interface Condition {
        boolean met();
    }

    /**
     * The condition is checked first, so one that already holds returns at once without idling;
     * otherwise it is retried every 50 ms until the deadline, when the assertion fails naming what
     * was awaited.
     */
    private static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.met()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each step costs 50 ms of looper time plus 50 ms of real sleep, so the 20 s deadline
            // allows at most about 400 retries.
            idle(50);
        }
    }

    /**
     * The clock of Robolectric's paused main looper is advanced by ms, running the tasks that fall
     * due, and the thread then sleeps the same ms so that threads off the looper also make
     * progress; idle(200) therefore takes about 200 ms of real time.
     */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
