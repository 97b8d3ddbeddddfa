/*
 * Shows the user's social friends in a paged list, under a header of three buttons. Friend pages
 * arrive as FriendListEvent on the SocialUserManager event bus, which this fragment listens to
 * only between onResume and onPause. Each resume clears the list and loads from the start, and
 * scrolling exactly to the bottom asks for the next page. The social button builds a LoginManager
 * by reflection and runs authorize, then token, then friend list, then uploads the prefixed friend
 * ids. A successful UploadResultEvent reloads the list.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.adapter.FindPeopleFriendAdapter;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.login.LoginCenter;
import com.gallerex.core.manager.data.social.SocialFriend;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.login.LoginManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fragment_Find_People_Friends extends BaseFragment {

	/**
	 * Gson target for the entries of the friend-list response. Only id is read from each entry.
	 */
	public class SocialFriendData {
		public String id;
	}

	public Fragment_Find_People_Friends() {
	}

	private LoginManager m_loginManager;

	private FindPeopleFriendAdapter m_adapterFriends;
	private ArrayList<SocialFriend> m_listData;

	private ListView m_lvListView;
	private LinearLayout m_llHeaderView;

	private ImageView m_ivContact;
	private ImageView m_ivSocial;
	private TextView m_tvSocial;
	private ProgressBar m_progressBar;

	private View m_vEmpty;

	/**
	 * Last positions reported by onScroll. They are read when scrolling comes to rest to decide
	 * whether the end of the list was reached.
	 */
	private int m_nFirst;
	private int m_nVisibleCount;
	private int m_nTotalCount;

	@Override
	public void loginOK() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isAlone = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.find_people_list, null);

		/*
		 * init listview
		 */
		m_lvListView = (ListView) rootView.findViewById(R.id.find_people_list);

		/*
		 * header view
		 */
		initHeaderView(rootView);

		/*
		 * adaptor
		 */
		m_listData = new ArrayList<SocialFriend>();
		// The adapter is built over m_listData. onEvent appends to this same list and passes it
		// back through replaceItems.
		m_adapterFriends = new FindPeopleFriendAdapter(getActivity(), m_listData);
		m_lvListView.setAdapter(m_adapterFriends);

		m_lvListView.setDivider(null);
		m_lvListView.setDividerHeight(0);

		/*
		 * no vertical scroll bar
		 */
		m_lvListView.setVerticalScrollBarEnabled(false);

		/*
		 * set on scroll listener
		 */
		m_lvListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				m_nFirst = firstVisibleItem;
				m_nVisibleCount = visibleItemCount;
				m_nTotalCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The end-of-list check runs only once the list is idle, so a fling triggers at
				// most one query when it stops.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}

				// Example: with first=10, visible=8 and total=18, the check 10+8==18 holds, and
				// the child at index 7 must end exactly at the list height. With no child, nBottom
				// is -1 and never matches, so an empty list never queries.
				View v = m_lvListView.getChildAt(m_nVisibleCount - 1);
				int nBottom = v == null ? -1 : v.getBottom();
				if (m_nVisibleCount + m_nFirst == m_nTotalCount
						&& nBottom == view.getHeight()) {
					queryNext();
				}
			}
		});

		m_progressBar = (ProgressBar) rootView
				.findViewById(R.id.find_people_list_progress);

		m_vEmpty = rootView.findViewById(android.R.id.empty);
		TextView empty_text_view = (TextView) m_vEmpty
				.findViewById(R.id.list_empty_view_tv);
		empty_text_view.setText(R.string.sys_no_results);
		// The empty view, with its no-results text, is shown whenever the adapter holds no rows.
		m_lvListView.setEmptyView(m_vEmpty);

		return rootView;
	}

	private void initHeaderView(View rootView) {
		m_llHeaderView = (LinearLayout) rootView
				.findViewById(R.id.find_people_header);
		m_llHeaderView.setVisibility(View.VISIBLE);

		m_ivContact = (ImageView) m_llHeaderView
				.findViewById(R.id.find_people_friend_header_btn_1);
		m_ivContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		m_ivSocial = (ImageView) m_llHeaderView
				.findViewById(R.id.find_people_friend_header_btn_2);
		m_ivSocial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is put in its "no" state before authorizing. It switches to "yes" only
				// once a friend list response arrives.
				m_ivSocial.setImageResource(R.drawable.suggestion_facebook_no);

				initLoginManager();

				// m_loginManager stays null when the reflective construction fails, so the click
				// then only changes the icon.
				if (m_loginManager != null) {
					try {
						m_loginManager.getAuthorize();
					} catch (LoginManager.AuthorizeException e) {
						e.printStackTrace();
						// Authorization failures are shown to the user as an error dialog carrying
						// the exception message.
						BaseApplication
								.getInstance()
								.getCurrentActivity()
								.showMessage(
										BaseApplication
												.getInstance()
												.getResources()
												.getString(R.string.sys_error),
										e.getMessage(), 3, (BaseActivity.DialogOption) null, (BaseActivity.DialogOption) null);
					}
				}
			}
		});

		m_tvSocial = (TextView) m_llHeaderView
				.findViewById(R.id.find_people_friend_header_textview_2);
		m_tvSocial.setText(R.string.find_people_facebook);

		ImageView ivInvite = (ImageView) m_llHeaderView
				.findViewById(R.id.find_people_friend_header_btn_3);
		ivInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteFriend();
			}
		});
	}

	private void initLoginManager() {
		// Built lazily, and only once it succeeds. The class name is the package prefix plus the
		// UserType string plus "LoginManager". The class must have a public constructor taking
		// (LoginListener, BaseFragment). Any reflective failure is printed and leaves the field
		// null, so the next click tries again.
		if (m_loginManager == null) {
            String classNameString = "com.gallerex.thridparty.login.";
            String managerName = LoginCenter.UserType.FaceBook.getString() + "LoginManager";
			String className = classNameString + managerName;

			try {
			    Class<?> clazz = Class.forName(className);
				Constructor<?> cons = clazz
						.getConstructor(LoginManager.LoginListener.class, BaseFragment.class);
				m_loginManager = (LoginManager) cons.newInstance(
						new LoginManager.LoginListener() {
							// The list is posted to the UI thread before any view is touched. If
							// the fragment is no longer attached to an activity, the response is
							// dropped.
							public void onReceiveFriendList(final String response) {
								android.app.Activity activity = Fragment_Find_People_Friends.this.getActivity();
								if (activity == null) {
									return;
								}
								activity
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												m_ivSocial
														.setImageResource(R.drawable.suggestion_facebook_yes);

												// The response is parsed as a plain map, and its
												// "data" entry is serialized again and parsed as a
												// typed list. If "data" is absent, toJson gives
												// "null", the parsed list is null, and the helper
												// below returns an empty list to upload.
												HashMap<String, Object> map = new Gson()
														.fromJson(response,
																HashMap.class);
												String json = new Gson()
														.toJson(map.get("data"));

												Type type = new TypeToken<ArrayList<SocialFriendData>>() {
												}.getType();
												ArrayList<SocialFriendData> list = new Gson()
														.fromJson(json, type);
												ArrayList<String> listWithId = getSocialFriendListWithCorrectId(list);

												ForexApplication
														.getInstance2()
														.getSocialManager()
														.getSocialUserManager()
														.uploadSocialList(
																listWithId);
											}
										});
							}

							public void onLogout() {
							}

							// These callbacks form a chain: gotAuthorize requests a token,
							// gotToken requests the friend list, and the list arrives in
							// onReceiveFriendList. A null or empty id or token stops the chain
							// without any message.
							@Override
							public void gotAuthorize(String _id) {
								if (_id != null && !_id.equals("")) {
									m_loginManager.getToken(_id);
								}
							}

							@Override
							public void gotToken(String token) {
								if (token != null && !token.equals("")) {
									m_loginManager.getFriendList();
								}
							}

							@Override
							public void gotUserProfile(
									Map<String, String> userProfileMap) {
							}
						}, Fragment_Find_People_Friends.this);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Prefixes every friend id in the list with the Facebook user type id
	 * string.
	 * 
	 * @param list
	 *            the friends returned by the social login
	 * @return the prefixed ids
	 */
	private ArrayList<String> getSocialFriendListWithCorrectId(
			ArrayList<SocialFriendData> list) {
		ArrayList<String> listWithId = new ArrayList<String>();
		String companyCode = LoginCenter.UserType.FaceBook.getIDString();

		// A null list yields an empty list rather than null.
		if (list != null) {
			for (SocialFriendData dataItem : list) {
				listWithId.add(companyCode + dataItem.id);
			}
		}

		return listWithId;
	}

	/**
	 * Static, so it can be called without an instance. When logged in, it opens the invite page in
	 * the current activity's web view; otherwise it calls showView instead.
	 */
	public static void inviteFriend() {
		boolean loggedIn = DataManager.getInstance().getStore().isLoggedIn();

		if (loggedIn) {
			BaseApplication
					.getInstance()
					.getCurrentActivity()
					.openWebViewUrl("/jsocial/inviteFriends");
		} else {
			BaseApplication.getInstance().getNetworkManager()
					.showView(70001, null, false);
		}
	}

	/**
	 * Appends one page of friends. The event is ignored when the fragment has no activity or view,
	 * but the spinner is hidden whatever the outcome. The list is notified on success even when
	 * the page is null.
	 */
	public void onEvent(final SocialUserManager.FriendListEvent _event) {
		final ArrayList<SocialFriend> friends = _event.friends;

		if (this.getActivity() != null && getView() != null) {
			if (_event.status == SocialManager.ResultState.SUCCESS) {
				if (friends != null) {
					for (int i = 0; i < friends.size(); i++) {
						m_listData.add(friends.get(i));
					}

					m_adapterFriends.replaceItems(m_listData);
				}

				m_adapterFriends.notifyDataSetChanged();
			}
		}

		hideLoading();
	}
	
	public void onEvent(SocialUserManager.UploadResultEvent event)
	{
	    if(event.status == SocialManager.ResultState.SUCCESS)
	    {
	        // A successful upload reloads from the first page, so the newly matched friends are
	        // shown.
	        resetAndGetFriendList();
	    }
	}

	/**
	 * When no more friends remain, nothing is requested and the spinner stays hidden.
	 */
	private void queryNext() {
		boolean hasMore = ForexApplication.getInstance2().getSocialManager()
				.getSocialUserManager().getHasMoreFriends();

		if (hasMore) {
			showLoading();
			ForexApplication.getInstance2().getSocialManager()
					.getSocialUserManager().loadFriends(false);
		}
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPause() {

		// Unregistering here pairs with the registration in onResume, so no list or upload event
		// reaches a paused fragment.
		ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
				.getEventBus().unregister(this);

		if (m_adapterFriends != null)
			m_adapterFriends.unregister();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
				.getEventBus().register(this);

		if (m_adapterFriends != null)
			m_adapterFriends.register();

		// Every resume starts over from the first page. The spinner is hidden again by the
		// resulting FriendListEvent.
		resetAndGetFriendList();
		showLoading();
	}

    /**
     * Clears and notifies before requesting, so stale rows vanish at once. true asks for a fresh
     * load, while queryNext passes false for the next page.
     */
    private void resetAndGetFriendList()
    {
        m_listData.clear();
        m_adapterFriends.notifyDataSetChanged();
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager()
                .loadFriends(true);
    }
}
