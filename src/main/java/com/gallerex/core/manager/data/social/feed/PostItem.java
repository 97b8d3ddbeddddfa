/*
 * Builds a post feed entry from JSON. Scalar fields are read with optString and optInt defaults,
 * user and symbol tags are paired from parallel id and name arrays, and a deleted post has its
 * image and message replaced. An optional originPost is parsed recursively into another PostItem.
 * When not collapsed, getContent and getPostImage read from originPost if there is one, and when
 * collapsed they use this post's own msg and image. getTitle prefers originPost whatever the flag.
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

public class PostItem implements FeedItem {
    public String type = "";
    public String postId = "";
    public String msg = "";
    public long publishTime = 0;
    public String publishTimeStr = "";
    public int enable = -1; // -1默认值, 0无效
    public String author = "";
    public String nickName = "";
    public String avatar = "";
    public String identify = "";
    public int numRepost = 0;
    public int numComment = 0;
    public int numLike = 0;
    public String title = "";
    public int status;

    /**
     * Set to null in the constructor when enable is 0, so getPostImage can return null.
     */
    public String postImage = "";

    public ArrayList<TagItem> userTags;
    public ArrayList<TagItem> symbolTags;

    private boolean collapsed = false;
    /**
     * Reposted post parsed from the nested originPost object; its collapsed flag is never set
     * here, so it stays false.
     */
    private PostItem originPost = null;

    public PostItem(JSONObject json) {
        this.type = json.optString("type");
        this.postId = json.optString("postId");
        this.msg = json.optString("msg");
        this.publishTime = json.optLong("publishTime");
        this.publishTimeStr = json.optString("publishTimeStr");
        // The explicit -1 default keeps a missing key apart from 0, which the check below treats
        // as deleted; plain optInt would mark every post without enable as deleted.
        this.enable = json.optInt("enable", -1);
        this.author = json.optString("author");
        this.nickName = json.optString("nickName");
        this.avatar = json.optString("avatar");
        this.avatar = CommonUtils.fixUrlScheme(this.avatar);
        this.identify = json.optString("identify");
        this.numRepost = json.optInt("numRepost");
        this.numComment = json.optInt("numComment");
        this.numLike = json.optInt("numLike");
        this.postImage = json.optString("postImage");
        this.title = json.optString("title");
        this.status = json.optInt("status");

        final Gson gson = new Gson();
        final Type jsonType = new TypeToken<List<String>>(){}.getType();
        // A missing array comes back as "" from optString, which Gson turns into null, leaving the
        // matching tag list empty.
        final List<String> userIds = gson.fromJson(json.optString("userIds"), jsonType);
        final List<String> userNames = gson.fromJson(json.optString("userNames"), jsonType);
        final List<String> symbolIds = gson.fromJson(json.optString("symbolIds"), jsonType);
        final List<String> symbolNames = gson.fromJson(json.optString("symbolNames"), jsonType);

        userTags = new ArrayList<>();
        // Pairs ids with names by index, with the id as key and value and the name as text. A
        // missing array or a size mismatch, say 2 ids and 3 names, yields no tags at all.
        if (userIds != null && userNames != null && userIds.size() == userNames.size()) {
            for (int i = 0, I = userIds.size(); i < I; i++) {
                TagItem tagItem = new TagItem();
                tagItem.m_strKey = userIds.get(i);
                tagItem.m_strText = userNames.get(i);
                tagItem.m_strValue = userIds.get(i);
                userTags.add(tagItem);
            }
        }

        symbolTags = new ArrayList<>();
        if (symbolIds != null && symbolNames != null && symbolIds.size() == symbolNames.size()) {
            for (int i = 0, I = symbolIds.size(); i < I; i++) {
                TagItem tagItem = new TagItem();
                tagItem.m_strKey = symbolIds.get(i);
                tagItem.m_strText = symbolNames.get(i);
                tagItem.m_strValue = symbolIds.get(i);
                symbolTags.add(tagItem);
            }
        }

        final JSONObject pJson = json.optJSONObject("originPost");
        // Only this post's fields are replaced; the nested origin runs the same check in its own
        // constructor.
        if(getEnable() == 0) {
            postImage = null;
            msg = BaseApplication.getInstance().getString(R.string.social_post_deleted);
        }
        if (pJson != null) {
            // The recursion follows the JSON, so a repost of a repost builds a chain of PostItems.
            originPost = new PostItem(pJson);
        }
    }

    @Override
    public String getPostId() {
        return this.postId;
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
        return this.msg;
    }

    @Override
    public String getTimeStr() {
        return this.publishTimeStr;
    }

    @Override
    public String getPostImage() {
        if (collapsed) {
            return postImage;
        } else{
            // 非collapsed时，有原文章则显示原文章的postImage
            return (originPost != null) ? originPost.getPostImage() : postImage;
        }
    }

    @Override
    public String getContent() {
        if (collapsed) {
            return msg;
        } else {
            // Uses the origin's raw msg through getComment, not its getContent, so this does not
            // recurse. Without an origin it returns "%-20s" applied to "", which is a string of 20
            // spaces.
            return (originPost != null) ? originPost.getComment() :  String.format("%-20s", "");
        }
    }

    @Override
    public String getTitle() {
        // Reads the origin's title field directly, one level only, and ignores the collapsed flag.
        return originPost != null ? originPost.title : title;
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
        return enable;
    }
}
