package com.gallerex.forex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallerex.app.BaseApplication;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: ForexApplication is created and MainActivity shows its first screen, view 99996. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void mainActivityShowsTheDownloadScreenFirst() {
        // setup() in its steps: the screen is read before visible() runs the main looper, which
        // would already take the bundle thread's LOCAL_OK (posted a few ms after the start) to 10007.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        assertNotNull(ForexApplication.getInstance2());
        BaseFragment shown = BaseApplication.getInstance().getNetworkManager().getCurrentFragment();
        assertTrue("first screen: " + shown, shown instanceof Fragment_Download);
        controller.visible().topActivityResumed(true);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }
}
