/*
 * Turns IM messages and team or chat-room notification attachments into display strings built from
 * localized resources. messageText sends team messages that carry an attachment through
 * notificationTextFor and buildNotificationText, which picks a per-type builder from the
 * notification type; other messages use their plain content. Builders fill resource strings with
 * names from displayName and resolveName: the cached "you" label, the stored IMUser name, or the
 * raw accid. joinNames turns a list of accounts into a comma-separated name string after making
 * sure the user store is loaded.
 */
package com.gallerex.thridparty.im;

import android.content.Context;
import android.text.TextUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.database.ImProvider;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;

import java.util.List;

public class NotificationTextFormatter {

    /**
     * Filled lazily by resolveName on first use and reused afterwards, so later lookups never
     * reload the string resource.
     */
    private static String cachedYouLabel = null;

    /**
     * Returns a fixed unsupported-notice text when the attachment is null or of a type not handled
     * below.
     */
    public static String chatRoomNoticeText(ChatRoomMessage message) {
        String content = "unsupport notice message";
        ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();
        if (attachment != null) {
            String targetNames = "";
            if (attachment.getTargetNicks() != null) {
                // Nicknames are joined with commas and no spaces, e.g. [Ann, Bo] gives "Ann,Bo"; a
                // null list leaves the names empty.
                for (String nick : attachment.getTargetNicks()) {
                    if (!"".equals(targetNames)) {
                        targetNames += "," + nick;
                    } else {
                        targetNames = nick;
                    }
                }
            }

            switch (attachment.getType()) {
                // Adding and removing a mute share one resource string, as do the two temporary
                // mute types.
                case ChatRoomMemberMuteAdd:
                case ChatRoomMemberMuteRemove:
                    return targetNames + " " + BaseApplication.getInstance().
                            getResources().getString(R.string.chatroom_had_mute_ever);
                case ChatRoomMemberTempMuteAdd:
                case ChatRoomMemberTempMuteRemove:
                    return targetNames + " " + BaseApplication.getInstance().
                            getResources().getString(R.string.chatroom_had_mute_oneday);
                default:
                    return content;
            }
        }

        return content;
    }

    /**
     * 计算消息的显示文本内容
     */
    public static String messageText(IMMessage message) {
        StringBuilder stringBuilder = new StringBuilder();

        message.getMsgType().getSendMessageTip();
        // Only team messages that carry an attachment are treated as notifications; every other
        // message shows its content.
        if (message.getSessionType() == SessionTypeEnum.Team && message.getAttachment() != null) {
            stringBuilder.append(notificationTextFor(message, message.getSessionId()));
        } else {
            stringBuilder.append(message.getContent());
        }

        return stringBuilder.toString();
    }

    /**
     * 通知消息文本
     */
    public static String notificationTextFor(IMMessage message, String currentUserId) {
        // The session id is passed on as the team id, and the attachment is cast to
        // NotificationAttachment.
        return notificationText(message.getSessionId(), message.getFromAccount(),
                (NotificationAttachment) message.getAttachment());
    }

    private static String adminAddText(MemberChangeAttachment attachment) {
        Context ctx = BaseApplication.getInstance();
        String targetString = joinNames(attachment.getTargets(), null);

        @SuppressWarnings("deprecation")
        String text = ctx.getString(R.string.im_group_msg_admin_add, targetString);
        return text;
    }

    private static String inviteText(MemberChangeAttachment attachment, String currentUserId) {
        Context ctx = BaseApplication.getInstance();
        @SuppressWarnings("deprecation")
        String text;
        // The inviter's account, passed in as currentUserId, is left out of the target names.
        String targetString = joinNames(attachment.getTargets(), currentUserId);

        text = ctx.getString(R.string.im_group_msg_invite_someone, targetString);
        return text;
    }

    public static String displayName(String accid) {
        return NotificationTextFormatter.resolveName(accid, BaseApplication.getInstance().getLanguage());
    }

    /**
     * Returns the cached "you" label when accid equals currentUserId; otherwise the stored user's
     * name (empty if that name is null), or the raw accid when no user is stored.
     */
    private static String resolveName(String accid, String currentUserId) {
        String name;
        if (accid != null && accid.equals(currentUserId)) {
            if (NotificationTextFormatter.cachedYouLabel == null) {
                NotificationTextFormatter.cachedYouLabel = BaseApplication.getInstance().getString(R.string.im_you);
            }

            name = NotificationTextFormatter.cachedYouLabel;
        } else {
            IMUser user = ImProvider.getUser(accid);
            if (user != null) {
                name = (user.username != null) ? user.username : "";

            } else {
                name = accid;
            }
        }

        return name;
    }

    public static String notificationText(String sessionId, String fromId, NotificationAttachment attachment) {
        return buildNotificationText(sessionId, fromId, attachment);
    }

    private static String joinNames(List<String> accounts, String currentUserId) {
        // Makes sure the user store is loaded before any name is looked up.
        ForexApplication.getInstance2().getDataManager().getUserStore().ensureLoaded();
        StringBuilder stringBuilder = new StringBuilder();
        for (String account : accounts) {

            // An empty or null currentUserId excludes nobody; e.g. accounts [a, b, c] with
            // currentUserId b yield displayName(a) + "," + displayName(c), and an empty list
            // yields "".
            if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(account)) {

            } else {
                stringBuilder.append(displayName(account)).append(",");
            }

        }

        // drop the trailing comma
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    private static String adminRemoveText(MemberChangeAttachment attachment) {
        Context ctx = BaseApplication.getInstance();
        String targetString = joinNames(attachment.getTargets(), null);
        @SuppressWarnings("deprecation")
        String text = ctx.getString(R.string.im_group_msg_admin_remove, targetString);
        return text;
    }

    private static String kickoutText(MemberChangeAttachment attachment, String currentUserId) {
        Context ctx = BaseApplication.getInstance();
        // Null is passed here, so every target is named, unlike in inviteText.
        String targetString = joinNames(attachment.getTargets(), null);
        return ctx.getString(R.string.im_group_msg_kickout_someone, targetString);
    }

    private static String leaveText(String fromAccount) {
        Context ctx = BaseApplication.getInstance();
        return ctx.getString(R.string.im_group_msg_leave, displayName(fromAccount));
    }

    /**
     * Each known team notification type goes to its own builder, and member-change types are cast
     * to MemberChangeAttachment; any other type becomes the sender's name followed by an
     * unknown-message text.
     */
    private static String buildNotificationText(String tid, String fromId, NotificationAttachment attachment) {
        String text;
        switch (attachment.getType()) {
            case InviteMember:
                text = inviteText((MemberChangeAttachment) attachment, fromId);
                break;
            case KickMember:
                text = kickoutText((MemberChangeAttachment) attachment, fromId);
                break;
            case LeaveTeam:
                text = leaveText(fromId);
                break;
            case DismissTeam:
                text = dismissText(fromId);
                break;
            case AddTeamManager:
                text = adminAddText((MemberChangeAttachment) attachment);
                break;
            case RemoveTeamManager:
                text = adminRemoveText((MemberChangeAttachment) attachment);
                break;
            case UpdateTeam:
                // UpdateTeam always produces the name-change text, which names only the sender.
                text = updateNameText(fromId);
                break;

            default:
                text = displayName(fromId) + ": unknown message";
        }

        return text;
    }

    private static String dismissText(String fromAccount) {
        Context ctx = BaseApplication.getInstance();
        return ctx.getString(R.string.im_group_msg_dismiss_group, displayName(fromAccount));
    }

    private static String updateNameText(String fromAccount) {
        Context ctx = BaseApplication.getInstance();
        return ctx.getString(R.string.im_group_msg_update_name, displayName(fromAccount));
    }

}
