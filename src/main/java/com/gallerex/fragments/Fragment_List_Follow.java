/*
 * Pages of users are requested from SocialImManager.getUserList and arrive as UserListResult
 * events on its bus, which the fragment listens to only between onResume and onPause. onResume
 * requests a page with the current token each time, and queryNext sends a request only while no
 * other is pending. Taps either go to an external OnSelectedUserChange listener or toggle the user
 * in m_listSelected, keyed by userid. The title-bar button sends the selection. CreateGroupResult
 * and GroupOperationResult events then either open the new group's view or navigate back.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gallerex.adapter.FollowUserAdapter;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.util.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists IM users of type m_enType for m_Group, one page at a time, using the server's next-page
 * token. Tapped users are selected; the title bar's button then creates a group of them (with
 * m_Group when that is a user) in is_create_group mode, or adds them to the group m_Group.
 */
public class Fragment_List_Follow extends Fragment_List {

	/**
	 * Public so a caller can choose which list to show; results of any other type are ignored in
	 * onEvent.
	 */
	public SocialImManager.FriendListType m_enType = SocialImManager.FriendListType.Following;
	private FollowUserAdapter m_Adapter;
	private boolean m_bLoading;
	/**
	 * Null for the first request; each result replaces it with its nextPage token.
	 */
	private String m_strFollowNext = null;
	private boolean isCreateGroup;
	private List<IMUser> m_listData = new ArrayList<IMUser>();
	private IMUser m_Group;
	private OnSelectedUserChange m_OnSelectedUserChange;
	private ArrayList<IMUser> m_listSelected = new ArrayList<IMUser>();

	private void queryUserList() {
		m_bLoading = true;
		ForexApplication.getInstance2().getImManager().getSocialImManager()
				.getUserList(m_enType, m_strFollowNext, m_Group == null ? "" : m_Group.userid);
	}

	@Override
	public void bindValues() {

		m_Adapter = new FollowUserAdapter(getActivity(), m_listData);
		m_Adapter.setMultiSelect(isCreateGroup);
		// A current user is set only when m_Group is a single user; a group passed in is left out.
		if (m_Group != null && !m_Group.isGroup) {
			m_Adapter.setCurrentUser(m_Group);
		}
		mListView.setAdapter(m_Adapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// isCreateGroup is already set because onCreate reads the arguments before the view is
		// built.
		TitleBarHelper.setupTitleBar(v, isCreateGroup ? R.string.create_group : R.string.invite);
		TextView done = (TextView) v.findViewById(R.id.rightBtn);
		done.setText(R.string.ok);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitSelected();
			}
		});
		return v;
	}

	private void submitSelected() {
		// The ids are sent as a JSON array string, for example ["u1","u2"].
		JSONArray ids = new JSONArray();
		for (IMUser user : m_listSelected) {
			ids.put(user.userid);
		}
		// With nothing selected, no request is made in either mode, even though create mode would
		// have added m_Group.
		if (ids.length() == 0) {
			return;
		}
		SocialImManager manager = ForexApplication.getInstance2().getImManager().getSocialImManager();
		if (isCreateGroup) {
			if (m_Group != null && !m_Group.isGroup) {
				// For example, with u1 and u2 selected and m_Group being user u9, the request
				// carries ["u1","u2","u9"].
				ids.put(m_Group.userid);
			}
			manager.createGroup(ids.toString());
		} else {
			// In add mode this depends on an "imuser" argument having set m_Group.
			manager.addGroupMembers(m_Group.userid, ids.toString());
		}
	}

	public void onEvent(SocialImManager.CreateGroupResult result) {
		// Only a successful create in create-group mode opens the group view (86021); failures
		// have no effect here.
		if (isCreateGroup && result.success) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("ContactUserTag", result.group);
			ForexApplication.getInstance2().getNetworkManager().showView(86021, bundle, false);
		}
	}

	public void onEvent(SocialImManager.GroupOperationResult result) {
		// The gid check ignores add-member results for other groups, so the screen closes only
		// when its own group succeeds.
		if (!isCreateGroup && result.operation == SocialImManager.GroupOperation.AddGroupMember && result.success
				&& m_Group != null && m_Group.userid.equals(result.gid)) {
			ForexApplication.getInstance2().getNetworkManager().navigateBack();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without the key, isCreateGroup keeps its default of false, so the screen runs in
			// add-member mode.
			if (getArguments().containsKey("is_create_group"))
				isCreateGroup = getArguments().getBoolean("is_create_group", true);
			if (getArguments().containsKey("imuser"))
				m_Group = (IMUser) getArguments().getSerializable("imuser");
		}
	}

	public void onEvent(SocialImManager.UserListResult result) {
		if (result.type == m_enType) {
			// Clearing the flag lets the next scroll to the bottom request another page.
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
			// m_listData is the list that onItemClick indexes by position.
			m_listData.addAll(list);
			m_Adapter.addAllUsers(result.users);
			m_Adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A listener, when set, receives the tapped user, and the local selection is left
		// unchanged.
		if (m_OnSelectedUserChange != null)
			m_OnSelectedUserChange.onSelectedUserChange(m_listData.get(position));
		else {
			IMUser user = m_listData.get(position);
			boolean removed = false;
			// Walks backward so removing by index is safe, and it drops every entry with the same
			// userid. For example, with [u1,u3] selected, tapping u3 leaves [u1], and tapping u5
			// instead gives [u1,u5].
			for (int i = m_listSelected.size() - 1; i >= 0; i--) {
				if (m_listSelected.get(i).userid.equals(user.userid)) {
					m_listSelected.remove(i);
					removed = true;
				}
			}
			if (!removed) {
				m_listSelected.add(user);
			}
			notifyDataSetChange(m_listSelected);
		}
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
		// An empty group id is sent when there is no m_Group. The request uses the current page
		// token, so resuming asks for the page after the last one loaded.
		ForexApplication.getInstance2().getImManager().getSocialImManager()
				.getUserList(m_enType, m_strFollowNext, m_Group == null ? "" : m_Group.userid);
		m_bLoading = true;
		showLoading();
	}

	@Override
	public void queryNext() {
		// Skips the request while one is still pending, so a repeated scroll stop does not fetch
		// the same page twice.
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
		// Matching the keyword is left to the adapter's Filter.
		m_Adapter.getFilter().filter(strKeyword);
	}

	public void setOnSelectedUserChange(OnSelectedUserChange onSelectedGroupChange) {
		m_OnSelectedUserChange = onSelectedGroupChange;
	}

	public OnSelectedUserChange getOnSelectedUserChange() {
		return m_OnSelectedUserChange;
	}

	public void notifyDataSetChange(ArrayList<IMUser> groupIds) {
		// Passes the current selection to the adapter and redraws, so the list shows which users
		// are selected.
		m_Adapter.setSelectedUsers(groupIds);
		m_Adapter.notifyDataSetChanged();
	}

	public interface OnSelectedUserChange {
		public void onSelectedUserChange(IMUser user);
	}

}
