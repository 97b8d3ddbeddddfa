/*
 * Builds in code a row of three equal-width buttons above a ViewPager, then gives the pager the
 * transfer-to-bank, transfer-to-futures and history pages once the activity exists. A button click
 * moves the pager, and a swipe calls selectTab through the page listener, so either path ends with
 * only the matching button selected. TITLES and the page list in onActivityCreated must keep the
 * same length and order, because button i always selects page i.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bank-futures transfer host (view 87111): futures -> bank, bank -> futures and the transfer
 * history as pages of one pager (the statements screen's twin), a row of buttons selecting them.
 */
public class Fragment_Transfer_Account extends BaseFragment {

    /**
     * Button labels; index i must name page i of the list built in onActivityCreated.
     */
    private static final int[] TITLES = { R.string.transfer_account_btn_tranfer2bank,
            R.string.transfer_account_btn_tranfer2future, R.string.transfer_account_title_history };

    private ViewPager m_Pager;
    /**
     * Survives view re-creation, so a rebuilt pager gets the same id again; 0 means no id has been
     * generated yet.
     */
    private int m_PagerId;
    private final List<Button> m_Tabs = new ArrayList<Button>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(inflater.getContext());
        // onCreateView can run again for the same fragment, and without the clear the old view's
        // buttons would stay in the list that selectTab walks.
        m_Tabs.clear();
        for (int i = 0; i < TITLES.length; i++) {
            // Fixed copy of the loop index for the click listener to capture.
            final int page = i;
            Button tab = new Button(inflater.getContext());
            tab.setText(TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onPageSelected only fires when the page actually changes, so the direct
                    // selectTab call also covers a click on the page already shown.
                    m_Pager.setCurrentItem(page);
                    selectTab(page);
                }
            });
            m_Tabs.add(tab);
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(tabs);
        m_Pager = new ViewPager(inflater.getContext());
        // FragmentPagerAdapter tags its pages with the pager's id.
        if (m_PagerId == 0) {
            m_PagerId = View.generateViewId();
        }
        m_Pager.setId(m_PagerId);
        root.addView(m_Pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // New page objects are made on every call, but FragmentPagerAdapter only asks getItem for
        // positions it cannot find in the child manager.
        List<Fragment> pages = new ArrayList<Fragment>();
        pages.add(new Fragment_transfer2bank());
        pages.add(new Fragment_transfer2future());
        pages.add(new Fragment_transfer_history());
        m_Pager.setAdapter(new PagerAdapter(getChildFragmentManager(), pages));
        m_Pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Setting the adapter does not call onPageSelected for the first page, so the first button
        // is marked here.
        selectTab(0);
    }

    @Override
    public void loginOK() {
    }

    /**
     * Marks only the button whose index equals page; a page outside 0..2 clears them all.
     */
    private void selectTab(int page) {
        for (int i = 0; i < m_Tabs.size(); i++) {
            m_Tabs.get(i).setSelected(i == page);
        }
    }

    /**
     * Serves a fixed list of page instances, returning the same object every time a position is
     * requested.
     */
    private static class PagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> m_Pages;

        PagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            m_Pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return m_Pages.get(position);
        }

        @Override
        public int getCount() {
            return m_Pages.size();
        }
    }
}
