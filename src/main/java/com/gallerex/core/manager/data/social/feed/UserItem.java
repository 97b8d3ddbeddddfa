/*
 * Feed entry describing a user rather than content, parsed from a flat JSONObject. Content getters
 * return null, isUser returns true and the collapsed setter does nothing. toSocialUser copies the
 * fields into a SocialUser.
 */
package com.gallerex.core.manager.data.social.feed;

import com.gallerex.common.CommonUtils;
import com.gallerex.core.manager.data.social.SocialUser;
import com.gallerex.core.manager.data.social.TagItem;

import java.util.List;

import org.json.JSONObject;

public class UserItem implements FeedItem {
    public String userId = "";
    public String userName = "";
    public String avatar = "";
    public long time = 0;
    public String timeStr = "";
    public String identify = "";
    /**
     * Read from the isFollowing key; optInt yields 0 when it is absent.
     */
    public int following;
    public int status;

    public UserItem(JSONObject json) {
        this.userId = json.optString("userId");
        this.userName = json.optString("userName");
        this.avatar = json.optString("avatar");
        this.avatar = CommonUtils.fixUrlScheme(this.avatar);
        this.time = json.optLong("time");
        this.timeStr = json.optString("timeStr");
        this.following = json.optInt("isFollowing");
        this.status = json.optInt("status");
        this.identify = json.optString("identify");
    }

    @Override
    public String getPostId() {
        // Returns null, where EMPTY and CommentItem return "", so code handling any FeedItem must
        // check for null.
        return null;
    }

    @Override
    public void setCollapsed(boolean set) {

    }

    @Override
    public String getAvatar() {
        return this.avatar;
    }

    @Override
    public String getNickName() {
        return this.userName;
    }

    @Override
    public String getIdentify() {
        return this.identify;
    }

    @Override
    public String getAuthor() {
        // The user id stands in as the author.
        return this.userId;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public String getTimeStr() {
        return this.timeStr;
    }

    @Override
    public String getPostImage() {
        return null;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isCollapsed() {
        return false;
    }

    @Override
    public List<TagItem> getUserTags() {
        // Null rather than an empty list, unlike PostItem and CommentItem, whose tag lists are
        // never null.
        return null;
    }

    @Override
    public List<TagItem> getSymbolTags() {
        return null;
    }

    @Override
    public boolean isUser() {
        return true;
    }

    @Override
    public int getFollowing() {
        return following;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getEnable() {
        // Fixed at 1, so a user row never takes the deleted (0) or missing (-1) paths used for
        // posts.
        return 1;
    }

    public SocialUser toSocialUser() {
        SocialUser socialUser = new SocialUser();
        socialUser.identify = identify;
        socialUser.userid = userId;
        socialUser.username = userName;
        socialUser.servingUrl = avatar;
        // The int flag is stored as its decimal string, so 1 becomes "1".
        socialUser.isfollowing = String.valueOf(following);
        return socialUser;
    }
}
