/*
 * Lists the current user's social groups in a swipe-to-refresh ListView, with an empty-state view
 * built in code. onCreateView inflates the layout, and initView wires the list, adapter, progress
 * bar and refresh listener. onResume and a swipe each call reload, but only when checkLogin
 * returns true. reload shows the progress bar and asks the group manager for PRIVATE groups. The
 * answer arrives as a GroupListResult on the manager's event bus, which this fragment listens to
 * only between onStart and onStop, and onEvent copies it into m_rows and hides the progress bar.
 */
package com.gallerex.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.adapter.SocialGroupAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.view.LoginCheckView;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;

public class Fragment_Timelines_Groups extends BaseFragment
{
	protected ListView			m_listView;
	protected SocialGroupAdapter m_adapter;
	protected SwipeRefreshLayout m_swipeContainer;
	protected ProgressBar		m_progressBar;

	/**
	 * Passed to SocialGroupAdapter in initView; onEvent clears and refills this same list and then
	 * notifies the adapter, so the field is never reassigned.
	 */
	protected ArrayList<SocialGroup> m_rows = new ArrayList<SocialGroup>();

	/**
	 * Set at the end of initView and read by checkLogin.
	 */
	private View m_rootView;

	/**
	 * Returns whatever LoginCheckView.updateVisibility reports for the root view; onResume and the
	 * swipe listener reload only when it is true.
	 */
	private boolean checkLogin()
	{
		return LoginCheckView.updateVisibility(m_rootView);
	}

	private void hideLoading()
	{
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds a centered vertical column: a 48dp icon, a 16dp title, and a row pairing a 12dp
	 * detail text with a 20dp add icon. Sizes go through dpToPx and text uses COMPLEX_UNIT_PX, so
	 * dpToPx alone decides the final pixel size.
	 */
	private void initEmptyView(ViewGroup rootView)
	{
		// Create empty view
		LinearLayout linearLayout = new LinearLayout(BaseApplication.getInstance().getCurrentActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);

		// Image view
		int logoSize = (int) CommonUtils.dpToPx(48);
		ImageView imageView = new ImageView(BaseApplication.getInstance().getCurrentActivity());
		imageView.setImageResource(R.drawable.empty_group);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(logoSize, logoSize);
		linearLayout.addView(imageView, llp);

		// TextView
		TextView titleView = new TextView(BaseApplication.getInstance().getCurrentActivity());
		titleView.setText(R.string.list_empty_view_no_data_group);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(16));
		LinearLayout.LayoutParams llpDetailTV = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayout.addView(titleView, llpDetailTV);

		// Detail View Container
		LinearLayout detailLinearLayout = new LinearLayout(BaseApplication.getInstance().getCurrentActivity());
		detailLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		detailLinearLayout.setGravity(Gravity.CENTER);
		
		// Detail View
		TextView detailTextView = new TextView(BaseApplication.getInstance().getCurrentActivity());
		detailTextView.setText(R.string.list_empty_view_no_data_group_detail);
		detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.dpToPx(12));
		detailTextView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llpDetailTV2 = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		detailLinearLayout.addView(detailTextView, llpDetailTV2);
		
		// Detail+
		int detailIconSize = (int) CommonUtils.dpToPx(20);
		ImageView detailImageView = new ImageView(BaseApplication.getInstance().getCurrentActivity());
		detailImageView.setImageResource(R.drawable.empty_group_add);
		detailImageView.setScaleType(ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams( detailIconSize, detailIconSize );
		detailLinearLayout.addView(detailImageView, llp3);
		
		
		LinearLayout.LayoutParams llpDetailTV3 = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayout.addView(detailLinearLayout, llpDetailTV3);

		// Inserted just before the current last child, so that child stays drawn above it; the
		// ListView shows this layout only while its adapter has no rows.
		rootView.addView(linearLayout, rootView.getChildCount() - 1, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_listView.setEmptyView(linearLayout);
	}

	private void initView(View rootView)
	{
		m_listView = (ListView) rootView.findViewById(R.id.list_view);
		m_swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		m_swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
		m_adapter = new SocialGroupAdapter(m_rows);

		m_progressBar = (ProgressBar) rootView.findViewById(R.id.list_progress_view);
		initEmptyView((ViewGroup) rootView);

		m_listView.setAdapter(m_adapter);
		m_listView.setVerticalScrollBarEnabled(false);
		m_listView.setDividerHeight(0);
		m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh()
			{
				if(checkLogin())
					reload();
			}
		});

		m_listView.setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_lightGray));

		// Moves the spinner to the top of its parent's drawing order so the empty view inserted
		// earlier cannot cover it during a reload.
		m_progressBar.bringToFront();
		m_rootView = rootView;
	}

	private void showLoading()
	{
		m_progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts rows whose type is exactly "public" (case-sensitive); for example, rows typed public,
	 * private and public give 2.
	 */
	public int getPublicGroupCount()
	{
		int count = 0;

		for (SocialGroup group : m_rows)
		{
			if (group.type.equals("public"))
			{
				count++;
			}
		}

		return count;
	}

	@Override
	public void loginOK()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		isAlone = true;
		View rootView = inflater.inflate(R.layout.page_fragment_list_base, container, false);
		initView(rootView);

		return rootView;
	}

	/**
	 * Delivered by the event bus as the answer to reload. If the fragment has no activity or view,
	 * only the progress bar is hidden. A null groups list keeps the previous rows, but the swipe
	 * indicator and progress bar are still cleared and the adapter is still notified.
	 */
	public void onEvent(SocialGroupManager.GroupListResult result)
	{
		if (getActivity() == null || getView() == null)
		{
			hideLoading();
			return;
		}

		m_swipeContainer.setRefreshing(false);
		if (result.groups != null)
		{
			m_rows.clear();
			for (SocialGroup row : result.groups)
			{
				m_rows.add(row);
			}
		}

		m_adapter.notifyDataSetChanged();
		hideLoading();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(checkLogin())
			reload();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with the unregister in onStop, so results arriving after onStop are not delivered
		// here.
		ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().register(this);
	}

	@Override
	public void onStop()
	{
		ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().unregister(this);
		super.onStop();
	}

	protected void reload()
	{
		showLoading();
		// The result comes back later through onEvent, which hides the progress bar shown just
		// above.
		ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().onGroupTypeChanged(SocialGroupManager.GroupType.PRIVATE, SocialManager.getCurrentUserId());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible, the login view is refreshed and the screen is
		// tracked; the reload itself waits for onResume or a swipe.
		if(isVisibleToUser)
		{
			checkLogin();
			BaseApplication.getInstance().trackScreen(this);
		}
	}
	
}
