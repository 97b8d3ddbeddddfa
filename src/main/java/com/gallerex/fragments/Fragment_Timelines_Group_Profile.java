/*
 * Shows one group's profile screen: a list whose header holds the group's details, with the
 * group's posts as rows loaded page by page. onCreate reads the group id from the arguments, and
 * onCreateView builds the list, header, empty panel, scroll fading, paging and pull-to-refresh.
 * onResume registers on the follow and post managers' event buses and asks for the first feed
 * page; onPause unregisters. Results come back through the onEvent methods: a matching group event
 * stores the group, builds the settings popup and fills the header, while post events fill
 * m_listData, which the delegating adapter reads. The delete and leave actions each ask for
 * confirmation, then make a web call and navigate back on success.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.RequestManager;
import com.gallerex.adapter.DelegatingAdapter;
import com.gallerex.adapter.ItemWrapper;
import com.gallerex.adapter.SocialPostAdapter;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialPost;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Bubble;
import com.gallerex.popup.Popup_Bubble_Group_Editor;
import com.gallerex.web.manager.GroupApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryGroup;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Timelines_Group_Profile extends BaseFragment {
	private RequestManager stateMachine;
	/**
	 * Read from the arguments in onCreate, defaulting to an empty string; it filters incoming
	 * group events and keys every loadGroupFeed request.
	 */
	private String m_strGroupid;
	/**
	 * Set only in onEvent(GroupProfileEvent), which also creates the popup, so the popup actions
	 * that read its fields can only run after it is set.
	 */
	private SocialGroup m_SocialGroup;
	/**
	 * Tracks whether the settings popup is open; navBtnR2 toggles it, onBackPress clears it and
	 * the popup's dismiss listener resets it.
	 */
	private boolean isShowing;
	
	private ListView m_listView;
	private SwipeRefreshLayout swipeContainer;
	
	/**
	 * Shown whenever m_listData is empty; onCreateView sizes it to fill the screen below the list
	 * header.
	 */
	private View m_vNoResultPanel;
	/**
	 * Title bar whose alpha follows the scroll position: transparent over the header, opaque once
	 * the header scrolls away.
	 */
	private View m_vTitle;
	private TextView m_tvTitle;
	private ImageView navBtnR1;
	private ImageView navBtnR2;
	private View menu_bg;
	/**
	 * Rebuilt on each matching group event, so its items always match the latest group data.
	 */
	private Popup_Bubble_Group_Editor m_popupGroupEdit;
	
	private HeaderView m_header;
	
	private DelegatingAdapter m_adapter;
	private SocialPostAdapter m_manager;
	/**
	 * The adapter holds this same list, so every change here must be followed by
	 * m_adapter.notifyDataSetChanged().
	 */
	private List<ItemWrapper> m_listData = new ArrayList<ItemWrapper>();
	private boolean m_bIsFirst = true;
	
	private ProgressBar m_progressBar;
	
	/**
	 * Shared by every popup item; it compares the clicked view's id with the ids given to the
	 * GroupEditItems in onEvent(GroupProfileEvent).
	 */
	protected View.OnClickListener m_listenerClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View clickedView) {
			int nId = clickedView.getId();
			
			if(nId == R.id.search){
				BaseApplication.getInstance().getNetworkManager().showView(84001,
						 null,
						 false);
			}
			else if(nId == R.id.add_member){
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupid", m_SocialGroup.groupid);
				bundle.putString("title", getString(R.string.add_members));
				BaseApplication.getInstance().getNetworkManager().showView(82001,
						 bundle,
						 false);
			}
			else if(nId == R.id.kick_member){
				// The kick screen opens only when the group has member users; a null or empty list
				// makes the tap do nothing.
				if(m_SocialGroup.member_users != null && !m_SocialGroup.member_users.isEmpty()){
					Bundle bundle = new Bundle();
					bundle.putSerializable("group", m_SocialGroup);
					BaseApplication.getInstance().getNetworkManager().showView(82004,
							 bundle,
							 false);
				}
			}
			else if(nId == R.id.leave_gp){
				// Leaving and deleting both go through a confirmation dialog before any web call.
				leaveGroupAlert();
			}
			else if(nId == R.id.del_gp){
				deleteGroupAlert();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		stateMachine = new RequestManager();

		// getArguments() must return a bundle here; a missing "groupid" key gives an empty id,
		// which no group event will match.
		m_strGroupid = getArguments().getString("groupid", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.timelines_group_profile, container, false);
		
		m_vNoResultPanel = view.findViewById(R.id.group_profile_noresult);
		
		m_vTitle = view.findViewById(R.id.timeline_profile_Title_bg);
		m_tvTitle = (TextView)view.findViewById(R.id.timeline_profile_Title_tv);
		// Starts fully transparent because the list begins scrolled to the top with the header in
		// view.
		m_vTitle.setAlpha(0f);
		
		m_listView = (ListView)view.findViewById(R.id.list_view);
		swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
		swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);	
		
		//progress view 
		m_progressBar = (ProgressBar)view.findViewById(R.id.group_profile_progress_view);
		
		menu_bg = view.findViewById(R.id.menu_bg);
		navBtnR1 = (ImageView)view.findViewById(R.id.buttonRight1);
		navBtnR2 = (ImageView)view.findViewById(R.id.buttonRight2);
		
    	// Passes the current group as "target"; before the group event arrives this is null.
    	navBtnR1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("target", m_SocialGroup);
				
				BaseApplication.getInstance().getNetworkManager().showView(83004, bundle, false);
			}
		});
    	
    	// Stays hidden until onEvent(GroupProfileEvent) decides which settings the group allows.
    	navBtnR2.setVisibility(View.INVISIBLE);
    	navBtnR2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the popup between shown and dismissed; a null popup leaves the
				// flag unchanged.
				if (isShowing) {
					if(m_popupGroupEdit != null){
						m_popupGroupEdit.dismiss();
						isShowing = false;
					}				
				}
				else {
					if(m_popupGroupEdit != null){
						m_popupGroupEdit.show(v);
						isShowing = true;
					}		
				}
			}
		});
    	
		
		View header = initHeaderView(inflater);
		m_listView.addHeaderView(header);
			
		// Measuring with UNSPECIFIED specs gives the header's natural height before any layout
		// pass.
		header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int nHeaderHeight = header.getMeasuredHeight();
	
		// Adds the system status bar height when the platform defines it; resId 0 means there is
		// none.
		int resId = BaseApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");  
		if (resId > 0) {  
			nHeaderHeight += BaseApplication.getInstance().getResources().getDimensionPixelSize(resId);  
		}  
		int nScreenHeight = BaseApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
		// The empty panel takes the screen height minus header and status bar, e.g. 1920 - (600 +
		// 75) = 1245 px, and is aligned to the bottom so it sits under the header.
		final RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				nScreenHeight - nHeaderHeight);
		
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_vNoResultPanel.setLayoutParams(lps);
		m_vNoResultPanel.invalidate();
		
		
		/**
		 * set adapter for view switch
		 */
		
		m_adapter = new DelegatingAdapter(getActivity(), m_listData);
		// Rows come from m_listData through DelegatingAdapter, which hands their rendering to this
		// SocialPostAdapter.
		m_manager = new SocialPostAdapter(getActivity());
		m_adapter.setDelegate(m_manager);
		
		m_listView.setDividerHeight(0);
		m_listView.setDivider(null);
		m_listView.setVerticalScrollBarEnabled(false);
		m_listView.setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_lightGray));
		m_listView.setAdapter(m_adapter);
		// onScroll stores the latest positions so onScrollStateChanged can spot the end of the
		// list when scrolling stops.
		m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int m_nFirst = 0;
			private int m_nVisibleCount = 0;
			private int m_nTotalCount = 0;
			
			@Override public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				m_nFirst = firstVisibleItem;
				m_nVisibleCount = visibleItemCount;
				m_nTotalCount = totalItemCount;	
				
				// While item 0 is visible, child 0 is the header, and the fade is worked out from
				// its position.
				View v = m_listView.getChildAt(0);
				if (firstVisibleItem == 0 && v != null) {
					int lBottom = v.getBottom();
					int top = v.getTop();
					int nHeight = m_vTitle.getHeight();
					if (top == 0) {
						m_vTitle.setAlpha(0f);
					} else if (lBottom >= nHeight) {
						// Alpha is 1 - (header bottom - title height) / header height; e.g. header
						// 800, title 150, bottom 550 gives 1 - 400/800 = 0.5.
						m_vTitle.setAlpha(1f - (lBottom - nHeight) * 1f / v.getHeight());
					} else {
						m_vTitle.setAlpha(1f);
					}
				} else {
					m_vTitle.setAlpha(1f);
				}
			}

			@Override public void onScrollStateChanged(AbsListView v, int scrollState) {		
				View temp = m_listView.getChildAt(0);
				// -1 when there is no child, so an empty list never takes the top-of-list branch.
				int top = temp != null ? temp.getTop() : -1;
				// Resting at the very top keeps the title clear and skips the paging check.
				if (m_nFirst == 0 && top >= 0) {
					m_vTitle.setAlpha(0f);
					return;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {	              
					// Uses the last visible child, which is the list's last row only when first +
					// visible equals total.
					View buttomView = m_listView.getChildAt(m_nVisibleCount - 1);
					int bottom = buttomView != null ? buttomView.getBottom() : -1;
					// Loads the next page only when the last row is fully shown flush with the
					// list's bottom, e.g. first 5 + visible 4 == total 9 with bottom equal to the
					// list height; the total includes the header.
					if ((m_nVisibleCount + m_nFirst) == m_nTotalCount && bottom == v.getHeight()) {
						queryNext();
					}
				}
			}
		});
		
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Clears the title because a refresh starts from the top of the list.
            	m_vTitle.setAlpha(0f);
            	reload();
            }
        });

		return view;
	}

	/**
	 * load first page
	 * 
	 */
	private void reload() {
		// The spinner stays visible until a non-cache post list event or a failed group event
		// hides it.
		showLoading();
		// Passes true for the first page; queryNext passes false for the next one.
		ForexApplication.getInstance2().getSocialManager().getPostManager().loadGroupFeed(m_strGroupid, true);
	}
	
	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * load next page
	 * 
	 */
	private void queryNext() {
		showLoading();

		// Nothing here stops a second request from starting while one is still loading.
		ForexApplication.getInstance2().getSocialManager().getPostManager().loadGroupFeed(m_strGroupid, false);
	}

	/**
	 * Holds the views of the list header and fills them from a group.
	 */
	class HeaderView {
		
		LinearLayout group_request_panel;
		
		LinearLayout group_edit_panel;
		
		View group_member_panel;
		
		View group_invite_panel;
		
		FDTImageView group_img;
		
		FDTImageView group_bg;
		
		ImageView group_joined;

		TextView group_member;
		
		TextView group_invite;
		
		TextView group_desc;
		
		TextView group_member_title;
		
		TextView group_request;
		
		TextView group_edit;

		View main_view;
		
		View group_mask;

		public void fill(final SocialGroup target) {
			// The request panel is always hidden and the edit panel always shown for this screen.
			group_request_panel.setVisibility(View.GONE);
			group_edit_panel.setVisibility(View.VISIBLE);
			
			// The creator gets the edit link; anyone else sees the joined badge instead.
			if(SocialManager.getCurrentUserId().equals(target.create_userid)){
				group_edit.setVisibility(View.VISIBLE);
				group_joined.setVisibility(View.GONE);
			}
			else{
				group_edit.setVisibility(View.GONE);
				group_joined.setVisibility(View.VISIBLE);
			}
			
			// Listeners are set again on every fill, so they always capture the latest group
			// passed in.
			group_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("group", target);
					
					BaseApplication.getInstance().getNetworkManager().showView(82002,
							 bundle,
							 false);
				}
			});
			
			// A count of 0 or 1 uses the singular title, anything higher the plural, e.g. 1 gives
			// header_member and 5 gives header_members.
			if(target.numMembers <= 1) {
				group_member.setText("" + target.numMembers);
				group_member_title.setText(R.string.header_member);
			}
			else{
				group_member.setText("" + target.numMembers);
				group_member_title.setText(R.string.header_members);
			}
			group_invite.setText("" + target.numInvited);
			group_desc.setText(target.description);
			
			// A null, empty or literal "null" URL clears the background and hides its mask;
			// otherwise the image loads at size 600.
			if(target.servingUrl == null || target.servingUrl.equals("") || target.servingUrl.equals("null")){
				group_bg.setImageURI((android.net.Uri) null);
				group_mask.setVisibility(View.INVISIBLE);
			}
			else{
				group_bg.setImageUrl(target.servingUrl, 600);
				group_mask.setVisibility(View.VISIBLE);
			}
			
			// Same URL rule as the background, with the avatar loaded at size 200.
			if(target.servingUrl == null || target.servingUrl.equals("") || target.servingUrl.equals("null")){
				group_img.setImageURI((android.net.Uri) null);
			}
			else{
				group_img.setImageUrl(target.servingUrl, 200);
			}
			
			group_member_panel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the member list only when member_userids is non-empty; the list screen
					// gets the mode and the group id, not the users.
					if(!target.member_userids.isEmpty()){
						Bundle bundle = new Bundle();
						bundle.putString("AppTitleTag", v.getContext().getString(R.string.members));
						bundle.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.GROUPMEMBER);
						bundle.putString("UserListTargetIDTag", target.groupid);
						
						BaseApplication.getInstance().getNetworkManager().showView(85002,
								 bundle,
								 false);
					}
				}
			});
			
			group_invite_panel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks invited_users rather than an id list before opening the invite list.
					if(!target.invited_users.isEmpty()){
						Bundle bundle = new Bundle();
						bundle.putString("AppTitleTag", v.getContext().getString(R.string.invite));
						bundle.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.GROUPINVITE);
						bundle.putString("UserListTargetIDTag", target.groupid);
						
						BaseApplication.getInstance().getNetworkManager().showView(85002,
								 bundle,
								 false);
					}
				}
			});
		}
	}
	
	private void hideLoading() {
		// INVISIBLE rather than GONE, so the bar keeps its place in the layout.
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	private View initHeaderView(final LayoutInflater inflater) {
		// Inflated without a parent, so it gets no layout params; those set below give it full
		// width and natural height inside the ListView.
		final View view = inflater.inflate(R.layout.timelines_group_profile_header, null, false);

		m_header = new HeaderView();
		m_header.group_member_panel = view.findViewById(R.id.group_member_panel);
		m_header.group_invite_panel = view.findViewById(R.id.group_invite_panel);
		m_header.group_mask = view.findViewById(R.id.group_mask);
		m_header.group_request_panel = (LinearLayout)view.findViewById(R.id.group_request_panel);
		m_header.group_edit_panel = (LinearLayout)view.findViewById(R.id.group_edit_panel);
		m_header.group_img = (FDTImageView)view.findViewById(R.id.group_img);
		m_header.group_bg = (FDTImageView)view.findViewById(R.id.group_bg);
		m_header.group_joined = (ImageView)view.findViewById(R.id.group_joined);
		m_header.group_member = (TextView)view.findViewById(R.id.group_member);
		m_header.group_invite = (TextView)view.findViewById(R.id.group_invite);
		m_header.group_desc = (TextView)view.findViewById(R.id.group_desc);
		
		m_header.group_request = (TextView)view.findViewById(R.id.group_request);
		m_header.group_member_title = (TextView)view.findViewById(R.id.group_member_title);
		m_header.group_edit = (TextView)view.findViewById(R.id.group_edit);
		m_header.main_view = view;
		m_header.main_view.setLayoutParams(new ListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return view;		
	}

	@Override
	public boolean onBackPress() {
		// Returns the earlier flag, so the result is true exactly when the popup was open and this
		// call closed it.
		boolean isShow = isShowing;
		
		if(isShowing){
			if(m_popupGroupEdit != null){
				m_popupGroupEdit.dismiss();
				isShowing = false;
			}
		}
		
		return isShow;
	}
	
    public void onEvent(SocialGroupManager.GroupProfileEvent event) {
    	if (event.status == SocialManager.ResultState.SUCCESS) {
    		// Events for other groups are ignored; a success for this group rebuilds the popup
    		// each time.
    		if(event.group.groupid.equals(m_strGroupid)) {
    			m_SocialGroup = event.group;
    			
    			List<Popup_Bubble_Group_Editor.GroupEditItem> lstGroupEditItems = new ArrayList<Popup_Bubble_Group_Editor.GroupEditItem>();

    			m_popupGroupEdit = new Popup_Bubble_Group_Editor(BaseApplication.getInstance().getCurrentActivity(), 
							new LinearLayout(getActivity()));
    			// The popup also closes itself (an item, a tap outside, back), so the flag follows it.
    			m_popupGroupEdit.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						isShowing = false;
					}
				});
    			
    			// A school group only gets the search item, and its settings button stays hidden.
    			if (m_SocialGroup.type != null && m_SocialGroup.type.equals("school")) {
    				lstGroupEditItems.add(m_popupGroupEdit.new GroupEditItem(R.id.search,
							getString(R.string.setting_search), R.drawable.settings_search,
							m_listenerClick));
    				
    				navBtnR2.setVisibility(View.INVISIBLE);
				} 
    			else if(m_SocialGroup.create_userid.equals(SocialManager.getCurrentUserId())){
					lstGroupEditItems.add(m_popupGroupEdit.new GroupEditItem(R.id.add_member,
							getString(R.string.setting_add), R.drawable.settings_add_members,
							m_listenerClick));
					
					lstGroupEditItems.add(m_popupGroupEdit.new GroupEditItem(R.id.kick_member,
							getString(R.string.setting_kick), R.drawable.settings_kick_out,
							m_listenerClick));
					
					lstGroupEditItems.add(m_popupGroupEdit.new GroupEditItem(R.id.del_gp,
							getString(R.string.setting_del), R.drawable.settings_delete_group,
							m_listenerClick));
					
					navBtnR2.setVisibility(View.VISIBLE);
				} 
    			else {
					lstGroupEditItems.add(m_popupGroupEdit.new GroupEditItem(R.id.add_member,
							getString(R.string.setting_add), R.drawable.settings_add_members,
							m_listenerClick));
					
					lstGroupEditItems.add(m_popupGroupEdit.new GroupEditItem(R.id.leave_gp,
							getString(R.string.setting_leave), R.drawable.settings_leave_group,
							m_listenerClick));
					
					navBtnR2.setVisibility(View.VISIBLE);
				}

				m_popupGroupEdit.setArrowOrientation(Popup_Bubble.ArrowOrientation.Up);
				m_popupGroupEdit.setList(lstGroupEditItems);
				
				m_tvTitle.setText(event.group.name);
				// Fills the header before asking for the feed, so the rows load under up-to-date
				// group details.
				m_header.fill(event.group);
	
                ForexApplication.getInstance2().getSocialManager().getPostManager().loadGroupFeed(m_strGroupid, true);
    		}
    	} else {
    		// On failure the spinner and refresh indicator stop, and the header keeps its old
    		// data.
    		swipeContainer.setRefreshing(false);
    		hideLoading();
    	}
    }
    
    public void onEvent(SocialPostManager.EmptyEvent event) {
    	
    }

    /**
     * Adds the received posts to the list and updates the view.
     * @param event contains the status, the posts and whether the list is refreshed
     */
    public void onEvent(SocialPostManager.PostListEvent event) {
		// Cached and live results both add rows; a refresh first clears the old rows so pages are
		// not doubled.
		if (event.status == SocialManager.ResultState.SUCCESS || event.status == SocialManager.ResultState.CACHE) {
			if (event.isRefresh) {
            	m_listData.clear();
			}

			if (event.posts != null) {
				for (SocialPost post : event.posts) {
					ItemWrapper items = new ItemWrapper(post);
					m_listData.add(items);
				}
			}
		}
		
		// A CACHE result leaves the spinner and refresh indicator running; any other status,
		// failures included, stops them.
		if (event.status != SocialManager.ResultState.CACHE) {
			swipeContainer.setRefreshing(false);
			hideLoading();
		}
		
		// Worked from the list after this event, e.g. a refresh with no posts leaves it empty and
		// shows the no-result panel.
		if(m_listData.size() == 0){
			m_vNoResultPanel.setVisibility(View.VISIBLE);
		}
		else {
			m_vNoResultPanel.setVisibility(View.GONE);
		}	
		
		m_adapter.notifyDataSetChanged();
	}

    public void onEvent(SocialPostManager.LikeResultEvent event) { 
    	
    }

    /**
     * Reloads the group after a successful status event.
     * @param event contains the status
     */
    public void onEvent(SocialPostManager.StatusEvent event) {
    	SocialManager.ResultState status = event.status;
    	
		// On success it reloads the first page on the UI thread; with no activity attached the
		// reload is skipped.
		if (status == SocialManager.ResultState.SUCCESS) {
			final Activity activity = getActivity();
			if(activity!=null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						reload();	
					}
				});
			}
		} else if(status == SocialManager.ResultState.ERROR) {
		}
	}
	    
	@Override
	public void loginOK() {
		
	}
	    
    @Override
	public void onPause() {
		super.onPause();
		// Unregisters from the same buses onResume registers on, keeping the two calls paired
		// across pause and resume.
		ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
		m_manager.unregisterEventBus();
	}
	
	@Override
	public void onResume() {
		
		// Refills the header from the stored group, so the view shows the known details before the
		// reload's events arrive.
		if(m_SocialGroup != null && m_header != null){
			m_header.fill(m_SocialGroup);
		}
		
		if(m_listData.size() == 0){
			m_vNoResultPanel.setVisibility(View.VISIBLE);
		}
		else {
			m_vNoResultPanel.setVisibility(View.GONE);
		}
		super.onResume();
		ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);
		m_manager.registerEventBus();
		// Each resume asks again for the first page, replacing the rows when the refreshed result
		// arrives.
		reload();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
		
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
		
	public void deleteGroup(){
		showLoading();
		
		QueryGroup queryGroup = new QueryGroup();
		// Only the group id from this query object reaches the API call.
		queryGroup.groupid = m_SocialGroup.groupid;
		
		WebManager.createRetrofit().create(GroupApi.class).deleteGroup(queryGroup.groupid)
		.enqueue(new MetaJsonCallback("deleteGroup") {

		  @Override
		  public void onError(Throwable e) {
			  // On error only the spinner is hidden and the screen stays open.
			  hideLoading();
		  }

		  @Override
		  public void onSuccess(String json) {
			  hideLoading();
			  // On success the screen closes, since the group no longer exists for this user.
			  BaseApplication.getInstance().getNetworkManager().navigateBack();
		  }
		});
	}
	
	public void leaveGroup(){
		showLoading();
		
		QueryGroup queryGroup = new QueryGroup();
		queryGroup.groupid = m_SocialGroup.groupid;
		
		WebManager.createRetrofit().create(GroupApi.class).leaveGroup(queryGroup.groupid)
		.enqueue(new MetaJsonCallback("leaveGroup") {

		  @Override
		  public void onError(Throwable e) {
			  hideLoading();
		  }

		  @Override
		  public void onSuccess(String json) {
			  // Same handling as deleteGroup: hide the spinner, then leave the screen.
			  hideLoading();
			  BaseApplication.getInstance().getNetworkManager().navigateBack();
		  }
		});
	}
    
    /**
     * Asks for confirmation before deleting the group.
     */
    protected void deleteGroupAlert()
    {
        // OK starts the delete and then closes the dialog; cancel only closes it.
        BaseActivity.DialogOption okOption = new BaseActivity.DialogOption(BaseApplication.getInstance().getResources()
                .getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteGroup();
                dialog.dismiss();
            }
        });

        BaseActivity.DialogOption cancelOption = new BaseActivity.DialogOption(BaseApplication.getInstance()
                .getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        String strMsg = BaseApplication.getInstance().getResources().getString(R.string.delete_group_msg);

        // The dialog is shown through the current activity, not the one this fragment is attached
        // to.
        BaseApplication.getInstance().getCurrentActivity()
                .showMessage(null, strMsg, 3, okOption, cancelOption);
    }
    
    /**
     * Asks for confirmation before leaving the group.
     */
    protected void leaveGroupAlert()
    {
        // OK starts leaveGroup and then closes the dialog; cancel only closes it.
        BaseActivity.DialogOption okOption = new BaseActivity.DialogOption(BaseApplication.getInstance().getResources()
                .getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	leaveGroup();
                dialog.dismiss();
            }
        });

        BaseActivity.DialogOption cancelOption = new BaseActivity.DialogOption(BaseApplication.getInstance()
                .getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

        String strMsg = BaseApplication.getInstance().getResources().getString(R.string.leave_group_msg);

        BaseApplication.getInstance().getCurrentActivity()
                .showMessage(null, strMsg, 3, okOption, cancelOption);
    }
}
