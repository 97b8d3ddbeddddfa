/*
 * Builds a comment feed entry from a JSONObject in one pass. Scalar fields are copied with
 * optString and optInt defaults, and user and symbol tags are paired from parallel id and name
 * arrays. The optional commentPost and replyComment objects become a nested PostItem and a
 * ReplyComment. After construction only the collapsed flag changes, through setCollapsed. That
 * flag decides what getContent and getPostImage show: the comment's own text when collapsed,
 * otherwise the replied-to comment or the post.
 */
package com.gallerex.core.manager.data.social.feed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.TagItem;
import com.gallerex.forex.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A comment feed entry. post is set only when the JSON carries commentPost; without it getPostId
 * and getEnable give what a post with no fields would ("" and -1).
 */
public class CommentItem implements FeedItem{
    public String itemType = "";
    public String commentId = "";
    public String comment = "";
    public long commentTime = 0;
    public String timeStr = "";

    public String author = "";
    public String nickName = "";
    public String avatar = "";
    public String identify;
    public int status;

    public ReplyComment replyComment = null;
    /**
     * Text and enable flag of the comment being replied to; enable starts at 1, but the
     * constructor always overwrites it from JSON.
     */
    private static class ReplyComment {
        public String text;
        public int enable = 1;
    }

    public ArrayList<TagItem> userTags;
    public ArrayList<TagItem> symbolTags;

    private PostItem post; // 评论被回复的原文章
    private boolean collapsed = false;

    public CommentItem (JSONObject json){
        this.itemType = json.optString("type");
        this.commentId = json.optString("commentId");
        this.comment = json.optString("comment");
        this.commentTime = json.optLong("commentTime");
        this.timeStr = json.optString("timeStr");
        this.author = json.optString("author");
        this.nickName = json.optString("nickName");
        this.avatar = json.optString("avatar");
        this.avatar = CommonUtils.fixUrlScheme(this.avatar);
        this.identify = json.optString("identify");
        this.status = json.optInt("status");

        final Gson gson = new Gson();
        // The TypeToken makes Gson return a List<String>. optString yields "" for a missing key
        // and Gson gives null for empty input, so an absent array leaves the list null.
        final Type jsonType = new TypeToken<List<String>>(){}.getType();
        final List<String> userIds = gson.fromJson(json.optString("userIds"), jsonType);
        final List<String> userNames = gson.fromJson(json.optString("userNames"), jsonType);
        final List<String> symbolIds = gson.fromJson(json.optString("symbolIds"), jsonType);
        final List<String> symbolNames = gson.fromJson(json.optString("symbolNames"), jsonType);

        userTags = new ArrayList<TagItem>();
        // Ids and names are paired by index: the id is both key and value, and the name is the
        // text. A missing array or a length mismatch drops every tag, so 3 ids with 2 names leave
        // userTags empty rather than partial.
        if (userIds != null && userNames != null && userIds.size() == userNames.size()) {
            for (int i = 0, I = userIds.size(); i < I; i++) {
                TagItem tagItem = new TagItem();
                tagItem.m_strKey = userIds.get(i);
                tagItem.m_strText = userNames.get(i);
                tagItem.m_strValue = userIds.get(i);
                userTags.add(tagItem);
            }
        }

        symbolTags = new ArrayList<TagItem>();
        if (symbolIds != null && symbolNames != null && symbolIds.size() == symbolNames.size()) {
            for (int i = 0, I = symbolIds.size(); i < I; i++) {
                TagItem tagItem = new TagItem();
                tagItem.m_strKey = symbolIds.get(i);
                tagItem.m_strText = symbolNames.get(i);
                tagItem.m_strValue = symbolIds.get(i);
                symbolTags.add(tagItem);
            }
        }

        final JSONObject pJson = json.optJSONObject("commentPost");
        if (pJson != null) {
            post = new PostItem(pJson);
            // PostItem treats enable 0 as a deleted post, so its image is cleared and its message
            // becomes the deleted-post string.
            if(post.getEnable() == 0) {
                post.postImage = null;
                post.msg = BaseApplication.getInstance().getString(R.string.social_post_deleted);
            }
        }

        final JSONObject replyCommentJson = json.optJSONObject("replyComment");
        if (replyCommentJson != null) {
            replyComment = new ReplyComment();
            replyComment.text = replyCommentJson.optString("comment");
            // optInt gives 0 when enable is absent, so a replyComment object without that key is
            // shown as a deleted comment.
            replyComment.enable = replyCommentJson.optInt("enable");
            if(replyComment.enable == 0) {
                replyComment.text = BaseApplication.getInstance().getResources().getString(R.string.social_comment_deleted);
            }
        }
    }

    @Override
    public String getPostId() {
        return post != null ? post.getPostId() : "";
    }

    @Override
    public void setCollapsed(boolean set) {
        this.collapsed = set;
    }

    @Override
    public String getAvatar() {
        return this.avatar;
    }

    @Override
    public String getNickName() {
        return this.nickName;
    }

    @Override
    public String getIdentify() {
        return this.identify;
    }

    @Override
    public String getAuthor() {
        return this.author;
    }

    @Override
    public String getComment() {
        return this.comment;
    }

    @Override
    public String getTimeStr() {
        return this.timeStr;
    }

    @Override
    public String getPostImage() {
        // Null when collapsed, when this replies to a comment, or when there is no post. Otherwise
        // the post's own getPostImage runs with its collapsed flag still false, so a post that
        // reposts another yields the origin's image.
        return collapsed || replyComment != null || post == null ? null : post.getPostImage();
    }

    @Override
    public String getContent() {
        // When expanded, the order is reply text, then the post's msg, then "". For example, a
        // reply whose enable is 0 gives the deleted-comment string even when a post exists.
        return collapsed ? comment : (replyComment == null) ? (post != null ? post.getComment() : "") : replyComment.text; // display reply comment first
    }

    @Override
    public String getTitle() {
        // PostItem.getTitle returns its originPost's title when it has one, so a comment on a
        // repost shows the reposted title.
        return post != null ? post.getTitle() : "";
    }

    @Override
    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public List<TagItem> getUserTags() {
        return userTags;
    }

    @Override
    public List<TagItem> getSymbolTags() {
        return symbolTags;
    }

    @Override
    public boolean isUser() {
        return false;
    }

    @Override
    public int getFollowing() {
        return 0;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getEnable() {
        return post != null ? post.getEnable() : -1;
    }
}
