package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Bind_Mail;
import com.gallerex.fragments.Fragment_Login_NNew;
import com.gallerex.fragments.Fragment_Login_Pager;
import com.gallerex.fragments.Fragment_Main;

import org.junit.Test;

/**
 * Login, registration and profile jobs (J08-J21) through the app's screens and managers against the
 * local servers.
 */
public class AccountJobsTest extends ServerTestBase {

    private ViewManager views() {
        return BaseApplication.getInstance().getNetworkManager();
    }

    private BaseFragment shown() {
        return views().getCurrentFragment();
    }

    private void waitForScreen(final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), new Condition() {
            public boolean met() {
                return type.isInstance(shown());
            }
        });
    }

    /** The shown screen, or its page of the given type (the login screen's sign-in and sign-up pages). */
    private Fragment page() {
        Fragment f = shown();
        if (mPage != null) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (mPage.isInstance(child)) {
                    return child;
                }
            }
        }
        return f;
    }

    private Class<?> mPage;

    private View view(int id) {
        View v = page().getView().findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id) + " on " + page(), v);
        return v;
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private SocialUserManager socialUsers() {
        return ForexApplication.getInstance2().getSocialManager().getSettingsManager();
    }

    /** J08: a page that needs a login asks for it; the phone login returns to it; the Me data loads. */
    @Test
    public void phoneLoginReturnsToThePageThatAskedForIt() throws Exception {
        waitForScreen(Fragment_Main.class);
        views().showView(70009, null, false);
        waitForScreen(Fragment_Login_NNew.class);
        mPage = Fragment_Login_Pager.class;
        type(R.id.et_mobile, "13800000001");
        type(R.id.et_password, "demo123");
        view(R.id.btn_login).performClick();
        waitForScreen(Fragment_Bind_Mail.class);
        mPage = null;
        assertEquals("demo", ForexApplication.getInstance2().getCurrentUserId());
        waitFor("own profile", new Condition() {
            public boolean met() {
                return socialUsers().currentUser != null;
            }
        });
        SocialUser me = socialUsers().currentUser;
        assertEquals("Demo Trader", me.username);
        assertEquals(1000, me.walletData.coin);
        assertEquals(200, me.walletData.fuel);
        assertTrue(me.fuelData.fuelCanChangeLimit > 0);
    }
}
