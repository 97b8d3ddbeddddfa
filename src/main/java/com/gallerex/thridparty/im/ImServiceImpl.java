/*
 * Bridges the app's chat layer to the NetEase NIM SDK for one-to-one, team and chat-room
 * conversations, turning SDK messages and recent contacts into the app's ChatMessage and
 * FDTRecentContact objects and posting them as events on the event bus. Send methods build an SDK
 * message, post it at once as SENDING, then hand it to the SDK; the registered status observers
 * later post SENDED or ERROR for the same message and may trigger a service auto-reply. Incoming
 * messages, recent-contact changes and custom notifications arrive through the six observers
 * switched on or off together by registerObservers. History is read through local queries that can
 * fall back to server pulls, and every result passes through the dispatch methods, which drop
 * UUIDs recorded in ignoredMessageUuids. The unread counters, the recentContacts map and the
 * static lastSyncTime are inherited or shared state that several of these paths update.
 */
package com.gallerex.thridparty.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.control.WebView.WebViewUtil;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.AddFriendAttachment;
import com.gallerex.thridparty.im.Data.AlertAndTradeAttachment;
import com.gallerex.thridparty.im.Data.BlockUserAttachment;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.CustomMsgAttachment;
import com.gallerex.thridparty.im.Data.Custom.CusMsg;
import com.gallerex.thridparty.im.Data.Custom.MultiGraphicTextCusMsg;
import com.gallerex.thridparty.im.Data.Custom.UnifyNotificationCusMsg;
import com.gallerex.thridparty.im.Data.EmotionMsgAttachment;
import com.gallerex.thridparty.im.Data.FDTRecentContact;
import com.gallerex.thridparty.im.Data.GraphicTextMsgAttachment;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.ImAudioMessage;
import com.gallerex.thridparty.im.Data.ImageMsgAttachment;
import com.gallerex.thridparty.im.Data.MessageItem;
import com.gallerex.thridparty.im.Data.NotificationMsgAttachment;
import com.gallerex.thridparty.im.Data.SystemMessage;
import com.gallerex.thridparty.im.Data.UnifyNotificationMsgAttachment;
import com.gallerex.thridparty.im.action2.ImActions;
import com.gallerex.thridparty.im.database.ImProvider;
import com.gallerex.thridparty.im.emotion.model.Emotion;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ImServiceImpl extends IMEvents {
    private static final Pattern MENTION_PATTERN = Pattern.compile("<a href=['\"][^:]+://[^<>]+userid=([^<>]+)['\"]>@([^<>]+)</a>");
    /**
     * Used as a concurrent set of message UUIDs (values are placeholder objects) that
     * dispatchHistory and dispatchChatRoomHistory leave out of history results. It is filled by
     * the two receive observers and by deleteMessage, and emptied by clearAll.
     */
    private ConcurrentHashMap<String, Object> ignoredMessageUuids = new ConcurrentHashMap();
    /**
     * Receives send-status changes for P2P and team messages sent through MsgService. Only success
     * and fail are handled, and both end in autoReply, so a failed message to the service account
     * can still produce the auto-reply text.
     */
    private Observer<IMMessage> sendStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // Converted only for the audio debug log; the events below convert the message again.
            ChatMessage tmp = convertMessage(message, MsgKind.SENDED);
            if(tmp instanceof ImAudioMessage) {
                LogUtils.debug("imaudio", "m_observerSend " + ((ImAudioMessage)tmp).getPath() + " " + message.getAttachStatus());
            }
            // On success the sent marker is set before the SENDED event is posted, and analytics
            // record the outcome per message type.
            if (message.getStatus() == MsgStatusEnum.success) {
                IMEvents.markMessageSent();
                getEventBus().post(new ImMessageEvent(convertMessage(message, MsgKind.SENDED), MsgKind.SENDED));

                if (message.getMsgType() == MsgTypeEnum.text) {
                    // String.matches needs the whole content to be a single symbol link, so a
                    // symbol tag with surrounding text is counted as "Send", not "Tag".
                    if (message.getContent() != null && message.getContent().matches("<a href=['\"][^:]+://[^<>]+symbolid=([^<>]+)['\"]>\\$([^<>]+)</a>")) {
                        BaseApplication.getInstance().trackScreenEvent(AppDefine.AnalyticsClass.Fragment_IM_Message, "IM", "Tag", null);
                    } else {
                        BaseApplication.getInstance().trackScreenEvent(AppDefine.AnalyticsClass.Fragment_IM_Message, "IM", "Send", null);
                    }
                }else if (message.getMsgType() == MsgTypeEnum.image) {
                    BaseApplication.getInstance().trackScreenEvent(  AppDefine.AnalyticsClass.Fragment_IM_Message,  "IM", "SendPicture",  "Success" );
                }

                autoReply(message);
            } else if (message.getStatus() == MsgStatusEnum.fail) {
                getEventBus().post(new ImMessageEvent(convertMessage(message, MsgKind.ERROR), MsgKind.ERROR));

                if (message.getMsgType() == MsgTypeEnum.image) {
                    BaseApplication.getInstance().trackScreenEvent( AppDefine.AnalyticsClass.Fragment_IM_Message,  "IM", "SendPicture", "Fail" );
                }
                autoReply(message);
            }
        }
    };
    /**
     * Chat-room counterpart of sendStatusObserver: it posts SENDED or ERROR for messages sent
     * through ChatRoomService and calls autoReply, without the per-type analytics.
     */
    private Observer<ChatRoomMessage> chatRoomStatusObserver = new Observer<ChatRoomMessage>() {
        @Override
        public void onEvent(ChatRoomMessage message) {
            if (message.getStatus() == MsgStatusEnum.success) {
                IMEvents.markMessageSent();
                getEventBus().post(new ImMessageEvent(convertMessage(message, MsgKind.SENDED), MsgKind.SENDED));
                autoReply(message);
            } else if (message.getStatus() == MsgStatusEnum.fail) {
                getEventBus().post(new ImMessageEvent(convertMessage(message, MsgKind.ERROR), MsgKind.ERROR));
                autoReply(message);
            }
        }
    };

    /**
     * Handles every incoming P2P and team message batch from the SDK. Custom attachments are
     * routed first (ignore markers, alert manager, unify-notification events), then unread and
     * tracking logic runs, and finally each message is posted as a RECIEVE event.
     */
    private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messageList) {
            Iterator iterator = messageList.iterator();
            while (iterator.hasNext()) {
                IMMessage it = (IMMessage) iterator.next();
                // Only custom messages carrying a parsed attachment are inspected; a null
                // attachment skips this routing but the message is still posted below.
                if (it.getMsgType() == MsgTypeEnum.custom && it.getAttachment() != null) {
                    if (it.getAttachment() instanceof NotificationMsgAttachment) {
                        NotificationMsgAttachment attachment = (NotificationMsgAttachment) it.getAttachment();
                        String uuid = attachment.getTargetId();
                        // A notification attachment whose work type is 1 marks its target message
                        // UUID so that later history loads hide that target message, not this
                        // notification.
                        if (uuid != null && attachment.getWorkType() == 1) {
                            ignoredMessageUuids.put(uuid, new Object());
                        }
                    } else if (it.getAttachment() instanceof AlertAndTradeAttachment) {
                        AlertAndTradeAttachment attachment = (AlertAndTradeAttachment) it.getAttachment();
                        DataManager.getInstance().getAlertManager().onEvent(attachment);
                    } else if (it.getAttachment() instanceof UnifyNotificationMsgAttachment) {
                        // Unify notifications get an extra MessageReceivedEvent in addition to the
                        // generic ImMessageEvent posted at the end of the loop.
                        ChatMessage msg = convertMessage(it, MsgKind.RECIEVE);
                        getEventBus().post(new MessageReceivedEvent(msg));
                    }
                }

                // The unread callback fires only for incoming messages whose SDK status is unread;
                // the success branch below is a separate case and never overlaps it.
                if (it.getDirect() == MsgDirectionEnum.In && it.getStatus() == MsgStatusEnum.unread) {
                    IMUser toUser = new IMUser(it.getSessionId(), it.getSessionType() == SessionTypeEnum.Team);
                    onUnreadMessage(toUser);
                }

                // The tracking label is chosen from the session's user type; Price maps to
                // "PriceAlert", while Trade and LiveTrade both map to "TradeAlert".
                if (it.getDirect() == MsgDirectionEnum.In && it.getStatus() == MsgStatusEnum.success) {
                    IMUser toUser = new IMUser(it.getSessionId(), it.getSessionType() == SessionTypeEnum.Team);
                    String typeTrack = null;

                    if (toUser.getUserType() == IMUser.UserType.Price) {
                        typeTrack = "PriceAlert";
                    } else if (toUser.getUserType() == IMUser.UserType.Trade) {
                        typeTrack = "TradeAlert";
                    } else if (toUser.getUserType() == IMUser.UserType.LiveTrade) {
                        typeTrack = "TradeAlert";
                    }
                    else if (toUser.getUserType() == IMUser.UserType.Social) {
                        // This continue skips the mention check and also the ImMessageEvent at the
                        // end of the loop, so successful incoming Social messages are never posted
                        // from here.
                        continue;
                    }


                    // Remember group sessions in which the current user was mentioned
                    if (it.getSessionType() == SessionTypeEnum.Team
                            && it.getContent() != null) {
                        Matcher m = MENTION_PATTERN.matcher(it.getContent());
                        while (m.find()) {
                            if (ForexApplication.getInstance2().getLanguage().equals(m.group(1))) {
                                // The preference holds a comma-joined list of session ids;
                                // starting from null and receiving mentions in sessions 7 and 9
                                // gives ",7" and then ",7,9". clearUnread removes an entry by
                                // replacing ",<id>" with an empty string. Each matching mention
                                // appends again, so one message that mentions the user twice adds
                                // the session twice.
                                String count = PrefCache.getInstance().getAccountPref("IM_GROUPCHAT_NOTIFY");

                                if (count == null) {
                                    count = "";
                                }

                                count = count + "," + it.getSessionId();
                                PrefCache.getInstance().putAccountPref("IM_GROUPCHAT_NOTIFY", count);
                            }
                        }
                    }


                    if (typeTrack != null) {
                        ForexApplication.getInstance2().trackImEvent("Receive", typeTrack);
                    }
                }

                // Passing SENDED here does not mark the message as sent: convertMessage replaces
                // the kind with RECIEVE for incoming messages and with ERROR or SENDING for
                // matching statuses.
                getEventBus().post(new ImMessageEvent(convertMessage(it, MsgKind.SENDED), MsgKind.RECIEVE));
            }
        }
    };
    /**
     * Chat-room receive path: it drops the chat-room notifications filtered below and repeats the
     * ignore-marker and alert routing of messageObserver, but it has no unify-notification,
     * mention or tracking handling.
     */
    private Observer<List<ChatRoomMessage>> chatRoomMessageObserver = new Observer<List<ChatRoomMessage>>() {
        @Override
        public void onEvent(List<ChatRoomMessage> messageList) {
            Iterator iterator = messageList.iterator();
            while (iterator.hasNext()) {
                ChatRoomMessage it = (ChatRoomMessage) iterator.next();

                // Only the four mute-related notification types are kept; isFilteredNotification
                // reports every other chat-room notification as filtered.
                NotificationType[] types = {
                        NotificationType.ChatRoomMemberMuteAdd,
                        NotificationType.ChatRoomMemberMuteRemove,
                        NotificationType.ChatRoomMemberTempMuteAdd,
                        NotificationType.ChatRoomMemberTempMuteRemove
                };
                if (isFilteredNotification(it, types)) {
                    continue;
                }

                if (it.getMsgType() == MsgTypeEnum.custom && it.getAttachment() != null) {
                    if (it.getAttachment() instanceof NotificationMsgAttachment) {
                        NotificationMsgAttachment attachment = (NotificationMsgAttachment) it.getAttachment();
                        String uuid = attachment.getTargetId();
                        if (uuid != null && attachment.getWorkType() == 1) {
                            ignoredMessageUuids.put(uuid, new Object());
                        }
                    } else if (it.getAttachment() instanceof AlertAndTradeAttachment) {
                        AlertAndTradeAttachment attachment = (AlertAndTradeAttachment) it.getAttachment();
                        DataManager.getInstance().getAlertManager().onEvent(attachment);
                    }
                }

                if (it.getDirect() == MsgDirectionEnum.In && it.getStatus() == MsgStatusEnum.unread) {
                    IMUser toUser = new IMUser(it.getSessionId(), it.getSessionType() == SessionTypeEnum.Team);
                    onUnreadMessage(toUser);
                }

                getEventBus().post(new ImMessageEvent(convertMessage(it, MsgKind.SENDED), MsgKind.RECIEVE));
            }
        }
    };
    /**
     * Merges SDK recent-contact changes into the recentContacts map and keeps the unread totals in
     * step incrementally, posting one ContactUpdateEvent per kept contact.
     */
    private Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> list) {
            LogUtils.error("imlog", "IMMessage - RecentContact : " + list.size());
            // The local user table is read once per batch and handed to convertRecentContact,
            // which builds a placeholder user when an id is missing.
            Map<String, IMUser> localUsers = ImProvider.getChatUsers();
            ConnectManager.TradeMode mode = ConnectManager.TradeMode.getTradeMode();
            boolean isLiveMode = mode.isLiveMode();
            boolean isTradeMode = mode.isTraderMode();
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                RecentContact tmp = (RecentContact) iterator.next();
                FDTRecentContact chatContact = convertRecentContact(tmp, localUsers.get(tmp.getContactId()));

                // Visibility depends on the trade mode: Trade contacts are hidden in live mode,
                // LiveTrade contacts unless live and not trader mode, TraderMode contacts unless
                // trader mode, and Social contacts always. Hidden contacts leave the map and
                // counters untouched.
                if ((chatContact.getUserType2() == IMUser.UserType.Trade && isLiveMode)
                        || (chatContact.getUserType2() == IMUser.UserType.LiveTrade && (isTradeMode || !isLiveMode))
                        || (chatContact.getUserType2() == IMUser.UserType.TraderMode && !isTradeMode)
                        || chatContact.getUserType2() == IMUser.UserType.Social) {
                    continue;
                }


                // For a known contact only the difference is applied: an old unread of 3 and a new
                // one of 1 subtracts 2 from unreadTotal, and the session count changes only when
                // the unread crosses zero, for example 0 to 2 adds one unread session and 2 to 0
                // removes one.
                if (recentContacts.containsKey(chatContact.getUser().userid)) {
                    int oldUnread = recentContacts.get(chatContact.getUser().userid).getUnreadNumber();
                    int newUnread = chatContact.getUnreadNumber();

                    unreadTotal += (newUnread - oldUnread);

                    if (oldUnread <= 0 && newUnread > 0) {
                        unreadSessions++;
                    } else if (oldUnread > 0 && newUnread <= 0) {
                        unreadSessions--;
                    }
                } else {
                    int newUnread = chatContact.getUnreadNumber();
                    unreadTotal += newUnread;

                    if (newUnread > 0) {
                        unreadSessions++;
                    }
                }

               // The entry is replaced after the counters are adjusted, because the old unread
               // value is read from the previous entry above.
               recentContacts.put(chatContact.getUser().userid, chatContact);
                // Listeners are notified once per contact rather than once per batch.
                notifyUnreadChanged();


                getEventBus().post(new ContactUpdateEvent(chatContact));
            }
        }
    };
    /**
     * Turns SDK custom notifications into Android system notifications. The content must be JSON
     * with a non-empty "deeplink" and the push text must be non-empty; disabled notifications,
     * muted senders and Social senders show nothing.
     */
    private Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            if (message == null || !NotificationSettings.isNotificationEnabled()) {
                return;
            }

            String pushContent = message.getApnsText();
            String defaultContent = message.getContent();
            String from = message.getFromAccount();


            LogUtils.error("imlog", "CustomNotification : " + defaultContent + " pushContent: " + pushContent);
            ForexApplication app = ForexApplication.getInstance2();
            IMUser fromUser = app.getImManager().getSocialImManager().findUser(from);
            if (fromUser != null && fromUser.isMute()) {
                return;
            }

            String deepLink = null;
            boolean isExpanded;

            try {
                // If the content is not JSON, deepLink stays null and the empty check below
                // returns. optString gives an empty string for a missing key, which returns in the
                // same way.
                JSONObject jsonObj = new JSONObject(defaultContent);
                deepLink = jsonObj.optString("deeplink");
                // Only an "expand" value of exactly 1 selects the big-text style; a missing key
                // gives 0 and a normal notification.
                isExpanded = 1 == jsonObj.optInt("expand");
            } catch (Exception e) {
                isExpanded = false;
            }

            if (TextUtils.isEmpty(pushContent)
                    || TextUtils.isEmpty(deepLink)) {
                return;
            }


            String scheme = ForexApplication.getInstance().getClientVersion() + "://fdt/im";
            if (fromUser == null) {
                // An unknown sender still gets a notification, built from a bare IMUser holding
                // only the account id.
                fromUser = new IMUser(from);
            }

            String title = app.getResources().getString(R.string.app_name);
            // The pending count comes from the inherited getNotificationCount; an expanded
            // notification always counts as 1 so it keeps its own link.
            int postCount = getNotificationCount(fromUser);

            if (fromUser.getUserType() == IMUser.UserType.Social) {
                return;
            }

            if (isExpanded) {
                postCount = 1;
            } else if (fromUser.getUserType() == IMUser.UserType.Social) {
                postCount++;
            }

            // Several pending notifications open the chat instead of the pushed link
            if (postCount > 1) {
                if (fromUser.getUserType() == IMUser.UserType.Social) {
                    deepLink = scheme + "/socialcenter";
                } else {
                    deepLink = scheme + "/imchat?userid=" + URLEncoder.encode(fromUser.userid);
                }
                title = title + String.format("(%d)", postCount);
            } else {
                deepLink = DeepLinkRouter.normalizeScheme(deepLink);
            }

            BitmapDrawable bm = (BitmapDrawable) app.getResources().getDrawable(R.drawable.ic_launcher);

            try {
                // The extras "im_e_deeplink" and "im_e_from" are read back by handleDeepLinkIntent
                // when the user taps the notification.
                Intent notificationIntent = new Intent(app, getNotificationActivity());
                notificationIntent.putExtra("im_e_deeplink", deepLink);
                notificationIntent.putExtra("im_e_from", fromUser);

                // The same getNotificationId value is used as the PendingIntent request code and
                // as the notify id. FLAG_UPDATE_CURRENT makes a later notification with that id
                // replace the extras of the earlier intent, so the tap opens the latest link.
                PendingIntent conIntent = PendingIntent.getActivity(app, ImBaseManager.getNotificationId(fromUser, isExpanded, message.getTime()), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(app).setContentIntent(conIntent).
                        setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setAutoCancel(true);


                if (isExpanded) {
                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(pushContent);
                    style.setBigContentTitle(title);
                    style.setSummaryText(pushContent);
                    builder.setStyle(style);
                } else {
                    builder.setContentText(pushContent);
                }
                notification = builder.build();

                // Default sound and vibration are added after build() so they are combined with
                // whatever defaults the builder set.
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;


                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(ImBaseManager.getNotificationId(fromUser, isExpanded, message.getTime()), notification);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Time of the last full contact verification in milliseconds; it is static, so every instance
     * shares it. Zero forces the next loadRecentContacts to verify, which is why clearAll and a
     * kickoff reset it.
     */
    private static long lastSyncTime = 0;

    /**
     * Builds the list entry for one recent contact. The display text is chosen by the custom
     * attachment type, notification messages use the formatter, image messages are shown as the
     * localized photo label, and a missing local user is replaced by a placeholder.
     */
    private FDTRecentContact convertRecentContact(RecentContact msg, IMUser user) {
        String content = msg.getContent();
        String subTitle = null;
        // Stays Unknown for non-custom messages and for custom attachments that are not CusMsg;
        // its integer value is stored in the contact.
        CusMsg.CustomType customType = CusMsg.CustomType.Unknown;
        if (msg.getMsgType() == MsgTypeEnum.custom) {
            // Each case casts the attachment to the class matching its declared custom type, so
            // the type reported by getCustomType must agree with the attachment class.
            if (msg.getAttachment() instanceof CusMsg) {
                CusMsg contact = (CusMsg) msg.getAttachment();
                customType = contact.getCustomType();
                switch (customType) {
                    case AddFriendRequest:
                        content = ((AddFriendAttachment) contact).getText();
                        break;
                    case Notification:
                        NotificationMsgAttachment attachment = (NotificationMsgAttachment) contact;
                        content = attachment.getContent();
                        subTitle = attachment.getMessage();
                        break;
                    case AlertAndTrade:
                        AlertAndTradeAttachment alertAndTradeAttachment = (AlertAndTradeAttachment) contact;
                        content = alertAndTradeAttachment.buildDisplayText();
                        break;
                    case BlockUser:
                        BlockUserAttachment blockUser = (BlockUserAttachment) contact;
                        content = blockUser.getValue2();
                        break;
                    case EmotionMessage:
                        EmotionMsgAttachment emotion = (EmotionMsgAttachment) contact;
                        // Emotions are shown as their message name in brackets, for example
                        // "[smile]".
                        content = "[" + emotion.getMsg() + "]";
                        break;
                    case GraphicText:
                        GraphicTextMsgAttachment graphic = (GraphicTextMsgAttachment) contact;
                        content = graphic.getItem().title;
                        break;
                    case MultiGraphicText:
                        MultiGraphicTextCusMsg multiGraphic = (MultiGraphicTextCusMsg) contact;
                        content = multiGraphic.getItem().title;
                        break;
                    case UnifyNotification:
                        UnifyNotificationCusMsg unfifyNotification = (UnifyNotificationCusMsg) contact;
                        content = unfifyNotification.getContent2();
                        break;
                    default:
                        break;
                }
            }
        }

        if (msg.getMsgType() == MsgTypeEnum.notification) {
            // Notification messages replace any content chosen above and are reported with the
            // Notification custom type.
            content = NotificationTextFormatter.notificationText(msg.getContactId(), msg.getFromAccount(), (NotificationAttachment) msg.getAttachment());
            customType = CusMsg.CustomType.Notification;
        }

        // When the contact is not in the local table, the username shown is the last sender's
        // account. For a team the group details are requested so that a later refresh can show the
        // real name.
        if (user == null) {
            boolean isGroup = msg.getSessionType() == SessionTypeEnum.Team ? true : false;
            user = new IMUser(msg.getContactId(), isGroup);
            user.username = msg.getFromAccount();
            if (isGroup) {
                ForexApplication.getInstance2().getImManager().getSocialImManager().queryGroup(msg.getContactId());
            }
        }
        FDTRecentContact recentContact = new FDTRecentContact(user,
                content, msg.getTime(), msg.getUnreadCount(), customType.getValue());

        // Checked after construction so that an image message shows the localized photo label
        // whatever content was chosen above.
        if (msg.getAttachment() != null && msg.getAttachment() instanceof ImageAttachment) {
            recentContact.setContent(ForexApplication.getInstance2().getString(R.string.im_msg_photo));
        }
        recentContact.setSubtitle(subTitle);
        recentContact.setSummary(msg.getFromAccount());
        return recentContact;
    }

    /**
     * Picks the ChatMessage subclass for an SDK message; it is used for both IMMessage and
     * ChatRoomMessage, the second only changing how notification text is built.
     */
    private ChatMessage convertMessage(IMMessage msg, MsgKind type) {
        boolean needPin = true;

        // The SDK state overrides the caller's kind: incoming gives RECIEVE, a failed outgoing
        // message gives ERROR, a sending one gives SENDING, and only other outgoing states keep
        // the kind passed in.
        if (msg.getDirect() == MsgDirectionEnum.In) {
            type = MsgKind.RECIEVE;
        } else if (msg.getStatus() == MsgStatusEnum.fail) {
            type = MsgKind.ERROR;
        } else if (msg.getStatus() == MsgStatusEnum.sending) {
            type = MsgKind.SENDING;
        }

        ChatMessage chatMessage = null;
        if (msg.getMsgType() == MsgTypeEnum.custom) {
            if (msg.getAttachment() instanceof CusMsg) {
                CusMsg contact = (CusMsg) msg.getAttachment();
                switch (contact.getCustomType()) {
                    case AddFriendRequest:
                        chatMessage = new AddFriendAttachment(msg, type);
                        break;
                    case Notification:
                        chatMessage = new NotificationMsgAttachment(msg, type);
                        break;
                    case AlertAndTrade:
                        chatMessage = new AlertAndTradeAttachment(msg, type);
                        break;
                    case BlockUser:
                        chatMessage = new BlockUserAttachment(msg, type);
                        break;
                    case EmotionMessage:
                        chatMessage = new EmotionMsgAttachment(msg, type);
                        break;
                    case GraphicText:
                        chatMessage = new GraphicTextMsgAttachment(msg, type);
                        break;
                    case MultiGraphicText:
                        // MultiGraphicText is wrapped in CustomMsgAttachment, not in a class of
                        // its own.
                        chatMessage = new CustomMsgAttachment(msg, type);
                        break;
                    case UnifyNotification:
                        chatMessage = new UnifyNotificationMsgAttachment(msg, type);
                        break;
                    default:
                        break;
                }

                // The UUID is copied only for custom types; a custom type without a case, or a
                // custom attachment that is not a CusMsg, leaves chatMessage null and falls
                // through to the plain ChatMessage below.
                if (chatMessage != null) {
                    chatMessage.setUuid(msg.getUuid());
                }
            }
        } else if (msg.getMsgType() == MsgTypeEnum.image) {
            chatMessage = new ImageMsgAttachment(msg, type);
        } else if (msg.getMsgType() == MsgTypeEnum.audio) {
            chatMessage = new ImAudioMessage(msg, type);
        } else if (msg.getMsgType() == MsgTypeEnum.notification) {
            String content = null;
            if (msg instanceof ChatRoomMessage) {
                content = NotificationTextFormatter.chatRoomNoticeText((ChatRoomMessage) msg);
                chatMessage = new SystemMessage(msg.getUuid(), msg.getTime(), msg, msg.getFromAccount(), msg.getSessionId(), content);
            } else {
                content = NotificationTextFormatter.messageText(msg);
                chatMessage = new SystemMessage(msg.getUuid(), msg.getTime(), msg, msg.getFromAccount(), msg.getSessionId(), content);
            }
        }

        // The fallback covers text and any type not handled above; it is marked read only when the
        // SDK status is read.
        if (chatMessage == null) {
            chatMessage = new ChatMessage(msg.getUuid(), type, msg.getContent(), msg.getTime(),
                    msg.getFromAccount(), msg.getSessionId(), msg.getStatus() == MsgStatusEnum.read, msg);
            // Text messages are never pinned, and every other fallback message is pinned because
            // needPin is always true.
            chatMessage.setPinned(msg.getMsgType() == MsgTypeEnum.text ? false : needPin);
        }

        return chatMessage;
    }

    /**
     * Adds the locally saved auto-reply text to the conversation after a message to the
     * customer-service account settles. Reply text and period come from cached preferences; a
     * missing or badly formed value throws and the exception is swallowed, so no reply is saved.
     */
    private void autoReply(IMMessage msg) {
        String fromTo = msg.getSessionId();
        if (TextUtils.isEmpty(fromTo)) {
            return;
        }

        if (fromTo.equals(ImActions.getServiceUserId())) {
            // 客服信息的自动回复
            String autoReplyText = PrefCache.getInstance().getPref("KEY_AUTO_REPLY_TEXT", PrefConstants.cacheName, null);
            String autoReplyPeriodBegin = PrefCache.getInstance().getPref("KEY_AUTO_REPLY_START", PrefConstants.cacheName, null);
            String autoReplyPeriodEnd = PrefCache.getInstance().getPref("KEY_AUTO_REPLY_END", PrefConstants.cacheName, null);

            try {
                // Times are read as "HH?MM", taking characters 0-1 and 3-4, so "09:30" becomes 930
                // and "18:00" becomes 1800.
                int begin = Integer.parseInt(autoReplyPeriodBegin.substring(0, 2)) * 100 + Integer.parseInt(autoReplyPeriodBegin.substring(3, 5));
                int end = Integer.parseInt(autoReplyPeriodEnd.substring(0, 2)) * 100 + Integer.parseInt(autoReplyPeriodEnd.substring(3, 5));
                Calendar now = Calendar.getInstance();
                int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
                int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
                // Calendar.DAY_OF_WEEK starts with Sunday as 1; after the shift Monday is 1 and
                // Sunday is 7, so 6 and 7 are Saturday and Sunday.
                if (--dayOfWeek == 0) {
                    dayOfWeek = 7;
                }

                boolean isWeekend = dayOfWeek == 6 || dayOfWeek == 7;

                // Replies on weekends and inside the configured period, which may wrap past midnight
                boolean isTimeOut = true;

                if (isWeekend) {
                    isTimeOut = true;
                } else if (begin <= end) {
                    if (time < begin || time >= end) {
                        isTimeOut = false;
                    }
                } else {
                    if (time >= begin && time < 2400 || time < end && time >= 0) {
                        isTimeOut = true;
                    } else {
                        isTimeOut = false;
                    }
                }

                if (isTimeOut) {
                    // The reply is saved locally as an incoming unread message from the service
                    // account; nothing is sent to the server.
                    saveText(new IMUser(fromTo), autoReplyText, true);
                }
            } catch (Exception ex) {


            }
        }
    }

    /**
     * The push payload carries a deep link that opens this chat on the receiver's side; for groups
     * the target is the group id, otherwise the value of getLanguage().
     */
    private void attachDeeplink(IMMessage msg, IMUser user) {
        Map<String, Object> data = new HashMap<>();
        data.put("deeplink", ForexApplication.getInstance().getClientVersion() + "://fdt/im/imchat?userid=" + getPushTarget(user));
        msg.setPushPayload(data);
    }

    /**
     * A new config is set each time, so any earlier config on the message is replaced; nickname
     * push is always off and push itself follows the flag.
     */
    private void setPushEnabled(IMMessage msg, boolean isEnabled) {
        CustomMessageConfig mc = new CustomMessageConfig();
        mc.enablePushNick = false;
        mc.enablePush = isEnabled;
        msg.setConfig(mc);
    }

    /**
     * Chat-room history pages are always posted as QUERY_OLD results; mute notifications are kept,
     * other chat-room notifications are dropped, as are ignored UUIDs and notification attachments
     * flagged as deleted.
     */
    private void dispatchChatRoomHistory(List<ChatRoomMessage> historyList, boolean end) {
        List<ChatMessage> resultMessageList = new ArrayList<>();
        Iterator iterator = historyList.iterator();
        while (iterator.hasNext()) {
            ChatRoomMessage it = (ChatRoomMessage) iterator.next();
            NotificationType[] types = {
                    NotificationType.ChatRoomMemberMuteAdd,
                    NotificationType.ChatRoomMemberMuteRemove,
                    NotificationType.ChatRoomMemberTempMuteAdd,
                    NotificationType.ChatRoomMemberTempMuteRemove
            };
            if (isFilteredNotification(it, types)) {
                continue;
            }
            if (ignoredMessageUuids.containsKey(it.getUuid())) {
                continue;
            }
            if (it.getMsgType() == MsgTypeEnum.custom) {
                MsgAttachment attachment = it.getAttachment();
                if (attachment instanceof NotificationMsgAttachment) {
                    // The deleted flag is set by deleteMessage, which rewrites the attachment
                    // before updating the message in the SDK.
                    boolean lastModifyReduced = ((NotificationMsgAttachment) attachment).isMsgDelete();
                    if (lastModifyReduced) {
                        continue;
                    }
                }
            }
            resultMessageList.add(convertMessage(it, MsgKind.SENDED));
        }
        getEventBus().post(new ImGroupEvent(resultMessageList, end, QueryDirectionEnum.QUERY_OLD));
    }

    /**
     * Same filtering as the chat-room version without the notification-type check, and the
     * caller's direction is passed through so the UI can tell older pages from newer ones.
     */
    private void dispatchHistory(List<IMMessage> historyList, boolean end, QueryDirectionEnum queryDirectionEnum) {
        List<ChatMessage> resultMessageList = new ArrayList<>();
        Iterator iterator = historyList.iterator();
        while (iterator.hasNext()) {
            IMMessage message = (IMMessage) iterator.next();
            if (ignoredMessageUuids.containsKey(message.getUuid())) {
                continue;
            }
            if (message.getMsgType() == MsgTypeEnum.custom) {
                MsgAttachment attachment = message.getAttachment();
                if (attachment instanceof NotificationMsgAttachment) {
                    boolean lastModifyReduced = ((NotificationMsgAttachment) attachment).isMsgDelete();
                    if (lastModifyReduced) {
                        continue;
                    }
                }
            }

            resultMessageList.add(convertMessage(message, MsgKind.SENDED));
        }
        getEventBus().post(new ImGroupEvent(resultMessageList, end, queryDirectionEnum));
    }

    // Chat room notifications are filtered out unless their type is one of the given types
    private boolean isFilteredNotification(ChatRoomMessage message, NotificationType[] types) {
        // Anything that is not a chat-room notification is never filtered.
        if (message == null || message.getAttachment() == null || !(message.getAttachment() instanceof ChatRoomNotificationAttachment)) {
            return false;
        }
        boolean isKnownType = false;
        ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();
        if (attachment != null) {
            for (NotificationType type : types) {
                if (attachment.getType() == type) {
                    isKnownType = true;
                }
            }
            if (!isKnownType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a tap on a notification built by customNotificationObserver. It returns true when
     * the intent carried both extras and was handled, false otherwise or when anything throws.
     */
    private boolean handleDeepLinkIntent(Intent intent) {
        try {
            if (intent != null) {
                String deepLink = intent.getStringExtra("im_e_deeplink");
                IMUser from = (IMUser) intent.getSerializableExtra("im_e_from");
                if (!TextUtils.isEmpty(deepLink) && from != null) {
                    String updatedDeepLink = DeepLinkRouter.normalizeScheme(deepLink);

                    // Trade-type senders are redirected to the portfolio page, and the method
                    // returns before clearing the unread count of that conversation.
                    if (handleTradeDeepLink(from.userid, updatedDeepLink)) {
                        return true;
                    }

                    ForexApplication.getInstance2().getImManager().getMessageManager().clearUnread(from);

                    updatedDeepLink = DeepLinkRouter.normalizeScheme(updatedDeepLink);
                    // App links containing "://fdt" are stored in the "DeepLink" cache entry; any
                    // other link is opened through WebViewUtil.
                    if (!TextUtils.isEmpty(updatedDeepLink) && updatedDeepLink.contains("://fdt")) {
                        PrefCache.getInstance().putCache("DeepLink", updatedDeepLink);
                    } else {
                        WebViewUtil.startIntentView(updatedDeepLink);
                    }

                    return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Keeps push text below 100 characters: a body of 100 or more characters is cut to its first
     * 99, while 99 or fewer pass unchanged.
     */
    private String truncateText(String body) {
        if (!TextUtils.isEmpty(body) && body.length() >= 100) {
            return body.substring(0, 99);
        }
        return body;
    }

    /**
     * Returns true and stores the portfolio link only when the link is an app link and the user id
     * equals the value of the Trade, LiveTrade or TraderMode user type.
     */
    private boolean handleTradeDeepLink(String userId, String deepLink) {
        boolean needUpdate = false;

        if (!TextUtils.isEmpty(deepLink)
                && deepLink.contains("://fdt")
                &&
                (userId.equals(IMUser.UserType.Trade.getValue())
                        || userId.equals(IMUser.UserType.LiveTrade.getValue())
                        || userId.equals(IMUser.UserType.TraderMode.getValue()))) {

            needUpdate = true;
            PrefCache.getInstance().putCache("DeepLink", ForexApplication.getInstance2().getClientVersion() + "://fdt/portfolioaccount");
        }


        return needUpdate;
    }

    private SessionTypeEnum toSessionType(IMUser user) {
        return user.isGroup ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
    }

    /**
     * The recipient's push link points back at the sender: for P2P chats the value of
     * getLanguage() is used, for groups the group id.
     */
    private static String getPushTarget(IMUser user) {
        return user.isGroup ? user.userid : ForexApplication.getInstance2().getLanguage();
    }

    /**
     * The prefix is the current account's name followed by a colon whatever the target user, so a
     * push reads like "Name:hello".
     */
    private String getPushPrefix(IMUser user) {
        return getSelfName() + ":";
    }


    /**
     * Only the exact string "1" enables push; null or any other value disables it.
     */
    private boolean needsPush(IMUser user) {
        return "1".equals(user.isNeedPush);
    }

    /**
     * Syncs server history for a conversation. The newest local message is looked up first: if one
     * exists, up to 80 newer messages are pulled from it up to now; otherwise up to 30 older ones
     * are pulled from an empty anchor at time 0. Both failure callbacks do nothing.
     */
    private void pullHistory(IMUser user) {
        final IMMessage anchor = MessageBuilder.createEmptyMessage(user.userid, toSessionType(user), 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 1, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> anchors) {
                if (anchors != null && anchors.size() > 0) {
                    NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchors.get(0), System.currentTimeMillis(), 80, QueryDirectionEnum.QUERY_NEW, true);
                } else {
                    NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchor, 0, 30, QueryDirectionEnum.QUERY_OLD, true);
                }
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    /**
     * Callback for local history queries that, when the local page is empty, can fall back to a
     * server pull. Every path ends in exactly one dispatchHistory call with the original
     * direction.
     */
    class QueryResultCallback implements RequestCallback<List<IMMessage>> {
        private IMMessage queryMessage;
        private IMUser queryUser;
        private QueryDirectionEnum queryDirection;
        /**
         * True only for loadOlderMessages calls made with an existing anchor item;
         * loadNewerMessages always passes false.
         */
        private boolean fallbackToRemote;

        public QueryResultCallback(IMMessage message, IMUser user, QueryDirectionEnum direction, boolean fallback) {
            this.queryMessage = message;
            this.queryUser = user;
            this.queryDirection = direction;
            this.fallbackToRemote = fallback;
        }

        @Override
        public void onSuccess(List<IMMessage> recentMessages) {
            // The end flag is true only when nothing more exists: the server pull returned an
            // empty list, or there was no fallback. Failures report an empty page with end false.
            if (recentMessages.size() == 0) {
                final IMMessage anchor = queryMessage;
                // Nothing stored locally: older messages are pulled from the server
                if (queryDirection != QueryDirectionEnum.QUERY_NEW && fallbackToRemote) {
                    NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchor, 0, 100, queryDirection, true).setCallback(new RequestCallback<List<IMMessage>>() {
                        @Override
                        public void onSuccess(List<IMMessage> messages) {
                            if (messages.size() == 0) {
                                dispatchHistory(messages, true, queryDirection);
                            } else {
                                dispatchHistory(messages, false, queryDirection);
                            }
                        }

                        @Override
                        public void onFailed(int i) {
                            LogUtils.error("imlog", "Message History : onFailed");
                            dispatchHistory(Collections.EMPTY_LIST, false, queryDirection);
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            LogUtils.error("imlog", "Message History : onException");
                            dispatchHistory(Collections.EMPTY_LIST, false, queryDirection);
                        }
                    });
                } else {
                    dispatchHistory(Collections.EMPTY_LIST, true, queryDirection);
                }
            } else {
                // A non-empty local page is posted with end false, so the caller asks again and an
                // empty page later ends paging.
                dispatchHistory(recentMessages, false, queryDirection);
                IMMessage firstMessage = recentMessages.get(recentMessages.size() - 1);
            }
        }

        @Override
        public void onFailed(int i) {
            LogUtils.error("imlog", "Message Local : onFailed");
            dispatchHistory(Collections.EMPTY_LIST, false, queryDirection);
        }

        @Override
        public void onException(Throwable throwable) {
            LogUtils.error("imlog", "Message Local : onException");
            dispatchHistory(Collections.EMPTY_LIST, false, queryDirection);
        }
    }

    /**
     * Replaces the cached team list with the server's list, leaving out teams the user deleted
     * locally and ordering the rest by creation time, newest first. An empty or null server list
     * leaves the cached teams untouched.
     */
    private void loadTeamList() {
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> teams, Throwable exception) {
            }

            @Override
            public void onSuccess(List<Team> teams) {
                super.onSuccess(teams);
                if (teams != null && teams.size() != 0) {
                    ImServiceImpl.this.teams.clear();

                    Set<String> localDelTeams = PrefCache.getInstance().getDeletedTeams();
                    List<Team> localToRemove = new ArrayList<>();
                    for(String localId : localDelTeams) {
                        for(Team t : teams) {
                            if(t.getId().equals(localId)) {
                                localToRemove.add(t);
                                break;
                            }
                        }
                    }
                    //从远端删除本地删除的群组
                    teams.removeAll(localToRemove);

                    //最新创建的排在最上面
                    if(teams.size() > 1) {
                        // The raw Comparator delegates to compareTeams, which returns -1 when the
                        // first team is newer, so larger create times come first.
                        Collections.sort(teams, new Comparator() {
                            public int compareTeams(Team team1, Team team2) {
                                return team1.getCreateTime() < team2.getCreateTime() ? 1 : (team1.getCreateTime() == team2.getCreateTime() ? 0 : -1);
                            }

                            @Override
                            public int compare(Object obj1, Object obj2) {
                                return compareTeams((Team)obj1, (Team)obj2);
                            }
                        });
                    }

                    ImServiceImpl.this.teams.addAll(teams);
                    if (ImServiceImpl.this.teams.size() > 0) {
                        // ContactsAddedEvent is posted only when at least one team remains after
                        // the deleted ones are removed.
                        getEventBus().post(new ContactsAddedEvent(getTeamList()));
                    }
                }
            }
        });
    }

    /**
     * Falls back to the account id itself (the value of getLanguage()) when the local user table
     * has no entry for it.
     */
    private String getSelfName() {
        String userId = BaseApplication.getInstance().getLanguage();
        IMUser self = ImProvider.getUser(userId);
        return self != null ? self.username : userId;
    }


    @Override
    public void handleNotificationIntent(Intent intent) {
        if (intent != null) {
            try {
                if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                    ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
                    if (messages != null && messages.size() > 0) {
                        String scheme = ForexApplication.getInstance().getClientVersion() + "://fdt/im";

                        int preCount = messages.size();
                        if (preCount > 1) {
                            PrefCache.getInstance().putCache("DeepLink", scheme);
                        } else if (preCount == 1) {
                            IMUser from = new IMUser(messages.get(0).getSessionId());

                            if (from.getUserType() == IMUser.UserType.Social) {
                                String deepLink = scheme + "/socialcenter";
                                PrefCache.getInstance().putCache("DeepLink", deepLink);
                            } else {
                                String deepLink = scheme + "/imchat?userid=" + URLEncoder.encode(from.userid);
                                PrefCache.getInstance().putCache("DeepLink", deepLink);
                            }

                            String trackName = null;
                            if (from.getUserType() == IMUser.UserType.Normal) {
                                // Normal users whose id starts with "fxm" are tracked by their id,
                                // other normal users as "Customer", and every other user type as
                                // "System".
                                trackName = from.userid.startsWith("fxm") ? from.userid : "Customer";
                            } else {
                                trackName = "System";
                            }

                            BaseApplication.getInstance().trackScreenEvent(AppDefine.AnalyticsClass.Fragment_IM, "IM", "OpenApp", trackName);
                        }
                    }
                } else {
                    handleDeepLinkIntent(intent);
                }
            } catch (Exception e) {

            }
        }
    }

    //发送Welcome Msg
    @Override
    public void sendWelcomeMessage(final IMUser.UserType type) {
        // Checks for one local message from an empty anchor and saves the welcome text only when
        // the conversation is empty, so repeated calls add nothing. User types other than Trade,
        // LiveTrade, TraderMode and Price get no message.
        final IMUser welcomeUser = new IMUser(type.getValue());
        final IMMessage anchor = MessageBuilder.createEmptyMessage(welcomeUser.userid, toSessionType(welcomeUser), 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 1, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> anchors) {
                if (anchors == null || anchors.size() == 0) {
                    if (type == IMUser.UserType.Trade) {
                        ForexApplication.getInstance2().getImManager().getMessageManager().saveText(welcomeUser, ForexApplication.getInstance2().getResources().getString(R.string.im_msg_trade_welcome), true);
                    } else if (type == IMUser.UserType.LiveTrade || type == IMUser.UserType.TraderMode) {
                        ForexApplication.getInstance2().getImManager().getMessageManager().saveText(welcomeUser, ForexApplication.getInstance2().getResources().getString(R.string.im_msg_live_trade_welcome), true);
                    } else if (type == IMUser.UserType.Price) {
                        ForexApplication.getInstance2().getImManager().getMessageManager().saveText(welcomeUser, ForexApplication.getInstance2().getResources().getString(R.string.im_msg_price_welcome), true);
                    }
                }
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    @Override
    public void clearUnread(IMUser user) {
        // Clears the SDK count and cancels the notification id built with expanded false and time
        // 0, so an expanded notification, which is built with its own flag and time, is not
        // cancelled here.
        NIMClient.getService(MsgService.class).clearUnreadCount(user.userid, toSessionType(user));
        NotificationManager nm = (NotificationManager) ForexApplication.getInstance2().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(ImBaseManager.getNotificationId(user, false, 0));

        FDTRecentContact recentContact = recentContacts.get(user.userid);
        if (recentContact != null) {
            int currentUnread = recentContact.getUnreadCount();

            // Social contacts are left out of the totals, matching the recent-contact observer,
            // which never adds them.
            if (currentUnread > 0 && recentContact.getUserType2() != IMUser.UserType.Social) {
                unreadTotal -= currentUnread;
                unreadSessions--;
            }
            recentContact.clearUnread();

            //Modify  "IM_GROUPCHAT_NOTIFY"
            String tmpStr = PrefCache.getInstance().getAccountPref("IM_GROUPCHAT_NOTIFY");
            if (tmpStr != null) {
                if (tmpStr.contains(recentContact.getUser().userid)) {
                    // Removes every ",<id>" occurrence from the mention list, for example ",7,9"
                    // becomes ",9" when session 7 is cleared.
                    tmpStr = tmpStr.replace("," + recentContact.getUser().userid, "");
                    PrefCache.getInstance().putAccountPref("IM_GROUPCHAT_NOTIFY", tmpStr);
                }

            }

        }
        // Called even when the contact is not in the map, so listeners refresh in every case.
        notifyUnreadChanged();
    }

    //分页
    @Override
    public void loadOlderMessages(IMUser user, MessageItem item) {
        // Chat rooms page by timestamp through the chat-room history API, starting from 0 when no
        // item is given. Other sessions query up to 100 older local messages and may fall back to
        // the server only when an anchor item exists.
        if (user != null && user.isChatroom) {
            long timestamp = item != null ? item.getTimestamp() : 0L;
            loadChatRoomHistory(user.userid, timestamp);
        } else {
            boolean useBaseMessage = false;
            IMMessage anchor;
            if (item == null) {
                anchor = MessageBuilder.createEmptyMessage(user.userid, toSessionType(user), 0);
            } else {
                useBaseMessage = true;
                // The item's extra must be the SDK IMMessage it was converted from; convertMessage
                // stores that message in every ChatMessage it builds.
                anchor = (IMMessage) item.getExtra();
            }
            NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 100, false).setCallback(new QueryResultCallback(anchor, user, QueryDirectionEnum.QUERY_OLD, useBaseMessage));
        }
    }

    @Override
    public void sendEmotion(IMUser user, Emotion emotion) {
        // Chat rooms use their own sender, with no push text, deep link or push config.
        if (user != null && user.isChatroom) {
            sendChatRoomEmotion(user, emotion);
        } else {
            EmotionMsgAttachment attachment = new EmotionMsgAttachment(emotion);
            IMMessage msg = MessageBuilder.createCustomMessage(user.userid, toSessionType(user), attachment);
            msg.setPushContent(truncateText(getPushPrefix(user) + "[" + emotion.getName() + "]"));
            attachDeeplink(msg, user);
            setPushEnabled(msg, needsPush(user));
            // The SENDING event is posted before sendMessage so the UI shows the message at once;
            // sendStatusObserver later posts SENDED or ERROR for it.
            getEventBus().post(new ImMessageEvent(convertMessage(msg, MsgKind.SENDING), MsgKind.SENDING));
            NIMClient.getService(MsgService.class).sendMessage(msg, false);
            ForexApplication.getInstance2().trackImEvent("Send", "Message");
        }
    }

    @Override
    public void sendImage(IMUser user, File file) {
        if (user != null && user.isChatroom) {
            sendChatRoomImage(user, file);
        } else {
            IMMessage msg = MessageBuilder.createImageMessage(user.userid, toSessionType(user), file);
            String push = ForexApplication.getInstance().getString(R.string.im_msg_push_image);
            msg.setPushContent(truncateText(getPushPrefix(user) + push));
            setPushEnabled(msg, needsPush(user));
            attachDeeplink(msg, user);
            getEventBus().post(new ImMessageEvent(convertMessage(msg, MsgKind.SENDING), MsgKind.SENDING));
            NIMClient.getService(MsgService.class).sendMessage(msg, false);
            ForexApplication.getInstance2().trackImEvent("Send", "Message");
        }
    }

    @Override
    public void sendAudio(IMUser user, File file, long time) {
        // Unlike the other send methods, audio has no chat-room branch and does not record the
        // "Send" analytics event.
        IMMessage msg = MessageBuilder.createAudioMessage(user.userid, toSessionType(user), file, time);
        String push = ForexApplication.getInstance().getString(R.string.im_msg_push_audio);
        msg.setPushContent(truncateText(getPushPrefix(user) + push));
        setPushEnabled(msg, needsPush(user));
        LogUtils.error("imrecord", "IMMessage - SendID : " + msg.getUuid());
        attachDeeplink(msg, user);
        getEventBus().post(new ImMessageEvent(convertMessage(msg, MsgKind.SENDING), MsgKind.SENDING));
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
    }

    /**
     * Chat-room text carries no push text, deep link or push config, unlike P2P and team text.
     */
    public void sendChatRoomText(IMUser user, String text) {
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomTextMessage(user.userid, text);
        getEventBus().post(new ImMessageEvent(convertMessage(msg, MsgKind.SENDING), MsgKind.SENDING));
        NIMClient.getService(ChatRoomService.class).sendMessage(msg, false);
        ForexApplication.getInstance2().trackImEvent("Send", "Message");
    }

    @Override
    public void sendText(IMUser user, String text, List<String> userList, List<String> pushContentList) {
        if (user != null && user.isChatroom) {
            sendChatRoomText(user, text);
        } else {
            IMMessage msg = MessageBuilder.createTextMessage(user.userid, toSessionType(user), text);
            // Html.fromHtml strips the mention markup for push text, so "<a href='…'>@Sam</a> hi"
            // is pushed as "Name:@Sam hi" after the sender prefix.
            if (text != null) {
                if (userList == null || userList.size() <= 0) {
                    msg.setPushContent(truncateText(getPushPrefix(user) + Html.fromHtml(text).toString()));
                    setPushEnabled(msg, needsPush(user));
                } else {
                    // When mentioned users are given, forced push is sent to exactly those ids,
                    // and the message's own push config is left as built instead of being set from
                    // needsPush. A null text skips both branches, so the message keeps its default
                    // push settings.
                    MemberPushOption option = new MemberPushOption();
                    option.setForcePush(true);
                    option.setForcePushContent(truncateText(getPushPrefix(user) + Html.fromHtml(text).toString()));

                    List<String> pushList = new ArrayList<>();
                    for (String id : userList) {
                        pushList.add(id);
                    }
                    option.setForcePushList(pushList);

                    msg.setMemberPushOption(option);
                }
            }

            LogUtils.error("imlog", "IMMessage - SendID : " + msg.getUuid());
            attachDeeplink(msg, user);
            getEventBus().post(new ImMessageEvent(convertMessage(msg, MsgKind.SENDING), MsgKind.SENDING));
            NIMClient.getService(MsgService.class).sendMessage(msg, false);
            ForexApplication.getInstance2().trackImEvent("Send", "Message");
        }
    }

    @Override
    public void saveText(IMUser user, String msgContent, boolean isComing) {

        IMMessage message;
        if (isComing) {
            if (ForexApplication.getInstance2().getLanguage() == null) {
                return;
            }

            message = MessageBuilder.createTextMessage(user.userid, toSessionType(user), msgContent);
            message.setFromAccount(user.userid);
            message.setDirect(MsgDirectionEnum.In);
            message.setStatus(MsgStatusEnum.unread);

            getEventBus().post(new ImMessageEvent(convertMessage(message, MsgKind.RECIEVE), MsgKind.RECIEVE));
        } else {

            message = MessageBuilder.createTextMessage(user.userid, toSessionType(user), msgContent);
        }
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);

    }

    @Override
    @Deprecated
    public void saveBlockMessage(IMUser user, boolean isMute) {
        BlockUserAttachment attachment = new BlockUserAttachment(isMute);
        IMMessage msg = MessageBuilder.createCustomMessage(user.userid, toSessionType(user), attachment);
        setPushEnabled(msg, needsPush(user));
        NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
    }

    @Override
    public void deleteMessage(ChatMessage msg) {
        if (msg != null) {
            Object extra = msg.getExtra();
            if (extra != null) {
                IMMessage removeMessage = (IMMessage) extra;
                if (removeMessage.getMsgType() == MsgTypeEnum.custom) {
                    MsgAttachment attachment = removeMessage.getAttachment();
                    if (attachment instanceof NotificationMsgAttachment) {
                        NotificationMsgAttachment newAttachment = new NotificationMsgAttachment();
                        newAttachment.copyFrom((NotificationMsgAttachment) attachment);
                        newAttachment.setMsgDelete(true);
                        removeMessage.setAttachment(newAttachment);
                    }
                }
                NIMClient.getService(MsgService.class).deleteChattingHistory(removeMessage);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(removeMessage);
                getEventBus().post(new ImMessageEvent(convertMessage(removeMessage, MsgKind.SENDED), MsgKind.SENDED));
                ignoredMessageUuids.put(removeMessage.getUuid(), new Object());
            }
            getEventBus().post(new ImConnectEvent(msg, true));
        }
    }

    @Override
    protected void onConnectStateChanged(ImConnectManager.ConnectState state) {
        super.onConnectStateChanged(state);
        if (state == ImConnectManager.ConnectState.Kickoff) {
            lastSyncTime = 0;
        }
    }

    @Override
    public void loadRecentContacts(final String tag) {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int i, List<RecentContact> recentContacts, Throwable throwable) {
                LogUtils.error("imlog", "onResult - i = " + i);
                LogUtils.error("imlog", "onResult - recentContacts.size() = " + (recentContacts != null ? recentContacts.size() : recentContacts));
                LogUtils.error("imlog", "onResult - throwable = " + throwable);
            }

            @Override
            public void onSuccess(List<RecentContact> recentContacts) {
                super.onSuccess(recentContacts);
                // The map is cleared but the unread counters are not recomputed here; the
                // observer's incremental updates are the only code in this class that adjusts them
                // from contact data.
                ImServiceImpl.this.recentContacts.clear();
                long current = System.currentTimeMillis();
                boolean shouldCheck = current - lastSyncTime > 15 * 60 * 1000;
                // The timestamp is taken only when a check runs, so calls within 15 minutes of the
                // last check skip the verification.
                if (shouldCheck) {
                    lastSyncTime = current;
                }


                Map<String, IMUser> localUsers = ImProvider.getChatUsers();
                List<FDTRecentContact> resultList = new ArrayList<>();
                ConnectManager.TradeMode mode = ConnectManager.TradeMode.getTradeMode();
                boolean isLiveMode = mode.isLiveMode();
                boolean isTradeMode = mode.isTraderMode();

                List<String> unverifyList = new ArrayList<>();
                Set<String> localDelTeams = PrefCache.getInstance().getDeletedTeams();
                for (RecentContact contact : recentContacts) {
                    IMUser user = localUsers.get(contact.getContactId());
                    FDTRecentContact chatContact = convertRecentContact(contact, user);

                    // Same trade-mode filter as recentContactObserver, except that Social contacts
                    // are kept here.
                    if ((chatContact.getUserType2() == IMUser.UserType.Trade && isLiveMode)
                            || (chatContact.getUserType2() == IMUser.UserType.LiveTrade && (isTradeMode || !isLiveMode))
                            || (chatContact.getUserType2() == IMUser.UserType.TraderMode && !isTradeMode)) {
                        continue;
                    }


                    // Team contacts are never sent for user-info verification; P2P contacts are
                    // sent when unknown locally, or all of them during a periodic check.
                    if (contact.getSessionType() != SessionTypeEnum.Team) {
                        if (user == null || shouldCheck) {
                            unverifyList.add(contact.getContactId());
                        }
                    }
                    resultList.add(chatContact);
                   ImServiceImpl.this.recentContacts.put(chatContact.getUser().userid, chatContact);

                    // A group still among the recent contacts no longer counts as deleted locally
                    if (chatContact.getUser().isGroup) {
                        LogUtils.error("team", "contact:" + chatContact.getUser().userid);
                        for(String localId : localDelTeams) {
                            if(chatContact.getUser().userid.equals(localId)) {
                                localDelTeams.remove(localId);
                                break;
                            }
                        }
                    }
                }
                PrefCache.getInstance().saveDeletedTeams(localDelTeams);


                notifyContactsChanged();


                if (shouldCheck) {
                    ForexApplication.getInstance2().getImManager().getSocialImManager().refreshAll();
                    pullHistory(new IMUser(IMUser.UserType.Social.getValue()));
                }

                if (unverifyList.size() > 0) {
                    ForexApplication.getInstance2().getImManager().getSocialImManager().getUserInfoList(unverifyList);
                }

                getEventBus().post(new ContactsRefreshEvent(tag, resultList));
                loadTeamList();

            }

            @Override
            public void onFailed(int i) {
                super.onFailed(i);
                LogUtils.error("imlog", "onFailed - " + i);
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                LogUtils.error("imlog", throwable.toString());
            }
        });
    }

    /**
     * Fetches up to 100 chat-room messages starting at startTime and posts them through
     * dispatchChatRoomHistory, with end true when the page is empty. A null list or a failure
     * posts nothing.
     */
    public void loadChatRoomHistory(String roomId, long startTime) {
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(roomId, startTime, 100).setCallback(new RequestCallback<List<ChatRoomMessage>>() {
            @Override
            public void onSuccess(List<ChatRoomMessage> messages) {
                if (messages != null) {
                    if (messages.size() == 0) {
                        dispatchChatRoomHistory(messages, true);
                    } else {
                        dispatchChatRoomHistory(messages, false);
                    }
                }
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }

    @Override
    public void enterChatRoom(final String roomId, String nick) {
        LogUtils.debug("imroom", "netease enterChatroom");
        EnterChatRoomData data = new EnterChatRoomData(roomId);
        if (!TextUtils.isEmpty(nick)) {
            data.setNick(nick);
        }

        // The nick is set only when non-empty, so otherwise the SDK's default nick is used.
        NIMClient.getService(ChatRoomService.class).enterChatRoom(data).setCallback(new RequestCallback<EnterChatRoomResultData>() {
            @Override
            public void onSuccess(EnterChatRoomResultData result) {
                if (result != null) {
                    LogUtils.debug("imroom", "enterChatRoom onSuccess");
                    getEventBus().post(new EnterChatroomResult(true, 0, result.getMember()));
                }
            }

            @Override
            public void onFailed(int code) {
                int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId);
                getEventBus().post(new EnterChatroomResult(false, errorCode, null));
                LogUtils.debug("imroom", "enterChatRoom onfail" + errorCode);
            }

            @Override
            public void onException(Throwable exception) {
                int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(roomId);
                getEventBus().post(new EnterChatroomResult(false, errorCode, null));
                LogUtils.debug("imroom", "enterChatRoom onexception" + exception.getMessage());
            }
        });
    }

    @Override
    public void registerObservers(boolean observer) {
        LogUtils.error("imlog", "IMMessage - observer - " + observer);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, observer);
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(chatRoomMessageObserver, observer);
        NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(chatRoomStatusObserver, observer);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(sendStatusObserver, observer);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, observer);
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, observer);
    }

    @Override
    public void clearAll() {
        ignoredMessageUuids.clear();
        lastSyncTime = 0;
        NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    public void clearHistory(IMUser users) {
        NIMClient.getService(MsgService.class).clearChattingHistory(users.userid, toSessionType(users));
    }

    //分页
    @Override
    public void loadNewerMessages(IMUser user, MessageItem item) {
        if (item != null && user != null && item.getExtra() instanceof IMMessage) {
            IMMessage anchor = (IMMessage) item.getExtra();
            NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_NEW, 100, false).setCallback(new QueryResultCallback(anchor, user, QueryDirectionEnum.QUERY_NEW, false));
        }
    }

    public void sendChatRoomEmotion(IMUser user, Emotion emotion) {
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomCustomMessage(user.userid, new EmotionMsgAttachment(emotion));
        getEventBus().post(new ImMessageEvent(convertMessage(msg, MsgKind.SENDING), MsgKind.SENDING));
        NIMClient.getService(ChatRoomService.class).sendMessage(msg, false);
        ForexApplication.getInstance2().trackImEvent("Send", "Message");
    }

    public void sendChatRoomImage(IMUser user, File file) {
        // The file name is used as the display name of the chat-room image.
        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomImageMessage(user.userid, file, file.getName());

        getEventBus().post(new ImMessageEvent(convertMessage(msg, MsgKind.SENDING), MsgKind.SENDING));
        NIMClient.getService(ChatRoomService.class).sendMessage(msg, false);
        ForexApplication.getInstance2().trackImEvent("Send", "Message");

    }

    @Override
    public void exitChatRoom(final String roomId) {
        LogUtils.debug("imroom", "exitChatroomd");
        NIMClient.getService(ChatRoomService.class).exitChatRoom(roomId);
    }

    @Override
    public void replaceNotificationText(final String oldText, final String newText) {
        IMMessage anchor = MessageBuilder.createEmptyMessage(IMUser.UserType.Social.getValue(), SessionTypeEnum.P2P, 0);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 100, true).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> messages) {
                if (messages != null && messages.size() > 0) {
                    for (IMMessage msg : messages) {
                        if (msg.getMsgType() == MsgTypeEnum.custom) {
                            MsgAttachment attachment = msg.getAttachment();
                            if (attachment != null && attachment instanceof NotificationMsgAttachment) {
                                NotificationMsgAttachment notification = (NotificationMsgAttachment) attachment;

                                if (notification.getWorkType() != 5 && notification.getWorkType() != 10) {
                                    continue;
                                }

                                if (TextUtils.isEmpty(notification.getDeepLink())) {
                                    continue;
                                }


                                String content = notification.getDeepLink().replace(oldText, newText);
                                // Messages whose link does not contain oldText are left as they
                                // are, so the SDK is updated only for real changes.
                                if (!content.equals(notification.getDeepLink())) {
                                    NotificationMsgAttachment newNotification = new NotificationMsgAttachment();
                                    newNotification.copyFrom((NotificationMsgAttachment) attachment);
                                    newNotification.setDeepLink(content);
                                    msg.setAttachment(newNotification);
                                    NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {

            }
        });
    }


    @Override
    public void setChattingAccountAll() {
        // Sets the chatting account to "all" with session type None, which the SDK uses to stop
        // notifications for incoming messages while it is set; clearChattingAccount turns this
        // off.
        NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
    }

    @Override
    public void deleteRecentContact(IMUser user) {
        // The contact is removed from the SDK and the local map, but the unread totals are left as
        // they are.
        NIMClient.getService(MsgService.class).deleteRecentContact2(user.userid, toSessionType(user));
       recentContacts.remove(user.userid);
        notifyContactsChanged();
    }

    @Override
    public void clearChattingAccount() {
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    public void setChattingAccount(IMUser user) {
        NIMClient.getService(MsgService.class).setChattingAccount(user.userid, toSessionType(user));
    }

    @Override
    public void saveServiceWelcomeMessage() {
        IMUser serviceUser = new IMUser(ImActions.getServiceUserId());
        if(ForexApplication.getInstance2().getLanguage() != null) {
            IMMessage message = MessageBuilder.createTextMessage(serviceUser.userid, toSessionType(serviceUser), ImActions.getWelcomeMessage());
            message.setFromAccount(serviceUser.userid);
            message.setDirect(MsgDirectionEnum.In);
            message.setStatus(MsgStatusEnum.unread);
            NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
        }
    }
}
