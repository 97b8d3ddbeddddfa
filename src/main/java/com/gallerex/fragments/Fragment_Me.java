/*
 * Hosts two child pages in a ViewPager kept in step with a tab control. Page 0 is an account
 * fragment, and page 1 is a profile fragment returned by createFramgentProfile, which a subclass
 * can override. The children are built in onCreate, and onStart attaches the adapter once per
 * view, guarded by setLayout. Tab clicks move the pager, and page changes update the tab, the
 * header icons and the title. onResume uses LoginCheckView to decide whether the pager is shown.
 * When it is, onResume acts on one-shot link flags in the arguments and registers with an event
 * bus that onPause unregisters. Login and network changes are forwarded to both children.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallerex.common.CommonUtils;
import com.gallerex.common.net.NetStateEvent;
import com.gallerex.common.view.LoginCheckView;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

public class Fragment_Me extends BaseFragment{

    private View mRoot;

    private FDTTabControl m_tabControl;

    /**
     * Read in onCreate, before initTabControl hands them to the tab control.
     */
    private String m_Titles[];

    private ViewPager m_ViewPager;
    private BaseFragment m_FragmentAccount;
    /**
     * Cast to IMeProfile in several places, so any override of createFramgentProfile must return a
     * fragment that implements IMeProfile or a ClassCastException follows.
     */
    private BaseFragment m_FramgentProfile;

    private FDTFontText m_FdtTvLoginMsg;

    private ImageView m_ImgSetting;
    private ImageView m_ImgLearnMore;

    private FDTTextView m_TvTitle;

    /**
     * Title text for page 1, set through the profile listener below.
     */
    private String m_strNickName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Titles = BaseApplication.getInstance().getResources().getStringArray(R.array.me_title_tabs_name);
        m_FragmentAccount = new Fragment_Me_Account();
        m_FramgentProfile = createFramgentProfile();
        Bundle bs = new Bundle();
        bs.putBoolean("IsAlone", true);
        // The profile page is given IsAlone = true.
        m_FramgentProfile.setArguments(bs);
        ((IMeProfile)m_FramgentProfile).setIMeProfile(new IMeProfile.MeProfileListener() {
            @Override
            public void setUserName(String name) {
                m_strNickName = name;
                updateTitle();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.me_main,container,false);

        initTabControl(mRoot);

        m_ViewPager = (ViewPager)mRoot.findViewById(R.id.me_pager);
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    // Page 0 hides the settings icon, and the learn-more icon only in fuel mode;
                    // any other page shows them under the same conditions.
                    if (((IMeProfile)m_FramgentProfile).isFuelMode() && m_ImgLearnMore != null) {
                        m_ImgLearnMore.setVisibility(View.INVISIBLE);
                    }
                    if (m_ImgSetting != null) {
                        m_ImgSetting.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    if (((IMeProfile)m_FramgentProfile).isFuelMode() && m_ImgLearnMore != null) {
                        m_ImgLearnMore.setVisibility(View.VISIBLE);
                    }
                    if (m_ImgSetting != null) {
                        m_ImgSetting.setVisibility(View.VISIBLE);
                    }
                }
                // Keeps the tab in step with swipes, then refreshes the title for the new page.
                m_tabControl.setSelected(i);
                updateTitle();
            }
        });
        // Reset on each new view so onStart attaches an adapter to the newly inflated ViewPager.
        setLayout = false;

        // A full-size LoginCheckView is added as the last child of the root, which must be a
        // ViewGroup for this cast; onResume looks it up through updateVisibility.
        LoginCheckView checkView = new LoginCheckView(mRoot.getContext());
        checkView.setId(R.id.login_check_view);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ((ViewGroup)mRoot).addView(checkView, layoutParams);
        return(mRoot);
    }

    private void initTabControl(View root) {
        m_tabControl = (FDTTabControl) root.findViewById(R.id.me_tab_control);
        m_tabControl.setFocusColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus));
        // A 14 dp title size converted to pixels.
        m_tabControl.setTitleSize((int)(CommonUtils.dpToPx(14)));
        m_tabControl.setData(m_Titles);
        m_tabControl.setSelected(0);
        m_tabControl.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int index, FDTTabControl.TabItem item, boolean fromUser) {
                // A tab change moves the pager to the same index.
                m_ViewPager.setCurrentItem(index);
            }

            @Override
            public void onSameTabClick(int index, FDTTabControl.TabItem item, boolean fromUser) {

            }
        });

    }

    private void updateTitle() {
        // Returns early while there is no title view; a page index above 1 leaves the title
        // unchanged.
        if (m_TvTitle == null) {
            return;
        }
        if (m_ViewPager.getCurrentItem() == 0) {
            m_TvTitle.setText(R.string.me_title);
        }
        else if (m_ViewPager.getCurrentItem() == 1){
            m_TvTitle.setText(m_strNickName);
        }
    }

    /**
     * The default profile page is Fragment_Me_Profile_Fuel; Fragment_Me_CN overrides this.
     */
    protected BaseFragment createFramgentProfile() {
        return(new Fragment_Me_Profile_Fuel());
    }

    /**
     * False until onStart attaches the adapter; onCreateView sets it back to false.
     */
    boolean setLayout;

    @Override
    public void onResume() {
        super.onResume();
        // When updateVisibility returns false, the pager is hidden and reset to page 0, and any
        // exception from that reset is ignored.
        if(!LoginCheckView.updateVisibility(mRoot)) {
            m_ViewPager.setVisibility(View.INVISIBLE);
            try {
                m_ViewPager.setCurrentItem(0);
            } catch (Exception e) {

            }
        } else {
            m_ViewPager.setVisibility(View.VISIBLE);
            Bundle bs = getArguments();
            // The link flags act once: each is cleared by storing null. The mode defaults to
            // INDEX, and only the first SHOW_ key found, checked in the order reset, FAQ, guide,
            // is used and cleared. If FAQ and GUIDE are both set, FAQ runs and GUIDE stays in the
            // bundle.
            if (bs != null  && bs.getString(LINK_INDEX) != null) {
                bs.putString(LINK_INDEX,null);
                LinkRunnable r = new LinkRunnable(LinkMode.INDEX);
                if (bs.getString(SHOW_RESET_ACCOUNT) != null) {
                    bs.putString(SHOW_RESET_ACCOUNT,null);
                    r = new LinkRunnable(LinkMode.RESET_ACCOUNT);
                } else if (bs.getString(SHOW_FAQ) != null) {
                    bs.putString(SHOW_FAQ,null);
                    r = new LinkRunnable(LinkMode.FAQ);
                } else if (bs.getString(SHOW_GUIDE) != null) {
                    bs.putString(SHOW_GUIDE,null);
                    r = new LinkRunnable(LinkMode.GUIDE);
                }

                if (m_tabControl != null) {
                    // The link action runs 300 ms later on the tab control's message queue.
                    m_tabControl.postDelayed(r,300);
                }
            }
            // Registration in the shown branch is paired with the unregister call in onPause.
            ForexApplication.getInstance2().getDataManager().getStore().getEventBus().register(this);
            // Shows the login message right away when a login is already in progress at resume.
            if (ForexApplication.getInstance2().getDataManager().getStore().isLoginInProgress()) {
                showLoginMsg();
            }
        }
    }




    @Override
    public void onStart() {
        super.onStart();
        // The adapter is attached once per view.
        if (!setLayout) {
            setLayout = true;
            m_ViewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showLoginMsg() {
        if (m_FdtTvLoginMsg != null) {
            // Posting runs the visibility change on the view's message queue.
            m_FdtTvLoginMsg.post(new Runnable() {
                @Override
                public void run() {
                    m_FdtTvLoginMsg.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideLoginMsg() {
        if (m_FdtTvLoginMsg != null) {
            m_FdtTvLoginMsg.post(new Runnable() {
                @Override
                public void run() {
                    m_FdtTvLoginMsg.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void loginOK() {
        // Login success is forwarded to both children only while this fragment has a view.
        if(getView() != null) {
            m_FragmentAccount.loginOK();
            m_FramgentProfile.loginOK();
        }
    }

    @Override
    public void netChange(final NetStateEvent tEvent) {
        if(m_ViewPager != null) {
            // Posting to the pager delivers the event to each non-null child on the pager's
            // message queue.
            m_ViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if(m_FragmentAccount != null) {
                        m_FragmentAccount.netChange(tEvent);
                    }

                    if(m_FramgentProfile != null) {
                        m_FramgentProfile.netChange(tEvent);
                    }
                }
            });
        }
    }

    /**
     * Event-bus handler: LOGIN_ING shows the login message, and any other state hides it.
     */
    public void onEvent(com.gallerex.core.manager.data.login.LoginCenter.LoginStateEvent nEvent) {
        if (nEvent.state == com.gallerex.core.manager.data.login.LoginCenter.LoginState.LOGIN_ING) {
            showLoginMsg();
        } else {
            hideLoginMsg();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getDataManager().getStore().getEventBus().unregister(this);
    }

    /**
     * INDEX has no case in LinkRunnable.run, so it only selects tab 1.
     */
    public enum LinkMode { INDEX,RESET_ACCOUNT,FAQ,GUIDE };

    private class LinkRunnable implements Runnable {

        private LinkMode m_LinkMode;

        public LinkRunnable(LinkMode mode) {
            m_LinkMode = mode;
        }

        @Override
        public void run() {
            switch (m_LinkMode) {
                case RESET_ACCOUNT:
                    ((IMeProfile)m_FramgentProfile).needResetAccount(true);
                    break;
                case FAQ:
                    ((IMeProfile)m_FramgentProfile).needShowFAQ();
                    break;
                case GUIDE:
                    ((IMeProfile)m_FramgentProfile).needShowGuide();
                    break;
            }
            // Every mode ends by selecting tab 1, the profile page.
            m_tabControl.setSelected(1);
        }
    }

    private class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Create a new PagerAdapter
         *
         * @param fm The fragment manager that will interact with this adapter
         */
        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Always two pages; getItem returns the instances built in onCreate rather than new
            // fragments.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return(position == 0 ? m_FragmentAccount : m_FramgentProfile);
        }
    }

    /**
     * Argument keys; onResume checks only whether each value is non-null.
     */
    public static final String LINK_INDEX = "Link Index";

    public final static String SHOW_RESET_ACCOUNT = "RESET ACCOUNT";
    public final static String SHOW_FAQ = "FAQ";
    public final static String SHOW_GUIDE = "GUIDE";

}
