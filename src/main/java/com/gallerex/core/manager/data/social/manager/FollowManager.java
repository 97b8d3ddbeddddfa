/*
 * Sends follow, unfollow and fan-request calls through Retrofit's SocialApi and reports each
 * outcome as a FollowResult on the event bus, tagged with the target user id and the mode that was
 * attempted. On success each call first rewrites cached notification text so the stored follow
 * flag for that user matches the new state, and only then posts the result. follow() is the
 * dispatcher: free and premium modes both go to followUser, and every other mode goes to
 * unfollowUser.
 */
package com.gallerex.core.manager.data.social.manager;

import com.f.net.RequestManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.thridparty.im.Data.Custom.NotificationMessage;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.SocialApi;
import com.gallerex.web.manager.WebManager;
import com.gallerex.web.manager.data.request.FollowUser;

import java.net.URLEncoder;

/**
 * Handle follow API from request
 */
public class FollowManager extends WebManager {
    public static class FollowResult {
        public SocialManager.ResultState status;
        public String userId;
        public FollowMode mode;

        public FollowResult(SocialManager.ResultState status, String userId, FollowMode mode) {
            this.status = status;
            this.userId = userId;
            this.mode = mode;
        }
    }

    /**
     * Follow states paired with the string codes sent to the server; INVITE has the same code "1"
     * as FREEFOLLOW.
     */
    public enum FollowMode {
        UNFOLLOW("0"),
        FREEFOLLOW("1"),
        PREMIUMFOLLOW("2"),
        INVITE("1");

        String m_strValue;

        FollowMode(String value) {
            m_strValue = value;
        }

        /**
         * Because "1" is checked as FREEFOLLOW, this never returns INVITE; null and unknown codes
         * fall back to UNFOLLOW, e.g. "3" gives UNFOLLOW.
         */
        public static FollowMode getFollowMode(String value) {
            if (value == null) return UNFOLLOW;
            else if (value.equals("2")) return PREMIUMFOLLOW;
            else if (value.equals("1")) return FREEFOLLOW;

            return UNFOLLOW;
        }

        public String getValue() {
            return m_strValue;
        }
    }

    protected RequestManager requestClient;

    public FollowManager(RequestManager client) {
        requestClient = client;
    }

    /**
     * Replaces the text "userid=<id>&UserFollowed=<old>" with the same text carrying the new flag,
     * taking the old flag to be the opposite of follow; e.g. following id 42 turns
     * "userid=42&UserFollowed=false" into "userid=42&UserFollowed=true". The id is URL-encoded
     * before it goes into both strings.
     */
    private static void updateFollowCache(String userId, boolean follow) {
        String before, after;
        String encodeId = URLEncoder.encode(userId);
        before = "userid=" + encodeId + "&UserFollowed=" + !follow;
        after = "userid=" + encodeId + "&UserFollowed=" + follow;
        ForexApplication.getInstance2().getImManager().getMessageManager().replaceNotificationText(before, after);
    }

    /**
     * Sends a fan request from the current user to userId. Success also marks userId as followed
     * in the notification cache and reports mode INVITE.
     */
    public void askForFans(final String userId) {
        String currentUserId = ForexApplication.getInstance2().getCurrentUserId();
        createRetrofit().create(SocialApi.class).askForFans(currentUserId, userId)
                .enqueue(new MetaJsonCallback("/jsocial/askForFans") {
                    public void handleResponse(String response) {
                        updateFollowCache(userId, true);

                        FollowResult result = new FollowResult(SocialManager.ResultState.SUCCESS, userId, FollowMode.INVITE);
                        FollowManager.this.getEventBus().post(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        FollowManager.this.getEventBus().post(new FollowResult(SocialManager.ResultState.ERROR, userId, FollowMode.INVITE));
                    }

                    @Override
                    public void onSuccess(String o) {
                        handleResponse((String) o);
                    }
                });
    }

    public void follow(String userId, FollowMode mode) {
        follow(userId, mode, null);
    }

    /**
     * Only FREEFOLLOW and PREMIUMFOLLOW lead to a follow request; UNFOLLOW and INVITE both send an
     * unfollow.
     */
    public void follow(String userId, FollowMode mode, NotificationMessage message) {
        if (mode == FollowMode.FREEFOLLOW
                || mode == FollowMode.PREMIUMFOLLOW) {
            followUser(userId);
        } else {
            unfollowUser(userId);
        }
    }


    /**
     * Success always reports FREEFOLLOW, even when the caller asked for PREMIUMFOLLOW, since
     * follow() routes both modes here. An error posts ERROR and leaves the notification cache
     * untouched.
     */
    public void followUser(final String userId) {
        FollowUser request = new FollowUser();
        request.setFollowingUserId(userId);
        createRetrofit().create(SocialApi.class).followUser(request).enqueue(new MetaJsonCallback("/jsocial/follow") {
            public void handleResponse(String response) {
                updateFollowCache(userId, true);

                FollowResult result = new FollowResult(SocialManager.ResultState.SUCCESS, userId, FollowMode.FREEFOLLOW);
                FollowManager.this.getEventBus().post(result);
            }

            @Override
            public void onError(Throwable e) {
                FollowManager.this.getEventBus().post(new FollowResult(SocialManager.ResultState.ERROR, userId, FollowMode.FREEFOLLOW));
            }

            @Override
            public void onSuccess(String o) {
                handleResponse((String) o);
            }
        });

    }

    /**
     * An error posts ERROR with mode UNFOLLOW and leaves the notification cache untouched.
     */
    public void unfollowUser(final String userId) {
        FollowUser request = new FollowUser();
        request.setFollowingUserId(userId);
        createRetrofit().create(SocialApi.class).unfollowUser(request).enqueue(new MetaJsonCallback("/jsocial/unfollow") {
            public void handleResponse(String response) {
                updateFollowCache(userId, false);

                FollowResult result = new FollowResult(SocialManager.ResultState.SUCCESS, userId, FollowMode.UNFOLLOW);
                FollowManager.this.getEventBus().post(result);
            }

            @Override
            public void onError(Throwable e) {
                FollowManager.this.getEventBus().post(new FollowResult(SocialManager.ResultState.ERROR, userId, FollowMode.UNFOLLOW));
            }

            @Override
            public void onSuccess(String o) {
                handleResponse((String) o);
            }
        });

    }
}
