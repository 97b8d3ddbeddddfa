/*
 * Runs one chat screen for a person, a group or a chat room. It loads history and message updates
 * through the public onEvent overloads and merges them into m_listData, the list m_adapter shows,
 * adding a date row for each day. It sends text, emotion, image and voice messages. Before text is
 * sent, its tagged $symbol and @user spans become HTML links, and a saved draft is parsed back
 * into tags. Voice input runs the RecordStatus state machine with two timers. A chat-room status
 * that carries a live URL inflates and starts a video player above the list.
 */
package com.gallerex.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine.AnalyticsClass;
import com.gallerex.common.AppDefine.ColorDef;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.PermissionRequest;
import com.gallerex.common.permission.PermissionDenied;
import com.gallerex.common.permission.PermissionGranted;
import com.gallerex.common.permission.PermissionRationale;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.common.net.NetworkType;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.common.tools.photo.MediaPhoto;
import com.gallerex.common.tools.photo.PhotoBucketManager;
import com.gallerex.common.tools.report.ReportSubmitter;
import com.gallerex.control.InputField.FDTInputField;
import com.gallerex.control.InputField.InputFieldQueryAdapter;
import com.gallerex.control.InputField.InputFieldQueryItem;
import com.gallerex.control.InputField.PopupQueryList;
import com.gallerex.control.ListView.ChatListView;
import com.gallerex.control.media.MediaUtils;
import com.gallerex.control.media.OnPlayerBackListener;
import com.gallerex.control.media.OnShowThumbnailListener;
import com.gallerex.control.media.PlayerView;
import com.gallerex.control.media.VideoijkBean;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.SocialChatRoomStatus;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.popup.Popup_Search_Symbol;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.Custom.AddFriendMsg;
import com.gallerex.thridparty.im.Data.Custom.AddFriendMsg.FriendFlag;
import com.gallerex.thridparty.im.Data.Custom.BlockUserMsg;
import com.gallerex.thridparty.im.Data.DateMessage;
import com.gallerex.thridparty.im.Data.EmotionMsgAttachment;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.ImTimeUtils;
import com.gallerex.thridparty.im.Data.ImageMessage;
import com.gallerex.thridparty.im.Data.MessageItem;
import com.gallerex.thridparty.im.Data.NewMessageSeparator;
import com.gallerex.thridparty.im.Data.SystemMessage;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.thridparty.im.SocialImManager;
import com.gallerex.thridparty.im.adapter.MessageListAdapter;
import com.gallerex.thridparty.im.database.ImProvider;
import com.gallerex.thridparty.im.emotion.EmotionManager;
import com.gallerex.thridparty.im.emotion.model.Emotion;
import com.gallerex.thridparty.im.emotion.view.EmotionPage;
import com.gallerex.thridparty.im.emotion.view.EmotionPopup;
import com.gallerex.thridparty.im.view.AudioMessageView;
import com.gallerex.util.PromptToast;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_IM_Message extends Fragment_Im_Base implements OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Maximum recording length in seconds. It is passed to AudioRecorder and also compared with
     * m_nAudioElapsedTime, which counts milliseconds, so the check uses MAX_RECORD_TIME_SECOND *
     * 1000 = 60000.
     */
    public static final int MAX_RECORD_TIME_SECOND = 60;
    /**
     * Prefix of the preference key that stores whether voice input was showing for a conversation.
     * The full key is the prefix plus the user id. onDestroyView writes it and onCreateView reads
     * it, for non-chat-room users only.
     */
    private static final String IM_INPUT_METHOD_KEY = "iminput";
    /**
     * Argument key for the serialized IMUser this screen talks to. When that argument is absent,
     * onCreate builds the user from the "userid" argument instead.
     */
    public static final String CONTACT_USER = "ContactUserTag";
    /**
     * Argument key under which the latest ChatRoomStatusResult is stored when a live stream is
     * present. The player's orientation toggle reopens another view with these same arguments.
     */
    public static final String roomInfo = "roomInfo";
    /**
     * Handler message code. onResume posts it with a 500 ms delay when history is already loaded,
     * and the handler then loads messages newer than the last list item.
     */
    private static final int MSG_QUERY_NEW_MESSAGE = 101;
    /**
     * Matches one tag link as written by getInputText. Group 1 is "symbolid=" or "userid=", group
     * 2 is the id, group 3 is the $ or @ sign and group 4 is the visible name. For example, a link
     * whose query ends "symbolid=ABC" around the text "$Apple" gives group 2 "ABC" and group 4
     * "Apple".
     */
    private static final Pattern SymbolPattern = Pattern.compile("<a href=['\"][^:]+://[^<>]+(symbolid=|userid=)([^<>]+)['\"]>(\\$|@)([^<>]+)</a>");
    /**
     * Finds client versions that begin with 0 to 3 followed by a dot and a digit, or that begin
     * with 4.0 to 4.3. For example, "4.2.1" matches but "4.4" and "5.0" do not.
     * onEvent(UserInfoResult) shows a warning when the other user's version matches.
     */
    private static final Pattern LowerVersion = Pattern.compile("(^[0-3]\\.\\d)|(^4\\.[0-3])");//4.4以下版本不兼容
    /**
     * Interval in ms for sampling the microphone amplitude that drives the level icon.
     */
    private static final int MONITOR_AMPLITUDE_PERIOD = 250;
    /**
     * Interval in ms of the recording duration timer. Each tick adds this amount to
     * m_nAudioElapsedTime.
     */
    private static final int DURATION_PERIOD = 1000;
    private ChatListView m_listView;
    private MessageListAdapter m_adapter;
    private TextView m_TvTitle;
    private TextView m_TvGroupNum;
    private FDTInputField m_inputField;
    private View m_btnSend;
    private ImageView ivMoreKindMessage;
    private ImageView ivEmotion;
    private View containerMoreKindMessage;
    private View m_panelSend;
    private View m_panelMask;
    private TextView m_tv_mute_status;
    private View m_loadProgress;
    private View m_titleView;
    private ImageView m_muteView;
    private Popup_Search_Symbol m_Popup_Search_Symbol;
    private String sender;
    private ChatMessage m_ForwardMessage;
    private String m_Draft;
    private IMUser m_user;
    /**
     * Rows shown by m_adapter, kept in ascending timestamp order by sortMessages. Besides chat
     * messages it holds DateMessage rows, the NewMessageSeparator, SystemMessage notices and a
     * temporary row while recording.
     */
    private List<MessageItem> m_listData;
    /**
     * Set by onCreateView and cleared by the first onResume after it. This makes the unread count,
     * the history query and the mask/mode setup run once per created view.
     */
    private boolean m_bCreate = false;
    /**
     * Set when the photo picker is opened. The next onResume reads the chosen id from the
     * "PhotoIdTag" cache, clears it and sends the photo.
     */
    private boolean m_selectPhoto = false;
    /**
     * Set after a matching UserInfoResult, or after a GroupInfoResult that succeeded or hit one of
     * the handled error codes. Once it is set, later GroupInfoResult events are ignored.
     */
    private boolean m_bCheckUser = false;
    private Handler m_Handler;
    /**
     * Guards queryNext and queryFirst so only one history load is in flight. Both the ImGroupEvent
     * handler and onPause clear it.
     */
    private boolean m_bQuerying = false;
    /**
     * Set when this user sends a message in this screen. isNeedShowDialogAddFriends uses it to
     * decide whether leaving the screen should offer a follow.
     */
    private boolean m_hasSendMessage = false;
    private ImageView tImgRight;
    /**
     * Number of messages sent since the last report. onSendMessage increments it, and
     * checkSendReport submits it on pause and then resets it to zero.
     */
    private int m_iSendMsgCount = 0;
    /**
     * Temporary list row added when recording starts and removed by stopUpdateDuration.
     */
    private ChatMessage mNullMessage;
    private SocialChatRoomStatus roomStatus;
    private SocialImManager.ChatRoomStatusResult chatRoomStatus;
    /**
     * True once the room status has forbidden talking. While it is set, the unmuted branch of
     * onEvent(EnterChatroomResult) leaves the input controls disabled.
     */
    private boolean notTalk = false;
    /**
     * Last enter-room result, kept so that onResume can apply it again to the mute state of the
     * controls.
     */
    private IMEvents.EnterChatroomResult enterChatroomResult;
    private ImageView m_im_message_record;
    private RelativeLayout m_app_video_box;
    /**
     * Set when there are more unread messages than loaded rows. The next history page then scrolls
     * to the end instead of restoring the anchor row.
     */
    private boolean mQueryMoreTimeNeedScrollEnd = false;
    private RelativeLayout m_rlayout_voice_indicator;
    private ImageView m_img_voice_micro;
    private ImageView m_img_voice_indicator_db;
    private ImageView m_img_voice_return;
    private ImageView m_img_voice_plaint;
    private TextView m_txt_voice_indicator_remaintime;
    private TextView m_txt_voice_indicator_msg;
    private TextView m_txt_voice_indicator_msg2;
    private View m_llayout_chatroom_video_des;
    private View m_llayout_up_arrow;
    private ViewStub m_viewstub_playview;
    /**
     * Screen height in px from Display.getSize. During a recording drag, a touch above this height
     * minus the send panel height counts as out of scope.
     */
    private float m_fWindowsHeight;
    private TextView m_txt_newmsg_backward;
    private TextView m_txt_newmsg_forward;
    /**
     * Unread count from the notification count at the first resume. It drives the "older unread"
     * banner.
     */
    private int m_unReadCount;//向上未读
    /**
     * Data index of the oldest unread message. It is set in the ImGroupEvent handler when more
     * than 10 messages are unread.
     */
    private int m_unReadMSgIndex;//向上未读
    /**
     * Number of messages received while the list was not scrolled to its last row. It is shown on
     * the "newer" banner.
     */
    private int m_unReadForwardCount;//向下未读
    private TextView m_ibRecord;
    /**
     * Screen rectangle of the hold-to-talk button. It is computed on the first ACTION_MOVE and
     * reused after that.
     */
    private Rect m_rectRecord;
    private AudioRecorder m_recorder;
    private final int BASIC_PERMISSION_REQUEST_CODE = 100;
    private LinearLayout m_llayout_chatroom_anounce;
    private TextView m_tv_chatroom_anounce;
    /**
     * Current recording state. changeRecordStatus acts only when a new, different state is passed
     * in.
     */
    private RecordStatus m_rsRecordStatus = RecordStatus.NO_RECORD;
    /**
     * First visible list position, including the header row, as last reported by onScroll.
     */
    private int m_nFirst;
    /**
     * The single "new messages here" separator row. The forward banner removes the old one before
     * adding it again elsewhere.
     */
    private MessageItem mNewMsgSeparaterMessage;
    private Context mContext;
    /**
     * Makes the player's expand animation run at most once per fragment instance.
     */
    private boolean m_HadShowAnim;
    private ValueAnimator expandAnimator;
    /**
     * Receives recorder outcomes. Each terminal callback first stops both timers, which also
     * removes the temporary recording row.
     */
    private IAudioRecordCallback m_audioRecordCallback = new IAudioRecordCallback() {
        @Override
        public void onRecordReady() {
        }

        @Override
        public void onRecordStart(File audioFile, RecordType recordType) {
        }

        // A recording of 1000 ms or less is rejected with a toast. Anything longer is sent as an
        // audio message to m_user.
        @Override
        public void onRecordSuccess(File audioFile, long audioLength, RecordType m_rtype) {
            stopUpdateDuration();
            stopMonitorRecordAmplitude();
            LogUtils.debugObjects("tingrecord", "onRecordSuccess:file path:: ", audioFile.getAbsolutePath());
            if (audioLength <= 1000) {
                Activity activityR = getActivity();
                if (activityR != null)
                    PromptToast.showResultMessage(activityR, R.string.im_speak_too_short, false);

            } else {
                ForexApplication.getInstance2().getImManager().getMessageManager().sendAudio(m_user, audioFile, audioLength);
            }
        }

        // A recording error resets the state to NO_RECORD and shows a failure toast if the
        // fragment is still attached.
        @Override
        public void onRecordFail() {
            stopUpdateDuration();
            stopMonitorRecordAmplitude();
            changeRecordStatus(RecordStatus.NO_RECORD);
            //there is error when recording
            Activity activityR = getActivity();
            if (activityR != null)
                PromptToast.showResultMessage(activityR, R.string.im_speak_fail, false);
        }

        @Override
        public void onRecordCancel() {
            stopUpdateDuration();
            stopMonitorRecordAmplitude();
            changeRecordStatus(RecordStatus.NO_RECORD);
            LogUtils.debug("tingrecord", "recordcancel");
        }

        // Stops the timers before changing the state. m_nAudioElapsedTime keeps its value, so once
        // the timer has counted to 60000 the state change shows the over-time notice. Then the
        // recorder is told to end the recording at maxTime.
        @Override
        public void onRecordReachedMaxTime(int maxTime) {
            //stop recording
            stopUpdateDuration();
            stopMonitorRecordAmplitude();
            changeRecordStatus(RecordStatus.NO_RECORD);
            Activity activityR = getActivity();
            if (activityR != null) {
            }
            m_recorder.handleEndRecord(true, maxTime);
        }
    };
    /**
     * Milliseconds counted by the duration timer. Each startUpdateDuration resets it to zero, and
     * stopUpdateDuration leaves it unchanged so that changeRecordStatus can still read it.
     */
    private int m_nAudioElapsedTime = 0;
    /**
     * Adapter position of the audio message last started. It begins at 0, and
     * onStartPlayAudioMessage uses it to stop the previous view.
     */
    private int m_nCurrentPlayingMessageIndex;
    //播放器组件
    private PlayerView player;
    //获取所有视频播放地址
    private List<VideoijkBean> list;
    private View rootView;
    private View activityRootView;
    /**
     * Root view height minus content height, measured in onGlobalLayout and reset to 0 after each
     * pass.
     */
    private int heightDiff;
    /**
     * Whether the last layout pass judged the soft keyboard open. The list scroll happens only on
     * the closed-to-open transition.
     */
    private boolean isOpened;
    /**
     * Screen-bright wake lock held while the live player is running.
     */
    private PowerManager.WakeLock wakeLock;
    private Timer m_timer;
    private Timer m_monitor_amplitude_timer;
    private EmotionPopup emotionPopup;
    /**
     * Labels of the more-kind panel entries. This array, the icons and the ids are read by the
     * same index 0 to 3, so they must stay in the same order: photo, stock, forex, futures.
     */
    private final int[] morekindStrings = new int[]{R.string.im_photo, R.string.im_stock, R.string.im_forex, R.string.im_futures};
    private final int[] morekindIcons = new int[]{R.drawable.ic_im_more_kind_menu_photo,
            R.drawable.ic_im_more_kind_menu_stock, R.drawable.ic_im_more_kind_menu_forex, R.drawable.ic_im_more_kind_menu_futures};
    private final int[] morekindIds = new int[]{R.id.photo, R.id.stock, R.id.forex, R.id.futures};
    private final String[] BASIC_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    /**
     * Last visible position recorded by onScroll. onGlobalLayout compares it with the data size.
     */
    private int lastViewPosition;

    /**
     * Maps the conversation's user type to an analytics class. Types other than Price, Trade and
     * Contest report AnalyticsClass.Non.
     */
    @Override
    public AnalyticsClass getAnalyticsClass() {
        AnalyticsClass ac = AnalyticsClass.Non;
        switch (m_user.getUserType()) {
            case Price:
                ac = AnalyticsClass.Fragment_IM_Price;
                break;
            case Trade:
                ac = AnalyticsClass.Fragment_IM_Trade;
                break;
            case Contest:
                ac = AnalyticsClass.Fragment_IM_Contest;
                break;
            default:
                break;
        }
        return ac;
    }

    @Override
    public boolean canChangeOrientation() {
        return false;
    }

    /**
     * Returns true in every case, so the host does not handle back itself. It either shows the
     * follow prompt, whose buttons both navigate back, or navigates back directly.
     */
    @Override
    public boolean onBackPress() {
        if (isNeedShowDialogAddFriends()) {
            showDialogAddFriends();
        } else {
            back();
        }
        return true;
    }

    /**
     * Reads the conversation from the arguments, which must be present. It takes the serialized
     * IMUser, or builds one from "userid", plus an optional message to forward and its sender
     * name. A chat room is entered here through both managers, using the current user's stored
     * name or "".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle bd = getArguments();
        m_user = (IMUser) bd.getSerializable(CONTACT_USER);
        if (m_user == null) {
            m_user = new IMUser(getArguments().getString("userid"));
        }

        if (getArguments().containsKey("im_msg")) {
            m_ForwardMessage = (ChatMessage) getArguments().getSerializable("im_msg");
        }
        if (getArguments().containsKey("im_sender")) {
            sender = getArguments().getString("im_sender");
        }
        m_Draft = m_user.draft;

        // MSG_QUERY_NEW_MESSAGE loads newer messages after the last row. onResume posts it only
        // when m_listData is not empty, because get(size - 1) needs a last element.
        m_Handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_QUERY_NEW_MESSAGE:
                        ForexApplication.getInstance2().getImManager().getMessageManager().loadNewerMessages(m_user, m_listData.get(m_listData
                                .size() - 1));
                        break;
                    default:
                        break;
                }
            }
        };

        if (m_user.isChatroom) {
            ForexApplication.getInstance2().getImManager().getSocialImManager().enterChatRoom(m_user.userid);
            IMUser usertemp = ImProvider.getUser(ForexApplication.getInstance().getCurrentUserId());
            ForexApplication.getInstance2().getImManager().getMessageManager().enterChatRoom(m_user.userid, usertemp != null ? usertemp.username : "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.checkOrientDirection();
        super.onCreateView(inflater, container, bundle);

        View v = inflater.inflate(R.layout.im_message, container, false);
        rootView = v;
        activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        // One-to-one and group users are refreshed from the local store when a stored copy exists.
        // Chat rooms keep the user from the arguments.
        if (m_user == null || !m_user.isChatroom) {
            IMUser user = ImProvider.getUser(m_user.userid);
            if (user != null) {
                m_user = user;
            }

        }

        m_bCreate = true;
        m_Draft = m_user.draft;
        // The adapter and list are created once per fragment instance. When the view is recreated,
        // the loaded history is kept, which is why onResume checks whether the list is empty.
        if (m_adapter == null) {
            m_listData = new ArrayList<MessageItem>();
            m_adapter = new MessageListAdapter(m_listData, m_user);
            m_adapter.setActionListener(new MessageListAdapter.MessageActionListener() {

                // Resends the failed message as a new one, then deletes the failed original from
                // the store and from the list.
                @Override
                public void onResend(ChatMessage msg) {
                    sendTextOrImage(msg);
                    deleteMessage(msg);
                }

                @Override
                public void onForward(ChatMessage msg) {
                    // Forwarding an image while offline only shows a network toast. Otherwise a
                    // view opens with "im_msg" and "im_sender". The receiving instance reads them
                    // in onCreate, and forwardMessage sends the content as "sender:content".
                    if (NetworkStateHelper.getNetworkType(getActivity()) == NetworkType.No
                            && msg.getMessageType() == MessageItem.MessageType.ImageMessage) {
                        PromptToast.showResultMessage(getActivity(), R.string.sys_check_your_network, false);
                    } else {
                        IMUser user = ImProvider.getUser(msg.getFromAccount());
                        String sender = user != null ? user.username : msg.getFromAccount();

                        Bundle bd = new Bundle();
                        bd.putSerializable("im_msg", msg);
                        bd.putString("im_sender", sender);

                        ForexApplication.getInstance2().getNetworkManager().showView(70017, bd, false);
                    }

                }

                // Copies the plain text of the message. Html.fromHtml strips tag links down to
                // their visible $name or @name, and null content copies "".
                @Override
                public void onCopy(ChatMessage msg) {
                    String text = msg.getContent();
                    if (text != null) {
                        text = Html.fromHtml(text).toString();
                    } else {
                        text = "";
                    }
                    ImTimeUtils.copyToClipboard(text);
                    PromptToast.showResultMessage(getActivity(), R.string.im_msg_copied_txt, true);
                }

                @Override
                public void onStartPlayAudioMessage(final ChatMessage pChatMessage, int position) {
                    LogUtils.debugObjects("tingrecord", "onStartPlayAudioMessage >> stop position :", m_nCurrentPlayingMessageIndex, " from position :",
                            position);
                    if (m_nCurrentPlayingMessageIndex != position) {
                        View audiomsg = getViewByPosition(m_nCurrentPlayingMessageIndex);
                        if (audiomsg instanceof AudioMessageView) {
                            ((AudioMessageView) audiomsg).onPlayStopped();
                        }
                        m_nCurrentPlayingMessageIndex = position;
                    }
                }

                @Override
                public void onDelete(ChatMessage msg) {
                    deleteMessage(msg);
                }

                public void onBlock(ChatMessage msg) {
                }

                public void onApprove(ChatMessage msg) {
                    ForexApplication.getInstance2().getImManager().getSocialImManager().approveFriend(msg.getFromAccount(), msg.getContent());
                }

                // In groups only, a long press on an avatar inserts an @ tag for the sender at the
                // cursor. A selection of -1 becomes 0 so that the tag goes at the start.
                @Override
                public void onLongTouchUserImg(ChatMessage msg) {
                    if (m_user.isGroup) {
                        String userid = msg.getFromAccount();
                        //记录光标位置
                        int selectionStart = m_inputField.getSelectionStart();
                        int selectionEnd = m_inputField.getSelectionEnd();
                        if (selectionStart == -1) {
                            selectionStart = 0;
                        }
                        if (selectionEnd == -1) {
                            selectionEnd = 0;
                        }
                        InputFieldQueryItem item = new InputFieldQueryItem("@", userid, userid, userid);
                        //插入@字串
                        m_inputField.addQueryItem("@", item);
                        //讓輸入框Tag真實存在
                        m_inputField.tag(item.getType(), item.getKey(), selectionStart, selectionEnd);
                    }
                }

                // Toggles the viewed flag of the message and redraws the list.
                public void onSelectedMsg(ChatMessage msg) {
                    msg.setViewed(!msg.isViewed());
                    int count = 0;
                    for (MessageItem messageItem : m_listData) {
                        if (messageItem instanceof ChatMessage) {
                            if (((ChatMessage) messageItem).isViewed()) {
                                count++;
                            }
                        }
                    }
                    m_adapter.notifyDataSetChanged();
                }
            });
        }

        m_loadProgress = v.findViewById(R.id.load_progressBar);

        m_txt_newmsg_backward = (TextView) v.findViewById(R.id.txt_newmsg_backward);
        m_txt_newmsg_forward = (TextView) v.findViewById(R.id.txt_newmsg_forward);

        m_rlayout_voice_indicator = (RelativeLayout) v.findViewById(R.id.rlayout_voice_indicator);
        m_img_voice_micro = (ImageView) v.findViewById(R.id.img_voice_micro);
        m_img_voice_indicator_db = (ImageView) v.findViewById(R.id.img_voice_indicator_db);
        m_img_voice_return = (ImageView) v.findViewById(R.id.img_voice_return);
        m_img_voice_plaint = (ImageView) v.findViewById(R.id.img_voice_plaint);
        m_txt_voice_indicator_remaintime = (TextView) v.findViewById(R.id.txt_voice_indicator_remaintime);
        m_txt_voice_indicator_msg = (TextView) v.findViewById(R.id.txt_voice_indicator_msg);
        m_txt_voice_indicator_msg2 = (TextView) v.findViewById(R.id.txt_voice_indicator_msg2);
        // Inserts the separator before the oldest unread message, at index m_unReadMSgIndex or 0
        // if that is negative. Its timestamp is one ms earlier so that a later sort keeps it
        // first. The list position is the index + 1 because of the header row; for example, index
        // 40 selects position 41.
        m_txt_newmsg_backward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_adapter != null) {
                    MessageItem mDataItem;
                    int index;
                    if (m_unReadMSgIndex < 0) {
                        index = 0;
                    } else {
                        index = m_unReadMSgIndex;
                    }
                    mDataItem = m_listData.get(index);
                    long timestamp = mDataItem.getTimestamp();
                    mNewMsgSeparaterMessage = new NewMessageSeparator(timestamp - 1, BaseApplication.getInstance().getString(R.string.im_here_is_the_news));
                    m_listData.add(index, mNewMsgSeparaterMessage);
                    m_adapter.notifyDataSetChanged();

                    m_listView.setSelection(index + 1);
                    view.setVisibility(View.GONE);
                    m_unReadCount = 0;
                    m_unReadMSgIndex = 0;
                }
            }
        });
        // Moves the separator above the newest m_unReadForwardCount messages. getCount includes
        // the header and the footer, hence the - 2. For example, 50 data rows (52 list rows) and 5
        // unread give index 45. After the insert there are 53 rows, and 53 - 2 - 5 = 46 is the
        // separator's list position.
        m_txt_newmsg_forward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_adapter != null) {
                    MessageItem mDataItem;
                    int index;
                    m_listData.remove(mNewMsgSeparaterMessage);
                    m_adapter.notifyDataSetChanged();
                    // When there are more unread messages than data rows, the separator goes at
                    // the top.
                    if (m_listView.getCount() - 2 < m_unReadForwardCount) {
                        index = 0;
                    } else {
                        index = m_listView.getCount() - m_unReadForwardCount - 2;
                    }
                    //补算NewMessageSeparator的位置
                    mDataItem = m_listData.get(index);
                    long timestamp = mDataItem.getTimestamp();
                    mNewMsgSeparaterMessage = new NewMessageSeparator(timestamp - 1, BaseApplication.getInstance().getString(R.string.im_here_is_the_news));
                    m_listData.add(index, mNewMsgSeparaterMessage);
                    m_adapter.notifyDataSetChanged();
                    //滚动
                    m_listView.setSelection(m_listView.getCount() - 2 - m_unReadForwardCount);
                    m_unReadForwardCount = 0;
                    view.setVisibility(View.GONE);

                }
            }
        });

        // The screen height is read once here and used by the hold-to-talk drag test.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        m_fWindowsHeight = (float) outSize.y;

        m_listView = (ChatListView) v.findViewById(R.id.im_message_list);
        // A transparent divider, so the 20 dp divider height acts only as spacing between rows.
        m_listView.setDivider(new ColorDrawable(0));
        m_listView.setDividerHeight((int) CommonUtils.dpToPx(20.0F));
        // Zero-height header and footer rows. They shift every list position by one compared with
        // m_listData, which the banner math and getViewByPosition have to allow for.
        View fakeheaderview = new View(getActivity());
        fakeheaderview.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        m_listView.addHeaderView(fakeheaderview);
        View fakefooterview = new View(getActivity());
        fakefooterview.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        m_listView.addFooterView(fakefooterview);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // When scrolling stops with the first row's top exactly at 0 and the first visible
                // position at 0, the previous history page is loaded.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    View view = m_listView.getChildAt(0);
                    int top = (view == null) ? -1 : view.getTop();
                    if (m_nFirst == 0 && top == 0) {
                        queryNext();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visibleCount, int totalCount) {
                m_nFirst = first;
                LogUtils.debug("tingsocial", "firstvisiable" + first + " lastvisiable" + m_listView.getLastVisiblePosition() + " visiablecount" + visibleCount);
                // lastViewPosition is updated only while getInitBotton() equals the list's
                // measured height.
                if (m_listView.getInitBotton() == m_listView.getMeasuredHeight()) {
                    lastViewPosition = first + visibleCount - 1;
                }
                // Once the user scrolls up to or past the oldest unread index, the older-unread
                // banner is hidden and its counters reset. Position 0 is excluded.
                if (m_unReadCount > 10) {//大于10条
                    if (first <= m_unReadMSgIndex && first != 0) {
                        m_unReadCount = 0;
                        m_unReadMSgIndex = 0;
                        m_txt_newmsg_backward.setVisibility(View.GONE);
                    }
                }
                // Reaching the last row clears the newer-messages banner.
                if (m_listView.getLastVisiblePosition() == m_listView.getCount() - 1 && m_txt_newmsg_forward.isShown()) {
                    m_unReadForwardCount = 0;
                    m_txt_newmsg_forward.setVisibility(View.GONE);
                }
            }
        });
        // Touching the list closes the emotion popup, the more-kind panel and the keyboard. It
        // returns false so that the list still scrolls.
        m_listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeInputPanel();
                return false;
            }
        });

        /**
         * 表情处理
         */
        containerMoreKindMessage = v.findViewById(R.id.container_more_kind_message);
        // The emotion toggle button. setupEmotionPopupWindow hides it when no emotions are
        // available.
        ivEmotion = (ImageView) v.findViewById(R.id.iv_emotion);

        ivMoreKindMessage = (ImageView) v.findViewById(R.id.iv_more_kind_msg);
        m_inputField = (FDTInputField) v.findViewById(R.id.im_message_input);
        m_btnSend = v.findViewById(R.id.im_message_send);
        m_tv_mute_status = (TextView) v.findViewById(R.id.tv_mute_status);
        /**
         * 聊天室公告
         */
        m_tv_chatroom_anounce = (TextView) v.findViewById(R.id.tv_chatroom_anounce);
        m_llayout_chatroom_anounce = (LinearLayout) v.findViewById(R.id.llayout_chatroom_anounce);
        m_llayout_chatroom_anounce.setOnClickListener(this);

        m_panelSend = v.findViewById(R.id.im_message_panel_send);
        m_panelMask = v.findViewById(R.id.im_message_mask);
        // The mask consumes every touch it receives. onResume makes it visible for stranger
        // conversations.
        m_panelMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        m_btnSend.setOnClickListener(this);

        //recordAudioVoice
        m_im_message_record = (ImageView) v.findViewById(R.id.im_message_record);
        // The voice/keyboard switch button. Its click is handled in onClick and leads to
        // showHideRecordFunction.
        m_im_message_record.setOnClickListener(this);
        m_ibRecord = (TextView) v.findViewById(R.id.im_voice_input);
        // Hold-to-talk: down starts recording and up or cancel ends it. On move, a touch above
        // windowHeight - sendPanelHeight is out of scope; for example, 1920 - 150 = 1770, so rawY
        // < 1770. Back below that line but outside the button's rect, the state returns to
        // RECORDING. Returning true keeps the button receiving the whole gesture.
        m_ibRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        changeRecordStatus(RecordStatus.RECORDING);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        changeRecordStatus(RecordStatus.NO_RECORD);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float limitHeight = m_panelSend.getHeight();
                        // Only the vertical position decides out of scope. Dragging sideways while
                        // below the panel line keeps recording.
                        if (event.getRawY() < m_fWindowsHeight - limitHeight) {
                            changeRecordStatus(RecordStatus.RECORDING_OUT_OF_SCOPE);
                        } else {
                            if (m_rectRecord == null) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                m_rectRecord = new Rect(location[0], location[1],
                                        location[0] + v.getWidth(), location[1] + v.getHeight());
                            }
                            if (!m_rectRecord.contains((int) event.getRawX(), (int) event.getRawY())) {
                                changeRecordStatus(RecordStatus.RECORDING);
                            }
                        }
                        break;
                }
                return true;//是否拦截
            }
        });
        // Restores voice-input mode as it was when this conversation's view was last destroyed.
        // Chat rooms never offer voice input.
        final boolean isVoiceIputShow = PrefCache.getInstance().getPrefBool(IM_INPUT_METHOD_KEY + m_user.userid, PrefConstants.cacheName, false);
        if (!m_user.isChatroom) {
            if (isVoiceIputShow) {
                showHideRecordFunction();
            }
        } else {
            m_im_message_record.setVisibility(View.GONE);
        }

        //聊天室播放器
        m_llayout_up_arrow = v.findViewById(R.id.llayout_up_arrow);
        m_llayout_up_arrow.setOnClickListener(this);
        m_llayout_chatroom_video_des = v.findViewById(R.id.llayout_chatroom_video_des);
        m_viewstub_playview = (ViewStub) v.findViewById(R.id.viewstub_playview);

        //setup query list
        HashSet<InputFieldQueryItem> set = new HashSet<InputFieldQueryItem>();
        // Candidates for $ tags come from the symbols of the active quote key: the key is the
        // symbol code and the title and display text are the name.
        ArrayList<QuoteSymbol> list = ForexApplication.getInstance2().getConnectManager().getActiveQuoteKey().getSymbols();
        for (QuoteSymbol e : list) {
            set.add(new InputFieldQueryItem("$", e.getSymbolCode(), e.getName(), e.getName()));
        }
        m_inputField.addType("$", "[A-Za-z0-9.-_]*", InputFieldQueryAdapter.InputQueryItemMode.SIMPLE, set);

        m_inputField.setTagColor(Color.BLACK);
        m_Popup_Search_Symbol = createSearchSymbolPopup();
        // When a symbol is picked from the search popup, a $ tag is inserted at the cursor and the
        // symbol's quote is refreshed, so that getPriceInfo has values when the text is sent.
        m_Popup_Search_Symbol.setOnSelectedListener(new PopupQueryList.OnSelectedListener() {
            @Override
            public void onSelected(InputFieldQueryItem item) {
                //記錄光標位置
                int selectionStart = m_inputField.getSelectionStart();
                int selectionEnd = m_inputField.getSelectionEnd();
                if (selectionStart == -1) {
                    selectionStart = 0;
                }
                if (selectionEnd == -1) {
                    selectionEnd = 0;
                }
                //插入$字串
                m_inputField.addQueryItem("$", item);
                //讓輸入框Tag真實存在
                m_inputField.tag(item.getType(), item.getKey(), selectionStart, selectionEnd);
                fetchSymbolInfo(item.getKey());
            }
        });

        //show or hide send button
        disableSendMessageButton();

        // The send button starts disabled. Typing enables it, and clearing the text disables it
        // again only while the field is enabled, so a muted room's disabled state is left alone.
        m_inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.length() > 0) {
                    enableSendMessageButton();
                } else {
                    if (m_inputField.isEnabled()) {
                        disableSendMessageButton();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Group conversations request the member list. Its result registers the @ candidates and
        // applies the draft, so a group draft appears only after that reply. Typing @ opens the
        // member popup. Other conversations apply the draft at once.
        if (m_user.isGroup) {
            ForexApplication.getInstance2().getImManager().getSocialImManager().getAllGroupUsersSummary(m_user.userid);
            m_inputField.setSpecialInputListener(new FDTInputField.SpecialInputListener() {
                @Override
                public void onChange() {
                    String title = "";
                    try {
                        title = BaseApplication.getInstance().getResources().getString(R.string.search_bar_hint_tag_user);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    m_inputField.showPopup(title, "@");
                }
            }, "@");
        } else {
            updateDraft(m_Draft);
        }

        // Gaining or losing focus in the input scrolls the chat to its last row.
        this.m_inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                scrollChatListToBottom();
            }
        });
        // Forwarding runs after the input is set up and before the root layout listener, title bar
        // and input panels are attached.
        forwardMessage();
        setListenerToRootView();
        initTitleBar(v);
        setupEmotionPopupWindow();
        setupMoreKindMessageView();
        return v;
    }

    /**
     * Binds the four more-kind entries by index and gives them one click handler that also closes
     * the panel. In the stock-pro build, entries 2 and 3 (forex, futures) are made INVISIBLE
     * instead of GONE, so the other entries keep their slots.
     */
    private void setupMoreKindMessageView() {
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.photo) {
                    showSelectPhoto();
                } else if (id == R.id.stock) {
                    m_Popup_Search_Symbol.show(AppSettings.Market.SC);
                } else if (id == R.id.forex) {
                    m_Popup_Search_Symbol.show(AppSettings.Market.FX);
                } else if (id == R.id.futures) {
                    m_Popup_Search_Symbol.show(AppSettings.Market.FC);
                }
                containerMoreKindMessage.setVisibility(View.GONE);
            }
        };
        boolean isStockPro = AppSettings.isStockPro();
        for (int i = 0; i < 4; i++) {
            View container = containerMoreKindMessage.findViewById(morekindIds[i]);
            ImageView imageView = (ImageView) container.findViewById(R.id
                    .iv_icon);
            imageView.setImageResource(morekindIcons[i]);
            TextView textView = (TextView) container.findViewById(R
                    .id.tv_label);
            textView.setText(morekindStrings[i]);
            container.setOnClickListener(clickListener);

            if (isStockPro && i > 1) {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Wires the emotion popup. Closing the keyboard dismisses it, and dismissing it puts the
     * emotion icon back. Tapping an emotion sends it right away as its own message instead of
     * inserting it into the text.
     */
    private void setupEmotionPopupWindow() {
        if (!EmotionManager.hasEmotions()) {
            ivEmotion.setVisibility(View.GONE);
        } else {
            ivEmotion.setVisibility(View.VISIBLE);
        }

        emotionPopup = new EmotionPopup(rootView, rootView.getContext());
        emotionPopup.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), ""));
        emotionPopup.registerKeyboardListener();

        emotionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmotionKeyboardIcon(ivEmotion, R.drawable.im_ic_emotion);
            }
        });
        //监听键盘收起
        emotionPopup.setKeyboardListener(new EmotionPopup.KeyboardListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {

            }

            @Override
            public void onKeyboardClose() {
                if (emotionPopup != null && emotionPopup.isShowing()) {
                    emotionPopup.dismiss();
                }
            }
        });
        // 设置表情部分监听
        emotionPopup.setListener(new EmotionPage.OnEmotionClickListener() {
            @Override
            public void onEmotionClicked(Emotion emotion) {
                if (m_inputField == null || emotion == null) {
                    return;
                }

                ForexApplication.getInstance2().getImManager().getMessageManager().sendEmotion(m_user, emotion);
                onSendMessage();
            }
        });

        ivMoreKindMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpandMoreAction();
            }
        });
        // If the keyboard is already open, the popup is shown over it. Otherwise the input takes
        // focus, the keyboard is requested and showWhenReady defers the popup until the keyboard
        // appears. A tap while the popup is showing dismisses it. Voice mode is left first so that
        // the input is visible.
        ivEmotion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_ibRecord.isShown()) {
                    showRecordPanel(false);
                }
                containerMoreKindMessage.setVisibility(View.GONE);
                if (!emotionPopup.isShowing()) {
                    if (emotionPopup.isKeyboardOpen()) {
                        emotionPopup.show();
                        changeEmotionKeyboardIcon(ivEmotion, R.drawable.im_ic_keyboard);
                    } else {
                        changeEmotionKeyboardIcon(ivEmotion, R.drawable.im_ic_keyboard);
                        m_inputField.setFocusableInTouchMode(true);
                        m_inputField.requestFocus();
                        emotionPopup.showWhenReady();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(m_inputField, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    emotionPopup.dismiss();
                }
            }
        });
        // Touching the input returns to keyboard mode by closing the popup and the panel. It
        // returns false so that the EditText still handles the touch.
        m_inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeEmotionKeyboardIcon(ivEmotion, R.drawable.im_ic_emotion);
                if (emotionPopup != null) {
                    emotionPopup.dismiss();
                }
                containerMoreKindMessage.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private void changeEmotionKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Closes the more-kind panel and the emotion popup and hides the keyboard.
     */
    public void hideExpandMoreAction() {
        if (containerMoreKindMessage.getVisibility() == View.VISIBLE) {
            containerMoreKindMessage.setVisibility(View.GONE);
        }
        if (emotionPopup != null) {
            emotionPopup.dismiss();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_inputField.getWindowToken(), 0);

    }

    /**
     * Toggles the more-kind panel. The emotion popup and the keyboard are always closed, because
     * they would share the same space.
     */
    public void showExpandMoreAction() {
        if (containerMoreKindMessage.getVisibility() != View.VISIBLE) {
            containerMoreKindMessage.setVisibility(View.VISIBLE);
        } else {
            containerMoreKindMessage.setVisibility(View.GONE);
        }
        if (emotionPopup != null) {
            emotionPopup.dismiss();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_inputField.getWindowToken(), 0);
    }

    /**
     * Builds the title bar. The right icon shows a group or a single person. Its click opens the
     * profile view with "TargetUser" for non-Normal user types, and otherwise the chat-room, group
     * or person settings view.
     */
    private void initTitleBar(View v) {
        m_titleView = v.findViewById(R.id.title_bar);

        m_TvTitle = (TextView) v.findViewById(R.id.title_bar_tv_title);
        m_TvTitle.setSingleLine(true);

        m_TvGroupNum = (TextView) v.findViewById(R.id.title_bar_tv_title_group_num);

        updateTitle();

        m_muteView = (ImageView) v.findViewById(R.id.title_bar_img_title_right);
        m_muteView.setImageResource(R.drawable.im_session_muted);

        updateMuteStatus();

        tImgRight = (ImageView) v.findViewById(R.id.title_bar_img_right1);

        int res = (m_user.isGroup || m_user.isChatroom) ? R.drawable.ic_user_group : R.drawable.ic_user_single;
        tImgRight.setImageResource(res);
        tImgRight.setVisibility(View.VISIBLE);
        tImgRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_user.getUserType() != IMUser.UserType.Normal) {
                    Bundle bd = new Bundle();
                    bd.putSerializable("TargetUser", m_user);
                    BaseApplication.getInstance().getNetworkManager().showView(86023, bd, false);
                } else {
                    if (m_user.isChatroom) {
                        chatRoomSetting();
                    } else if (m_user.isGroup) {
                        groupSetting();
                    } else {
                        personSetting();
                    }
                }
                BaseApplication.getInstance().trackObjectEvent(Fragment_IM_Message.this, "IM", "Menu", null);
            }
        });

        ImageView backBtn = (ImageView) v.findViewById(R.id.title_bar_img_title_left);
        backBtn.setImageResource(R.drawable.nav_bar_arrow_blue);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
    }

    private void updateMuteStatus() {
        if (m_user.isMute()) {
            m_muteView.setVisibility(View.VISIBLE);
        } else {
            m_muteView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the photo buckets and opens the picker. The choice comes back through the "PhotoIdTag"
     * cache, which onResume reads because m_selectPhoto is set.
     */
    private void showSelectPhoto() {
        m_selectPhoto = true;
        PhotoBucketManager.getInstance().loadBuckets(getActivity());

        Bundle bd = new Bundle();
        bd.putString("title", getString(R.string.im_send_select_photo));
        BaseApplication.getInstance().getNetworkManager().showView(85003, bd, false);
    }

    /**
     * Builds the player with one source, the room's live URL, and acquires a screen-bright wake
     * lock. Because the lock is not reference counted, the acquire on each onResume and the single
     * release in onPause stay balanced.
     */
    private void initPlayer() {
        /**
         * 需要显示的视频地址列表
         */

        String path = chatRoomStatus.status.getLiveUrl();
        list = new ArrayList<>();

        VideoijkBean sdStream = new VideoijkBean();
        sdStream.setStream("标清");
        sdStream.setUrl(path);
        list.add(sdStream);
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        wakeLock.setReferenceCounted(false);

        wakeLock.acquire();

        // The overridden toggle switches between portrait and landscape and hides the stream
        // button when it starts from portrait.
        player = new PlayerView(getActivity(), rootView) {
            @Override
            public PlayerView toggleProcessDurationOrientation() {

                boolean b = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                hideSteam(b);//切换是的时候隐藏清晰度按钮
                int currentOrientation = getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo
                        .SCREEN_ORIENTATION_PORTRAIT;
                return setProcessDurationOrientation(currentOrientation);
            }
        }
                .setTitle(chatRoomStatus != null ? chatRoomStatus.status.getTitle() : "")
                .setProcessDurationOrientation(0)
                .setScaleType(1)
                .forbidTouch(false)
                .hideSteam(true)
                .hideCenterPlayer(true)
                .hideRotation(true)
                .hideControlPanl(false)
                .showThumbnail(new OnShowThumbnailListener() {
                    @Override
                    public void onShowThumbnail(ImageView ivThumbnail) {
                    }
                })
                .setPlaySource(list)//并传入list
                .setChargeTie(false, 60)
                .setPlayerBackListener(new OnPlayerBackListener() {
                    @Override
                    public void onPlayerBack() {
                        onBackPress();
                    }
                })
                .setM_playControlListener(new PlayerView.OnPlayControlListener() {

                    @Override
                    public void changeScreenOrientation(int screenOrientation) {

                    }

                    @Override
                    public void toggleOrient() {
                        Bundle data = getArguments();
                        BaseApplication.getInstance().getNetworkManager().showView(86041, data, false);
                    }

                    @Override
                    public void shareVideo() {
                        if (chatRoomStatus != null && chatRoomStatus.status != null && !TextUtils.isEmpty(chatRoomStatus.status.getLiveUrl())) {
                            Popup_Sharing.ShareContent m_shareContent = new Popup_Sharing.ShareContent(chatRoomStatus.status.getProgramTitle(),
                                    chatRoomStatus.status.getProgramContent(), null, chatRoomStatus.status.getProgramUrl());

                            new Popup_Sharing(getActivity()).show("", m_shareContent);
                        }
                    }
                })
                .startPlay();
    }

    /**
     * Dispatches clicks: send, show the room notice, expand or collapse the program description
     * with its arrow icon, and toggle voice input.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.im_message_send) {
            sendText();
        } else if (v.getId() == R.id.llayout_chatroom_anounce) {
            if (this.roomStatus != null && !TextUtils.isEmpty(roomStatus.getNotice())) {
                ForexApplication.getInstance2().getMainActivity().showMessage2("", roomStatus.getNotice(), Gravity.LEFT);
            }
        } else if (id == R.id.llayout_up_arrow) {
            if (m_llayout_chatroom_video_des != null && m_llayout_chatroom_video_des.isShown()) {
                m_llayout_chatroom_video_des.setVisibility(View.GONE);
                View img = m_llayout_up_arrow.findViewById(R.id.img_up_arrow);
                if (img != null) {
                    ((ImageView) img).setImageResource(R.drawable.live_tittle_arrow_down);
                }
            } else {
                m_llayout_chatroom_video_des.setVisibility(View.VISIBLE);
                View img = m_llayout_up_arrow.findViewById(R.id.img_up_arrow);
                if (img != null) {
                    ((ImageView) img).setImageResource(R.drawable.live_tittle_arrow_up);
                }
            }
        } else if (id == R.id.im_message_record) {
            showHideRecordFunction();
        }
    }

    /**
     * Closes the other input panels, then switches between voice and text. Going back to text
     * focuses the input and shows the keyboard.
     */
    public void showHideRecordFunction() {
        if (containerMoreKindMessage.getVisibility() == View.VISIBLE) {
            containerMoreKindMessage.setVisibility(View.GONE);
        }
        if (emotionPopup != null) {
            emotionPopup.dismiss();
        }
        if (m_ibRecord.getVisibility() == View.VISIBLE) {
            showRecordPanel(false);
            m_inputField.requestFocus();
            ForexApplication.getInstance2().getMainActivity().showKeyboard(m_inputField);
        } else {
            showRecordPanel(true);
        }
    }

    private void requestBasicPermission() {
        PermissionRequest.updatePermissionState(true, getActivity(), BASIC_PERMISSIONS);
        PermissionRequest.from(this).setRequestCode(BASIC_PERMISSION_REQUEST_CODE).setPermissions(BASIC_PERMISSIONS).execute();
    }

    @PermissionGranted(requestCode = 100)
    public void onBasicPermissionSuccess() {
        Toast.makeText(getActivity(), "授权成功", Toast.LENGTH_SHORT).show();
        PermissionRequest.updatePermissionState(false, this.getActivity(), BASIC_PERMISSIONS);
    }

    @PermissionDenied(requestCode = 100)
    @PermissionRationale(requestCode = 100)
    public void onBasicPermissionFailed() {
        Toast.makeText(getActivity(), "未全部授权，部分功能可能无法正常运行！", Toast.LENGTH_SHORT).show();
        PermissionRequest.updatePermissionState(false, this.getActivity(), BASIC_PERMISSIONS);
    }

    /**
     * Passes results to PermissionRequest, which routes them by request code to the methods
     * annotated with code 100.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Takes the last visible position before the input row changes. When voice mode opens and the
     * keyboard hides, the list is scrolled back to that position after layout, so the row being
     * read stays in view.
     */
    private void showRecordPanel(boolean isShow) {
        int pos = m_listView.getLastVisiblePosition();
        m_im_message_record.setImageResource(isShow ? R.drawable.selector_more_action_keyboard : R.drawable.selector_more_action_voice);
        m_inputField.setVisibility(!isShow ? View.VISIBLE : View.GONE);
        m_ibRecord.setVisibility(!isShow ? View.GONE : View.VISIBLE);
        if (isShow) {
            ForexApplication.getInstance2().getMainActivity().hideSoftKeyboard();
            m_listView.post(new Runnable() {
                @Override
                public void run() {
                    m_listView.smoothScrollToPosition(pos);
                }
            });
        }
    }

    /**
     * State machine for hold-to-talk. Leaving NO_RECORD for RECORDING starts a recording. Leaving
     * either recording state for NO_RECORD ends it. The later blocks update the labels and icons
     * for the new state. Each block compares the old m_rsRecordStatus, which is updated only at
     * the end.
     */
    private void changeRecordStatus(RecordStatus status) {
        LogUtils.debugObjects("", "From status '", m_rsRecordStatus, "' to status '", status, "'");
        if (m_rsRecordStatus != status) {
            if (m_rsRecordStatus == RecordStatus.NO_RECORD && status == RecordStatus.RECORDING) {
                m_rlayout_voice_indicator.setVisibility(View.VISIBLE);
                m_ibRecord.setBackgroundResource(R.drawable.bg_social_im_voice_btn_touchon);
                m_ibRecord.setText(R.string.im_drag_up_to_cancle);

                // for show duration insert into antoher temp message.
                IMMessage message = MessageBuilder.createTextMessage(m_user.userid, SessionTypeEnum.P2P, "  ");
                // The message is built only to get a uuid and time for the temporary row. It is
                // not sent here, and stopUpdateDuration removes the row again.
                mNullMessage = new ChatMessage(message.getUuid(), IMEvents.MsgKind.SENDING, message.getContent(), message.getTime(), message.getFromAccount(),
                        message
                                .getSessionId(), message.getStatus() == MsgStatusEnum.read, message);
                m_listData.add(mNullMessage);
                m_adapter.notifyDataSetChanged();
                scrollChatListToBottom();
                startRecording();
            }
            if ((m_rsRecordStatus == RecordStatus.RECORDING || m_rsRecordStatus == RecordStatus.RECORDING_OUT_OF_SCOPE)
                    && status == RecordStatus.NO_RECORD) {
                // At the limit, the over-time notice stays for 1.5 s and then the indicator is reset
                // to its default icons and text.
                if (m_nAudioElapsedTime >= MAX_RECORD_TIME_SECOND * 1000) {//超过時間限制
                    m_img_voice_plaint.setVisibility(View.VISIBLE);
                    m_txt_voice_indicator_msg.setText(R.string.im_speak_over_time);
                    m_rlayout_voice_indicator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_rlayout_voice_indicator.setVisibility(View.GONE);
                            m_img_voice_plaint.setVisibility(View.GONE);
                            m_img_voice_micro.setVisibility(View.VISIBLE);
                            m_img_voice_indicator_db.setVisibility(View.VISIBLE);
                            m_txt_voice_indicator_msg.setText(R.string.im_drag_up_to_cancle);
                        }
                    }, 1500);
                } else {
                    m_rlayout_voice_indicator.setVisibility(View.GONE);
                }
                m_ibRecord.setBackgroundResource(R.drawable.bg_social_im_voice_btn_touchoff);
                m_ibRecord.setText(R.string.im_hold_to_speak);
                // Passes true when the gesture ended in the out-of-scope state and false when it
                // ended while recording normally. The recorder's callbacks then report the
                // outcome.
                if (m_recorder != null)
                    m_recorder.completeRecord(m_rsRecordStatus != RecordStatus.RECORDING);
            }
            // RECORDING shows the main hint and brings back the mic and level icons if the
            // out-of-scope return icon was showing.
            if (status == RecordStatus.RECORDING) {
                m_ibRecord.setText(R.string.im_release_to_end);
                m_txt_voice_indicator_msg.setVisibility(View.VISIBLE);
                m_txt_voice_indicator_msg2.setVisibility(View.GONE);
                if (m_img_voice_return.isShown()) {
                    m_img_voice_return.setVisibility(View.GONE);
                    m_img_voice_micro.setVisibility(View.VISIBLE);
                    m_img_voice_indicator_db.setVisibility(View.VISIBLE);
                }
            } else if (status == RecordStatus.RECORDING_OUT_OF_SCOPE) {
                m_ibRecord.setText(R.string.im_release_to_cancle);
                m_txt_voice_indicator_msg.setVisibility(View.GONE);
                m_txt_voice_indicator_msg2.setVisibility(View.VISIBLE);
                if (!m_img_voice_return.isShown()) {
                    m_img_voice_return.setVisibility(View.VISIBLE);
                    m_txt_voice_indicator_remaintime.setVisibility(View.GONE);
                    m_img_voice_micro.setVisibility(View.GONE);
                    m_img_voice_indicator_db.setVisibility(View.GONE);
                }
            }
            // The new state is stored last, so that every check above saw the previous state.
            m_rsRecordStatus = status;
        }
    }

    /*****************************RecordAudio Begin**************************************/
    private void startRecording() {
        // Checks for a microphone and for the RECORD_AUDIO grant before recording. Without a
        // grant, a No/Yes dialog is shown, and Yes opens the application settings screen. The
        // state stays RECORDING until the finger lifts. A granted request creates a new AAC
        // recorder capped at 60 s and starts both timers.
        final Activity context = getActivity();
        if (context == null) return;
        PackageManager pm = context.getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            PromptToast.showResultMessage(context, "This device does not have a mic!", false);
            stopUpdateDuration();
            return;
        }
        if (pm.checkPermission(Manifest.permission.RECORD_AUDIO, BaseApplication.getInstance().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            stopUpdateDuration();
            ArrayList<BaseActivity.DialogButton> listbtn = new ArrayList<BaseActivity.DialogButton>();
            listbtn.add(new BaseActivity.DialogButton(getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_no")), "0", null));
            listbtn.add(new BaseActivity.DialogButton(getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_yes")), "1", new BaseActivity
                    .DialogButton.DismissCallback() {
                @Override
                public void beforeDismiss() {
                    Intent i = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    getActivity().startActivity(i);
                }
            }));

            MainActivity activity = ForexApplication.getInstance2().getMainActivity();
            activity.showMessage(getString(ResourceCache.getStringId(BaseApplication.getInstance(), "sys_msg")), getString(ResourceCache.getStringId(BaseApplication
                    .getInstance(), "im_no_permission_microphone")), listbtn, Gravity.CENTER);
        } else {
            m_recorder = new AudioRecorder(context, RecordType.AAC, MAX_RECORD_TIME_SECOND, m_audioRecordCallback);
            m_recorder.startRecord();
            startUpdateDuration();
            startMonitorRecordAmplitude();
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so startMonitorRecordAmplitude creates a new
     * one each time.
     */
    private void stopMonitorRecordAmplitude() {
        if (m_monitor_amplitude_timer != null) {
            m_monitor_amplitude_timer.cancel();
        }
    }

    /**
     * Every 250 ms on the UI thread, maps the recorder's peak amplitude to one of six level icons.
     * The decibel value is 20·log10(amplitude), or 0 when the amplitude is 1 or less. The bands
     * start at 30 and are (100 - 30)/6 ≈ 11.67 wide. For example, amplitude 1000 gives 60, which
     * is above 53.33 but not above 65, so voice3 is shown.
     */
    private void startMonitorRecordAmplitude() {
        m_monitor_amplitude_timer = new Timer();
        m_monitor_amplitude_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final Activity context = getActivity();
                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (m_recorder != null) {
                                int amplitude = m_recorder.getCurrentRecordMaxAmplitude();
                                double ratio = (double) amplitude / 1;
                                double decibel = 0;
                                if (ratio > 1)
                                    decibel = 20 * Math.log10(ratio);
                                double firstStart = 30;
                                double frequent = (100 - firstStart) / 6;
                                if (decibel > firstStart + frequent * 5) {
                                    m_img_voice_indicator_db.setImageResource(R.drawable.im_speaking_voice6);
                                } else if (decibel > firstStart + frequent * 4) {
                                    m_img_voice_indicator_db.setImageResource(R.drawable.im_speaking_voice5);
                                } else if (decibel > firstStart + frequent * 3) {
                                    m_img_voice_indicator_db.setImageResource(R.drawable.im_speaking_voice4);
                                } else if (decibel > firstStart + frequent * 2) {
                                    m_img_voice_indicator_db.setImageResource(R.drawable.im_speaking_voice3);
                                } else if (decibel > firstStart + frequent * 1) {
                                    m_img_voice_indicator_db.setImageResource(R.drawable.im_speaking_voice2);
                                } else {
                                    m_img_voice_indicator_db.setImageResource(R.drawable.im_speaking_voice1);
                                }
                                LogUtils.debugObjects("tingrecord", "amplitude = ", amplitude, "  " + decibel);
                            }
                        }
                    });
                }

            }
        }, MONITOR_AMPLITUDE_PERIOD, MONITOR_AMPLITUDE_PERIOD);
    }

    /**
     * Resets the elapsed time and adds 1000 ms each second on the UI thread. From 50000 ms on, a
     * countdown replaces the mic icons unless the out-of-scope return icon is showing. For
     * example, at 53000 it shows 60 - 53 = 7.
     */
    private void startUpdateDuration() {
        m_timer = new Timer();
        m_nAudioElapsedTime = 0;
        m_timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final Activity context = getActivity();
                if (context != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            m_nAudioElapsedTime += DURATION_PERIOD;
                            if (m_nAudioElapsedTime >= 50 * 1000 && !m_txt_voice_indicator_remaintime.isShown() && !m_img_voice_return.isShown()) {
                                m_txt_voice_indicator_remaintime.setVisibility(View.VISIBLE);
                                m_img_voice_micro.setVisibility(View.GONE);
                                m_img_voice_indicator_db.setVisibility(View.GONE);
                                m_txt_voice_indicator_remaintime.setText("" + (MAX_RECORD_TIME_SECOND - m_nAudioElapsedTime / 1000));
                            } else if (m_txt_voice_indicator_remaintime.isShown()) {
                                m_txt_voice_indicator_remaintime.setText("" + (MAX_RECORD_TIME_SECOND - m_nAudioElapsedTime / 1000));
                            }
                        }
                    });
                }
            }
        }, DURATION_PERIOD, DURATION_PERIOD);
    }

    /**
     * Cancels the duration timer and hides the countdown. Below the limit, it restores the mic and
     * level icons. At the limit they stay hidden until the over-time notice resets them 1.5 s
     * later. It also removes the temporary recording row.
     */
    private void stopUpdateDuration() {
        if (m_timer != null) {
            m_timer.cancel();
        }
        m_txt_voice_indicator_remaintime.setVisibility(View.GONE);
        if (m_nAudioElapsedTime < MAX_RECORD_TIME_SECOND * 1000) {
            m_img_voice_micro.setVisibility(View.VISIBLE);
            m_img_voice_indicator_db.setVisibility(View.VISIBLE);
        }
        m_listData.remove(mNullMessage);
        m_adapter.notifyDataSetChanged();
    }
    /*****************************RecordAudio End**************************************/

    private View getViewByPosition(int pos) {
        // Negative positions give null. A non-negative one gets its on-screen row, or null when
        // that row is not visible.
        if (pos >= 0) {
            // Adapter positions do not count the header row, so the header count is added before
            // the visible range is checked. For example, pos 5 with one header and first visible 3
            // gives child index 3.
            int listPos = pos + m_listView.getHeaderViewsCount();
            int first = m_listView.getFirstVisiblePosition();
            if (listPos < first || listPos > m_listView.getLastVisiblePosition()) {
                return null;
            }
            return m_listView.getChildAt(listPos - first);
        } else {
            return null;
        }
    }

    private void chatRoomSetting() {
        Bundle bd = new Bundle();
        bd.putSerializable("imuser", m_user);
        BaseApplication.getInstance().getNetworkManager().showView(70022, bd, false);
    }

    private void groupSetting() {
        Bundle bd = new Bundle();
        bd.putSerializable("imuser", m_user);
        BaseApplication.getInstance().getNetworkManager().showView(70013, bd, false);
    }

    private void personSetting() {
        Bundle bd = new Bundle();
        bd.putSerializable("TargetUser", m_user);
        BaseApplication.getInstance().getNetworkManager().showView(86023, bd, false);
    }

    /**
     * Submits nothing when there is no user or no send has been counted. Otherwise it submits the
     * user id, a 1/0 group flag and the count, then resets the count so the next pause starts from
     * zero.
     */
    private void checkSendReport() {
        if (m_user == null || m_iSendMsgCount <= 0)
            return;

        JSONObject jo = new JSONObject();
        try {
            jo.put("userid", m_user.userid);
            jo.put("group", m_user.isGroup ? 1 : 0);
            jo.put("count", m_iSendMsgCount);
        } catch (JSONException e) {
        }
        ReportSubmitter.submitReport("sendmsg", jo.toString());

        m_iSendMsgCount = 0;
    }

    /**
     * Deletes the message from storage, then removes the first list row with the same uuid.
     * DateMessage rows are skipped during the search.
     */
    private void deleteMessage(ChatMessage msg) {
        ForexApplication.getInstance2().getImManager().getMessageManager().deleteMessage(msg);
        int index = -1;
        for (int i = 0; i < m_listData.size(); i++) {
            if (!(m_listData.get(i) instanceof DateMessage)
                    && ((ChatMessage) m_listData.get(i)).getUuid().equals(msg.getUuid())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            m_listData.remove(index);
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a saved draft back into input text with live tags. Plain text before each link is
     * appended, each link becomes a $ or @ tag placed at the current end of the text, and the text
     * after the last link is appended. For example, "hi <link $Apple> ok" becomes "hi ", a $Apple
     * tag with key "ABC", then " ok". A draft without links goes in through setText.
     */
    private void updateDraft(final String draft) {
        if (!TextUtils.isEmpty(draft)) {
            //Link data Pattern
            Matcher m = SymbolPattern.matcher(draft);
            //check is link data
            if (m.find()) {
                Editable et = m_inputField.getEditableText();
                int start = 0;
                do {
                    //append data before pattern
                    et.append(draft.substring(start, m.start()));
                    start = m.end();
                    // Group 1 says whether the link is a symbol link or a user link. Symbols also
                    // get their quote refreshed.
                    if (m.group(1).contains("symbolid")) {
                        InputFieldQueryItem item = new InputFieldQueryItem("$", m.group(2), m.group(4), m.group(4));
                        fetchSymbolInfo(m.group(2));
                        if (item != null) {
                            //InsertTag to inputview
                            m_inputField.addQueryItem("$", item);
                            m_inputField.tag(item.getType(), item.getKey(), et.length(), et.length());
                        } else {
                            et.append("$" + m.group(4));
                        }
                    } else {
                        InputFieldQueryItem item = new InputFieldQueryItem("@", m.group(2), m.group(4), m.group(4));
                        if (item != null) {
                            //InsertTag to inputview
                            m_inputField.addQueryItem("@", item);
                            m_inputField.tag(item.getType(), item.getKey(), et.length(), et.length());
                        } else {
                            et.append("@" + m.group(4));
                        }
                    }
                } while (m.find());
                // Text after the last link is appended, and the cursor is then moved to the end.
                if (start < draft.length()) {
                    et.append(draft.substring(start));
                }
                //焦點
                m_inputField.requestFocus();
                //游標移到最後
                m_inputField.setSelection(et.length());
            } else {
                //set draft to input
                m_inputField.setText(draft);
            }
        }
    }

    /**
     * Refreshes the quote only for symbols the quote manager already knows. Empty ids and unknown
     * symbols are ignored.
     */
    private void fetchSymbolInfo(String symbolid) {
        if (!TextUtils.isEmpty(symbolid)) {
            QuoteSymbol symbol = DataManager.getInstance().getQuoteManager().getSymbol(symbolid);
            if (symbol != null) {
                symbol.refreshQuote();
            }
        }
    }


    /**
     * The send button's red background and enabled state go together, and disableSendMessageButton
     * reverses both.
     */
    private void enableSendMessageButton() {
        m_btnSend.setBackgroundResource(R.drawable.bg_im_send_message_red);
        m_btnSend.setEnabled(true);
    }

    private void disableSendMessageButton() {
        m_btnSend.setBackgroundResource(R.drawable.bg_im_send_message_grey);
        m_btnSend.setEnabled(false);
    }

    /**
     * Sends the forwarded message once as "sender:content". The field is then cleared so that a
     * recreated view does not send it again.
     */
    private void forwardMessage() {
        if (m_ForwardMessage != null) {
            m_ForwardMessage.setContent(sender + ":" + m_ForwardMessage.getContent());
            sendTextOrImage(m_ForwardMessage);
            m_ForwardMessage = null;
        }
    }

    /**
     * The 300 ms delay lets pending layout, such as the keyboard or new rows, settle before the
     * last list row is selected.
     */
    private void scrollChatListToBottom() {
        m_listView.clearFocus();
        m_listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_listView.setSelection(m_listView.getCount() - 1);
            }
        }, 300);
    }

    /**
     * Factory for the symbol search popup. Subclasses can override it to supply their own.
     */
    protected Popup_Search_Symbol createSearchSymbolPopup() {
        return new Popup_Search_Symbol();
    }

    /**
     * Groups show their member count in a separate view. Chat rooms add it to the title, for
     * example "Room(25)".
     */
    private void updateTitle() {
        String title = ForexApplication.getInstance2().getImManager().getSocialImManager().getDisplayName(m_user);
        if (m_user.isGroup && m_TvGroupNum != null) {
            m_TvGroupNum.setText("(" + m_user.groupMemberNum + ")");
        }
        if (m_TvTitle != null) {
            if (m_user.isChatroom) {
                m_TvTitle.setText(title + "(" + m_user.groupMemberNum + ")");
            } else {
                m_TvTitle.setText(title);
            }
        }
    }

    /**
     * Handles a page of history: older messages when scrolling up, or newer ones from
     * loadNewerMessages. It merges them into m_listData with per-day DateMessage rows, hides
     * friend-request and others' block records, re-sorts, and restores the scroll position.
     */
    public void onEvent(IMEvents.ImGroupEvent e) {
        m_bQuerying = false;
        m_loadProgress.setVisibility(View.INVISIBLE);
        // The pattern gives year plus day-of-year, so two timestamps give equal strings only when
        // they fall on the same calendar day. The loop uses this to decide where date rows go.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-D");
        String day = null;
        // An empty page still clears the querying flag and the spinner before returning.
        if (e.messages.size() == 0) {
            return;
        }
        long lastTime = 0;
        boolean scrollToEnd;
        MessageItem anchor;
        int first = 0;

        // An empty list always scrolls to the end. Otherwise the first visible position is kept so
        // that the reader's place can be restored after the page is merged.
        if (m_listData.isEmpty()) {
            scrollToEnd = true;
        } else {
            scrollToEnd = (m_listData.size() - 1 == m_listView
                    .getLastVisiblePosition());
            if (!scrollToEnd) {
                first = m_listView.getFirstVisiblePosition();
            }
        }
        if (mQueryMoreTimeNeedScrollEnd) {
            mQueryMoreTimeNeedScrollEnd = false;
            scrollToEnd = true;
        }
        // For newer messages, a date row is added when the first new message falls on a different
        // day from the current last row. An empty list always gets one.
        if (e.direction == QueryDirectionEnum.QUERY_NEW) {
            anchor = null;
            if (m_listData.size() != 0) {
                anchor = m_listData.get(m_listData.size() - 1);
                lastTime = anchor.getTimestamp();
                day = formatter.format(new Date(lastTime));
                if (!day.equals(formatter.format(new Date(e.messages.get(0)
                        .getTimestamp())))) {
                    MessageItem msg = new DateMessage(e.messages.get(0)
                            .getTimestamp() - 1, null);
                    addMessage(e.direction, msg);
                }
            } else {
                DateMessage msg = new DateMessage(e.messages.get(0)
                        .getTimestamp() - 1, null);
                addMessage(e.direction, msg);
            }
        } else {
            // For older messages, a leading date row is removed so that it can be added again in
            // the right place, and first is reduced to stay aligned. The day comparison starts
            // from the oldest remaining row, or from the current time when the list is empty.
            anchor = null;
            if (m_listData.size() == 0) {
                lastTime = System.currentTimeMillis();
                day = formatter.format(new Date(lastTime));
            } else {
                if (m_listData.get(0) instanceof DateMessage) {
                    m_listData.remove(0);
                    first--;
                }

                lastTime = m_listData.get(0).getTimestamp();
                day = formatter.format(new Date(lastTime));
            }
        }

        // The anchor is the row at the remembered first visible position, kept only when at least
        // first + 2 rows exist. After the merge the list scrolls back to it.
        if (!scrollToEnd) {
            if (first < 0) {
                first = 0;
            }

            if (m_listData.size() > first + 1) {
                anchor = m_listData.get(first);
            } else {
                anchor = null;
            }
        }

        int count = e.messages.size();
        for (int i = 0; i < count; i++) {
            MessageItem msg = e.messages.get(i);
            if (null == msg) {
                continue;
            } else {
                boolean isAddFriendMsg = msg.getMessageType() == MessageItem.MessageType.AddFriend ? true : false;
                String userid = ((ChatMessage) msg).getFromAccount();
                FriendFlag flag = FriendFlag.Unknown;
                if (isAddFriendMsg) {
                    flag = ((AddFriendMsg) msg).getFlag();
                } else {
                    // Block records sent by other users are skipped before any date-row logic, so
                    // they add no row at all.
                    if (flag == FriendFlag.Unknown && msg instanceof BlockUserMsg) {
                        if (!BaseApplication.getInstance().getCurrentUserId().equals(userid)) {
                            continue;
                        }
                    }
                }
                // A date row is stamped one ms before the message it belongs to, so sorting puts
                // it right above that message. The last message of the page always gets one. A
                // change of day between messages adds one before the previous message.
                String newday = formatter.format(msg.getTimestamp());
                if (day != null) {
                    if (i == count - 1) {
                        MessageItem tMsg = new DateMessage(msg.getTimestamp() - 1, null);
                        addMessage(e.direction, tMsg);
                    } else if (lastTime != 0 && (!day.equals(newday)) && m_listData.size() > 0) {
                        MessageItem tMsg = new DateMessage(lastTime - 1, null);
                        addMessage(e.direction, tMsg);
                    }
                    lastTime = msg.getTimestamp();
                    day = newday;
                }
                //AddFriendMsg无需显示
                if (flag == FriendFlag.Add && BaseApplication.getInstance().getCurrentUserId().equals(userid)) {
                    // Friend-add records, and the friend-approve records handled below, add no
                    // row, although they still moved the date tracking above.
                    continue;
                }
                if (flag == FriendFlag.Add) {
                    continue;
                }
                //已成為好友無需顯示
                if (flag == FriendFlag.Approve && BaseApplication.getInstance().getCurrentUserId().equals(userid)) {
                    continue;
                }
                if (flag == FriendFlag.Approve) {
                    continue;
                }
                // The current user's own block and unblock records are shown as SystemMessage text
                // built from the conversation user's name. Every other message is added as it
                // came.
                if (flag == FriendFlag.Unknown && (msg instanceof BlockUserMsg)) {
                    if (BaseApplication.getInstance().getCurrentUserId().equals(userid)) {
                        BlockUserMsg.BlockType msgType = ((BlockUserMsg) msg).getBlockType();
                        String tipMsg = "";
                        if (msgType == BlockUserMsg.BlockType.Block) {
                            tipMsg = String.format(getString(R.string.im_msg_block_someone), m_user.username, m_user.username, m_user.username);
                        } else if (msgType == BlockUserMsg.BlockType.UnBlock) {
                            tipMsg = String.format(getString(R.string.im_msg_unblock_someone), m_user.username, m_user.username);
                        }
                        MessageItem msgSystemItem = new SystemMessage(lastTime, msg.getExtra(), m_user.userid, m_user.userid, tipMsg);
                        addMessage(e.direction, msgSystemItem);
                    }
                } else {
                    addMessage(e.direction, msg);
                }
            }
        }
        // Sorting after all the adds means the order of the adds does not matter. Collections.sort
        // is stable, so rows with equal timestamps keep their relative order.
        sortMessages();
        m_adapter.notifyDataSetChanged();
        // After an older page, the list scrolls one row above the anchor so that its date row
        // shows, or to the end when there is no anchor. After a newer page it always goes to the
        // end.
        if (e.direction != QueryDirectionEnum.QUERY_NEW) {
            final MessageItem anchorItem = anchor;
            m_listView.post(new Runnable() {
                @Override
                public void run() {
                    if (null == anchorItem) {
                        m_listView.setSelection(m_listView.getCount() - 1);
                    } else {
                        int index = m_listData.indexOf(anchorItem);
                        //向上偏移一条多出的显示日期
                        index = index - 1;
                        if (index < 0) {
                            index = m_listView.getCount() - 1;
                        }

                        m_listView.setSelection(index);
                    }
                }
            });
        } else {
            m_listView.post(new Runnable() {
                @Override
                public void run() {
                    m_listView.setSelection(m_listView.getCount() - 1);
                }
            });
        }

        // When there are more unread messages than loaded rows, another older page is requested
        // and will scroll to the end. This repeats until enough rows are loaded. Otherwise, above
        // 10 unread, the oldest unread index is the count minus the unread; for example, 30 - 15 =
        // 15.
        if (m_unReadCount > m_adapter.getCount()) {
            mQueryMoreTimeNeedScrollEnd = true;
            queryNext();
        } else if (m_unReadCount > 10) {
            m_unReadMSgIndex = m_adapter.getCount() - m_unReadCount;
        }
    }

    /**
     * Ascending by timestamp. Every list mutation that can break the order calls this before
     * redrawing.
     */
    private void sortMessages() {
        Collections.sort(m_listData, new Comparator<MessageItem>() {
            @Override
            public int compare(MessageItem o1, MessageItem o2) {
                return o1.getTimestamp() > o2.getTimestamp() ? 1 : (o1.getTimestamp() < o2.getTimestamp() ? -1 : 0);
            }
        });
    }

    /**
     * A null direction always prepends. Otherwise an item whose uuid is already listed is dropped,
     * older items are prepended and newer items appended.
     */
    private void addMessage(QueryDirectionEnum direction, MessageItem msg) {
        if (direction == null) {
            m_listData.add(0, msg);
        } else if (!isExits(msg)) {
            switch (direction) {
                case QUERY_OLD:
                    m_listData.add(0, msg);
                    break;
                case QUERY_NEW:
                    m_listData.add(msg);
                    break;
                default:
                    m_listData.add(0, msg);
                    break;
            }
        }
    }

    /**
     * Date rows and blank uuids never count as duplicates. Any exception while comparing also
     * returns false, so the item is added.
     */
    private boolean isExits(MessageItem item) {
        try {
            if (item instanceof DateMessage) {
                return false;
            } else {
                if (!CommonUtils.StringChecks.isNullOrEmpty(((ChatMessage) item).getUuid())) {
                    for (MessageItem msg : m_listData) {
                        if (msg instanceof DateMessage) {
                            continue;
                        }
                        if (((ChatMessage) msg).getUuid().equals(((ChatMessage) item).getUuid())) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Loads the page before the oldest ChatMessage row. That anchor is null when the list has no
     * chat messages.
     */
    private void queryNext() {
        if (!m_bQuerying) {
            m_bQuerying = true;
            m_loadProgress.setVisibility(View.VISIBLE);
            ChatMessage bottom = findFirstMsg();
            ForexApplication.getInstance2().getImManager().getMessageManager().loadOlderMessages(m_user, bottom);
        }
    }

    /**
     * Loads with a null anchor. The reply arrives as an ImGroupEvent and clears m_bQuerying.
     */
    private void queryFirst() {
        if (!m_bQuerying) {
            m_bQuerying = true;
            ForexApplication.getInstance2().getImManager().getMessageManager().loadOlderMessages(m_user, (MessageItem) null);
        }
    }

    /**
     * Walks the adapter from the top and returns the first ChatMessage, skipping date and
     * separator rows.
     */
    private ChatMessage findFirstMsg() {
        ChatMessage msg = null;
        int count = m_adapter.getCount();
        for (int i = 0; i < count; i++) {
            MessageItem item = m_adapter.getMessage(i);
            if (item instanceof ChatMessage) {
                msg = (ChatMessage) item;
                break;
            }
        }
        return msg;
    }

    /**
     * Leaves the chat room and releases the animator and the player. These were started for the
     * whole fragment, not just its view.
     */
    @Override
    public void onDestroy() {
        if (m_user.isChatroom) {
            ForexApplication.getInstance2().getImManager().getMessageManager().exitChatRoom(m_user.userid);
        }
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator.removeAllUpdateListeners();
            expandAnimator = null;
        }
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Removes the root layout listener, releases the player and the emotion popup, and saves
     * whether voice input was showing for non-chat-room users.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeListenerToRootView();
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        if (emotionPopup != null) {
            emotionPopup.dismiss();
            emotionPopup.unregisterListeners();
            emotionPopup = null;
        }
        if (!m_user.isChatroom) {
            PrefCache.getInstance().putPref(IM_INPUT_METHOD_KEY + m_user.userid, String.valueOf(m_ibRecord.isShown()), PrefConstants.cacheName);
        }
    }

    /**
     * Registers on three event buses; onPause unregisters the same three. Everything under m_bCreate
     * runs only on the first resume after onCreateView, so returning from another page does not
     * reload history.
     */
    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().register(this);
        ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().register(this);
        ForexApplication.getInstance2().getImManager().getMessageManager().clearUnread(m_user);
        if (m_bCreate) {
            m_bCreate = false;
            m_unReadCount = ForexApplication.getInstance2().getImManager().getMessageManager().getNotificationCount(m_user);
            // The "older unread" banner shows when more than 10 messages are unread. Counts above
            // 999 show as "999+".
            if (m_unReadCount > 10) {
                m_txt_newmsg_backward.setText(BaseApplication.getInstance().getString(R.string.social_im_newmsg_txt, m_unReadCount > 999 ? "999+" : String
                        .valueOf(m_unReadCount)));
                m_txt_newmsg_backward.setVisibility(View.VISIBLE);
            }
            // With no rows loaded, the first page is requested. With rows loaded, a required
            // refresh reloads from scratch and empties the list. Otherwise only newer messages are
            // fetched after 500 ms.
            if (m_listData == null || m_listData.size() == 0) {
                queryFirst();
            } else {
                if (isNeedRefresh()) {
                    queryFirst();
                    m_listData.clear();
                    if (m_adapter != null)
                        m_adapter.notifyDataSetChanged();
                } else {
                    Message msg = Message.obtain();
                    msg.what = MSG_QUERY_NEW_MESSAGE;
                    m_Handler.sendMessageDelayed(msg, 500);
                }
            }
            // Strangers get the touch-blocking mask over the input. Other users go through
            // changeMode.
            if (m_user.getUserRelation() == IMUser.UserRelation.Stranger) {
                m_panelMask.setVisibility(View.VISIBLE);
            } else {
                changeMode();
            }
        }
        // Marks this conversation as the one being viewed. onPause clears it again.
        ForexApplication.getInstance2().getImManager().getMessageManager().setChattingAccount(m_user);
        // Sends the photo chosen in the picker, if it can still be found, and clears the cached id
        // so it is not sent twice.
        if (m_selectPhoto) {
            m_selectPhoto = false;
            String id = PrefCache.getInstance().getCache("PhotoIdTag", "");
            PrefCache.getInstance().putCache("PhotoIdTag", "");
            MediaPhoto photo = PhotoBucketManager.getInstance().findPhotoById(id);
            if (photo != null) {
                ForexApplication.getInstance2().getImManager().getMessageManager().sendImage(m_user, new File(photo.getPath()));
                onSendMessage();
            }
        }
        // Requests fresh group or user info for normal conversations. Chat rooms apply the cached
        // enter-room and status results again.
        if (!m_user.isChatroom) {
            if (m_user.isGroup) {
                ForexApplication.getInstance2().getImManager().getSocialImManager().queryGroup(m_user.userid);
            } else {
                ForexApplication.getInstance2().getImManager().getSocialImManager().getUserInfo(m_user.userid);
            }
        } else {
            if (this.enterChatroomResult != null) {
                onEvent(enterChatroomResult);
            }
            if (chatRoomStatus != null) {
                onEvent(chatRoomStatus);
            }
        }
        // Resumes the player, takes audio focus back and acquires the wake lock again.
        if (player != null) {
            player.onResume();
            MediaUtils.muteAudioFocus(mContext, false);
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Conversations with one of the listed system accounts lose the send panel. Blocked users have
     * every AddFriendMsg row marked Block.
     */
    private void changeMode() {
        if (IMUser.UserType.getAccountList().contains(m_user.userid)) {
            m_panelSend.setVisibility(View.GONE);
        } else if (m_user.isBlocked()) {
            updateAddStatus(AddFriendMsg.AddStatus.Block);
        }
    }

    /**
     * Reads a one-shot cache flag and removes it. A refresh is needed when the flag says so or the
     * IM connection is down. Chat rooms always return true, so they always reload from scratch on
     * resume.
     */
    private boolean isNeedRefresh() {
        String result = PrefCache.getInstance().getCache("im_need_refres", "no_need_refresh");
        PrefCache.getInstance().removeCached("im_need_refres");
        boolean need = result.equals("need_refresh") || !IMEvents.isConnected();
        if (!m_user.isChatroom) {
            return need;
        } else {
            return true;
        }
    }

    /**
     * Unregisters from the three buses and clears the chatting account, then saves state for the
     * next visit.
     */
    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getImManager().getMessageManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getImManager().getSocialImManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().unregister(this);

        ForexApplication.getInstance2().getImManager().getMessageManager().setChattingAccount(m_user);
        ForexApplication.getInstance2().getImManager().getMessageManager().clearChattingAccount();
        m_bQuerying = false;
        if (m_loadProgress != null) {
            m_loadProgress.setVisibility(View.INVISIBLE);
        }
        // The draft is saved as HTML without price markup, in the form SymbolPattern parses, so
        // updateDraft can rebuild the tags from it.
        String draft = getInputText(false);
        String strinput = (m_user.draft != null) ? m_user.draft : "";
        m_user.draft = draft;
        ImProvider.saveChatUser(m_user);
        // Chat rooms record the timestamp of their newest row.
        if (m_user.isChatroom && m_listData.size() > 0) {
            ForexApplication.getInstance2().getImManager().getSocialImManager().saveLastMsgTime(m_user.userid, m_listData.get(m_listData.size() - 1)
                    .getTimestamp());
        }
        // Reports the number of messages sent during this visit, then resets the count.
        checkSendReport();
        if (player != null) {
            player.onPause();
            MediaUtils.muteAudioFocus(mContext, true);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }


    public void onEvent(final IMEvents.ImMessageEvent e) {
        final ChatMessage msg = e.message;
        // A received message for this session, while the user is scrolled away from the last row,
        // increments the newer-messages banner and cancels the older-unread banner instead of
        // scrolling.
        if (e.kind == IMEvents.MsgKind.RECIEVE && m_user.userid.equals(msg.getSessionId())) {
            //to add controller to show unread msg
            boolean isScrollToEnd = true;
            if (m_listView.getLastVisiblePosition() != m_listView.getCount() - 1) {
                isScrollToEnd = false;
                m_unReadForwardCount++;
                m_txt_newmsg_forward.setText(BaseApplication.getInstance().getString(R.string.social_im_newmsg_txt, String.valueOf(m_unReadForwardCount)));
                if (!m_txt_newmsg_forward.isShown()) {
                    m_txt_newmsg_forward.setVisibility(View.VISIBLE);
                }
                //--------------begin向上未读
                if (m_txt_newmsg_backward.isShown()) {
                    m_unReadCount = 0;
                    m_txt_newmsg_backward.setVisibility(View.GONE);
                }
                //--------------end
            }
            String user = msg.getFromAccount();
            FriendFlag flag = FriendFlag.Unknown;
            if (flag == FriendFlag.Approve && BaseApplication.getInstance().getCurrentUserId().equals(msg.getFromAccount()) || (flag == FriendFlag.Approve && m_user
                    .userid.equals(msg.getFromAccount()))) {
            } else if (flag == FriendFlag.Unknown && msg instanceof BlockUserMsg) {
                if (BaseApplication.getInstance().getCurrentUserId().equals(msg.getFromAccount())) {
                    BlockUserMsg.BlockType msgType = ((BlockUserMsg) msg).getBlockType();
                    String tipMsg = "";
                    if (msgType == BlockUserMsg.BlockType.Block) {
                        tipMsg = String.format(getString(R.string.im_msg_block_someone), m_user.userid, m_user.userid, m_user.userid);
                    } else if (msgType == BlockUserMsg.BlockType.UnBlock) {
                        tipMsg = String.format(getString(R.string.im_msg_unblock_someone), m_user.userid, m_user.userid);
                    }
                    MessageItem msgSystemItem = new SystemMessage(msg.getTimestamp(), msg.getExtra(), m_user.userid, m_user.userid, tipMsg);
                    m_listData.add(0, msgSystemItem);
                    m_adapter.notifyDataSetChanged();
                }
            } else {
                // An already listed message is only updated. The return skips the scroll to the
                // bottom.
                if (updateOrAdd(msg)) {
                    return;
                }
                if (flag == FriendFlag.Add) {
                    if (BaseApplication.getInstance().getCurrentUserId().equals(user)) {
                        //for addfriend notify self
                        SystemMessage msgSystemItem = new SystemMessage(msg.getTimestamp(), msg.getExtra(), m_user.userid, m_user.userid, getString(R.string
                                .im_msg_add_friend_sys));
                        m_listData.add(msgSystemItem);
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
            if (isScrollToEnd) {
                scrollChatListToBottom();
            }
        } else if (e.kind == IMEvents.MsgKind.SENDING && BaseApplication.getInstance().getCurrentUserId().equals(msg.getFromAccount())) {
            // The current user's outgoing message is added when it is new, and the list then
            // scrolls to the bottom.
            m_hasSendMessage = true;
            if (!updateOrAdd(msg)) {
                scrollChatListToBottom();
            }
        } else if ((e.kind == IMEvents.MsgKind.SENDED || e.kind == IMEvents.MsgKind.ERROR) && BaseApplication.getInstance().getCurrentUserId().equals(msg
                .getFromAccount())) {
            // Only successful sends call markMessageSent. Errors just update the row's state.
            if (e.kind == IMEvents.MsgKind.SENDED) {
                IMEvents.markMessageSent();
            }
            m_hasSendMessage = true;
            // Send results only update a row that is already listed. isNew is false, so a message
            // not in the list is not added.
            updateOrAdd(msg, false);
        }

    }

    /**
     * A successful free follow of this user marks them as followed, so leaving no longer offers
     * the follow prompt.
     */
    public void onEvent(FollowManager.FollowResult e) {
        SocialManager.ResultState rs = e.status;
        if (getActivity() != null && rs == SocialManager.ResultState.SUCCESS && e.userId.equals(m_user.userid)) {
            if (e.mode == FollowManager.FollowMode.FREEFOLLOW) {
                m_user.isfollowing = "1";
            }
        }
    }

    /**
     * Applies a fresh copy of this one-to-one or group user and updates the title. It warns once
     * per event when the other side's client version matches LowerVersion.
     */
    public void onEvent(SocialImManager.UserInfoResult e) {
        if (getActivity() != null && e.user != null && e.user.isGroup == m_user.isGroup && m_user.userid.equals(e.user.userid)) {
            m_bCheckUser = true;
            m_user = e.user;
            updateTitle();

            if (!TextUtils.isEmpty(m_user.clientVersion)) {
                if (LowerVersion.matcher(m_user.clientVersion).find()) {
                    Popup_InfoAlert tip = new Popup_InfoAlert(getActivity());
                    tip.setContent(0, R.string.im_msg_anothor_version_too_low, R.string.ok);
                    tip.show();
                }
            }
        }
    }

    /**
     * Builds @ candidates from the group members, excluding the current user. The key is the user
     * id and the title is the username. The draft is applied whether or not the request succeeded.
     */
    public void onEvent(SocialImManager.GroupUserListResult e) {
        if (e.success) {
            HashSet<InputFieldQueryItem> set = new HashSet<InputFieldQueryItem>();
            if (e.users != null) {
                String userid = ForexApplication.getInstance2().getCurrentUserId();
                for (IMUser user : e.users) {
                    if (!user.userid.equals(userid))
                        set.add(new InputFieldQueryItem("@", user.userid, user.username, "@" + user.userid, user.servingUrl, user.username));
                }
            }
            m_inputField.addType("@", "[A-Za-z0-9._-]*", InputFieldQueryAdapter.InputQueryItemMode.DETAIL_MULTI, set);
        }
        updateDraft(m_Draft);
    }

    public void onEvent(SocialImManager.ChatRoomStatusResult e) {
        if (getActivity() != null && e.status != null && m_user.isChatroom) {

            // Accepts only the status of this room. A null room id passes here and then triggers
            // the closed-room dialog below.
            if (m_user.userid.equals(e.name) && (m_user.userid.equals(e.status.getRoomId()) || e.status.getRoomId() == null)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        roomStatus = e.status;
                        chatRoomStatus = e;

                        // The room notice is shown with an icon. m_user is rebuilt as a chat-room
                        // user with the room's title, avatar and member count.
                        if (roomStatus != null) {//公告是否有item
                            if (!TextUtils.isEmpty(roomStatus.getNotice())) {
                                m_llayout_chatroom_anounce.setVisibility(View.VISIBLE);
                                Drawable mIcon = getActivity().getResources().getDrawable(R.drawable.im_announcement);
                                mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
                                ImageSpan span = new ImageSpan(mIcon, ImageSpan.ALIGN_BASELINE);
                                // The leading "." only reserves one character; the ImageSpan over
                                // range 0..1 draws the announcement icon in its place.
                                SpannableString str = new SpannableString(". " + roomStatus.getNotice());
                                str.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                m_tv_chatroom_anounce.setText(str);
                                m_listView.setSelection(m_listData.size() - 1);
                            }
                            String userid = m_user.userid;
                            m_user = new IMUser(userid, userid, true);
                            m_user.username = roomStatus.getTitle();
                            m_user.servingUrl = roomStatus.getAvator();
                            m_user.groupMemberNum = roomStatus.getNumber();
                            updateTitle();
                        }
                        // A successful status whose room is deleted, missing or without an id
                        // shows the closed-room dialog, and its button navigates back.
                        if (e.success && (roomStatus == null || roomStatus.getIsDel() != 0 || roomStatus.getRoomId() == null)) {
                            showChatroomDelInfo();
                        }
                        // When talking is forbidden, the input, send, emotion and more-kind
                        // controls are disabled and the reason is shown. notTalk stays set so that
                        // the enter-room handler does not enable them again.
                        if (roomStatus != null && roomStatus.getNotTalk() == 1) {//禁言
                            notTalk = true;
                            String reason = TextUtils.isEmpty(roomStatus.getReason()) ? "不可发言" : roomStatus.getReason();
                            m_tv_mute_status.setText(reason);
                            m_tv_mute_status.setVisibility(View.VISIBLE);
                            m_inputField.setEnabled(false);
                            m_btnSend.setEnabled(false);
                            ivEmotion.setEnabled(false);
                            ivMoreKindMessage.setEnabled(false);
                        } else {
                            m_tv_mute_status.setVisibility(View.GONE);
                            m_inputField.setEnabled(true);
                            m_btnSend.setEnabled(true);
                            ivEmotion.setEnabled(true);
                            ivMoreKindMessage.setEnabled(true);
                        }
                        // A live URL turns the status bar black and stores the result in the
                        // arguments. It fills the program description, inflates the player stub
                        // once and then shows the player.
                        if (chatRoomStatus != null && chatRoomStatus.status != null && !TextUtils.isEmpty(chatRoomStatus.status.getLiveUrl())) {//有直播frag
                            setStatusBarColor(Color.BLACK);
                            getArguments().putSerializable(roomInfo, e);
                            if (m_llayout_chatroom_video_des != null && chatRoomStatus.status.getProgramTitle() != null && chatRoomStatus.status
                                    .getProgramSpeaker() != null) {
                                View tv_chatroom_video_des_title = m_llayout_chatroom_video_des.findViewById(R.id.tv_chatroom_video_des_title);
                                View tv_chatroom_video_des_teacher = m_llayout_chatroom_video_des.findViewById(R.id.tv_chatroom_video_des_teacher);
                                if (tv_chatroom_video_des_title != null && tv_chatroom_video_des_teacher != null) {
                                    ((TextView) tv_chatroom_video_des_title).setText(chatRoomStatus.status.getProgramTitle());
                                    ((TextView) tv_chatroom_video_des_teacher).setText(chatRoomStatus.status.getProgramSpeaker());

                                }
                            }
                            if (m_viewstub_playview != null) {
                                m_viewstub_playview.inflate();
                                m_viewstub_playview = null;
                            }
                            showLivePlay();
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs once per instance. It animates the video box height from 0 to height over 500 ms and,
     * 300 ms after the end, scrolls to the last row.
     */
    private void showScaleAnmation(final int height) {
        if (!m_HadShowAnim) {
            m_HadShowAnim = true;
            expandAnimator = ValueAnimator.ofInt(0, height);
            expandAnimator.setDuration(500);
            // listener 监听值得变化
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // 获取改变后的值
                    int currentValue = (Integer) animation.getAnimatedValue();

                    // 对布局设置一个固定的高度值
                    m_app_video_box.getLayoutParams().height = currentValue;

                    // 重新设置布局，意思是告知系统，我们更改了一个布局属性，需要进行重新layout
                    m_app_video_box.requestLayout();

                }
            });
            expandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    m_Handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_listView.setSelection(m_listData.size() - 1);
                        }
                    }, 300);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            expandAnimator.start();
        }
    }

    private void setPlayViewHeight(int playerHeight) {
        m_app_video_box = (RelativeLayout) rootView.findViewById(R.id.app_video_box);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, playerHeight);
        m_app_video_box.setLayoutParams(layoutParams);
    }

    private void collapsePlayView() {
        m_app_video_box = (RelativeLayout) rootView.findViewById(R.id.app_video_box);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int mediaHeight = 0;

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mediaHeight);
        m_app_video_box.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the video box, hides the announcement and the title bar, shows the program description
     * and its arrow, starts the expand animation and creates the player the first time.
     */
    private void showLivePlay() {
        int playerHeight = getPlayerHeight();
        setPlayViewHeight(playerHeight);
        m_llayout_chatroom_anounce.setVisibility(View.GONE);
        m_titleView.setVisibility(View.GONE);
        m_llayout_chatroom_video_des.setVisibility(View.VISIBLE);
        m_llayout_up_arrow.setVisibility(View.VISIBLE);

        showScaleAnmation(playerHeight);

        if (player == null) {
            initPlayer();
        }
    }

    /**
     * 16:9 height from the screen width, using integer division. For example, 1080 px gives 9 *
     * 1080 / 16 = 607.
     */
    private int getPlayerHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return 9 * dm.widthPixels / 16;
    }

    /**
     * Handled only until m_bCheckUser is set. A success replaces and stores the group. Each of the
     * two handled error codes shows an alert whose button deletes the recent contact, clears the
     * history and navigates back. Any other code returns without setting m_bCheckUser, so a later
     * result is still processed.
     */
    public void onEvent(SocialImManager.GroupInfoResult e) {
        if (getActivity() != null && e.user != null && m_user != null && e.user.isGroup == m_user.isGroup && m_user.userid.equals(e.user.userid) && !m_bCheckUser) {
            if (e.success) {
                m_bCheckUser = true;
                m_user = e.user;
                updateTitle();
                ImProvider.saveChatUser(m_user);
            } else {
                Popup_InfoAlert info = new Popup_InfoAlert(getActivity());
                switch (e.code) {
                    case 777:
                        info.setContent(R.string.timelines_user_list_title, R.string.im_not_group_member, R.string.configuration_coin_confirm_btn);
                        info.show();
                        break;
                    case 778:
                        info.setContent(R.string.timelines_user_list_title, R.string.im_group_msg_dismiss, R.string.configuration_coin_confirm_btn);
                        info.show();
                        break;
                    default:
                        return;
                }
                m_bCheckUser = true;
                info.setOnClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ForexApplication.getInstance2().getImManager().getMessageManager().deleteRecentContact(m_user);
                        ForexApplication.getInstance2().getImManager().getMessageManager().clearHistory(m_user);
                        //execute back
                        BaseApplication.getInstance().getNetworkManager().navigateBack();
                    }
                }, null);
            }
        }
    }

    private void removeListenerToRootView() {
        CommonUtils.removeLayoutListener(activityRootView, this);
    }

    private void setListenerToRootView() {
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * A gap of more than 100 px between the root view and the content is taken as an open
     * keyboard. On the closed-to-open change, if lastViewPosition ≥ the data size, the last row is
     * selected. For example, 2000 - 1300 = 700 counts as open.
     */
    @Override
    public void onGlobalLayout() {
        heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
        if (heightDiff > 100) {
            if (!isOpened && lastViewPosition >= m_listData.size()) { // if more than 100 pixels, its probably a keyboard...

                m_listView.setSelection(m_listData.size() - 1);
            }
            isOpened = true;
        } else if (isOpened) {
            isOpened = false;
        }
        heightDiff = 0;
    }

    private void updateAddStatus(AddFriendMsg.AddStatus status) {
        for (MessageItem msgItem : m_listData) {
            if (msgItem instanceof AddFriendMsg) {
                LogUtils.error("sambow", "Fragment - message - updateAddStatus - " + status);
                ((AddFriendMsg) msgItem).setStatus(status);
            }
        }
    }

    /**
     * Adds the message when it is new. Returns true when it was already listed.
     */
    private boolean updateOrAdd(ChatMessage msg) {
        return updateOrAdd(msg, true);
    }

    /**
     * Searches a copy of the list for an equal ChatMessage and copies the new state into it. If
     * none is found and isNew is true, the message is added and the list re-sorted. It returns
     * true only when an existing row was updated.
     */
    private boolean updateOrAdd(ChatMessage msg, boolean isNew) {
        List<MessageItem> list = new ArrayList<MessageItem>(m_listData);
        boolean exitsMsg = false;
        for (MessageItem item : list) {
            if (item instanceof ChatMessage) {
                ChatMessage cm = (ChatMessage) item;
                if (cm.equals(msg)) {
                    cm.copyStateFrom(msg);
                    exitsMsg = true;
                    break;
                }
            }
        }
        if (exitsMsg) {
            m_adapter.notifyDataSetChanged();
            return true;
        } else if (isNew) {
            m_listData.add(msg);
            sortMessages();
            m_adapter.notifyDataSetChanged();
            return false;
        } else {
            return false;
        }
    }

    private void onImKickoff() {
        if (getActivity() != null) {
            Popup_InfoAlert imKickoffAlert = new Popup_InfoAlert(getActivity());
            imKickoffAlert.setContent(R.string.sys_alert, R.string.im_login_kick_out1, R.string.ok);
            imKickoffAlert.setOnClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //execute back
                    ForexApplication.getInstance2().getNetworkManager().navigateBack();
                }
            }, null);
        }
    }

    private void sendText() {
        String text = getInputText(true);
        if (!TextUtils.isEmpty(text)) {
            HashMap<String, List<String>> tagData = m_inputField.getTagKeyData();
            ForexApplication.getInstance2().getImManager().getMessageManager().sendText(m_user, text, tagData.get("@KEY"), tagData
                    .get("@"));
            m_inputField.setText("");
            m_inputField.clearTagData();
            onSendMessage();
        }
    }

    /**
     * Sends again by message type. Text is sent as plain content with no tag lists. An image uses
     * its local path when there is one. Otherwise it waits for the image callback, which sends
     * once a local path exists or shows an error toast.
     */
    private void sendTextOrImage(ChatMessage tMsg) {
        //resend msg
        if (tMsg != null) {
            switch (tMsg.getMessageType()) {
                case UnifyNoficationText:
                case Message:
                    ImProvider.getUser(m_user.userid);
                    ForexApplication.getInstance2().getImManager().getMessageManager().sendText(m_user, tMsg.getContent(), null, null);
                    onSendMessage();
                    break;
                case EmotionMessage:
                    EmotionMsgAttachment emotionMessage = (EmotionMsgAttachment) tMsg;
                    ForexApplication.getInstance2().getImManager().getMessageManager().sendEmotion(m_user, emotionMessage.toEmotionItem());
                    onSendMessage();
                    break;
                case ImageMessage:
                    final ImageMessage tMessage = (ImageMessage) tMsg;
                    String path = tMessage.getLocalPath();
                    if (!CommonUtils.StringChecks.isNullOrEmpty(path)) {
                        ForexApplication.getInstance2().getImManager().getMessageManager().sendImage(m_user, new File(path));
                        onSendMessage();
                    } else {
                        tMessage.setCallback(new ImageMessage.ImageCallback() {
                            @Override
                            public void onSuccess() {
                                tMessage.toString();
                                ForexApplication.getInstance2().getImManager().getMessageManager().sendImage(m_user, new File(tMessage.getLocalPath()));
                                onSendMessage();
                            }

                            @Override
                            public void onFail() {
                                PromptToast.showResultMessage(getActivity(), R.string.im_transform_error, false);
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts a send for the report that checkSendReport submits on pause.
     */
    private void onSendMessage() {
        m_iSendMsgCount++;
    }

    /**
     * Offers a follow only in one-to-one chats where a message was sent during this visit and
     * isfollowing is non-empty and not "1".
     */
    private boolean isNeedShowDialogAddFriends() {
        boolean result = false;
        if (m_user.isGroup || m_user.isChatroom) {
            result = false;
        } else if (m_hasSendMessage) {
            if (!CommonUtils.StringChecks.isNullOrEmpty(m_user.isfollowing)) {
                if (!m_user.isfollowing.equals("1")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Cancel navigates back. Follow does a free follow, logs the event and then navigates back.
     */
    private void showDialogAddFriends() {
        Resources res = ForexApplication.getInstance2().getResources();
        Popup_InfoAlert tip = new Popup_InfoAlert(getActivity());
        tip.setContent(res.getString(R.string.im_follow_user_now), "", res.getString(R.string.cancel), res.getString(R.string.im_add_follow));
        tip.setOnClick(new OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(m_user.userid, FollowManager.FollowMode.FREEFOLLOW);
                BaseApplication.getInstance().trackScreenEvent(AnalyticsClass.Fragment_IM, "IM", "RecommendFriend", "Follow");
                back();
            }
        });
        tip.show();
        BaseApplication.getInstance().trackScreenEvent(AnalyticsClass.Fragment_IM, "IM", "RecommendFriend", "Push");
    }

    private void back() {
        ForexApplication.getInstance2().getNetworkManager().navigateBack();
    }

    private String getInputText(boolean hasPrice) {
        String text = m_inputField.getText().toString();
        ForegroundColorSpan[] objs = m_inputField.getEditableText().getSpans(0, m_inputField.getEditableText().length(), ForegroundColorSpan.class);
        final List<ForegroundColorSpan> list = new ArrayList<ForegroundColorSpan>();
        for (int i = 0; i < objs.length; i++) {
            list.add(objs[i]);
        }
        //sort
        Collections.sort(list, new Comparator<ForegroundColorSpan>() {
            @Override
            public int compare(ForegroundColorSpan a, ForegroundColorSpan b) {
                return m_inputField.getText().getSpanStart(a) < m_inputField.getText().getSpanStart(b) ? -1 : 1;
            }
        });
        // Input with no spans, or empty input, is returned as plain text.
        if (text.length() > 0 && objs.length > 0) {
            // The link scheme is the lowercased product key. The links keep the form that
            // SymbolPattern parses.
            final String linkSymbolPrefix = "<a href=\"" + AppSettings.getProductKey().toLowerCase() + "://fdt/portfolio/portfoliodetail?symbolid=";
            final String linkUserPrefix = "<a href=\"" + AppSettings.getProductKey().toLowerCase() + "://fdt/discover/userprofile?userid=";
            Set<InputFieldQueryItem> symbolSet = m_inputField.getTagItemByType("$");
            Set<InputFieldQueryItem> userSet = m_inputField.getTagItemByType("@");
            List<ForegroundColorSpan> spans = m_inputField.getTagSpans();
            Map<String, String> symbolMap = new HashMap<String, String>();
            for (InputFieldQueryItem item : symbolSet) {
                symbolMap.put("$" + item.getTitle(), item.getKey());
            }
            Map<String, String> userMap = new HashMap<String, String>();
            for (InputFieldQueryItem item : userSet) {
                userMap.put("@" + item.getTitle(), item.getKey());
            }
            StringBuilder sb = new StringBuilder();
            int start = 0, end = 0, i = 0;
            String token = null;
            for (ForegroundColorSpan span : list) {
                start = m_inputField.getText().getSpanStart(span);
                end = m_inputField.getText().getSpanEnd(span);
                sb.append(text.substring(i, start));
                token = text.substring(start, end);
                if (spans.contains(span)) {
                    if (symbolMap.containsKey(token)) {
                        final String key = symbolMap.get(token);
                        sb.append(linkSymbolPrefix).append(key).append("\">");
                        sb.append(token).append("</a>");
                        if (hasPrice) {
                            sb.append(getPriceInfo(key));
                        }
                        sb.append("\u00a0");
                    } else if (userMap.containsKey(token)) {
                        final String key = userMap.get(token);
                        sb.append(linkUserPrefix).append(key).append("\">");
                        sb.append(token).append("</a>");
                        sb.append("\u00a0");
                    }
                } else {
                    sb.append(token);
                }
                // i = end + 1 skips one character after each span. For example, "buy $Apple now"
                // with a span on 4..10 gives "buy ", the link, a no-break space, then "now".
                i = end + 1;
            }
            if (i < text.length()) {
                sb.append(text.substring(i));
            }
            text = sb.toString();
            // A no-break space left at the very end of the text is removed.
            if (text.endsWith("\u00a0")) {
                text = text.substring(0, text.length() - "\u00a0".length());
            }
        }
        return text;
    }

    /**
     * Returns "(last change%)" as a font element colored like the change field, or "" when the key
     * is empty or the symbol is unknown. The color is masked to 24 bits; for example, 0xFFE53935
     * becomes "#e53935". A change of "--" gets no % sign.
     */
    private String getPriceInfo(String key) {
        StringBuilder retPrice = new StringBuilder("");
        if (!TextUtils.isEmpty(key)) {
            QuoteSymbol symbol = DataManager.getInstance().getQuoteManager().getSymbol(key);
            if (symbol != null) {
                String lastDeal = symbol.getFieldValue(Integer.valueOf(31));
                String changepct = symbol.getFieldValue(Integer.valueOf(20005));
                ColorDef retchange = symbol.getColorFor(Integer.valueOf(20005));
                int color = retchange != null ? retchange.getColor() : Color.BLACK;
                final String result = String.format("<font color=\"#%06x\">(%s %s)</font>", color & 0x00FFFFFF, lastDeal, changepct + ("--"
                        .equals(changepct) ? "" : "%"));
                retPrice.append(result);
            }
        }
        return retPrice.toString();
    }

    /**
     * Dismisses the emotion popup, hides the more-kind panel and hides the keyboard.
     */
    private void closeInputPanel() {
        emotionPopup.dismiss();
        if (containerMoreKindMessage.getVisibility() == View.VISIBLE) {
            containerMoreKindMessage.setVisibility(View.GONE);
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_inputField.getWindowToken(), 0);
    }

    private void showChatroomDelInfo() {
        MainActivity activity = ForexApplication.getInstance2().getMainActivity();
        final ArrayList<BaseActivity.DialogButton> listbtn = new ArrayList<BaseActivity.DialogButton>();
        listbtn.add(new BaseActivity.DialogButton(activity.getString(R.string.ok), "", new BaseActivity.DialogButton.DismissCallback() {
            @Override
            public void beforeDismiss() {
                //execute back
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        }));
        activity.showMessage("", activity.getString(R.string.chatroom_closed), listbtn, Gravity.CENTER);
    }

    /**
     * Caches the result and applies it on the UI thread. A permanent or one-day mute disables the
     * input controls with the matching message. An unmuted member gets them enabled again only
     * when the room status has not set notTalk.
     */
    private void onEvent(final IMEvents.EnterChatroomResult result) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Fragment_IM_Message.this.enterChatroomResult = result;
                    if (result != null && result.member != null) {
                        if (result.member.isMuted()) {
                            m_tv_mute_status.setText(R.string.chatroom_had_mute_ever_msg);
                            m_tv_mute_status.setVisibility(View.VISIBLE);
                            m_inputField.setEnabled(false);
                            m_btnSend.setEnabled(false);
                            ivEmotion.setEnabled(false);
                            ivMoreKindMessage.setEnabled(false);
                        } else if (result.member.isTempMuted()) {
                            m_tv_mute_status.setText(R.string.chatroom_had_mute_oneday_msg);
                            m_tv_mute_status.setVisibility(View.VISIBLE);
                            m_inputField.setEnabled(false);
                            m_btnSend.setEnabled(false);
                            ivEmotion.setEnabled(false);
                            ivMoreKindMessage.setEnabled(false);
                        } else {
                            if (!notTalk) {
                                m_tv_mute_status.setVisibility(View.GONE);
                                m_inputField.setEnabled(true);
                                m_btnSend.setEnabled(true);
                                ivEmotion.setEnabled(true);
                                ivMoreKindMessage.setEnabled(true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * NO_RECORD is the resting state. RECORDING_OUT_OF_SCOPE means the finger was dragged above
     * the send panel while still recording.
     */
    public enum RecordStatus {
        RECORDING, RECORDING_OUT_OF_SCOPE, NO_RECORD
    }

    @Override
    public void loginOK() {

    }
}
