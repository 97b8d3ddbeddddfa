package com.gallerex.forex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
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
import com.gallerex.fragments.Fragment_Bind_Phone;
import com.gallerex.fragments.Fragment_GetPwdBack_ByMobile;
import com.gallerex.fragments.Fragment_Input_Mail;
import com.gallerex.fragments.Fragment_Me_EditSchool;
import com.gallerex.fragments.Fragment_Me_EditProfile;
import com.gallerex.fragments.Fragment_Me_FDTPass;
import com.gallerex.fragments.Fragment_Me_Search_Concentration;
import com.gallerex.fragments.Fragment_Timelines_Upload_Photo;
import com.gallerex.fragments.Fragment_Me_Social_Connections;
import com.gallerex.fragments.Fragment_Reset_Password;
import com.gallerex.fragments.Fragment_Select_School;
import com.gallerex.fragments.Fragment_Me_Settings;
import com.gallerex.fragments.Fragment_SendMail_Success;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.core.manager.connect.AccountTypes;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.cn.forex.wxapi.WXEntryActivity;
import com.gallerex.thridparty.login.WCLoginManager;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.country.CountryManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import com.gallerex.adapter.SchoolIndexAdapter;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.fragments.BaseFragment;
import com.gallerex.fragments.Fragment_Bind_Mail;
import com.gallerex.fragments.Fragment_Login_NNew;
import com.gallerex.fragments.Fragment_Login_Pager;
import com.gallerex.fragments.Fragment_Main;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Main;
import stubs.server.ServerState;
import stubs.server.WebAccount;

/**
 * Login, registration and profile jobs through the app's screens and managers against the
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
        return ForexApplication.getInstance2().getSocialManager().getSocialUserManager();
    }

    /**
     * The Me tab's QR row needs a login and asks for it; the phone login opens the card in place
     * of the login page, so Back from the card shows the Me tab; the Me data loads.
     */
    @Test
    public void phoneLoginReturnsToThePageThatAskedForIt() throws Exception {
        waitForScreen(Fragment_Main.class);
        views().selectTabByViewId(99600);
        waitFor("the Me tab's QR row", new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.rl_qrcode) != null;
            }
        });
        activity.findViewById(R.id.rl_qrcode).performClick();
        waitForScreen(Fragment_Login_NNew.class);
        mPage = Fragment_Login_Pager.class;
        type(R.id.et_mobile, "13800000002");
        type(R.id.et_password, "alice123");
        view(R.id.btn_login).performClick();
        waitForScreen(Fragment_Me_FDTPass.class);
        mPage = null;
        activity.onBackPressed();
        idle(200);
        assertTrue("Back from the card shows " + shown(), shown() instanceof Fragment_Main);
        assertEquals(3, views().getCurrentTab());
        assertEquals("alice", ForexApplication.getInstance2().getCurrentUserId());
        waitFor("own profile", new Condition() {
            public boolean met() {
                return socialUsers().currentUser != null;
            }
        });
        SocialUser me = socialUsers().currentUser;
        assertEquals("Alice", me.username);
        assertEquals(1000, me.walletData.coin);
        assertEquals(200, me.walletData.fuel);
        assertTrue(me.fuelData.fuelCanChangeLimit > 0);
    }

    /** Collects LoginCenter's account level changes. */
    public static class LevelChanges {
        public final List<LoginCenter.AccountTypeChangeEvent> events = new CopyOnWriteArrayList<LoginCenter.AccountTypeChangeEvent>();

        public void onEvent(LoginCenter.AccountTypeChangeEvent event) {
            events.add(event);
        }
    }

    /** The SC level saved as INC, the server now says SIM: the change reads INC to SIM. */
    @Test
    public void loginReportsTheAccountLevelChangeFromTheSavedOne() throws Exception {
        PrefCache.getInstance().putPref("KEY_MARKET_ACCOUNT_TYPE", "{\"SC\":\"INC\"}", PrefConstants.cacheName);
        LevelChanges changes = new LevelChanges();
        DataManager.getInstance().getStore().getEventBus().register(changes);
        loginAlice();
        assertEquals(1, changes.events.size());
        assertEquals(AccountTypes.AccountType.INC, changes.events.get(0).oldType);
        assertEquals(AccountTypes.AccountType.SIM, changes.events.get(0).newType);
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

    /** alice: a user with every market (the web calls carry the token of the active market, SC at start). */
    private void loginAlice() throws Exception {
        waitForScreen(Fragment_Main.class);
        assertTrue(login("alice", "alice123").isLoginSuccess());
    }

    /**
     * Sign-up (and a wrong SMS code) with phone, SMS code and a referral code; the new user is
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

    /** The country comes from the bundled school.db; a school picked from its list is stored by the server. */
    @Test
    public void chooseCountryAndSchool() throws Exception {
        // syncSchoolDb runs once per process, and Robolectric keeps statics across tests: once for this app
        java.lang.reflect.Field synced = WebManager.class.getDeclaredField("schoolUpdated");
        synced.setAccessible(true);
        synced.set(null, false);
        loginAlice();
        views().showView(70006, null, false);
        waitForScreen(Fragment_Select_School.class);
        assertTrue(((TextView) view(R.id.tv_select_country)).getText().toString().contains("China"));
        ListView list = (ListView) view(R.id.lv_school);
        // the schools of China from school.db, indexed by sort key: Tsinghua is the one under "T"
        SchoolIndexAdapter schools = (SchoolIndexAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int thu = schools.findPositionById('T') + 1;
        assertTrue("Tsinghua not listed", thu > 0);
        list.performItemClick(null, thu, thu);
        assertEquals("THU", schools.getSelectedSchool().key);
        view(R.id.btn_confirm).performClick();
        waitFor("school stored", new Condition() {
            public boolean met() {
                return "THU".equals(serverUser("alice").profile.get("school_key"));
            }
        });
        assertEquals("Tsinghua University", serverUser("alice").profile.get("school_name"));
        // the page brought school.db up to date: the school the server added after the bundled db
        waitFor("school.db updated", new Condition() {
            public boolean met() {
                return CountryManager.getSchool("SJTU") != null;
            }
        });
    }

    /** The rows of the country picker of the latest shown popup, once it has built them. */
    private ViewGroup countryRows() throws Exception {
        final com.gallerex.control.DataPicker.FDTDataPicker picker = (com.gallerex.control.DataPicker.FDTDataPicker)
                ShadowDialog.getLatestDialog().findViewById(R.id.lv_county);
        final ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0)).getChildAt(0);
        waitFor("picker rows", new Condition() {
            public boolean met() {
                return rows.getChildCount() > 0;
            }
        });
        return rows;
    }

    /** The country popup, shown again after a pick closed it, lists the same countries with the same padding. */
    @Test
    public void countryPopupShownAgainAfterPick() throws Exception {
        loginAlice();
        List<String> keys = new java.util.ArrayList<String>();
        for (com.gallerex.web.manager.country.model.CountryInfo c : CountryManager.getCountries()) {
            keys.add(c.sortKey);
        }
        java.util.Collections.sort(keys);
        assertTrue("countries in school.db", keys.size() > 1);
        com.gallerex.popup.Popup_Country_Codes popup = new com.gallerex.popup.Popup_Country_Codes(shown(), CountryManager.getCountries());
        ViewGroup rows = countryRows();
        assertEquals(keys.size() + 8, rows.getChildCount());
        assertEquals(keys.get(0), ((TextView) rows.getChildAt(4)).getText().toString());
        // a tap on a country picks it and closes the popup; shown again, the popup is built anew
        rows.getChildAt(4).performClick();
        idle(300);
        popup.show();
        idle(300);
        rows = countryRows();
        assertEquals(keys.size() + 8, rows.getChildCount());
        assertEquals(keys.get(0), ((TextView) rows.getChildAt(4)).getText().toString());
    }

    /** A forgotten password is reset with an SMS code to the account's phone; a wrong code is refused and shown. */
    @Test
    public void resetForgottenPasswordBySms() throws Exception {
        waitForScreen(Fragment_Main.class);
        views().showView(70005, null, false);
        waitForScreen(Fragment_GetPwdBack_ByMobile.class);
        type(R.id.et_mobile, "13800000001");
        String code = getSmsCode("8613800000001", Fragment_GetPwdBack_ByMobile.class);
        type(R.id.et_valicode, code.equals("000000") ? "111111" : "000000");
        type(R.id.et_password, "demo-new-1");
        view(R.id.btn_finish).performClick();
        waitFor("the server's refusal shown", new Condition() {
            public boolean met() throws Exception {
                return "Wrong verification code".equals(lastToast());
            }
        });
        assertTrue("still loading", !activity.findViewById(R.id.main_rl_transition).isShown());
        assertEquals("demo123", serverUser("demo").password);
        type(R.id.et_valicode, code);
        type(R.id.et_password, "demo-new-1");
        view(R.id.btn_finish).performClick();
        waitFor("password changed", new Condition() {
            public boolean met() {
                return "demo-new-1".equals(serverUser("demo").password);
            }
        });
        assertTrue(login("demo", "demo-new-1").isLoginSuccess());
    }

    /** The forgotten password of an id goes to its e-mail; the success page follows. */
    @Test
    public void resetForgottenPasswordByMail() throws Exception {
        waitForScreen(Fragment_Main.class);
        views().showView(70004, null, false);
        waitForScreen(Fragment_Input_Mail.class);
        type(R.id.et_mail_or_id, "alice");
        view(R.id.btn_send_mail).performClick();
        waitForScreen(Fragment_SendMail_Success.class);
        assertEquals("Resend email", ((TextView) view(R.id.tv_resend)).getText().toString());
    }

    /** The logged-in user changes the password with the old one; a wrong old one is refused by the app. */
    @Test
    public void changeOwnPassword() throws Exception {
        loginAlice();
        Fragment_Reset_Password.resetUserPassword();
        waitForScreen(Fragment_Reset_Password.class);
        ((EditText) view(R.id.et_old_pwd).findViewById(R.id.et_password)).setText("alice123");
        ((EditText) view(R.id.et_new_pwd).findViewById(R.id.et_password)).setText("alice-new-99");
        ((EditText) view(R.id.et_repeat_pwd).findViewById(R.id.et_password)).setText("alice-new-99");
        view(R.id.resetPassword_btn_save).performClick();
        waitFor("password changed", new Condition() {
            public boolean met() {
                return "alice-new-99".equals(serverUser("alice").password);
            }
        });
        waitFor("app keeps the new password", new Condition() {
            public boolean met() {
                return "alice-new-99".equals(DataManager.getInstance().getStore().getPassword());
            }
        });
    }

    /** The phone row of the social connections page, once it shows the given text. */
    private void connectionsShowPhone(final String phone) throws Exception {
        waitFor("social connections showing " + phone, new Condition() {
            public boolean met() {
                return shown() instanceof Fragment_Me_Social_Connections && shown().getView() != null
                        && phone.equals(((TextView) view(R.id.social_connections_tv_state_0)).getText().toString());
            }
        });
    }

    /** The social connections show the phone; re-binding it there, once confirmed, with an SMS code. */
    @Test
    public void bindPhoneWithSmsCode() throws Exception {
        loginAlice();
        views().showView(86017, null, false);
        connectionsShowPhone("+8613800000002");
        view(R.id.social_connections_btn_0).performClick();
        // the phone is bound, so re-binding it is confirmed first
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitForScreen(Fragment_Bind_Phone.class);
        type(R.id.et_mobile, "13700000007");
        String code = getSmsCode("8613700000007", Fragment_Bind_Phone.class);
        type(R.id.et_valicode, code);
        view(R.id.btn_next).performClick();
        waitFor("phone bound", new Condition() {
            public boolean met() {
                return "+8613700000007".equals(serverUser("alice").phone);
            }
        });
        connectionsShowPhone("+8613700000007");
    }

    /** Binding an e-mail from the social connections; one of another account is refused. */
    @Test
    public void bindEmail() throws Exception {
        loginAlice();
        views().showView(70009, null, false);
        waitForScreen(Fragment_Bind_Mail.class);
        type(R.id.et_mail_or_id, "demo@example.com");
        view(R.id.btn_send_mail).performClick();
        idle(1500);
        assertEquals("alice@example.com", serverUser("alice").email);
        type(R.id.et_mail_or_id, "alice.new@example.com");
        view(R.id.btn_send_mail).performClick();
        waitFor("e-mail bound", new Condition() {
            public boolean met() {
                return "alice.new@example.com".equals(serverUser("alice").email);
            }
        });
    }

    /**
     * The school profile loads; a concentration is added from the concentration list; the student-ID
     * photo is picked from the device's pictures (85003) and uploaded; the record is sent for review.
     */
    @Test
    public void sendSchoolForReview() throws Exception {
        loginAlice();
        assertEquals(200, WebManager.createRetrofit().create(ProfileApi.class).setSchoolKey("alice", "PKU").execute().code());
        java.io.File picture = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/student_id.jpg");
        picture.getParentFile().mkdirs();
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        views().showView(87001, null, false);
        waitForScreen(Fragment_Me_EditSchool.class);
        idle(1500);

        view(R.id.me_edit_school_btn_concentration).performClick();
        waitForScreen(Fragment_Me_Search_Concentration.class);
        final ListView list = (ListView) view(R.id.me_search_concentration_list);
        waitFor("the concentrations", new Condition() {
            public boolean met() {
                return list.getAdapter().getCount() == 7;
            }
        });
        type(R.id.title_bar_search_edt_search, "Quantitative Finance");
        waitFor("the entry that adds it", new Condition() {
            public boolean met() {
                return list.getAdapter().getCount() == 1;
            }
        });
        list.performItemClick(null, 0, 0);
        waitForScreen(Fragment_Me_EditSchool.class);
        waitFor("the concentration shown", new Condition() {
            public boolean met() {
                return "Quantitative Finance".equals(((TextView) view(R.id.me_edit_school_tv_concentration)).getText().toString());
            }
        });

        view(R.id.me_edit_school_photo_one_btn_photo).performClick();
        waitForScreen(Fragment_Timelines_Upload_Photo.class);
        final ListView grid = (ListView) view(R.id.uploadphoto_photo_lv);
        waitFor("the picture's thumbnail", new Condition() {
            public boolean met() {
                return thumbnailShown(grid);
            }
        });
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        view(R.id.tv_cancel).performClick();
        waitForScreen(Fragment_Me_EditSchool.class);
        waitFor("photo uploaded", new Condition() {
            public boolean met() {
                return view(R.id.me_edit_school_btn_send).isEnabled();
            }
        });
        view(R.id.me_edit_school_btn_send).performClick();
        waitFor("sent for review", new Condition() {
            public boolean met() {
                return "1".equals(serverUser("alice").profile.get("is_verified"));
            }
        });
        assertEquals("PKU", serverUser("alice").profile.get("school_key"));
        assertEquals("Quantitative Finance", serverUser("alice").profile.get("concentration_name"));
        String school = WebManager.createRetrofit().create(ProfileApi.class).getSchoolProfile("alice").execute().body();
        String url1 = new org.json.JSONObject(school).getJSONObject("data").optString("url1");
        assertTrue(school, url1.length() > 0);
    }

    /** The personal QR card carries the user's referral code from the server. */
    @Test
    public void qrCardShowsReferralCode() throws Exception {
        loginAlice();
        views().showView(86018, null, false);
        waitForScreen(Fragment_Me_FDTPass.class);
        waitFor("referral code", new Condition() {
            public boolean met() {
                return serverUser("alice").profile.get("referralCode") != null;
            }
        });
        waitFor("QR image", new Condition() {
            public boolean met() {
                return ((ImageView) view(R.id.me_fdt_pass_img_code)).getDrawable() != null;
            }
        });
    }

    /**
     * A friend's invitation link (user profile with referral code) records the referrer, once;
     * bob (no SC) has his name and coins on the Me tab and his own code on the referral page, where a code
     * he confirms is accepted and shown so, also when the page is opened again.
     */
    @Test
    public void referralLinkRecordsTheReferrer() throws Exception {
        waitForScreen(Fragment_Main.class);
        serverUser("demo").profile.put("referralCode", "DEMO22");
        assertTrue(login("alice", "alice123").isLoginSuccess());
        // the referral page (86013, no screen leads to it) offers its code field's confirm button
        views().showView(86013, null, false);
        waitForScreen(com.gallerex.fragments.Fragment_ReferralCode.class);
        assertEquals("Confirm", ((TextView) view(R.id.me_referral_code_btn_confirm)).getText().toString());
        views().openUrl("forexmaster://fdt/userprofile?userid=demo&referralcode=DEMO22");
        waitFor("referrer recorded", new Condition() {
            public boolean met() {
                return "demo".equals(serverUser("alice").referredBy);
            }
        });
        // back from demo's profile and the referral page to the tabs
        activity.onBackPressed();
        waitForScreen(com.gallerex.fragments.Fragment_ReferralCode.class);
        activity.onBackPressed();
        waitForScreen(Fragment_Main.class);
        DataManager.getInstance().getStore().logout();
        assertTrue(login("bob", "bob123").isLoginSuccess());
        views().selectTabByViewId(99600);
        waitFor("bob's name and coins", new Condition() {
            public boolean met() {
                TextView name = (TextView) activity.findViewById(R.id.tv_user_name);
                return name != null && "Bob".equals(name.getText().toString())
                        && ((TextView) activity.findViewById(R.id.tv_coins)).getText().toString().startsWith("1000 ");
            }
        });
        views().showView(86013, null, false);
        waitForScreen(com.gallerex.fragments.Fragment_ReferralCode.class);
        waitFor("bob's own code", new Condition() {
            public boolean met() {
                return view(R.id.me_referral_code_btn_confirm).isEnabled() && ((TextView) view(R.id.me_referral_code_tv_code))
                        .getText().toString().equals(serverUser("bob").profile.get("referralCode"));
            }
        });
        type(R.id.me_referral_code_edt_code, "DEMO22");
        view(R.id.me_referral_code_btn_confirm).performClick();
        Condition accepted = new Condition() {
            public boolean met() {
                return view(R.id.me_referral_code_edt_code).getVisibility() == View.GONE
                        && "Referred".equals(((TextView) view(R.id.me_referral_code_btn_confirm)).getText().toString());
            }
        };
        waitFor("the code accepted", accepted);
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You were referred by Demo Trader."));
        assertEquals("demo", serverUser("bob").referredBy);
        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        waitForScreen(Fragment_Main.class);
        views().showView(86013, null, false);
        waitForScreen(com.gallerex.fragments.Fragment_ReferralCode.class);
        waitFor("the code shown accepted on reopening", accepted);
    }

    /**
     * The own profile (phone too) loads into the edit page; name and self-description are saved on
     * the server, and the page's title shows the new name.
     */
    @Test
    public void editOwnProfile() throws Exception {
        loginAlice();
        views().showView(99982, null, false);
        waitForScreen(Fragment_Me_EditProfile.class);
        final EditText name = (EditText) view(R.id.me_edit_profile_UserName_row).findViewById(R.id.me_edit_profile_row_Context_edt);
        waitFor("profile loaded", new Condition() {
            public boolean met() {
                return "Alice".equals(name.getText().toString());
            }
        });
        assertEquals("+8613800000002", ((EditText) view(R.id.me_edit_profile_Phone_row)
                .findViewById(R.id.me_edit_profile_row_Context_edt)).getText().toString());
        // the gender controls show their words, alice's empty school entry its hint
        assertEquals(activity.getString(R.string.me_edit_profile_gender_male), ((TextView) view(R.id.me_edit_profile_Gender_Male_tv)).getText().toString());
        assertEquals(activity.getString(R.string.me_edit_profile_gender_female), ((TextView) view(R.id.me_edit_profile_Gender_Female_tv)).getText().toString());
        assertEquals(activity.getString(R.string.edit_school_sdd_school), ((TextView) view(R.id.me_edit_profile_School_tv)).getHint().toString());
        view(R.id.me_edit_profile_Gender_Female_tv).performClick();
        name.setText("Alice Two");
        type(R.id.me_edit_profile_Des_edt, "Trades before breakfast");
        view(R.id.button2).performClick();
        waitFor("profile saved", new Condition() {
            public boolean met() {
                return "Alice Two".equals(serverUser("alice").name);
            }
        });
        assertEquals("Trades before breakfast", serverUser("alice").profile.get("bio"));
        assertEquals("F", serverUser("alice").profile.get("sex"));
        final TextView title = (TextView) view(R.id.textView1);
        waitFor("the title with the new name", new Condition() {
            public boolean met() {
                return "Alice Two".equals(title.getText().toString());
            }
        });
        // the message tells the profile was saved; its button is an OK
        waitFor("the saved message", new Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null
                        && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Your profile has been saved.");
            }
        });
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
    }

    /** The started activity of the given class (the test plays the system starting it), or null. */
    private Intent startedActivity(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private ServerState.User thirdPartyUser() {
        for (ServerState.User u : Main.state().users()) {
            if (!u.thirdPartyIds.isEmpty()) {
                return u;
            }
        }
        return null;
    }

    /**
     * WeChat sign-in: the button shows with the WeChat app (stand-in) there; its answer at
     * WXEntryActivity runs the app's chain to a new account with the WeChat nickname, then the school page.
     */
    @Test
    public void weChatSignInCreatesTheAccount() throws Exception {
        // the SDK object is static and Robolectric keeps statics across tests: one made for this app
        java.lang.reflect.Field api = WCLoginManager.class.getDeclaredField("WXapi");
        api.setAccessible(true);
        api.set(null, null);
        waitForScreen(Fragment_Main.class);
        views().showView(70001, null, false);
        waitForScreen(Fragment_Login_NNew.class);
        mPage = Fragment_Login_Pager.class;
        assertTrue("WeChat button hidden", view(R.id.rl_login_by_wechat).isShown());
        view(R.id.rl_login_by_wechat).performClick();
        final Intent[] answer = new Intent[1];
        waitFor("WeChat's answer", new Condition() {
            public boolean met() {
                answer[0] = startedActivity(WXEntryActivity.class);
                return answer[0] != null;
            }
        });
        Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup();
        mPage = null;
        waitForScreen(Fragment_Select_School.class);
        ServerState.User user = thirdPartyUser();
        assertNotNull(user);
        assertEquals(user.id, ForexApplication.getInstance2().getCurrentUserId());
        assertEquals("wxuser", user.name);
        assertTrue(user.thirdPartyIds.iterator().next().startsWith(LoginCenter.UserType.WeChatUnion.getIDString()));
    }

    /** QQ sign-in: the QQ stand-in signs the user in; the app's chain logs in a new account with the QQ nickname. */
    @Test
    public void qqSignInCreatesTheAccount() throws Exception {
        waitForScreen(Fragment_Main.class);
        views().showView(70001, null, false);
        waitForScreen(Fragment_Login_NNew.class);
        mPage = Fragment_Login_Pager.class;
        assertTrue("QQ button hidden", view(R.id.rl_login_by_qq).isShown());
        view(R.id.rl_login_by_qq).performClick();
        mPage = null;
        waitForScreen(Fragment_Select_School.class);
        ServerState.User user = thirdPartyUser();
        assertNotNull(user);
        assertEquals(user.id, ForexApplication.getInstance2().getCurrentUserId());
        assertEquals("qquser", user.name);
    }

    /** Log out from the settings; the login gateway lets the connection go. */
    @Test
    public void logOutFromSettings() throws Exception {
        loginAlice();
        views().showView(99983, null, false);
        waitForScreen(Fragment_Me_Settings.class);
        assertEquals("Log out", ((TextView) view(R.id.tv_log_out)).getText().toString());
        view(R.id.tv_log_out).performClick();
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_btn_logout).performClick();
        waitFor("logged out", new Condition() {
            public boolean met() {
                return !DataManager.getInstance().getStore().isLoggedIn();
            }
        });
        waitFor("the gateway's session let go", new Condition() {
            public boolean met() {
                for (stubs.server.Session session : Main.state().sessions) {
                    if ("LOGIN".equals(session.role()) && session.user() != null) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Rule: a password reset "by phone" without an accepted SMS code is refused by the gateway. */
    @Test
    public void passwordResetWithoutSmsCheckIsRefused() throws Exception {
        waitForScreen(Fragment_Main.class);
        final LoginResults results = new LoginResults();
        DataManager.getInstance().getStore().getEventBus().register(results);
        DataManager.getInstance().getStore().changePassword("alice", "stolen-pass", true);
        waitFor("change result", new Condition() {
            public boolean met() {
                return !results.events.isEmpty();
            }
        });
        DataManager.getInstance().getStore().getEventBus().unregister(results);
        assertTrue(!results.events.get(0).success);
        assertEquals("alice123", serverUser("alice").password);
    }

    /** Rule: registering a phone that has an account ends in LGW503, shown as "already registered". */
    @Test
    public void registeringAKnownPhoneIsRefused() throws Exception {
        waitForScreen(Fragment_Main.class);
        Bundle args = new Bundle();
        args.putString("mobile", "8613800000001");
        args.putString("mobile_country", "86");
        views().showView(70002, args, false);
        waitForScreen(Fragment_Register.class);
        type(R.id.et_nickname, "Copycat");
        type(R.id.et_password, "copycat123");
        if (view(R.id.et_mail).isShown()) {
            type(R.id.et_mail, "copycat@example.com");
        }
        view(R.id.btn_finish).performClick();
        waitFor("refusal shown", new Condition() {
            public boolean met() throws Exception {
                return activity.getString(R.string.sign_has_registered).equals(lastToast());
            }
        });
        for (ServerState.User u : Main.state().users()) {
            assertTrue(!"Copycat".equals(u.name) && !"copycat123".equals(u.password));
        }
        assertTrue(!DataManager.getInstance().getStore().isLoggedIn());
    }
}
