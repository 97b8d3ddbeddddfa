package com.gallerex.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gallerex.adapter.FollowUserAdapter;
import com.gallerex.forex.ForexApplication;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.SocialImManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists IM users of type m_enType for m_Group, one page at a time, using the server's next-page
 * token.
 */
public class Fragment_List_Follow extends Fragment_List {

	public SocialImManager.FriendListType m_enType;
	private FollowUserAdapter m_Adapter;
	private boolean m_bLoading;
	/**
	 * Null until the first result. Each matching result replaces it with result.nextPage.
	 */
	private String m_strFollowNext = null;
	private boolean isCreateGroup;
	private List<IMUser> m_listData = new ArrayList<IMUser>();
	private IMUser m_Group;
	private OnSelectedUserChange m_OnSelectedUserChange;

	private void queryUserList() {
		m_bLoading = true;
		ForexApplication.getInstance2().getImManager().getSocialImManager()
				.getUserList(m_enType, m_strFollowNext, m_Group == null ? "" : m_Group.userid);
	}

	@Override
	public void bindValues() {

		m_Adapter = new FollowUserAdapter(getActivity(), m_listData);
		// When true, rows can be multi-selected.
		m_Adapter.setMultiSelect(isCreateGroup);
		if (m_Group != null && !m_Group.isGroup) {
			m_Adapter.setCurrentUser(m_Group);
		}
		mListView.setAdapter(m_Adapter);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			if (getArguments().containsKey("is_create_group"))
				isCreateGroup = getArguments().getBoolean("is_create_group", true);
			if (getArguments().containsKey("imuser"))
				m_Group = (IMUser) getArguments().getSerializable("imuser");
		}
	}

	public void onEvent(SocialImManager.UserListResult result) {
		// The bus also carries other list types, and those results are ignored here.
		if (result.type == m_enType) {
			m_bLoading = false;
			hideLoading();
			m_strFollowNext = result.nextPage;
			List<IMUser> list = new ArrayList<IMUser>();

			if (result.users != null) {
				int i = 0;
				for (; i < result.users.size(); i++) {
					list.add(result.users.get(i));
				}
			}
			// onItemClick indexes m_listData by row position, so it must get each page in the same
			// order as the adapter.
			m_listData.addAll(list);
			m_Adapter.addAllUsers(result.users);
			m_Adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (m_OnSelectedUserChange != null)
			m_OnSelectedUserChange.onSelectedUserChange(m_listData.get(position));
	}

	@Override
	public void onPause() {
		super.onPause();
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ForexApplication
				.getInstance2()
				.getImManager()
				.getSocialImManager()
				.getEventBus()
				.register(this);
		// Queries with the current token on every resume, so returning to the screen fetches the
		// following page rather than reloading.
		ForexApplication.getInstance2().getImManager().getSocialImManager()
				.getUserList(m_enType, m_strFollowNext, m_Group == null ? "" : m_Group.userid);
		// Marked as loading, so queryNext skips scroll-triggered requests until the result
		// arrives.
		m_bLoading = true;
		showLoading();
	}

	@Override
	public void queryNext() {
		// Prevents a second request for the same token. Only a matching result clears the flag.
		if (!m_bLoading) {
			m_bLoading = true;
			ForexApplication
					.getInstance2()
					.getImManager()
					.getSocialImManager()
					.getUserList(m_enType, m_strFollowNext, m_Group == null ? "" : m_Group.userid);
		}
	}

	public void setFilter(String strKeyword) {
		// Filters only the adapter. m_listData is left unchanged.
		m_Adapter.getFilter().filter(strKeyword);
	}

	public void setOnSelectedUserChange(OnSelectedUserChange onSelectedGroupChange) {
		m_OnSelectedUserChange = onSelectedGroupChange;
	}

	public OnSelectedUserChange getOnSelectedUserChange() {
		return m_OnSelectedUserChange;
	}

	public void notifyDataSetChange(ArrayList<IMUser> groupIds) {
		m_Adapter.setSelectedUsers(groupIds);
		m_Adapter.notifyDataSetChanged();
	}

	public interface OnSelectedUserChange {
		public void onSelectedUserChange(IMUser user);
	}

}
