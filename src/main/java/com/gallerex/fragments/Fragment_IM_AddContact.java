/*
 * Shows a searchable, tabbed list of users and opens a chat view for the user picked. Each list
 * type keeps its own cached users and page token, and m_listData, the list the adapter shows, is
 * refilled from the cache of the selected type or from search results. Typing text switches to
 * search mode and sends a search request, and clearing the text goes back to the tab cache.
 * Results come back as event-bus events, which are received only between onResume and onPause and
 * are applied on the UI thread. Scrolling to the very bottom calls queryNext for the next page.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialUserSearchManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.thridparty.im.adapter.UserListAdapter;

import java.util.ArrayList;
import java.util.List;

public class Fragment_IM_AddContact extends Fragment_Im_Base {
	private FDTTabControl m_tab;
	/**
	 * Tab titles in tab order; a tab index is turned into a list type through
	 * FriendListType.getType, and m_enType.getValue() gives the tab for a type.
	 */
	private static int[] Tabs = { R.string.im_add_contact_tab_title_follow, R.string.im_add_contact_tab_title_followed };

	private EditText m_edtSearch;
	private ImageView m_imgClear;
	private UserListAdapter m_adapter;

	private ListView m_listView;

	/**
	 * List type on screen; applyUserList drops pages of any other type.
	 */
	private SocialImManager.FriendListType m_enType = SocialImManager.FriendListType.Following;

	/**
	 * Per-type caches, kept between tab switches; m_listData is refilled from one of them and is
	 * the only list the adapter reads.
	 */
	private List<IMUser> m_listFollow = new ArrayList<IMUser>();
	private List<IMUser> m_listFollower = new ArrayList<IMUser>();
	private List<IMUser> m_listChatted = new ArrayList<IMUser>();
	private List<IMUser> m_listData = new ArrayList<IMUser>();
	/**
	 * Token of the last page received for each type, null before the first one; a token of "-1"
	 * stops further requests in queryNext and queryUserList.
	 */
	private String m_strFollowNext = null;
	private String m_strFollowerNext = null;
	private String m_strChattedNext = null;

	/**
	 * Non-empty means search mode; search results whose query differs from this are ignored.
	 */
	private String m_strSearchKey = "";

	private void initEdtSearch() {
		m_edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every change to non-empty text hides the tabs and sends a new first-page search.
				if (s.length() > 0) {
					m_imgClear.setVisibility(View.VISIBLE);
					m_tab.setVisibility(View.GONE);
					searchUser(s.toString());
				} else {
					// Empty text restores the cached list of the current type without sending any
					// request.
					m_imgClear.setVisibility(View.GONE);
					m_tab.setVisibility(View.VISIBLE);
					m_listData.clear();
					m_strSearchKey = "";
					if (m_enType==SocialImManager.FriendListType.Following)
					{
						m_listData.addAll(m_listFollow);
					}else if(m_enType==SocialImManager.FriendListType.Followers)
					{
						m_listData.addAll(m_listFollower);
					}else
					{
						m_listData.addAll(m_listChatted);
					}

					m_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void onEvent(final SocialUserSearchManager.UserSearchResultEvent result) {
		final Activity activity = getActivity();

		if (activity != null && result.state == SocialManager.ResultState.SUCCESS) {
			// The list and the adapter must be changed on the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Drops results of an older query, e.g. typing "ab" then "abc": late results
					// for "ab" no longer match and are ignored.
					if (!result.query.equals(m_strSearchKey))
						return;

					// searchUser asks with refresh true, so the first page replaces the list;
					// queryNext asks with false, so later pages are appended.
					if (result.refresh)
						m_listData.clear();

					if (result.users != null) {
						IMUser user;
						for (SocialUser contact : result.users) {
							// Reuses the IM manager's user for this id if it knows one, so rows
							// show its existing IM data; otherwise the search user is wrapped.
							user = ForexApplication.getInstance2().getImManager().getSocialImManager().findUser(contact.userid);
							if (user == null) {
								user = new IMUser(contact);
							}
							m_listData.add(user);
						}
					}

					m_adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public void onEvent(final SocialImManager.UserListResult result) {
		// The page is applied on the UI thread, where the adapter list is read.
		m_listView.post(new Runnable() {
			@Override
			public void run() {
				applyUserList(result);
			}
		});
	}

	private void applyUserList(SocialImManager.UserListResult result) {
		// Pages are ignored while searching (tabs hidden) or when the tab has changed since the
		// request.
		if (m_tab.getVisibility() != View.VISIBLE || m_enType != result.type)
			return;

		List<IMUser> list = null;
		String nextPage = null;
		if (result.type == SocialImManager.FriendListType.Following) {
			list = m_listFollow;
			nextPage = m_strFollowNext;
			// The old token decides below whether this is the first page; the new one is stored
			// for the next queryNext.
			m_strFollowNext = result.nextPage;
		} else if (result.type == SocialImManager.FriendListType.Followers) {
			list = m_listFollower;
			nextPage = m_strFollowerNext;
			m_strFollowerNext = result.nextPage;
		} else if (result.type == SocialImManager.FriendListType.Friends) {
			list = m_listChatted;
			nextPage = m_strChattedNext;
			m_strChattedNext = result.nextPage;
		}
		if (list != null) {
			// no previous page token means this is the first page
			if (nextPage == null || nextPage.length() == 0) {
				// The screen and the cache are both cleared, so fetching the first page again
				// replaces the list instead of repeating it.
				m_listData.clear();
				list.clear();
			}

			if (result.users != null) {
				for (int i = 0; i < result.users.size(); i++) {
					// Each user goes to both lists so the cache keeps matching what is on screen.
					m_listData.add(result.users.get(i));
					list.add(result.users.get(i));
				}
			}

			// This runs on the UI thread, posted from onEvent.
			m_adapter.notifyDataSetChanged();
		}
	}

	private void initTabControl(View v) {
		m_tab = (FDTTabControl) v.findViewById(R.id.im_add_contact_tab);

		String[] items = CommonUtils.getStrings(Tabs);

		m_tab.setFocusColor(BaseApplication.getInstance().getResources()
				.getColor(R.color.sys_tab_text_focus));
		m_tab.setTitleSize((int) CommonUtils.dpToPx(16.0F));
		m_tab.setData(items);
		m_tab.setBackgroundColor(ResourceCache.getColor(
				BaseApplication.getInstance(), "sys_lightGray"));
		m_tab.setSelected(m_enType.getValue());
		m_tab.setCallback(new FDTTabControl.ITabControl() {
			@Override
			public void onTabChange(int index,
									FDTTabControl.TabItem tabItem, boolean isSelect) {
				// A tab change switches the type and reloads from that type's cache and token.
				queryUserList(SocialImManager.FriendListType.getType(index));
			}

			@Override
			public void onSameTabClick(int index,
					FDTTabControl.TabItem tabItem, boolean isSelect) {
				
			}
		});
	}

	@Override
	public void loginOK() {

	}

	private void searchUser(String key) {
		// Stored before the request so onEvent can match result.query against it.
		m_strSearchKey = key;

		SocialUserSearchManager searchuserManager = ForexApplication
				.getInstance2().getSocialManager().getUserSearchManager();

		searchuserManager.searchUsers(m_strSearchKey, true, "follow");
	}

	/**
	 * In search mode asks for the next search page; otherwise asks for the page after the current
	 * type's stored token, unless that token is "-1".
	 */
	private void queryNext() {
		if (m_strSearchKey.length() > 0) {
			SocialUserSearchManager searchuserManager = ForexApplication
					.getInstance2().getSocialManager().getUserSearchManager();

			searchuserManager.searchUsers(m_strSearchKey, false, "follow");
		} else if (m_enType == SocialImManager.FriendListType.Following && !m_strFollowNext.equals("-1")) {
			ForexApplication.getInstance2().getImManager().getSocialImManager().getUserList(m_enType, m_strFollowNext, "");
		} else if (m_enType == SocialImManager.FriendListType.Followers && !m_strFollowerNext.equals("-1")) {
			ForexApplication.getInstance2().getImManager().getSocialImManager().getUserList(m_enType, m_strFollowerNext, "");
		} else if (m_enType == SocialImManager.FriendListType.Friends && !m_strChattedNext.equals("-1")) {
			ForexApplication.getInstance2().getImManager().getSocialImManager().getUserList(m_enType, m_strChattedNext, "");
		}
	}

	/**
	 * Shows the cached users of the type at once, then requests more: from the start when no token
	 * is stored, or else the page after the stored token, which applyUserList appends. E.g. with
	 * two pages cached and token "p2", switching back shows both pages and fetches from "p2".
	 */
	private void queryUserList(SocialImManager.FriendListType type) {
		m_enType = type;
		m_listData.clear();
		String nextPage = null;
		if (m_enType == SocialImManager.FriendListType.Following) {
			nextPage = m_strFollowNext;
			m_listData.addAll(m_listFollow);
		} else if (m_enType == SocialImManager.FriendListType.Followers) {
			nextPage = m_strFollowerNext;
			m_listData.addAll(m_listFollower);
		} else {
			nextPage = m_strChattedNext;
			m_listData.addAll(m_listChatted);
		}

		// Notified before the request, so cached users appear without waiting for the network.
		m_adapter.notifyDataSetChanged();

		if (nextPage == null || !nextPage.equals("-1")) {
			ForexApplication.getInstance2().getImManager().getSocialImManager().getUserList(m_enType, nextPage, "");
		}
	}

	public void initTitleBar(View view) {
		m_edtSearch = (EditText) view
				.findViewById(R.id.title_bar_search_edt_search);
		// The watcher only reads m_imgClear when the text changes, which happens after it is
		// assigned just below.
		initEdtSearch();
		m_imgClear = (ImageView) view
				.findViewById(R.id.title_bar_search_img_clear);
		m_imgClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which leaves search mode and restores
				// the tab list.
				m_edtSearch.setText("");
			}
		});
		view.findViewById(R.id.title_bar_search_img_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseApplication.getInstance().getNetworkManager().navigateBack();
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.im_add_contact, container, false);

		initTabControl(v);

		m_listView = (ListView) v.findViewById(R.id.im_add_contact_list);

		View emptyView = v.findViewById(android.R.id.empty);
		((TextView) emptyView.findViewById(R.id.list_empty_view_tv))
				.setText(R.string.sys_no_results);
		((ImageView) emptyView.findViewById(R.id.list_empty_view_img))
				.setImageResource(R.drawable.search_symbol_empty);
		m_listView.setEmptyView(emptyView);

		m_listView.setDividerHeight(0);
		m_listView.setDivider(null);

		// The adapter holds m_listData itself, so that list is only cleared and refilled, never
		// replaced.
		m_adapter = new UserListAdapter(m_listData);
		m_adapter.setOnSelectListener(new UserListAdapter.OnSelectListener() {
			@Override
			public void onSelectItem(IMUser iu) {
				Bundle b = new Bundle();
				// The picked user is handed under "ContactUserTag" to the view opened by showView.
				b.putSerializable("ContactUserTag", iu);
				BaseApplication.getInstance().getNetworkManager()
						.showView(86021, b, false);
			}
		});
		m_listView.setAdapter(m_adapter);
		m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Latest values from onScroll, read once scrolling stops.
			private int m_nFirst = 0;
			private int m_nVisibleCount = 0;
			private int m_nTotalCount = 0;

			// loads the next page once the list stops at its very bottom
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					View itemView = m_listView.getChildAt(m_nVisibleCount-1);
					// Stays -1 when there is no last child, so the bottom check fails and nothing
					// is loaded.
					int bottom=-1;
					if(itemView!=null)
						bottom = itemView.getBottom();
					// E.g. first 10, visible 5, total 15: the last item is on screen, and its
					// bottom edge equal to the list height means it is fully shown.
					if (m_nVisibleCount + m_nFirst == m_nTotalCount
							&& bottom == view.getHeight()) {
						queryNext();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				m_nFirst = firstVisibleItem;
				m_nVisibleCount = visibleItemCount;
				m_nTotalCount = totalItemCount;
			}
		});

		initTitleBar(v);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both buses are registered only while resumed; onPause unregisters them, so no events are
		// handled while paused.
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
		ForexApplication.getInstance2().getSocialManager()
				.getUserSearchManager().getEventBus().register(this);

		// Putting the search text back runs the watcher, which sends the search again.
		if (m_strSearchKey.length() > 0)
			m_edtSearch.setText(m_strSearchKey);
		else {
			// If the tab already matches the type, the list is reloaded directly; otherwise the
			// tab is moved to m_enType.
			if (m_tab.getCurrentItem() == m_enType.getValue())
				queryUserList(m_enType);
			else
				m_tab.setSelected(m_enType.getValue());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
		ForexApplication.getInstance2().getSocialManager()
				.getUserSearchManager().getEventBus().unregister(this);
	}
}
