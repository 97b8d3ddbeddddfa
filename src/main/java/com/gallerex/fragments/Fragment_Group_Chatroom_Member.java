/*
 * Lists the members of the chatroom whose IMUser comes in the arguments. The first page is
 * requested in onActivityCreated and later pages when the list is scrolled exactly to its bottom.
 * Each ChatRoomMembersResult is appended to m_GroupMember, the list the adapter also shows.
 * Tapping a member opens an action dialog set up with userIdentity, and GroupOperationResult
 * events then reload the data or remove the entry. Handlers get events only while registered, from
 * onResume to onPause.
 */
package com.gallerex.fragments;

import android.app.Activity;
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
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_List_Action;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.thridparty.im.action2.ImActions;
import com.gallerex.thridparty.im.database.ImProvider;

import java.util.ArrayList;

public class Fragment_Group_Chatroom_Member extends Fragment_Im_Base implements View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener {
    public void bindValues() {

    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onClick(View v) {

    }

    protected ListView m_ListView;
    private ProgressBar m_progressBar;
    private GroupMemberAdapter m_Adapter;
    private ArrayList<Object> m_GroupMember;
    private IMUser m_ImUser;
    private Dialog_List_Action m_DialogAction;

    private View m_DialogHeader;

    private ImageView m_IvDialogAvator;

    private TextView m_TvDialogName;

    /**
     * Stays 2 until getUserIdentity finds a matching entry; it is passed to the search view and
     * the action dialog.
     */
    private int userIdentity = 2;
    TextView tvTitle;

    /**
     * The list is built once and only cleared or appended later, because the adapter made in
     * initView wraps this same instance.
     */
    public Fragment_Group_Chatroom_Member() {
        this.m_GroupMember = new ArrayList<Object>();
    }

    /**
     * Keeps only IMUser entries, so a list of a String, userA and userB gives userA and userB.
     */
    private ArrayList<IMUser> getGroupMember() {
        ArrayList<IMUser> imuserList = new ArrayList<IMUser>();
        for (Object o : m_GroupMember) {
            if (o instanceof IMUser) {
                imuserList.add((IMUser) o);
            }
        }
        return imuserList;
    }

    /**
     * Returns null for an empty list, but an empty list when there are entries and none is an
     * IMUser.
     */
    private ArrayList<String> getSelectedUserIds() {
        ArrayList<String> UserIds = null;
        if (m_GroupMember.size() != 0) {
            UserIds = new ArrayList<String>();
            for (Object o : m_GroupMember) {
                if (o instanceof IMUser) {
                    UserIds.add(((IMUser) o).userid);
                }
            }
        }
        return UserIds;
    }

    /**
     * The first IMUser whose userid matches sets userIdentity; with no match the previous value
     * stays.
     */
    private void getUserIdentity() {
        for (int i = 0; i < m_GroupMember.size(); i++) {
            if (m_GroupMember.get(i) instanceof IMUser
                    && ((IMUser) m_GroupMember.get(i)).userid.equals(ForexApplication.getInstance().getLanguage())) {
                userIdentity = ((IMUser) m_GroupMember.get(i)).userIdentity;
                break;
            }
        }
    }

    private void hideLoading() {
        this.m_progressBar.setVisibility(View.INVISIBLE);
    }

    private void initDialogView() {
        m_DialogHeader = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hearder_user, null);
        m_IvDialogAvator = (ImageView) m_DialogHeader.findViewById(R.id.iv_avator);
        m_TvDialogName = (TextView) m_DialogHeader.findViewById(R.id.tv_username);
    }

    private void initView(View container) {
        tvTitle = (TextView) container.findViewById(R.id.tv_title);
        // Title shows the member count, for example "(25)" after the title text. It is set once
        // here.
        tvTitle.setText(getString(R.string.chatroom_member_title) + "(" + m_ImUser.groupMemberNum + ")");
        container.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });
        ((ImageView) container.findViewById(R.id.iv_right)).setImageResource(R.drawable.nav_bar_search_icon);
        // The search icon opens view 86030 with the IMUser members, userIdentity and the chatroom.
        container.findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("group_members", getGroupMember());
                args.putInt("user_identity", userIdentity);
                args.putSerializable("imuser", m_ImUser);
                ForexApplication.getInstance().getNetworkManager().showView(86030, args, false);
            }
        });
        this.m_ListView = (ListView) container.findViewById(R.id.lv_data);
        this.m_progressBar = (ProgressBar) container.findViewById(R.id.group_member_progressBar);
        bindValues();
        this.m_ListView.setOnItemClickListener(this);
        // onScroll only records positions. When scrolling stops, the next page loads if the last
        // visible row is the last item and its bottom edge meets the list's height.
        this.m_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int m_nFirst = 0, m_nVisibleCount = 0, m_nTotalCount = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.m_nFirst = firstVisibleItem;
                this.m_nVisibleCount = visibleItemCount;
                this.m_nTotalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int bottom = -1;
                    // getChildAt counts on-screen children, so visibleCount - 1 is the last
                    // visible row. With no child, bottom stays -1 and no page loads. For example,
                    // first 20, visible 10, total 30 and bottom 800 in an 800-pixel list calls
                    // queryNext.
                    View lastItem = m_ListView.getChildAt(this.m_nVisibleCount - 1);
                    if (lastItem != null) {
                        bottom = lastItem.getBottom();
                    }

                    if ((this.m_nVisibleCount + this.m_nFirst == this.m_nTotalCount) && bottom == view.getHeight()) {
                        queryNext();
                    }
                }

            }
        });
        // The adapter shares m_GroupMember, so notifyDataSetChanged is enough after any change to
        // it.
        this.m_Adapter = new GroupMemberAdapter(getActivity(), m_GroupMember, true);
        m_ListView.setAdapter(m_Adapter);
        initDialogView();
    }

    /**
     * Removes only the first IMUser with that uid; an unknown uid leaves the list unchanged.
     */
    private void removeUser(String uid) {
        int index = -1;
        for (int i = 0; i < m_GroupMember.size(); i++) {
            if (m_GroupMember.get(i) instanceof IMUser && ((IMUser) m_GroupMember.get(i)).userid.equals(uid)) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            m_GroupMember.remove(index);
            m_Adapter.notifyDataSetChanged();
        }
    }

    private void showLoading() {
        this.m_progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Clears before the first request so a rebuilt activity does not add the members twice.
        // This call passes true as the second argument, where queryNext passes false.
        m_GroupMember.clear();
        ForexApplication.getInstance2().getImManager().getSocialImManager().getChatRoomMembers(m_ImUser.userid, true, "", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The "imuser" argument must be present; initView and every request read it.
        m_ImUser = (IMUser) bundle.getSerializable("imuser");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_group_chatroom_member, container, false);
        initView(view);
        return view;
    }

    /**
     * Hides the progress bar on any result. Only success appends the page, saves m_ImUser and
     * recomputes userIdentity.
     */
    public void onEvent(final SocialImManager.ChatRoomMembersResult pResult) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideLoading();
                    if (pResult.success) {
                        m_GroupMember.addAll(pResult.members);
                        m_Adapter.notifyDataSetChanged();
                        ImProvider.saveChatUser(m_ImUser);
                        getUserIdentity();
                    }
                }
            });

        }

    }

    /**
     * Code 1 shows the chatroom_had_mute_oneday text and any other code shows
     * chatroom_had_mute_ever, each after pResult.tag and a space. With a null tag the text is empty.
     */
    public void onEvent(final SocialImManager.MuteResult pResult) {
        // The activity is captured up front for the failure toast.
        final Activity activity = getActivity();
        if (activity != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (pResult.success) {
                        if (pResult.code == 1) {
                            PromptToast.showResultMessage(
                                    pResult.tag == null ? "" : (pResult.tag + " " + getActivity().getResources().getString(
                                            R.string.chatroom_had_mute_oneday)), true);
                        } else {
                            PromptToast.showResultMessage(
                                    pResult.tag == null ? "" : (pResult.tag + " " + getActivity().getResources().getString(
                                            R.string.chatroom_had_mute_ever)), true);
                        }

                    } else {
                        PromptToast.showResultMessage(activity, R.string.chatroom_mute_fail, false);
                    }
                }
            });
        }
    }

    /**
     * Hides the loading transition first. MakeAsAdmin asks for all group users again.
     * DeleteFromGroup lowers the stored member count, saves the chatroom and removes that uid from
     * the list.
     */
    public void onEvent(SocialImManager.GroupOperationResult result) {
        ForexApplication.getInstance2().getNetworkManager().hideTransition();
        if (result.success) {
            switch (result.operation) {
            case MakeAsAdmin:
                ForexApplication.getInstance2().getImManager().getSocialImManager().getAllGroupUsers(m_ImUser.userid);
                break;
            case DeleteFromGroup:
                m_ImUser.groupMemberNum--;
                ImProvider.saveChatUser(m_ImUser);
                removeUser(result.uid);
                break;
            default:
                break;
            }
        } else {
            PromptToast.showResultMessage("操作失败", false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not IMUser entries are ignored. The dialog is built on the first tap, then
        // reused and set up again for each member.
        if (m_GroupMember.get(position) instanceof IMUser) {
            IMUser friend = (IMUser) this.m_GroupMember.get(position);
            if (m_DialogAction == null) {
                m_DialogAction = new Dialog_List_Action(getActivity(), null, ImActions.friendMenu, true);
            }
            m_DialogAction.setUserActionDialog(userIdentity, friend, m_ImUser.userid);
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
        ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
    }

    /**
     * Shows the progress bar, which the next ChatRoomMembersResult hides, and asks for the next
     * page.
     */
    public void queryNext() {
        showLoading();
        ForexApplication.getInstance2().getImManager().getSocialImManager()
                .getChatRoomMembers(m_ImUser.userid, false, "", false);

    }

}
