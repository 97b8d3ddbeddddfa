/*
 * Composes and sends a new timeline post, a repost or a comment, chosen by the "type" argument.
 * onCreate reads the bundle arguments, and onCreateView inflates and wires the view once, caching
 * it in tRootView. onResume registers with the post and profile event buses; on the first resume
 * it requests the followed-user list, and on later resumes it restores any photo picked in the
 * meantime. The resulting UserListEvent sets up the "@" and "$" tag candidates and prefills the
 * text. sendPost calls the post manager; its result events close the loading dialog, show a toast
 * and navigate back, and they arrive only between onResume and onPause.
 */
package com.gallerex.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.f.net.ImageUtils;
import com.f.net.RandomIds;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.tools.photo.MediaPhoto;
import com.gallerex.common.tools.photo.PhotoBucketManager;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.InputField.FDTInputField;
import com.gallerex.control.InputField.InputFieldQueryAdapter;
import com.gallerex.control.InputField.InputFieldQueryItem;
import com.gallerex.control.InputField.PopupQueryList;
import com.gallerex.core.manager.data.quote.QuoteSymbol;
import com.gallerex.core.manager.data.social.SocialPostItem;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.popup.Popup_Search_Symbol;
import com.gallerex.popup.Popup_Social_Group_Picker;
import com.gallerex.util.PromptToast;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Fragment_Timelines_Post_New extends BaseFragment {

    /**
     * The three send modes are read from the "type" argument. They choose the hint, the title, the
     * length limit, the initial send-button state and which post manager call sendPost makes.
     */
    public static final int TYPE_SEND_POST = 0;
    public static final int TYPE_SEND_REPOST = 1;
    public static final int TYPE_SEND_COMMENT = 2;
    /**
     * Limits compared against the count the input field reports. The counter label shows half of
     * what remains, so an empty comment shows 200 and an empty post shows 1000.
     */
    public static final int COMMENT_CONTENT_MAXCOUNT = 400;
    public static final int POST_CONTENT_MAXCOUNT = 2000;
    private boolean isRelayRelay;
    /**
     * True until the first onResume, which uses it to load the followed-user list once; every
     * later resume takes the photo-restore branch instead.
     */
    private boolean m_bIsCreate = true;
    private Popup_Search_Symbol m_Popup_Search_Symbol;
    private Popup_Social_Group_Picker m_groupPicker;
    protected View m_toolbar;
    protected FDTInputField m_inputField;
    private ImageView m_imgPhoto;
    private ImageView m_imgPhotoClear;
    private RelativeLayout m_post_add_photo_panel;
    private ProgressDialog loading;
    /**
     * Filled from the current activity's display metrics in onCreate; no other shown code reads
     * it.
     */
    private int m_screenHeight = 0;
    /**
     * The photo picked through the bucket manager. It is kept across resumes so the preview can be
     * decoded again when no new PhotoIdTag arrives, and it is cleared by the preview's clear
     * button.
     */
    private MediaPhoto m_photoItem = null;
    private HashMap<String, Set<InputFieldQueryItem>> m_restoreTagData = null;
    private TextView m_txt_character_count;

    /**
     * get bundleData
     */
    private String m_strSymbol, replyCommentId, replyFor, replyForName;
    /**
     * m_relayText holds the relay quote prefilled by the UserListEvent handler, so sendPost can
     * tell whether the user left it unchanged.
     */
    private String m_postId, m_relayText, m_originalPostId;
    /**
     * Deserialized from the "PostObj" argument; addRelayTagData and both relay-quote builders read
     * its ids, names, author, nickName and msg.
     */
    private SocialPostItem m_post;
    private CheckBox m_cb_commendandrepost;
    private int m_type;
    private View m_vPhotoPanel;
    private TextView m_tvTargerName, m_sendBtn;
    private View m_vSep;

    /**
     * Adds the relayed post's mentioned users, its author and its symbols to the input field's "@"
     * and "$" tag sets. userIds/userNames and symbolIds/symbolNames are read pairwise by index, so
     * each name list must be at least as long as its id list.
     */
    private void addRelayTagData() {
        Set<InputFieldQueryItem> tset1 = m_inputField.getTagItemByType("@");
        for (int i = 0, l = m_post.userIds.size(); i < l; i++) {
            tset1.add(new InputFieldQueryItem("@", m_post.userIds.get(i), m_post.userNames.get(i), "@" + m_post.userIds.get(i), "", m_post.userNames.get(i)));
        }
        tset1.add(new InputFieldQueryItem("@", m_post.author, m_post.nickName, "@" + m_post.author, "", m_post.nickName));
        Set<InputFieldQueryItem> tset2 = m_inputField.getTagItemByType("$");
        for (int i = 0, l = m_post.symbolIds.size(); i < l; i++) {
            tset2.add(new InputFieldQueryItem("$", m_post.symbolIds.get(i), m_post.symbolNames.get(i), "$" + m_post.symbolIds.get(i), "", m_post.symbolNames.get(i)));
        }
    }

    /**
     * Send-button rule: a post needs non-blank text or a visible photo panel, and a comment needs
     * non-blank text. Repost is not touched here and keeps the state set in initTitleBar. For
     * example, a post with only spaces and no photo is disabled.
     */
    private void checkSendBtnEnable() {
        if (m_type == Fragment_Timelines_Post_New.TYPE_SEND_POST) {
            if (m_inputField.getText().toString().trim().length() == 0 && !m_vPhotoPanel.isShown()) {
                m_sendBtn.setEnabled(false);
            } else {
                if (!m_sendBtn.isEnabled()) {
                    m_sendBtn.setEnabled(true);
                }
            }
        } else if (m_type == Fragment_Timelines_Post_New.TYPE_SEND_COMMENT) {
            if (m_inputField.getText().toString().trim().length() == 0) {
                m_sendBtn.setEnabled(false);
            } else {
                if (!m_sendBtn.isEnabled()) {
                    m_sendBtn.setEnabled(true);
                }
            }
        }
    }

    // 判断输入法的显示隐藏状态
    private boolean isKeyboardShown(View rootView) {
        // The threshold is in dp and is scaled by density below, so at density 3 it is 300 pixels.
        final int SOFT_KEY_BOARD_MIN_HEIGHT = 100;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // Root view height minus the visible frame height is the space covered at the bottom. For
        // example, a 2000 px root with a 1200 px visible frame gives 800, which exceeds 300 at
        // density 3.
        int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
        LogUtils.debug("devtag", "heightDiff" + heightDiff);
        return heightDiff > SOFT_KEY_BOARD_MIN_HEIGHT * dm.density;
    }

    /**
     * Shows the loading dialog, then gathers the tag data and any preview bitmap and makes the
     * post manager call for the current type. Success or failure arrives later as an event whose
     * handler hides the dialog. Only exceptions thrown synchronously here are caught; they hide
     * the dialog and show the type-specific failure toast.
     */
    private void sendPost() {
        try {
            Uri uri = null;
            showLoading();
            // The map is read by the keys "$KEY", "$", "@KEY" and "@", which are passed as
            // parallel key/label lists. A key that is absent yields null from HashMap.get.
            HashMap<String, List<String>> data = m_inputField.getTagKeyData();
            Bitmap loaclBitmap = null;
            // The uploaded image is whatever bitmap the preview currently displays. That is the
            // sampled decode made in onResume, not the original file.
            if (m_imgPhoto != null) {
                Drawable imgDrawable = m_imgPhoto.getDrawable();
                if (imgDrawable != null) {
                    if (imgDrawable instanceof BitmapDrawable) {
                        loaclBitmap = ((BitmapDrawable) imgDrawable).getBitmap();
                    }
                }
            }
            // A fresh random UUID per send gives each saved JPEG its own file name in the
            // captured_photos directory.
            String fileName = RandomIds.randomUuid();

            File photo_captured_dir = new File(ImageUtils.storageDir, "captured_photos");
            // The JPEG is written at quality 90 whenever the preview holds a bitmap, but only the
            // plain-post branch passes the resulting uri on.
            if (loaclBitmap != null) {
                uri = ImageUtils.saveBitmapAsJpeg(loaclBitmap, photo_captured_dir, fileName, 90);
            }

            if (m_type == Fragment_Timelines_Post_New.TYPE_SEND_POST) {
                ForexApplication.getInstance2()
                                .getSocialManager()
                                .getPostManager()
                                .publishPost(m_inputField.getText()
                                                .toString(), data.get("$KEY"), data.get("$"), data.get("@KEY"), data.get("@"), uri);


            } else if (m_type == Fragment_Timelines_Post_New.TYPE_SEND_REPOST) {
                String t = m_inputField.getText().toString();
                // For a repost, empty text or the unchanged prefilled quote gets the forward
                // string prepended. For example, an untouched "//@Ann :hi " becomes the forward
                // text followed by that quote.
                if (t.length() == 0 || (m_relayText != null && t.equals(m_relayText))) {
                    t = this.getString(R.string.mytimeline_forward) + t;
                }
                ForexApplication.getInstance2()
                                .getSocialManager()
                                .getPostManager()
                                .publishRelayPost(t, data.get("$KEY"), data.get("$"), data.get("@KEY"), data.get("@"), m_postId, m_originalPostId);
            } else {
                // With "comment and repost" checked, two requests go out: a comment whose
                // next-to-last argument is m_postId rather than "", and a relay post of the same
                // text.
                if (m_cb_commendandrepost.isChecked()) {
                    ForexApplication.getInstance2()
                                    .getSocialManager()
                                    .getPostManager()
                                    .createComment(m_postId, replyCommentId, replyFor, m_inputField.getText().toString(), data
                                                    .get("$KEY"), data.get("$"), data.get("@KEY"), data.get("@"), m_postId, "");

                    LogUtils.debug("devsocial", "add relay tagdata");
                    String curUrl = "";
                    // When relaying a relay, the relayed post's tags are added and the "//@nick
                    // :msg " quote is appended to the text. The tag data is then read again so the
                    // relay post carries the new tags.
                    if (isRelayRelay) {
                        addRelayTagData();
                        String targetName = "@" + m_post.nickName;
                        curUrl = "//" + (targetName) + " :" + (m_post.msg) + " ";
                        data = m_inputField.getTagKeyData();
                    }
                    ForexApplication.getInstance2()
                                    .getSocialManager()
                                    .getPostManager()
                                    .publishRelayPost(m_inputField.getText()
                                                    .toString() + curUrl, data.get("$KEY"), data.get("$"), data.get("@KEY"), data.get("@"), m_postId, m_originalPostId);
                } else {
                    ForexApplication.getInstance2()
                                    .getSocialManager()
                                    .getPostManager()
                                    .createComment(m_postId, replyCommentId, replyFor, m_inputField.getText().toString(), data
                                                    .get("$KEY"), data.get("$"), data.get("@KEY"), data.get("@"), "", "");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            hideLoading();
            // The nested conditional maps the type to its failure message: post, then repost, then
            // comment for any other value.
            PromptToast.showResultMessage(m_type == TYPE_SEND_POST ? R.string.social_post_post_fail
                            : m_type == TYPE_SEND_REPOST ? R.string.social_post_repost_fail : R.string.social_post_comment_fail, false);
        }
    }

    /*****************************
     * photo
     **************************************************/
    private void showImage(boolean bShow, boolean isHide) {
        // If isHide is true, both the preview panel and the add-photo panel are hidden whatever
        // bShow is; onResume uses this for non-post types. Otherwise the two panels are mutually
        // exclusive, and the send button is rechecked because a visible photo alone lets a post be
        // sent.
        int ret;
        if (!isHide) {
            m_vPhotoPanel.setVisibility(bShow ? View.VISIBLE : View.GONE);
            ret = bShow ? View.GONE : View.VISIBLE;
            m_post_add_photo_panel.setVisibility(ret);

            checkSendBtnEnable();
        } else {
            m_vPhotoPanel.setVisibility(View.GONE);
            m_post_add_photo_panel.setVisibility(View.GONE);
        }
    }

    /**
     ****************************** events ***************************************
     */
    public void onEvent(final SocialPostManager.RelayPostResult pEvent) {
        // The result handling runs on the UI thread, where the toast, the static refresh flag, the
        // navigation and the dialog dismissal happen. The dialog is hidden whether the repost
        // succeeded or failed.
        this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                                        if (pEvent.status == SocialManager.ResultState.SUCCESS) {
                                                        PromptToast.showResultMessage(R.string.social_post_repost_success, true);
                                                        // Raises a static flag on
                                                        // Fragment_Timelines_Post_Detail before navigating
                                                        // back.
                                                        Fragment_Timelines_Post_Detail.m_backNeedRefreshInfo = true;
                                                        ForexApplication.getInstance().getNetworkManager().navigateBack();
                                        } else {
                                                        PromptToast.showResultMessage(R.string.social_post_repost_fail, false);
                                        }
                                        hideLoading();
                        }
        });

    }

    /**
     * A comment result, which also follows the comment half of a "comment and repost". On success
     * it raises both the list and the info flags on Fragment_Timelines_Post_Detail before
     * navigating back.
     */
    public void onEvent(final SocialPostManager.CommentStatusEvent pEvent) {
        this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                        if (pEvent.status == SocialManager.ResultState.SUCCESS) {
                                                        PromptToast.showResultMessage(R.string.social_post_comment_success, true);
                                                        Fragment_Timelines_Post_Detail.m_backNeedRefreshList = true;
                                                        Fragment_Timelines_Post_Detail.m_backNeedRefreshInfo = true;
                                                        ForexApplication.getInstance().getNetworkManager().navigateBack();
                                        } else {
                                                        PromptToast.showResultMessage(R.string.social_post_comment_fail, false);
                                        }
                                        hideLoading();
                        }
        });

    }

    /**
     * A plain post result; on success it raises Fragment_Timelines.m_NeedRefrsh so the timeline
     * list is marked for refresh.
     */
    public void onEvent(final SocialPostManager.PostItemEvent pEvent) {
        this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                                        if (pEvent.status == SocialManager.ResultState.SUCCESS) {
                                                        Fragment_Timelines.m_NeedRefrsh = true;
                                                        PromptToast.showResultMessage(R.string.social_post_post_success, true);
                                                        ForexApplication.getInstance().getNetworkManager().navigateBack();
                                        } else {
                                                        PromptToast.showResultMessage(R.string.social_post_post_fail, false);
                                        }
                                        hideLoading();
                        }
        });

    }

    /**
     * Answer to the loadUserList request made on the first resume. Followed users become "@"
     * candidates only on success, while the "$" candidates from the current market's symbols and
     * the text prefills are applied whatever the status.
     */
    public void onEvent(SocialProfileManager.UserListEvent event) {
        if(event.status == SocialManager.ResultState.SUCCESS){
            Set<InputFieldQueryItem> tset = new HashSet<InputFieldQueryItem>();
            if(event.users!=null){
                for (SocialUser user : event.users) {
                    tset.add(new InputFieldQueryItem("@", user.userid, user.username, "@" + user.userid, user.servingUrl, user.username));
                }
            }
            // "@" items carry the user id as key, the username as label and the serving URL as
            // image, in the DETAIL_MULTI mode.
            m_inputField.addType("@", "[A-Za-z0-9._-]*", InputFieldQueryAdapter.InputQueryItemMode.DETAIL_MULTI, tset);
        }
        List<QuoteSymbol> quoteList = ForexApplication.getInstance2().getDataManager().getQuoteManager().getCurrentMarket().getSymbols();
        Set<InputFieldQueryItem> set = new HashSet<InputFieldQueryItem>();

        for (QuoteSymbol symbol : quoteList) {
            // Labels go through getFormatSymbolName, so symbols of the SC market show their code
            // in parentheses after the name.
            String symbolName = getFormatSymbolName(symbol.getName(), symbol.getSymbolCode());
            set.add(new InputFieldQueryItem("$", symbol.getSymbolCode(), symbolName, symbolName));
        }
        m_inputField.addType("$", "[A-Za-z0-9.-_]*", InputFieldQueryAdapter.InputQueryItemMode.SIMPLE, set);

        // A "Symbol" argument prefills the text with "$" plus the symbol and tags the whole
        // string. The field is then emptied so a later UserListEvent cannot prefill it again.
        if (!m_strSymbol.equals("")) {
            String curUrl = "$" + m_strSymbol;
            m_inputField.setText(curUrl);
            m_inputField.tag("$", m_strSymbol, 0, curUrl.length());
            m_strSymbol = "";
        }

        // The relay quote starts with "//", so the tag begins at index 2. For nickName "Ann",
        // targetName is "@Ann" (length 4), so the tag spans 2 to 6. The final text is saved for
        // sendPost's unchanged-text check.
        if (isRelayRelay && m_post != null && m_type == TYPE_SEND_REPOST) {
            LogUtils.debug("devsocial", "add relay tagdata");
            addRelayTagData();
            String targetName = "@" + m_post.nickName;
            String curUrl = "//" + (targetName) + " :" + (m_post.msg) + " ";
            m_inputField.setText(curUrl);
            m_inputField.tag("@", m_post.nickName, 2, 2 + targetName.length());
            m_relayText = m_inputField.getText().toString();
        }

        hideLoading();
    }

    /**
     * Always consumes the back press by returning true after backAction.
     */
    @Override
    public boolean onBackPress() {
        backAction();
        return true;
    }

    /**
     * With blank text and no visible photo, this navigates back at once. Otherwise it builds a
     * Popup_InfoAlert with the exit message and two button labels. The first button's listener is
     * null, and the second navigates back, discarding the draft.
     */
    public void backAction() {
        if (m_inputField.getText().toString().trim().length() == 0 && !m_vPhotoPanel.isShown()) {

            ForexApplication.getInstance().getNetworkManager().navigateBack();

            return;
        }

        Popup_InfoAlert alert = new Popup_InfoAlert(getActivity());
        alert.setContent(getString(R.string.social_post_exitwrite_msg), "", getString(R.string.cancel), getString(R.string.settings_logout));

        alert.setOnClick(null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                        ForexApplication.getInstance().getNetworkManager().navigateBack();
                        }
        });
    }

    /**
     * getArguments() is dereferenced directly, so the fragment needs an arguments bundle. Missing
     * strings default to "", and a missing type defaults to a plain post.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        m_strSymbol = extras.getString("Symbol", "");
        m_postId = extras.getString("postId", "");
        m_post = (SocialPostItem) extras.getSerializable("PostObj");

        m_originalPostId = extras.getString("originalPostId", "");
        replyCommentId = extras.getString("replyCommentId", "");
        replyFor = extras.getString("replyFor", "");
        replyForName = extras.getString("replyForName", "");
        m_type = extras.getInt("type", Fragment_Timelines_Post_New.TYPE_SEND_POST);

        // With no originalPostId, the target post is its own original, so m_postId is used for
        // both. With one, a repost or comment is treated as relaying a relay.
        if (m_originalPostId.length() == 0) {
            m_originalPostId = m_postId;
        } else if (m_type == TYPE_SEND_REPOST || m_type == TYPE_SEND_COMMENT) {
            isRelayRelay = true;
        }

        DisplayMetrics metric = new DisplayMetrics();
        BaseApplication.getInstance()
                        .getCurrentActivity()
                        .getWindowManager()
                        .getDefaultDisplay()
                        .getMetrics(metric);

        m_screenHeight = metric.heightPixels;
        m_Popup_Search_Symbol = createSearchSymbolPopup();
        // A symbol picked from the search popup replaces the current selection with a "$" tag. A
        // selection index of -1 is treated as 0, and the title and tag are reformatted first. The
        // keyboard is then reopened on the input field.
        m_Popup_Search_Symbol.setOnSelectedListener(new PopupQueryList.OnSelectedListener() {
                        @Override
                        public void onSelected(InputFieldQueryItem item) {
                                        int start = m_inputField.getSelectionStart();
                                        int end = m_inputField.getSelectionEnd();
                                        start = start == -1 ? 0 : start;
                                        end = end == -1 ? 0 : end;

                                        String tag = item.getTag();
                                        String key = item.getKey();

                                        tag = getFormatSymbolName(tag,key);
                                        item.setTitle(tag);
                                        item.setTag(tag);
                                        m_inputField.addQueryItem("$", item);
                                        m_inputField.tag(item.getType(), item.getKey(), start, end);
                                        BaseApplication.getInstance().getCurrentActivity().showKeyboardDelayed(m_inputField);
                        }
        });
    }

    /**
     * Looks up src as a symbol code. For a known SC-market symbol, the text after the last '.' is
     * dropped and the rest is wrapped in parentheses; for example, appendSymbol "Foo" with src
     * "ABC.X" gives "Foo(ABC)". Any other or unknown symbol returns appendSymbol unchanged.
     */
    public String getFormatSymbolName(String appendSymbol, String src) {
        QuoteSymbol symbol = ForexApplication.getInstance2().getDataManager().getQuoteManager().getSymbol(src);
        if(symbol!=null && symbol.getProvider().getMarket() == AppSettings.Market.SC){
            int pos = src.lastIndexOf(".");
            src = src.substring(0, pos);

            return String.format("%s(%s)", appendSymbol, src);
        }else {
            return appendSymbol;
        }
    }

    /**
     ************************ method **************************************************
     */
    protected void customView(View root) {
    }

    /**
     * Factory for the symbol search popup, called once in onCreate; a subclass can override it to
     * supply a different popup.
     */
    protected Popup_Search_Symbol createSearchSymbolPopup() {
        return new Popup_Search_Symbol();
    }


    /**
     * Detaches the content-count listener and the global-layout listener added in onCreateView
     * before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (m_inputField != null) {
            m_inputField.setContentCountListener(null);
        }
        if (tRootView != null) {
            tRootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        super.onDestroy();
    }

    /**
     * An empty listener; it is only added to the view tree in onCreateView and removed in
     * onDestroy.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                }
    };
    /**
     * The cached root view. onCreateView inflates and wires it only while it is null, so a later
     * call returns the same view with its listeners and text intact.
     */
    private View tRootView;

    /**
     * Only defers to the superclass; tRootView is not cleared here, so it survives the view's
     * destruction.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Adjust-resize makes the window shrink for the soft keyboard, which this screen opens on
        // every resume.
        getActivity()
                        .getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (tRootView == null) {
                tRootView = inflater.inflate(R.layout.timelines_post_new_new, container, false);
                tRootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                m_tvTargerName = (TextView) tRootView.findViewById(R.id.target_name);
                m_vSep = tRootView.findViewById(R.id.sep);
                m_inputField = (FDTInputField) tRootView.findViewById(R.id.inputbar_input_content);
                m_toolbar = tRootView.findViewById(R.id.toolbar);

                m_vPhotoPanel = tRootView.findViewById(R.id.post_new_content_photo_panel);
                m_imgPhoto = (ImageView) tRootView.findViewById(R.id.post_new_content_photo_img);
                m_imgPhotoClear = (ImageView) tRootView.findViewById(R.id.post_new_content_photo_clear_img);

                m_post_add_photo_panel = (RelativeLayout) tRootView.findViewById(R.id.post_add_photo_panel);

                m_cb_commendandrepost = (CheckBox) tRootView.findViewById(R.id.cb_commendandrepost);

                m_txt_character_count = (TextView) tRootView.findViewById(R.id.txt_character_count);

                // The "comment and repost" box appears only for comments, and it is hidden again
                // below when replying to a specific user (replyFor non-empty).
                if (m_type == TYPE_SEND_COMMENT) {
                        m_cb_commendandrepost.setVisibility(View.VISIBLE);
                }

                m_txt_character_count.setText(m_type == TYPE_SEND_COMMENT ? String.valueOf(COMMENT_CONTENT_MAXCOUNT / 2) : String.valueOf(POST_CONTENT_MAXCOUNT / 2));

                String inputHint = "";
                switch (m_type) {
                        case TYPE_SEND_POST:
                                        inputHint = getString(R.string.social_post_post_hint);
                                        break;
                        case TYPE_SEND_REPOST:
                                        inputHint = getString(R.string.social_post_repost_hint);

                                        break;
                        case TYPE_SEND_COMMENT:
                                        if (replyCommentId.length() == 0) {
                                                        inputHint = getString(R.string.social_post_comment_hint);
                                        } else {
                                                        // A reply to a comment uses the reply prefix
                                                        // followed by replyForName and "...".
                                                        inputHint = getString(R.string.post_comment_reply_to) + replyForName + "...";
                                        }
                                        break;
                }
                m_inputField.setHint(inputHint);
                if(!TextUtils.isEmpty(replyFor)){
                    m_cb_commendandrepost.setVisibility(View.GONE);
                }

                m_inputField.setContentCountListener(new FDTInputField.ContentCountListener() {

                                @Override
                                public void onChange(int oldValue, int newValue) {
                                        int maxCount = m_type == TYPE_SEND_COMMENT ? COMMENT_CONTENT_MAXCOUNT : POST_CONTENT_MAXCOUNT;
                                        // For a comment (max 400) with a reported count of 120,
                                        // the label shows (400-120)/2 = 140. Beyond the maximum,
                                        // the text is cut by CommonUtils.substringByBytes to
                                        // maxCount using the "GBK" charset, and a failure is only
                                        // logged.
                                        int lastBytesCount = (maxCount - newValue)/2;
                                        m_txt_character_count.setText(String.valueOf(lastBytesCount));
                                        if (newValue > maxCount) {
                                                        try {
                                                                        m_inputField.setText(CommonUtils
                                                                                        .substringByBytes(m_inputField.getText()
                                                                                                        .toString(), maxCount, "GBK"));
                                                        } catch (Exception e) {
                                                                        LogUtils.debug("devsocial", "bSubstring fail");
                                                        }
                                        }
                                        checkSendBtnEnable();
                        }
                });

            // Loads the photo buckets, then shows view 85003. onResume later reads the
            // "PhotoIdTag" cache entry to show any photo chosen there.
            m_post_add_photo_panel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                        PhotoBucketManager.getInstance().loadBuckets(getActivity());
                                        BaseApplication.getInstance()
                                                        .getNetworkManager()
                                                        .showView(85003, null, false);
                        }
            });

            m_toolbar.findViewById(R.id.tag_symble)
                            .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                            showSymbolTagPopup();
                                            }
                            });

            // Opens the input field's "@" popup with the user-tag hint; if that resource is
            // missing, the hint stays empty.
            m_toolbar.findViewById(R.id.tag_user)
                            .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                            String inputHint = "";
                                                            try {
                                                                            inputHint = BaseApplication.getInstance()
                                                                                            .getResources()
                                                                                            .getString(R.string.search_bar_hint_tag_user);
                                                            } catch (Resources.NotFoundException e) {
                                                                            e.printStackTrace();
                                                            }
                                                            m_inputField.showPopup(inputHint, "@");
                                            }
                            });

            // clear m_imgPhoto
            m_imgPhotoClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                        // Clearing both the cache entry and m_photoItem makes the
                                        // next onResume take the branch that hides the preview,
                                        // instead of restoring the photo.
                                        PrefCache.getInstance().putCache("PhotoIdTag", "");
                                        m_photoItem = null;
                                        showImage(false, false);
                                        m_imgPhoto.setImageBitmap(null);
                        }
            });

            m_imgPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The preview's on-screen bounds go in the bundle as "rect"
                                // together with the photo uri. A logged-out user is routed through
                                // view 70001 with "ViewID" 85005; a logged-in user goes straight
                                // to view 85005.
                                int[] ints = new int[2];
                                view.getLocationOnScreen(ints);
                                Rect rect = new Rect(ints[0], ints[1], ints[0] + view.getWidth(), ints[1] + view.getHeight());
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("rect", rect);
                                bundle.putString("picUrl", m_photoItem.getUri().toString());

                                    if(!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()){
                                        bundle.putInt("ViewID", 85005);
                                        BaseApplication.getInstance().getNetworkManager().showView(70001, bundle, false);
                                    }else{
                                        BaseApplication.getInstance().getNetworkManager().showView(85005, bundle, false);
                                    }
                            }
            });

            // Runs inside the null check, so the title bar is set up once per inflated view.
            initTitleBar(tRootView);
        }
        return tRootView;
    }

    /**
     * Sets the title by type and routes the back arrow to backAction. The send button starts
     * enabled only for reposts, since sendPost always adds the forward text when a repost is
     * empty; for posts and comments, checkSendBtnEnable turns it on as content appears.
     */
    public void initTitleBar(View rootView) {
        TextView m_tvTitle = (TextView) rootView.findViewById(R.id.title_bar_tv_title);
        if (m_type == TYPE_SEND_POST) {
                m_tvTitle.setText(R.string.social_post_new);
        } else if (m_type == TYPE_SEND_REPOST) {
                m_tvTitle.setText(R.string.social_post_repost_title);
        } else {
                m_tvTitle.setText(R.string.social_post_comment_title);
        }

        ImageView btnLeft = (ImageView) rootView.findViewById(R.id.title_bar_img_title_left);
        btnLeft.setImageResource(R.drawable.nav_bar_arrow_blue);
        btnLeft.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                        backAction();
                        }
        });
        btnLeft.setVisibility(View.VISIBLE);

        m_sendBtn = (TextView) rootView.findViewById(R.id.title_bar_tv_right);
        m_sendBtn.setTextColor(getResources().getColorStateList(R.color.selector_btn_post_action));
        m_sendBtn.setText(R.string.send);
        m_sendBtn.setEnabled(m_type == TYPE_SEND_REPOST);
        m_sendBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                        sendPost();
                        }
        });
    }



    /**
     * Nothing is done here after login.
     */
    @Override
    public void loginOK() {

    }

    /**
     * Returns false on every call.
     */
    @Override
    public boolean needClearTask() {
        return false;
    }

    /**
     * Unregisters from the post and profile event buses, pairing with the registrations in
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
    }

    /**
     * Registers with both buses before the first resume requests the user list, so the resulting
     * UserListEvent can reach this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();

        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);

            if (m_bIsCreate)
                {
                    m_bIsCreate = false;
                ForexApplication.getInstance2().getSocialManager().getProfileManager().loadUserList(SocialManager.getCurrentUserId(), SocialProfileManager.UserListMode.FOLLOW);
            } else {
                // The picked photo id is read and cleared at once, so each pick is applied on only
                // one resume.
                String photoId = PrefCache.getInstance().getCache("PhotoIdTag", "");
                PrefCache.getInstance().putCache("PhotoIdTag", "");
                int targetSize;

                // The decode size is the screen width in dp, capped at 1024: 1280 gives 1024, and
                // 720 stays 720.
                int dpWidth = (int) BaseApplication.getInstance().getDpWidth();
                if (dpWidth > 1024) {
                    targetSize = 1024;
                } else {
                    targetSize = dpWidth;
                }

                // A new id replaces m_photoItem and decodes it; with no new id, the previous photo
                // is decoded again; with neither, the preview is hidden and emptied.
                if (!photoId.equals("")) {
                    m_photoItem = PhotoBucketManager.getInstance().findPhotoById(photoId);
                    showImage(true, false);
                    Bitmap bitmap = ImageUtils.decodeSampledBitmap(m_photoItem.getUri(), targetSize);
                    m_imgPhoto.setImageBitmap(bitmap);
                } else if (m_photoItem != null) {
                    showImage(true, false);
                    Bitmap bitmap = ImageUtils.decodeSampledBitmap(m_photoItem.getUri(), targetSize);
                    m_imgPhoto.setImageBitmap(bitmap);
                } else {
                    showImage(false, false);
                    m_imgPhoto.setImageBitmap(null);
                }
            }
        // Reposts and comments never show the photo panels, so both are hidden after any restore
        // above.
        if(m_type != TYPE_SEND_POST){
            showImage(false,true);
        }
        // Posted to the input field so it runs after the current layout pass; it forces the soft
        // keyboard open and focuses the field.
        m_inputField.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                m_inputField.requestFocus();
            }
        });

    }

    /**
     ********************************************************* override ******************************************************
     */
    protected void showSymbolTagPopup() {
        // Opens the symbol search popup from the toolbar; a subclass can override this to change
        // how the popup is shown.
        m_Popup_Search_Symbol.show();
    }

    @Override
    public void onStart() {
            super.onStart();

    }

    @Override
    public void onStop() {
            super.onStop();
    }

    /**
     * Works when no dialog exists or it is already dismissed, and always drops the reference.
     */
    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    /**
     * Dismisses any earlier dialog first so only one is shown; the new one is indeterminate and
     * cannot be cancelled by the user.
     */
    public void showLoading() {
        hideLoading();
        loading = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
    }


}
