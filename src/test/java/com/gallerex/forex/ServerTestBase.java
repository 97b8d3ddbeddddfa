package com.gallerex.forex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Main;

/**
 * Job tests against the local servers: starts them, creates MainActivity as the device does and waits
 * for the login connection; login() logs a seed user in as the login screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static final long TIMEOUT_MS = 20000;

    /** Collects LoginCenter's login results (EventBus needs a public class with public onEvent). */
    public static class LoginResults {
        public final List<LoginCenter.LoginResultEvent> events = new CopyOnWriteArrayList<LoginCenter.LoginResultEvent>();

        public void onEvent(LoginCenter.LoginResultEvent event) {
            events.add(event);
        }
    }

    /** Events a test collects: subclasses add public onEvent methods (EventBus wants a public class). */
    public static class EventLog {
        public final List<Object> all = new CopyOnWriteArrayList<Object>();

        /** Waits for the first event of the type and takes it out of the log. */
        <T> T await(final Class<T> type) throws Exception {
            waitFor(type.getSimpleName(), new Condition() {
                public boolean met() {
                    return first(type) != null;
                }
            });
            T e = first(type);
            all.remove(e);
            return e;
        }

        <T> T first(Class<T> type) {
            for (Object o : all) {
                if (type.isInstance(o)) {
                    return type.cast(o);
                }
            }
            return null;
        }

        <T> T last(Class<T> type) {
            for (int i = all.size() - 1; i >= 0; i--) {
                if (type.isInstance(all.get(i))) {
                    return type.cast(all.get(i));
                }
            }
            return null;
        }
    }

    /** The first view of the type in the tree (the view itself included), or null. */
    /** Whether root or a view inside it is a text view showing exactly text. */
    protected static boolean hasText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the photo picker's first cell (in its list grid) shows its thumbnail's bitmap. */
    protected static boolean thumbnailShown(android.widget.ListView grid) {
        android.view.View row = grid.getChildAt(0);
        android.graphics.drawable.Drawable shown = row == null ? null
                : find(((android.view.ViewGroup) row).getChildAt(1), android.widget.ImageView.class).getDrawable();
        return shown instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() != null;
    }

    protected static <T> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServersAndApp() throws Exception {
        Main.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("login connection handshake", new Condition() {
            public boolean met() {
                ConnectManager login = ForexApplication.getInstance2().getConnectManager().getLoginConnection();
                return login != null && login.isReady();
            }
        });
    }

    @After
    public void stopAppAndServers() {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException ignored) {
        } finally {
            Main.stop();
        }
    }

    /** Logs the user in through LoginCenter as the login page does; returns the login result. */
    protected LoginCenter.LoginResultEvent login(String user, String password) throws Exception {
        final LoginCenter store = DataManager.getInstance().getStore();
        final LoginResults results = new LoginResults();
        store.getEventBus().register(results);
        try {
            store.loginWithAccount(LoginCenter.LoginType.ID_EMAIL, user, password);
            waitFor("login result", new Condition() {
                public boolean met() {
                    return !results.events.isEmpty();
                }
            });
        } finally {
            store.getEventBus().unregister(results);
        }
        return results.events.get(0);
    }

    protected interface Condition {
        boolean met() throws Exception;
    }

    protected static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.met()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(50);
        }
    }

    /** Runs the main looper for ms while the servers' threads go on. */
    protected static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }
}
