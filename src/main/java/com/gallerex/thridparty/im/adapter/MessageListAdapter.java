/*
 * Adapter for a chat conversation list. Each MessageItem maps to a view type that combines its
 * message type with whether it was sent; getView builds the matching view the first time and
 * rebinds recycled ones. Long presses and resend taps open the selector or resend popup, and these
 * report back to the MessageActionListener set by the caller. Avatar long presses and audio
 * playback go straight to that listener. The message list is held by reference, so the caller's
 * changes appear on the next getCount or getView.
 */
package com.gallerex.thridparty.im.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.MainActivity;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.MessageItem;
import com.gallerex.thridparty.im.action.MessageSelectorPopup;
import com.gallerex.thridparty.im.action.ResendPopup;
import com.gallerex.thridparty.im.view.AudioMessageView;
import com.gallerex.thridparty.im.view.DateMessageView;
import com.gallerex.thridparty.im.view.DateMsgView;
import com.gallerex.thridparty.im.view.EmotionMsgView;
import com.gallerex.thridparty.im.view.GraphicTextMsgView;
import com.gallerex.thridparty.im.view.ImageMsgView;
import com.gallerex.thridparty.im.view.MsgView;
import com.gallerex.thridparty.im.view.MultiGraphicTextView;
import com.gallerex.thridparty.im.view.SocialMsgView;
import com.gallerex.thridparty.im.view.TextBaseView;
import com.gallerex.thridparty.im.view.TradeMessageView;
import com.gallerex.thridparty.im.view.UnderNewMsgView;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter{
    public interface MessageActionListener{
        void onStartPlayAudioMessage(ChatMessage msg, int index);
        void onLongTouchUserImg(ChatMessage msg);
        void onCopy(ChatMessage message);
        void onForward(ChatMessage message);
        void onDelete(ChatMessage message);
        void onResend(ChatMessage message);
    }
    private List<MessageItem> messages;
    private MessageActionListener actionListener;
    private MessageSelectorPopup forwardHelper;
    private ResendPopup resendHelper;
    private int playingIndex = -1;
    private IMUser user;

    private boolean selectMode = false;

    /**
     * Both popups are built with whichever activity is current at construction time. Their
     * callbacks check actionListener when they fire, so setActionListener can be called after
     * construction.
     */
    public MessageListAdapter(List<MessageItem> messages, IMUser user){
        this.messages = messages;
        this.user = user;


        // The selector popup receives user.isChatroom. Its forward, copy and delete callbacks pass
        // the message straight to actionListener when one is set.
        forwardHelper = new MessageSelectorPopup(BaseApplication.getInstance().getCurrentActivity(), user.isChatroom, new MessageSelectorPopup.SelectorListener() {
            @Override
            public void onForward(ChatMessage message) {
                if(actionListener != null){
                    actionListener.onForward(message);
                }
            }

            @Override
            public void onCopy(ChatMessage message) {
                if(actionListener != null){
                    actionListener.onCopy(message);
                }
            }

            @Override
            public void onDelete(final ChatMessage message) {
                if(actionListener != null){
                    actionListener.onDelete(message);
                }
            }

            // Asks for confirmation first. On confirm, the row is removed through actionListener
            // if one is set, and the message is deleted through the message manager whether or not
            // a listener exists.
            @Override
            public void onBackendDelete(final ChatMessage message) {

                String text = ForexApplication.getInstance2().getResources().getString(R.string.im_popup_selector_backend_delete_msg);
                showConfirmDialog(text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(actionListener != null){
                            actionListener.onDelete(message);
                        }

                        List<ChatMessage> list = new ArrayList<ChatMessage>();
                        list.add(message);
                        ForexApplication.getInstance2().getImManager().getMessageManager().deleteMessages(list);
                    }
                });

            }

            @Override
            public void onBackendDeleteAll(final ChatMessage message) {

                String text = ForexApplication.getInstance2().getResources().getString(R.string.im_popup_selector_backend_delete_all_msg);
                showConfirmDialog(text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming removes every chat message in the list whose from-account
                        // equals that of the pressed message.
                        final String sender = message.getFromAccount();
                        List<ChatMessage> list = new ArrayList<ChatMessage>();
                        if(actionListener != null && messages != null){
                            // The loop runs over a copy because onDelete may remove entries from
                            // the shared messages list, and changing the original while iterating
                            // it would break the loop.
                            List<MessageItem> temp = new ArrayList<MessageItem>(messages);
                            for(MessageItem item : temp){
                                if(item instanceof  ChatMessage){
                                    ChatMessage m = (ChatMessage)item;
                                    if(sender.equals(m.getFromAccount())){
                                        list.add(m);
                                        actionListener.onDelete(m);
                                    }
                                }
                            }
                        }

                        // The manager is called only when something matched. Since the list is
                        // filled only when actionListener is set, having no listener means nothing
                        // is deleted here.
                        if(list.size() > 0) {
                            ForexApplication.getInstance2().getImManager().getMessageManager().deleteMessages(list);
                        }
                    }
                });

            }
        });

        // The resend popup only relays the chosen message to actionListener.onResend.
        resendHelper = new ResendPopup(BaseApplication.getInstance().getCurrentActivity(), new ResendPopup.ResendListener() {
            @Override
            public void onResend(ChatMessage message) {
                if(actionListener != null){
                    actionListener.onResend(message);
                }
            }
        });
    }

    /**
     * Builds a two-button alert on the main activity with cancel and confirm labels. The first
     * click handler is null and the second is the given listener, in the same order as the labels
     * passed to setContent.
     */
    private void showConfirmDialog(String text, View.OnClickListener listener){
        MainActivity activity = ForexApplication.getInstance2().getMainActivity();
        Popup_InfoAlert popup_infoAlert = new Popup_InfoAlert(activity);
        popup_infoAlert.setContent("",text,activity.getString(R.string.cancel), activity.getString(R.string.new_confirm));
        popup_infoAlert.setOnClick(null,listener);
    }

    public MessageItem getMessage(int index){
        return messages.get(index);
    }

    public void setActionListener(MessageActionListener listener){
        this.actionListener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted or removed.
        return position;
    }

    // The low bit marks sent messages, the upper bits hold the message type
    @Override
    public int getItemViewType(int position) {
        MessageItem message = getMessage(position);
        // For example, a type whose value is 3 gives 6 for a received message and 7 for a sent
        // one; getView decodes these with type & 1 and type >> 1.
        int value = message.getMessageType().getValue() << 1;
        if(message.isSent())
            value += 1;
        return value;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        MessageItem msg = getMessage(position);

        int type = getItemViewType(position);
        // right is true for sent messages. The bubble constructors also get a second flag that is
        // true only for received messages in a group or chatroom.
        boolean right = (type & 1) != 0;
        MessageItem.MessageType msgType = MessageItem.MessageType.getType(type >> 1);

        TextBaseView temp = null;
        // A view is built only when nothing is recycled. A recycled view is reused as it is, which
        // relies on the list returning views of the same view type, so side and message type
        // already match.
        if(view == null) {
            // Cases match by constant, so the default in the middle only catches types without
            // their own case; Date, AudioMessage and the later cases are still reached directly.
            switch (msgType) {
                case EmotionMessage:
                    // The emotion, image, default and audio views get the same wiring: a container
                    // long press opens the selector popup, a resend tap opens the resend popup,
                    // and an avatar long press goes to actionListener.
                    temp = new EmotionMsgView(parent.getContext(),right,!right && (user.isGroup || user.isChatroom));
                    ((EmotionMsgView)temp).setListener(new MsgView.MsgListener() {
                        @Override
                        public void onContainerLongPress(ChatMessage message) {
                            forwardHelper.show(message);
                        }

                        @Override
                        public void onResendClick(ChatMessage message) {
                            resendHelper.show(message);
                        }

                        @Override
                        public void onAvatarLongPress(ChatMessage message) {
                            if(actionListener != null){
                                actionListener.onLongTouchUserImg(message);
                            }
                        }
                    });
                    break;
                case GraphicText:
                    temp = new GraphicTextMsgView(parent.getContext());
                    break;
                case MultiGraphicText:
                    temp = new MultiGraphicTextView(parent.getContext());
                    break;
                case ImageMessage:
                    temp = new ImageMsgView(parent.getContext(),right,!right && (user.isGroup || user.isChatroom));
                    ((ImageMsgView)temp).setListener(new MsgView.MsgListener() {
                        @Override
                        public void onContainerLongPress(ChatMessage message) {
                            forwardHelper.show(message);
                        }

                        @Override
                        public void onResendClick(ChatMessage message) {
                            resendHelper.show(message);
                        }

                        @Override
                        public void onAvatarLongPress(ChatMessage message) {
                            if(actionListener != null){
                                actionListener.onLongTouchUserImg(message);
                            }
                        }
                    });
                    break;
                case AlertAndTrade:
                    // Unlike the other views, this one is built from the parent ViewGroup rather
                    // than its context.
                    temp = new TradeMessageView(parent);
                    break;
                default:
                    temp = new MsgView(parent.getContext(),right,!right && (user.isGroup || user.isChatroom));
                    ((MsgView)temp).setListener(new MsgView.MsgListener() {
                        @Override
                        public void onContainerLongPress(ChatMessage message) {
                            forwardHelper.show(message);
                        }

                        @Override
                        public void onResendClick(ChatMessage message) {
                            resendHelper.show(message);
                        }

                        @Override
                        public void onAvatarLongPress(ChatMessage message) {
                            if(actionListener != null){
                                actionListener.onLongTouchUserImg(message);
                            }
                        }
                    });

                   break;
                case Date:
                    temp = new DateMessageView(parent.getContext());
                    break;
                case AudioMessage:
                    temp = new AudioMessageView(parent.getContext(),right,!right && (user.isGroup || user.isChatroom));
                    ((AudioMessageView)temp).setListener(new MsgView.MsgListener() {
                        @Override
                        public void onContainerLongPress(ChatMessage message) {
                            forwardHelper.show(message);
                        }

                        @Override
                        public void onResendClick(ChatMessage message) {
                            resendHelper.show(message);
                        }

                        @Override
                        public void onAvatarLongPress(ChatMessage message) {
                            if(actionListener != null){
                                actionListener.onLongTouchUserImg(message);
                            }
                        }
                    });
                    ((AudioMessageView)temp).setOnStartPlayListener(new AudioMessageView.PlayStartListener() {
                        @Override
                        public void onStartPlay(ChatMessage msg) {
                            if(actionListener != null){
                                // indexOf returns -1 if the message is no longer in the list. The
                                // stored index lets getView flag the row at that position as
                                // playing, and nothing is recorded when actionListener is null.
                                int index = messages.indexOf(msg);
                                playingIndex = index;
                                actionListener.onStartPlayAudioMessage(msg,index);
                            }
                        }
                    });


                    break;
                case BlockUser:
                case SysMessage:
                    // BlockUser and SysMessage share the same view class.
                    temp = new DateMsgView(parent.getContext());
                    break;
                case Notification:
                    temp = new SocialMsgView(parent.getContext());
                    break;
                case NewMsgSeparate:
                    temp = new UnderNewMsgView(parent.getContext());
                    break;
            }
        }
        else {
            temp = (TextBaseView) view;
        }
        // This is set on every bind, recycled views included, so only the row whose position
        // equals playingIndex is marked as playing.
        if(temp instanceof AudioMessageView){
            ((AudioMessageView)temp).setCurrentPlayingMessage(playingIndex == position);
        }
        temp.bind(msg,selectMode);
        return temp;
    }

    @Override
    public int getViewTypeCount() {
        // Twice the number of message types, one slot for each side. This works only if every
        // type's getValue lies between 0 and the list size minus 1, because Android requires each
        // view type to be below this count.
        return MessageItem.MessageType.getList().size() << 1;
    }
}
