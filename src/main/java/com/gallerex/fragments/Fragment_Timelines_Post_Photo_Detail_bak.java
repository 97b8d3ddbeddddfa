/*
 * Shows one post's photo full screen in a zoomable PhotoView, with like, repost, share and more
 * panels below it. onCreate copies the post's IDs, its like and repost flags ("1" means set), an
 * optional profile photo URL and an optional starting Rect from the arguments. onResume loads the
 * bitmap, hides the social panels when a profile photo URL was given, plays a zoom-in animation
 * from that Rect and paints the icons through reload(). Between onResume and onPause the fragment
 * is registered on the post manager's event bus, and its like and relay handlers update the flags
 * and call reload(). The More popup sends delete and report back to deletePost and reportPost,
 * which show the progress bar and report the outcome with a custom centered toast.
 */
package com.gallerex.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.JsonResponseHandler;
import com.f.net.RequestManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.gallerex.app.BaseActivity;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.SocialGroup;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.core.manager.data.social.manager.SocialPostManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Post_More;
import com.gallerex.popup.Popup_Post_More.PostMoreMode;
import com.gallerex.popup.Popup_Post_Report;
import com.gallerex.popup.Popup_Post_Report.PostReportMode;
import com.gallerex.popup.Popup_Sharing;
import com.gallerex.popup.Popup_Social_Group_Picker;
import com.gallerex.util.BitmapUtils;
import com.gallerex.util.ImageLoader;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.SocialApi;
import com.gallerex.web.manager.WebManager;

import java.io.File;
import java.net.URI;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Fragment_Timelines_Post_Photo_Detail_bak
        extends BaseFragment {
    /**
     * Client used only by reportPost for its GET request.
     */
    private RequestManager httpClient = new RequestManager();
    private View m_vLikePanel;
    private View m_vRepostPanel;
    private View m_vSharePanel;
    private View m_vMorePanel;
    private ImageView m_imgLike;
    private ImageView m_imgRepost;
    private PhotoView m_imgPhoto;
    private Popup_Post_More m_popupMore;

    private String m_strPostID;
    private String m_strPosterID;
    /**
     * ID used instead of m_strPostID when the current user deletes a post they reposted.
     */
    private String m_strRepostId;
    /**
     * Like flag as passed in: "1" means liked; any other value, including null, shows the
     * not-liked icon in reload().
     */
    private String m_strPostLike;
    /**
     * Repost flag: "1" means reposted; it picks the repost icon and, in the More panel, whether
     * m_strRepostId is the one deleted.
     */
    private String m_strPostRepost;
    private String m_strPostMessage;

    private String m_strUserID;
    /**
     * When non-empty, the page shows this image instead of a post: the social panels are hidden
     * and More offers SAVEPHOTO.
     */
    private String m_strUserProfilePhotoURL;

    /**
     * On-screen bounds the photo is opened from, used as the start of the zoom-in animation; when
     * null, no animation runs.
     */
    private Rect m_rect;

    private ProgressBar m_progressBar;

    /**
     * Last bitmap decoded here, passed to the sharing banner and the More popup; it keeps its
     * previous value when the image comes through ImageLoader or no temp file exists.
     */
    private Bitmap m_bitmap;

    private Popup_Social_Group_Picker m_groupPicker;

    private View m_vLikePanel_clipline;
    private View m_vRepostPanel_clipline;
    private View m_vSharePanel_clipline;

    /**
     * Decides whether a successful delete pops two back-stack entries or one.
     */
    private boolean m_bIsFromDetail;

    private DataSource<CloseableReference<CloseableImage>> dataSource;

    /**
     * Error overlay; tapping it navigates back.
     */
    private View m_Error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read only here; the rest of the fragment works from these fields and never
        // reads the bundle again.
        Bundle bundle = getArguments();
        if (bundle != null) {
            m_strPostID = bundle.getString("postid");
            m_strRepostId = bundle.getString("repostid");
            m_strPostLike = bundle.getString("postlike");
            m_strPostRepost = bundle.getString("postrepost");
            m_strPostMessage = bundle.getString("postmessage");
            m_strPosterID = bundle.getString("posterid");
            m_bIsFromDetail = bundle.getBoolean("isfromdetail");
            m_strUserID = bundle.getString("userid");
            m_strUserProfilePhotoURL = bundle.getString("servingUrl");

            m_rect = bundle.getParcelable("rect");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /*
         * Inflate page layout
         */
        View view = inflater.inflate(R.layout.timelines_post_photo_detail, container, false);

        m_Error = view.findViewById(R.id.rl_load_error);
        m_Error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });

        m_imgPhoto = (PhotoView) view.findViewById(R.id.post_photo_detail_img);
        m_vLikePanel = view.findViewById(R.id.post_photo_detail_panel_like);
        m_vRepostPanel = view.findViewById(R.id.post_photo_detail_panel_reposted);
        m_vSharePanel = view.findViewById(R.id.post_photo_detail_panel_share);
        m_vMorePanel = view.findViewById(R.id.post_photo_detail_panel_more);

        m_vLikePanel_clipline = view.findViewById(R.id.post_photo_detail_panel_like_clipline);
        m_vRepostPanel_clipline = view.findViewById(R.id.post_photo_detail_panel_reposted_clipline);
        m_vSharePanel_clipline = view.findViewById(R.id.post_photo_detail_panel_share_clipline);

        m_imgLike = (ImageView) view.findViewById(R.id.post_photo_detail_img_like);
        m_imgRepost = (ImageView) view.findViewById(R.id.post_photo_detail_img_reposted);
        m_progressBar = (ProgressBar) view.findViewById(R.id.post_photo_detail_progress_view);

        // Done in the group picker only shows the progress bar; it is hidden again when a
        // RelayPostResult event arrives in onEvent.
        m_groupPicker = new Popup_Social_Group_Picker(getActivity());
        m_groupPicker.setGroupPickerListener(new Popup_Social_Group_Picker.GroupPickerListener() {

            @Override
            public void onDoneClick(SocialGroup group) {
                showLoading();
            }

        });

        m_popupMore = new Popup_Post_More(getActivity());

        m_popupMore.setListener(new Popup_Post_More.PostMoreListener() {
            @Override
            public void onDelete(String postId) {
                deletePost(postId);
            }

            @Override
            public void onReport(String postId, PostReportMode mode) {
                reportPost(postId, mode);
            }
        });

        // A tap anywhere on the photo closes the page.
        m_imgPhoto.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {

                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });

        /*
         * Handle the click on like/reposted/share/more panel
         */
        m_vLikePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_strPostLike != null && m_strPostLike.equals("1")) {
                }
            }
        });
        m_vRepostPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_groupPicker.show();
            }
        });
        // A logged-out user is sent to view 70001 instead of sharing; a logged-in user gets a
        // banner built from m_bitmap.
        m_vSharePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ForexApplication.getInstance2().getDataManager().getStore().isLoggedIn()) {
                    BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                } else {
                    Popup_Sharing share = new Popup_Sharing(BaseApplication.getInstance().getCurrentActivity());
                    share.show(CommonUtils.createSharingBanner(m_bitmap));
                }
            }
        });
        // Mode choice: a profile photo gets SAVEPHOTO; the poster's own post gets DELETE; anyone
        // else's gets REPORT. For example, with poster equal to the current user, repost "1" and
        // repost ID "r9", DELETE is offered for "r9".
        m_vMorePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_strUserProfilePhotoURL != null && !m_strUserProfilePhotoURL.equals("")) {
                    m_popupMore.show(PostMoreMode.SAVEPHOTO, m_strPostID, m_bitmap, m_strUserID);
                } else {
                    if (m_strPosterID.equals(SocialManager.getCurrentUserId())) {
                        if ("1".equals(m_strPostRepost) && !TextUtils.isEmpty(m_strRepostId)) {
                            m_popupMore.show(PostMoreMode.DELETE, m_strRepostId, m_bitmap, m_strRepostId);
                        } else {
                            m_popupMore.show(PostMoreMode.DELETE, m_strPostID, m_bitmap, m_strPostID);
                        }
                    } else {
                        m_popupMore.show(PostMoreMode.REPORT, m_strPostID, m_bitmap, m_strPostID);
                    }
                }
            }
        });

        /*
         * Return layout
         */

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events only reach the fragment while
        // it is resumed.
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);
        // The post's cached temp photo, when present, is shown first.
        if (m_strPostID != null && !m_strPostID.equals("")) {
            setImagePhoto(m_strPostID);
        }

        // Profile photo mode: INVISIBLE rather than GONE keeps the panels' layout space while
        // hiding them.
        if (m_strUserProfilePhotoURL != null && !m_strUserProfilePhotoURL.equals("")) {
            m_vLikePanel.setVisibility(View.INVISIBLE);
            m_vSharePanel.setVisibility(View.INVISIBLE);
            m_vRepostPanel.setVisibility(View.INVISIBLE);
            m_vLikePanel_clipline.setVisibility(View.INVISIBLE);
            m_vRepostPanel_clipline.setVisibility(View.INVISIBLE);
            m_vSharePanel_clipline.setVisibility(View.INVISIBLE);
            // file URLs are decoded locally, sampled to the screen's dp width; other URLs go to
            // ImageLoader, which leaves m_bitmap untouched.
            if (URLUtil.isFileUrl(m_strUserProfilePhotoURL)) {
                m_bitmap = BitmapUtils.decodeSampled(new File(URI.create(m_strUserProfilePhotoURL))
                        .getPath(), (int)BaseApplication.getInstance().getDpWidth(), 0);
                m_imgPhoto.setImageBitmap(m_bitmap);
            } else {
                ImageLoader.getInstance(getActivity()).loadImage(m_strUserProfilePhotoURL, 0, m_imgPhoto);
            }

        }

        // scale is the source width over the full width, imageHeight is the source height scaled
        // back up, and offset centers that height on screen. Example: a 180x120 rect at top 300,
        // width 360, screen height 640 gives scale 0.5, height 240, offset 200, so the 300 ms
        // scale and translate start at half size and y 100.
        if (m_rect != null) {
            float scale = (m_rect.right - m_rect.left) * 1f /
                    ForexApplication.getInstance2().getDpWidth();

            float imageHeight = (m_rect.bottom - m_rect.top) * 1f / scale;
            float offset = (ForexApplication.getScreenHeight() - imageHeight) / 2;

            AnimationSet set = new AnimationSet(true);
            ScaleAnimation scaleAnim = new ScaleAnimation(scale, 1.0f, scale, 1.0f);
            scaleAnim.setDuration(300);
            set.addAnimation(scaleAnim);
            TranslateAnimation translateAnim = new TranslateAnimation(m_rect.left, 0,
                    m_rect.top - (int)offset, 0);
            translateAnim.setDuration(300);
            set.addAnimation(translateAnim);
            m_imgPhoto.startAnimation(set);
        }

        // Paints the like and repost icons from the current flags.
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
    }

    @Override
    public void loginOK() {
    }

    /**
     * Decodes the temp file named after the photo ID plus ".jpg" at full size; when getTempPhoto
     * returns null the view and m_bitmap stay as they were.
     */
    private void setImagePhoto(String strPhotoID) {
        File temp = CommonUtils.getTempPhoto(strPhotoID + ".jpg");
        if (temp != null) {
            m_bitmap = BitmapFactory.decodeFile(temp.getAbsolutePath());
            m_imgPhoto.setImageBitmap(m_bitmap);
        }
    }

    /**
     * Only the exact string "1" counts as set for either flag.
     */
    private void reload() {
        if (m_strPostLike != null && m_strPostLike.equals("1")) {
            m_imgLike.setImageResource(R.drawable.im_love);
        } else {
            m_imgLike.setImageResource(R.drawable.im_cancel_love);
        }
        if (m_strPostRepost != null && m_strPostRepost.equals("1")) {
            m_imgRepost.setImageResource(R.drawable.post_repostb);
        } else {
            m_imgRepost.setImageResource(R.drawable.post_repost);
        }
    }

    /**
     * Only a SUCCESS result changes the flag: liked sets "1" and unliked sets null, then the icons
     * are repainted; a failure leaves the icon as it was.
     */
    public void onEvent(SocialPostManager.LikeResultEvent event) {
        if(event.status == SocialManager.ResultState.SUCCESS) {
            if (event.liked) {
                m_strPostLike = "1";
            } else {
                m_strPostLike = null;
            }
            reload();
        }
    }

    /**
     * The flag is set only on success, but the progress bar started by the group picker is hidden
     * in either case.
     */
    public void onEvent(SocialPostManager.RelayPostResult result) {
        if (result.status == SocialManager.ResultState.SUCCESS) {
            m_strPostRepost = "1";
            reload();
        }

        hideLoading();
    }

    public void onEvent(SocialPostManager.StatusEvent result) {

    }

    public void onEvent(SocialPostManager.PostListEvent result) {

    }

    public void onEvent(SocialPostManager.EmptyEvent result) {

    }

    private void closeDataSource() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }

    private void showLoading() {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts postId through the Retrofit SocialApi. On success it toasts and pops two back-stack
     * entries when opened from a detail page, otherwise one; on error it toasts a failure and
     * stays on the page.
     */
    private void deletePost(String postId) {

        showLoading();

        SocialApi api = WebManager.createRetrofit().create(SocialApi.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("postId", postId);

        MetaJsonCallback callback = new MetaJsonCallback("deletePost") {
            @Override
            public void onSuccess(String json) {
                hideLoading();
                showToast(getString(R.string.postdetail_post_delete), true);

                if (m_bIsFromDetail) {
                    BaseApplication.getInstance().getNetworkManager().popBackStackCount(2, false);
                } else {
                    BaseApplication.getInstance().getNetworkManager().popBackStackCount(1, false);
                }
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                showToast(getString(R.string.postdetail_failed_try_again_later), false);
            }
        };

        api.deletePost(params).enqueue(callback);
    }

    /**
     * Adds post_id and the report mode's value to the auth parameters and GETs the social URL plus
     * "postReport"; the progress bar is shown in onStart and hidden on either outcome.
     */
    private void reportPost(String postId, PostReportMode mode) {
        HashMap<String, String> authParams = SocialManager
                .getAuthParams();
        authParams.put("post_id", postId);
        authParams.put("type", mode.getValue());

        httpClient.sendGet(BaseActivity.getSocialUrl() + "postReport", authParams,
               new JsonResponseHandler() {
                   @Override
                   public void onStart() {
                       showLoading();
                   }

                   @Override
                   public void onSuccess(String response) {
                       hideLoading();
                       showToast(getString(R.string.postdetail_report_sent), true);

                   }

                   @Override
                   public void onError(String type, String code, String message) {
                       hideLoading();
                       // A "400" code shows the server's message; any other code shows the generic
                       // try-again text.
                       if (code.equals("400")) {
                           showToast(message, false);
                       } else {
                           showToast(getString(R.string.postdetail_failed_try_again_later), false);
                       }
                   }
               });
    }


    /**
     * Replaces the contents of a standard long toast with the toast_delete_post layout on a
     * transparent background, centered, showing the message with a success or failure icon.
     */
    private void showToast(String message, boolean success) {
        View toast_root = LayoutInflater.from(BaseApplication.getInstance()).inflate(
                R.layout.toast_delete_post, null);
        Toast toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ViewGroup toastviewGroup = (ViewGroup)toast.getView();
        toastviewGroup.setBackgroundColor(Color.TRANSPARENT);
        toastviewGroup.removeAllViews();
        toastviewGroup.addView(toast_root);

        TextView text = (TextView)toast_root.findViewById(R.id.toast_delete_post_tv);
        text.setText(message);

        if (success) {
            ImageView image = (ImageView)toast_root.findViewById(R.id.toast_delete_post_img);
            image.setImageResource(R.drawable.message_success);
        } else {
            ImageView image = (ImageView)toast_root.findViewById(R.id.toast_delete_post_img);
            image.setImageResource(R.drawable.message_failed);
        }

        toast.show();
    }
}
