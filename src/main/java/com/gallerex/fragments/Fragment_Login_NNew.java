/*
 * Shows a two-page sign-in/sign-up screen: a ViewPager whose page 0 is a Fragment_Login_Pager and
 * page 1 a Fragment_Register_Pager, kept in step with a two-item tab control and a title view.
 * onCreate builds both pages, giving each the fragment's argument Bundle. initView later swaps in
 * any pages the child manager restored and then links them together. The register page can hand
 * credentials to the login page and switch to it. Back navigation may return to a view whose id is
 * stored in the arguments.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Fragment_Login_NNew extends BaseFragment {

    private ViewPager m_ViewPager;
    private FDTTabControl m_tab;
    private TextView m_tvTitle;
    public static final String BACK_VIEW_ID = "LoginBackViewID";
    /**
     * Arguments read by both pages, initView and onBackPress; onCreate replaces a null one with an
     * empty Bundle, so it is non-null from then on.
     */
    private Bundle m_Bundle;
    private Fragment_Login_Pager m_FragmentLoginPager;
    private Fragment_Register_Pager m_FragmentRegisterPager;

    private void initView(View rootView) {
        m_tvTitle = (TextView) rootView.findViewById(R.id.titleView);
        ((ImageView) rootView.findViewById(R.id.leftBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPress returning false means no stored back view was shown, so the app-wide
                // back navigation runs instead.
                if (!onBackPress()) {
                    ForexApplication.getInstance2().getNetworkManager().navigateBack();
                }
            }
        });
        m_ViewPager = (ViewPager) rootView.findViewById(R.id.m_viewpager);
        m_tab = (FDTTabControl) rootView.findViewById(R.id.login_tab);
        m_tab.setData(getString(R.string.sign_sign_in), getString(R.string.sign_sign_up));
        m_tab.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int i, FDTTabControl.TabItem tabItem, boolean b) {
                m_ViewPager.setCurrentItem(i);
            }

            @Override
            public void onSameTabClick(int i, FDTTabControl.TabItem tabItem, boolean b) {

            }
        });
        // Pages restored by the child manager are used in place of the ones built in onCreate.
        Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.m_viewpager + ":0");
        if (restored instanceof Fragment_Login_Pager) {
            m_FragmentLoginPager = (Fragment_Login_Pager) restored;
        }
        restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.m_viewpager + ":1");
        if (restored instanceof Fragment_Register_Pager) {
            m_FragmentRegisterPager = (Fragment_Register_Pager) restored;
        }
        // Binding again after the swap makes the listener and the login-page link point at the
        // pages now in use; a restored register page would otherwise have neither.
        bindRegisterPager();
        m_ViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                m_tab.setSelected(i, true);
                if (m_tvTitle != null) {
                    m_tvTitle.setText(i == 0 ? R.string.sign_sign_in : R.string.sign_sign_up);
                }
                // Switching pages hides the keyboard, which may still be open from a field on the
                // other page.
                BaseApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // 第一次显示，第二屏
        boolean isFirst = PrefCache.getInstance().getPrefBool("ShowNewLogin", PrefConstants.cacheName, true);
        PrefCache.getInstance().putPref("ShowNewLogin", String.valueOf(false), PrefConstants.cacheName);

        boolean currentSignIn = m_Bundle.getBoolean("sign_in");
        if (isFirst && !currentSignIn) {
            m_ViewPager.setCurrentItem(1);
        }
        // Set directly because no page change is reported when page 0 simply stays current.
        m_tvTitle.setText(m_ViewPager.getCurrentItem() == 1 ? R.string.sign_sign_up : R.string.sign_sign_in);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Bundle = getArguments();
        if (m_Bundle == null) {
            m_Bundle = new Bundle();
        }
        m_FragmentLoginPager = new Fragment_Login_Pager();
        m_FragmentLoginPager.setArguments(m_Bundle);
        m_FragmentRegisterPager = new Fragment_Register_Pager();
        m_FragmentRegisterPager.setArguments(m_Bundle);
        bindRegisterPager();
    }

    /**
     * setLoginPager receives the login page held at this call, so this runs again whenever the
     * page fields change; the callback reads the fields only when it fires, moving the pager to
     * page 0 before passing the user name and password to the login page.
     */
    private void bindRegisterPager() {
        m_FragmentRegisterPager.setLoginListener(new Fragment_Register_Pager.LoginCallBack() {
            @Override
            public void login(String userName, String password) {
                m_ViewPager.setCurrentItem(0);
                m_FragmentLoginPager.setLoginWay(userName, password);
            }
        });
        m_FragmentRegisterPager.setLoginPager(m_FragmentLoginPager);
    }

    @Override
    public boolean checkDeepLink() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_new,
                container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void loginOK() {

    }

    /**
     * Serves the two held page instances; FragmentPagerAdapter calls getItem only for positions
     * whose tagged fragment it cannot find in the child manager.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            return i == 0 ? m_FragmentLoginPager : m_FragmentRegisterPager;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onBackPress() {
        // Any cached deep link is dropped on every back press from this screen.
        PrefCache.getInstance().removeCached("DeepLink");

        // getInt yields 0 when no back view id was passed; the stored view is shown with the same
        // arguments only when the local data manager holds callback data for that id, and
        // returning true stops the caller's own back handling.
        int id = m_Bundle.getInt(BACK_VIEW_ID);
        if (BaseApplication.getInstance().getLocalDataManager().getCallBackData(id) != null) {
            BaseApplication.getInstance().getNetworkManager().showView(id, m_Bundle, false);
            return true;
        }
        return super.onBackPress();
    }
}
