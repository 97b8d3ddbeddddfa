/*
 * Builds the chat bubble row that the emotion and image views extend. initView inflates the own or
 * other layout, and createContentView, overridable per message type, supplies the bubble's
 * content, by default a link-aware text view. bind then sets the text, the time or the sending or
 * error state, the unread marker, and the sender's avatar and name, and it re-attaches press
 * handlers tied to the current message. Bubble and avatar long presses and resend taps go to a
 * MsgListener set from outside, while link taps open a web view or a routed deep link.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTLinkMovementMethod;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.Data.ChatMessage;
import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.Data.ImAudioMessage;
import com.gallerex.thridparty.im.IMEvents;
import com.gallerex.util.UserIdentityIcon;

public class MsgView extends TextBaseView<ChatMessage> {
    protected LinearLayout container;
    private ImageView errorView;
    private FDTImageView avatarView;

    protected TextView timeView;
    protected TextView nameView;

    private View identifyView;

    protected ImageView unreadView;

    protected MsgListener listener;

    protected boolean isMy = false;

    protected boolean showName;

    private ProgressBar sendingView;
    /**
     * Shared by all LinkSpans and loaded in the static block.
     */
    private static int linkColor;

    public MsgView(Context context, boolean isMy, boolean showName) {
        // Passes false so BaseRowView does not run initView before isMy and showName are assigned;
        // initView is called below instead.
        super(context, false);

        this.isMy = isMy;
        this.showName = showName;
        initView(context);
    }

    /**
     * Final, so subclasses customize the content only through createContentView.
     */
    final protected void initView(Context context) {

        View v;
        if (isMy) {
            // Inflating with this as root attaches the layout to the row and returns the row, so v
            // is this view.
            v = LayoutInflater.from(context).inflate(R.layout.im_msg_my, this);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.im_msg_other, this);

        }

        avatarView = (FDTImageView) v.findViewById(R.id.im_msg_photo);
        errorView = (ImageView) v.findViewById(R.id.im_msg_error);
        timeView = (TextView) v.findViewById(R.id.im_msg_time);
        nameView = (TextView) v.findViewById(R.id.im_msg_name);
        container = (LinearLayout) v.findViewById(R.id.im_msg_container);

        identifyView = v.findViewById(R.id.icon_user_identify);
        unreadView = (ImageView) v.findViewById(R.id.img_msg_unread);

        sendingView = (ProgressBar) v.findViewById(R.id.im_msg_sending);

        if (showName) {
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        // Must follow the lookup of container, since the default createContentView sets the
        // container's background.
        container.addView(createContentView(context));
        // Swallow clicks on the row itself
        this.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
            }});
    }

    protected void bindActions(final ChatMessage message) {

        // Created on each bind so every handler acts on the message now shown, not on one from an
        // earlier use of the row.
        OnLongClickListener longclick = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Marks the pressed view, so a LinkSpan click fired when the press ends sees the
                // tag, clears it and does not open the link.
                arg0.setTag("span");
                if (listener != null) {
                    listener.onContainerLongPress(message);
                }

                return true;
            }
        };

        container.setOnLongClickListener(longclick);
        if(textView != null){
            textView.setOnLongClickListener( longclick );
        }

        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResendClick(message);
                }
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when isSent() is false, with the sender account passed as
                // userid.
                if (!message.isSent()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", message.getFromAccount());
                    BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
                }
            }
        });

        avatarView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (listener != null) {
                    listener.onAvatarLongPress(message);
                }
                return true;
            }
        });
    }

    @Override
    public void bind(ChatMessage message, boolean isScrolling) {
        if (textView != null) {
            textView.setLinkTextColor(Color.BLACK);

            String content = message.getContent();
            // Pinned messages show the unknown-message string in place of their content.
            if (message.isPinned()) {
                textView.setText(R.string.im_unknown_msg);
            } else if (!TextUtils.isEmpty(content) && content.contains("://")) {

                // Newlines become br tags because Html.fromHtml collapses plain line breaks.
                String c = content.replace("\n", "<br/>");
                Spanned html = Html.fromHtml(c);
                SpannableStringBuilder ssb = new SpannableStringBuilder(html);
                // Anchors from the HTML are swapped for LinkSpan first, because Linkify.addLinks
                // drops existing URLSpans and LinkSpan is not one, so these links survive.
                URLSpan[] spans = ssb.getSpans(0, ssb.length(), URLSpan.class);
                if (spans != null)
                    for (URLSpan span : spans) {
                        ssb.setSpan(new LinkSpan(span.getURL()), ssb.getSpanStart(span), ssb.getSpanEnd(span), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.removeSpan(span);
                    }
                Linkify.addLinks(ssb, Linkify.WEB_URLS);
                // The second pass converts the spans that Linkify added for bare web addresses.
                spans = ssb.getSpans(0, ssb.length(), URLSpan.class);
                if (spans != null)
                    for (URLSpan span : spans) {
                        ssb.setSpan(new LinkSpan(span.getURL()), ssb.getSpanStart(span), ssb.getSpanEnd(span), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.removeSpan(span);
                    }

                textView.setText(ssb);
            } else {
                textView.setText(content);
            }
        }

        timeView.setText(message.getTimeText());
        // Error hides the spinner and the time and shows the resend icon. SENDING shows the
        // spinner only if the layout has one, and otherwise falls through to showing the time.
        if (message.getState() == IMEvents.MsgKind.ERROR) {
            if (sendingView != null)
                sendingView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else if (message.getState() == IMEvents.MsgKind.SENDING && sendingView != null) {
            sendingView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        } else {
            if (sendingView != null) {
                sendingView.setVisibility(View.GONE);
            }
            timeView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }

        if (unreadView != null) {
            // Only audio messages change the unread marker; for other messages its visibility is
            // left as it was.
            if (message instanceof ImAudioMessage) {
                if (!message.isMarkedRead()) {
                    unreadView.setVisibility(View.VISIBLE);
                } else {
                    unreadView.setVisibility(View.GONE);
                }
            }
        }

        bindActions(message);

        IMUser user = ForexApplication.getInstance2().getImManager().getSocialImManager().findUser(message.getFromAccount());
        UserIdentityIcon.setUserIdentityIcon(identifyView, user != null ? user.identify : null);

        // The default avatar is set first, so a reused row does not keep the previous sender's
        // picture while the URL loads or when there is no URL.
        avatarView.setImageRes(R.drawable.avatar_small);
        if (user == null) {
            if (showName) {
                nameView.setText(message.getFromAccount());
            }
        } else {
            String url = user.servingUrl;
            if (!CommonUtils.StringChecks.isNullOrEmpty(url)) {
                avatarView.setImageUrl(url, (int) CommonUtils.dpToPx(40));
            }
            if (showName) {
                // Falls back to the account id when the user has no username.
                nameView.setText(TextUtils.isEmpty(user.username) ? message.getFromAccount() : user.username);
            }
        }
    }

    /**
     * Clickable link that draws in the shared link color and routes taps through the app instead
     * of the platform's URLSpan handling.
     */
    class LinkSpan extends ClickableSpan {
        private String url;

        public LinkSpan(String url) {
            // Undoes the four HTML entities left in link targets, for example a&amp;b becomes a&b.
            this.url = !TextUtils.isEmpty(url) ? url.replace("&quot;", "\"").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">") : url;
        }

        @Override
        public void onClick(View v) {
            try {
                // A tag set by a long press means this click ends that press, so the tag is
                // cleared and nothing opens.
                if (v.getTag() != null) {
                    v.setTag(null);
                } else {
                    if (!TextUtils.isEmpty(url)) {
                        if (TextUtils.isEmpty(Uri.parse(url).getScheme())) {
                            url = "http://" + url;
                        }
                        if (url.startsWith("http")) {
                            BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(url);
                        } else {
                            // Other schemes are normalized by DeepLinkRouter and opened through
                            // the network manager with rewriting enabled.
                            String u = DeepLinkRouter.normalizeScheme(url);
                            ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(u, true);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(true);
        }

    }

    protected View createContentView(Context context) {
        textView = new TextView(context);
        textView.setLineSpacing(0, 1.1f);
        textView.setMovementMethod(FDTLinkMovementMethod.getInstance());

        // Own messages get the extra padding on the right and others on the left, for example 20dp
        // there against 10dp on the other sides.
        if (isMy) {
            textView.setPadding(basePadding, basePadding, basePadding + extraPadding, basePadding);
            container.setBackgroundResource(R.drawable.im_talk_my_bg);
            textView.setTextColor(Color.BLACK);
        } else {
            textView.setPadding(basePadding + extraPadding, basePadding, basePadding, basePadding);
            container.setBackgroundResource(R.drawable.im_talk_other_bg);
            textView.setTextColor(Color.BLACK);
        }
        return textView;
    }

    public void setListener(MsgListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for long presses on the bubble or the avatar and for taps on the error icon.
     */
    public interface MsgListener {
        void onContainerLongPress(ChatMessage message);

        void onAvatarLongPress(ChatMessage message);

        void onResendClick(ChatMessage message);
    }

    static {
        // Runs when the class loads and needs the application instance to be ready; the
        // assignments may come before the declarations below. maxBubbleWidth is half the screen
        // width, 540 on a 1080-pixel display.
        maxBubbleWidth = BaseApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
        basePadding = (int) CommonUtils.dpToPx(10);
        extraPadding = (int) CommonUtils.dpToPx(10);
        linkColor = BaseApplication.getInstance().getApplicationContext().getResources().getColor(R.color.sys_blue);
    }

    protected static int maxBubbleWidth;
    private static int basePadding;
    private static int extraPadding;

}
