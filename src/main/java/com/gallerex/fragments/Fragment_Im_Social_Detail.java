/*
 * Lists social notifications of one kind, chosen by an int argument: mentions, comments, likes or
 * follow requests. The static show helpers put that index in a bundle and open view 70024.
 * onCreate maps the index to a SocialApi subclass and a title. The loader calls that api
 * synchronously, parses the JSON page into post, comment or user items, and stores the returned
 * label as the cursor for the next page. DataAdapter renders each item through DataViewHolder,
 * whose clicks open posts or timelines or send follow changes; FollowManager results arrive in
 * onEvent while the fragment is resumed and show a toast.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.adapter.ViewHolderListAdapter;
import com.gallerex.timeline.TimelineAdapter;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.social.feed.CommentItem;
import com.gallerex.core.manager.data.social.feed.FeedItem;
import com.gallerex.core.manager.data.social.feed.PostItem;
import com.gallerex.core.manager.data.social.feed.UserItem;
import com.gallerex.core.manager.data.social.manager.FollowManager;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.util.BaseAsyncLoader;
import com.gallerex.util.PromptToast;
import com.gallerex.util.TitleBarHelper;
import com.gallerex.util.UserIdentityIcon;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.web.manager.WebManager;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Im_Social_Detail extends ListPageFragment {
    /**
     * Key for the list kind; its value must be one of the SHOW_ constants below for onCreate to
     * pick an api.
     */
    private static final String KEY_INDEX = "key.index";
    private static final int SHOW_AT = 0;
    private static final int SHOW_COMMENT = 1;
    private static final int SHOW_LIKE = 2;
    private static final int SHOW_FOLLOW = 3;

    private int mTitleStringRes = 0;
    private int mEmptyStringRes = 0;
    private SocialApi mSocialApi;

    @Override
    protected int getLoadingMessage() {
        return R.string.loading_more;
    }

    /**
     * Every list kind opens the same view 70024 and differs only by this index in the arguments.
     */
    private static void show(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INDEX, index);
        BaseApplication.getInstance().getNetworkManager()
                .showView(70024, bundle, false);
    }

    public static void showAtMeList() {
        show(SHOW_AT);
    }

    public static void showCommentList() {
        show(SHOW_COMMENT);
    }

    public static void showLikeList() {
        show(SHOW_LIKE);
    }

    public static void showFollowList() {
        show(SHOW_FOLLOW);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.im_social_center_detail;
    }

    @Override
    public void loginOK() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 for a missing key, which selects SHOW_AT.
            final int type = bundle.getInt(KEY_INDEX);
            mEmptyStringRes = R.string.no_content;
            switch (type) {
                case SHOW_AT:
                    mSocialApi = new SocialApiAt();
                    mTitleStringRes = R.string.at_me;
                    break;

                case SHOW_COMMENT:
                    mSocialApi = new SocialApiComment();
                    mTitleStringRes = R.string.comment;
                    break;

                case SHOW_LIKE:
                    mSocialApi = new SocialApiLike();
                    mTitleStringRes = R.string.likes;
                    break;

                case SHOW_FOLLOW:
                    mSocialApi = new SocialApiFollow();
                    mTitleStringRes = R.string.follow;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public Loader<List<FeedItem>> onCreateLoader(int id, Bundle args) {
        // The loader shares mSocialApi with the fragment, so the cursor it advances persists
        // across loads of the same list.
        return new DataLoader(getActivity(), mSocialApi);
    }

    @Override
    protected ViewHolderListAdapter createAdapter(List items) {
        return new DataAdapter(getActivity(), items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_social_center_detail, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ForexApplication.getInstance2().getSocialManager().getFollowManager()
                .getEventBus().register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        ForexApplication.getInstance2().getSocialManager().getFollowManager()
                .getEventBus().unregister(this);
    }
    /**
     * Called through the FollowManager bus registered in onResume; only successful results show a
     * toast, reading "followed" for FREEFOLLOW and "cancelled" for any other mode.
     */
    public void onEvent(FollowManager.FollowResult event) {
        if (event.status == SocialManager.ResultState.SUCCESS) {
            if (event.mode == FollowManager.FollowMode.FREEFOLLOW)
                PromptToast.showResultMessage(R.string.others_page_followed,
                        true);
            else
                PromptToast.showResultMessage(
                        R.string.toast_cancel_follow, true);
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleBarHelper.setupTitleBar(view, mTitleStringRes);
        setEmptyText(mEmptyStringRes);
        // Clearing the cursor makes the next load request the first page; the loader sets the
        // cursor again after each fully parsed page.
        mSocialApi.setLastRecordTimeStamp(null);
    }


    /**
     * Adapter over FeedItem rows, each inflated from im_social_center_detail_item and bound by a
     * DataViewHolder.
     */
    public static class DataAdapter extends ViewHolderListAdapter<FeedItem> {
        public DataAdapter(Activity activity, Collection<Item> items) {
            super(activity);
            setItems(items);
        }

        @Override
        public ViewHolder<FeedItem> createViewHolder(View root) {
            return new DataViewHolder(root);
        }

        @Override
        public int getItemLayout() {
            return R.layout.im_social_center_detail_item;
        }
    }

    public static class DataLoader extends BaseAsyncLoader<List<FeedItem>> {
        private boolean isLast = false;
        private String lastRecordTimeStamp = null;
        SocialApi api;

        public DataLoader(Context context, SocialApi socialApi) {
            super(context);
            api = socialApi;
        }

        @Override
        public List<FeedItem> loadInBackground() {
            List<FeedItem> items = new ArrayList<FeedItem>();
            LogUtils.error("dev", api.getClass().getSimpleName() + ",timestamp:" + (api.getLastRecordTimeStamp() == null ? "null" : api.getLastRecordTimeStamp()));
            String json = api.execute();
            LogUtils.error("dev", api.getClass().getSimpleName() + ",response:" + json);

            // Any exception during parsing, including a missing data object or list, ends the loop
            // and returns the items added so far. The cursor is written only after the whole list
            // parses, so a failed page is requested again with the same timestamp.
            try {
                JSONObject response = new JSONObject(json);

                JSONObject data = response.optJSONObject("data");
                // The label is the paging cursor, sent back as the timestamp parameter of the next
                // request.
                lastRecordTimeStamp = data.optString("label");

                isLast = data.optBoolean("isLast");
                JSONArray dataList = data.optJSONArray("list");

                for (int i = 0, iCnt = dataList.length(); i < iCnt; ++i) {
                    JSONObject jsonObject = dataList.getJSONObject(i);
                    FeedItem item = FeedItem.EMPTY;
                    String type = jsonObject.optString("type");

                    // Items whose type matches neither the Post nor the Comment value, including
                    // items with no type, are parsed as users.
                    if (FeedItem.ItemType.Post.getValue().equals(type)) {
                        item = new PostItem(jsonObject);
                    } else if (FeedItem.ItemType.Comment.getValue().equals(type)) {
                        item = new CommentItem(jsonObject);
                    } else {
                        item = new UserItem(jsonObject);
                    }

                    // Only the like list marks items collapsed, which makes the view holder show
                    // the like icon and hide the comment text.
                    item.setCollapsed(api.isLike());

                    items.add(item);
                }
                api.setLastRecordTimeStamp(lastRecordTimeStamp);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return items;
        }
    }

    /**
     * Finder-based fields are initialized after super(view) returns, so they depend on the base
     * constructor having set up finder for this row view.
     */
    static class DataViewHolder extends ViewHolderListAdapter.ViewHolder<FeedItem> {
        TextView authorName = finder.findTextView(R.id.tv_username);
        TextView content = finder.findTextView(R.id.tv_comment);
        TextView date = finder.findTextView(R.id.tv_date);
        ImageView like = finder.findImageView(R.id.iv_like);
        FDTImageView originImage = (FDTImageView) finder.findView(R.id.fiv_content);
        TextView originText = (TextView) finder.findView(R.id.tv_content);
        FDTImageView avatar = (FDTImageView) finder.findView(R.id.iv_avatar);
        ImageView identify = (ImageView) finder.findView(R.id.iv_identify);

        View containerAvatar;
        View containerContent;
        View containerOriginContent;
        View addFollow, followed;

        public DataViewHolder(View view) {
            super(view);

            containerAvatar = view.findViewById(R.id.container_avatar);
            containerContent = view.findViewById(R.id.container_content);
            containerOriginContent = view.findViewById(R.id.container_origin_content);
            addFollow = view.findViewById(R.id.add_follow);
            followed = view.findViewById(R.id.followed);

        }

        /**
         * Opens view 83002 on the given post with locatecomment set to true.
         */
        void showOriginPost(String postID) {
            Bundle data = new Bundle();
            data.putString("postId", postID);
            data.putBoolean("locatecomment", true);
            ForexApplication.getInstance2().getNetworkManager()
                    .showView(83002, data, false);
        }

        void showTimeLine(String userId) {
            Bundle data = new Bundle();
            data.putString("userid", userId);
            ForexApplication.getInstance2().getNetworkManager()
                    .showView(83005, data, false);
        }

        // Cuts the message off at the first embedded image
        private String removeImageContent(String message) {
            if (!TextUtils.isEmpty(message)) {
                Matcher m = TimelineAdapter.ImagePattern.matcher(message);
                // When the first match starts at index 6, the result is the first 6 characters;
                // text without a match is returned unchanged.
                if (m.find()) {
                    int start = m.start();
                    m.end();
                    message = message.substring(0, start);
                }
            }
            return message;
        }

        /**
         * Fills one row. User items show a follow state and follow buttons; other items show the
         * comment and a click target for the original post. Every row opens the author's timeline
         * from the avatar.
         */
        @Override
        public void setData(final FeedItem data) {
            setAvatar(data.getAvatar());
            UserIdentityIcon.setUserIdentityIcon(identify, data.getIdentify());
            authorName.setText(data.getNickName());
            date.setText(data.getTimeStr());
            String imageUrl = data.getTitle();
            // The origin text uses the original post's title and falls back to its content when
            // that is null or empty.
            String msg = TextUtils.isEmpty(imageUrl) ? data.getContent() : imageUrl;

            setOriginContent(data.getPostImage(), msg);
            like.setVisibility(data.isCollapsed() ? View.VISIBLE : View.GONE);

            // User rows hide the origin content that setOriginContent just laid out and show a
            // status line: 1 is an add-friend invitation, 2 is a follow notice, and anything else
            // is blank.
            if (data.isUser()) {
                originImage.setVisibility(View.GONE);
                originText.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                if (data.getStatus() == 1) {
                    content.setText(R.string.account_profile_invite_add_friend_title);
                } else if (data.getStatus() == 2) {
                    content.setText(R.string.social_post_follow_you);
                } else {
                    content.setText("");
                }
                // A following value of 0 shows the follow button; any other value shows the
                // followed state.
                if (data.getFollowing() == 0) {
                    addFollow.setVisibility(View.VISIBLE);
                    followed.setVisibility(View.GONE);
                } else {
                    addFollow.setVisibility(View.GONE);
                    followed.setVisibility(View.VISIBLE);
                }
                // Both buttons swap visibility at once, before FollowManager reports a result, and
                // call follow with the author's id.
                addFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        addFollow(data.getAuthor());
                        followed.setVisibility(View.VISIBLE);
                    }
                });

                followed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        unFollow(data.getAuthor());
                        addFollow.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Collapsed items, which come only from the like list, show no comment text.
                if (data.isCollapsed()) {
                    content.setVisibility(View.GONE);
                } else {
                    setMessage(data);
                }

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 1 opens the post; any other status shows the post-deleted toast
                        // instead.
                        if (data.getStatus() == 1)
                            showOriginPost(data.getPostId());
                        else
                            PromptToast.showToast(R.string.postdetail_post_delete, Toast.LENGTH_SHORT);

                    }
                };
                containerContent.setOnClickListener(onClickListener);
                containerOriginContent.setOnClickListener(onClickListener);
            }

            containerAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimeLine(data.getAuthor());
                }
            });
        }

        void addFollow(String authorID) {
            ForexApplication.getInstance2().getSocialManager().getFollowManager()
                    .follow(authorID, FollowManager.FollowMode.FREEFOLLOW);
        }

        void unFollow(String authorID) {
            ForexApplication.getInstance2().getSocialManager().getFollowManager()
                    .follow(authorID, FollowManager.FollowMode.UNFOLLOW);
        }

        /**
         * Cuts the comment at its first embedded image, then adds spans for @ user tags and $
         * symbol tags before showing it; an empty remainder hides the view.
         */
        void setMessage(FeedItem data) {
            String message = data.getComment();
            message = removeImageContent(message);
            if (!CommonUtils.StringChecks.isNullOrEmpty(message)) {
                content.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(message);
                CommonUtils.addTagSpans(ss, message, "@", data.getUserTags(), null);
                CommonUtils.addTagSpans(ss, message, "$", data.getSymbolTags(), null);
                content.setText(ss);
            } else {
                content.setVisibility(View.GONE);
            }
        }

        /**
         * A null url is replaced by an empty string, so Uri.parse is never passed null.
         */
        void setAvatar(String url) {
            if (TextUtils.isEmpty(url))
                url = "";
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageURI(Uri.parse(url));
        }

        /**
         * An image url wins over text. With one, only the image shows; without one, the text is
         * cut at its first embedded image and shown only if anything is left.
         */
        void setOriginContent(String imgUrl, String msg) {
            if (!CommonUtils.StringChecks.isNullOrEmpty(imgUrl)) {
                originImage.setVisibility(View.VISIBLE);
                originImage.setImageUrl(imgUrl, 100);
                originText.setVisibility(View.GONE);
            } else {
                msg = removeImageContent(msg);
                if (!CommonUtils.StringChecks.isNullOrEmpty(msg)) {
                    originText.setVisibility(View.VISIBLE);
                    originText.setText(msg);
                } else {
                    originText.setVisibility(View.GONE);
                }

                originImage.setVisibility(View.GONE);
            }
        }

    }

    public static class Item {
        public String id;
        public String name;

        public Item(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Each list kind supplies only its Retrofit call; this base holds the paging cursor shared
     * with DataLoader and a service built per instance from WebManager.createRetrofit.
     */
    public static abstract class SocialApi {
        private String lastRecordTimestamp = null;
        private com.gallerex.web.manager.SocialApi interfaceSocial = WebManager.createRetrofit().create(com.gallerex.web.manager.SocialApi.class);

        public abstract Call<String> requestMethod();

        public String execute() {
            // Falls back to "{}" when the call throws IOException or the response is null or not
            // successful; the loader then finds no "data" and returns an empty list.
            Call<String> request = requestMethod();
            Response<String> response = null;
            try {
                // Call.execute is synchronous, so execute belongs on a background thread such as
                // the loader's loadInBackground.
                response = request.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null && response.isSuccessful()) {
                return response.body();
            }
            return "{}";
        }

        public com.gallerex.web.manager.SocialApi getInterfaceSocial() {
            return interfaceSocial;
        }

        public String getLastRecordTimeStamp() {
            return lastRecordTimestamp;
        }

        public void setLastRecordTimeStamp(String timeStamp) {
            this.lastRecordTimestamp = timeStamp;
        }

        /**
         * Defaults used by the mention and comment lists; SocialApiLike overrides isLike, which
         * the loader copies into each item's collapsed flag.
         */
        public boolean isLike() {
            return false;
        }

        public boolean isFollow() {
            return false;
        }
    }

    /**
     * The four subclasses differ only in the endpoint they call; each requests 10 items per page
     * with the current cursor, which is null for the first page.
     */
    public static class SocialApiAt extends SocialApi {

        @Override
        public Call<String> requestMethod() {
            return getInterfaceSocial().getAtUserList(10, getLastRecordTimeStamp());
        }
    }

    public static class SocialApiComment extends SocialApi {

        @Override
        public Call<String> requestMethod() {
            return getInterfaceSocial().getCommentUserList(10, getLastRecordTimeStamp());
        }
    }

    public static class SocialApiLike extends SocialApi {

        @Override
        public Call<String> requestMethod() {
            return getInterfaceSocial().getLikeUserList(10, getLastRecordTimeStamp());
        }

        @Override
        public boolean isLike() {
            return true;
        }
    }

    public static class SocialApiFollow extends SocialApi {

        @Override
        public Call<String> requestMethod() {
            return getInterfaceSocial().getUserRequestFollowingList(10, getLastRecordTimeStamp());
        }

        @Override
        public boolean isFollow() {
            return true;
        }
    }
}
