/*
 * Shows the user's social inbox as a paged, pull-to-refresh list of notification rows and routes
 * taps on them. onResume registers the fragment on two event buses and requests the first page;
 * page data is handled in onEvent(n.b_2), where refreshSocialInfoArr turns each InBoxMsg into a
 * SocialInfo via construtSocialInfo and appends it to m_arSocialInfo, the same list object the
 * SocialInfoAdapter renders. Scrolling to the exact bottom of the list while idle requests the
 * next page through reloadMoreSocial. A row tap marks the message read and opens a screen chosen
 * by its SocialType, while the row buttons act on group and contest messages in place. onPause
 * unregisters from both buses.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseApplication;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.core.manager.connect.e_2;
import com.gallerex.core.manager.data.b.d_2;
import com.gallerex.core.manager.data.b_2;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.SocialInBox.InBoxMsg;
import com.gallerex.core.manager.data.social.manager.f;
import com.gallerex.core.manager.data.social.manager.l;
import com.gallerex.core.manager.data.social.manager.n;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Contest_Invite_Picker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own scroll and item-click listener; onCreateView attaches it to the
 * ListView, so onScroll, onScrollStateChanged and onItemClick all run against that list.
 */
public class Fragment_Notification_Social extends BaseFragment implements OnScrollListener, OnItemClickListener {
    // Private
    private SocialInfoAdapter mAdapter;
    /**
     * Only read in reloadMoreSocial, where its w() result must be true before another page is
     * requested.
     */
    private e_2 m_connectManager;
    /**
     * Passed by reference into SocialInfoAdapter, so every add, remove or clear here is what the
     * list shows after notifyDataSetChanged. Row button tags hold indexes into this list.
     */
    private ArrayList<SocialInfo> m_arSocialInfo = new ArrayList<Fragment_Notification_Social.SocialInfo>();
    private RelativeLayout m_layoutLoadMore;
    private SwipeRefreshLayout m_swipeContainer;

    /**
     * Filled by onEvent(f.c_2) on success and searched by checkGroupJoined; it stays empty until
     * that event arrives, so every group tap before then takes the not-joined branch.
     */
    private ArrayList<SocialGroup> mGroupData = new ArrayList<SocialGroup>();

    // Social
    private boolean m_bIsNeedLoadMore = false;
    /**
     * Size of the cumulative message list from the last page result, counting entries that
     * construtSocialInfo produced but the content check dropped. reloadMoreSocial uses it as the
     * next start offset.
     */
    private int m_nReceivedCount = 0;

    /**
     * Offset 0 marks a first-page load; refreshSocialInfoArr clears the shown list when it sees
     * it.
     */
    private final int SOCIAL_INIT_OFFSET = 0;
    /**
     * Page size for requests; a result whose page size is at least this keeps load-more enabled.
     */
    private final int SOCIAL_HIT_COUNT = 10;

    private ArrayList<Object> m_arIconInfo = new ArrayList<Object>();

    // Internal Class
    private class SocialInfo {
        /**
         * Only ever written in construtSocialInfo's default branch (set to "") and never read by
         * the adapter.
         */
        public String m_strTitle;
        public String m_strContent;
        public String m_strIconUrl;
        /**
         * Drawable resource id chosen per SocialType in construtSocialInfo and bound straight into
         * the row's type icon.
         */
        public int typeIcon;
        public String m_strGroupId;
        /**
         * Raw time from the message; getView formats it through com.gallerex.common.d_2.f when
         * binding.
         */
        public String m_strDate;
        public SocialType m_tAction;
        /**
         * Usually from_userid; for ReferalCodeConfirmed construtSocialInfo replaces it with
         * userid, so a tap opens that user instead.
         */
        public String m_strTargetUserId;
        public String m_strPostId;
        public String m_strInBoxId;
        /**
         * Drives the row background in getView; onItemClick sets it true locally after telling the
         * server.
         */
        public boolean m_bHasRead;
        public String m_strContestId;
    }

    /**
     * Maps the numeric action code of an inbox message to a notification kind. Codes are not in
     * declaration order, and any code without a constant, such as 1 or 30, maps to Unknown.
     */
    public static enum SocialType {
        BeginFollowed(4), PostInGroup(14), PostLiked(5), Commented(6), MentionInPost(7), MentionInComment(8), CreateGroup(9), GroupInvite(
                10), AcceptedGroup(11), KickOutGroup(12), DeleteGroup(13), RequestJoinGroup(16), ApprovedJoinGroup(17), EconCalendar(
                18), CommentLike(19), ContestPerformance(15), ContestPerformanceTopN(20), ContestFinalRanking(21), ContestBeenCancelled(
                22), ContestBeenActivated(23), ContestNeedMorePeopleToActivate(24), ContestStartSoon(25), ContestEndSoon(27), ContestInvitation(
                26), EconCalendarHtml(33), ReferalCodeConfirmed(34), ContestPerformanceDaily(35), Fuel(36), Unknown(Integer.MIN_VALUE);
        /**
         * Lazily filled reverse lookup from code to constant, built on the first valueOf(int)
         * call.
         */
        private static Map<Integer, SocialType> m_tActionMap = new HashMap<Integer, SocialType>();

        private int m_action;

        SocialType(int nAction) {
            m_action = nAction;
        }

        private static void initAction() {
            // The size check makes the fill run once; later calls find the map non-empty and skip
            // the loop.
            if (m_tActionMap.size() <= 0) {
                for (SocialType action : SocialType.values()) {
                    m_tActionMap.put(action.getAction(), action);
                }
            }
        }

        /**
         * Overloads the compiler's valueOf(String) with a lookup by code. Example: valueOf(15)
         * returns ContestPerformance, valueOf(26) returns ContestInvitation, and valueOf(3) finds
         * no entry and returns Unknown instead of null, so callers can switch on the result
         * without a null check.
         */
        public static SocialType valueOf(int nAction) {
            initAction();
            SocialType tRet = m_tActionMap.get(nAction);
            if (tRet == null) {
                tRet = Unknown;
            }
            return tRet;
        }

        int getAction() {
            return m_action;
        }
    }

    // Holder
    private class Holder {
        public FDTImageView icon;
        public FDTTextView content;
        public ImageView typeIcon;
        public FDTTextView date;
        public ImageView button1;
        public ImageView button2;
        public View button3;
        public View m_vRoot;
    }

    // adapter
    private class SocialInfoAdapter extends BaseAdapter {
        /**
         * The fragment's m_arSocialInfo itself, not a copy; the adapter never modifies it.
         */
        private ArrayList<SocialInfo> mData;
        private LayoutInflater mInflater;
        /**
         * Accept action for group rows; button2 gets the deny action and button3 the contest
         * invite picker, all supplied by the fragment.
         */
        private OnClickListener mButton1Callback;
        private OnClickListener mButton2Callback;
        private OnClickListener mButton3Callback;

        public SocialInfoAdapter(Context context, ArrayList<SocialInfo> ar, OnClickListener button1Callback,
                OnClickListener button2Callback, OnClickListener button3Callback) {
            mInflater = LayoutInflater.from(context);
            mData = ar;
            mButton1Callback = button1Callback;
            mButton2Callback = button2Callback;
            mButton3Callback = button3Callback;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is offered, then rebinds every field from the
         * SocialInfo at position. Because rows are reused, each branch below sets all three
         * buttons' visibility, so a row that showed accept/deny buttons hides them when it is
         * reused for a plain message.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.notification_social_row, null);
                holder = new Holder();
                holder.icon = (FDTImageView) view.findViewById(R.id.icon);
                holder.content = (FDTTextView) view.findViewById(R.id.content);
                holder.typeIcon = (ImageView) view.findViewById(R.id.type_icon);
                holder.date = (FDTTextView) view.findViewById(R.id.date);
                holder.button1 = (ImageView) view.findViewById(R.id.button1);
                holder.button2 = (ImageView) view.findViewById(R.id.button2);
                holder.button3 = view.findViewById(R.id.button3);
                holder.m_vRoot = view.findViewById(R.id.notification_social_row_panel_root);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // Data
            SocialInfo info = mData.get(position);

            // Icon
            String _strIconUrl = info.m_strIconUrl;
            // A null, empty or literal "null" URL clears the image, so a recycled row never keeps
            // the previous row's avatar.
            if (_strIconUrl != null && !_strIconUrl.equals("") && !_strIconUrl.equals("null")) {
                // The 40-unit size goes through com.gallerex.common.d_2.a before being passed as
                // the requested image size.
                float nSize = com.gallerex.common.d_2.a(40.0f);
                holder.icon.setImageUrl(_strIconUrl, (int) nSize);
            } else {
                holder.icon.setImageURI(null);
            }

            holder.content.setFDTText(info.m_strContent);
            holder.typeIcon.setImageResource(info.typeIcon);
            holder.date.setFDTText(com.gallerex.common.d_2.f(info.m_strDate));

            // Group invites and join requests get accept and deny buttons. The position stored as
            // each button's tag is how the click listeners find the SocialInfo in m_arSocialInfo.
            if (SocialType.GroupInvite == info.m_tAction || SocialType.RequestJoinGroup == info.m_tAction) {
                holder.button1.setImageResource(R.drawable.notifications_accept_request_btn);
                holder.button1.setOnClickListener(mButton1Callback);
                holder.button1.setTag(position);
                holder.button1.setVisibility(View.VISIBLE);
                holder.button2.setImageResource(R.drawable.notifications_deny_request_btn);
                holder.button2.setOnClickListener(mButton2Callback);
                holder.button2.setTag(position);
                holder.button2.setVisibility(View.VISIBLE);
                holder.button3.setVisibility(View.GONE);
            } else if (SocialType.ContestNeedMorePeopleToActivate == info.m_tAction) {
                holder.button1.setVisibility(View.GONE);
                holder.button2.setVisibility(View.GONE);
                holder.button3.setOnClickListener(mButton3Callback);
                holder.button3.setTag(position);
                holder.button3.setVisibility(View.VISIBLE);
            } else {
                holder.button1.setVisibility(View.GONE);
                holder.button2.setVisibility(View.GONE);
                holder.button3.setVisibility(View.GONE);
            }

            // Read rows are white, unread rows use the notification_unread_bg colour; onItemClick
            // flips this by setting m_bHasRead and notifying.
            if (info.m_bHasRead) {
                holder.m_vRoot.setBackgroundColor(Color.WHITE);
            } else {
                holder.m_vRoot.setBackgroundColor(BaseApplication.getInstance().getResources().getColor(R.color.notification_unread_bg));
            }

            return view;
        }
    }

    /**
     * Linear search of the cached group list; entries with a null groupid are skipped, the first
     * match is returned, and null means the user is not in that group per the cache.
     */
    private SocialGroup checkGroupJoined(String groupId) {
        for (SocialGroup group : mGroupData) {
            if (group.groupid != null && group.groupid.equals(groupId)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Copies the message's ids and flags, maps its action code to a SocialType, then picks the row
     * text and type icon. A non-empty htmlmsg is used as the text in every known branch; only when
     * it is empty does a branch build its own text from the user, group name, comment or msg
     * fields. hasread must not be null, since equals is called on it, and only the exact string
     * "1" counts as read.
     */
    private SocialInfo construtSocialInfo(InBoxMsg inMsg, Resources _res, boolean bIsMyPost) {
        SocialInfo info = new SocialInfo();
        info.m_strGroupId = inMsg.group_id;
        info.m_tAction = SocialType.valueOf(inMsg.action);
        info.m_strIconUrl = inMsg.servingurl;
        info.m_strDate = inMsg.time;
        info.m_strTargetUserId = inMsg.from_userid;
        info.m_strPostId = inMsg.post_id;
        info.m_strInBoxId = inMsg.inbox_id;
        // Example: hasread "1" gives true; "0" or "true" give false.
        info.m_bHasRead = inMsg.hasread.equals("1");
        info.m_strContestId = inMsg.contest_id;

        boolean hasHtmlMsg = false;
        if (!TextUtils.isEmpty(inMsg.htmlmsg)) {
            hasHtmlMsg = true;
        }
        if (hasHtmlMsg) {
            info.m_strContent = inMsg.htmlmsg;
        }

        // Kinds with no case here, which is only Unknown, fall to default and get empty content,
        // which refreshSocialInfoArr then filters out, even when htmlmsg was set.
        switch (info.m_tAction) {
            case BeginFollowed: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2
                            .b(inMsg.user)
                            +
                            " "
                            +
                            _res.getString(R.string.notification_social_msg_start_follower);
                info.typeIcon = R.drawable.notifications_follow;
            }
                break;
            case PostInGroup: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_post_in_group) + " "
                            + d_2.b(inMsg.group_name) + ":" + d_2.a(inMsg.comment);
                info.typeIcon = R.drawable.notifications_group;
            }
                break;
            case PostLiked: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_like_post) + " "
                            + d_2.b(inMsg.comment);
                info.typeIcon = R.drawable.notifications_like;
            }
                break;
            case Commented: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_left_comment) + " "
                            + d_2.b(inMsg.comment);
                info.typeIcon = R.drawable.notifications_comment;
            }
                break;
            case MentionInPost: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_metioned_in_post) + " "
                            + d_2.b(inMsg.comment);
                info.typeIcon = R.drawable.notifications_comment;
            }
                break;
            case MentionInComment: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_metioned_in_comment) + " "
                            + d_2.b(inMsg.comment);
                info.typeIcon = R.drawable.notifications_comment;
            }
                break;
            // Unlike its neighbours this text has no space between the user and the message
            // string.
            case CreateGroup: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user)
                            + _res.getString(R.string.notification_social_msg_create_group) + " "
                            + d_2.b(inMsg.group_name);
                info.typeIcon = R.drawable.notifications_group;
            }
                break;
            case GroupInvite: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_invite_join) + " "
                            + d_2.b(inMsg.group_name);
                info.typeIcon = R.drawable.notifications_group;
            }
                break;
            case AcceptedGroup: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_accepted_invitation) + " "
                            + d_2.b(inMsg.group_name);
                info.typeIcon = R.drawable.notifications_group_accepted;
            }
                break;
            case KickOutGroup: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_kicked_out) + " "
                            + d_2.b(inMsg.group_name);
                info.typeIcon = R.drawable.notifications_kickout;
            }
                break;
            case DeleteGroup: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_delete_group) + " "
                            + d_2.b(inMsg.group_name);
                info.typeIcon = R.drawable.notifications_deletegroup;
            }
                break;
            case RequestJoinGroup: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_request_join_group) + " "
                            + d_2.b(inMsg.group_name);
                info.typeIcon = R.drawable.notifications_group;
            }
                break;
            case ApprovedJoinGroup: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_approved_join_group) + " "
                            + d_2.b(inMsg.group_name);
                info.typeIcon = R.drawable.notifications_group_accepted;
            }
                break;
            case EconCalendar: {
                if (!hasHtmlMsg) {
                    StringBuilder sb = new StringBuilder("");
                    // Two layouts, picked by com.gallerex.common.d_2.d(country): with a country it
                    // goes currency, country, time, label, text; without one it goes currency,
                    // text, label, time. Both wrap the label in <b> tags.
                    if (com.gallerex.common.d_2.d(inMsg.country)) {
                        sb.append("[").append(inMsg.currency).append("]");
                        sb.append(" ");
                        sb.append(inMsg.country);
                        sb.append(" ");
                        sb.append(inMsg.newstime);
                        sb.append(" ");
                        sb.append("<b>").append(BaseApplication.getInstance().getString(R.string.notification_social_econ_calendar))
                                .append("</b>");
                        sb.append(" ");
                        sb.append(inMsg.msg);
                    } else {
                        sb.append("[").append(inMsg.currency).append("]");
                        sb.append(" ").append(inMsg.msg);
                        sb.append(" ");
                        sb.append("<b>").append(BaseApplication.getInstance().getString(R.string.notification_social_econ_calendar))
                                .append("</b>");
                        sb.append(" ").append(inMsg.newstime);
                    }

                    info.m_strContent = sb.toString();
                }
                info.typeIcon = R.drawable.notifications_comment;
            }
                break;
            case CommentLike: {
                if (!hasHtmlMsg)
                    info.m_strContent = d_2.b(inMsg.user) + " "
                            + _res.getString(R.string.notification_social_msg_comment_like) + " "
                            + d_2.b(inMsg.msg);
                info.typeIcon = R.drawable.notifications_like;
            }
                break;
            // These contest kinds and Fuel share one icon and show the server's msg text as is.
            case ContestPerformance:
            case ContestPerformanceTopN:
            case ContestFinalRanking:
            case ContestBeenCancelled:
            case ContestBeenActivated:
            case ContestNeedMorePeopleToActivate:
            case ContestStartSoon:
            case ContestEndSoon:
            case Fuel: {
                if (!hasHtmlMsg) {
                    info.m_strContent = inMsg.msg;
                }
                info.typeIcon = R.drawable.fuel_flame_orange;
            }
                break;
            case ContestPerformanceDaily: {
                if (!hasHtmlMsg) {
                    info.m_strContent = inMsg.msg;
                }
                info.typeIcon = R.drawable.notifications_cup;
            }
                break;
            case ContestInvitation: {
                if (!hasHtmlMsg) {
                    info.m_strContent = inMsg.msg;
                }
                info.typeIcon = R.drawable.notifications_group;
            }
                break;
            case EconCalendarHtml: {
                if (!hasHtmlMsg) {
                    info.m_strContent = inMsg.msg;
                }
                info.typeIcon = R.drawable.notifications_comment;
            }
                break;
            // The only branch that changes the target user id, taking it from userid rather than
            // from_userid.
            case ReferalCodeConfirmed: {
                info.m_strTargetUserId = inMsg.userid;
                if (!hasHtmlMsg) {
                    info.m_strContent = inMsg.msg;
                }
                info.typeIcon = R.drawable.notifications_group;
            }
                break;
            default:
                info.m_strTitle = "";
                info.m_strContent = "";
                info.m_strDate = "";
                break;
        }

        return info;
    }

    /**
     * Shows the load-more bar before issuing the request, so m_layoutLoadMore must already be set
     * by onCreateView. The arguments go on to .a unchanged; this method does not wait for the
     * page, which is handled later in onEvent(n.b_2).
     */
    private void querySocial(int nCurrentCount, int nPageSize) {
        m_layoutLoadMore.setVisibility(View.VISIBLE);
        ForexApplication
                .E()
                .B()
                .r()
                .a(nCurrentCount, nPageSize);
    }

    /**
     * Ignores its arguments; the data is already in the shared list, so only the adapter needs
     * notifying.
     */
    private void refresSocialUI(int _nCurrentCount, int _nPageSize, Resources _res) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Converts the new part of a cumulative message list into rows. An offset of 0 clears the
     * shown list first, as on first load or pull-to-refresh. The loop starts at _nCurrentCount, so
     * with offset 10 and 20 messages only indexes 10 to 19 are built and appended.
     */
    private void refreshSocialInfoArr(int _nCurrentCount, int _nPageSize, ArrayList<InBoxMsg> _arSocial, boolean bIsMyPost) {
        if (_nCurrentCount == SOCIAL_INIT_OFFSET) {
            m_arSocialInfo.clear();
        }

        Resources _res = c_2
                .j()
                .getResources();
        for (int i = _nCurrentCount; i < _arSocial.size(); i++) {
            SocialInfo info = construtSocialInfo(_arSocial.get(i), _res, bIsMyPost);
            // Only entries whose content passes com.gallerex.common.d_2.d are kept; the default
            // branch of construtSocialInfo sets content to "", so these entries are meant to be
            // filtered here.
            if (com.gallerex.common.d_2.d(info.m_strContent)) {
                m_arSocialInfo.add(info);
            }
        }

        // Example: page size 10 keeps load-more on, 7 turns it off, so the next bottom scroll does
        // nothing.
        m_bIsNeedLoadMore = _nPageSize >= SOCIAL_HIT_COUNT;
        // Stores the full list size, e.g. 20, not the number of rows kept after filtering.
        m_nReceivedCount = _arSocial.size();
        refresSocialUI(_nCurrentCount, _nPageSize, _res);
    }

    /**
     * Runs from onScrollStateChanged; it does nothing when the last page was short or the w()
     * check fails.
     */
    private void reloadMoreSocial() {
        if (m_bIsNeedLoadMore && m_connectManager.w()) {
            m_layoutLoadMore.setVisibility(View.VISIBLE);
            // All callers pass the page size of 10 first and the start offset second, and
            // querySocial hands them on to .a in that order. Here the offset is the number of
            // messages received so far, including filtered ones.
            querySocial(SOCIAL_HIT_COUNT, m_nReceivedCount);
        }
    }

    // Implement Functional Method
    public void loginOK() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on every attach, before the view is created.
        isAlone = true;
    }

    /**
     * Builds the list, its empty view and the pull-to-refresh handler, and hides the load-more bar
     * until a request starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_social, container, false);
        m_swipeContainer = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        // Pull-to-refresh always asks for offset 0, so refreshSocialInfoArr clears the list and
        // rebuilds from the start.
        m_swipeContainer.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                m_swipeContainer
                        .setRefreshing(true);
                m_layoutLoadMore.setVisibility(View.VISIBLE);
                querySocial(10, 0);
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new SocialInfoAdapter(getActivity(), m_arSocialInfo, mButton1Click, mButton2Click, mButton3Click);
        listView.setAdapter(mAdapter);
        LinearLayout EmptyView = (LinearLayout) view.findViewById(android.R.id.empty);
        // The empty-view image is set inside a catch for OutOfMemoryError, so a failed decode
        // leaves the empty view without its picture instead of ending the fragment.
        try {
            ((ImageView) EmptyView.findViewById(R.id.empty_view_img)).setImageResource(R.drawable.notifications_no_data);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }
        listView.setEmptyView(EmptyView);
        listView.setSelector(new ColorDrawable(c_2
                .j()
                .getResources()
                .getColor(R.color.order_bid_ask_bg)));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        m_layoutLoadMore = (RelativeLayout) view.findViewById(R.id.notitication_rlayout_social_reload);
        m_layoutLoadMore.setVisibility(View.GONE);

        return view;
    }

    /**
     * Replaces the joined-group cache only on SUCCESS; any other result keeps the previous
     * contents.
     */
    public void onEvent(f.c_2 result) {
        if (l.b_2.SUCCESS == result.b) {
            mGroupData.clear();
            mGroupData.addAll(result.a);
        }
    }

    /**
     * Shows a centred short toast for an accept or decline result. When a is true, b picks the
     * accept or decline success string; otherwise the text carried in c is shown as is. The work
     * is posted to the fragment's view and skipped when there is no view.
     */
    public void onEvent(n.a_2 groupEvent) {
        // group event UI handler
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    String groupEventMessage = "";
                    if (groupEvent.a) {
                        if (groupEvent.b) {
                            groupEventMessage = c_2
                                    .j()
                                    .getResources()
                                    .getString(R.string.notification_social_accpet_success);
                        } else {
                            groupEventMessage = c_2
                                    .j()
                                    .getResources()
                                    .getString(R.string.notification_social_decline_success);
                        }
                    } else {
                        groupEventMessage = groupEvent.c;
                    }
                    Toast toast = Toast.makeText(getActivity(), groupEventMessage, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * Page result handler. When b is true the page is merged with d as offset, e as page size and
     * f as the cumulative messages, and the load-more bar is hidden only when a is false; when b
     * is false the bar is hidden. The merge is posted to the view, so it is skipped without a
     * view.
     */
    public void onEvent(n.b_2 socialEvent) {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (socialEvent.b) {
                        refreshSocialInfoArr(socialEvent.d, socialEvent.e, socialEvent.f, socialEvent.a);
                        if (!socialEvent.a) {
                            m_layoutLoadMore.setVisibility(View.GONE);
                        }
                    } else {
                        m_layoutLoadMore.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Runs outside the posted Runnable and whether or not a view exists, so the refresh
        // spinner stops on any result, failed ones included.
        m_swipeContainer
                .setRefreshing(false);
    }

    /**
     * Marks the message read on the server via .a with its inbox id and locally so the row turns
     * white, then routes by kind. EconCalendar, EconCalendarHtml, ContestBeenCancelled,
     * ContestNeedMorePeopleToActivate and Unknown reach default and are only marked read.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SocialInfo info = (SocialInfo) mAdapter.getItem(position);
        // mark has read
        ForexApplication
                .E()
                .B()
                .r()
                .a(info.m_strInBoxId);
        info.m_bHasRead = true;
        mAdapter.notifyDataSetChanged();

        // Goto target UI
        switch (info.m_tAction) {
            // These kinds open a screen with the target user id under the "userid" key; for
            // ReferalCodeConfirmed that id came from userid.
            case BeginFollowed:// single user
            case AcceptedGroup:
            case DeleteGroup:
            case RequestJoinGroup:
            case ReferalCodeConfirmed: {
                Bundle arg = new Bundle();
                arg.putString("userid", info.m_strTargetUserId);
                c_2
                        .j()
                        .q()
                        .a(85012, arg, false);
            }
                break;
            case PostInGroup:
            case PostLiked:
            case Commented:
            case MentionInPost:
            case MentionInComment:
            case CommentLike: {
                Bundle arg = new Bundle();
                arg.putString("postid", info.m_strPostId);
                c_2
                        .j()
                        .q()
                        .a(83002, arg, false);
            }
                break;
            // The cached group list decides the code: a group found by checkGroupJoined uses
            // 82009, any other uses 82007; both pass the id under "groupid".
            case CreateGroup:
            case GroupInvite:
            case KickOutGroup:
            case ApprovedJoinGroup: {
                // group
                SocialGroup group = checkGroupJoined(info.m_strGroupId);
                // Both branches send the same group id; the found group's id equals
                // info.m_strGroupId because checkGroupJoined matched on it.
                if (group != null) {
                    Bundle arg = new Bundle();
                    arg.putString("groupid", group.groupid);
                    c_2
                            .j()
                            .q()
                            .a(82009, arg, false);
                } else {
                    group = new SocialGroup();
                    group.groupid = info.m_strGroupId;
                    Bundle arg = new Bundle();
                    arg.putString("groupid", group.groupid);
                    c_2
                            .j()
                            .q()
                            .a(82007,
                                    arg, false);
                }
            }
                break;
            case ContestPerformance:
            case ContestPerformanceTopN:
            case ContestFinalRanking:
            case ContestPerformanceDaily: {
                // A missing or empty contest id makes the tap do nothing beyond marking the
                // message read.
                if (!TextUtils.isEmpty(info.m_strContestId)) {
                    Bundle arg = new Bundle();
                    arg.putString("contestid", info.m_strContestId);
                    c_2
                            .j()
                            .q()
                            .a(85008, arg, false);
                }
            }
                break;
            // Same guard as the performance kinds above, but these contest kinds open with code
            // 81003 instead of 85008.
            case ContestBeenActivated:
            case ContestStartSoon:
            case ContestEndSoon:
            case ContestInvitation:
                // Contest
                if (!TextUtils.isEmpty(info.m_strContestId)) {
                    Bundle arg = new Bundle();
                    arg.putString("contestid", info.m_strContestId);
                    c_2
                            .j()
                            .q()
                            .a(81003, arg, false);
                }
                break;
            case Fuel: {
                // Fuel
                Bundle arg = new Bundle();
                arg.putBoolean("IsAlone", false);
                c_2
                        .j()
                        .q()
                        .a(99977, arg, false);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from both event buses with .b(this) before calling .r().b(); after this no page
     * or group events reach the fragment.
     */
    public void onPause() {
        ForexApplication
                .E()
                .B()
                .r()
                .getEventBus()
                .b(this);
        ForexApplication
                .E()
                .B()
                .n()
                .getEventBus()
                .b(this);
        ForexApplication
                .E()
                .B()
                .r()
                .b();
        super.onPause();
    }

    /**
     * Registration, the group request and the first page load all depend on b_2.b().g().m() being
     * true. The page is only requested when the list is empty, so returning to the fragment keeps
     * the rows already loaded.
     */
    public void onResume() {
        super.onResume();
        if (b_2
                .b()
                .g()
                .m()) {
            ForexApplication
                    .E()
                    .B()
                    .r()
                    .getEventBus()
                    .a(this);
            ForexApplication
                    .E()
                    .B()
                    .n()
                    .getEventBus()
                    .a(this);
            // Requests groups with f.d_2.PRIVATE and l.d(); onEvent(f.c_2) stores a successful
            // result into mGroupData.
            ForexApplication
                    .E()
                    .B()
                    .n()
                    .a(f.d_2.PRIVATE, l.d());
            if (m_arSocialInfo.size() == 0) {
                querySocial(SOCIAL_HIT_COUNT, SOCIAL_INIT_OFFSET);
            }
        }
    }

    /**
     * Accept action. The tag is the adapter position at bind time; the row is removed right away
     * without waiting for the server reply, and notifyDataSetChanged rebinds the remaining rows so
     * their tags match the shifted indexes.
     */
    private View.OnClickListener mButton1Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            SocialInfo info = m_arSocialInfo.get(position);
            if (SocialType.GroupInvite == info.m_tAction) {
                ForexApplication
                        .E()
                        .B()
                        .r()
                        .a(info.m_strGroupId, null);
                // chang info
                m_arSocialInfo.remove(position);
                mAdapter.notifyDataSetChanged();
            } else if (SocialType.RequestJoinGroup == info.m_tAction) {
                // Join requests pass the requesting user's id lower-cased; a null target id would
                // throw before the call.
                ForexApplication
                        .E()
                        .B()
                        .r()
                        .a(info.m_strGroupId, info.m_strTargetUserId.toLowerCase(),
                                null);
                m_arSocialInfo.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Deny action, mirroring mButton1Click but calling .b instead of .a; the row is removed at
     * once in both handled kinds, while other kinds leave the list untouched.
     */
    private android.view.View.OnClickListener mButton2Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            SocialInfo info = m_arSocialInfo.get(position);
            if (SocialType.GroupInvite == info.m_tAction) {
                ForexApplication
                        .E()
                        .B()
                        .r()
                        .b(info.m_strGroupId, null);
                m_arSocialInfo.remove(position);
                mAdapter.notifyDataSetChanged();
            } else if (SocialType.RequestJoinGroup == info.m_tAction) {
                ForexApplication
                        .E()
                        .B()
                        .r()
                        .b(info.m_strGroupId, info.m_strTargetUserId.toLowerCase(),
                                null);
                m_arSocialInfo.remove(position);
                mAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Opens the contest invite picker for the row's contest id; the row stays in the list.
     */
    private android.view.View.OnClickListener mButton3Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            SocialInfo info = m_arSocialInfo.get(position);
            if (SocialType.ContestNeedMorePeopleToActivate == info.m_tAction) {
                Popup_Contest_Invite_Picker _pop = new Popup_Contest_Invite_Picker(getActivity(),
                        info.m_strContestId);
                _pop.show();
            }

        }
    };
    /**
     * Last values reported by onScroll, read when scrolling stops to decide whether the list is at
     * its end.
     */
    private int m_nFirst = 0;
    private int m_nVisibleCount = 0;
    private int m_nTotalCount = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        m_nFirst = firstVisibleItem;
        m_nVisibleCount = visibleItemCount;
        m_nTotalCount = totalItemCount;
    }

    /**
     * Loads more only when idle, the last visible item is the last in the adapter, and its bottom
     * edge sits exactly at the list's height. Example: first 5, visible 6, total 11 gives 11 ==
     * 11, so child index 5 is checked. With no visible children getChildAt(-1) returns null,
     * bottom becomes -1 and nothing loads.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            View v = view.getChildAt(m_nVisibleCount - 1);
            int bottom = (v == null) ? -1 : v.getBottom();
            if (m_nFirst + m_nVisibleCount == m_nTotalCount && bottom == view.getHeight()) {
                reloadMoreSocial();
            }
        }
    }

    @Override
    public View getTitleBar() {
        return null;
    }
}
