/*
 * Hosts two child pages in a ViewPager, a money page and a close-account page, with two tab labels
 * above it. Tab clicks move the pager and swipes update the tabs, both through changeSelectedTab,
 * which also shows the refresh icon only on page 0. The refresh icon asks the money page to
 * reload, and the static refreshing flag blocks repeated requests. The pages are built in
 * onActivityCreated, after onCreateView has found the pager they go into.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* @ClassName: Fragment_statements 
* @Description: 结算单界面
*
 */
public class Fragment_statements extends BaseFragment implements View.OnClickListener {

	private final String TAG = "Fragment_statements";
	
	private LinearLayout ll_container;
	
	FDTTextView tv_select_left;
	FDTTextView tv_select_right;

	private ViewPager pager;

	private ImageView iv_statement_refresh;

	private PagerAdapter adapter;

	private Fragment_statements_money fragment_statements_money;
	private Fragment_statements_closeaccount fragment_statements_closeaccount;

    /**
     * Static, so every instance shares it. This file only sets it to true, and while it is true
     * refresh clicks are ignored.
     */
    public static boolean refreshing = false;
	//------------------------------- 私有接口、组件 -------------------------------
	private void initView(View v){

		pager = (ViewPager) v.findViewById(R.id.pager);
		ll_container = (LinearLayout) v.findViewById(R.id.ll_container);

		tv_select_left = (FDTTextView) v.findViewById(R.id.tv_select_left);
		tv_select_right = (FDTTextView) v.findViewById(R.id.tv_select_right);
		ImageView iv_statement_back = (ImageView) v.findViewById(R.id.iv_statement_back);
		tv_select_left.setOnClickListener(this);
		tv_select_right.setOnClickListener(this);
		// Runs before iv_statement_refresh is assigned below, which is why changeSelectedTab
		// checks that field for null.
		changeSelectedTab(0);

		iv_statement_back.setOnClickListener(this);
		iv_statement_refresh = (ImageView) v.findViewById(R.id.iv_statement_refresh);
		iv_statement_refresh.setOnClickListener(this);
	}

	/**
	 * Page 0 selects the left tab and shows the refresh icon. Any other value selects the right
	 * tab and hides the icon while keeping its space, since it is set INVISIBLE rather than GONE.
	 */
	private void changeSelectedTab(int page ){
		if(page == 0) {
			tv_select_left.setSelected(true);
			tv_select_right.setSelected(false);
			if(iv_statement_refresh != null) {
				iv_statement_refresh.setVisibility(View.VISIBLE);
			}
		}else {
			tv_select_right.setSelected(true);
			tv_select_left.setSelected(false);
			if(iv_statement_refresh != null) {
				iv_statement_refresh.setVisibility(View.INVISIBLE);
			}
		}
	}

	//------------------------------- 公有接口 -------------------------------
	public Fragment_statements(){
	}
	
	//------------------------------- 生命周期接口 -------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_statements, container, false);
	    initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		List<Fragment> fragments = new ArrayList<Fragment>();
		
		fragment_statements_money = new Fragment_statements_money();
		fragment_statements_closeaccount = new Fragment_statements_closeaccount();

		fragments.add(fragment_statements_money);
		fragments.add(fragment_statements_closeaccount);
		
		// The child fragment manager is used because the pages are nested inside this fragment.
		adapter = new PagerAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for the current screen: at density 2.0 this is 8 px, and the int
		// cast drops any fraction.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Reads getCurrentItem rather than position; index 0 maps to the left tab and
				// anything else to the right.
				if(pager.getCurrentItem() == 0) {
					changeSelectedTab(0);
				} else {
					changeSelectedTab(1);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void loginOK() {
		
	}

	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.tv_select_left) {
			pager.setCurrentItem(0);
			changeSelectedTab(0);
		}else if(v.getId() == R.id.tv_select_right) {
			pager.setCurrentItem(1);
			changeSelectedTab(1);
		} else if(v.getId() == R.id.iv_statement_back) {
			BaseApplication.getInstance().getNetworkManager().navigateBack();
		}else if(v.getId() == R.id.iv_statement_refresh ) {
			// Skips when the money page does not exist yet or a refresh is already running. The
			// flag is set before refreshData, so a second click during the call is also blocked.
			if(fragment_statements_money == null || refreshing) {
			} else {
                refreshing = true;

				fragment_statements_money.refreshData();
			}


		}
	}

	public class PagerAdapter extends FragmentPagerAdapter {

        /**
         * Two titles make getCount 2, matching the two pages added in onActivityCreated;
         * getPageTitle and getItem both index by the same position.
         */
        final private int[] TITLES = { R.string.transfer_account_btn_tranfer2bank , R.string.transfer_account_btn_tranfer2future};
        List<Fragment> fragments;
		

		
		public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getString(TITLES[position]);
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page restored by the child fragment manager is returned here instead of the new one.
			Object item = super.instantiateItem(container, position);
			if(position == 0) {
				// Pointing these fields at the instance actually shown lets the refresh click
				// reach the displayed money page, not the copy made in onActivityCreated when a
				// restored one is used.
				fragment_statements_money = (Fragment_statements_money) item;
			} else if(position == 1) {
				fragment_statements_closeaccount = (Fragment_statements_closeaccount) item;
			}
			return item;
		}
	}

}
