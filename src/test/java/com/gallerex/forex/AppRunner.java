package com.gallerex.forex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app: MainActivity under Robolectric, the main looper running for app.seconds (default 10),
 * drawing a frame each tenth of a second as a screen would (Robolectric draws none: drawers would not slide)
 * and printing what the screen shows once a second. With -Dapp.user and -Dapp.password it logs that user in, as the
 * login screen does, once the login connection is up. Activities the app starts are started, as a device would
 * (MainActivity gets the intent as a new one). Not a test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        int seconds = Integer.getInteger("app.seconds", 10);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        long end = System.currentTimeMillis() + seconds * 1000L;
        int step = 0;
        String user = System.getProperty("app.user");
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View decor = activity.getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) { // a frame, as a screen draws it: drawers slide
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(100);
            ConnectManager login = ForexApplication.getInstance2().getConnectManager() == null ? null
                    : ForexApplication.getInstance2().getConnectManager().getLoginConnection();
            if (user != null && login != null && login.isReady()) {
                System.out.println("[app] logging in " + user);
                DataManager.getInstance().getStore().loginWithAccount(LoginCenter.LoginType.ID_EMAIL, user,
                        System.getProperty("app.password", ""));
                user = null;
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<?> type = Class.forName(started.getComponent().getClassName());
                if (type == MainActivity.class) {
                    controller.newIntent(started);
                } else {
                    Robolectric.buildActivity(type.asSubclass(Activity.class), started).setup();
                }
            }
            if (++step % 10 == 0) {
                System.out.println("[app] t=" + step / 10 + "s screen:");
                dump(activity.getWindow().getDecorView(), "    ");
            }
        }
        controller.pause().stop().destroy();
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line.append('#').append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append('#').append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
