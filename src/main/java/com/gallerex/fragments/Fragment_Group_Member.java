/*
 * Shows the members of one group chat in a list, with a search header row and an invite button,
 * and opens a per-member action dialog on tap. onCreate reads the group from the "imuser"
 * argument. onResume registers on the IM event bus and requests the full member list. The two
 * onEvent handlers then fill or patch m_GroupMember, which the adapter shares, so mutating it and
 * notifying the adapter redraws the list. The fragment unregisters in onPause.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.adapter.GroupMemberAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_List_Action;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.action2.ImActions;
import com.gallerex.thridparty.im.database.ImProvider;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;

import java.util.ArrayList;

/**
 * 群成员列表
 */
public class Fragment_Group_Member extends Fragment_Im_Base implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Holds Object rather than IMUser, so every reader filters with instanceof IMUser; the same
	 * instance is handed to the adapter in initView.
	 */
	private ArrayList<Object> m_GroupMember;
	private IMUser m_ImUser;
	protected ListView m_ListView;

	private GroupMemberAdapter m_Adapter;

	private View m_DialogHeader;

	private ImageView m_IvDialogAvator;

	private TextView m_TvDialogName;

	private Dialog_List_Action m_DialogAction;

	/**
	 * Stays 0 until getUserIdentity finds a match after a member list arrives; it is passed on to
	 * the action dialog and the search screen.
	 */
	private int userIdentity;

	private ProgressBar m_progressBar;

	public Fragment_Group_Member() {
		m_GroupMember = new ArrayList<Object>();
	}

	public void bindValues() {

	}

	/**
	 * Builds a typed copy containing only the IMUser entries, so the search screen receives a
	 * serializable ArrayList<IMUser>.
	 */
	private ArrayList<IMUser> getGroupMember() {
		ArrayList<IMUser> result = new ArrayList<IMUser>();
		for (Object object : m_GroupMember) {
			if (object instanceof IMUser) {
				result.add((IMUser) object);
			}
		}
		return result;
	}

	private ArrayList<String> getSelectedUserIds() {
		if (m_GroupMember.size() == 0) {
			return null;
		}
		ArrayList<String> temp_resut = new ArrayList<String>();
		for (Object o : m_GroupMember) {
			if (o instanceof IMUser) {
				temp_resut.add(((IMUser) o).userid);
			}
		}
		return temp_resut;
	}

	/**
	 * 获取当前用户在群中的身份
	 */
	private void getUserIdentity() {
		// Takes the identity from the first matching entry; if none matches, the previous value is
		// kept.
		for (int i = 0; i < m_GroupMember.size(); i++) {
			if (m_GroupMember.get(i) instanceof IMUser
					&& ((IMUser) m_GroupMember.get(i)).userid
							.equals(ForexApplication.getInstance().getLanguage())) {
				userIdentity = ((IMUser) m_GroupMember.get(i)).userIdentity;
				break;
			}
		}
	}

	private void hideLoading() {
		m_progressBar.setVisibility(View.INVISIBLE);
	}

	private void initDialogView() {
		m_DialogHeader = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_hearder_user, null);
		m_IvDialogAvator = (ImageView) m_DialogHeader
				.findViewById(R.id.iv_avator);
		m_TvDialogName = (TextView) m_DialogHeader
				.findViewById(R.id.tv_username);
	}

	private void initView(View v) {

		TitleBarHelper.setupTitleBar(v, m_ImUser.username);

		TextView mTvInvite = (TextView) v.findViewById(R.id.rightBtn);
		mTvInvite.setText(R.string.invite);
		// Opens the invite view with is_create_group false, so it adds to this existing group
		// instead of creating one.
		mTvInvite.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle data = new Bundle();
				data.putBoolean("is_create_group", false);
				data.putSerializable("imuser", m_ImUser);
				ForexApplication.getInstance().getNetworkManager()
						.showView(70012, data, false);

			}
		});

		m_ListView = (ListView) v.findViewById(R.id.lv_data);
		m_progressBar = (ProgressBar) v
				.findViewById(R.id.group_member_progressBar);
		bindValues();
		m_ListView.setOnItemClickListener(this);

		View headerMember = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_hearder_group_member, null);
		headerMember.findViewById(R.id.ll_search_member).setOnClickListener(
				this);
		// The header takes list position 0, which is why onItemClick subtracts one before indexing
		// m_GroupMember.
		m_ListView.addHeaderView(headerMember);

		m_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int m_nFirst = 0;
			private int m_nVisibleCount = 0;
			private int m_nTotalCount = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				m_nFirst = firstVisibleItem;
				m_nVisibleCount = visibleItemCount;
				m_nTotalCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					int last = -1;
					View v = m_ListView.getChildAt(m_nVisibleCount - 1);
					if (v != null) {
						last = v.getBottom();
					}
					// Treats the list as scrolled to the end only when the last loaded row is
					// visible and its bottom touches the list's bottom edge, e.g. first 5 +
					// visible 10 == total 15.
					if (m_nVisibleCount + m_nFirst == m_nTotalCount
							&& last == view.getHeight()) {
						queryNext();
					}
					break;
				}
			}

		});
		m_Adapter = new GroupMemberAdapter(getActivity(), m_GroupMember);
		m_ListView.setAdapter(m_Adapter);
		initDialogView();
	}

	@Override
	public void loginOK() {

	}

	private void removeUser(String uid) {
		// Removes only the first entry with this uid; if none is found, the list and adapter are
		// left untouched.
		int position = -1;
		for (int i = 0; i < m_GroupMember.size(); i++) {
			if (m_GroupMember.get(i) instanceof IMUser && ((IMUser) m_GroupMember.get(i)).userid.equals(uid)) {
				position = i;
				break;
			}
		}
		if (position >= 0) {
			m_GroupMember.remove(position);
			m_Adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_search_member:
			Bundle bundle = new Bundle();
			// These three keys are the ones Fragment_Group_Member_Search reads in its onCreate.
			bundle.putSerializable("group_members", getGroupMember());
			bundle.putInt("user_identity", userIdentity);
			bundle.putSerializable("imuser", m_ImUser);
			BaseApplication
					.getInstance()
					.getNetworkManager()
					.showView(70016, bundle,
							false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an "imuser" argument, because initView and onResume dereference m_ImUser.
		m_ImUser = (IMUser) getArguments().getSerializable("imuser");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_group_member,
				container, false);
		initView(v);
		return v;
	}

	public void onEvent(SocialImManager.GroupAdminListResult r) {
		// The spinner is hidden on failure too; a failed load keeps the old rows.
		hideLoading();
		if (r.success) {
			// Replaces the whole list, then stores the server's member count on the group and
			// saves it before recomputing this user's identity.
			m_GroupMember.clear();
			m_GroupMember.addAll(r.items);
			m_Adapter.notifyDataSetChanged();
			m_ImUser.groupMemberNum = r.count;
			ImProvider.saveChatUser(m_ImUser);
			getUserIdentity();
		}

	}

	public void onEvent(SocialImManager.GroupOperationResult r) {
		ForexApplication.getInstance2().getNetworkManager().hideTransition();
		if (r.success) {
			switch (r.operation) {
			case MakeAsAdmin:
				// Re-fetches the full list instead of patching a row, so the changed member's
				// identity is redrawn when GroupAdminListResult arrives.
				ForexApplication.getInstance2().getImManager().getSocialImManager().getAllGroupUsers(m_ImUser.userid);
				break;
			case DeleteFromGroup:
				// Adjusts the stored count locally without a reload, keeping it in step with the
				// row removed below.
				m_ImUser.groupMemberNum--;
				ImProvider.saveChatUser(m_ImUser);
				removeUser(r.uid);
				break;
			default:
				break;
			}
		} else {
			PromptToast.showResultMessage("操作失败", false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position 0 is the search header, so for example position 3 maps to m_GroupMember index
		// 2.
		if (position != 0 && (m_GroupMember.get(position - 1)) instanceof IMUser) {

			IMUser user = (IMUser) (m_GroupMember.get(position - 1));
			// The dialog is built once and reused; each tap only rebinds it to the tapped member.
			if (m_DialogAction == null) {
				m_DialogAction = new Dialog_List_Action(getActivity(), null,
						ImActions.friendMenu);
			}
			m_DialogAction
					.setUserActionDialog(userIdentity, user, m_ImUser.userid);
			m_DialogAction.showDialog();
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
		// Registering before the request lets the GroupAdminListResult reach this fragment, and
		// every resume reloads the list, including after returning from search.
		ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
		ForexApplication.getInstance2().getImManager().getSocialImManager().getAllGroupUsers(m_ImUser.userid);
		showLoading();
	}

	public void queryNext() {
	}

	private void showLoading() {
		m_progressBar.setVisibility(View.VISIBLE);
	}

}
