/*
 * Shows a popup grid of share targets and sends a screenshot, or a title, message and link, to the
 * app the user picks. The constructor chooses the targets by region and lays them out once as
 * clickable cells. One of the show overloads then stores the image URI and/or ShareContent, and
 * either opens the popup or, when given a share-type name, shares at once. doShare sends COPY and
 * SMS to the clipboard and the SMS app, sends the SDK types to a BaseShareManager created by
 * reflection, and sends the rest as ACTION_SEND intents aimed at an installed package. Where a
 * result is decided here, it is posted as a ShareResult on the default EventBus.
 */
package com.gallerex.popup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.dialog.PopupDialog;
import com.gallerex.control.TextView.FDTFontText;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.share.BaseShareManager;
import com.gallerex.thridparty.share.ShareResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Popup_Sharing
{
    /**
     * Define which type will be shared.
     */
    public enum ShareType
    {
        /**
         * Each entry holds a name, an icon (0 for SMS and COPY), a title string resource and a
         * package. The name is matched against the share argument of show and used as the
         * analytics label. The getShare*Intent builders check the package is installed before
         * targeting it, and a null package makes them return no intent.
         */
        FACEBOOK        ("FaceBook", R.drawable.share_facebook, R.string.popup_sharing_facebook, "com.facebook.katana", null),
        MESSENGER       ("Messenger", R.drawable.social_binding_messenger, R.string.popup_sharing_messenger, "com.facebook.orca", null),
        TWITTER         ("Twitter", R.drawable.share_twitter, R.string.popup_sharing_twitter, "com.twitter.android", null),
        WHATSAPP        ("WhatsApp", R.drawable.social_binding_whatsapp, R.string.popup_sharing_whats_app, "com.whatsapp", null),
        LINE            ("Line", R.drawable.social_binding_line, R.string.popup_sharing_line, "jp.naver.line.android", null),
        /**
         * The package is never install-checked or set on the intent for EMAIL. It only has to be
         * non-null so that the mailto branch in the intent builders is reached.
         */
        EMAIL           ("Email", R.drawable.social_binding_email, R.string.popup_sharing_email, "mail", null),
        WECHAT_SDK      ("Wechat", R.drawable.share_wechat_friend_icon, R.string.popup_sharing_wechat, null, null),
        WECHATFRIEND_SDK("WechatTimeline", R.drawable.share_wechat_icon, R.string.popup_sharing_wechat_friend, null, null),
        WEIBO           ("Weibo", R.drawable.share_weibo, R.string.popup_sharing_weibo, "weibo", null),
        QQ_SDK          ("QQ", R.drawable.share_qq_friend_icon, R.string.popup_sharing_qq, "com.tencent.mobileqq", null),
        /**
         * The name is empty, and checkSharePopup sends an empty share string to the popup instead
         * of matching it, so this entry can't be picked by name.
         */
        QQZONE          ("", R.drawable.social_binding_qqzone, R.string.popup_sharing_qq_zone, null, null),
        QQZONE_SDK      ("QQZone", R.drawable.social_binding_qqzone, R.string.popup_sharing_qq_zone, null, null),
        SMS             ("Sms", 0, R.string.popup_sharing_sms, null, null),
        COPY            ("Copy", 0, R.string.popup_sharing_copy, null, null);

        private String m_type;
        private String m_strPkg;
        private String m_strClass;
        private int m_nIcon;
        private int m_nTitle;

        private ShareType(String type, int nIcon, int nTitle, String strPkg, String strClass)
        {
            this.m_type = type;
            this.m_nIcon = nIcon;
            this.m_nTitle = nTitle;
            this.m_strPkg = strPkg;
            this.m_strClass = strClass;
        }

        public String getClassName()
        {
            return m_strClass;
        }
        public int getIconRes()
        {
            return m_nIcon;
        }
        public String getPkg()
        {
            return m_strPkg;
        }
        public String getShareType()
        {
            return m_type;
        }
        /**
         * Resolved through the application on each call, so it follows the current resource
         * configuration.
         */
        public String getTitle()
        {
            return BaseApplication.getInstance().getString(m_nTitle);
        }
    }

    /**
     * Chooses how intent-based targets are fed in doShare: SCREENSHOT_ONLY sends m_uriImage as an
     * image stream, and SCREENSHOT_URL sends message plus url as text.
     */
    public enum ShareContentType
    {
        SCREENSHOT_ONLY,
        SCREENSHOT_URL,
    }

    /**
     * Text shares join m_sMessage and m_sUrl with no separator, while COPY and SMS use only
     * m_sMessage.
     */
    public final static class ShareContent
    {
        public String m_sTitle;
        public String m_sMessage;
        public String m_sImgUrl;
        public String m_sUrl;

        public ShareContent(String sTitle, String sMessage, String sImgUrl, String sUrl)
        {
            this.m_sTitle = sTitle;
            this.m_sMessage = sMessage;
            this.m_sImgUrl = sImgUrl;
            this.m_sUrl = sUrl;
        }
    }

    private ShareContentType m_shareContentType;
    private Context m_context;
    private PopupDialog m_popup;
    private LinearLayout m_vMenu;
    /**
     * Cells per row, read only by setItemArray, which runs only in the constructor, so a later
     * change doesn't rebuild the grid.
     */
    private int m_nColimnCount = 3;
    /**
     * When non-empty, each share sends an analytics event with this category.
     */
    private String m_category;
    /**
     * Set by the show overloads and read at click time by doShare, so it must be in place before a
     * target is tapped.
     */
    private Uri m_uriImage;
    /**
     * Null means image sharing. shareViaSdk prefers this content over m_uriImage when both are
     * set.
     */
    private ShareContent m_shareContent;

    public Popup_Sharing(final Context context)
    {
        this(context, ShareContentType.SCREENSHOT_ONLY);
    }

    public Popup_Sharing(final Context context, ShareContentType nShareContentType)
    {
        this.m_context = context;
        this.m_shareContentType = nShareContentType;
        m_popup = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        FrameLayout vContent = new FrameLayout(context);
        // The layout is inflated into a FrameLayout wrapper, which is then given to the popup at
        // full-screen size.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_sharing, vContent);
        m_vMenu = (LinearLayout) view.findViewById(R.id.popup_sharing_menu);
        View vCancel = view.findViewById(R.id.popup_sharing_cancel);
        vCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_popup.dismiss();
            }
        });
        List<ShareType> items = new ArrayList<ShareType>(); //available share icon
        // In the China branch both content types give the same three SDK targets. Other regions
        // get the six package-based targets.
        if (AppSettings.getInstance().isChina())
        {
            if (m_shareContentType == ShareContentType.SCREENSHOT_URL)
            {
                items.add(ShareType.WECHATFRIEND_SDK);
                items.add(ShareType.WECHAT_SDK);
                items.add(ShareType.QQ_SDK);
            }
            else
            {
                items.add(ShareType.WECHATFRIEND_SDK);
                items.add(ShareType.WECHAT_SDK);
                items.add(ShareType.QQ_SDK);
            }
        }
        else
        {
            items.add(ShareType.FACEBOOK);
            items.add(ShareType.MESSENGER);
            items.add(ShareType.TWITTER);
            items.add(ShareType.WHATSAPP);
            items.add(ShareType.LINE);
            items.add(ShareType.EMAIL);
        }
        setItemArray(items);
        m_popup.enableDismiss();
        m_popup.setContent(vContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), 1);
    }

    /**
     * Shares directly with the given share type, or shows the popup when none is given.
     */
    private void checkSharePopup(String share)
    {
        // Matching is exact and case-sensitive against getShareType; "Twitter" selects TWITTER. A
        // non-empty name that matches nothing neither shares nor shows the popup.
        if (!TextUtils.isEmpty(share))
        {
            ShareType[] types = ShareType.values();
            for (ShareType type : types)
            {
                if (share.equals(type.getShareType()))
                {
                    doShare(type);
                    return;
                }
            }
        }
        else
        {
            m_popup.show();
        }
    }

    private View.OnClickListener createListener(final ShareType pType)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The share starts before the dismiss, so the popup is still open when doShare
                // runs.
                doShare(pType);
                m_popup.dismiss();
            }
        };
    }

    /**
     * Posts the share result as an event.
     */
    private void dispatchShareResult(ShareType shareType, boolean success)
    {
        ShareResult result = new ShareResult(shareType, success);
        EventBus.getDefault().post(result);
    }

    private void doShare(ShareType type)
    {
        // Example: category "Chart" with TWITTER sends ("", "Chart", "Share", "Twitter", 0).
        if (!TextUtils.isEmpty(m_category))
        {
            String category = m_category;
            String event = "Share";
            String label = type.getShareType();
            BaseApplication.getInstance().trackGaEvent("", category, event, label, 0);
        }
        if (type == ShareType.COPY)
        {
            if (m_shareContent != null)
            {
                // Uses the application context rather than m_context for the clipboard and the
                // toast.
                Context context = ForexApplication.getInstance2();
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cData = ClipData.newPlainText(null, m_shareContent.m_sMessage);
                cm.setPrimaryClip(cData);
                Toast.makeText(context, R.string.copy_success, Toast.LENGTH_SHORT).show();
            }
            // Success is posted even when m_shareContent is null and nothing was copied.
            dispatchShareResult(type, true);// Always success
            return;
        }
        else if (type == ShareType.SMS)
        {
            if (m_shareContent != null)
            {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an Activity.
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The sms: URI with no number opens the SMS app, and sms_body fills in the
                // message.
                smsIntent.setData(Uri.parse("sms:"));
                smsIntent.putExtra("sms_body", m_shareContent.m_sMessage);
                ForexApplication.getInstance2().startActivity(smsIntent);
            }
            dispatchShareResult(type, true);// Always success
            return;
        }
        else if (type == ShareType.QQ_SDK || type == ShareType.QQZONE_SDK || type == ShareType.WECHAT_SDK || type == ShareType.WECHATFRIEND_SDK)
        {
            // SDK types never reach the intent path below, and shareViaSdk decides their result
            // itself.
            shareViaSdk(type);
            return;
        }
        Intent shareIntent = null;
        // First pass: picks the intent builder for the content type and returns without posting
        // any result when the data it needs is missing.
        switch (m_shareContentType)
        {
        case SCREENSHOT_ONLY:
            if (m_uriImage == null)
            {
                return;
            }
            shareIntent = getShareImgIntent(type);
            break;
        case SCREENSHOT_URL:
        {
            // Message and url are checked as one joined string, so a message alone or a url alone
            // is enough.
            if (m_shareContent == null || CommonUtils.StringChecks.isNullOrEmpty(m_shareContent.m_sMessage + m_shareContent.m_sUrl))
            {
                return;
            }
            shareIntent = getShareTextIntent(type);
            break;
        }
        }
        // Second pass: attaches the payload to the intent the builder returned.
        if (shareIntent != null)
        {
            switch (m_shareContentType)
            {
            case SCREENSHOT_ONLY:
                if (m_uriImage == null)
                {
                    return;
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, m_uriImage);
                break;
            case SCREENSHOT_URL:
            {
                // If the joined text passes the strict email check, nothing is sent and no result
                // is posted.
                if (CommonUtils.StringChecks.isEmailStrict(m_shareContent.m_sMessage + m_shareContent.m_sUrl))
                {
                    return;
                }
                // Example: message "Read this " and url "U" give the text "Read this U".
                shareIntent.putExtra(Intent.EXTRA_TEXT, m_shareContent.m_sMessage + m_shareContent.m_sUrl);
                break;
            }
            }
            // If startActivity throws (for example ActivityNotFoundException when no app handles
            // the intent), the not-installed message is shown and failure is posted instead.
            try
            {
                m_context.startActivity(shareIntent);
                dispatchShareResult(type, true);
            }
            catch (Exception ex)
            {
                String sTitle = BaseApplication.getInstance().getResources().getString(R.string.sys_error);
                // getUninstallShareType picks the title named in the message, so the WeChat
                // timeline target is reported as WeChat.
                String sMessage = String.format(BaseApplication.getInstance().getResources().getString(R.string.referral_code_not_install), getUninstallShareType(type).getTitle());
                BaseApplication.getInstance().getCurrentActivity().showMessage(sTitle, sMessage, 3);
                dispatchShareResult(type, false);
            }
        }
        else
        {
            // A null intent means the target has no package or its app isn't installed, and it is
            // reported the same way as a failed launch.
            String sTitle = BaseApplication.getInstance().getResources().getString(R.string.sys_error);
            String sMessage = String.format(BaseApplication.getInstance().getResources().getString(R.string.referral_code_not_install), getUninstallShareType(type).getTitle());
            BaseApplication.getInstance().getCurrentActivity().showMessage(sTitle, sMessage, 3);
            dispatchShareResult(type, false);
        }
    }

    /**
     * Returns null when there is no image, when the type has no package, or when the package isn't
     * installed. EMAIL skips the install check and goes to a mailto: ACTION_SENDTO.
     */
    private Intent getShareImgIntent(ShareType type)
    {
        Intent shareIntent = null;
        if (m_uriImage != null)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            if (type.getPkg() != null)
            {
                if (type == ShareType.EMAIL)
                {
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_STREAM, m_uriImage);
                    shareIntent = intent;
                }
                else
                {
                    if (isInstallPackage(type))
                    {
                        intent.setPackage(type.getPkg());
                        shareIntent = intent;
                    }
                }
            }
        }
        return shareIntent;
    }

    /**
     * Creates the manager by reflection from its class name in the third-party share package. Both
     * WeChat types use WCShareManager and both QQ types use QQShareManager. Returns null for any
     * other type, on any exception, or when the object isn't a BaseShareManager.
     */
    public static BaseShareManager getShareManager(ShareType type)
    {
        try
        {
            Object obj = null;
            if(type == ShareType.QQ_SDK || type == ShareType.QQZONE_SDK){
                obj = CommonUtils.newInstanceByName("com.gallerex.thridparty.share", "QQShareManager");
            }else if(type == ShareType.WECHAT_SDK){
                obj = CommonUtils.newInstanceByName("com.gallerex.thridparty.share", "WCShareManager");
            }else if(type == ShareType.WECHATFRIEND_SDK){
                obj = CommonUtils.newInstanceByName("com.gallerex.thridparty.share", "WCShareManager");
            }
            if(obj != null && obj instanceof BaseShareManager){
                return (BaseShareManager) obj;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Built the same way as getShareImgIntent but as text/plain. For EMAIL the title becomes the
     * subject and message plus url becomes the body.
     */
    private Intent getShareTextIntent(ShareType type)
    {
        Intent shareIntent = null;
        if (m_shareContent != null)
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (type.getPkg() != null)
            {
                if (type == ShareType.EMAIL)
                {
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, m_shareContent.m_sTitle);
                    intent.putExtra(Intent.EXTRA_TEXT, m_shareContent.m_sMessage + m_shareContent.m_sUrl);
                    shareIntent = intent;
                }
                else
                {
                    if (isInstallPackage(type))
                    {
                        intent.setPackage(type.getPkg());
                        shareIntent = intent;
                    }
                }
            }
        }
        return shareIntent;
    }

    /**
     * Get the right share type to show the uninstall error message
     */
    private static ShareType getUninstallShareType(ShareType shareType)
    {
        ShareType result = shareType;
        switch (shareType)
        {
            case WECHATFRIEND_SDK:
                result = ShareType.WECHAT_SDK;
                break;
        }
        return result;
    }

    public static boolean isInstallPackage(ShareType shareType)
    {
        return isInstallPackage(shareType.getPkg());
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package. That is caught,
     * packageInfo stays null, and the result is false.
     */
    private static boolean isInstallPackage(String packagename)
    {
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = ForexApplication.getInstance2().getPackageManager().getPackageInfo(packagename, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return packageInfo != null ? true : false;
    }

    /**
     * Builds the grid: one horizontal row is added every m_nColimnCount cells, and each item
     * becomes a vertical cell with an icon over a title.
     */
    private void setItemArray(List<ShareType> items)
    {
        m_vMenu.removeAllViews();
        final int total = items.size();
        // Counts cells rounded up to a full last row. Example: 4 items and 3 columns give 4 % 3 =
        // 1, so (1 + 1) * 3 = 6 cells, with rows starting at i = 0 and i = 3. The column count
        // must be non-zero or this divides by zero.
        int rows = total % m_nColimnCount != 0 ? (total / m_nColimnCount + 1) * m_nColimnCount : total;
        final int padding_y = (int) CommonUtils.dpToPx(5);
        // The text size is converted to pixels here and applied with COMPLEX_UNIT_PX below, so it
        // isn't scaled a second time.
        final int textSize = (int) CommonUtils.dpToPx(14);
        final int widthIcon = (int) CommonUtils.dpToPx(60);
        LinearLayout llRow = null;
        ShareType item;
        for (int i = 0; i < rows; i++)
        {
            if (i % m_nColimnCount == 0)
            {
                LinearLayout.LayoutParams row_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llRow = new LinearLayout(m_context);
                llRow.setOrientation(LinearLayout.HORIZONTAL);
                m_vMenu.addView(llRow, row_params);
            }
            // Cells at or past total add no view, so a short last row holds fewer children. In the
            // 4-item example the second row's single cell takes the full width through its weight.
            if (i < total)
            {
                item = items.get(i);
                // Zero width with weight 1 shares the row's width equally among the cells actually
                // added.
                LinearLayout.LayoutParams column_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                LinearLayout menu = new LinearLayout(m_context);
                menu.setOrientation(LinearLayout.VERTICAL);
                menu.setGravity(Gravity.CENTER);
                menu.setPadding(0, padding_y, 0, padding_y);
                menu.setOnClickListener(createListener(item));
                llRow.addView(menu, column_params);

                LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(widthIcon, widthIcon);
                ImageView image = new ImageView(m_context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageResource(item.getIconRes());
                menu.addView(image, image_params);

                LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                FDTFontText text = new FDTFontText(m_context);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setFontType(FDTFontText.FONT_TYPE.DIN_ALTERNATE_BOLD);
                text.setText(item.getTitle());
                menu.addView(text, text_params);
            }
        }
    }

    /**
     * Does nothing, and posts nothing, when no manager can be created. When the app is installed,
     * content is shared if present, otherwise the image, and with neither nothing happens. No
     * success result is posted here for an installed target.
     */
    private void shareViaSdk(ShareType type)
    {
        BaseShareManager manager = getShareManager(type);
        if (manager != null)
        {
            boolean isInstall = manager.isInstalled(type);
            if (isInstall)
            {
                // check content
                if (m_shareContent != null) // share via content
                {
                    if (type == ShareType.WECHAT_SDK ||
                            type == ShareType.WECHATFRIEND_SDK ||
                            type == ShareType.QQ_SDK ||
                            type == ShareType.QQZONE_SDK)
                    {
                        manager.share(type, m_shareContent.m_sTitle, m_shareContent.m_sMessage, m_shareContent.m_sImgUrl, m_shareContent.m_sUrl);
                    }
                }
                else if (m_uriImage != null)// share via image
                {
                    if (type == ShareType.WECHAT_SDK ||
                            type == ShareType.WECHATFRIEND_SDK ||
                            type == ShareType.QQ_SDK ||
                            type == ShareType.QQZONE_SDK)
                    {
                        manager.share(type, m_uriImage);
                    }
                }
            }
            else
            {
                // For an app that isn't installed, shows the not-installed message and posts
                // failure, as the intent path does.
                if (type == ShareType.WECHAT_SDK ||
                        type == ShareType.WECHATFRIEND_SDK ||
                        type == ShareType.QQ_SDK ||
                        type == ShareType.QQZONE_SDK)
                {
                    String sTitle = BaseApplication.getInstance().getResources().getString(R.string.sys_error);
                    String sMessage = String.format(BaseApplication.getInstance().getResources().getString(R.string.referral_code_not_install), getUninstallShareType(type).getTitle());
                    BaseApplication.getInstance().getCurrentActivity().showMessage(sTitle, sMessage, 3);
                    dispatchShareResult(type, false);
                }
            }
        }
    }

    public void setCategory(String category)
    {
        this.m_category = category;
    }

    public void setColumnCount(int colums)
    {
        m_nColimnCount = colums;
    }

    /**
     * Ignored while the popup is already showing. No content is passed, so SDK targets share the
     * image.
     */
    public void show(Bitmap bitmap)
    {
        if (!m_popup.isShowing())
        {
            show(bitmap, null);
        }
    }

    public void show(Bitmap bitmap, ShareContent shareContent)
    {
        // The temp file is named after the current time in milliseconds. Unless the file exists
        // and is over 50 bytes, the popup isn't shown and the stored URI and content stay
        // unchanged.
        File file = CommonUtils.saveTempPng(bitmap, new Date().getTime() + ".png");
        if (file != null && file.exists() && file.length() > 50)
        {
            m_uriImage = Uri.fromFile(file);
            this.m_shareContent = shareContent;
            m_popup.show();
        }
    }

    public void show(String share, Uri uri)
    {
        // The URI string is resolved to a file path first, and an empty path or a file of 50 bytes
        // or less does nothing.
        String path = BaseShareManager.getImagePath(uri.toString());
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            if (file != null && file.exists() && file.length() > 50)
            {
                m_uriImage = Uri.fromFile(file);
                // Content is cleared so that both the SDK path and the intent path fall back to
                // this image.
                m_shareContent = null;
                checkSharePopup(share);
            }
        }
    }

    public void show(String share, ShareContent shareContent)
    {
        // m_uriImage keeps whatever an earlier show call stored and isn't checked here.
        this.m_shareContent = shareContent;
        checkSharePopup(share);
    }
}
