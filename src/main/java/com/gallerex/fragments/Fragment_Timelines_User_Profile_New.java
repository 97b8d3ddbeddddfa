/*
 * Shows a social user's profile screen: a header with name, counts, bio, identity badge, avatar
 * and blurred background, follow/chat/edit controls, and a pager of per-market performance pages
 * under two tab bars kept in step. onCreate reads the arguments, onCreateView builds the views and
 * the pager, and onResume registers with the profile and follow event buses before asking for a
 * fresh profile. Results come back through the two onEvent overloads, which fill the header and
 * follow state. m_User is assigned only in updateUserInfo after a successful profile event, so the
 * chat and timeline clicks do nothing until then. Scrolling fades in a title bar and shows a
 * second tab row once the header has scrolled away.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.DeepLinkRouter;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TabControl.FDTTabControl;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialProfileManager;
import com.gallerex.core.manager.data.social.manager.SocialUserManager;
import com.gallerex.util.BitmapUtils;
import com.gallerex.util.ImageLoader;
import com.gallerex.util.PromptToast;
import com.gallerex.util.UserIdentityIcon;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.action2.ImActions;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.ProfileApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.QueryReferralCode;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for every clickable view and as the scroll-change
 * observer of the content ScrollView.
 */
public class Fragment_Timelines_User_Profile_New extends BaseFragment implements View.OnClickListener, ViewTreeObserver.OnScrollChangedListener {

    private TextView m_TvChart;
    private TextView m_TvNumFollowers;
    private TextView m_TvNumFollowing;
    private TextView m_TvNumTimelines;
    private TextView m_TvFollow;
    private TextView m_TvUserName;
    private TextView m_TvUserIdentity;
    private TextView m_TvUserDescription;
    private View mIvEditProfile;
    private ImageView m_IvIdentity;
    private ImageView m_IvBack;
    private FDTImageView m_IvUserFace;
    private ProgressBar m_Progress;
    private View m_ViewHeader;
    private View m_ViewTitle;
    /**
     * Bound to the main looper so work from the background-image callback can be posted back to
     * the UI thread; its queue is cleared in onDestroyView.
     */
    private Handler m_Handler;
    private View divider;
    private ScrollView m_ScrollView;

    private ViewPager m_ViewPager;
    private SwipeRefreshLayout m_SwipeContainer;
    private FDTTabControl mTab;
    /**
     * Second tab bar; onPageSelected and initTab keep its selection equal to mTab's.
     */
    private FDTTabControl mTabCopy;
    private LinearLayout m_llOtherTab;
    /**
     * One page per enabled market, in the same order as the tab titles; the adapter hands these
     * instances out by position.
     */
    private Fragment_Performance_Pager[] mFragments;

    /**
     * Taken from the "userid" argument; stays null when the fragment has no arguments.
     */
    private String m_UserID;
    /**
     * Null until the first successful profile event; onClick and the follow-result handler check
     * it before use.
     */
    private SocialUser m_User;
    /**
     * Market to open first; if it matches no enabled market, the first page is shown.
     */
    private AppSettings.Market m_SelectMarket;
    /**
     * Default gray, replaced by the color picked from the header image; restored to the status bar
     * whenever the scroll returns to the top.
     */
    private int mHeadImageMainColor = 0xff888888;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_Handler = new Handler(Looper.getMainLooper());
        Bundle bundle = getArguments();
        if (bundle != null) {
            m_UserID = bundle.getString("userid");
            // The market is read here so initPerformanceData, which runs later in onCreateView,
            // can preselect its page.
            m_SelectMarket = DeepLinkRouter.getMarketFromBundle(bundle);
            String referralCode = bundle.getString("referralcode");
            if (!TextUtils.isEmpty(referralCode)) {
                // The code is sent to the server at once; both success and error responses are
                // ignored.
                setReferralCode(referralCode);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not taken from the container.
        View v = inflater.inflate(R.layout.layout_user_profile, null, false);
        initView(v);
        // Must follow initView, since it uses mTab, mTabCopy and m_ViewPager found there.
        initPerformanceData();
        return v;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.sys_gray_bg;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initView.
        m_ScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        // Drops pending header-background runnables so they do not run against views of a
        // destroyed layout.
        m_Handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            ForexApplication.getInstance2().getNetworkManager().navigateBack();
        } else if (v.getId() == R.id.tv_chart) {
            if (m_User != null) {
                // "1".equals("1") is true, so the current-user check below always decides feePerm.
                boolean feePerm = "1".equals(String.valueOf(1));
                if (feePerm) {
                    SocialUser selfUser = ForexApplication.getInstance2().getSocialManager().getSocialUserManager().currentUser;
                    // feePerm stays true when no one is logged in or the logged-in user's identify
                    // is not a valid code.
                    feePerm = (selfUser == null || !CommonUtils.isValidCode(selfUser.identify));
                }
                // Such users may chat only with someone whose isfollower is "1"; otherwise they
                // are shown the invite dialog instead.
                if (feePerm && !"1".equals(m_User.isfollower)) {
                    showInviteAddFriendDialog();
                } else {
                    ImActions.openChatWithUser(m_UserID);
                    BaseApplication.getInstance().trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "OpenChat");
                    // Opening a chat also free-follows the user when not already following, where
                    // "1" and "2" both count as following.
                    if (feePerm) {
                        if (!"1".equals(m_User.isfollowing) && !"2".equals(m_User.isfollowing))
                            ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(m_UserID, FollowManager.FollowMode.FREEFOLLOW);
                    }
                }
            }
        } else if (v.getId() == R.id.ll_user_following) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.FOLLOWING);
            bundle.putString("UserListTargetIDTag", m_UserID);
            bundle.putString("AppTitleTag", getString(R.string.following));
            // Same view ID for both lists; only the mode and title in the bundle differ from the
            // followers branch.
            BaseApplication.getInstance().getNetworkManager().showView(85002, bundle, false);
            BaseApplication.getInstance().trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "Following");
        } else if (v.getId() == R.id.ll_user_followers) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UserListModeTag", SocialProfileManager.UserListMode.FOLLOWERS);
            bundle.putString("UserListTargetIDTag", m_UserID);
            bundle.putString("AppTitleTag", getString(R.string.followers));
            BaseApplication.getInstance().getNetworkManager().showView(85002, bundle, false);
            BaseApplication.getInstance().trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "Followers");
        } else if (v.getId() == R.id.ll_user_timelines) {
            if (m_User != null) {
                Bundle bundle = new Bundle();
                // Passes the whole SocialUser object under the "userid" key, not the ID string.
                bundle.putSerializable("userid", m_User);
                BaseApplication.getInstance().getNetworkManager().showView(85013, bundle, false);
                BaseApplication.getInstance().trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "Timeline");
            }
        } else if (v.getId() == R.id.tv_follow_info) {
            // The tag is set by setFollowBtnStatus, so clicks before the profile loads are
            // ignored; true means already following, so the click unfollows.
            if (m_TvFollow.getTag() != null) {
                boolean following = (boolean) m_TvFollow.getTag();
                // The spinner is hidden when the FollowResult event arrives.
                showLoading();
                if (following) {
                    ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(m_UserID, FollowManager.FollowMode.UNFOLLOW);
                } else {
                    ForexApplication.getInstance2().getSocialManager().getFollowManager().follow(m_UserID, FollowManager.FollowMode.FREEFOLLOW);
                }
            }
        } else if (v.getId() == R.id.iv_edit) {
            BaseApplication.getInstance().getNetworkManager().showView(99982, null, false);
        }
    }

    private void initView(View v) {
        m_Progress = (ProgressBar) v.findViewById(R.id.timeline_profile_progressBar);
        m_SwipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        m_SwipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);
        mTab = (FDTTabControl) v.findViewById(R.id.profile_tab_control);
        mTabCopy = (FDTTabControl) v.findViewById(R.id.profile_tab_control_new);
        m_llOtherTab = (LinearLayout) v.findViewById(R.id.ll_other_tab);
        m_ViewPager = (ViewPager) v.findViewById(R.id.profile_view_pager);
        m_IvBack = (ImageView) v.findViewById(R.id.iv_back);
        m_IvUserFace = (FDTImageView) v.findViewById(R.id.iv_user_face);
        m_TvChart = (TextView) v.findViewById(R.id.tv_chart);
        m_TvFollow = (TextView) v.findViewById(R.id.tv_follow_info);
        m_TvNumFollowers = (TextView) v.findViewById(R.id.tv_followers);
        m_TvNumFollowing = (TextView) v.findViewById(R.id.tv_following);
        m_TvNumTimelines = (TextView) v.findViewById(R.id.tv_timelines);
        m_TvUserName = (TextView) v.findViewById(R.id.tv_user_name);
        m_TvUserIdentity = (TextView) v.findViewById(R.id.tv_user_identity);
        m_TvUserDescription = (TextView) v.findViewById(R.id.tv_user_description);
        m_IvIdentity = (ImageView) v.findViewById(R.id.iv_user_identity);
        m_ScrollView = (ScrollView) v.findViewById(R.id.sc_content);
        m_ViewHeader = v.findViewById(R.id.ll_hearder);
        m_ViewTitle = v.findViewById(R.id.title_bg);
        // Starts fully transparent; onScrollChanged raises its alpha as the content scrolls.
        m_ViewTitle.setAlpha(0);
        divider = v.findViewById(R.id.divider);
        mIvEditProfile = v.findViewById(R.id.iv_edit);

        v.findViewById(R.id.ll_user_timelines).setOnClickListener(this);
        v.findViewById(R.id.ll_user_followers).setOnClickListener(this);
        v.findViewById(R.id.ll_user_following).setOnClickListener(this);
        // Removed again in onDestroyView.
        m_ScrollView.getViewTreeObserver().addOnScrollChangedListener(this);

        m_IvBack.setOnClickListener(this);
        m_TvFollow.setOnClickListener(this);
        m_TvChart.setOnClickListener(this);
        mIvEditProfile.setOnClickListener(this);
        m_SwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Own profile: follow and chat are hidden and edit is shown; updateUserInfo repeats this
        // check against the saved user ID once data arrives.
        if (!TextUtils.isEmpty(m_UserID) && m_UserID.equals(SocialManager.getCurrentUserId())) {
            m_TvFollow.setVisibility(View.GONE);
            m_TvChart.setVisibility(View.GONE);
            mIvEditProfile.setVisibility(View.VISIBLE);
        }
    }

    private void showInviteAddFriendDialog() {
        final Activity activity = getActivity();
        String title = activity.getString(R.string.account_profile_invite_add_friend_title);
        String desp = activity.getString(R.string.account_profile_invite_add_friend_desp);
        String btnCancel = activity.getString(R.string.cancel);
        String btnInvite = activity.getString(R.string.account_profile_invite_add_friend_invite_btn);

        BaseActivity.DialogButton.DismissCallback callback = new BaseActivity.DialogButton.DismissCallback() {
            @Override
            public void beforeDismiss() {
                ForexApplication.getInstance2().getSocialManager().getFollowManager().askForFans(m_UserID);
            }
        };
        ArrayList<BaseActivity.DialogButton> buttonsData = new ArrayList<BaseActivity.DialogButton>();
        // Cancel carries no callback; only the invite button triggers askForFans, just before the
        // dialog closes.
        buttonsData.add(new BaseActivity.DialogButton(btnCancel, "0", null));
        buttonsData.add(new BaseActivity.DialogButton(btnInvite, "1", callback));

        ForexApplication.getInstance2().getCurrentActivity().showMessage(title, desp, buttonsData);
    }

    private void showLoading() {
        m_Progress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // INVISIBLE rather than GONE keeps the bar's space so the layout does not shift.
        m_Progress.setVisibility(View.INVISIBLE);
    }

    private void reload() {
        // Asynchronous; the reply arrives as a UserProfileEvent handled by onEvent.
        ForexApplication.getInstance2().getSocialManager().getSocialUserManager().refreshUser(m_UserID);
    }

    private void setFollowBtnStatus(SocialUser pUser) {
        // Both "1" and "2" count as followed; the boolean tag stored below tells onClick whether
        // the next tap follows or unfollows.
        if (pUser.isfollowing.equals("1")
                || pUser.isfollowing.equals("2")) {
            m_TvFollow.setText(R.string.others_page_followed);
            m_TvFollow.setCompoundDrawables(null, null, null, null);
            m_TvFollow.setTag(true);
        } else {
            m_TvFollow.setText(R.string.others_page_follow);
            Drawable drawableSelect = ForexApplication.getInstance2().getResources().getDrawable(R.drawable.other_page_fllow);
            drawableSelect.setBounds(0, 0, drawableSelect.getMinimumWidth(), drawableSelect.getMinimumHeight());
            m_TvFollow.setCompoundDrawables(drawableSelect, null, null, null);
            m_TvFollow.setTag(false);
        }
        // Follower count is refreshed here too because a follow result changes numFollower.
        m_TvNumFollowers.setText(String.valueOf(pUser.numFollower));
    }

    private void setReferralCode(String referralcode) {
        QueryReferralCode request = new QueryReferralCode();
        request.referralCode = referralcode;
        ProfileApi oAuthApi = WebManager.createRetrofit().create(ProfileApi.class);
        oAuthApi.setReferralCode(request.referralCode).enqueue(new MetaJsonCallback("setReferralCode") {
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSuccess(String pMsg) {

            }
        });
    }

    /**
     * Reacts to the outcome of any follow or unfollow sent through FollowManager.
     */
    public void onEvent(final FollowManager.FollowResult result) {
        // The spinner is hidden first, even for results the checks below ignore.
        hideLoading();
        SocialManager.ResultState state = result.status;
        // Skips results for other users, results that come before the profile has loaded, and
        // results after the fragment has left its activity.
        if (getActivity() == null || m_User == null || !m_User.userid.equals(result.userId)) {
            return;
        }
        if (state == SocialManager.ResultState.SUCCESS) {
            // The count changes only when the new mode value differs from the stored isfollowing,
            // so a repeated success event for the same mode does not count twice.
            boolean t = !result.mode.getValue().equals(m_User.isfollowing);
            if (t) {
                m_User.isfollowing = result.mode.getValue();
                if (result.mode == FollowManager.FollowMode.FREEFOLLOW || result.mode == FollowManager.FollowMode.INVITE) {
                    PromptToast.showResultMessage(R.string.others_page_followed, true);
                    m_User.numFollower++;
                    BaseApplication.getInstance().trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Follow", "Success");
                } else if (result.mode == FollowManager.FollowMode.UNFOLLOW) {
                    PromptToast.showResultMessage(R.string.toast_cancel_follow, true);
                    m_User.numFollower--;
                    BaseApplication.getInstance().trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "UNFollow", "Success");
                }
            }
        } else {
            PromptToast.showResultMessage(R.string.postdetail_failed_try_again_later, false);
        }
        // Runs on failure too, so the button is redrawn from the unchanged stored state.
        setFollowBtnStatus(m_User);
    }

    public void onEvent(SocialUserManager.UserProfileEvent event) {
        // Both the spinner and the pull-to-refresh indicator stop for every profile event, before
        // any check.
        hideLoading();
        m_SwipeContainer.setRefreshing(false);
        if (getActivity() == null) {
            return;
        }
        // Only successful GETTER events update the header; other action types and failures leave
        // it as it was.
        if (event.type == SocialProfileManager.DataActionType.GETTER) {
            if (event.status == SocialManager.ResultState.SUCCESS) {
                updateUserInfo(event.user);
            }
        }
    }

    private void updateUserInfo(final SocialUser pUser) {
        // From here on m_User is the object whose follow state and counts the follow-result
        // handler changes in place.
        m_User = pUser;
        m_TvUserName.setText(pUser.username);
        m_TvNumFollowers.setText(String.valueOf(pUser.numFollower));
        m_TvNumFollowing.setText(String.valueOf(pUser.numMaster));
        m_TvNumTimelines.setText(String.valueOf(pUser.numPost));
        // bio is dereferenced directly, so a non-null value is expected; a bio of only whitespace
        // hides the description.
        if (CommonUtils.StringChecks.isNullOrEmpty(pUser.bio.trim())) {
            m_TvUserDescription.setVisibility(View.GONE);
        } else {
            m_TvUserDescription.setVisibility(View.VISIBLE);
            m_TvUserDescription.setText(pUser.bio);
        }

        // The icon is set first and then hidden below when identify is empty.
        UserIdentityIcon.setUserIdentityIcon(m_IvIdentity, pUser.identify);

        if (TextUtils.isEmpty(pUser.identify)) {
            m_IvIdentity.setVisibility(View.GONE);
        }
        if (CommonUtils.StringChecks.isNullOrEmpty(pUser.identifyName)) {
            m_TvUserIdentity.setVisibility(View.GONE);
        } else {
            m_TvUserIdentity.setVisibility(View.VISIBLE);
            m_TvUserIdentity.setText(pUser.identifyName);
        }
        if (CommonUtils.StringChecks.isNullOrEmpty(pUser.servingUrl)) {
            // No avatar URL clears the image; with a URL, tapping the avatar opens the viewer with
            // a 720 variant built by getFormatUrl.
            m_IvUserFace.setImageURI((android.net.Uri) null);
        } else {
            m_IvUserFace.setImageUrl(pUser.servingUrl, 200, pUser.userid);
            m_IvUserFace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", pUser.userid);
                    bundle.putString("picUrl", FDTImageView.getFormatUrl(pUser.servingUrl, 720));
                    BaseApplication.getInstance().getNetworkManager().showView(85005, bundle, false);
                }
            });
        }

        // The background is fetched only when a URL exists; otherwise the header keeps its layout
        // background.
        if (!CommonUtils.StringChecks.isNullOrEmpty(pUser.background_Url)) {
            ImageLoader.getInstance(ForexApplication.getInstance2()).fetchImage(pUser.background_Url, 480, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onSuccess(final Bitmap pBitmap) {
                    // A null bitmap or a detached fragment ends the callback with no change.
                    if (pBitmap == null || getActivity() == null) {
                        return;
                    }
                    // The palette runs on the unblurred bitmap before the blur, so the status bar
                    // color comes from the sharp image.
                    changeStatusBarColor(pBitmap);
                    // Posted to the main-looper handler so the header view is changed on the UI
                    // thread.
                    m_Handler.post(new Runnable() {
                        @Override
                        public void run() {
                            @SuppressWarnings("deprecation") Drawable bitmapDrawable = new BitmapDrawable(BitmapUtils.blurBitmap(pBitmap, 1.0f, 20));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                m_ViewHeader.setBackground(bitmapDrawable);
                            } else {
                                // noinspection deprecation
                                m_ViewHeader.setBackgroundDrawable(bitmapDrawable);
                            }
                        }
                    });
                }

                @Override
                public void onFailed(Throwable pError) {
                    if (getActivity() == null) {
                        return;
                    }
                    // On failure the bundled placeholder picture is blurred the same way and used
                    // instead.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            @SuppressWarnings("deprecation") Drawable bitmapDrawable = new BitmapDrawable(BitmapUtils.blurBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_bgpic), 1.0f, 20));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                m_ViewHeader.setBackground(bitmapDrawable);
                            } else {
                                // noinspection deprecation
                                m_ViewHeader.setBackgroundDrawable(bitmapDrawable);
                            }
                        }
                    });
                }
            });
        }

        // Compared with the saved user ID; a match shows only the edit button, any other user gets
        // the edit button hidden and the follow button set.
        String userid = ForexApplication.getInstance2().getDataManager().getStore().getSavedUserId();
        if (!TextUtils.isEmpty(userid) && userid.equals(pUser.userid)) {
            m_TvFollow.setVisibility(View.GONE);
            m_TvChart.setVisibility(View.GONE);
            mIvEditProfile.setVisibility(View.VISIBLE);
        } else {
            mIvEditProfile.setVisibility(View.GONE);
            setFollowBtnStatus(pUser);
        }
    }

    private void changeStatusBarColor(Bitmap bitmap) {
        // Take the status bar color from the top region of the header image, falling back to the first swatch
        new Palette.Builder(bitmap)
                .setRegion(0, 0, (int) (bitmap.getWidth() * 0.7), (int) (bitmap.getHeight() * 0.1))
                .maximumColorCount(6)
                .generate(
                        new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette p
                            ) {
                                mHeadImageMainColor = p.getDarkVibrantColor(0xff888888);
                                // Gray comes back when there is no dark vibrant swatch; then the
                                // first swatch's color is used, and with no swatches gray stays.
                                if (mHeadImageMainColor == 0xff888888) {
                                    List<Palette.Swatch> swatchs = p.getSwatches();
                                    if (swatchs.size() > 0) {
                                        Palette.Swatch swatch = swatchs.get(0);
                                        mHeadImageMainColor = swatch.getRgb();
                                    }
                                }


                                // The color is also kept in mHeadImageMainColor for
                                // onScrollChanged to restore when scrolled to the top.
                                setStatusBarColor(mHeadImageMainColor);
                            }
                        }
                );

    }

    private void initPerformanceData() {
        final ArrayList<String> marketArrays = ForexApplication.getInstance2().getConnectManager().getEnabledMarkets();
        // Stays 0 when m_SelectMarket matches no enabled market; if several matched, the last
        // would win.
        int defaultMarkIndex = 0;
        String[] array = new String[marketArrays.size()];
        mFragments = new Fragment_Performance_Pager[marketArrays.size()];
        // Builds a tab title and a fragment per market; each fragment gets the market string under
        // "mkt" and the profile owner under "key_user_id".
        for (int i = 0; i < marketArrays.size(); i++) {
            array[i] = AppSettings.Market.getAppMarket(marketArrays.get(i))
                    .getMarketName(
                            ForexApplication.getInstance2());
            if (m_SelectMarket == AppSettings.Market
                    .getAppMarket(marketArrays.get(i))) {
                defaultMarkIndex = i;
            }

            mFragments[i] = new Fragment_Performance_Pager();
            Bundle bundle = new Bundle();
            bundle.putString("mkt", marketArrays.get(i));
            bundle.putString("key_user_id", m_UserID);

            mFragments[i].setArguments(bundle);
        }
        initTab(array, defaultMarkIndex, mTab);
        initTab(array, defaultMarkIndex, mTabCopy);

        m_ViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        // Keeps up to five pages on each side of the current one alive.
        m_ViewPager.setOffscreenPageLimit(5);
        m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages changed by swiping update both tab bars so they stay the same.
                mTab.setSelected(position);
                mTabCopy.setSelected(position);
                m_ViewPager.requestLayout();
                BaseApplication.getInstance().trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Switch", "Market_" + marketArrays.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Set after the adapter and listener, so the preselected page also moves both tabs through
        // onPageSelected.
        m_ViewPager.setCurrentItem(defaultMarkIndex);
    }

    private void initTab(String[] array, int defaultMarkIndex, FDTTabControl tab) {
        // With one market or none the bar is hidden but still configured; onScrollChanged then
        // also never shows the second tab row.
        if (array.length <= 1)
            tab.setVisibility(View.GONE);
        tab.setFocusColor(BaseApplication.getInstance().getResources().getColor(R.color.sys_tab_text_focus));
        tab.setTitleSize((int) CommonUtils.dpToPx(14.0F));
        tab.setData(array);
        tab.setBackgroundColor(0xFFFFFFFF);
        tab.setSelected(defaultMarkIndex);
        tab.setCallback(new FDTTabControl.ITabControl() {
            @Override
            public void onTabChange(int selectedPos, FDTTabControl.TabItem tab, boolean isSelect) {
                // The bounds check ignores tab positions the adapter has no page for.
                if (m_ViewPager != null && m_ViewPager.getAdapter() != null && selectedPos < m_ViewPager.getAdapter().getCount()) {
                    m_ViewPager.setCurrentItem(selectedPos);
                }
            }

            @Override
            public void onSameTabClick(int currentPos, FDTTabControl.TabItem tab, boolean isSelect) {
            }
        });
    }

    /**
     * Returns the prebuilt fragments; FragmentPagerAdapter calls getItem only when the child
     * manager has no fragment for that position yet.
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

    @Override
    public void onScrollChanged() {
        // Alpha example: header 600 px, title 150 px, divider 2 px gives realOffsetHeight 452;
        // scrollY 226 gives alpha 0.5 and the title is opaque at 452.
        int headerHeight = m_ViewHeader.getHeight();
        int titleHeight = m_ViewTitle.getHeight();
        int offsetHeight = headerHeight - titleHeight;
        int realOffsetHeight = offsetHeight + divider.getHeight();
        int alphaHeight = m_ScrollView.getScrollY();
        // At the very top the title is transparent again and the status bar returns to the color
        // taken from the header image.
        if (alphaHeight == 0) {
            m_ViewTitle.setAlpha(0);
            setStatusBarColor(mHeadImageMainColor);
        } else {
            m_ViewTitle.setAlpha(alphaHeight / ((float) realOffsetHeight * 1.0f));

            // While scrolled, the status bar takes the title's background color, but only when
            // that background is a plain ColorDrawable.
            Drawable bg = m_ViewTitle.getBackground();
            if (bg instanceof ColorDrawable) {
                setStatusBarColor(((ColorDrawable) bg).getColor());
            }
        }
        // The second tab row shows once the scroll passes realOffsetHeight, but only when the main
        // tab bar is visible, that is with more than one market.
        if (mTab.getVisibility() != View.GONE) {
            if (alphaHeight > realOffsetHeight) {
                m_llOtherTab.setVisibility(View.VISIBLE);
            } else {
                m_llOtherTab.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so events sent during that time are missed; onResume reloads
        // to make up for it.
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().unregister(this);
        ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before reload so the profile reply cannot arrive before this fragment
        // is listening; the profile is fetched and the spinner shown on every resume.
        ForexApplication.getInstance2().getSocialManager().getProfileManager().getEventBus().register(this);
        ForexApplication.getInstance2().getSocialManager().getFollowManager().getEventBus().register(this);
        reload();
        showLoading();
    }
}
