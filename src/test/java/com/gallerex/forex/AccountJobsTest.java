package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.common.view.FDTWebContainer;
import com.gallerex.fragments.Fragment_Register;
import com.gallerex.fragments.Fragment_Register_Pager;
import com.gallerex.fragments.Fragment_WebView;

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
import org.robolectric.shadows.ShadowToast;

import stubs.server.Main;
import stubs.server.ServerState;
import stubs.server.WebAccount;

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

    private ServerState.User serverUser(String id) {
        return Main.state().user(id);
    }

    /** The text of the app's latest toast (BaseActivity.showToast's own layout), or null. */
    private String lastToast() throws Exception {
        idle(200);
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_delete_post_tv)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * "Get code": the app opens the /jsocial/verifyCode page; the test plays its part (the picture
     * check passed, the fetchSmsCode bridge link); the app goes back and asks the server for the SMS.
     * Returns the code the server sent to the phone.
     */
    private String getSmsCode(final String fullPhone, Class<?> page) throws Exception {
        final String before = WebAccount.sentCode(fullPhone);
        view(R.id.btn_get_valicode).performClick();
        Class<?> was = mPage;
        mPage = null;
        waitForScreen(Fragment_WebView.class);
        FDTWebContainer container = find(shown().getView(), FDTWebContainer.class);
        assertTrue(container.getWebView().getUrl() == null || container.getWebView().getUrl().contains("/jsocial/verifyCode"));
        container.getWebView().getWebViewClient().shouldOverrideUrlLoading(container.getWebView(),
                "forexmaster://fdt/fetchSmsCode?response=passed");
        waitForScreen(page);
        mPage = was;
        waitFor("SMS code", new Condition() {
            public boolean met() {
                String now = WebAccount.sentCode(fullPhone);
                return now != null && !now.equals(before);
            }
        });
        return WebAccount.sentCode(fullPhone);
    }

    private void loginDemo() throws Exception {
        waitForScreen(Fragment_Main.class);
        assertTrue(login("demo", "demo123").isLoginSuccess());
    }

    /**
     * J10 (and a wrong SMS code): sign-up with phone, SMS code and a referral code; the new user is
     * logged in with the nickname given and the referrer recorded.
     */
    @Test
    public void registerWithPhoneSmsCodeAndReferral() throws Exception {
        waitForScreen(Fragment_Main.class);
        serverUser("demo").profile.put("referralCode", "DEMO22");
        views().showView(70001, null, false);
        waitForScreen(Fragment_Login_NNew.class);
        ((ViewPager) shown().getView().findViewById(R.id.m_viewpager)).setCurrentItem(1);
        idle(100);
        mPage = Fragment_Register_Pager.class;
        type(R.id.et_mobile, "13900000009");
        String code = getSmsCode("8613900000009", Fragment_Login_NNew.class);

        type(R.id.et_valicode, code.equals("000000") ? "111111" : "000000");
        view(R.id.btn_next).performClick();
        waitFor("wrong code refused", new Condition() {
            public boolean met() throws Exception {
                return activity.getString(R.string.pin_code_error).equals(lastToast());
            }
        });
        idle(1100);
        type(R.id.et_valicode, code);
        view(R.id.btn_next).performClick();
        mPage = null;
        waitForScreen(Fragment_Register.class);
        type(R.id.et_nickname, "Newbie");
        type(R.id.et_password, "newpass123");
        type(R.id.et_referal_code, "DEMO22");
        if (view(R.id.et_mail).isShown()) {
            type(R.id.et_mail, "newbie@example.com");
        }
        view(R.id.btn_finish).performClick();
        waitForScreen(Fragment_Main.class);
        ServerState.User created = Main.state().findUser("8613900000009", 2);
        assertNotNull(created);
        assertEquals(created.id, ForexApplication.getInstance2().getCurrentUserId());
        assertEquals("newpass123", created.password);
        waitFor("nickname", new Condition() {
            public boolean met() {
                return "Newbie".equals(Main.state().findUser("8613900000009", 2).name);
            }
        });
        assertEquals("demo", created.referredBy);
    }
}
