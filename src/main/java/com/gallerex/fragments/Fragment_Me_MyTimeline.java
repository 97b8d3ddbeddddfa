/*
 * Shows a profile header (avatar, name, bio and a blurred background) above a list of wall posts
 * for the current user id, and lets the user replace either photo. onCreate takes the SocialUser
 * from the arguments or the saved state. onCreateView then builds the header and the list, which
 * initHeaderView fills from that user. While the fragment is resumed it listens on the post
 * manager's event bus: reload and queryNext request wall pages, and the PostListEvent handler adds
 * them to m_listData, which the delegating adapter shows. A photo chosen on another screen comes
 * back through a preference key in onResume and is applied according to m_intUploadMode. Scrolling
 * fades a title bar in over the header and tints the status bar.
 */
package com.gallerex.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.adapter.DelegatingAdapter;
import com.gallerex.adapter.ItemWrapper;
import com.gallerex.adapter.SocialPostAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.tools.photo.MediaPhoto;
import com.gallerex.common.tools.photo.PhotoBucketManager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.SocialPost;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.core.manager.resource.ResourceCache;
import com.gallerex.util.BitmapUtils;
import com.gallerex.util.ImageLoader;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.PopupConfirm;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Me_MyTimeline extends BaseFragment {
    /**
     * Key under which the SocialUser travels in both the fragment arguments and the saved instance
     * state.
     */
    public static final String USER_TAG = "UserTag";

    private DelegatingAdapter m_adapter;
    private SocialPostAdapter m_postDelegate;

    private SwipeRefreshLayout m_swipeContainer;
    private ListView m_listView;
    private View m_vTitle;
    private ProgressBar m_progressBar;

    private FDTImageView m_vBGImg;
    private ImageView m_vBGMask;
    private View m_vNoResultPanel;
    private ImageView m_vBGUpload; // imageButton Upload BackGround Photo
    private FDTImageView m_vUserImg; // User Photo
    private ImageView m_vUserUpload; // User Photo Upload

    /**
     * Uri of an avatar chosen in this session. When it is set, initHeaderView shows it instead of
     * the server URL.
     */
    private Uri m_UserBitmap; // User Photo Uri
    /**
     * Uri of a background chosen in this session. When it is set, initHeaderView shows it instead
     * of the user's background URL.
     */
    private Uri m_BGBitmap;
    /**
     * Photo found by id in onResume. Its Uri is what reloadPhoto sends in the profile update.
     */
    private MediaPhoto m_photoItem = null;

    private SocialUser m_user = null;
    /**
     * Backing list shared with m_adapter. A refresh event clears it and any other successful event
     * appends to it, so all changes must be followed by notifyDataSetChanged.
     */
    private List<ItemWrapper> m_listData = new ArrayList<ItemWrapper>();

    /**
     * Tracks setUserVisibleHint. It starts true so a fragment that never receives the hint still
     * reloads in onResume.
     */
    private boolean m_bInViewPager = true;

    /**
     * 0 means avatar and 1 means background. The header click listener sets it before the picker
     * opens, and onResume reads it after returning, so it must survive that round trip.
     */
    private int m_intUploadMode;

    /**
     * Status bar color taken from the background image. It stays gray until a palette has been
     * generated.
     */
    private int mHeadImageMainColor = Color.GRAY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user comes first from the arguments. The saved state is read only when the arguments
        // no longer hold it, because the key is removed below after the first creation.
        Bundle bundle = getArguments();
        m_user = (SocialUser) bundle.getSerializable(USER_TAG);
        if (m_user == null && savedInstanceState != null) {
            m_user = (SocialUser) savedInstanceState.getSerializable(USER_TAG);
        }

        // After this line the arguments no longer carry the user, so m_user is kept through the
        // saved instance state.
        bundle.remove(USER_TAG);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needed because onCreate strips the user from the arguments, so after recreation the
        // saved state is the only source of m_user.
        outState.putSerializable(USER_TAG, m_user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initListView calls initHeaderView, which reads m_user, so onCreate must have set it
        // before this runs.
        View v = inflater.inflate(R.layout.me_mytimeline, container, false);

        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });

        m_swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        m_swipeContainer.setColorSchemeResources(R.color.sys_swipe_progress_color);

        m_listView = (ListView) v.findViewById(R.id.me_mytimeline_list);
        m_vTitle = v.findViewById(R.id.me_mytimeline_Title_bg);
        m_progressBar = (ProgressBar) v.findViewById(R.id.me_mytimeline_progressBar);
        m_vNoResultPanel = v.findViewById(R.id.me_mytimeline_noresult);

        // The title bar starts fully transparent; the scroll listener fades it in as the header
        // scrolls away.
        m_vTitle.setAlpha(0);
        initListView(inflater, container);

        return v;
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause means the onEvent methods only run while
        // the fragment is resumed, when its views exist.
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus()
                .register(this);
        m_postDelegate.registerEventBus();
        if (m_bInViewPager) {
            reload();

            // The id is read and then cleared at once, so a chosen photo is applied only once. An
            // empty string means nothing was chosen.
            String sId = PrefCache.getInstance().getCache("PhotoIdTag", "");
            PrefCache.getInstance().putCache("PhotoIdTag", "");
            if (sId != null && !sId.equals("")) {
                int nScreenWidth = (int) BaseApplication.getInstance().getDpWidth();
                if (nScreenWidth > 1024) {
                }
                // The stored id is turned back into a MediaPhoto, and its Uri updates the image
                // picked by m_intUploadMode.
                m_photoItem = PhotoBucketManager.getInstance().findPhotoById(sId);

                reloadPhoto(m_intUploadMode, m_photoItem.getUri());
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus()
                .unregister(this);
        m_postDelegate.unregisterEventBus();
        super.onPause();
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The reload is skipped before onCreateView, because reload touches m_progressBar.
        m_bInViewPager = isVisibleToUser;
        if (isVisibleToUser && getView() != null) {
            reload();
        }
    }

    /**
     * Makes the same wall request as reload but passes false. The scroll listener calls it when
     * the list stops at its very bottom.
     */
    private void queryNext() {
        showLoading();
        ForexApplication.getInstance2().getSocialManager().getPostManager()
                .loadUserWall(SocialManager.getCurrentUserId(), false);
    }

    /**
     * Passes true. PostListEvent results flagged isRefresh clear m_listData before new posts are
     * added.
     */
    private void reload() {
        showLoading();
        ForexApplication.getInstance2().getSocialManager().getPostManager()
                .loadUserWall(SocialManager.getCurrentUserId(), true);
    }

    private void initListView(LayoutInflater inflater, ViewGroup container) {
        m_swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_vTitle.setAlpha(0);
                reload();
                // The swipe spinner stops straight away; the progress bar shows loading until the
                // event handler hides it.
                m_swipeContainer.setRefreshing(false);
            }
        });

        View v = initHeaderView(inflater, container);
        m_listView.addHeaderView(v);

        // Measuring with UNSPECIFIED gives the header's natural height before any layout pass has
        // happened.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int headerHeight = v.getMeasuredHeight();

        // The status bar height comes from the platform's own dimension. It stays 0 if that
        // resource id is not found.
        int resourceId = BaseApplication.getInstance().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = BaseApplication.getInstance().getResources()
                    .getDimensionPixelSize(resourceId);
        }

        // The empty-result panel fills the screen below the header
        DisplayMetrics dm = BaseApplication.getInstance().getResources().getDisplayMetrics();
        // For example, a 1920 px screen with an 800 px header and a 72 px status bar gives the
        // panel 1920 - 800 - 72 = 1048 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dm.heightPixels - headerHeight
                - statusBarHeight);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_vNoResultPanel.setLayoutParams(lp);
        m_vNoResultPanel.invalidate();

        m_listView.setSelector(new ColorDrawable(BaseApplication.getInstance().getResources()
                .getColor(R.color.sys_gray_bg)));
        m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last values reported by onScroll. onScrollStateChanged has no position arguments and
            // reads these instead.
            private int m_nFirst = 0;
            private int m_nVisibleCount = 0;
            private int m_nTotalCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                View firstChild = m_listView.getChildAt(0);
                // -1 when the list has no children, which keeps the top test below false.
                int nTopRowVerticalPosition = firstChild == null ? -1 : firstChild.getTop();

                // At the top with the header fully shown, the title stays hidden and no paging
                // check is done.
                if ((m_nFirst == 0) && (nTopRowVerticalPosition >= 0)) {
                    m_vTitle.setAlpha(0);
                    return;
                }

                // Load the next page once scrolling stops at the very bottom
                if (scrollState == 0) {
                    int nLastVisiblePos = m_nVisibleCount - 1;
                    int nLastRowBottom = -1;
                    if (m_listView.getChildAt(nLastVisiblePos) != null) {
                        nLastRowBottom = m_listView.getChildAt(nLastVisiblePos).getBottom();
                    }

                    // The last item must be on screen and its bottom must sit exactly at the
                    // list's bottom edge. For example, first 5, visible 4 and total 9 gives 5 + 4
                    // = 9, so queryNext runs only if that last row is flush with the list's edge.
                    if (m_nVisibleCount + m_nFirst == m_nTotalCount
                            && nLastRowBottom == view.getHeight()) {
                        queryNext();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                m_nFirst = firstVisibleItem;
                m_nVisibleCount = visibleItemCount;
                m_nTotalCount = totalItemCount;

                View firstView = m_listView.getChildAt(0);
                if (firstVisibleItem == 0 && firstView != null) {
                    int headerBottom = firstView.getBottom();
                    int headerTop = firstView.getTop();
                    int viewHeight = m_vTitle.getHeight();

                    // A header top of 0 means the header is fully in view, so the title is hidden
                    // and the image color is used for the status bar.
                    if (headerTop == 0) {
                        m_vTitle.setAlpha(0);
                        setStatusBarColor(mHeadImageMainColor);
                    } else if (headerBottom >= viewHeight) {
                        // The fade is based on how much header remains below the title. For
                        // example, with a 600 px header, a 100 px title and a header bottom at 400
                        // px, alpha = 300/600 = 0.5, so the title is half opaque. When the header
                        // bottom reaches the title height, the title becomes fully opaque.
                        float alpha = ((float) (headerBottom - viewHeight)) / ((float) firstView
                                .getHeight());
                        float newAlpha = 1 - alpha;
                        m_vTitle.setAlpha(newAlpha);
                        Drawable titleColor = m_vTitle.getBackground();
                        if (titleColor instanceof ColorDrawable) {
                            setStatusBarColor(((ColorDrawable) titleColor).getColor());
                        }
                    } else {
                        // Most of the header is already behind the title bar, so the title is
                        // fully opaque.
                        m_vTitle.setAlpha(1);
                    }
                } else {
                    // The header has scrolled off screen, so the title stays fully opaque.
                    m_vTitle.setAlpha(1);
                }

            }
        });

        // The delegating adapter holds m_listData and hands rendering to SocialPostAdapter.
        // onResume and onPause register and unregister that delegate with its event bus.
        m_adapter = new DelegatingAdapter(getActivity(), m_listData);

        m_postDelegate = new SocialPostAdapter(getActivity());
        m_adapter.setDelegate(m_postDelegate);

        m_listView.setAdapter(m_adapter);
        m_listView.setDividerHeight(0);
        m_listView.setDivider(null);
    }

    private View initHeaderView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so ListView layout params are set at the end before the view
        // is added as a list header.
        View v = inflater.inflate(R.layout.me_mytimeline_header, null, false);

        m_vUserUpload = (ImageView) v.findViewById(R.id.me_mytimeline_user_uploadphoto);
        m_vBGUpload = (ImageView) v.findViewById(R.id.me_mytimeline_bg_uploadphoto);

        m_vUserImg = (FDTImageView) v.findViewById(R.id.me_mytimeline_Photo_img);
        m_vBGImg = (FDTImageView) v.findViewById(R.id.me_mytimeline_PhotoBG_img);
        m_vBGMask = (ImageView) v.findViewById(R.id.me_mytimeline_PhotoBG_Mask);

        // One listener serves all five header views. Which view was tapped decides both the prompt
        // text and m_intUploadMode.
        View.OnClickListener uploadPhotoOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final PopupConfirm confirmUpload = new PopupConfirm(getActivity(),
                        new PopupConfirm.IOnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // On confirm, photo buckets are loaded before the picker screen is
                                // opened through the network manager.
                                PhotoBucketManager.getInstance().loadBuckets(getActivity());
                                BaseApplication
                                        .getInstance()
                                        .getNetworkManager()
                                        .showView(85003, null, false);
                            }
                        });

                confirmUpload.setConfirmColor(ResourceCache.getColor(
                        BaseApplication.getInstance(), "color_main_blue"));
                confirmUpload.setCancelColor(ResourceCache.getColor(
                        BaseApplication.getInstance(), "color_main_red"));

                if (v == m_vUserUpload || v == m_vUserImg) {
                    confirmUpload.show(R.string.mytimeline_upload_photo);
                    // The mode is stored now and read in onResume, after the picker screen
                    // returns.
                    m_intUploadMode = 0;
                } else if (v == m_vBGUpload || v == m_vBGImg || v == m_vBGMask) {
                    confirmUpload.show(R.string.mytimeline_upload_background);
                    m_intUploadMode = 1;
                }

            }
        };
        m_vUserUpload.setOnClickListener(uploadPhotoOnClick);
        m_vUserImg.setOnClickListener(uploadPhotoOnClick);
        m_vBGUpload.setOnClickListener(uploadPhotoOnClick);
        m_vBGImg.setOnClickListener(uploadPhotoOnClick);
        m_vBGMask.setOnClickListener(uploadPhotoOnClick);

        // Falls back to the user id when the username is null or empty.
        if (m_user.username != null && !m_user.username.equals("")) {
            ((TextView) v.findViewById(R.id.me_mytimeline_Nickname_tv)).setText(m_user.username);
        } else {
            ((TextView) v.findViewById(R.id.me_mytimeline_Nickname_tv)).setText(m_user.userid);
        }
        ((TextView) v.findViewById(R.id.me_mytimeline_Dis_tv)).setText(m_user.bio);

        // A photo chosen in this session wins over the server URL. The literal string "null" is
        // treated the same as a missing URL.
        if (m_UserBitmap != null) {
            ((FDTImageView) v.findViewById(R.id.me_mytimeline_Photo_img)).setImageURI(m_UserBitmap);
        } else if (m_user.servingUrl != null && !m_user.servingUrl.equals("")
                && !m_user.servingUrl.equals("null")) {
            ((FDTImageView) v.findViewById(R.id.me_mytimeline_Photo_img)).setImageUrl(
                    m_user.servingUrl, 200);
        } else {
            ((FDTImageView) v.findViewById(R.id.me_mytimeline_Photo_img)).setImageURI((android.net.Uri) null);
        }

        // The mask is shown only over a real background image; the bundled default image is shown
        // without it.
        if (m_BGBitmap != null) {
            m_vBGImg.setImageURI(m_BGBitmap);
            v.findViewById(R.id.me_mytimeline_PhotoBG_Mask).setVisibility(View.VISIBLE);
        } else if (m_user.background_Url != null && !m_user.background_Url.equals("")
                && !m_user.background_Url.equals("null")) {
            loadBackgroundImage(m_vBGImg, m_user.background_Url);
            v.findViewById(R.id.me_mytimeline_PhotoBG_Mask).setVisibility(View.VISIBLE);
        } else {
            // Both errors are caught so that decoding the bundled image cannot stop the header
            // from being built.
            try {
                m_vBGImg.setImageRes(R.drawable.mytimeline_background);
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            v.findViewById(R.id.me_mytimeline_PhotoBG_Mask).setVisibility(View.INVISIBLE);
        }
        v.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return v;
    }

    /**
     * The palette is built only from the top-left region: 70% of the width and 30% of the height,
     * for example 700x180 of a 1000x600 bitmap. It uses at most 6 colors and is generated
     * asynchronously.
     */
    private void changeStatusBarColor(Bitmap bitmap) {
        Palette.Builder builder = new Palette.Builder(bitmap);
        builder.setRegion(0, 0, (int) (bitmap.getWidth() * 0.7), (int) (bitmap.getHeight() * 0.3))
                .maximumColorCount(6).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        mHeadImageMainColor = palette.getDarkVibrantColor(Color.GRAY);
                        // Fall back to the first swatch when no color was found
                        if (mHeadImageMainColor == Color.GRAY) {
                            List<Palette.Swatch> swatchList = palette.getSwatches();
                            if (swatchList.size() > 0) {
                                Palette.Swatch darkVibrantSwatch = swatchList.get(0);
                                mHeadImageMainColor = darkVibrantSwatch.getRgb();
                            }
                        }
                        setStatusBarColor(mHeadImageMainColor);
                    }
                });
    }

    /**
     * Fetches the image with size argument 600. On success it picks the status bar color and sets
     * a blurred copy as the view's background on the UI thread. The null-activity check skips the
     * callback after the fragment has detached. Failures leave the image unchanged.
     */
    private void loadBackgroundImage(final ImageView imageview, final String url) {
        ImageLoader.getInstance(ForexApplication.getInstance2()).fetchImage(url, 600,
                new ImageLoader.ImageLoadCallback() {

                    @Override
                    public void onSuccess(final Bitmap pBitmap) {
                        if (pBitmap != null && getActivity() != null) {
                            changeStatusBarColor(pBitmap);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BitmapDrawable drawable = new BitmapDrawable(BitmapUtils.
                                            blurBitmap(pBitmap, 1.0f, 20));

                                    // setBackground exists only from API 16; older devices use the
                                    // deprecated setter.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        imageview.setBackground(drawable);
                                    } else {
                                        imageview.setBackgroundDrawable(drawable);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Throwable pTr) {

                    }

                });
    }

    /**
     * Mode 0 shows the new avatar and mode 1 shows the new background, each locally. The profile
     * update resends the other fields from m_user unchanged, with the photo Uri in the avatar or
     * background slot and null in the other. Any other mode does nothing.
     */
    private void reloadPhoto(int mode, Uri bitmap) {

        switch (mode) {
        case 0:
            m_UserBitmap = bitmap;
            m_vUserImg.setImageURI(m_UserBitmap);
            ForexApplication.getInstance2().getSocialManager().getProfileManager()
                    .updateProfileBasic(m_user.username, m_user.firstname, m_user.lastname, m_user.org, m_user.bio,
                            m_user.email, m_user.country, m_user.birthday, m_user.sex,
                            m_photoItem.getUri(), null);
            break;
        case 1:
            m_BGBitmap = bitmap;
            m_vBGImg.setImageURI(m_BGBitmap);
            ForexApplication.getInstance2().getSocialManager().getProfileManager()
                    .updateProfileBasic(m_user.username, m_user.firstname, m_user.lastname, m_user.org, m_user.bio,
                            m_user.email, m_user.country, m_user.birthday, m_user.sex, null,
                            m_photoItem.getUri());
            break;
        default:
            break;
        }

    }

    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Successful and cached results fill the list; a refresh clears it first. A cached result
     * keeps the loading indicator shown. Any status other than CACHE, including failures, hides
     * the indicator and stops the swipe spinner.
     */
    public void onEvent(SocialPostManager.PostListEvent event) {
        if (event.status == SocialManager.ResultState.SUCCESS
                || event.status == SocialManager.ResultState.CACHE) {
            if (event.isRefresh) {
                m_listData.clear();
            }

            if (event.posts != null) {
                for (SocialPost post : event.posts) {
                    m_listData.add(new ItemWrapper(post));
                }
            }

            // The full-height empty panel shows only when no posts are held, including after a
            // refresh that returned none.
            if (m_listData.size() == 0) {
                m_vNoResultPanel.setVisibility(View.VISIBLE);
            } else {
                m_vNoResultPanel.setVisibility(View.GONE);
            }
            m_adapter.notifyDataSetChanged();
        }

        if (event.status != SocialManager.ResultState.CACHE) {
            m_swipeContainer.setRefreshing(false); // stop refresh icon
            hideLoading();
        }
    }

    /**
     * These events are received but not acted on in this fragment.
     */
    public void onEvent(SocialPostManager.StatusEvent event) {
    }

    public void onEvent(SocialPostManager.LikeResultEvent event) {

    }

    public void onEvent(SocialPostManager.EmptyEvent event) {
    }

    @Override
    public int getStatusBarColor() {
        return R.color.header_mask;
    }

}
