/*
 * Filters a group's member list, received through fragment arguments, by username as the user
 * types, and opens the same member action dialog on tap. The argument keys match those
 * Fragment_Group_Member puts into its bundle. Each text change rebuilds searchResults, which the
 * adapter shares. A successful group operation navigates back, and the member list then reloads in
 * its onResume.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.gallerex.adapter.GroupMemberAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.SearchMatcher;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_List_Action;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.action2.ImActions;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.util.PromptToast;

import java.util.ArrayList;

public class Fragment_Group_Member_Search extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ArrayList<Object> searchResults;
	private EditText m_edtSearch;
	private ImageView m_imgClear;
	private GroupMemberAdapter mAdapter;
	/**
	 * Stays null if the "group_members" argument is absent; afterTextChanged then searches an
	 * empty list.
	 */
	private ArrayList<IMUser> imUsers;
	private IMUser m_ImUser;

	private Dialog_List_Action m_DialogAction;

	private int userIdentity;

	public Fragment_Group_Member_Search() {
		searchResults = new ArrayList<Object>();

	}

	@Override
	public void loginOK() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey("group_members")) {
				imUsers = (ArrayList<IMUser>) getArguments().getSerializable(
						"group_members");
			}

			if (getArguments().containsKey("user_identity")) {

				userIdentity = getArguments().getInt("user_identity");
			}
			if (getArguments().containsKey("imuser")) {
				m_ImUser = (IMUser) getArguments().getSerializable("imuser");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.im_search, container, false);

		m_edtSearch = (EditText) root
				.findViewById(R.id.title_bar_search_edt_search);

		m_edtSearch.setHint(R.string.hint_search_group_member);

		ForexApplication
				.getInstance2()
				.getMainActivity()
				.showKeyboardDelayed(m_edtSearch);

		m_edtSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// Results are rebuilt from scratch on each edit, so clearing the text leaves an
				// empty list and shows the empty view.
				searchResults.clear();
				if (s.length() > 0) {
					m_imgClear.setVisibility(View.VISIBLE);
					for (IMUser user : imUsers != null ? imUsers : new ArrayList<IMUser>()) {
						// Members with a null or empty name are never matched.
						if (!CommonUtils.StringChecks.isNullOrEmpty(user.username)) {
							boolean result = SearchMatcher
									.getInstance()
									.matches(s.toString(),
											user.username);

							// A member matches if SearchMatcher accepts the query or the name
							// contains it literally (case-sensitive), e.g. query "an" matches
							// "Anna" only through SearchMatcher.
							if (result || user.username.contains(s.toString())) {
								searchResults.add(user);
							}
						}
					}

				} else {
					m_imgClear.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		m_imgClear = (ImageView) root
				.findViewById(R.id.title_bar_search_img_clear);
		m_imgClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text triggers afterTextChanged, which clears results and hides
				// this button.
				m_edtSearch.setText("");
			}
		});
		root.findViewById(R.id.title_bar_search_img_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						BaseApplication.getInstance().getNetworkManager()
								.navigateBack();
					}

				});
		ListView mListView = (ListView) root.findViewById(R.id.im_search_list);
		mListView.setEmptyView(root.findViewById(android.R.id.empty));
		mListView.setDividerHeight(0);
		mListView.setDivider(null);
		mAdapter = new GroupMemberAdapter(getActivity(), searchResults);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return root;
	}

	public void onEvent(SocialImManager.GroupOperationResult r) {
		ForexApplication.getInstance2().getNetworkManager().hideTransition();
		if (r.success) {
			// After a successful operation, returning to the member list makes its onResume fetch
			// fresh data instead of patching these results.
			ForexApplication.getInstance2().getNetworkManager().navigateBack();// back to member list
		} else {
			PromptToast.showResultMessage("操作失败", false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This list has no header, so position indexes searchResults directly.
		IMUser user = (IMUser) searchResults.get(position);
		// Without the group from the "imuser" argument there is no group id for the dialog, so the
		// tap is ignored.
		if (m_ImUser == null) {
			return;
		}
		if (m_DialogAction == null) {
			m_DialogAction = new Dialog_List_Action(getActivity(), null,
					ImActions.friendMenu);
		}
		m_DialogAction.setUserActionDialog(userIdentity, (IMUser)searchResults
				.get(position), m_ImUser.userid);
		m_DialogAction.showDialog();
		// The keyboard is hidden after the dialog is shown so it does not cover the action list.
		ForexApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bus is registered only while resumed, so only GroupOperationResult events that
		// arrive while this screen is active trigger the navigation back.
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
	}

}
