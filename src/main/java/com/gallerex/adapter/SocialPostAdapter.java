/*
 * Binds social posts into rows for a ListView through getView and bindPostView, which use
 * PostItemHolder, and for a RecyclerView through createViewHolder and bindPostHolder, which use
 * PostViewHolder. The two paths carry nearly the same logic. For any post whose view_type is not
 * 1, a bind does the following: it sets the upload overlay from cacheStatus, loads the photo from
 * servingUrl through Fresco or from the local cacheImg URI, builds clickable spans for the name,
 * @users, $symbols and URLs, and attaches click listeners that open app views through the network
 * manager's showView. One adapter-wide suppressClick flag links span clicks to container clicks.
 * Like results and loaded posts arrive through the post manager's event bus after
 * registerEventBus.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.SubscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.CommonUtils.TagClickListener;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTLinkMovementMethod;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SocialPost;
import com.gallerex.core.manager.data.social.manager.SocialPostManager.EmptyEvent;
import com.gallerex.core.manager.data.social.manager.SocialPostManager.LikeResultEvent;
import com.gallerex.core.manager.data.social.manager.SocialPostManager.PostLoadedEvent;
import com.gallerex.core.manager.data.social.manager.SocialPostManager.StatusEvent;
import com.gallerex.core.manager.data.social.manager.SocialManager.ResultState;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.UserIdentityIcon;
import com.gallerex.views.PostViewHolder;

/**
 * Adapter that shows social posts, for both list views and recycler views.
 */
public class SocialPostAdapter extends BaseListAdapter<SocialPost> {

    private boolean suppressClick = false;
    /**
     * -1 means the avatar pixel size has not been computed yet; getAvatarSize fills it on first
     * use.
     */
    private int avatarSizeCache = -1;

    /**
     * Closes the holder's pending Fresco data source and nulls the field, so a second call is a
     * no-op. It runs before every new fetch on the holder and from each subscriber callback once
     * the outcome has been handled.
     */
    private void cancelImageRequest(PostViewHolder holder) {
        if (holder.imageDataSource != null) {
            holder.imageDataSource.close();
            holder.imageDataSource = null;
        }
    }

    /**
     * Same release step for the ListView holder. Two overloads are needed because PostViewHolder
     * and PostItemHolder keep their data source in differently named fields.
     */
    private void cancelImageRequest(PostItemHolder holder) {
        if (holder.imageRequest != null) {
            holder.imageRequest.close();
            holder.imageRequest = null;
        }
    }

    /**
     * Converts 38dp to pixels once and caches the result. Because the test is <= 0 rather than ==
     * -1, a conversion that truncates to 0 would simply be recomputed on each call.
     */
    private int getAvatarSize() {
        if (avatarSizeCache <= 0) {
            avatarSizeCache = (int) CommonUtils.dpToPx(38.0F);
        }
        return avatarSizeCache;
    }

    public SocialPostAdapter(Context context) {
        super(context);
    }

    /**
     * Every RecyclerView row inflates the same layout whatever viewType is passed. Inflating with
     * attachToRoot false lets the RecyclerView attach the row itself.
     */
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(context).inflate(R.layout.list_social_post_new, parent, false));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemWrapper<SocialPost> post = getItemWrapper(position);
        // A holder is built only when there is no recycled view and the position has an item.
        // findViewById then runs once per inflated row, and the results are stored as the view's
        // tag, which bindPostView reads back on every later bind.
        if (convertView == null && post != null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_social_post_new, parent, false);
            PostItemHolder holder = new PostItemHolder();
            holder.repostContainer = convertView.findViewById(R.id.repost_container);
            holder.postTime = (TextView) convertView.findViewById(R.id.post_time);
            holder.repostUserName = (TextView) convertView.findViewById(R.id.repost_user_name);
            holder.userAvatar = (FDTImageView) convertView.findViewById(R.id.post_user_img);
            holder.userName = (TextView) convertView.findViewById(R.id.post_user_name);
            holder.postContent = (TextView) convertView.findViewById(R.id.post_content);
            holder.postPanel = convertView.findViewById(R.id.post_panel);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.post_img_like);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.post_img_comment);
            holder.repostIcon = (ImageView) convertView.findViewById(R.id.post_img_reposted);
            holder.likeCount = (TextView) convertView.findViewById(R.id.post_tv_like);
            holder.commentCount = (TextView) convertView.findViewById(R.id.post_tv_comment);
            holder.repostCount = (TextView) convertView.findViewById(R.id.post_tv_reposted);
            holder.likePanel = convertView.findViewById(R.id.post_panel_like);
            holder.commentPanel = convertView.findViewById(R.id.post_panel_comment);
            holder.repostPanel = convertView.findViewById(R.id.post_panel_reposted);
            holder.contentPhoto = (ImageView) convertView.findViewById(R.id.post_content_photo_img);
            holder.contentLoadingIcon = (ImageView) convertView.findViewById(R.id.post_content_loading_img);
            holder.loadingMask = convertView.findViewById(R.id.post_loading_mask);
            holder.resendIcon = (ImageView) convertView.findViewById(R.id.post_img_resend);
            holder.giveUpIcon = (ImageView) convertView.findViewById(R.id.post_img_giveup);
            holder.resendTitle = (TextView) convertView.findViewById(R.id.post_tv_resend_title);
            holder.progressBar = (SeekBar) convertView.findViewById(R.id.post_seek_bar);
            holder.maskSpaceTop = convertView.findViewById(R.id.post_mask_space_top);
            holder.bottomButtonPanel = convertView.findViewById(R.id.post_bottom_btn_panel);
            holder.identifyIcon = convertView.findViewById(R.id.icon_user_identify);
            // Keeping the inflated root lets bindPostView give the whole row a click listener.
            holder.rootView = convertView;
            convertView.setTag(holder);
        }
        // Both fresh and recycled views are bound here. Anything bindPostView does not reset keeps
        // the state the previous post left on a recycled row.
        bindPostView(convertView, position);
        return convertView;
    }

    /**
     * Fills a PostViewHolder from the post in the wrapper. Posts with view_type 1 are skipped
     * entirely. cacheStatus must be non-null, since equals is called on it. The like panel here
     * toggles liked and the count locally instead of marking the post as loading.
     */
    public void bindPostHolder(RecyclerView.ViewHolder vHolder, int position, ItemWrapper post) {
        final SocialPost postObj = (SocialPost) post.getValue();

        if (postObj.view_type != 1) {
            PostViewHolder holder = (PostViewHolder) vHolder;

            // cacheStatus selects the overlay. "0" hides the mask and shows the bottom buttons.
            // "1" shows the mask with the resend and give-up controls and hides the progress bar.
            // "2" shows the mask with only the progress bar. Any other value leaves these views as
            // the last bind set them.
            if (postObj.cacheStatus.equals("0")) {
                holder.postLoadingMask.setVisibility(View.INVISIBLE);
                holder.postMaskSpaceTop.setVisibility(View.GONE);
                holder.postBottomBtnPanel.setVisibility(View.VISIBLE);
            } else if (postObj.cacheStatus.equals("1")) {
                holder.postLoadingMask.setVisibility(View.VISIBLE);
                holder.postMaskSpaceTop.setVisibility(View.VISIBLE);
                holder.postBottomBtnPanel.setVisibility(View.GONE);
                holder.postImgResend.setVisibility(View.VISIBLE);
                holder.postImgGiveup.setVisibility(View.VISIBLE);
                holder.postTvResendTitle.setVisibility(View.VISIBLE);
                holder.postSeekBar.setVisibility(View.INVISIBLE);
            } else if (postObj.cacheStatus.equals("2")) {
                holder.postLoadingMask.setVisibility(View.VISIBLE);
                holder.postMaskSpaceTop.setVisibility(View.VISIBLE);
                holder.postBottomBtnPanel.setVisibility(View.GONE);
                holder.postImgResend.setVisibility(View.INVISIBLE);
                holder.postImgGiveup.setVisibility(View.INVISIBLE);
                holder.postTvResendTitle.setVisibility(View.INVISIBLE);
                holder.postSeekBar.setVisibility(View.VISIBLE);

                // A maxSize of zero or less would make the division below fail or meaningless, so
                // progress falls back to 0.
                if (postObj.maxSize <= 0) {
                    holder.postSeekBar.setProgress(0);
                } else {
                    // The 1000L literal moves the multiplication into long arithmetic before
                    // dividing, which gives a per-mille value. For example, currentSize 300 with
                    // maxSize 1200 gives 300000 / 1200 = 250.
                    int p = (int) (postObj.currentSize * 1000L / postObj.maxSize);
                    holder.postSeekBar.setProgress(p);
                }
            }

            // A non-null reposter id is the only test for showing the repost header. repostername
            // is set as it stands.
            if (postObj.reposterid != null) {
                holder.repostContainer.setVisibility(View.VISIBLE);
                holder.repostUserName.setText(postObj.repostername);
            } else {
                holder.repostContainer.setVisibility(View.GONE);
            }

            UserIdentityIcon.setUserIdentityIcon(holder.iconUserIdentify, postObj.identify);

            final String postServingUrl = postObj.servingUrl;
            // The literal text "null" counts as a missing URL, the same as null and "".
            if (postServingUrl != null && !postServingUrl.equals("") && !postServingUrl.equals("null")) {
                // The content description records which image source the view currently shows. The
                // cacheImg branch compares against it to skip repeated decodes, and the other
                // branches reset it to "".
                holder.postContentPhotoImg.setContentDescription(postServingUrl);
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // The request URL is servingUrl plus a suffix holding the screen width in dp, cast
                // to int. A width of 360.7 truncates to 360, so "@360w_1l_70q" is appended.
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(postServingUrl + String.format("@%dw_1l_70q", (int) BaseApplication
                                .getInstance().getDpWidth()))).build();
                // Closing the previous fetch first keeps a recycled holder from reacting to a late
                // result for the post it showed before. The field is then replaced by the new data
                // source.
                cancelImageRequest(holder);
                holder.imageDataSource = imagePipeline.fetchDecodedImage(imageRequest,
                        BaseApplication.getInstance().getCurrentActivity());
                // With CallerThreadExecutor the callbacks run on whatever thread delivers the
                // result, which need not be the main thread. Each branch therefore checks the
                // looper and posts view changes to the view when it is off the main thread.
                holder.imageDataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        LogUtils.info("Fresco", "[onFailureImpl]擷取照片失敗");
                        // On failure the photo view is collapsed and the loading image is shown in
                        // its place.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            holder.postContentPhotoImg.setVisibility(View.GONE);
                            holder.postContentLoadingImg.setVisibility(View.VISIBLE);
                        } else {
                            holder.postContentPhotoImg.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.postContentPhotoImg.setVisibility(View.GONE);
                                    holder.postContentLoadingImg.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        // Releasing the source after the outcome is handled leaves the holder with
                        // no pending request.
                        cancelImageRequest(holder);
                    }

                    @Override
                    public void onNewResultImpl(final Bitmap bmp) {
                        // A null bitmap is handled exactly like a failure, and the method returns
                        // after releasing the source.
                        if (bmp == null) {
                            LogUtils.info("Fresco", "[onNewResultImpl]擷取照片失敗");
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                holder.postContentPhotoImg.setVisibility(View.GONE);
                                holder.postContentLoadingImg.setVisibility(View.VISIBLE);
                            } else {
                                holder.postContentPhotoImg.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.postContentPhotoImg.setVisibility(View.GONE);
                                        holder.postContentLoadingImg.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            cancelImageRequest(holder);
                            return;
                        } else {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                holder.postContentPhotoImg.setVisibility(View.VISIBLE);
                                holder.postContentLoadingImg.setVisibility(View.GONE);
                                holder.postContentPhotoImg.setImageBitmap(bmp);
                            } else {
                                holder.postContentPhotoImg.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.postContentPhotoImg.setVisibility(View.VISIBLE);
                                        holder.postContentLoadingImg.setVisibility(View.GONE);
                                        holder.postContentPhotoImg.setImageBitmap(bmp);
                                    }
                                });
                            }
                            // After showing the bitmap, it is passed with the post id to
                            // CommonUtils.saveTempJpg, and then the source is released.
                            CommonUtils.saveTempJpg(bmp, postObj.postid);
                            cancelImageRequest(holder);
                        }
                    }
                }, CallerThreadExecutor.getInstance());
            } else if (postObj.cacheImg != null) {
                // Only reload when the cached image differs from the one shown
                if (holder.postContentPhotoImg.getContentDescription() == null
                        || !postObj.cacheImg.toString().equals(holder.postContentPhotoImg.getContentDescription().toString())) {
                    // The decode through the content resolver runs only when cacheImg differs from
                    // the recorded description. On success the URI string is recorded, so binding
                    // the same post again skips the decode.
                    try {
                        Bitmap b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), postObj.cacheImg);

                        int w = b.getWidth();
                        int h = b.getHeight();

                        holder.postContentPhotoImg.setImageBitmap(b);
                        holder.postContentPhotoImg.setContentDescription(postObj.cacheImg.toString());
                        holder.postContentPhotoImg.setVisibility(View.VISIBLE);
                        holder.postContentLoadingImg.setVisibility(View.GONE);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        holder.postContentPhotoImg.setContentDescription("");
                        holder.postContentPhotoImg.setVisibility(View.GONE);
                        holder.postContentLoadingImg.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.postContentPhotoImg.setContentDescription("");
                        holder.postContentPhotoImg.setVisibility(View.GONE);
                        holder.postContentLoadingImg.setVisibility(View.GONE);
                    }
                }
            } else {
                // With neither a serving URL nor a cached image, the photo area collapses.
                // Clearing the description means a cacheImg that appears later will be decoded.
                holder.postContentPhotoImg.setContentDescription("");
                holder.postContentPhotoImg.setVisibility(View.GONE);
                holder.postContentLoadingImg.setVisibility(View.GONE);
            }
            // Tapping the photo sends view 85005 the photo's on-screen bounds as "rect", along
            // with post fields. The fields are read from postObj at tap time, so a like toggled
            // after binding is included.
            holder.postContentPhotoImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // Builds the rect from the view's screen position and size. A 300×200 view at
                    // (20, 100) gives Rect(20, 100, 320, 300).
                    Rect rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
                    Bundle data = new Bundle();
                    data.putString("postid", postObj.postid);
                    data.putString("repostid", postObj.repostid);
                    data.putString("postlike", postObj.liked);
                    data.putString("postrepost", postObj.reposted);
                    data.putString("postmessage", postObj.msg);
                    data.putString("posterid", postObj.userid);
                    data.putBoolean("isfromdetail", false);
                    data.putParcelable("rect", rect);
                    BaseApplication.getInstance().getNetworkManager().showView(85005, data, false);
                }
            });

            final String userImg = postObj.userimg;
            // Uses the same empty or "null" rule as the serving URL. Avatars are requested at the
            // cached 38dp pixel size.
            if (userImg != null && !userImg.equals("") && !userImg.equals("null")) {
                holder.postUserImg.setImageUrl(userImg, getAvatarSize());
            } else {
                // An empty Uri clears any avatar left on a recycled row.
                holder.postUserImg.setImageURI(Uri.parse(""));
            }

            if (postObj.publishtime != null) {
                // A missing publish time blanks the field instead of leaving a recycled row's old
                // time.
                holder.postTime.setText(BaseApplication.formatRelativeTime(postObj.publishtime));
            } else {
                holder.postTime.setText("");
            }

            if (postObj.username != null) {
                // One space is appended after the name. The span covers only characters 0 to
                // username.length(), so the space lies outside it.
                Spannable spannable = new SpannableString(postObj.username + " ");
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // When offline this shows a toast and leaves the flag alone. Otherwise it
                        // sets suppressClick before opening view 83005 with the poster id, so the
                        // next flag-checking handler skips opening the post.
                        if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                            String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                            BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                        } else {
                            suppressClick = true;
                            Bundle data = new Bundle();
                            data.putString("userid", postObj.userid);
                            BaseApplication.getInstance().getNetworkManager().showView(83005, data, false);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLACK);
                        ds.setUnderlineText(false);
                    }
                }, 0, postObj.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The link movement method is what lets the clickable spans in this TextView
                // respond to touches.
                holder.postUserName.setMovementMethod(FDTLinkMovementMethod.getInstance());
                holder.postUserName.setText(spannable);
            } else {
                holder.postUserName.setText("");
            }

            String postMessage;
            // A null message becomes "", so the span calls below work on an empty text instead of
            // failing.
            if (postObj.msg == null) {
                postMessage = "";
            } else {
                postMessage = postObj.msg;
            }

            Spannable postContentSpannable = new SpannableString(postMessage);
            // "@" tags are matched against tagUsers. The tag string handed back is used directly
            // as the user id for view 83005. As with the name span, the flag is set only when
            // online.
            CommonUtils.addTagSpans(postContentSpannable, postMessage, "@", postObj.tagUsers, new TagClickListener() {
                @Override
                public void onClickTag(String tag, String symbolType) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else {
                        suppressClick = true;
                        Bundle data = new Bundle();
                        data.putString("userid", tag);
                        BaseApplication.getInstance().getNetworkManager().showView(83005, data, false);
                    }
                }
            });
            // Unlike the "@" handler, this handler sets suppressClick before any check. It stays
            // set even when getSymbolID returns an empty id and no view opens.
            CommonUtils.addTagSpans(postContentSpannable, postMessage, "$", postObj.tagSymbols, new TagClickListener() {
                @Override
                public void onClickTag(String tag, String symbolType) {
                    suppressClick = true;
                    String symbolStr = getSymbolID(tag, symbolType);
                    if (!TextUtils.isEmpty(symbolStr)) {
                        Bundle data = new Bundle();
                        data.putString("symbolid", symbolStr);
                        data.putBoolean("QuoteDetail Can Change Symbol", false);
                        BaseApplication.getInstance().getNetworkManager().showView(80005, data, false);
                    }
                }
            });
            // URL spans open the tapped link in the current activity's web view, and they also set
            // the suppression flag.
            CommonUtils.linkifyUrls(postContentSpannable, new TagClickListener() {
                @Override
                public void onClickTag(String tag, String symbolType) {
                    suppressClick = true;
                    BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(tag);
                }
            });
            holder.postContent.setMovementMethod(FDTLinkMovementMethod.getInstance());

            // SubscriptSpan is added last and covers the whole text, 0 to length, on top of the
            // tag and URL spans. For an empty message it is a zero-length span.
            postContentSpannable.setSpan(new SubscriptSpan(), 0, postContentSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.postContent.setText(postContentSpannable);

            // Only the exact string "1" counts as liked. null, "0" or any other value shows the
            // unselected icon.
            if (postObj.liked != null && postObj.liked.equals("1")) {
                holder.postImgLike.setImageResource(R.drawable.ic_like_selected);
            } else {
                holder.postImgLike.setImageResource(R.drawable.ic_like_unselected);
            }

            // The name, content, root and comment-panel listeners follow one pattern. Offline,
            // they show a toast. With a pending suppressClick, they consume the flag without
            // navigating. Otherwise they open view 83002 with "postId" and the whole SocialPost
            // serialized under "PostObj".
            holder.postUserName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else if (suppressClick) {
                        suppressClick = false;
                    } else {
                        Bundle data = new Bundle();

                        data.putString("postId", postObj.postid);
                        data.putSerializable("PostObj", postObj);

                        BaseApplication.getInstance().getNetworkManager().showView(83002, data, false);
                    }
                }
            });

            holder.postContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else if (suppressClick) {
                        suppressClick = false;
                    } else {
                        Bundle data = new Bundle();

                        data.putString("postId", postObj.postid);
                        data.putSerializable("PostObj", postObj);

                        BaseApplication.getInstance().getNetworkManager().showView(83002, data, false);
                    }
                }
            });

            // Each count is concatenated with "" so setText receives text. Passing an int straight
            // to setText would be read as a string resource id.
            holder.postTvLike.setText("" + postObj.numLike);
            holder.postTvComment.setText("" + postObj.numComment);
            holder.postTvReposted.setText("" + postObj.numRepost);

            // A tap anywhere else on the row goes through the same flag check as the name and
            // content.
            holder.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else if (suppressClick) {
                        suppressClick = false;
                    } else {
                        Bundle data = new Bundle();

                        data.putString("postId", postObj.postid);
                        data.putSerializable("PostObj", postObj);

                        BaseApplication.getInstance().getNetworkManager().showView(83002, data, false);
                    }
                }
            });

            // While a like is marked as loading, the whole like panel is hidden but keeps its
            // layout space (INVISIBLE rather than GONE).
            if (postObj.isLoading) {
                holder.postPanelLike.setVisibility(View.INVISIBLE);
            } else {
                holder.postPanelLike.setVisibility(View.VISIBLE);
            }
            // Logged-out users are sent to view 70001. Otherwise the handler changes only postObj
            // and the like views: it flips liked between "1" and "0", swaps the icon and rewrites
            // the count text immediately.
            holder.postPanelLike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!DataManager.getInstance().getStore().isLoggedIn()) {
                        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                        return;
                    } else {
                        if (postObj.liked != null && postObj.liked.equals("1")) {
                            holder.postImgLike.setImageResource(R.drawable.ic_like_unselected);

                            // The count never drops below 0 and a negative count is never raised.
                            // Liked with numLike 3 becomes unliked with 2. Unliked with 0 becomes
                            // liked with 1. A numLike of -1 stays -1 in both directions.
                            if (postObj.numLike > 0) {
                                postObj.numLike--;
                            }
                            postObj.liked = "0";
                        } else {
                            if (postObj.numLike >= 0) {
                                postObj.numLike++;
                            }
                            holder.postImgLike.setImageResource(R.drawable.ic_like_selected);

                            postObj.liked = "1";
                        }
                        holder.postTvLike.setText("" + postObj.numLike);
                    }
                }
            });

            // The comment panel opens the same view 83002 as a row tap, but adds showKeyboard
            // true.
            holder.postPanelComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else if (suppressClick) {
                        suppressClick = false;
                    } else {
                        Bundle data = new Bundle();

                        data.putString("postId", postObj.postid);
                        data.putSerializable("PostObj", postObj);
                        data.putBoolean("showKeyboard", true);

                        BaseApplication.getInstance().getNetworkManager().showView(83002, data, false);
                    }

                }
            });

            // Checks login state only: a logged-out tap opens view 70001.
            holder.postPanelReposted.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!DataManager.getInstance().getStore().isLoggedIn()) {
                        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                        return;
                    }
                }
            });

            // The avatar tap opens view 83005 for the poster and the reposter-name tap opens it
            // for the reposter. Neither reads nor resets suppressClick.
            holder.postUserImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else {
                        Bundle data = new Bundle();
                        data.putString("userid", postObj.userid);

                        BaseApplication.getInstance().getNetworkManager().showView(83005, data, false);
                    }
                }
            });

            holder.repostUserName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else {
                        Bundle data = new Bundle();
                        data.putString("userid", postObj.reposterid);

                        BaseApplication.getInstance().getNetworkManager().showView(83005, data, false);
                    }
                }
            });

            holder.postLoadingMask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 吃掉下面的god_view 點擊事件
                }
            });

            // Resend passes the post to the post manager's markPostCached, and give-up passes it
            // to giveUpPost.
            holder.postImgResend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForexApplication.getInstance2().getSocialManager().getPostManager().markPostCached(postObj);
                }
            });

            holder.postImgGiveup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForexApplication.getInstance2().getSocialManager().getPostManager().giveUpPost(postObj);
                }
            });
        }

    }

    /**
     * Fills a PostItemHolder from the post at position. The holder is read from the view tag set
     * in getView, so convertView must come from getView. Posts with view_type 1 are skipped. Here
     * isLoading hides only the like icon and count, and a like tap marks the post as loading
     * instead of toggling it locally.
     */
    public void bindPostView(View convertView, final int position) {
        // getItemWrapper(position) is dereferenced directly, so the position must hold an item,
        // and its cacheStatus must be non-null.
        SocialPost post = (SocialPost) getItemWrapper(position).getValue();

        if (post.view_type != 1) {
            PostItemHolder holderFinal = (PostItemHolder) convertView.getTag();

            // Uses the same three-state overlay as the RecyclerView path. Unrecognised values
            // leave the recycled overlay untouched.
            if (post.cacheStatus.equals("0")) {
                holderFinal.loadingMask.setVisibility(View.INVISIBLE);
                holderFinal.maskSpaceTop.setVisibility(View.GONE);
                holderFinal.bottomButtonPanel.setVisibility(View.VISIBLE);
            } else if (post.cacheStatus.equals("1")) {
                holderFinal.loadingMask.setVisibility(View.VISIBLE);
                holderFinal.maskSpaceTop.setVisibility(View.VISIBLE);
                holderFinal.bottomButtonPanel.setVisibility(View.GONE);
                holderFinal.resendIcon.setVisibility(View.VISIBLE);
                holderFinal.giveUpIcon.setVisibility(View.VISIBLE);
                holderFinal.resendTitle.setVisibility(View.VISIBLE);
                holderFinal.progressBar.setVisibility(View.INVISIBLE);
            } else if (post.cacheStatus.equals("2")) {
                holderFinal.loadingMask.setVisibility(View.VISIBLE);
                holderFinal.maskSpaceTop.setVisibility(View.VISIBLE);
                holderFinal.bottomButtonPanel.setVisibility(View.GONE);
                holderFinal.resendIcon.setVisibility(View.INVISIBLE);
                holderFinal.giveUpIcon.setVisibility(View.INVISIBLE);
                holderFinal.resendTitle.setVisibility(View.INVISIBLE);
                holderFinal.progressBar.setVisibility(View.VISIBLE);

                if (post.maxSize <= 0) {
                    holderFinal.progressBar.setProgress(0);
                } else {
                    // Same per-mille progress as before. currentSize 1 of maxSize 3 gives 1000 / 3
                    // = 333 after integer division.
                    int p = (int) (post.currentSize * 1000L / post.maxSize);
                    holderFinal.progressBar.setProgress(p);
                }
            }

            if (post.reposterid != null) {
                holderFinal.repostContainer.setVisibility(View.VISIBLE);
                holderFinal.repostUserName.setText(post.repostername);
            } else {
                holderFinal.repostContainer.setVisibility(View.GONE);
            }

            // The identity icon is set on every bind, whatever identify holds, so recycled rows
            // never keep a previous user's icon.
            UserIdentityIcon.setUserIdentityIcon(holderFinal.identifyIcon, post.identify);

            final String postServingUrl = post.servingUrl;
            if (postServingUrl != null && !postServingUrl.equals("") && !postServingUrl.equals("null")) {
                // Records the serving URL as the image source currently shown. The cacheImg branch
                // compares the description against a URI string.
                holderFinal.contentPhoto.setContentDescription(postServingUrl);
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // Appends the screen width in dp, truncated to an integer, to the serving URL. For
                // example, 411.4 gives "@411w_1l_70q".
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(
                                postServingUrl + String.format("@%dw_1l_70q", (int) BaseApplication.getInstance().getDpWidth())))
                        .build();

                // Closing the pending fetch before replacing it keeps an earlier post's result
                // from landing on this reused row through this holder's field.
                cancelImageRequest(holderFinal);
                holderFinal.imageRequest = imagePipeline.fetchDecodedImage(imageRequest,
                        BaseApplication.getInstance().getCurrentActivity());
                // Callbacks can arrive off the main thread because CallerThreadExecutor runs them
                // on the delivering thread. View updates are posted to the view in that case.
                holderFinal.imageRequest.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        LogUtils.info("Fresco", "[onFailureImpl]擷取照片失敗");
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            holderFinal.contentPhoto.setVisibility(View.GONE);
                            holderFinal.contentLoadingIcon.setVisibility(View.VISIBLE);
                        } else {
                            holderFinal.contentPhoto.post(new Runnable() {
                                @Override
                                public void run() {
                                    holderFinal.contentPhoto.setVisibility(View.GONE);
                                    holderFinal.contentLoadingIcon.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        cancelImageRequest(holderFinal);
                    }

                    @Override
                    public void onNewResultImpl(final Bitmap bmp) {
                        if (bmp == null) {
                            LogUtils.info("Fresco", "[onNewResultImpl]擷取照片失敗");
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                holderFinal.contentPhoto.setVisibility(View.GONE);
                                holderFinal.contentLoadingIcon.setVisibility(View.VISIBLE);
                            } else {
                                holderFinal.contentPhoto.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holderFinal.contentPhoto.setVisibility(View.GONE);
                                        holderFinal.contentLoadingIcon.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            cancelImageRequest(holderFinal);
                            return;
                        } else {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                holderFinal.contentPhoto.setVisibility(View.VISIBLE);
                                holderFinal.contentLoadingIcon.setVisibility(View.GONE);
                                holderFinal.contentPhoto.setImageBitmap(bmp);
                            } else {
                                holderFinal.contentPhoto.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holderFinal.contentPhoto.setVisibility(View.VISIBLE);
                                        holderFinal.contentLoadingIcon.setVisibility(View.GONE);
                                        holderFinal.contentPhoto.setImageBitmap(bmp);
                                    }
                                });
                            }
                            // The bitmap is handed with the post id to CommonUtils.saveTempJpg,
                            // and then the data source is released.
                            CommonUtils.saveTempJpg(bmp, post.postid);
                            cancelImageRequest(holderFinal);
                        }
                    }
                }, CallerThreadExecutor.getInstance());
            } else if (post.cacheImg != null) {
                // Only reload when the cached image differs from the one shown
                if (holderFinal.contentPhoto.getContentDescription() == null
                        || !post.cacheImg.toString().equals(holderFinal.contentPhoto.getContentDescription().toString())) {
                    // Decodes cacheImg only when it is not already the recorded source. After a
                    // successful decode the recorded description makes later binds of the same
                    // post free.
                    try {
                        Bitmap b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), post.cacheImg);

                        int w = b.getWidth();
                        int h = b.getHeight();

                        holderFinal.contentPhoto.setImageBitmap(b);
                        holderFinal.contentPhoto.setContentDescription(post.cacheImg.toString());
                        holderFinal.contentPhoto.setVisibility(View.VISIBLE);
                        holderFinal.contentLoadingIcon.setVisibility(View.GONE);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        holderFinal.contentPhoto.setContentDescription("");
                        holderFinal.contentPhoto.setVisibility(View.GONE);
                        holderFinal.contentLoadingIcon.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holderFinal.contentPhoto.setContentDescription("");
                        holderFinal.contentPhoto.setVisibility(View.GONE);
                        holderFinal.contentLoadingIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // No image source at all: the photo area collapses and the description is cleared
                // so a later cacheImg is not mistaken for one already shown.
                holderFinal.contentPhoto.setContentDescription("");
                holderFinal.contentPhoto.setVisibility(View.GONE);
                holderFinal.contentLoadingIcon.setVisibility(View.GONE);
            }
            // Tap handler for the photo. It builds the on-screen rect and the post fields at tap
            // time, then opens view 85005.
            holderFinal.contentPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    Rect rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
                    Bundle data = new Bundle();
                    data.putString("postid", post.postid);
                    data.putString("repostid", post.repostid);
                    data.putString("postlike", post.liked);
                    data.putString("postrepost", post.reposted);
                    data.putString("postmessage", post.msg);
                    data.putString("posterid", post.userid);
                    data.putBoolean("isfromdetail", false);
                    data.putParcelable("rect", rect);
                    BaseApplication.getInstance().getNetworkManager().showView(85005, data,
                            false);
                }
            });

            final String userImg = post.userimg;
            if (userImg != null && !userImg.equals("") && !userImg.equals("null")) {
                // Avatar images are fetched at the pixel size from getAvatarSize, and an empty Uri
                // clears recycled avatars.
                holderFinal.userAvatar.setImageUrl(userImg, getAvatarSize());
            } else {
                holderFinal.userAvatar.setImageURI(Uri.parse(""));
            }

            if (post.publishtime != null) {
                holderFinal.postTime.setText(BaseApplication.formatRelativeTime(post.publishtime));
            } else {
                holderFinal.postTime.setText("");
            }

            if (post.username != null) {
                // The span covers the name only, not the appended space. It is styled black
                // without underline and routes to view 83005 when online.
                Spannable spannable = new SpannableString(post.username + " ");
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                            String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                            BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                        } else {
                            suppressClick = true;
                            Bundle data = new Bundle();
                            data.putString("userid", post.userid);
                            BaseApplication.getInstance().getNetworkManager().showView(83005, data, false);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.BLACK);
                        ds.setUnderlineText(false);
                    }
                }, 0, post.username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holderFinal.userName.setMovementMethod(FDTLinkMovementMethod.getInstance());
                holderFinal.userName.setText(spannable);
            } else {
                holderFinal.userName.setText("");
            }

            String postMessage;
            if (post.msg == null) {
                postMessage = "";
            } else {
                postMessage = post.msg;
            }

            Spannable postContentSpannable = new SpannableString(postMessage);
            // Each "@" tag from tagUsers links to view 83005 with the tag as the user id, and the
            // flag is set only when online.
            CommonUtils.addTagSpans(postContentSpannable, postMessage, "@", post.tagUsers, new TagClickListener() {
                @Override
                public void onClickTag(String tag, String symbolType) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else {
                        suppressClick = true;
                        Bundle data = new Bundle();
                        data.putString("userid", tag);
                        BaseApplication.getInstance().getNetworkManager().showView(83005,
                                data, false);
                    }
                }
            });
            // Each "$" tag from tagSymbols is turned into a symbol id by getSymbolID. A non-empty
            // id opens view 80005 with "QuoteDetail Can Change Symbol" false.
            CommonUtils.addTagSpans(postContentSpannable, postMessage, "$", post.tagSymbols, new TagClickListener() {
                @Override
                public void onClickTag(String tag, String symbolType) {
                    suppressClick = true;
                    String symbolStr = getSymbolID(tag, symbolType);
                    if (!TextUtils.isEmpty(symbolStr)) {
                        Bundle data = new Bundle();
                        data.putString("symbolid", symbolStr);
                        data.putBoolean("QuoteDetail Can Change Symbol", false);
                        BaseApplication.getInstance().getNetworkManager().showView(80005, data,
                                false);
                    }
                }
            });
            // Detected URLs open in the current activity's web view, and the flag is set so the
            // container click that follows is skipped.
            CommonUtils.linkifyUrls(postContentSpannable, new TagClickListener() {
                @Override
                public void onClickTag(String tag, String symbolType) {
                    suppressClick = true;
                    BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(tag);
                }
            });
            holderFinal.postContent.setMovementMethod(FDTLinkMovementMethod.getInstance());

            // Applied after all clickable spans, over the full text length.
            postContentSpannable.setSpan(new SubscriptSpan(), 0, postContentSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holderFinal.postContent.setText(postContentSpannable);

            if (post.liked != null && post.liked.equals("1")) {
                holderFinal.likeIcon.setImageResource(R.drawable.ic_like_selected);
            } else {
                holderFinal.likeIcon.setImageResource(R.drawable.ic_like_unselected);
            }

            // Offline shows a toast. A pending suppressClick is consumed. Otherwise view 83002
            // opens with the post id and the serialized post.
            holderFinal.userName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else if (suppressClick) {
                        suppressClick = false;
                    } else {
                        Bundle data = new Bundle();

                        data.putString("postId", post.postid);
                        data.putSerializable("PostObj", post);

                        BaseApplication.getInstance().getNetworkManager().showView(83002, data, false);
                    }
                }
            });

            holderFinal.postContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else if (suppressClick) {
                        suppressClick = false;
                    } else {
                        Bundle data = new Bundle();

                        data.putString("postId", post.postid);
                        data.putSerializable("PostObj", post);

                        BaseApplication.getInstance().getNetworkManager().showView(83002, data, false);
                    }
                }
            });

            // Counts are written as text, never as an int resource id.
            holderFinal.likeCount.setText("" + post.numLike);
            holderFinal.commentCount.setText("" + post.numComment);
            holderFinal.repostCount.setText("" + post.numRepost);

            // The row-level tap uses the same suppressClick gate as the name and content.
            holderFinal.rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else if (suppressClick) {
                        suppressClick = false;
                    } else {
                        Bundle data = new Bundle();

                        data.putString("postId", post.postid);
                        data.putSerializable("PostObj", post);

                        BaseApplication.getInstance().getNetworkManager().showView(83002, data, false);
                    }
                }
            });

            // On this path isLoading removes only the like icon and count from layout (GONE). The
            // like panel itself stays visible and clickable.
            if (post.isLoading) {
                holderFinal.likeIcon.setVisibility(View.GONE);
                holderFinal.likeCount.setVisibility(View.GONE);
            } else {
                holderFinal.likeIcon.setVisibility(View.VISIBLE);
                holderFinal.likeCount.setVisibility(View.VISIBLE);
            }

            // Logged-out users are sent to view 70001. For logged-in users, the first tap on a
            // post that is not loading sets isLoading. This bind does not redraw the row, so the
            // like views change only when the row is bound again.
            holderFinal.likePanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!DataManager.getInstance().getStore().isLoggedIn()) {
                        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                        return;
                    } else {
                        // The isLoading test ignores repeated taps until onEvent(LikeResultEvent)
                        // clears the flag and refreshes.
                        if (!post.isLoading) {
                            post.isLoading = true;

                            if (post.liked != null && post.liked.equals("1")) {
                            }
                        }
                    }
                }
            });

            // The comment panel opens view 83002 with showKeyboard true, after the same offline
            // and suppressClick checks.
            holderFinal.commentPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else if (suppressClick) {
                        suppressClick = false;
                    } else {
                        Bundle data = new Bundle();

                        data.putString("postId", post.postid);
                        data.putSerializable("PostObj", post);
                        data.putBoolean("showKeyboard", true);

                        BaseApplication.getInstance().getNetworkManager().showView(83002, data, false);
                    }
                }
            });

            // Only a logged-out tap is acted on; it opens view 70001.
            holderFinal.repostPanel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!DataManager.getInstance().getStore().isLoggedIn()) {
                        BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                        return;
                    }
                }
            });

            // Opens view 83005 for the poster when online. suppressClick is not consulted.
            holderFinal.userAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else {
                        Bundle data = new Bundle();
                        data.putString("userid", post.userid);

                        BaseApplication.getInstance().getNetworkManager().showView(83005, data, false);
                    }
                }
            });

            // Opens view 83005 for the reposter id, which the repost header shows only when it is
            // non-null.
            holderFinal.repostUserName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance())) {
                        String warningMsg = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(warningMsg, false);
                    } else {
                        Bundle data = new Bundle();
                        data.putString("userid", post.reposterid);

                        BaseApplication.getInstance().getNetworkManager().showView(83005, data, false);
                    }
                }
            });

            holderFinal.loadingMask.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 吃掉下面的god_view 點擊事件
                }
            });

            // Resend and give-up both hand the post to the post manager.
            holderFinal.resendIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForexApplication.getInstance2().getSocialManager().getPostManager().markPostCached(post);
                }
            });

            holderFinal.giveUpIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForexApplication.getInstance2().getSocialManager().getPostManager().giveUpPost(post);
                }
            });
        }
    }

    /**
     * ListView requires getItemViewType to return values from 0 to count - 1. With a count of 2,
     * view_type must be 0 or 1 for rows shown through getView.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Per-row cache for ListView: view references found once in getView and stored as the row's
     * tag, plus that row's pending image fetch.
     */
    static class PostItemHolder {
        View rootView;
        View repostContainer;
        TextView postTime;
        TextView repostUserName;
        FDTImageView userAvatar;
        TextView userName;
        TextView postContent;
        View postPanel;
        ImageView likeIcon, commentIcon, repostIcon, contentLoadingIcon, resendIcon, giveUpIcon;
        TextView likeCount, commentCount, repostCount;
        View loadingMask;
        View likePanel, commentPanel, repostPanel;
        ImageView contentPhoto;
        SeekBar progressBar;
        TextView resendTitle;
        /**
         * Pending Fresco fetch for this row, or null when there is none. cancelImageRequest closes
         * and clears it before each new fetch and after each result.
         */
        DataSource<CloseableReference<CloseableImage>> imageRequest = null;
        View maskSpaceTop;
        View bottomButtonPanel;
        View identifyIcon;
    }

    /**
     * Only view_type 0 counts as a normal post. A missing wrapper gives false instead of throwing.
     */
    @Override
    public boolean isNormalPost(int i) {
        ItemWrapper<SocialPost> post = getItemWrapper(i);
        if (post != null) {
            return post.getValue().view_type == 0;
        }
        return false;
    }

    /**
     * Returns the post's view_type unchanged. The bind methods skip any post whose view_type is 1.
     */
    @Override
    public int getItemViewType(int position) {
        SocialPost post = (SocialPost) getItemWrapper(position).getValue();
        return post.view_type;
    }

    /**
     * Registers the adapter with the post manager's event bus so that the event handlers below
     * receive events. Match each call with unregisterEventBus so the bus stops referring to the
     * adapter.
     */
    public void registerEventBus() {
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().register(this);
    }

    public void unregisterEventBus() {
        ForexApplication.getInstance2().getSocialManager().getPostManager().getEventBus().unregister(this);
    }

    /**
     * StatusEvent and EmptyEvent are accepted but change nothing.
     */
    public void onEvent(StatusEvent e) {
    }

    public void onEvent(EmptyEvent e) {
    }

    /**
     * Handles a like result for the item at e.position. It always clears isLoading. On SUCCESS it
     * sets liked to "1" or null and changes the count only when the liked state actually flips, so
     * a repeated result cannot count twice. For example, wasLiked false, e.liked true and numLike
     * 4 gives 5; the same event again finds wasLiked true and leaves 5. Other statuses only clear
     * loading. refresh runs whenever the item exists.
     */
    public void onEvent(LikeResultEvent e) {
        ItemWrapper<SocialPost> post = getItemWrapper(e.position);
        if (post != null) {
            post.getValue().isLoading = false;

            if (e.status == ResultState.SUCCESS) {
                boolean wasLiked = "1".equals(post.getValue().liked);
                if (e.liked) {
                    post.getValue().liked = "1";
                }
                else {
                    // Unliking stores null rather than "0". Every liked test in this adapter
                    // compares with "1", so both values read as not liked.
                    post.getValue().liked = null;
                }
                if (e.liked && !wasLiked && post.getValue().numLike >= 0) {
                    post.getValue().numLike++;
                } else if (!e.liked && wasLiked && post.getValue().numLike > 0) {
                    post.getValue().numLike--;
                }
            }
            refresh();
        }
    }

    /**
     * Refreshes first. For CACHE or ERROR it refreshes again and stops. Otherwise it scans every
     * item for one that SocialPost.equals matches to e.post, passes the first match to updateItem,
     * and refreshes. If nothing matches, only the refreshes happen.
     */
    public void onEventMainThread(PostLoadedEvent e) {
        final ResultState status = e.status;
        refresh();
        if (status == ResultState.CACHE || status == ResultState.ERROR) {
            refresh();
            return;
        }

        // The item count is read once before the loop, so the scan covers the items present at
        // that moment.
        final int size = getSize();
        for (int i = 0; i < size; i++) {
            final SocialPost sp = getItemWrapper(i).getValue();
            if (sp.equals(e.post)) {
                // 已经在表中
                ItemWrapper<SocialPost> postWrapper = getItemWrapper(i);
                updateItem(postWrapper);
                break;
            }
        }
        refresh();
    }

}
