/*
 * Base of the IM message service. It keeps the recent contacts by user id, the unread counts and
 * the user's teams, and posts the event classes below on the bus it inherits from EventBusOwner.
 * Subclasses fill recentContacts and teams and call notifyContactsChanged after a change, which
 * recounts the unread totals and posts an UnreadChangedEvent. The contact map and team list are
 * concurrent collections, so getNotificationCount and getTeamList can read them while a subclass
 * updates them. Sending, loading, deleting and chat-room work are abstract and left to the
 * implementation.
 */
package com.gallerex.thridparty.im;

import android.app.Activity;
import android.content.Intent;

import com.gallerex.core.EventBusOwner;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.MainActivity;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.FDTRecentContact;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.MessageItem;
import com.gallerex.thridparty.im.emotion.model.Emotion;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM message service (implemented by ImServiceImpl over the IM SDK) and the events it posts on
 * its own bus: recent contacts with their unread counts, the user's teams, and the messages of the
 * open chat.
 */
public abstract class IMEvents extends EventBusOwner {

    /**
     * Stage of a single chat message, carried in an ImMessageEvent.
     */
    public enum MsgKind {
        RECIEVE, SENDING, SENDED, ERROR
    }

    public static class ImMessageEvent {
        public final ChatMessage message;
        public final MsgKind kind;

        public ImMessageEvent(ChatMessage message, MsgKind kind) {
            this.message = message;
            this.kind = kind;
        }
    }

    /**
     * A batch of chat messages from one query; direction is the SDK's query direction, so a
     * receiver can tell older batches from newer ones.
     */
    public static class ImGroupEvent {
        public final List<ChatMessage> messages;
        public final boolean end;
        public final QueryDirectionEnum direction;

        public ImGroupEvent(List<ChatMessage> messages, boolean end, QueryDirectionEnum direction) {
            this.messages = messages;
            this.end = end;
            this.direction = direction;
        }
    }

    /** A message of the open chat was handled (deleted, or a notification acted on). */
    public static class ImConnectEvent {
        public final ChatMessage message;
        public final boolean success;

        public ImConnectEvent(ChatMessage message, boolean success) {
            this.message = message;
            this.success = success;
        }
    }

    public static class ContactsAddedEvent {
        public final List<FDTRecentContact> contacts;

        public ContactsAddedEvent(List<FDTRecentContact> contacts) {
            this.contacts = contacts;
        }
    }

    public static class ContactsRefreshEvent {
        public final String tag;
        public final List<FDTRecentContact> contacts;

        public ContactsRefreshEvent(String tag, List<FDTRecentContact> contacts) {
            this.tag = tag;
            this.contacts = contacts;
        }
    }

    public static class ContactUpdateEvent {
        public final FDTRecentContact contact;

        public ContactUpdateEvent(FDTRecentContact contact) {
            this.contact = contact;
        }
    }

    public static class EnterChatroomResult {
        public final boolean success;
        public final int code;
        public final ChatRoomMember member;

        public EnterChatroomResult(boolean success, int code, ChatRoomMember member) {
            this.success = success;
            this.code = code;
            this.member = member;
        }
    }

    /** A unified notification arrived. */
    public static class MessageReceivedEvent {
        public final ChatMessage message;

        public MessageReceivedEvent(ChatMessage message) {
            this.message = message;
        }
    }

    /**
     * Carries the counts as notifyContactsChanged leaves them: the total of unread messages and
     * the number of contacts with any unread.
     */
    public static class UnreadChangedEvent {
        public final int unreadTotal;
        public final int unreadSessions;

        public UnreadChangedEvent(int unreadTotal, int unreadSessions) {
            this.unreadTotal = unreadTotal;
            this.unreadSessions = unreadSessions;
        }
    }

    /** Recent contacts by user id. */
    protected Map<String, FDTRecentContact> recentContacts = new ConcurrentHashMap<>();
    /**
     * notifyUnreadChanged posts these as they stand, so a subclass that sets them directly must do
     * so before calling it.
     */
    protected int unreadTotal;
    protected int unreadSessions;
    /**
     * CopyOnWriteArrayList iteration works on a snapshot, so getTeamList is unaffected by teams
     * being replaced during the loop.
     */
    protected List<Team> teams = new CopyOnWriteArrayList<>();

    public static boolean isConnected() {
        // Reads the SDK's current status; any state other than LOGINED, including one still
        // logging in, counts as not connected.
        return NIMClient.getStatus() == StatusCode.LOGINED;
    }

    /** After a sent message the chat list reloads on its next display. */
    public static void markMessageSent() {
        // The key spelling must match wherever the flag is read back.
        PrefCache.getInstance().putCache("im_need_refres", "need_refresh");
    }

    protected void notifyUnreadChanged() {
        getEventBus().post(new UnreadChangedEvent(unreadTotal, unreadSessions));
    }

    /** Recounts the unread totals from the recent contacts after the list changed. */
    protected void notifyContactsChanged() {
        int total = 0;
        int sessions = 0;
        for (FDTRecentContact contact : recentContacts.values()) {
            // Social contacts count toward neither total; with unread 3, 0 and 2 plus a Social
            // contact with 5, total is 5 and sessions is 2.
            if (contact.getUserType2() == IMUser.UserType.Social) continue;
            int unread = contact.getUnreadCount();
            total += unread;
            if (unread > 0) sessions++;
        }
        unreadTotal = total;
        unreadSessions = sessions;
        notifyUnreadChanged();
    }

    /**
     * The base only reposts the stored totals without recounting; the user argument is not used
     * here.
     */
    protected void onUnreadMessage(IMUser user) {
        notifyUnreadChanged();
    }

    public int getNotificationCount(IMUser user) {
        // Gives 0 for users not among the recent contacts; user itself must not be null because
        // its userid is read.
        FDTRecentContact contact = recentContacts.get(user.userid);
        return contact != null ? contact.getUnreadCount() : 0;
    }

    /**
     * Activity opened from notifications; a subclass may return another.
     */
    protected Class<? extends Activity> getNotificationActivity() {
        return MainActivity.class;
    }

    /** The user's teams as contacts (newest first, as loaded). */
    public List<FDTRecentContact> getTeamList() {
        List<FDTRecentContact> list = new ArrayList<>();
        for (Team team : teams) {
            // Each team becomes an IMUser with the team id as its id and the team name as
            // username; the contact gets an empty text, the team's creation time and zeros for the
            // two counts.
            IMUser user = new IMUser(team.getId(), true);
            user.username = team.getName();
            list.add(new FDTRecentContact(user, "", team.getCreateTime(), 0, 0));
        }
        return list;
    }

    /**
     * No-op by default; ImEvent.setLoginStatus calls it with Kickoff, so a subclass overrides it
     * to react.
     */
    protected void onConnectStateChanged(ImConnectManager.ConnectState state) {
    }

    public abstract void handleNotificationIntent(Intent intent);

    public abstract void sendWelcomeMessage(IMUser.UserType type);

    public abstract void clearUnread(IMUser user);

    public abstract void loadOlderMessages(IMUser user, MessageItem item);

    public abstract void loadNewerMessages(IMUser user, MessageItem item);

    public abstract void sendEmotion(IMUser user, Emotion emotion);

    public abstract void sendImage(IMUser user, File file);

    public abstract void sendAudio(IMUser user, File file, long time);

    public abstract void sendText(IMUser user, String text, List<String> userList, List<String> pushContentList);

    public abstract void saveText(IMUser user, String msgContent, boolean isComing);

    public abstract void saveBlockMessage(IMUser user, boolean isMute);

    public abstract void deleteMessage(ChatMessage msg);

    /**
     * Deletes one message at a time in list order through deleteMessage, so any events come from
     * the subclass for each message.
     */
    public void deleteMessages(List<ChatMessage> messages) {
        for (ChatMessage msg : messages) {
            deleteMessage(msg);
        }
    }

    public abstract void loadRecentContacts(String tag);

    public abstract void enterChatRoom(String roomId, String nick);

    public abstract void exitChatRoom(String roomId);

    public abstract void registerObservers(boolean register);

    public abstract void clearAll();

    public abstract void clearHistory(IMUser user);

    public abstract void replaceNotificationText(String oldText, String newText);

    public abstract void setChattingAccountAll();

    public abstract void setChattingAccount(IMUser user);

    public abstract void clearChattingAccount();

    public abstract void deleteRecentContact(IMUser user);

    public abstract void saveServiceWelcomeMessage();
}
