/*
 * Feeds a list view of social posts. setData or addData hold the post list, getView inflates a row
 * once per recycled view and attaches a PostViewHolder, and bind fills that row from one
 * SocialPostItem. Post text goes through bindContent, which moves the first img tag into an image
 * view, cuts the text to a GBK byte budget, and adds clickable spans for user tags, symbol tags
 * and URLs. A forwarded post uses the same bindContent path for the nested repost views. onClick
 * routes each tap by view id to a showView call, and span handlers set ignoreNextClick so the
 * enclosing view's next click is skipped.
 */
package com.gallerex.timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.SubscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.deeplink.ViewManager;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.net.NetworkStateHelper;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.control.TextView.FDTLinkMovementMethod;
import com.gallerex.control.goodview.GoodView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.social.SocialPostItem;
import com.gallerex.core.manager.data.social.TagItem;
import com.gallerex.util.UserIdentityIcon;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimelineAdapter extends BaseAdapter {

    /**
     * Created lazily in getInflater from the first parent's context, then reused for every later
     * row.
     */
    private LayoutInflater mInflater;
    /**
     * Also created in getInflater, which runs before any holder exists, so it is already set when
     * a holder's like branch calls setImage and show on it.
     */
    private GoodView mGoodView;
    /**
     * Stays null until setData or addData, so getCount reports 0 until then; setData stores the
     * caller's list itself, not a copy.
     */
    private List<SocialPostItem> mList;

    /**
     * Owns one inflated row: it caches the row's child views, registers itself as the click
     * listener for all of them, and is rebound to a different post each time the row is recycled.
     */
    class PostViewHolder implements View.OnClickListener {
        private SocialPostItem post;
        private View postContainer;
        private View contentImageStatus;
        private TextView titleText;
        private TextView contentText;
        private FDTImageView headImage, contentImage;
        private ImageView identifyIcon;
        private TextView nameText;
        private TextView timeText;

        private View repostContainer;
        private TextView repostUsername;
        private TextView repostTitle;
        private TextView repostContent;
        private FDTImageView repostImage;
        private View repostImageStatus;

        private View forwardContainer;
        private TextView forwardNum;
        private View commentContainer;
        private TextView commentNum;
        private View likeContainer;
        private ImageView likeIcon;
        private TextView likeNum;
        /**
         * Set by span click handlers in bindContent so the click that follows on the surrounding
         * view is swallowed once by onClick.
         */
        private boolean ignoreNextClick;

        /**
         * Like-tap debounce timestamp, kept per holder and so per recycled row view rather than
         * per post; starting at 0 lets the first tap always pass.
         */
        private long lastLikeTime = 0;
        /**
         * Pixel sizes converted from dp once per holder: 40dp for the avatar, 45dp and 180dp as
         * the short and long image edges used by adjustImageSize.
         */
        private int avatarSize;
        private int shortImageSize;
        private int longImageSize;
        /**
         * Captured when the holder is built, so a holder keeps the year it was created in when
         * formatTime decides whether to print the year.
         */
        private int currentYear;

        public PostViewHolder(View view) {
            bindViews(view);
            bindListeners();

            avatarSize = (int) CommonUtils.dpToPx(40);
            shortImageSize = (int) CommonUtils.dpToPx(45);
            longImageSize = (int) CommonUtils.dpToPx(180);
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
        }

        /**
         * Counts above 999 collapse to "999+", 1 to 999 print as digits, and 0 or negative counts
         * show the label string resId instead; e.g. 1500 gives "999+", 0 gives the label.
         */
        private String formatCount(int count, int resId) {
            String str;
            if(count > 999) {
                str = "999+";
            } else if (count > 0) {
                str = String.valueOf(count);
            } else {
                str = ForexApplication.getInstance2().getString(resId);
            }
            return str;
        }

        /**
         * Read in the device's default time zone; Calendar.MONTH is zero-based, hence the +1.
         * Posts from currentYear print as MM/dd HH:mm, and any other year adds a four-digit year
         * in front.
         */
        private String formatTime(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            String result;
            if(year == currentYear) {
                result = String.format("%02d/%02d %02d:%02d", month, day, hour, minute);
            } else {
                result = String.format("%04d/%02d/%02d %02d:%02d", year, month, day, hour, minute);
            }
            return result;
        }

        private void bindListeners() {
            postContainer.setOnClickListener(this);
            contentText.setOnClickListener(this);
            headImage.setOnClickListener(this);
            nameText.setOnClickListener(this);
            contentImage.setOnClickListener(this);
            repostContainer.setOnClickListener(this);
            repostContent.setOnClickListener(this);
            repostImage.setOnClickListener(this);
            forwardContainer.setOnClickListener(this);
            commentContainer.setOnClickListener(this);
            likeContainer.setOnClickListener(this);

            // Each FDTImageView is given its sibling status view and the failed and loading
            // drawables once here, so bind only has to set the URL.
            contentImage.setStatusView(contentImageStatus);
            contentImage.setFailedDrawable(R.drawable.image_load_failed);
            contentImage.setLoadingDrawable(R.drawable.image_load_ing);

            repostImage.setStatusView(repostImageStatus);
            repostImage.setFailedDrawable(R.drawable.image_load_failed);
            repostImage.setLoadingDrawable(R.drawable.image_load_ing);
        }

        /**
         * Must run before bindListeners, which dereferences every view found here; an id missing
         * from the row layout leaves its field null.
         */
        private void bindViews(View view) {
            postContainer = view.findViewById(R.id.post_container);

            headImage = (FDTImageView) view.findViewById(R.id.head_image);
            identifyIcon = (ImageView) view.findViewById(R.id.iv_identify);
            nameText = (TextView) view.findViewById(R.id.name);
            timeText = (TextView) view.findViewById(R.id.time);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            contentText = (TextView) view.findViewById(R.id.content);
            contentImage = (FDTImageView) view.findViewById(R.id.content_image);
            contentImageStatus = view.findViewById(R.id.content_image_status);

            repostContainer = view.findViewById(R.id.repost_container);
            repostUsername = (TextView) view.findViewById(R.id.tv_repost_username);
            repostTitle = (TextView) view.findViewById(R.id.tv_repost_title);
            repostContent = (TextView) view.findViewById(R.id.repost_content);
            repostImage = (FDTImageView) view.findViewById(R.id.repost_image);
            repostImageStatus = view.findViewById(R.id.repost_image_status);

            forwardContainer = view.findViewById(R.id.forward_container);
            forwardNum = (TextView) view.findViewById(R.id.forward_num);
            commentContainer = view.findViewById(R.id.comment_container);
            commentNum = (TextView) view.findViewById(R.id.comment_num);
            likeContainer = view.findViewById(R.id.like_container);
            likeIcon = (ImageView) view.findViewById(R.id.like_icon);
            likeNum = (TextView) view.findViewById(R.id.like_num);
        }

        /**
         * Shared by the post and its repost: titleText gets the long-text marker plus title, title
         * is the optional username label (null for the main post), conent gets the tagged text and
         * image gets the first inline picture.
         */
        private void bindContent(View container, TextView titleText, TextView conent, TextView title,
                                 FDTImageView image, String strTitle, String strContent, List<TagItem> tagUsers, List<TagItem> tagSymbols) {

            if(!TextUtils.isEmpty(strTitle)) {
                // The two leading spaces leave room for the marker: the ImageSpan covers only
                // character 0, and the second space stays as a gap before the title.
                SpannableString spannable = new SpannableString("  " + strTitle);
                Drawable drawable = BaseApplication.getInstance().getResources().getDrawable(R.drawable.dynamic_long_text);
                int dstSize = (int)titleText.getTextSize();
                // Scales the drawable to the text height while keeping its aspect ratio; e.g. a
                // 60x30 drawable with 42px text gets bounds 84x42.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * dstSize / drawable.getIntrinsicHeight(), dstSize);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleText.setText(spannable);
                titleText.setVisibility(View.VISIBLE);
            } else {
                titleText.setVisibility(View.GONE);
            }

            // Only the repost binding passes a label; it is shown only with a non-empty title, and
            // its text is built from the first tag user, which bind sets to the repost's author.
            if( title != null ) {

                if( !TextUtils.isEmpty(strTitle) ) {
                    title.setVisibility(View.VISIBLE);
                    if( tagUsers.size() > 0 ) {
                        TagItem tagItem = tagUsers.get(0);
                        String strUserName = "@" + tagItem.m_strText + " :";
                        SpannableString spanStr = new SpannableString(strUserName);
                        CommonUtils.addTagSpans(spanStr, spanStr.toString(), "@", tagUsers.subList(0, 1), new CommonUtils.TagClickListener() {
                            @Override
                            public void onClickTag(String tag, String type) {
                                if( NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance()) == false ) {
                                    String strErr = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                                    BaseApplication.getInstance().getCurrentActivity().showToast(strErr, false);
                                    return;
                                }

                                // Marks the touch as handled so the container click that follows
                                // does not also open the post.
                                ignoreNextClick = true;
                                Bundle bundle = new Bundle();
                                bundle.putString("userid", tag);
                                BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
                            }
                        });
                        title.setMovementMethod(LinkMovementMethod.getInstance());
                        title.setText(spanStr);
                    }
                } else {
                    title.setVisibility(View.GONE);
                }
            }

            // Empty content clears the text and hides the image, skipping all span and
            // movement-method setup; the title handling above has already run.
            if( TextUtils.isEmpty(strContent) ) {
                conent.setText("");
                image.setVisibility(View.GONE);
                return;
            }

            String content = strContent;
            // Only the first img tag is used. Everything from its start to the end of the message
            // is dropped from the text, and its src, width and height groups size and load the
            // image.
            Matcher m = ImagePattern.matcher(strContent);
            if( m.find()) {
                int from = m.start();
                m.end();
                content = strContent.substring(0, from);
                String url = m.group(1);
                // Groups 3 and 5 are optional in ImagePattern, so a tag without width or height
                // passes null here to parseLongSafe.
                long width = CommonUtils.parseLongSafe(m.group(3));
                long height = CommonUtils.parseLongSafe(m.group(5));
                image.setVisibility(View.VISIBLE);
                adjustImageSize(image, width, height);
                image.setImageUrl(url, longImageSize);
            } else {
                image.setVisibility(View.GONE);
            }

            try {
                // Newlines become spaces first, so the text shows as one run. The length is then
                // measured in GBK bytes, where ASCII takes one byte and Chinese characters two, so
                // 184 bytes is about 92 Chinese or 184 ASCII characters.
                content = content.replace('\n', ' ');
                int MAX_LEN = 184;
                int len = content.getBytes("GBK").length;
                if( len > MAX_LEN ) {
                    // Content over the limit is handed to truncateBytes with the same 184-byte
                    // limit and charset, then "..." is appended.
                    content = CommonUtils.truncateBytes(content, MAX_LEN, "GBK")+"...";
                }
            } catch(Exception e) {}
            SpannableString spannable = new SpannableString(content);

            // User tags get a network check first; with no connection a toast is shown and
            // ignoreNextClick is left untouched.
            CommonUtils.addTagSpans(spannable, content, "@", tagUsers, new CommonUtils.TagClickListener() {
                @Override
                public void onClickTag(String tag, String type) {
                    if( NetworkStateHelper.isNetworkConnected(BaseApplication.getInstance()) == false ) {
                        String strErr = BaseApplication.getInstance().getResources().getString(R.string.sys_no_network);
                        BaseApplication.getInstance().getCurrentActivity().showToast(strErr, false);
                        return;
                    }

                    ignoreNextClick = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("userid", tag);
                    BaseApplication.getInstance().getNetworkManager().showView(83005, bundle, false);
                }
            });
            CommonUtils.addTagSpans(spannable, content, "$", tagSymbols, new CommonUtils.TagClickListener() {
                @Override
                public void onClickTag(String symbol, String type) {
                    ignoreNextClick = true;

                    // A symbol tag opens its view only when getSymbolID returns a non-empty id;
                    // the following container click is swallowed either way.
                    String symbolId = getSymbolID(symbol, type);
                    if (!TextUtils.isEmpty(symbolId) ) {
                        Bundle bundle = new Bundle();
                        bundle.putString("symbolid", symbolId);
                        bundle.putBoolean("QuoteDetail Can Change Symbol", false);
                        BaseApplication.getInstance().getNetworkManager().showView(80005, bundle, false);
                    }
                }
            });
            CommonUtils.linkifyUrls(spannable, new CommonUtils.TagClickListener() {
                @Override
                public void onClickTag(String symbol, String type) {
                    ignoreNextClick = true;
                    String strUrl = symbol;
                    BaseApplication.getInstance().getCurrentActivity().openWebViewUrl(strUrl);
                }
            });

            // A new movement method per bind is tied to this call's container, because the post
            // and repost pass different containers.
            FDTLinkMovementMethod linkMove = new FDTLinkMovementMethod();
            linkMove.setContainer(container);

            conent.setMovementMethod(linkMove);
            // The subscript span is laid over the whole text after the tag and URL spans are
            // added.
            spannable.setSpan(new SubscriptSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            conent.setText(spannable);
        }

        /**
         * Picks a 180dp box and changes one side by aspect ratio. For example, 800x100 (ratio 8)
         * gives 180x45 cropped, 100x800 gives 45x180, 300x200 gives 180x120 and 200x300 gives
         * 120x180, both stretched with FIT_XY. A zero width or height leaves a 180x180 crop.
         */
        private void  adjustImageSize(ImageView imageView, long width, long height) {
            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
            int newWidth = longImageSize;
            int newHeight = longImageSize;
            boolean mAdjustBounds = false;

            if (width == 0 || height == 0) {
                newHeight = longImageSize;
                mAdjustBounds = false;
            } else {
                double dwh = (double)width / height;
                if( dwh >= 4 ) {
                    newHeight = shortImageSize;
                }
                else if( dwh <= 0.25 ) {
                    newWidth = shortImageSize;
                } else {
                    mAdjustBounds = true;
                    scaleType = ImageView.ScaleType.FIT_XY;
                    if( dwh >= 1) {
                        newHeight = (int) (longImageSize / dwh);
                    } else{
                        newWidth = (int)(longImageSize * dwh);
                    }
                }
            }

            // The cast requires the image's parent to be a RelativeLayout; the params object is
            // changed in place.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            lp.width = newWidth;
            lp.height = newHeight;

            imageView.setAdjustViewBounds(mAdjustBounds);
            imageView.setScaleType(scaleType);
        }

        /**
         * Fills every row view from item, so a recycled row shows no leftover state from its
         * previous post.
         */
        public void bind(SocialPostItem item) {
            this.post = item;
            nameText.setText(item.nickName);
            if (TextUtils.isEmpty(item.avatar) == true) {
                headImage.setImageURI(Uri.parse(""));
            } else {
                headImage.setImageUrl(item.avatar, avatarSize);
            }
            UserIdentityIcon.setUserIdentityIcon(identifyIcon, item.identify);

            bindContent(postContainer, titleText, contentText, null, contentImage, item.title, item.msg, item.tagUsers, item.tagSymbols);

            SocialPostItem repost = item.originPost;
            if(repost != null) {
                repostContainer.setVisibility(View.VISIBLE);
                // Copying the tag list lets the author tag be inserted at index 0 without changing
                // repost.tagUsers itself.
                ArrayList<TagItem> tagUsers = new ArrayList<TagItem>(repost.tagUsers);
                String content;
                String title = "";
                // enable 0 shows the deleted-post string with no author tag and an empty title,
                // which hides the repost title and username label.
                if(repost.enable == 0) {
                    content = ForexApplication.getInstance2().getResources().getString(R.string.social_post_deleted);
                } else {
                    // For type 0 the author name is written into the content as "@name : msg", and
                    // the author tag added below makes it clickable; other types keep the message
                    // and show the name in the username label beside the title.
                    if(repost.type == 0) {
                        content = "@" + repost.nickName + " : " + repost.msg;
                    } else {
                        content = repost.msg;
                        title = repost.title;
                    }
                    TagItem u = new TagItem();
                    u.m_strKey = repost.author;
                    u.m_strText = repost.nickName;
                    u.m_strValue = repost.author;
                    tagUsers.add(0, u);
                }
                bindContent(repostContainer, repostTitle, repostContent, repostUsername, repostImage, title, content, tagUsers, repost.tagSymbols);
            } else {
                repostContainer.setVisibility(View.GONE);
            }

            likeNum.setText(formatCount(item.numLike, R.string.likes));
            commentNum.setText(formatCount(item.numComment, R.string.comment));
            forwardNum.setText(formatCount(item.numRepost, R.string.im_popup_selector_forward));
            // liked equal to 1 picks the filled icon; any other value shows the outline one.
            likeIcon.setImageResource(item.liked == 1 ? R.drawable.dynamic_approved : R.drawable.dynamic_approve);
            timeText.setText(formatTime(item.publishTime));
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // a tag or link span inside the text has already handled this touch
            if( ignoreNextClick == true ) {
                ignoreNextClick = false;
                return ;
            }

            // Every branch reads the post last passed to bind, so onClick depends on bind having
            // run for this row.
            ViewManager manager = ForexApplication.getInstance2().getNetworkManager();
            Bundle bundle = new Bundle();
            if(id == R.id.post_container || id ==R.id.content) {
                bundle.putString("postId", post.postId );
                bundle.putSerializable("PostObj", post);
                manager.showView(83002, bundle, false);
            } else if(id == R.id.repost_container || id ==R.id.repost_content) {
                // A repost that is missing or has an enable value other than 1 ignores the tap.
                if(post.originPost != null && post.originPost.enable == 1) {
                    bundle.putString("postId", post.originPost.postId);
                    manager.showView(83002, bundle, false);
                }
            } else if(id == R.id.head_image || id == R.id.name) {
                bundle.putString("userid", post.author);
                manager.showView(83005, bundle, false);
            } else if(id == R.id.content_image || id == R.id.repost_image ) {
                // Both image ids are FDTImageView in the row layout, so the cast holds and the
                // loaded URL is passed on.
                FDTImageView imageView = (FDTImageView)view;
                bundle.putString("picUrl", imageView.getImageUrl() );
                manager.showView(85005, bundle, false);
            } else if( id == R.id.forward_container) {
                // The forward and zero-comment branches build the same bundle with type 1 or 2,
                // adding originalPostId only for a repost.
                Bundle b = new Bundle();
                b.putInt("type", 1);
                b.putString("postId", post.postId);
                b.putSerializable("PostObj", post);
                if(post.originPost != null)
                    b.putString("originalPostId", post.originPost.postId);
                manager = BaseApplication.getInstance().getNetworkManager();
                manager.showView(83004, b, false);
            } else if( id == R.id.comment_container ) {
                Bundle b = new Bundle();
                // With existing comments the detail view opens with locatecomment set; with none
                // the composer view opens with type 2.
                if(post.numComment > 0) {
                    bundle.putString("postId", post.postId);
                    bundle.putSerializable("PostObj", post);
                    bundle.putBoolean("locatecomment", true);
                    manager.showView(83002, bundle, false);
                } else {
                    b.putInt("type", 2);
                    b.putString("postId", post.postId);
                    b.putSerializable("PostObj", post);
                    if(post.originPost != null)
                        b.putString("originalPostId", post.originPost.postId);
                    manager = BaseApplication.getInstance().getNetworkManager();
                    manager.showView(83004, b, false);
                }
            } else if( id == R.id.like_container ) {
                // Logged-out users are sent to view 70001 before the debounce, so their taps never
                // update lastLikeTime.
                if( DataManager.getInstance().getStore().isLoggedIn() == false ) {
                    BaseApplication.getInstance().getNetworkManager().showView(70001, null, false);
                    return;
                }

                long currentTime = System.currentTimeMillis();
                long timeInterval = currentTime - lastLikeTime;
                // Taps less than 800ms after the last accepted one are dropped; e.g. taps at 0,
                // 500 and 900ms give two calls, at 0 and 900.
                if(timeInterval < 800){
                    return;
                }
                lastLikeTime = currentTime;

                // a like unless the post is already liked
                boolean flag = false;
                if (post.liked != 1) {
                    // The view here is the like container, so the icon is found among its children
                    // and switched to the filled image at once.
                    ImageView iconImageView = (ImageView)view.findViewById(R.id.like_icon);
                    iconImageView.setImageResource(R.drawable.dynamic_approved);
                    mGoodView.setImage(R.drawable.dynamic_approved);
                    mGoodView.show(iconImageView);
                    flag = true;
                }

                // flag is true only when the post was not liked; an already liked post sends false
                // and its icon is not changed here.
                ForexApplication.getInstance2().getSocialManager().getPostManager().setLike("fdtPost", post.postId, flag, -1);
            }
        }
    }

    /**
     * Group 1 is the src value, group 3 the width digits and group 5 the height digits; e.g. <img
     * src="a.png" width="300" height="100"/> yields a.png, 300 and 100.
     */
    public static final Pattern ImagePattern = Pattern.compile(
            "<img[^<>]*?src=['\"]([^'\"]*)['\"][^<>\\w]*(width=['\"](\\d+)['\"])?[^<>\\w]*(height=['\"](\\d+)['\"])?[^<>]*/>");

    /**
     * A null list is ignored. Items are appended in place to mList, which after setData is the
     * caller's own list, and the view is then refreshed.
     */
    public void addData(List<SocialPostItem> list) {
        if( list == null) return;
        if(mList == null) {
            mList = new ArrayList<SocialPostItem>();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, which also empties a list given to setData or returned by
     * getData; with no list there is no refresh.
     */
    public void clear() {
        if( mList != null ) {
            mList.clear();
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    public List<SocialPostItem> getData() {
        return mList;
    }

    /**
     * Expects a list to be set and position within range, as getView only asks for positions below
     * getCount.
     */
    public SocialPostItem getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the list reference, null included, and refreshes; later addData calls append to
     * this same list object.
     */
    public void setData(List<SocialPostItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    private LayoutInflater getInflater(View parent) {
        if( mInflater == null ) {
            Context context = parent.getContext();
            mInflater = LayoutInflater.from(context);
        }
        if(mGoodView == null) {
            mGoodView = new GoodView(parent.getContext());
        }
        return mInflater;
    }

    /**
     * A new row is inflated only when no recycled view is given, and its holder is kept in the
     * view's tag; a recycled view reuses that holder and is rebound to the post at position.
     */
    public View getView(int position, View view, ViewGroup parent) {
        PostViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = this.getInflater(parent);
            view = inflater.inflate(R.layout.timeline_list_item, parent,false);
            holder = new PostViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PostViewHolder) view.getTag();
        }

        holder.bind(this.getItem(position));
        return view;
    }
}
