/*
 * Builds the member-selection page in code as a title, a multiple-choice list and an OK button,
 * and picks its mode once in onCreate from the arguments. In kick mode the list is filled from the
 * passed group's members as soon as the view is built. In invite mode it stays empty until the
 * profile manager's follower list arrives through onEvent, which is only received between onResume
 * and onPause. m_Users and the adapter rows are kept in the same order, so send can map each
 * checked list position straight to a user id before posting one kickGroup or inviteGroup request.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;
import com.gallerex.web.manager.GroupApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Member pages of a social group. With "group" (a SocialGroup, view 82004) it lists the members to
 * remove; with "groupid" and "title" (view 82001) it lists the user's followers to invite. The
 * checked users are sent in one request and the page closes on success.
 */
public class Fragment_Timelines_Group_Members extends BaseFragment {

    /**
     * Set only in kick mode and null otherwise, so only code guarded by m_KickMode may dereference
     * it.
     */
    private SocialGroup m_Group;
    /**
     * Target group in either mode; send does nothing while it is null or empty.
     */
    private String m_GroupId;
    /**
     * True only when a SocialGroup was passed; chooses the kick or invite request and whether
     * followers are loaded and the bus is used.
     */
    private boolean m_KickMode;
    /**
     * Row i of the adapter and checked position i of the list both refer to m_Users.get(i).
     */
    private List<SocialUser> m_Users = new ArrayList<SocialUser>();
    private ArrayAdapter<String> m_Adapter;
    private ListView m_ListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // instanceof is false for a null or differently typed "group", so those cases fall through
        // to the invite branch.
        if (args != null && args.getSerializable("group") instanceof SocialGroup) {
            m_Group = (SocialGroup) args.getSerializable("group");
            m_GroupId = m_Group.groupid;
            m_KickMode = true;
        } else if (args != null && args.get("groupid") != null) {
            // toString accepts an id stored as any type, for example a Long 42 becomes "42".
            m_GroupId = args.get("groupid").toString();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        Bundle args = getArguments();
        // The title is empty when there are no arguments or no "title" entry.
        title.setText(args != null ? args.getString("title", "") : "");
        root.addView(title);
        m_ListView = new ListView(inflater.getContext());
        // Multiple choice lets send ask isItemChecked for each row independently.
        m_ListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        m_Adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice);
        m_ListView.setAdapter(m_Adapter);
        // Height 0 with weight 1 gives the list all the space left between the title and the
        // button.
        root.addView(m_ListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Button confirm = new Button(inflater.getContext());
        confirm.setText(R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(confirm);
        if (m_KickMode) {
            showUsers(m_Group.member_users);
        }
        return root;
    }

    /**
     * Replaces both lists together to keep the index match; a null list leaves the page empty, and
     * a user without a username is shown by userid.
     */
    private void showUsers(List<SocialUser> users) {
        m_Users.clear();
        m_Adapter.clear();
        if (users != null) {
            for (SocialUser user : users) {
                m_Users.add(user);
                m_Adapter.add(TextUtils.isEmpty(user.username) ? user.userid : user.username);
            }
        }
        m_Adapter.notifyDataSetChanged();
    }

    /**
     * Sends the checked user ids joined by commas; nothing is sent when none is checked.
     */
    private void send() {
        List<String> ids = new ArrayList<String>();
        // Walks m_Users rather than the adapter, relying on both having the same rows.
        for (int i = 0; i < m_Users.size(); i++) {
            if (m_ListView.isItemChecked(i)) {
                ids.add(m_Users.get(i).userid);
            }
        }
        // An empty selection or a missing group id sends no request.
        if (ids.isEmpty() || TextUtils.isEmpty(m_GroupId)) {
            return;
        }
        GroupApi api = WebManager.createRetrofit().create(GroupApi.class);
        // For checked users "a" and "b" this gives "a,b".
        String userIds = TextUtils.join(",", ids);
        // The callback key follows the mode, the same as the request that is chosen.
        String key = m_KickMode ? "kickGroup" : "inviteGroup";
        (m_KickMode ? api.kickGroup(m_GroupId, userIds) : api.inviteGroup(m_GroupId, userIds))
                .enqueue(new MetaJsonCallback(key) {
                    @Override
                    public void onError(Throwable e) {
                        PromptToast.showResultMessage(getMessage(e), false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        ForexApplication.getInstance2().getNetworkManager().navigateBack();
                    }
                });
    }

    /**
     * Only SUCCESS results change the list; other statuses leave it as it is. The update is posted
     * to the UI thread because showUsers changes the adapter behind a visible list.
     */
    public void onEvent(final SocialProfileManager.UserListEvent event) {
        if (event.status == SocialManager.ResultState.SUCCESS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUsers(event.users);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Kick mode never touches the bus. Invite mode registers and reloads followers on every
        // resume, so returning to the page shows a fresh list, and onPause unregisters in the same
        // mode so no events arrive while paused.
        if (!m_KickMode) {
            ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
            ForexApplication.getInstance2().getSocialManager().getProfileManager()
                    .loadUserList(SocialManager.getCurrentUserId(), SocialProfileManager.UserListMode.FOLLOWERS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!m_KickMode) {
            ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
        }
    }

    @Override
    public void loginOK() {

    }
}
