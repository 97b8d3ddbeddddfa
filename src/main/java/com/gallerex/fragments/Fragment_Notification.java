/*
 * Builds a notification screen from a tab strip and a swipeable pager that stay in step. onCreate
 * loads the tab titles and creates the three child fragments once. onCreateView inflates the
 * layout and wires the pager and tabs so that moving either one moves the other. The adapter's
 * page count follows the title array, and the social page appears only when there are three
 * titles. The title bar is a black frame with a title and both buttons hidden.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.gallerex.common.d_2;
import com.gallerex.common.view.LoginCheckView;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.control.ViewPager.FDTViewPager;
import com.gallerex.core.manager.a.b_2;
import com.gallerex.forex.R;

public class Fragment_Notification extends BaseFragment {

	private View root;

	private FDTViewPager m_viewPager;

	private FDTTabControl m_tabControl;

	/**
	 * Set in onCreate before onCreateView builds the adapter; its length fixes the page count and
	 * the page-to-fragment mapping.
	 */
	private String[] m_Titles;
	/**
	 * Created once per onCreate and reused for the pager; with two titles the adapter never
	 * returns this one.
	 */
	private BaseFragment m_fragmentSocial;
	private BaseFragment m_fragmentTrade;
	private BaseFragment m_fragmentAlert;

	@Override
	public View getTitleBar() {
		FrameLayout result = new FrameLayout(getActivity());
		result.setBackgroundColor(Color.BLACK);
		result.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// With a parent given, inflate attaches the layout into result and returns result, so
		// lookups through v search the new frame.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.title_bar, result);
		((FDTTextView) v.findViewById(R.id.textView1)).setText(BaseApplication.getInstance().getResources().getString(R.string.notification_fragment_title));

		// Both title bar buttons are hidden
		Button rightButton1 = (Button) v.findViewById(R.id.button1);
		rightButton1.setVisibility(View.INVISIBLE);
		Button rightButton2 = (Button) v.findViewById(R.id.button2);
		rightButton2.setVisibility(View.INVISIBLE);

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Titles = BaseApplication.getInstance().getResources().getStringArray(R.array.notification_main_title_tabs_name);

		m_fragmentSocial = new Fragment_Notification_Social();
		m_fragmentTrade = new Fragment_Notification_Trade();
		m_fragmentAlert = new Fragment_Notification_Alert();

		BaseApplication.getInstance().getNetworkManager().j();
	}
	@Override
	public void loginOK()
	{
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.notification_main, container, false);
		m_viewPager = (FDTViewPager) root.findViewById(R.id.notification_pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        m_viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int i) {
                // Syncs the tabs when the user swipes; m_tabControl is assigned further down in
                // this method, before any swipe can happen.
                m_tabControl.setSelected(i);
            }

            public void onPageScrollStateChanged(int i) {
            }
        });

		m_tabControl = (FDTTabControl) root.findViewById(R.id.notification_tab_control);
		m_tabControl.setFocusColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus));
		m_tabControl.setTitleSize((int) d_2.a(14.0F));
		m_tabControl.setData(m_Titles);
		m_tabControl.setBackgroundColor(b_2.a(BaseApplication.getInstance(), "sys_lightGray"));

		// Starts on the first tab to match the pager's initial page 0.
		m_tabControl.setSelected(0);
		m_tabControl.setCallback(new FDTTabControl.ITabControl() {

			@Override
			public void onTabChange(int position, FDTTabControl.TabItem tItem) {
				// Ignores positions the adapter has no page for; with two titles, a position of 2
				// would leave the pager unchanged.
				if (position < m_viewPager.getAdapter().getCount())
					m_viewPager.setCurrentItem(position);
			}

			@Override
			public void onSameTabClick(int position, FDTTabControl.TabItem tItem) {
				
			}
		});

		return root;
	}

	/* Three tabs: social, trade, alert; otherwise: trade, alert */
	private class PagerAdapter extends FragmentPagerAdapter {

		private PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Tabs and pages come from the same array, so index i of the tab matches page i.
			return m_Titles.length;
		}

		@Override
		public Fragment getItem(int i) {
			if (m_Titles.length == 3)
				return (i == 0 ? m_fragmentSocial : (1 == i ? m_fragmentTrade : m_fragmentAlert));
			else
				return (i == 0 ? m_fragmentTrade : m_fragmentAlert);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// root is inflated in onCreateView, which runs before onResume, so the login-check views
		// are refreshed each time the screen returns.
		LoginCheckView.updateVisibility(root);
	}
}
