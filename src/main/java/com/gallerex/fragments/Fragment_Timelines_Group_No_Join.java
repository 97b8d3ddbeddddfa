/*
 * Shows one group's profile page for the group ID passed under "groupid", with a join-request
 * button and a grid of members four to a row. On resume it registers on the group manager's event
 * bus and reload asks for the current user's PRIVATE groups. onEvent(GroupListResult) counts that
 * user's groups that are not of type "school" into m_nNumGroup and only then asks for the group
 * profile. The profile arrives as a GroupProfileEvent that fills the header and the member rows of
 * GroupUserAdapter. The join button's limit of 10 therefore rests on the group list having arrived
 * first. The join request itself is a direct Retrofit call, apart from the event bus.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.f.net.RequestManager;
import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialGroupManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.GroupApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryGroup;

import java.util.ArrayList;

public class Fragment_Timelines_Group_No_Join extends BaseFragment
{
    /**
     * Matches the four cells the ViewHolder finds in each member row; onEvent uses it to split
     * members into rows.
     */
    private static final int COLUMN = 4;

    /**
     * Backing list of the member adapter; each entry is one row of up to COLUMN users, refilled in
     * place by onEvent.
     */
    private ArrayList<ArrayList<SocialUser>> m_listUsers = new ArrayList<ArrayList<SocialUser>>();
    private GroupUserAdapter m_userAdapter;
    private String m_strGroupID;
    private ProgressBar m_progressBar;
    private ListView m_listView;
    private View m_HeaderView;
    private SocialGroup m_group;
    private RequestManager stm;
    private Button group_request;

    private View group_nojoin_Title_bg;
    private TextView group_title_tv;

    private FDTImageView group_img;
    private FDTImageView group_bg;
    private View group_bg_mask;

    private TextView group_desc;

    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires non-null arguments; the "groupid" value is used both for loading the profile
        // and for the join request.
        m_strGroupID = getArguments().getString("groupid");

        stm = new RequestManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View viewRoot = inflater.inflate(R.layout.page_group_nojoin, container, false);

        group_title_tv = (TextView)viewRoot.findViewById(R.id.group_nojoin_Title_tv);
        group_nojoin_Title_bg = viewRoot.findViewById(R.id.group_nojoin_Title_bg);
        m_listView = (ListView)viewRoot.findViewById(R.id.group_nojoin_list);
        m_progressBar = (ProgressBar)viewRoot.findViewById(R.id.group_nojoin_progressBar);

        m_listView.setDividerHeight(0);
        m_listView.setDivider(null);

        // Fade the title bar in as the header scrolls away
        m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Holds the first visible position from the last onScroll call, so
            // onScrollStateChanged can tell whether the profile header is at the top.
            private int m_nFirst = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                View v = m_listView.getChildAt(0);
                int top = (v == null) ? -1 : v.getTop();
                // When scrolling settles with the header first and its top at or below the list
                // top, the title background is hidden. With no child, top becomes -1, so nothing
                // changes.
                if (m_nFirst == 0 && top >= 0)
                {
                    group_nojoin_Title_bg.setAlpha(0.0f);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                m_nFirst = firstVisibleItem;
                View v = m_listView.getChildAt(0);
                // Position 0 is the profile header added below. While it is on screen its scroll
                // offset drives the title bar alpha; once it has left, the bar stays fully opaque.
                if (firstVisibleItem == 0 && v != null)
                {
                    int nBottom = v.getBottom();
                    int nTop = v.getTop();
                    int nHeight = group_nojoin_Title_bg.getHeight();
                    if (nTop == 0)
                    {
                        group_nojoin_Title_bg.setAlpha(0.0f);
                    }
                    else
                    {
                        if (nBottom >= nHeight)
                        {
                            float fSubBottom = nBottom - nHeight;

                            // Alpha rises as the header bottom nears the title bar's bottom.
                            // Example: header 600 px tall, title bar 100 px, header bottom at 400
                            // px gives 1 - (400 - 100) / 600 = 0.5.
                            group_nojoin_Title_bg.setAlpha(1.0f - fSubBottom * 1.0f / v.getHeight());
                        }
                        else
                        {
                            group_nojoin_Title_bg.setAlpha(1.0f);
                        }
                    }
                }
                else
                {
                    group_nojoin_Title_bg.setAlpha(1.0f);
                }
            }
        });

        m_HeaderView = inflater.inflate(R.layout.timelines_group_profile_header, null);

        group_img = (FDTImageView) m_HeaderView.findViewById(R.id.group_img);
        group_bg = (FDTImageView) m_HeaderView.findViewById(R.id.group_bg);
        group_bg_mask = m_HeaderView.findViewById(R.id.group_mask);
        group_desc = (TextView) m_HeaderView.findViewById(R.id.group_desc);

        View panel = m_HeaderView.findViewById(R.id.group_request_panel);
        panel.setVisibility(View.VISIBLE);
        group_request = (Button)m_HeaderView.findViewById(R.id.group_request);
        group_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // m_nNumGroup is 0 until a group list has arrived, so the check passes before
                // then. Below 10, the button takes the "request sent" look at once, before the
                // server answers, and the request is sent; otherwise a toast shows the limit.
                if(m_nNumGroup<10){
                    group_request.setBackgroundResource(R.drawable.sys_btn_focus);
                    group_request.setTextColor(Color.WHITE);
                    group_request.setText(R.string.ask_join_group_request_sent);
                    requestToJoinGroup();
                }else{
                    new ToastTask().execute(getString(R.string.group_limit1)+" 10 "+getString(R.string.group_limit2));
                }
            }
        });

        // Two headers sit above the members: the profile header at position 0, which the scroll
        // listener follows, then the middle section. The adapter's own positions begin after both.
        m_listView.addHeaderView(m_HeaderView);

        View headerView = inflater.inflate(R.layout.list_group_middle, null);
        m_listView.addHeaderView(headerView);

        m_userAdapter = new GroupUserAdapter(getActivity(), m_listUsers);
        m_listView.setAdapter(m_userAdapter);

        return viewRoot;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so profile and list events are only handled
        // while the fragment is resumed.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().getEventBus().register(this);
        reload();
    }

    public void onEvent(SocialGroupManager.GroupProfileEvent event){

        // On a failed profile load the header and members keep their old content and only the
        // progress bar is hidden.
        if (event.status == SocialManager.ResultState.SUCCESS) {
            m_group = event.group;

            group_title_tv.setText(m_group.name);

            updateHeaderViewUI(m_group);

            if (m_group.member_users != null) {

                m_listUsers.clear();
                int nNumRow;
                // Ceiling division of members into rows of COLUMN. Example: 9 members give 9 / 4 +
                // 1 = 3 rows holding 4, 4 and 1; 8 give 2 full rows; 0 give no rows.
                if (m_group.member_users.size() % COLUMN > 0) {
                    nNumRow = m_group.member_users.size() / COLUMN + 1;
                } else {
                    nNumRow = m_group.member_users.size() / COLUMN;
                }
                for (int i = 0; i < nNumRow; ++i) {
                    ArrayList<com.gallerex.core.manager.data.social.SocialUser> user_list = new ArrayList<com.gallerex.core.manager.data.social.SocialUser>();
                    for (int j = 0; j < COLUMN; ++j) {
                        // Flat index into member_users. The bound check below leaves the last row
                        // short instead of overrunning, e.g. ids 8 to 11 with 9 members keep only
                        // id 8.
                        int id = i * COLUMN + j;
                        if (id < m_group.member_users.size()) {
                            user_list.add(m_group.member_users.get(id));
                        }
                    }
                    m_listUsers.add(user_list);
                }

                m_userAdapter.notifyDataSetChanged();

            }

        }
        hideLoading();
    }

    /**
     * Number of the current user's groups not of type "school", taken from the last successful
     * GroupListResult; read by the join button's limit check.
     */
    private int m_nNumGroup;

    public void onEvent(SocialGroupManager.GroupListResult result) {

        if(result.status == SocialManager.ResultState.SUCCESS) {
            if(result.groups!=null){
                int nNumValidGroup = 0;
                for(SocialGroup group : result.groups)
                {
                    // Groups of type "school" are left out of the count, so they never count
                    // toward the limit of 10.
                    if(group.type!=null && group.type.equals("school"))
                        continue;
                    ++nNumValidGroup;
                }
                // Only updated when the result has a groups list; a null list keeps the previous
                // count.
                m_nNumGroup = nNumValidGroup;
            }
            // The profile load is chained after a successful group list. On failure no profile is
            // requested and loading ends here.
            ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().loadGroupProfile(m_strGroupID);
        }
        else {
            hideLoading();
        }
    }

    public void reload(){
        showLoading();

        // Requests the groups of the signed-in user, not of this group. It is the first step of
        // the list-then-profile chain in the onEvent handlers.
        ForexApplication.getInstance2().getSocialManager().getSocialGroupManager().onGroupTypeChanged(SocialGroupManager.GroupType.PRIVATE, SocialManager.getCurrentUserId());
    }

    public void requestToJoinGroup()
    {
        showLoading();
        QueryGroup queryGroup = new QueryGroup();
        queryGroup.groupid = m_strGroupID;
        // Builds a new Retrofit service for each request. The answer comes back through
        // MetaJsonCallback, not through the event bus.
        GroupApi groupApi = WebManager.createRetrofit().create(GroupApi.class);
        groupApi.requestToJoinGroup(queryGroup.groupid)
                .enqueue(new MetaJsonCallback("requestToJoinGroup") {
                    @Override
                    public void onError(Throwable e) {
                        String strErrorMsg = getMessage(e);
                        // An empty error message gives no toast, but the progress bar is hidden in
                        // both cases.
                        if (strErrorMsg.equals("") == false) {
                            new ToastTask().execute(strErrorMsg);
                        }
                        hideLoading();
                    }
                    @Override
                    public void onSuccess(String s) {
                        // Success only ends loading; the button already shows the sent state from
                        // the click, and no reload follows.
                        hideLoading();
                    }
                });
    }

    public void updateHeaderViewUI(SocialGroup group) {
        // "school" groups get no join button at all. For other groups the button is shown, and its
        // look depends on whether a matching entry is found in requested_userids.
        if(group.type!=null && group.type.equals("school"))
            group_request.setVisibility(View.GONE);
        else{
            group_request.setVisibility(View.VISIBLE);
            boolean bFound = false;
            if(group.requested_userids!=null)
                for (String strUserId : group.requested_userids) {
                    if (strUserId.equals(BaseApplication.getInstance().getLanguage())) {
                        bFound = true;
                        break;
                    }
                }
            if (bFound) {
                group_request.setBackgroundResource(R.drawable.sys_btn_focus);
                group_request.setTextColor(Color.WHITE);
                group_request.setText(R.string.ask_join_group_request_sent);
            }
            else {
                group_request.setBackgroundResource(R.drawable.sys_selecor_btn_bg);
                group_request.setTextColor(BaseApplication.getInstance().getResources().getColorStateList(R.drawable.sys_selecor_btn_text));
                group_request.setText(R.string.ask_join_group);
            }
        }

        group_desc.setText(group.description);

        // The image address counts as missing when it is null, empty or the literal text "null".
        // The same URL then feeds the large background (600) and the avatar (200).
        boolean bExternal = group.servingUrl != null && !group.servingUrl.equals("") && !group.servingUrl.equals("null");

        if (bExternal) {
            group_bg.setImageUrl(group.servingUrl, 600);
            // The mask is only shown over a real background image and hidden when the background
            // is cleared.
            group_bg_mask.setVisibility(View.VISIBLE);
        } else {
            group_bg.setImageURI((android.net.Uri) null);
            group_bg_mask.setVisibility(View.INVISIBLE);
        }

        if (bExternal) {
            group_img.setImageUrl(group.servingUrl, 200);
        } else {
            group_img.setImageURI((android.net.Uri) null);
        }
    }

    /**
     * Each item is one row of up to four users, built by onEvent from the group's member list.
     */
    private class GroupUserAdapter extends ArrayAdapter<ArrayList<SocialUser>> {

        public GroupUserAdapter(Context context, ArrayList<ArrayList<com.gallerex.core.manager.data.social.SocialUser>> rows) {
            super(context, 0, rows);
        }

        /**
         * cells holds the four cell layouts in display order, so fill can reach them by index
         * matching the row's user index.
         */
        private class ViewHolder {
            ArrayList<LinearLayout> cells;
            LinearLayout cell_1;
            LinearLayout cell_2;
            LinearLayout cell_3;
            LinearLayout cell_4;
        }

        /**
         * Views are recycled, so every cell is reset on each call: cells with a user get image,
         * name and click target again, and cells past the row's size become INVISIBLE. INVISIBLE
         * keeps their space, so a short last row stays left-aligned in the same columns.
         */
        public void fill(ViewHolder holder, final int position) {
            for(int i = 0; i < holder.cells.size(); ++i) {
                ArrayList<SocialUser> socialUsers = getItem(position);
                if(i < socialUsers.size()) {
                    final SocialUser data = socialUsers.get(i);

                    // set visible and assign value
                    holder.cells.get(i).setVisibility(View.VISIBLE);
                    TextView userName = (TextView) holder.cells.get(i).findViewById(R.id.user_name);
                    FDTImageView user_img = (FDTImageView) holder.cells.get(i).findViewById(R.id.user_img);
                    LinearLayout cell = (LinearLayout) holder.cells.get(i).findViewById(R.id.cell);
                    // A null URL clears the image, so a recycled cell does not keep the previous
                    // user's picture.
                    if (data.servingUrl != null) {
                        user_img.setImageUrl(data.servingUrl, 100);
                    } else {
                        user_img.setImageURI((android.net.Uri) null);
                    }

                    userName.setText(data.username);
                    final String userid = data.userid;
                    cell.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tapped user's ID goes under the same "userid" key that
                                    // the group list fragment reads from its arguments.
                                    Bundle data = new Bundle();
                                    data.putString("userid", userid);
                                    BaseApplication.getInstance().getNetworkManager().showView(83005, data, false);
                                }
                            }
                    );
                }else {
                    // set invisible
                    holder.cells.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent; the four cells are looked up once and stored in the
                // tag so recycled rows skip findViewById.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_group_member, null);

                viewHolder = new ViewHolder();
                viewHolder.cell_1 = (LinearLayout) convertView.findViewById(R.id.cell_1);
                viewHolder.cell_2 = (LinearLayout) convertView.findViewById(R.id.cell_2);
                viewHolder.cell_3 = (LinearLayout) convertView.findViewById(R.id.cell_3);
                viewHolder.cell_4 = (LinearLayout) convertView.findViewById(R.id.cell_4);
                viewHolder.cells = new ArrayList<LinearLayout>();
                viewHolder.cells.add(viewHolder.cell_1);
                viewHolder.cells.add(viewHolder.cell_2);
                viewHolder.cells.add(viewHolder.cell_3);
                viewHolder.cells.add(viewHolder.cell_4);

                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if(position >= 0) {
                fill(viewHolder, position);
            }
            return convertView;
        }
    }
}
