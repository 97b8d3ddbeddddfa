/*
 * Hosts a two-page pager of top traders and popular traders under a tab control, with each side
 * keeping the other in sync. onCreate builds both child fragments once and hands them the same
 * market name. onCreateView then wires the pager and the tabs: a page swipe highlights the
 * matching tab, and a tab change moves the pager. A user who is not logged in cannot open the
 * popular page; picking it calls showView and sends the pager back to the top page.
 */
package com.gallerex.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.R;

public class Fragment_Find_People extends BaseFragment
{
    /**
     * Argument keys shared with the child fragments. The tab values double as pager positions, so
     * 0 is the top page and 1 is the popular page.
     */
    public final static String EXTRA_WHICH_TAB = "extra_which_tab";
	public final static String EXTRA_WHICH_MARKET = "extra_which_market";
	public final static int EXTRA_VALUE_TAB_TOP = 0;
	public final static int EXTRA_VALUE_TAB_POPULAR = 1;

	/**
	 * Must equal the number of positions for which getItem returns a fragment.
	 */
	private final static int PAGE_AMOUNT = 2;

	private FDTTabControl m_tabControl;
	private ViewPager m_viewPager;

	private Fragment_Find_People_Top_Traders m_fragmentTopTraders;
	private Fragment_Find_People_Popular m_fragmentPopular;
	private AppSettings.Market m_Market;

    @Override
    public void loginOK()
    {
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Built once here, before any view exists, so their arguments can be set. The adapter
		// hands back these same instances on every getItem call.
		m_fragmentTopTraders = new Fragment_Find_People_Top_Traders();
		m_fragmentPopular = new Fragment_Find_People_Popular();

		// getAppMarket(market) may return null, for example for an unknown name. In that case, or
		// when the argument is missing, the no-argument default market is used, so m_Market is
		// never null below.
		if (this.getArguments() != null && this.getArguments().containsKey(EXTRA_WHICH_MARKET))
		{
			String market = this.getArguments().getString(EXTRA_WHICH_MARKET);
			m_Market = AppSettings.Market.getAppMarket(market);
		}

		if (m_Market == null)
		{
			m_Market = AppSettings.Market.getAppMarket();
		}

		// One Bundle is given to both children, so both receive the same market name.
		Bundle args = new Bundle();
		args.putString(EXTRA_WHICH_MARKET, m_Market.name());

		m_fragmentTopTraders.setArguments(args);
		m_fragmentPopular.setArguments(args);
	}

	protected View m_rootView;
	public View m_pageHeaderView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		m_rootView = inflater.inflate(R.layout.page_find_people, container,
				false);

		m_pageHeaderView = m_rootView.findViewById(R.id.header_view);
		m_viewPager = (ViewPager) m_rootView.findViewById(R.id.view_pager);
		ListFragmentPagerAdapter listFragmentPagerAdapter = new ListFragmentPagerAdapter(getChildFragmentManager());
		m_viewPager.setAdapter(listFragmentPagerAdapter);
		// m_tabControl is assigned further down, before any setCurrentItem call in this method, so
		// this listener never sees it null during setup.
		m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int id)
			{
				m_tabControl.setSelected(id);
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		int focusTextColor = BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus);

		Resources res =  BaseApplication.getInstance().getResources();
		String[] data = new String[] {res.getString(R.string.tab_top_traders), res.getString(R.string.tab_popular)};
		m_tabControl = (FDTTabControl) m_rootView.findViewById(R.id.tab_control);
		m_tabControl.setFocusColor(focusTextColor);
		m_tabControl.setTitleSize((int) CommonUtils.dpToPx(14.0F));
		m_tabControl.setData(data);
		m_tabControl.setBackgroundColor(ResourceCache
		        .getColor(BaseApplication.getInstance(), "sys_lightGray"));

		// Only logged-in users get the tab requested in the arguments. getInt returns 0, the top
		// tab, when the key is absent. Logged-out users stay on the top tab, and the pager is left
		// on its first page.
		int selected = EXTRA_VALUE_TAB_TOP;
        if (DataManager.getInstance().getStore().isLoggedIn())
        {
    		Bundle args = getArguments();
    		
    		if(args != null)
    		{
    			selected = args.getInt(EXTRA_WHICH_TAB);
    		}
    		
    		m_viewPager.setCurrentItem(selected);
        }
		// The tab highlight is set in both branches, so a logged-out user sees the top tab
		// selected to match the pager.
		m_tabControl.setSelected(selected);

		m_tabControl.setCallback(new FDTTabControl.ITabControl()
		{
			@Override
			public void onSameTabClick(int id, FDTTabControl.TabItem item, boolean isSelected)
			{
			}

			@Override
			public void onTabChange(final int id, FDTTabControl.TabItem item, boolean isManuallySelected)
			{
				// If the pager really changes page, its listener re-highlights the top tab. While
				// the fragment is not resumed, the change is ignored and nothing is shown.
				if (!DataManager.getInstance().getStore().isLoggedIn()
						&& id == EXTRA_VALUE_TAB_POPULAR)
				{
				    if(isResumed())
				    {
    					BaseApplication.getInstance().getNetworkManager()
    							.showView(70001, null, false);
    					m_viewPager.setCurrentItem(EXTRA_VALUE_TAB_TOP);
				    }
				}
				else if (id < m_viewPager.getAdapter().getCount())
				{
					m_viewPager.setCurrentItem(id);
				}
			}
		});

		this.initTitleBar(m_rootView);

		return m_rootView;
	}

	/**
	 * Serves the two prebuilt fragments by position. Any position other than 0 or 1 yields null.
	 */
	private class ListFragmentPagerAdapter extends FragmentPagerAdapter
	{
		private ListFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return PAGE_AMOUNT;
		}

		@Override
		public Fragment getItem(int pos)
		{
			if (pos == EXTRA_VALUE_TAB_TOP)
			{
				return m_fragmentTopTraders;
			}
			else if (pos == EXTRA_VALUE_TAB_POPULAR)
			{
				return m_fragmentPopular;
			}

			return null;
		}
	};

	/**
	 * Called at the end of onCreateView with the inflated root, so the title bar is set up inside
	 * this page's own layout.
	 */
	public void initTitleBar(View view)
	{
		TitleBarHelper.setupTitleBar(view, R.string.find_people);
	}
}
