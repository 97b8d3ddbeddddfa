package com.gallerex.web.manager.data.request;

/**
 * Body of a follow / unfollow request.
 */
public class FollowUser {
    private String following_userid;

    public void setFollowingUserId(String userId) {
        following_userid = userId;
    }
}
