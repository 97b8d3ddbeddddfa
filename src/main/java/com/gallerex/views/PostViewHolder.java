/*
 * Holds references to the child views of one post row, looked up by id once when the holder is
 * built. Binding code can then set author, text, counters, photo and loading-mask state without
 * searching the view tree again. Every field is public and filled by the constructor, except
 * imageDataSource, which starts null and is left for callers to assign.
 */
package com.gallerex.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.forex.R;

public class PostViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    /**
     * Starts null for each holder; the holder only stores whatever image request a caller assigns.
     */
    public DataSource<CloseableReference<CloseableImage>> imageDataSource = null;
    public View repostContainer;

    public TextView postTime;
    public TextView repostUserName;

    public FDTImageView postUserImg;
    public View iconUserIdentify;
    public TextView postUserName;
    public TextView postContent;
    public View postPanel;
    public ImageView postImgLike;
    public ImageView postImgComment;
    public ImageView postImgReposted;
    public TextView postTvLike;
    public TextView postTvComment;
    public TextView postTvReposted;
    public View postPanelLike;
    public View postPanelComment;
    public View postPanelReposted;
    public ImageView postContentPhotoImg;
    public ImageView postContentLoadingImg;
    // loading+error
    public View postLoadingMask;
    public ImageView postImgResend;
    public ImageView postImgGiveup;
    public TextView postTvResendTitle;
    public SeekBar postSeekBar;

    public View postMaskSpaceTop;

    public View postBottomBtnPanel;

    public PostViewHolder(View view){
        super(view);
        repostContainer = view.findViewById(R.id.repost_container);
        // Each cast throws ClassCastException if the view with that id has another type. An id
        // missing from the inflated layout leaves its field null instead.
        postTime = (TextView) view.findViewById(R.id.post_time);
        repostUserName = (TextView) view.findViewById(R.id.repost_user_name);
        // The layout must declare an FDTImageView under this id, not just any ImageView, or this
        // cast fails.
        postUserImg = (FDTImageView) view.findViewById(R.id.post_user_img);
        postUserName = (TextView) view.findViewById(R.id.post_user_name);
        postContent = (TextView) view.findViewById(R.id.post_content);
        postPanel = view.findViewById(R.id.post_panel);
        postImgLike = (ImageView) view.findViewById(R.id.post_img_like);
        postImgComment = (ImageView) view.findViewById(R.id.post_img_comment);
        postImgReposted = (ImageView) view.findViewById(R.id.post_img_reposted);
        postTvLike = (TextView) view.findViewById(R.id.post_tv_like);
        postTvComment = (TextView) view.findViewById(R.id.post_tv_comment);
        postTvReposted = (TextView) view.findViewById(R.id.post_tv_reposted);
        postPanelLike = view.findViewById(R.id.post_panel_like);
        postPanelComment = view.findViewById(R.id.post_panel_comment);
        postPanelReposted = view.findViewById(R.id.post_panel_reposted);
        postContentPhotoImg = (ImageView) view.findViewById(R.id.post_content_photo_img);
        postContentLoadingImg = (ImageView) view.findViewById(R.id.post_content_loading_img);
        //loading+error
        postLoadingMask = view.findViewById(R.id.post_loading_mask);
        postImgResend = (ImageView) view.findViewById(R.id.post_img_resend);
        postImgGiveup = (ImageView) view.findViewById(R.id.post_img_giveup);
        postTvResendTitle = (TextView) view.findViewById(R.id.post_tv_resend_title);
        // Cast like the others, so the layout must declare a SeekBar under this id.
        postSeekBar = (SeekBar) view.findViewById(R.id.post_seek_bar);
        postMaskSpaceTop = view.findViewById(R.id.post_mask_space_top);

        postBottomBtnPanel = view.findViewById(R.id.post_bottom_btn_panel);

        iconUserIdentify = view.findViewById(R.id.icon_user_identify);

        // This is the same view passed to super, so rootView equals itemView.
        rootView = view;
    }

}
