/*
 * Lets the user search a chat room's members by name. Each edit to the search box clears the list.
 * If text remains, a member query is scheduled half a second later, replacing any pending one. The
 * query goes through the social IM manager, and its answer comes back as a ChatRoomMembersResult
 * event. That event reaches onEvent only while the fragment is resumed and registered on that
 * manager's event bus. Answers whose name no longer matches the box text are dropped, so only the
 * latest query fills the list. Tapping a member opens an action dialog for that user within the
 * room passed as "imuser".
 */
package com.gallerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_List_Action;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.thridparty.im.action2.ImActions;
import com.gallerex.thridparty.im.database.ImProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Fragment_Chatroom_Member_Search extends BaseFragment implements AdapterView.OnItemClickListener {

	private EditText m_edtSearch;
	private ImageView m_imgClear;
	private GroupMemberAdapter mAdapter;
	/**
	 * The adapter is built over this same list object, so it must be cleared and appended in
	 * place, never reassigned. It is emptied on every edit and filled only from onEvent on the UI
	 * thread.
	 */
	private ArrayList<Object> searchResults = new ArrayList<Object>();
	private ArrayList<IMUser> imUsers;
	/**
	 * Read from "user_identity" and handed to the action dialog on each tap; stays 0 when the
	 * argument is absent.
	 */
	private int userIdentity;
	private Dialog_List_Action m_DialogAction;
	private IMUser m_ImUser;
	/**
	 * Used only to debounce the search runnable; all its pending work is dropped in onDestroy.
	 */
	private final MyHandler mHandler = new MyHandler(getActivity());

	private static class MyHandler extends Handler {
		private final WeakReference<Context> mActivity;

		public MyHandler(Context context) {
			mActivity = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Context activity = mActivity.get();
			if (activity != null) {
			}
		}
	}

	@Override
	public void loginOK() {
		// do nothing
	}

	// Requests the chat room members matching the current search text
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {

			// The box text is read when the runnable runs, not when it was posted, so the query
			// uses whatever is typed 500 ms after the last edit; m_ImUser must have come from the
			// "imuser" argument.
			ForexApplication
					.getInstance2()
					.getImManager()
					.getSocialImManager()
					.getChatRoomMembers(m_ImUser.userid, true, m_edtSearch.getText().toString(),true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every argument is optional; a missing key leaves its field null or 0.
		if (getArguments() != null) {
			if (getArguments().containsKey("group_members")) {
				imUsers = (ArrayList<IMUser>) getArguments().getSerializable("group_members");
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View fragmentview = inflater.inflate(R.layout.im_search, container, false);

		m_edtSearch = (EditText) fragmentview.findViewById(R.id.title_bar_search_edt_search);
		m_edtSearch.setHint(R.string.hint_search_group_member);
		ForexApplication.getInstance2().getMainActivity().showKeyboardDelayed(m_edtSearch);
		m_edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Results for the previous text are cleared first, so they never show next to
				// results for the new text.
				searchResults.clear();
				mAdapter.notifyDataSetChanged();
				if (s.length() > 0) {
					m_imgClear.setVisibility(View.VISIBLE);
					// Removing before posting keeps one pending query: typing "a" then "b" within
					// 500 ms cancels the "a" run, and only "ab" is queried.
					mHandler.removeCallbacks(runnable);
					mHandler.postDelayed(runnable, 500);
				} else {
					m_imgClear.setVisibility(View.GONE);
				}
			}
		});

		// Assigned after the watcher is attached; the watcher only fires on later edits, by which
		// time this field is set.
		m_imgClear = (ImageView) fragmentview.findViewById(R.id.title_bar_search_img_clear);
		m_imgClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which clears the list and hides this
				// button.
				m_edtSearch.setText("");
			}
		});

		fragmentview.findViewById(R.id.title_bar_search_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApplication.getInstance().getNetworkManager().navigateBack();
			}
		});
		ListView listView = (ListView) fragmentview.findViewById(R.id.im_search_list);
		// The empty view shows whenever searchResults has no entries, including right after each
		// edit.
		listView.setEmptyView(fragmentview.findViewById(android.R.id.empty));
		listView.setDividerHeight(0);
		listView.setDivider(null);
		mAdapter = new GroupMemberAdapter(getActivity(), searchResults, true);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return fragmentview;
	}

	@Override
	public void onDestroy() {
		// Drops a still pending debounced query so it does not run after the fragment is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Compares the event's name with the current box text to discard answers for outdated text: a
	 * reply for "ab" arriving after the user typed "abc" is ignored.
	 */
	public void onEvent(final SocialImManager.ChatRoomMembersResult pResult) {
		if ((pResult.name != null)
				&& (pResult.name.equals(m_edtSearch.getText().toString()))) {
			if (getActivity() == null) {
				return;
			}
			// The list and adapter are touched only on the UI thread, since the event may be
			// delivered on another thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (pResult.success) {
					
						searchResults.addAll(pResult.members);
						mAdapter.notifyDataSetChanged();
						// The room user is saved through ImProvider only after a successful
						// answer.
						ImProvider.saveChatUser(m_ImUser);
					}

				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only IMUser entries open the dialog; taps on any other entry type do nothing.
		if (searchResults.get(position) instanceof IMUser) {
			// The dialog is created once and reused; each tap rebinds it to the tapped member, the
			// identity and the room id.
			if (m_DialogAction == null) {
				m_DialogAction = new Dialog_List_Action(getActivity(), null, ImActions.friendMenu, true);
			}
			m_DialogAction.setUserActionDialog(userIdentity, (IMUser) searchResults.get(position), m_ImUser.userid);
			m_DialogAction.showDialog();
			ForexApplication.getInstance().getCurrentActivity().hideSoftKeyboard();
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
		// Registration lasts from onResume to onPause, so answers arriving while paused are
		// missed.
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
	}
}
