/*
 * Shows a user profile screen: a tab control with three labels above a ViewPager fed by a nested
 * adapter. Swipes select the matching tab and tab taps move the pager, but the adapter reports a
 * single page, so only the first tab moves it. That page is one Fragment_Timelines_User_Profile
 * built in onCreateView with this fragment's own arguments.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.forex.R;

public class Fragment_Timelines_User extends BaseFragment implements FDTTabControl.ITabControl
{
    private int m_nColorTabFocus;
    private ProgressDialog loading;

    public View pageHeaderView;
    private FDTTabControl m_tabControl;

    ViewPager viewPager;
    Fragment_Timelines_User_Profile profileFragment;
    ProfileFragmentPagerAdapter profileFragmentPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.page_social_user_profile, container, false);

        pageHeaderView = root.findViewById(R.id.header_view);

        // The profile page receives the same arguments bundle this fragment was given.
        profileFragment = new Fragment_Timelines_User_Profile();
        profileFragment.setArguments(this.getArguments());

        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        // The child fragment manager is used because the pages live inside this fragment.
        profileFragmentPagerAdapter = new ProfileFragmentPagerAdapter((this.getChildFragmentManager()));
        viewPager.setAdapter(profileFragmentPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageSelected(int position)
            {
                // Swipes update the tab highlight so tabs and pages stay in step.
                m_tabControl.setSelected(position, false);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            public void onPageScrollStateChanged(int arg0)
            {

            }
        });

        m_nColorTabFocus = BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus);

        Resources res = BaseApplication.getInstance().getResources();
        // Tab index follows this array: 0 profile, 1 performance, 2 position; tab callbacks use
        // the same index as pager pages.
        String[] strData = new String[]{res.getString(R.string.tab_profile), res.getString(R.string.tab_performance), res.getString(R.string.tab_position)};
        m_tabControl = (FDTTabControl) root.findViewById(R.id.tab_control);
        m_tabControl.setData(strData);
        m_tabControl.setFocusColor(m_nColorTabFocus);
        m_tabControl.setCallback(this);

        return root;
    }

    @Override
    public void loginOK()
    {

    }

    @Override
    public void onSameTabClick(int arg0, FDTTabControl.TabItem arg1, boolean arg2)
    {
        // Indices at or beyond the page count are ignored; with one page, tapping the second or
        // third tab leaves the pager on page 0.
        if (arg0 < viewPager.getAdapter().getCount())
            viewPager.setCurrentItem(arg0);
    }

    @Override
    public void onTabChange(int arg0, FDTTabControl.TabItem arg1, boolean arg2)
    {
        if (arg0 < viewPager.getAdapter().getCount())
            viewPager.setCurrentItem(arg0);
    }

    /**
     * Returns the same profile fragment for every position; a count of 1 means only position 0 is
     * requested.
     */
    private class ProfileFragmentPagerAdapter extends FragmentPagerAdapter
    {

        private ProfileFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return 1;
        }

        @Override
        public Fragment getItem(int position)
        {
            return Fragment_Timelines_User.this.profileFragment;
        }

    }
}
