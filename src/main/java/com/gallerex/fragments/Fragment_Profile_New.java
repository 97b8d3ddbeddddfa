/*
 * Shows a social user's profile: a collapsing header with avatar, name, bio, identity badge,
 * counts and background image, above a one-page pager holding a web view of the user's
 * performance. onCreate reads the target id, market and optional referral code from the arguments
 * and creates a main-thread Handler; onCreateView binds the views and builds the pager. onResume
 * registers on the user and follow event buses and asks for a fresh profile, whose
 * UserProfileEvent feeds updateUserInfo. Taps go through onClick, and FollowResult events update
 * the cached SocialUser and the follow button, while header scrolling fades in a copy of the title
 * bar.
 */
package com.gallerex.fragments;

import com.gallerex.app.BaseActivity;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerex.app.BaseActivity.DialogButton;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ImageView.CircleImageView;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TabControl.TabControlOfProfile;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.util.ImageLoader;
import com.gallerex.util.PromptToast;
import com.gallerex.util.UserIdentityIcon;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.popup.Popup_User_Forbidden;
import com.gallerex.thridparty.im.action2.ImActions;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;
import retrofit2.Retrofit;
import com.gallerex.web.manager.data.request.QueryReferralCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to app-bar offsets to fade the title bar, to clicks on header controls, and to
 * selections from the profile tab control to switch pager pages.
 */
public class Fragment_Profile_New extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, TabControlOfProfile.OnPositionSelected {

    /**
     * Argument key for the target user's id string in onCreate; the timeline click reuses the same
     * key for a whole SocialUser.
     */
    public static final String KEY_USERID = "userid";
    /**
     * What codes for m_Handler: WHAT_DOWNLOAD_BACKGROUD carries a downloaded Bitmap in msg.obj,
     * WHAT_NO_BACKGROUND asks for the default bg_profile drawable.
     */
    public static final int WHAT_DOWNLOAD_BACKGROUD = 1;
    public static final int WHAT_NO_BACKGROUND = 2;
    /**
     * Id of the profile shown. It falls back to the current user's id when the argument is missing
     * or empty, and it filters incoming profile and follow events.
     */
    private String m_UserID;
    /**
     * Market name from the "mkt" argument; when null, the app market's enum name goes into the
     * performance URL instead.
     */
    private String m_SelectMarket;
    /**
     * True when m_UserID is the logged-in user's id; it hides the follow and chat row and shows
     * the edit button.
     */
    private boolean isSelf;
    /**
     * Last profile accepted by updateUserInfo. It is null until the first matching
     * UserProfileEvent, so clicks that need it fall back to m_UserID or do nothing.
     */
    private SocialUser m_User;
    private CoordinatorLayout mScrollView;
    private CircleImageView mIvUserFace;
    private TextView mTvUserName;
    private TextView mTvUserDesc;
    private TextView mTvNumTimelines;
    private TextView mTvNumFollowers;
    private TextView mTvNumFollowing;
    /**
     * Follow toggle. Its tag holds a Boolean "already following" written by setFollowBtnStatus,
     * and stays null until a profile arrives.
     */
    private TextView mTvFollow;
    private CollapsingToolbarLayout toolbarLayout;

    /**
     * Pages of the view pager, read by MyAdapter; initPagerData fills it with one
     * Fragment_WebView.
     */
    private BaseFragment[] mFragments;
    private int mCurrentPager;
    private ViewPager mViewPager;
    private TextView mTvIdentify;
    private TextView mTvUserNameCopy;
    private View mViewTitleBg;
    private View mViewAction;
    private TextView mTvUserForbidden;
    private View mViewHeader;
    private ImageView mIvHeaderBackground;
    private ImageView m_IvIdentity;
    private AppBarLayout appBar;
    /**
     * Header color picked from a bitmap by changeStatusBarColor. It is gray until then, and it is
     * put back on the status bar whenever the app bar is fully expanded.
     */
    private int mHeadImageMainColor = Color.GRAY;
    /**
     * Main-looper handler created in onCreate, so image-load callbacks can set the header
     * background on the UI thread.
     */
    private Handler m_Handler;

    /**
     * Samples the top strip of the bitmap, from the left edge to 70% of its width and the top 10%
     * of its height, and sets the status bar to that strip's dark vibrant color. For a 1000x600
     * bitmap the region is 700x60 pixels. Palette generation runs asynchronously, so the color
     * arrives in the listener.
     */
    private void changeStatusBarColor(Bitmap bitmap) {
        int x     = 0;
        int y     = 0;
        int width = (int) (bitmap.getWidth() * 0.7);
        int h     = (int) (bitmap.getHeight() * 0.1);
        new Palette.Builder(bitmap)
           .setRegion(x, y, width, h)
           .maximumColorCount(6)
           .generate(new Palette.PaletteAsyncListener() {
               @Override
               public void onGenerated(Palette palette) {
                   mHeadImageMainColor = palette.getDarkVibrantColor(Color.GRAY);
                   // Gray is the fallback when no dark vibrant swatch exists, so the first swatch
                   // of the region is used instead. With no swatches at all the color stays gray.
                   if (mHeadImageMainColor == Color.GRAY) {
                       List<Palette.Swatch> list = palette.getSwatches();
                       if (list.size() > 0) {
                           Palette.Swatch swatch = list.get(0);
                           mHeadImageMainColor = swatch.getRgb();
                       }
                   }

                   // The color is also kept in mHeadImageMainColor, so onOffsetChanged can restore
                   // it when the header is expanded again.
                   setStatusBarColor(mHeadImageMainColor);
               }
           });
    }

    /**
     * Builds the single web page showing the target user's performance and attaches it to the
     * pager. Example: market X and user 42 give
     * /jsocial/user/performanceDetail?market=X&targetUserId=42.
     */
    private void initPagerData() {
        AppSettings.Market.getAppMarket();
        mFragments = new BaseFragment[1];
        mFragments[0] = new Fragment_WebView();
        String url = "/jsocial/user/performanceDetail?market="+(m_SelectMarket==null? AppSettings.Market.getAppMarket().name():m_SelectMarket);
        url += "&targetUserId="+m_UserID;
        Bundle bundle = new Bundle();
        // Arguments for the web page: the relative URL, with its own title bar off and isNested
        // false.
        bundle.putString("WebViewUrlTag", url);
        bundle.putSerializable("isShowTitleBar", false);
        bundle.putBoolean("isNested", false);
        mFragments[0].setArguments(bundle);

        // The child fragment manager keeps the page fragment nested under this fragment's
        // lifecycle.
        mViewPager.setAdapter(new MyAdapter(this.getChildFragmentManager()));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the current page; the tab control drives the pager through
                // onPositionSelected.
                mCurrentPager = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Wires click handlers, binds the view fields and then builds the pager. It reads isSelf, so
     * it must run after onCreate has parsed the arguments. initPagerData comes last because it
     * needs mViewPager.
     */
    private void initView(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_back_copy).setOnClickListener(this);
        view.findViewById(R.id.tv_edit_profile).setOnClickListener(this);
        view.findViewById(R.id.iv_edit).setOnClickListener(this);
        view.findViewById(R.id.iv_edit_copy).setOnClickListener(this);
        view.findViewById(R.id.ll_user_timelines).setOnClickListener(this);
        view.findViewById(R.id.ll_user_followers).setOnClickListener(this);
        view.findViewById(R.id.ll_user_following).setOnClickListener(this);
        view.findViewById(R.id.tv_chat).setOnClickListener(this);
        view.findViewById(R.id.tv_forbidden).setOnClickListener(this);

        // The edit button appears only on one's own profile.
        view.findViewById(R.id.tv_edit_profile).setVisibility(isSelf ? View.VISIBLE : View.GONE);

        SocialUserManager socialUserManager = ForexApplication.getInstance2()
                                                              .getSocialManager()
                                                              .getSocialUserManager();

        // The forbid control is made visible only when the viewing user's identifyAll contains
        // "08"; otherwise it keeps its layout visibility.
        if (socialUserManager.currentUser != null && socialUserManager.currentUser.identifyAll != null) {
            if (socialUserManager.currentUser.identifyAll.contains("08")) {
                view.findViewById(R.id.tv_forbidden).setVisibility(View.VISIBLE);
            }
        }

        toolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

        mViewAction = view.findViewById(R.id.ll_user_action);
        mViewHeader = view.findViewById(R.id.ll_header);
        // The follow and chat row appears only on other users' profiles.
        mViewAction.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        mTvUserName = (TextView) view.findViewById(R.id.tv_user_name);
        mTvUserNameCopy = (TextView) view.findViewById(R.id.tv_user_name_copy);
        mTvNumTimelines = (TextView) view.findViewById(R.id.tv_num_timelines);
        mTvNumFollowers = (TextView) view.findViewById(R.id.tv_num_followers);
        mTvNumFollowing = (TextView) view.findViewById(R.id.tv_num_following);
        mTvUserDesc = (TextView) view.findViewById(R.id.tv_user_des);
        mTvIdentify = (TextView) view.findViewById(R.id.tv_user_identity);
        mIvUserFace = (CircleImageView) view.findViewById(R.id.iv_user_face);
        mTvFollow = (TextView) view.findViewById(R.id.tv_follow_or_unfollow);
        mViewPager = (ViewPager) view.findViewById(R.id.profile_view_pager);
        mViewTitleBg = view.findViewById(R.id.rl_title_copy);
        mScrollView = (CoordinatorLayout) view.findViewById(R.id.sv_content);

        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        // Drives the title-bar fade in onOffsetChanged.
        appBar.addOnOffsetChangedListener(this);

        mTvUserForbidden = (TextView) view.findViewById(R.id.tv_forbidden);
        mIvHeaderBackground = (ImageView) view.findViewById(R.id.iv_background);
        m_IvIdentity = (ImageView) view.findViewById(R.id.iv_user_identity);

        mTvFollow.setOnClickListener(this);
        mTvNumTimelines.setOnClickListener(this);

        initPagerData();
    }

    /**
     * An isfollowing value of "1" or "2" counts as followed; any other value shows the follow
     * state. The tag written here is what onClick reads to choose between follow and unfollow.
     */
    private void setFollowBtnStatus(SocialUser user) {
        if (user.isfollowing.equals("1") || user.isfollowing.equals("2")) {
            mTvFollow.setText(R.string.others_page_followed);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_profile_followed);
            // setCompoundDrawables draws the drawable with the bounds it already has, so the
            // bounds must be set first or the icon would draw with empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvFollow.setCompoundDrawables(drawable, null, null, null);

            mTvFollow.setTag(Boolean.valueOf(true));
        } else {
            mTvFollow.setText(R.string.others_page_follow);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_profile_follow);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvFollow.setCompoundDrawables(drawable, null, null, null);

            mTvFollow.setTag(Boolean.valueOf(false));
        }
        // Refreshes the follower count too, because onEvent(FollowResult) changes numFollower
        // before calling here.
        mTvNumFollowers.setText(String.valueOf(user.numFollower));
    }

    /**
     * Sends the referral code from the arguments once, with no result handling: success and error
     * are both ignored.
     */
    private void setReferralCode(String pcode) {
        QueryReferralCode body = new QueryReferralCode();
        body.referralCode = pcode;
        Retrofit    manager = WebManager.createRetrofit();
        ProfileApi api     = manager.create(ProfileApi.class);
        api.setReferralCode(body.referralCode)
           .enqueue(new MetaJsonCallback("setReferralCode") {
               @Override
               public void onSuccess(String res) {
               }

               @Override
               public void onError(Throwable t) {
               }
           });
    }

    /**
     * Asks through the main activity's dialog whether to invite the target user. Only the invite
     * button carries a callback, which calls askForFans for m_UserID just before the dialog is
     * dismissed. Cancel has no callback.
     */
    private void showInviteAddFriendDialog() {
        Activity context          = Fragment_Profile_New.this.getActivity();
        String   title            = context.getString(R.string.account_profile_invite_add_friend_title);
        String   desp             = context.getString(R.string.account_profile_invite_add_friend_desp);
        String   flat             = context.getString(R.string.cancel);
        String   invite           = context.getString(R.string.account_profile_invite_add_friend_invite_btn);
        DialogButton.DismissCallback callback = new DialogButton.DismissCallback() {
            @Override
            public void beforeDismiss() {
                ForexApplication.getInstance2()
                                .getSocialManager()
                                .getFollowManager()
                                .askForFans(m_UserID);
            }
        };

        ArrayList<DialogButton> buttons = new ArrayList<>();
        buttons.add(new DialogButton(flat, "0", null));
        buttons.add(new DialogButton(invite, "1", callback));
        ForexApplication.getInstance2()
                        .getMainActivity()
                        .showMessage(title, desp, buttons);
    }

    /**
     * Fills the header from a profile event. Events for other user ids are ignored because the
     * user event bus is shared. A match also becomes m_User, which the click handlers and follow
     * results depend on.
     */
    private void updateUserInfo(final SocialUser pUser) {
        if (pUser.userid.equals(m_UserID)) {
            m_User = pUser;

            mTvUserName.setText(pUser.username);
            mTvUserNameCopy.setText(pUser.username);
            mTvNumTimelines.setText(String.valueOf(pUser.numPost));
            mTvNumFollowers.setText(String.valueOf(pUser.numFollower));
            mTvNumFollowing.setText(String.valueOf(pUser.numMaster));

            // A bio made only of whitespace counts as empty and hides the description.
            if (CommonUtils.StringChecks.isNullOrEmpty(pUser.bio.trim())) {
                mTvUserDesc.setVisibility(View.GONE);
            } else {
                mTvUserDesc.setVisibility(View.VISIBLE);
                mTvUserDesc.setText(pUser.bio);
            }

            // The badge is set from identify first, then hidden when identify is empty.
            UserIdentityIcon.setUserIdentityIcon(m_IvIdentity, pUser.identify);

            if (TextUtils.isEmpty(pUser.identify)) {
                m_IvIdentity.setVisibility(View.GONE);
            }

            if (CommonUtils.StringChecks.isNullOrEmpty(pUser.identifyName)) {
                mTvIdentify.setVisibility(View.GONE);
            } else {
                mTvIdentify.setVisibility(View.VISIBLE);
                mTvIdentify.setText(pUser.identifyName);
            }

            // With no avatar URL the image is cleared and no tap listener is attached, so the
            // full-size viewer opens only for users who have an avatar.
            if (CommonUtils.StringChecks.isNullOrEmpty(pUser.servingUrl)) {
                mIvUserFace.setImageURI(null);
            } else {
                ImageLoader.getInstance(ForexApplication.getInstance2())
                           .loadImage(pUser.servingUrl, 300, mIvUserFace);

                mIvUserFace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userid", pUser.userid);
                        // The viewer gets the avatar URL formatted at 720, larger than the 300
                        // used for the header.
                        String url = FDTImageView.getFormatUrl(pUser.servingUrl, 720);
                        bundle.putString("picUrl", url);
                        BaseApplication.getInstance()
                                       .getNetworkManager()
                                       .showView(85005, bundle, false);

                    }
                });
            }

            // If the target user's identifyAll contains "08", the forbid control is hidden.
            // Otherwise a terminated user shows the already-forbidden text and the control is
            // disabled.
            if (null != mTvUserForbidden) {
                if (pUser.identifyAll != null && pUser.identifyAll.contains("08")) {
                    mTvUserForbidden.setVisibility(View.GONE);
                } else if (pUser.terminated == 1) {
                    mTvUserForbidden.setText(R.string.im_popup_selector_backend_forbidden_ed);
                    mTvUserForbidden.setEnabled(false);
                }
            }

            // The background is fetched as a bitmap and handed to m_Handler rather than set here,
            // so the view is changed on the main thread. A null bitmap on success leaves the
            // current background, while a failure or a missing URL shows bg_profile.
            if (CommonUtils.isNotEmpty(pUser.background_Url)) {
                ImageLoader.getInstance(ForexApplication.getInstance())
                           .fetchImage(pUser.background_Url, 480, new ImageLoader.ImageLoadCallback() {
                               @Override
                               public void onSuccess(Bitmap bitmap) {
                                   if (bitmap != null) {
                                       Message msg = Message.obtain();
                                       msg.what = WHAT_DOWNLOAD_BACKGROUD;
                                       msg.obj = bitmap;
                                       m_Handler.sendMessage(msg);
                                   }
                               }

                               @Override
                               public void onFailed(Throwable error) {
                                   m_Handler.sendEmptyMessage(WHAT_NO_BACKGROUND);
                               }
                           });
            } else {
                m_Handler.sendEmptyMessage(WHAT_NO_BACKGROUND);
            }

            // The follow button is filled only for other users, which matches the hidden action
            // row on one's own profile.
            if (!isSelf) {
                setFollowBtnStatus(pUser);
            }
        }
    }

    @Override
    public void loginOK() {

    }

    /**
     * Dispatches taps by view id. Most cases open another view through the network manager with a
     * bundle and log an analytics click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_copy:
                ForexApplication.getInstance().getNetworkManager().navigateBack();
                break;
            case R.id.ll_user_timelines:
                Bundle bundle3 = new Bundle();
                // Passes the whole SocialUser under KEY_USERID, not the id string; one holding just
                // the id while the profile is still loading.
                bundle3.putSerializable(KEY_USERID, m_User != null ? m_User : new SocialUser(m_UserID));
                BaseApplication.getInstance()
                               .getNetworkManager()
                               .showView(85013, bundle3, false);

                BaseApplication.getInstance()
                               .trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "Timeline");
                break;
            case R.id.ll_user_following:
                Bundle bundle1 = new Bundle();
                // Following and followers open the same user-list view, told apart by
                // UserListModeTag and the title.
                bundle1.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.FOLLOWING);
                bundle1.putString("UserListTargetIDTag", m_UserID);
                bundle1.putString("AppTitleTag", getString(R.string.following));
                BaseApplication.getInstance()
                               .getNetworkManager()
                               .showView(85002, bundle1, false);

                BaseApplication.getInstance()
                               .trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "Following");
                break;
            case R.id.ll_user_followers:
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.FOLLOWERS);
                bundle2.putString("UserListTargetIDTag", m_UserID);
                bundle2.putString("AppTitleTag", getString(R.string.followers));
                BaseApplication.getInstance()
                               .getNetworkManager()
                               .showView(85002, bundle2, false);

                BaseApplication.getInstance()
                               .trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "Followers");

                break;

            case R.id.iv_edit:
            case R.id.iv_edit_copy:
            case R.id.tv_edit_profile:
                BaseApplication.getInstance()
                               .getNetworkManager()
                               .showView(99982, null, false);

                break;
            case R.id.tv_follow_or_unfollow:
                // The tag is null until setFollowBtnStatus has run, so taps before the profile
                // loads are ignored.
                if (mTvFollow.getTag() == null) {
                    return;
                }

                boolean isFollowed = (Boolean)mTvFollow.getTag();

                // showTransition is paired with hideTransition at the start of onEvent(FollowResult),
                // which runs on both success and failure.
                ForexApplication.getInstance()
                                .getNetworkManager()
                                .showTransition(false);

                // The button state picks the action: followed sends UNFOLLOW, otherwise
                // FREEFOLLOW. The result comes back through onEvent(FollowResult).
                if (isFollowed) {
                    ForexApplication.getInstance2()
                                    .getSocialManager()
                                    .getFollowManager()
                                    .follow(m_UserID, FollowManager.FollowMode.UNFOLLOW);
                } else {
                    ForexApplication.getInstance2()
                                    .getSocialManager()
                                    .getFollowManager()
                                    .follow(m_UserID, FollowManager.FollowMode.FREEFOLLOW);
                }

                break;
            case R.id.tv_chat:
                // Chat needs the loaded profile; before it arrives the tap does nothing.
                if (m_User != null) {
                    // An invitation is needed unless the current user has a valid identity code
                    boolean needInvite = "1".equals(String.valueOf(1));

                    if (needInvite) {
                        SocialUser currentUser = ForexApplication.getInstance2()
                                                                 .getSocialManager()
                                                                 .getSocialUserManager().currentUser;
                        // An invite is required when there is no current user, or when the current
                        // user's identify code fails CommonUtils.isValidCode.
                        needInvite =  currentUser == null || !CommonUtils.isValidCode(
                            currentUser.identify);
                    }

                    // When an invite is required, chat opens directly only if the target already
                    // follows the viewer (isfollower "1"); otherwise the invite dialog is shown.
                    if (needInvite && !"1".equals(m_User.isfollower)) {
                        showInviteAddFriendDialog();
                    } else {
                        ImActions.openChatWithUser(m_UserID);

                        BaseApplication.getInstance()
                                       .trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "OpenChat");

                        // Opening a chat under the invite rule also follows the target unless
                        // already following ("1" or "2"). No transition is shown for this follow,
                        // though onEvent still calls hideTransition.
                        if (needInvite && !"1".equals(m_User.isfollowing) && !"2".equals(
                            m_User.isfollowing)) {
                            ForexApplication.getInstance2()
                                            .getSocialManager()
                                            .getFollowManager()
                                            .follow(m_UserID, FollowManager.FollowMode.FREEFOLLOW);
                        }
                    }
                }

                break;
            case R.id.tv_forbidden:
                // The confirm text uses the target's name, or the id while the profile is loading.
                // Confirming requests a ban verify code and opens Popup_User_Forbidden for this
                // user; cancel has no listener.
                String msg = ForexApplication.getInstance()
                                             .getResources()
                                             .getString(R.string.im_popup_selector_backend_forbidden_msg, m_User != null ? m_User.username : m_UserID);

                Popup_InfoAlert infoAlert = new Popup_InfoAlert(getActivity());
                infoAlert.setContent(0, msg, R.string.cancel, R.string.new_confirm);
                infoAlert.setOnClick(null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ForexApplication.getInstance2()
                                        .getSocialManager()
                                        .getSocialUserManager()
                                        .requestBanVerifyCode();

                        new Popup_User_Forbidden(getActivity()).show(m_UserID);
                    }
                });

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so messages from image-load callbacks run on the UI thread,
        // where the header ImageView may be changed.
        m_Handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_DOWNLOAD_BACKGROUD:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        mIvHeaderBackground.setImageBitmap(bitmap);
                        break;
                    case WHAT_NO_BACKGROUND:
                        mIvHeaderBackground.setImageResource(R.drawable.bg_profile);
                        break;
                    default:
                        break;
                }
            }
        };
        Bundle args = getArguments();

        if (args != null) {
            m_UserID = args.getString(KEY_USERID);

            // A missing or empty id means the current user's own profile, which makes isSelf true
            // below.
            if (CommonUtils.StringChecks.isNullOrEmpty(m_UserID)) {
                m_UserID = SocialManager.getCurrentUserId();
            }

            m_SelectMarket = args.getString("mkt");

            isSelf = m_UserID.equals(SocialManager.getCurrentUserId());
            String code = args.getString("referralcode");

            // The optional referral code is posted once each time the fragment is created.
            if (!TextUtils.isEmpty(code)) {
                setReferralCode(code);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_profile_new, null, false);
        initView(contentView);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending background messages, so the handler does not set an image on a view that
        // is being destroyed.
        m_Handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles the result of any follow request on the follow event bus. The transition is hidden
     * first, before any filtering, so it closes even for results about another user or after the
     * activity is gone.
     */
    public void onEvent(FollowManager.FollowResult pResult) {
        ForexApplication.getInstance()
                        .getNetworkManager()
                        .hideTransition();
        SocialManager.ResultState status = pResult.status;

        if ((getActivity() != null) && (m_User != null)) {
            if (!m_User.userid.equals(pResult.userId)) {
                return;
            }

            if (status == SocialManager.ResultState.SUCCESS) {
                boolean isfollowChanged = false;

                // A mode whose value already equals isfollowing means nothing changed, so counts
                // and toasts are skipped. Example: when isfollowing differs, a FREEFOLLOW success
                // stores the mode's value, shows the followed toast and raises numFollower from 10
                // to 11; a second identical result then changes nothing.
                if (pResult.mode.getValue().equals(m_User.isfollowing)) {
                    isfollowChanged = false;
                } else {
                    isfollowChanged = true;
                }

                if (isfollowChanged) {
                    m_User.isfollowing = pResult.mode.getValue();

                    // INVITE counts as a follow here, with the same toast and count increment as
                    // FREEFOLLOW.
                    if ((pResult.mode == FollowManager.FollowMode.FREEFOLLOW) || (pResult.mode == FollowManager.FollowMode.INVITE)) {
                        PromptToast.showResultMessage(R.string.others_page_followed, true);
                        m_User.numFollower = m_User.numFollower + 1;

                        BaseApplication.getInstance()
                                       .trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Follow", "Success");
                    } else if (pResult.mode == FollowManager.FollowMode.UNFOLLOW) {
                        PromptToast.showResultMessage(R.string.toast_cancel_follow, true);
                        m_User.numFollower = m_User.numFollower - 1;

                        BaseApplication.getInstance()
                                       .trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "UNFollow", "Success");
                    }
                }
            } else {
                PromptToast.showResultMessage(R.string.postdetail_failed_try_again_later, false);
            }

            // Runs on failure too, redrawing the button from the unchanged m_User.
            setFollowBtnStatus(m_User);
        }
    }

    /**
     * Only successful GETTER events update the page, and only while attached to an activity;
     * updateUserInfo then filters by user id.
     */
    public void onEvent(SocialUserManager.UserProfileEvent event) {

        if ((getActivity() != null) && (event.type == SocialProfileManager.DataActionType.GETTER) && (event.status == SocialManager.ResultState.SUCCESS)) {
            updateUserInfo(event.user);
        }
    }

    /**
     * Fades in the copy title bar as the app bar collapses. The offset i is zero or negative, and
     * alpha is its size over the header height less 50 dp, capped at 1. Example: a 450 px header
     * where 50 dp is 150 px gives 300, so offset -150 yields 0.5 and offset -300 or beyond yields
     * 1.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int height = mViewHeader.getHeight() - ForexApplication.dpToPx(50);
        int abs    = Math.abs(i);

        // Fully expanded: the header color goes back on the status bar and the copy title is
        // hidden.
        if (abs == 0) {
            setStatusBarColor(mHeadImageMainColor);
            mViewTitleBg.setAlpha(0);
        } else {
            float alpha = Math.abs(i) / (height * 1.0f);
            LogUtils.error("devlog", "alpha = " + alpha);
            mViewTitleBg.setAlpha(alpha > 1 ? 1 : alpha);
        }
    }

    /**
     * Unregisters from both buses, so events stop arriving while paused; onResume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();

        ForexApplication.getInstance2()
                        .getSocialManager()
                        .getSocialUserManager()
                        .getEventBus()
                        .unregister(this);

        ForexApplication.getInstance2()
                        .getSocialManager()
                        .getFollowManager()
                        .getEventBus()
                        .unregister(this);

    }

    /**
     * Called by the profile tab control to switch the pager page.
     */
    @Override
    public void onPositionSelected(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * Registers before asking for a fresh profile, so the resulting UserProfileEvent is received.
     * refreshUser runs on every resume, which keeps the counts current after returning from other
     * views.
     */
    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2()
                        .getSocialManager()
                        .getSocialUserManager()
                        .getEventBus()
                        .register(this);

        ForexApplication.getInstance2()
                        .getSocialManager()
                        .getFollowManager()
                        .getEventBus()
                        .register(this);

        ForexApplication.getInstance2()
                        .getSocialManager()
                        .getSocialUserManager()
                        .refreshUser(m_UserID);

        // A logged-out viewer is sent back. The navigateBack is delayed rather than run inside onResume.
        if (!DataManager.getInstance()
                        .getStore()
                        .isLoggedIn()) {
            runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    ForexApplication.getInstance()
                                    .getNetworkManager()
                                    .navigateBack();
                }
            });
        }

    }

    /**
     * Pager adapter over mFragments. It is an inner class reading the array built in
     * initPagerData, so that array must exist before the adapter is set.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

    }
}
