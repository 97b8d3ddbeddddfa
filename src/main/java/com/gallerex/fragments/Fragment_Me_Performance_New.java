/*
 * Builds a per-market performance screen with one Fragment_Performance_Pager page for each
 * available market. Each page gets its market code under "mkt", and the pages sit in a ViewPager
 * linked to a tab control. onCreate reads the market to open first from the arguments, and
 * onCreateView later uses it to choose the starting page, so that order matters. MyAdapter and the
 * share button both index the shared mFragments array by pager position, and the adapter writes
 * back the fragment the manager actually shows at each position.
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

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Fragment_Me_Performance_New extends BaseFragment {

	private FDTTabControl mTab;
	private ViewPager m_ViewPager;
	/**
	 * Market codes in page order. Index i here, in mFragments and in the tab titles all refer to
	 * the same market.
	 */
	private ArrayList<String> m_Markets;
	private Fragment_Performance_Pager[] mFragments;
	private AppSettings.Market m_SelectMarket;

	private void initTabControlAndViewPager() {
		m_Markets = ForexApplication.getInstance2().getConnectManager().getAvailableMarkets();
		String[] Markets = new String[m_Markets.size()];
		mFragments = new Fragment_Performance_Pager[m_Markets.size()];
		// Stays 0 when the selected market is null or not in the list, so the pager then opens on
		// the first page. For markets A, B and C with B selected, it ends as 1.
		int nCountPerformance = 0;
		for ( int i = 0; i < m_Markets.size(); i++ ) {
			Markets[ i ] = AppSettings.Market.getAppMarket( m_Markets.get( i ) ).getMarketName( ForexApplication.getInstance2() );
			mFragments[ i ] = new Fragment_Performance_Pager();
			Bundle args = new Bundle();
			args.putString( "mkt", m_Markets.get( i ) );
			mFragments[i].setArguments(args);
			if ( m_SelectMarket == AppSettings.Market.getAppMarket( m_Markets.get( i ) ) ) {
				nCountPerformance = i;
			}
		}

		// With zero or one market there is nothing to switch between, so the tabs are hidden and
		// the pager alone shows the page.
		if ( m_Markets.size() <= 1 ) {
			mTab.setVisibility( View.GONE );
		}

		m_ViewPager.setAdapter( new MyAdapter( getChildFragmentManager() ) );
		// Keeps up to five pages on each side of the current one alive, so switching between
		// markets does not rebuild their pages.
		m_ViewPager.setOffscreenPageLimit( 5 );
		m_ViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected( int position ) {
				// Keeps the tab highlight in step when the page changes by swiping, and records
				// the switch together with the market code.
				mTab.setSelected( position );
				BaseApplication.getInstance().trackObjectEvent(this, "Performance", "Switch", "Market_" + m_Markets.get(position));
			}

			@Override
			public void onPageScrolled( int arg0, float arg1, int arg2 ) {
			}

			@Override
			public void onPageScrollStateChanged( int arg0 ) {
			}
		} );
		mTab.initCustomerConfig( Markets, m_ViewPager );
		// Runs after the adapter and tabs are set up, so the first page and the tab selection both
		// reflect the chosen market.
		m_ViewPager.setCurrentItem( nCountPerformance );
	}

	/**
	 * 初始化界面
	 */
	private void initView( View view ) {
		mTab = ( FDTTabControl ) view.findViewById( R.id.performance_tab_control );
		m_ViewPager = ( ViewPager ) view.findViewById( R.id.performance_view_pager );
		initTabControlAndViewPager();
		TitleBarHelper.setupTitleBar( view, R.string.me_more_item_performance );
		ImageView img = ( ImageView ) view.findViewById( R.id.rightBtn );
		img.setImageResource( R.drawable.nav_bar_share );
		img.setVisibility( View.VISIBLE );
		img.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View arg0 ) {
				// Indexes mFragments by pager position, which relies on MyAdapter keeping
				// mFragments[i] as the page shown at position i.
				if ( mFragments.length > 0 ) {
					mFragments[m_ViewPager.getCurrentItem()].share();
				}
			}
		} );
	}

	class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter( FragmentManager fm ) {
			super( fm );
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public Fragment getItem( int position ) {
			return mFragments[position];
		}

		/**
		 * FragmentPagerAdapter reuses a fragment the manager already holds, for example after
		 * recreation, instead of calling getItem. Storing it back keeps mFragments pointing at the
		 * pages actually on screen.
		 */
		@Override
		public Object instantiateItem( ViewGroup container, int position ) {
			Fragment_Performance_Pager f = ( Fragment_Performance_Pager ) super.instantiateItem( container, position );
			mFragments[position] = f;
			return f;
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.fragment_me_performance_new, null, false );
		initView( view );
		return view;
	}


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		m_SelectMarket = DeepLinkRouter.getMarketFromBundle(getArguments());
	}

	@Override
	public void loginOK() {}

}
