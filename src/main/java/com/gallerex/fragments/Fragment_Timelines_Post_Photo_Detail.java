/*
 * Shows one post's photo full screen with pinch-zoom, a zoom-in opening animation and a save-photo
 * popup. onCreate reads the post id, photo URL and source rectangle from the arguments.
 * onCreateView wires a tap on the photo or on the error view to navigate back, and a long press or
 * the more panel to showPopup. onResume, once per created view, first shows a cached temp photo
 * for the post id, then replaces it with the photo from the URL: decoded locally for file URLs, or
 * fetched through ImageLoader while the progress bar shows. m_bitmap holds the last loaded bitmap
 * and is what showPopup hands to the popup.
 */
package com.gallerex.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.f.net.RequestManager;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.util.BitmapUtils;
import com.gallerex.util.ImageLoader;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_Post_More;
import com.gallerex.popup.Popup_Post_Report;

import java.io.File;
import java.net.URI;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class Fragment_Timelines_Post_Photo_Detail extends BaseFragment
{

    private String m_strPostID;

    private PhotoView m_imgPhoto;

    private String m_strUserProfilePhotoURL;

    private RequestManager stateMachine = new RequestManager();

    private View m_vMorePanel;

    private RelativeLayout m_rlayout_image_toobar;

    private ProgressBar m_progressBar;

    private boolean m_bIsFromDetail;

    private Popup_Post_More m_popupMore;

    /**
     * Written by setImagePhoto, by the file-URL decode and by ImageLoader's onSuccess, which may
     * run off the main thread; showPopup reads it.
     */
    private Bitmap m_bitmap;

    private View m_Error;

    /**
     * Screen rectangle the photo zooms out of; when the arguments carry none it stays null and
     * onResume runs no animation.
     */
    private Rect m_rect;

    /**
     * Cleared in onCreateView so a newly inflated view loads again, and set in onResume so
     * resuming the same view neither reloads nor replays the animation.
     */
    private boolean m_bPhotoShown;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            m_strPostID = bundle.getString("postId");
            m_strUserProfilePhotoURL = bundle.getString("picUrl");
            m_rect = (Rect) bundle.getParcelable("rect");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        m_bPhotoShown = false;

        View root = inflater.inflate(R.layout.timelines_post_photo_detail_new, container, false);
        m_Error = root.findViewById(R.id.rl_load_error);
        m_Error.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                ForexApplication.getInstance2().getNetworkManager().navigateBack();
            }
        });

        m_imgPhoto = (PhotoView) root.findViewById(R.id.post_photo_detail_img);
        m_vMorePanel = root.findViewById(R.id.post_photo_detail_panel_more);

        m_progressBar = (ProgressBar) root.findViewById(R.id.post_photo_detail_progress_view);

        m_rlayout_image_toobar = (RelativeLayout) root.findViewById(R.id.rlayout_image_toobar);

        m_popupMore = new Popup_Post_More(getActivity());
        m_popupMore.setListener(new Popup_Post_More.PostMoreListener(){

            @Override public void onDelete(String id)
            {
            }

            @Override public void onReport(String id, Popup_Post_Report.PostReportMode mode)
            {
            }
        });

        m_imgPhoto.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

            @Override
            public void onPhotoTap(View view, float x, float y)
            {
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });

        m_imgPhoto.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v)
            {
                showPopup();
                return true;
            }
        });

        m_vMorePanel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                showPopup();
            }
        });

        return root;
    }

    public void showPopup()
    {
        // Requires a non-empty URL because the name passed to the popup is cut from it. The cut
        // starts at the last '/' and keeps the slash, so ".../a/b.jpg" gives "/b.jpg".
        if (m_strUserProfilePhotoURL != null && !m_strUserProfilePhotoURL.equals(""))
        {
            if (m_bitmap == null)
            {
                // Falls back to the view's drawing cache only when no bitmap has been loaded yet,
                // such as a long press during a remote load.
                m_bitmap = m_imgPhoto.getDrawingCache();
            }
            m_popupMore.show(Popup_Post_More.PostMoreMode.SAVEPHOTO, m_strPostID, m_bitmap, m_strUserProfilePhotoURL.substring(m_strUserProfilePhotoURL.lastIndexOf("/")));
        }
    }

    private void setImagePhoto(String id)
    {
        // Looks for a temp file named after the post; for example, id "42" gives "42.jpg".
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, and setting
        // that clears the image.
        File photoFile = CommonUtils.getTempPhoto(id + ".jpg");
        if (photoFile != null)
        {
            m_bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            m_imgPhoto.setImageBitmap(m_bitmap);
        }
    }

    private void hideLoading()
    {
        m_progressBar.setVisibility(View.GONE);
    }

    private void showLoading()
    {
        m_progressBar.setVisibility(View.VISIBLE);
    }

    // Shows a centered toast with a success or failure icon
    private void showToast(String message, boolean success)
    {
        // Inflated without a parent because the layout becomes the toast's own view, not part of
        // this fragment's hierarchy.
        View layout = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.toast_delete_post, null);
        Toast toast = Toast.makeText(BaseApplication.getInstance(), "", Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // a text toast has no view of its own to fill (Android 11+ targets, Robolectric)
        toast.setView(layout);
        ((TextView) layout.findViewById(R.id.toast_delete_post_tv)).setText(message);
        if (success)
        {
            ((ImageView) layout.findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_success);
        } else
        {
            ((ImageView) layout.findViewById(R.id.toast_delete_post_img)).setImageResource(R.drawable.message_failed);
        }
        toast.show();
    }

    @Override
    public void loginOK()
    {
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The photo and the opening animation are set up once per view.
        if (m_bPhotoShown)
        {
            return;
        }
        m_bPhotoShown = true;

        if (m_strPostID != null && !m_strPostID.equals(""))
        {
            setImagePhoto(m_strPostID);
        }

        if (m_strUserProfilePhotoURL != null && !m_strUserProfilePhotoURL.equals(""))
        {
            // A file URL is converted to a path through URI and decoded right here, sampled
            // against the app's dp width. This path hides the image toolbar and swaps in the error
            // view when decoding yields nothing.
            if (URLUtil.isFileUrl(m_strUserProfilePhotoURL))
            {
                m_rlayout_image_toobar.setVisibility(View.GONE);
                m_bitmap = BitmapUtils.decodeSampled(
                        new File(URI.create(m_strUserProfilePhotoURL)).getPath(),
                        (int) BaseApplication.getInstance().getDpWidth(), 0);
                if (m_bitmap != null)
                {
                    m_imgPhoto.setImageBitmap(m_bitmap);
                } else
                {
                    m_imgPhoto.setVisibility(View.GONE);
                    m_Error.setVisibility(View.VISIBLE);
                }
            } else
            {
                // Remote URLs go through ImageLoader with the progress bar up; each callback hides
                // it again on the UI thread.
                this.showLoading();
                ImageLoader.getInstance(getActivity()).loadImage(m_strUserProfilePhotoURL, 0, m_imgPhoto, new ImageLoader.ImageLoadCallback(){
                    @Override
                    public void onFailed(Throwable e)
                    {
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run()
                            {
                                m_imgPhoto.setVisibility(View.GONE);
                                m_Error.setVisibility(View.VISIBLE);
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Bitmap pBitmap)
                    {
                        m_bitmap = pBitmap;
                        // onSuccess may arrive on the main thread or another one. It applies the
                        // bitmap directly when already on the main looper, and otherwise posts to
                        // the UI thread.
                        if (Looper.myLooper() == Looper.getMainLooper())
                        {
                            m_imgPhoto.setImageBitmap(pBitmap);
                            hideLoading();
                        } else
                        {
                            runOnUiThread(new Runnable(){

                                public void run()
                                {
                                    m_imgPhoto.setImageBitmap(pBitmap);
                                    hideLoading();
                                }
                            });
                        }
                    }
                });
            }
        }

        // Opening zoom: the scale grows from source width over getDpWidth to 1, while the offset
        // moves from (source left, source top minus transY) to zero. Example: a 360x360 rect at
        // (0, 100), getDpWidth 720 and screen height 1280 give widthRatio 0.5, heightRatio 720 and
        // transY 280. The photo therefore starts half size at (0, -180) and reaches full size at
        // (0, 0) in 300 ms.
        if (m_rect != null)
        {
            float widthRatio = (m_rect.right - m_rect.left) * 1.0f / ForexApplication.getInstance2().getDpWidth();
            // Source height divided by the scale: the height the source rectangle would reach when
            // scaled up to full width.
            float heightRatio = (m_rect.bottom - m_rect.top) * 1.0f / widthRatio;
            float sHT = ForexApplication.getScreenHeight();
            float transY = (sHT - heightRatio) / 2.0f;

            // Passing true makes the scale and the translation share one interpolator.
            AnimationSet openSet = new AnimationSet(true);
            // With no pivot given, scaling is anchored at the view's top-left corner, so the
            // translation alone places the shrunken photo.
            Animation ani1 = new ScaleAnimation(widthRatio, 1.0f, widthRatio, 1.0f);
            ani1.setDuration(300);

            openSet.addAnimation(ani1);
            Animation ani2 = new TranslateAnimation(m_rect.left, 0, m_rect.top - (int) transY, 0);
            ani2.setDuration(300);
            openSet.addAnimation(ani2);

            m_imgPhoto.startAnimation(openSet);
        }
    }
}
