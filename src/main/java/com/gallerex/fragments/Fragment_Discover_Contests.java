/*
 * Shows a three-page contest screen made of a tab strip above a ViewPager whose pages are contest
 * list fragments built with indices 0, 1 and 2. The list fragments are created once in onCreate
 * and handed out by a fixed adapter, so onCreateView relies on onCreate having run first. Tab taps
 * move the pager through m_tabListener, and page swipes move the tab highlight back through the
 * page change listener, which keeps the two views in step.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.common.d_2;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.core.manager.a.b_2;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.R;

public class Fragment_Discover_Contests extends BaseFragment {

	/** The m tab control. */
	private FDTTabControl m_tabControl;

	/** The m view pager. */
	private ViewPager m_viewPager;

	/**
	 * Built in onCreate and reused; the adapter returns these same instances instead of creating
	 * new ones.
	 */
	private Fragment_Discover_Contests_List m_fragmentOnGoIn;

	private Fragment_Discover_Contests_List m_fragmentUpcoming;

	private Fragment_Discover_Contests_List m_fragmentPast;

	/**
	 * The Class PagerAdapter.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		/**
		 * Instantiates a new pager adapter.
		 * 
		 * @param fm
		 *            the fm
		 */
		private PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 and any position other than 1 or 2 fall through to the ongoing list, so
			// getItem never returns null.
			switch (position) {
			case 1:
				return m_fragmentUpcoming;
			case 2:
				return m_fragmentPast;
			default:
				return m_fragmentOnGoIn;
			}
		}

	}

	public void initTitleBar(View myView) {
		TitleBarHelper.setupTitleBar(myView, R.string.dis_contests);
	}

	@Override
	public void loginOK() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_fragmentOnGoIn = new Fragment_Discover_Contests_List(0);
		m_fragmentUpcoming = new Fragment_Discover_Contests_List(1);
		m_fragmentPast = new Fragment_Discover_Contests_List(2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.discover_contests_main,
				container, false);

		initTitleBar(myView);

		m_tabControl = (FDTTabControl) myView
				.findViewById(R.id.dis_contest_tab_control);
		m_viewPager = (ViewPager) myView
				.findViewById(R.id.dis_contest_viewpager);
		// The child fragment manager ties the page fragments to this fragment's lifecycle.
		m_viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
		// With three pages, a limit of 2 keeps every page alive while any one is shown, so
		// switching tabs does not rebuild the lists.
		m_viewPager.setOffscreenPageLimit(2);
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				m_tabControl.setSelected(pos);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		m_tabControl.setFocusColor(BaseApplication.getInstance().getResources()
				.getColor(R.color.sys_tab_text_focus));
		m_tabControl.setTitleSize((int) d_2.a(14.0F));
		m_tabControl.setData(BaseApplication.getInstance().getResources()
				.getStringArray(R.array.dis_contests_tabs_name));
		m_tabControl.setBackgroundColor(b_2.a(BaseApplication.getInstance(),
				"sys_lightGray"));
		// The callback is attached only after this, so selecting tab 0 here only aligns the strip
		// with the pager's first page.
		m_tabControl.setSelected(0);
		m_tabControl.setCallback(m_tabListener);

		return myView;
	}

	/** The m tab listener. */
	private FDTTabControl.ITabControl m_tabListener = new FDTTabControl.ITabControl() {

		@Override
		public void onTabChange(int index, FDTTabControl.TabItem currentTab) {
			// Tab titles come from a resource array whose length is not tied to getCount, so an
			// index of 3 or more is ignored.
			if (index < m_viewPager.getAdapter().getCount()) {
				m_viewPager.setCurrentItem(index);
			}
		}

		@Override
		public void onSameTabClick(int index, FDTTabControl.TabItem currentTab) {

		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}
}
