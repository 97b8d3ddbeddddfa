/*
 * Shows a settings screen for one chat conversation, usually a group, built from an IMUser passed
 * in the fragment arguments under "imuser". onCreate reads that user, onCreateView inflates the
 * layout, and initView wires the header, rows and exit button before filling them through
 * updateView. Taps go to onClick, which either opens other screens through the network manager's
 * showView with numeric view ids or calls the social IM manager. Results come back as onEvent
 * callbacks on the IM event bus, which the fragment listens to only between onResume and onPause;
 * those callbacks refresh mImuser, the mute toggle, the group-info row and isGroupEnable.
 */
package com.gallerex.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.util.ImageLoader;
import com.gallerex.util.PromptToast;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.thridparty.im.action.ClearHistoryPopup;
import com.gallerex.thridparty.im.action2.ImActions;

import java.net.URLEncoder;

public class Fragment_Group_Setting extends Fragment_Im_Base implements View.OnClickListener {
    /**
     * Cleared when a group-info query fails; while false, onClick ignores every tap routed to it,
     * though the back button has its own listener and keeps working.
     */
    private boolean isGroupEnable = true;

    /**
     * The state is kept as the string "true" or "false" in the view tag, so getOnOffStatus reads
     * the tag rather than the drawable to know the toggle's current state.
     */
    private void changeOnOffStatus(ImageView imageView, boolean turnOn) {
        imageView.setTag(String.valueOf(turnOn));
        if (turnOn) {
            imageView.setImageResource(R.drawable.me_notification_on);
        } else {
            imageView.setImageResource(R.drawable.me_notification_off);
        }
    }

    /**
     * A missing tag reads as off, and Boolean.valueOf returns true only for "true" ignoring case,
     * so any other tag text also reads as off.
     */
    private boolean getOnOffStatus(ImageView imageView) {
        Object tag = imageView.getTag();
        return tag == null ? false : Boolean.valueOf(tag.toString());
    }

    /**
     * Set from the arguments in onCreate and replaced on each successful GroupInfoResult, so later
     * clicks use the newest group data.
     */
    private IMUser mImuser;

    ImageView m_IvGroupAvator;
    TextView m_TvTitle;
    TextView m_TvGroupName;
    TextView m_TvGroupMember;
    TextView m_BtnQuit;
    LinearLayout m_LlGroupInfo;
    ImageView m_IvMute;
    View m_vRightArrow;

    @Override
    public void loginOK() {

    }

    /**
     * Sets up one row of a shared item layout: its clicks go to this fragment's onClick, and its
     * icon and title come from resources. mImuser must already be set, because the mute row reads
     * isMute.
     */
    private void initItem(View view, int viewId, int iconId, int titleId) {
        View target = view.findViewById(viewId);
        target.setOnClickListener(this);
        ((ImageView) target.findViewById(R.id.im_user_item_img_icon)).setImageResource
                (iconId);
        ((TextView) target.findViewById(R.id.im_user_item_tv_title)).setText(titleId);

        ImageView arrow = ((ImageView) target.findViewById(R.id.im_user_item_img_arrow));
        ImageView onOff = (ImageView) target.findViewById(R.id.im_user_item_img_onoff);
        // The mute row is the only row that shows the on/off image, and the only place m_IvMute is
        // assigned, so the mute handlers depend on initView having run first.
        if (viewId == R.id.item_mute) {
            onOff.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            m_IvMute = onOff;
            changeOnOffStatus(m_IvMute, mImuser.isMute());
        } else if (viewId == R.id.item_clear) {
            onOff.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        } else {
            onOff.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        m_TvTitle = (TextView) view.findViewById(R.id.tv_title);

        View backBtn = view.findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back bypasses onClick, so it still works after isGroupEnable has been
                // cleared.
                ForexApplication.getInstance2()
                        .getNetworkManager()
                        .navigateBack();
            }
        });

        View rightBtn = view.findViewById(R.id.iv_right);
        rightBtn.setVisibility(View.INVISIBLE);

        // The row starts non-clickable with its arrow hidden; onResume and the admin-list result
        // then decide whether the current user may open the group info.
        m_LlGroupInfo = (LinearLayout) view.findViewById(R.id.ll_group_info);
        m_LlGroupInfo.setClickable(false);
        m_LlGroupInfo.setOnClickListener(this);
        m_BtnQuit = (TextView) view.findViewById(R.id.btn_exit_group);
        m_BtnQuit.setOnClickListener(this);
        m_vRightArrow = view.findViewById(R.id.iv_item_arrow);
        m_vRightArrow.setVisibility(View.INVISIBLE);

        initItem(view, R.id.item_group_all_members, R.drawable.chat_member, R.string
                .im_group_members);
        initItem(view, R.id.item_group_invite_member, R.drawable.chat_invite, R.string
                .im_group_invite_members);
        initItem(view, R.id.item_group_qr, R.drawable.code, R.string
                .im_user_item_group_qr);
        initItem(view, R.id.item_mute, R.drawable.icon_mute, R.string.im_user_item_mute);

        initItem(view, R.id.item_abuse, R.drawable.icon_reportabuse, R.string
                .im_user_item_report);
        initItem(view, R.id.item_clear, R.drawable.icon_clearchathisory, R.string
                .im_user_item_clear);

        m_IvGroupAvator = (ImageView) view.findViewById(R.id.iv_group_avator);
        m_IvGroupAvator.setOnClickListener(this);

        m_TvGroupName = (TextView) view.findViewById(R.id.tv_group_name);
        m_TvGroupMember = (TextView) view.findViewById(R.id.tv_group_member_num);

        // Fills the header from the argument's user before any server data has arrived.
        updateView(mImuser);
    }

    private void updateView(IMUser imUser) {
        // For example, a groupMemberNum of 12 shows "12 " followed by the member label.
        m_TvGroupMember.setText(imUser.groupMemberNum + " " + getString(R.string.im_member));
        m_TvGroupName.setText(imUser.username);
        if (m_TvTitle != null) {
            m_TvTitle.setText(imUser.username);
        }

        // The quit label is chosen here only when an avatar URL is present; onResume sets it
        // regardless, based on whether master matches the current user id.
        if (!CommonUtils.StringChecks.isNullOrEmpty(imUser.servingUrl)) {
            ImageLoader.getInstance(ForexApplication.getInstance()).loadImage(imUser.servingUrl, 0, m_IvGroupAvator);

            if (!CommonUtils.StringChecks.isNullOrEmpty(imUser.master) && imUser.master.equals(ForexApplication.getInstance().getCurrentUserId())) {
                m_BtnQuit.setText(R.string.im_group_dismiss_group);
            } else {
                m_BtnQuit.setText(R.string.im_leave_group);
            }

        }

    }

    /**
     * Uses the same view id as goCreateGroupWithPerson; the is_create_group flag set to false
     * tells that screen to add members to this existing group.
     */
    private void inviteGroupMember() {
        Bundle params = new Bundle();
        params.putBoolean("is_create_group", false);
        params.putSerializable("imuser", mImuser);
        BaseApplication.getInstance().getNetworkManager()
                .showView(70012, params,
                        false);
    }

    /**
     * Passes is_create_group as true so the shared screen starts a new group from this one-to-one
     * conversation.
     */
    private void goCreateGroupWithPerson() {
        Bundle params = new Bundle();
        params.putBoolean("is_create_group", true);
        params.putSerializable("imuser", mImuser);
        BaseApplication.getInstance().getNetworkManager()
                .showView(70012, params,
                        false);
    }

    private void showGroupMember() {
        Bundle params = new Bundle();
        params.putSerializable("imuser", mImuser);
        BaseApplication.getInstance().getNetworkManager()
                .showView(70014, params, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects the arguments to hold an IMUser under "imuser"; every later method dereferences
        // mImuser.
        mImuser = (IMUser) args.getSerializable("imuser");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_setting, container,
                false);
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (!isGroupEnable) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ll_group_info) {
            // With the listener removed, further taps on this row are no longer delivered while
            // this view exists, so the info screen opens once per view.
            v.setOnClickListener(null);
            Bundle params = new Bundle();
            params.putSerializable("imuser", mImuser);
            BaseApplication.getInstance().getNetworkManager()
                    .showView(70015, params, false);
        } else if (id == R.id.btn_exit_group) {
            Popup_InfoAlert exitPopup = new Popup_InfoAlert(getActivity());
            // The owner gets the dismiss confirmation and everyone else the leave confirmation;
            // the title reuses the button's current label followed by "?".
            if (!CommonUtils.StringChecks.isNullOrEmpty(mImuser.master) && mImuser.master.equals(ForexApplication.getInstance().getCurrentUserId())) {
                exitPopup.setContent(m_BtnQuit.getText() + "?", getResources()
                                .getString(R.string.im_group_dismiss_group_confirm),
                        getResources().getString(
                                R.string.cancel),
                        getResources().getString(
                                R.string.configuration_coin_confirm_btn));
            } else {
                exitPopup.setContent(m_BtnQuit.getText() + "?", getResources()
                                .getString(R.string.im_group_leave_group_confirm),
                        getResources().getString(
                                R.string.cancel),
                        getResources().getString(
                                R.string.configuration_coin_confirm_btn));
            }

            // Only the confirm button gets a listener, since the cancel slot is null. The exit
            // request is asynchronous: the transition shown here is hidden by the
            // GroupOperationResult handler.
            exitPopup.setOnClick(null, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ForexApplication.getInstance2().getImManager()
                            .getSocialImManager().exitGroup(mImuser.userid);
                    BaseApplication.getInstance().getNetworkManager()
                            .showTransition(false);
                }
            });
            exitPopup.show();
        } else if (id == R.id.item_mute) {
            // The toggle flips before the server answers. For example, tag "false" gives turnOn
            // true, shows the on image and calls muteUser with true; MuteUserResult flips it back
            // if the call for this conversation fails.
            boolean turnOn = !getOnOffStatus(m_IvMute);
            changeOnOffStatus(m_IvMute, turnOn);

            ForexApplication.getInstance2()
                    .getNetworkManager()
                    .showTransition(false);
            ForexApplication.getInstance2().getImManager().getSocialImManager().muteUser(mImuser, turnOn);

            // Only muting is tracked as an analytics event, not unmuting.
            if (turnOn) {
                BaseApplication.getInstance().trackObjectEvent(this, "IM", "Mute", null);
            }

        } else if (id == R.id.item_abuse) {
            Bundle params = new Bundle();
            params.putSerializable("extra_user", mImuser);

            BaseApplication.getInstance()
                    .getNetworkManager()
                    .showView(86027, params, false);
        } else if (id == R.id.item_clear) {

            new ClearHistoryPopup(getActivity()).show(mImuser);

        } else if (id == R.id.iv_group_avator) {
            // A tap on the avatar does nothing when there is no image URL to show.
            if (!CommonUtils.StringChecks.isNullOrEmpty(mImuser.servingUrl)) {
                Bundle params = new Bundle();
                params.putString("userid", mImuser.userid);
                params.putString("picUrl", mImuser.servingUrl);
                BaseApplication.getInstance().getNetworkManager()
                        .showView(85005, params, false);
            }

        } else if (id == R.id.item_group_qr) {
            // Builds a deep link whose scheme is the client version string. Both ids are
            // URL-encoded, so a group id such as "a b" becomes id=a+b, and an & or = inside an id
            // cannot break the query string.
            String code = ForexApplication.getInstance2().getClientVersion() + "://fdt/im/imgroup?id=" +
                    URLEncoder.encode(mImuser.userid) + "&invite=" +
                    URLEncoder.encode(ForexApplication.getInstance2().getCurrentUserId());
            Bundle arg = new Bundle();
            arg.putSerializable("user", mImuser);
            arg.putString("title", getString(R.string.fragment_share_qr_group_title));
            arg.putString("deeplink", code);
            ForexApplication.getInstance2()
                    .getNetworkManager()
                    .showView(87116, arg, false);
        } else if (id == R.id.item_group_all_members) {
            // For a one-to-one conversation these two rows instead open that user's profile or
            // start a new group with them.
            if (mImuser.isGroup) {
                showGroupMember();
            } else {
                ImActions.openUserProfile(mImuser.userid);
            }
        } else if (id == R.id.item_group_invite_member) {
            if (mImuser.isGroup) {
                inviteGroupMember();
            } else {
                goCreateGroupWithPerson();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the arrow, row clickability and quit label from the cached owner before fresh data
        // arrives; the admin-list event may then override the row state.
        if (mImuser.master != null && mImuser.master.equals(ForexApplication.getInstance().getCurrentUserId())) {
            m_vRightArrow.setVisibility(View.VISIBLE);
            m_LlGroupInfo.setClickable(true);
            m_BtnQuit.setText(R.string.im_group_dismiss_group);
        } else {
            m_vRightArrow.setVisibility(View.INVISIBLE);
            m_LlGroupInfo.setClickable(false);
            m_BtnQuit.setText(R.string.im_leave_group);
        }

        // Registers before issuing the two queries so that their result events reach this
        // fragment; onPause unregisters, so results arriving while paused are not handled here.
        ForexApplication.getInstance2().getImManager()
                .getSocialImManager().getEventBus().register(this);

        ForexApplication.getInstance2().getImManager()
                .getSocialImManager().queryGroup(mImuser.userid);
        ForexApplication.getInstance2()
                .getImManager().getSocialImManager().getAllGroupUsers(mImuser.userid);
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2()
                .getImManager().getSocialImManager().getEventBus().unregister(this);
    }

    /**
     * On success, the row is enabled only if the current user appears among items with an identity
     * other than 2, and items that are not IMUser are skipped. On failure, the row is enabled
     * anyway.
     */
    public void onEvent(SocialImManager.GroupAdminListResult data) {
        if (data.success) {
            // The current user may edit the group unless their identity in it is 2
            boolean isAdmin = false;
            for (Object obj : data.items) {
                if (obj instanceof IMUser) {
                    if (((IMUser) obj).userid.equals(ForexApplication.getInstance().getCurrentUserId())) {
                        if (((IMUser) obj).userIdentity != 2) {
                            isAdmin = true;
                            break;
                        }
                    }
                }
            }
            if (isAdmin) {
                m_vRightArrow.setVisibility(View.VISIBLE);
                m_LlGroupInfo.setClickable(true);
            } else {
                m_vRightArrow.setVisibility(View.INVISIBLE);
                m_LlGroupInfo.setClickable(false);
            }
        } else {
            m_vRightArrow.setVisibility(View.VISIBLE);
            m_LlGroupInfo.setClickable(true);
        }
    }

    public void onEvent(SocialImManager.MuteUserResult data) {
        // The transition is hidden on every mute result, including results for other users,
        // because one is shown on each toggle.
        ForexApplication.getInstance2()
                .getNetworkManager()
                .hideTransition();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The toggle is reverted only for a failed result about this conversation; once the
            // fragment is detached, both the toast and the revert are skipped.
            if (mImuser.userid.equals(data.userId) && !data.success) {
                Toast.makeText(activity,
                        R.string.im_user_item_mute_error, Toast.LENGTH_SHORT).show();
                boolean turnOn = !getOnOffStatus(m_IvMute);
                changeOnOffStatus(m_IvMute, turnOn);
            }
        }
    }

    public void onEvent(SocialImManager.GroupOperationResult data) {
        BaseApplication.getInstance().getNetworkManager()
                .hideTransition();

        // On success, the local history and the recent-contact entry are removed and two
        // back-stack entries are popped, leaving this screen. On failure, only the transition is
        // hidden.
        if (data.success) {
            ForexApplication.getInstance2().getImManager()
                    .getMessageManager().clearHistory(mImuser);
            ForexApplication.getInstance2().getImManager()
                    .getMessageManager().deleteRecentContact(mImuser);
            BaseApplication.getInstance().getNetworkManager()
                    .popBackStackCount(2, false);
        }
    }

    public void onEvent(SocialImManager.GroupInfoResult ev) {
        if (ev.success) {
            mImuser = ev.user;
            updateView(mImuser);
            // Resyncs the toggle with the server's mute state, replacing any optimistic flip still
            // shown.
            changeOnOffStatus(m_IvMute, mImuser.isMute());
        } else {
            // Only two codes show a message, but every failure hides the quit button and stops
            // onClick from handling taps.
            switch (ev.code) {
                case 777:
                    PromptToast.showResultMessage(R.string.im_not_group_member, false);
                    break;
                case 778:
                    PromptToast.showResultMessage(R.string.im_group_msg_dismiss, false);
                    break;
            }
            m_BtnQuit.setVisibility(View.GONE);
            isGroupEnable = false;
        }
    }

}
