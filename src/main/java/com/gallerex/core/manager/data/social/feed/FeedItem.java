/*
 * Common read interface for feed entries, implemented by PostItem, CommentItem and UserItem, which
 * lets one list hold posts, comments and users. Implementations switch what getContent and
 * getPostImage return on the flag set by setCollapsed, and isUser tells user rows apart from
 * content rows. ItemType pairs names with lowercase strings, and EMPTY is a neutral instance.
 */
package com.gallerex.core.manager.data.social.feed;

import com.gallerex.core.manager.data.social.TagItem;

import java.util.Collections;
import java.util.List;

public interface FeedItem {
    String getPostId();
    void setCollapsed(boolean set);
    String getAvatar();
    String getNickName();
    String getIdentify();
    String getAuthor();
    String getComment();
    String getTimeStr();
    String getPostImage();
    String getContent();
    String getTitle();
    boolean isCollapsed();
    List<TagItem> getUserTags();
    List<TagItem> getSymbolTags();
    boolean isUser();
    int getFollowing();
    int getStatus();
    int getEnable();

    /**
     * Each constant carries a lowercase string, "post" or "comment", which getValue returns.
     */
    public enum ItemType {
        Post("post"),
        Comment("comment");

        private String value;
        ItemType(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Shared stateless placeholder: strings are "", numbers and flags are 0 or false, and
     * setCollapsed does nothing, so isCollapsed stays false. getEnable returns 0 here, the value
     * PostItem treats as deleted, while CommentItem returns -1 when it has no post.
     */
    public static final FeedItem EMPTY = new FeedItem() {
        @Override
        public String getPostId() {
            return "";
        }

        @Override
        public void setCollapsed(boolean set) {
        }

        @Override
        public String getAvatar() {
            return "";
        }

        @Override
        public String getNickName() {
            return "";
        }

        @Override
        public String getIdentify() {
            return "";
        }

        @Override
        public String getAuthor() {
            return "";
        }

        @Override
        public String getComment() {
            return "";
        }

        @Override
        public String getTimeStr() {
            return "";
        }

        @Override
        public String getPostImage() {
            return "";
        }

        @Override
        public String getContent() {
            return "";
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public boolean isCollapsed() {
            return false;
        }

        @Override
        public List<TagItem> getUserTags() {
            // Collections.emptyList is immutable, so adding to the result throws
            // UnsupportedOperationException.
            return Collections.emptyList();
        }

        @Override
        public List<TagItem> getSymbolTags() {
            return Collections.emptyList();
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
            return 0;
        }

        @Override
        public int getEnable() {
            return 0;
        }
    };
}
