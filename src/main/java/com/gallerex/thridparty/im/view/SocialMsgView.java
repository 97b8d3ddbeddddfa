/*
 * Displays one social notification row: avatar, type icon, HTML message text, time, and up to two
 * action buttons whose images and click behaviour depend on the message's work type. bind calls
 * bindContent with no highlight and the default text color, then loads the avatar. bindContent
 * chooses the buttons in a switch, resolves the icon, sets the text and time, and installs a row
 * click handler. The click handlers use values captured from the message at bind time. They route
 * through the deep link checks, the group, follow and version managers, or the network manager's
 * URL opening.
 */
package com.gallerex.thridparty.im.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Contest_Invite_Picker;
import com.gallerex.thridparty.im.Data.ImTimeUtils;
import com.gallerex.thridparty.im.Data.Custom.NotificationMessage;
import com.gallerex.thridparty.im.Data.Custom.NotificationMessage.ActionType;

public class SocialMsgView extends TextBaseView<NotificationMessage> {
    private ImageView iconView;
    private ImageView btn1View;
    private ImageView btn2View;
    private FDTImageView photoView;
    private TextView timeView;

    public SocialMsgView(Context context) {
        super(context);
    }

    /**
     * Returns the groupid query value of the link, or an empty string if parsing throws. A missing
     * parameter yields null, which callers screen with TextUtils.isEmpty.
     */
    private static String parseGroupId(String str) {
        String groupId = "";
        try {
            Uri uri = Uri.parse(str);
            groupId = uri.getQueryParameter("groupid");
        } catch (Exception e) {
        }

        return groupId;
    }

    private void inflateViews(Context context) {
        View v = View.inflate(context, R.layout.im_social_item, null);
        addView(v);
        // textView is the content field that bindContent writes to, so it must be assigned here
        // before any bind.
        textView = (TextView) v.findViewById(R.id.im_social_item_tv_content);
        photoView = (FDTImageView) v.findViewById(R.id.im_social_item_img_photo);
        iconView = (ImageView) v.findViewById(R.id.im_social_item_img_icon);
        timeView = (TextView) v.findViewById(R.id.im_social_item_tv_time);
        btn1View = (ImageView) v.findViewById(R.id.im_social_item_img_btn1);
        btn2View = (ImageView) v.findViewById(R.id.im_social_item_img_btn2);
    }

    /**
     * 解析deeplink获取userid
     */
    private String parseUserId(String str) {
        // Null or empty input returns an empty string; a link without a userid parameter returns
        // null.
        String uId = "";
        if (!CommonUtils.StringChecks.isNullOrEmpty(str)) {
            try {
                Uri uri = Uri.parse(str);
                uId = uri.getQueryParameter("userid");
            } catch (Exception e) {

            }

        }
        return uId;
    }

    /**
     * 解析deeplink获取user是否已经关注
     */
    private boolean isUserFollowed(String str) {
        boolean bfollowed = false;
        if (!CommonUtils.StringChecks.isNullOrEmpty(str)) {
            try {
                Uri uri = Uri.parse(str);
                String temp = uri.getQueryParameter("UserFollowed");
                // A missing parameter makes temp null, and the swallowed exception leaves the
                // result false. The comparison ignores case, so "TRUE" also counts as followed.
                bfollowed = temp.toLowerCase().equals("true");
            } catch (Exception e) {

            }

        }
        return bfollowed;
    }

    @Override
    protected void initView(Context context) {
        inflateViews(context);

    }

    @Override
    public void bind(final NotificationMessage res, boolean isSeparatorVisible) {
        //设置消息内容
        bindContent(res, isSeparatorVisible, -1, -1, 0);
        //设置头像
        String servingUrl = res.getServingUrl();
        // The placeholder drawable is set first, then the URL is requested at the im_user_size
        // dimension. Without a URL a fixed icon is shown instead.
        if (!CommonUtils.StringChecks.isNullOrEmpty(servingUrl)) {
            photoView.setImageRes(R.drawable.avatar_small);
            photoView.setImageUrl(servingUrl, BaseApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.im_user_size));
        } else {
            photoView.setImageResource(R.drawable.icon_circlebull);
        }
    }

    /**
     * color1 and color2 are the start and end offsets of a highlighted range, and textColor is a
     * color resource id where 0 keeps the current color. bind passes -1, -1, 0, which means no
     * highlight and no color change.
     */
    public void bindContent(final NotificationMessage res, boolean isSeparatorVisible, int color1, int color2,
            int textColor) {
        final ActionType actionType = res.getMsgType();
        String iconRidString = res.getIcon();
        res.getUserId();
        // The target id serves as the group id for join decisions and for the invite picker. It is
        // also stored under the userid key when the join request view is opened.
        final String groupID = res.getTargetId();
        final String deepLink = res.getDeepLink();

        // Every branch sets the visibility of both buttons. Each setOnClickListener call replaces
        // whatever listener the button had before.
        switch (res.getWorkType()) {
            // update prompt
            case 2:
                // Only whether an update URL exists matters here; clicking runs the version
                // manager's update check rather than opening that URL.
                String exchangeUrl = ForexApplication.getInstance2().getChannelUpdateUrl();
                if (TextUtils.isEmpty(exchangeUrl)) {
                    btn2View.setVisibility(View.GONE);
                } else {
                    btn2View.setVisibility(View.VISIBLE);
                    btn2View.setImageResource(R.drawable.im_btn_update);
                    btn2View.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForexApplication.getInstance2().getSocialManager().getVersionManager().checkUpdate();
                        }
                    });
                }
                btn1View.setVisibility(View.GONE);
                break;
            // refuse / accept
            case 7:
                btn1View.setVisibility(View.VISIBLE);
                btn2View.setVisibility(View.VISIBLE);
                btn1View.setImageResource(R.drawable.im_btn_refuse);
                btn2View.setImageResource(R.drawable.im_btn_check);
                btn1View.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A deep link that fails the query check is simply opened. Otherwise its
                        // groupid drives a decline for a group invite or a disapproval for a join
                        // request. Nothing happens for other action types or an empty group id.
                        if (!DeepLinkRouter.isValidQuery(deepLink)) {
                            ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(deepLink, true);
                        } else {
                            String gid = parseGroupId(deepLink);
                            if (actionType == ActionType.GroupInvite) {
                                if (!TextUtils.isEmpty(gid)) {
                                    ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                                    ForexApplication.getInstance2().getSocialManager().getGroupActionManager()
                                            .declineInviteGroup(gid, res);
                                }
                            } else if (actionType == ActionType.RequestJoinGroup) {
                                if (!TextUtils.isEmpty(gid)) {
                                    ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                                    ForexApplication.getInstance2().getSocialManager().getGroupActionManager()
                                            .disapproveJoinGroup(gid, groupID, res);
                                }
                            }
                        }
                    }

                });
                btn2View.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Mirrors the refuse button: a valid link with a group id either joins the
                        // invited group or approves the join request, after the transition
                        // indicator is shown.
                        if (!DeepLinkRouter.isValidQuery(deepLink)) {
                            ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(deepLink, true);
                        } else {
                            String gid = parseGroupId(deepLink);
                            if (actionType == ActionType.GroupInvite) {
                                if (!TextUtils.isEmpty(gid)) {
                                    ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                                    ForexApplication.getInstance2().getSocialManager().getGroupActionManager()
                                            .joinGroup(gid, res);
                                }
                            } else if (actionType == ActionType.RequestJoinGroup) {
                                if (!TextUtils.isEmpty(gid)) {
                                    ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                                    ForexApplication.getInstance2().getSocialManager().getGroupActionManager()
                                            .approveJoinGroup(gid, groupID, res);
                                }
                            }
                        }
                    }
                });

                break;
            // follow user
            case 5:
            case 10:
                btn1View.setVisibility(View.GONE);
                btn2View.setVisibility(View.VISIBLE);
                // Follow state and user id are read from the link's query at bind time and
                // captured by the listener, so the button image and the click decision use the
                // same value.
                final boolean followed = isUserFollowed(deepLink);
                final String userid = parseUserId(deepLink);

                btn2View.setImageResource(followed ? R.drawable.btn_check_comfirm : R.drawable.im_btn_addpeople);
                btn2View.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking does nothing when the user is already followed or the action
                        // type is not one of the three follow-related types. Otherwise it issues a
                        // free follow for the parsed user id.
                        if (!followed) {
                            if ((actionType == ActionType.BeginFollowed)
                                    || (actionType == ActionType.ObtainNewFollowers)
                                    || (actionType == ActionType.InviteFollow)) {
                                ForexApplication.getInstance2().getNetworkManager().showTransition(false);
                                ForexApplication.getInstance2().getSocialManager().getFollowManager()
                                        .follow(userid, FollowManager.FollowMode.FREEFOLLOW, res);
                            }
                        }

                    }
                });
                break;
            // exchange
            case 3:
                btn2View.setVisibility(View.VISIBLE);
                btn1View.setVisibility(View.GONE);
                btn2View.setImageResource(R.drawable.im_btn_exchange);
                btn2View.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The deep link is opened as it is, with no query check.
                        ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(deepLink, true);
                    }
                });
                break;
            // invite
            case 4:
                btn2View.setVisibility(View.VISIBLE);
                btn1View.setVisibility(View.GONE);
                btn2View.setImageResource(R.drawable.im_btn_invite);
                btn2View.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A link that fails the query check is opened. A valid one shows the
                        // contest invite picker over the current activity for the target id.
                        if (!DeepLinkRouter.isValidQuery(deepLink)) {
                            ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(deepLink, true);
                        } else {
                            new Popup_Contest_Invite_Picker(BaseApplication.getInstance().getCurrentActivity(), groupID).show();
                        }
                    }

                });
                break;
            default:
                btn1View.setVisibility(View.GONE);
                btn2View.setVisibility(View.GONE);
        }

        //图标
        int icon = ResourceCache.getDrawableId(BaseApplication.getInstance(), "im_" + iconRidString);
        // The icon is looked up as a drawable named "im_" plus the message's icon string. Any
        // result of zero or below falls back to the comment icon.
        if (icon <= 0) {
            icon = R.drawable.notifications_comment;
        }
        iconView.setImageResource(icon);

        //文本
        textView.setMaxLines(3);
        // A textColor of 0 is skipped, so the label keeps its existing color.
        if (textColor != 0) {
            textView.setTextColor(getResources().getColor(textColor));
        }
        // Highlighting needs a non-negative start and an end beyond it. For example, 2 and 5 color
        // characters 2 to 4 with sys_tab_text_focus. The offsets index the text after the HTML is
        // converted, not the raw markup.
        if (color1 < 0 || color2 <= color1) {
            textView.setText(Html.fromHtml(res.getHtmlMsg()));
        } else {
            int color = BaseApplication.getInstance().getResources()
                    .getColor(R.color.sys_tab_text_focus);
            SpannableString spanText = new SpannableString(Html.fromHtml(res.getHtmlMsg()));
            spanText.setSpan(new ForegroundColorSpan(color), color1, color2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spanText);
        }

        //时间
        timeView.setText(ImTimeUtils.formatChatTime(res.getTimestamp()));

        // A join request with work type 7 opens a view with the target id in the bundle. Any other
        // message with a non-empty deep link opens its scheme-normalized form, and an empty link
        // makes the click do nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (res.getWorkType() == 7 && actionType == ActionType.RequestJoinGroup) {
                    Bundle b = new Bundle();
                    b.putString("userid", groupID);
                    ForexApplication.getInstance2().getNetworkManager().showView(83005, b, false);
                } else if (!TextUtils.isEmpty(deepLink)) {
                    String link = DeepLinkRouter.normalizeScheme(deepLink);
                    ForexApplication.getInstance2().getNetworkManager().openUrlWithRewrite(link, true);
                }
            }
        });
    }

    /**
     * Returns the avatar view, not the type icon.
     */
    public FDTImageView getImageView() {
        return photoView;
    }

}
