/*
 * Retrofit service for social features: followers and followings, walls, feeds and post search,
 * chatrooms, posts, comments, likes, follows and profile updates. The /social/v3 and /im calls
 * send form fields. Most /jsocial calls either send a request body through Retrofit's converter,
 * as a typed object or a HashMap, or are GETs with query parameters. List calls page in one of
 * three ways: offset and hits strings, page and pageSize ints, or an int limit with a label.
 */
package com.gallerex.web.manager;

import com.gallerex.web.manager.data.request.FollowUser;
import com.gallerex.web.manager.data.request.QueryCreateComment;
import com.gallerex.web.manager.data.request.QueryCreatePost;
import com.gallerex.web.manager.data.request.UserProfile;

import java.util.HashMap;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SocialApi {

    /**
     * Followers and followings use separate paths, and both name the subject user in
     * target_userid.
     */
    @FormUrlEncoded
    @POST(value = "/social/v3/getUserFollowers")
    Call<String> getUserFollowers(@Field(value = "target_userid") String userid);

    @FormUrlEncoded
    @POST(value = "/social/v3/getUserFollowings")
    Call<String> getUserFollowings(@Field(value = "target_userid") String userid);

    /**
     * Offset and hits are sent as strings, and target_userid picks whose wall is returned.
     */
    @FormUrlEncoded
    @POST(value = "/social/v3/getUserWall")
    Call<String> getUserWall(@Field(value = "offset") String offset,
                             @Field(value = "hits") String hits,
                             @Field(value = "target_userid") String target_userid);

    /**
     * Uses the same offset and hits paging as getUserWall, with the search text in query.
     */
    @FormUrlEncoded
    @POST(value = "/social/v3/searchPost")
    Call<String> searchPost(@Field(value = "offset") String offset,
                            @Field(value = "hits") String hits,
                            @Field(value = "query") String query);

    /**
     * Uses the same paging, plus a groupid field.
     */
    @FormUrlEncoded
    @POST(value = "/social/v3/getFeed")
    Call<String> getSocialFeed(@Field(value = "offset") String offset,
                               @Field(value = "hits") String hits,
                               @Field(value = "groupid") String groupid);

    /**
     * The chatroom calls use /im paths and name the room in roomId.
     */
    @FormUrlEncoded
    @POST(value = "/im/enterChatroom")
    Call<String> enterChatroom(@Field(value = "roomId") String roomId);

    /**
     * Pages by int page and pageSize and also sends a nick field.
     */
    @FormUrlEncoded
    @POST(value = "/im/getChatRoomMembers")
    Call<String> getChatRoomMembers(@Field(value = "roomId") String roomId,
                                    @Field(value = "page") int page,
                                    @Field(value = "pageSize") int pageSize,
                                    @Field(value = "nick") String nick);

    /**
     * A POST with no parameters and no body.
     */
    @POST(value = "/im/chatroomList")
    Call<String> getChatroomList();

    /**
     * Posting and reposting send the same QueryCreatePost body to different paths.
     */
    @POST(value = "/jsocial/post/posting")
    Call<String> createPost(@Body QueryCreatePost po);

    @POST(value = "/jsocial/post/rePost")
    Call<String> repost(@Body QueryCreatePost po);

    /**
     * Sends the comment as a QueryCreateComment body.
     */
    @POST(value = "/jsocial/universalComment/post")
    Call<String> postComment(@Body QueryCreateComment po);

    /**
     * Unlike the form-encoded v3 calls, this one sends the profile as a UserProfile request body.
     */
    @POST(value = "/user/v3/setUserProfile")
    Call<String> setUserProfile(@Body UserProfile profile);

    /**
     * The /jsocial post-list GETs page by an int limit and a label string; some also take a target
     * user or symbol.
     */
    @GET(value = "/jsocial/post/getFeed")
    Call<String> getPostFeed(@Query(value = "limit") int limit, @Query(value = "label") String label);

    @GET(value = "/jsocial/post/getUserPostList")
    Call<String> getUserPostList(@Query(value = "limit") int limit, @Query(value = "targetUserId") String targetUserId, @Query(value = "label") String label);

    @GET(value = "/jsocial/post/getAtUserList")
    Call<String> getAtUserList(@Query(value = "limit") int limit, @Query(value = "label") String label);

    @GET(value = "/jsocial/post/getLikeUserList")
    Call<String> getLikeUserList(@Query(value = "limit") int limit, @Query(value = "label") String label);

    @GET(value = "/jsocial/post/getCommentUserList")
    Call<String> getCommentUserList(@Query(value = "limit") int limit, @Query(value = "label") String label);

    /**
     * Follower and following lists for targetUserId are paged like the post lists.
     */
    @GET(value = "/jsocial/getUserFollowerList")
    Call<String> getUserFollowerList(@Query(value = "targetUserId") String targetUserId, @Query(value = "limit") int limit, @Query(value = "label") String label);

    @GET(value = "/jsocial/getUserFollowingList")
    Call<String> getUserFollowingList(@Query(value = "targetUserId") String targetUserId, @Query(value = "limit") int limit, @Query(value = "label") String label);

    /**
     * Takes no target user, only limit and label.
     */
    @GET(value = "/jsocial/getUserRequestFollowingList")
    Call<String> getUserRequestFollowingList(@Query(value = "limit") int limit, @Query(value = "label") String label);

    /**
     * The only form-encoded /jsocial call; it sends auth_token as an explicit field.
     */
    @FormUrlEncoded
    @POST(value = "/jsocial/askForFans")
    Call<String> askForFans(@Field("auth_token") String auth_token,@Field("targetUser") String targetUser);

    /**
     * Delete, like and comment-delete calls take a free-form HashMap body, so the caller supplies
     * the keys.
     */
    @POST(value = "/jsocial/post/delPost")
    Call<String> deletePost(@Body HashMap<String, String> body);

    @GET(value = "/jsocial/post/getTipNums")
    Call<String> getTipNums();

    /**
     * Follow and unfollow send the same FollowUser body and differ only in path.
     */
    @POST(value = "/jsocial/follow")
    Call<String> followUser(@Body FollowUser user);

    @POST(value = "/jsocial/unfollow")
    Call<String> unfollowUser(@Body FollowUser user);

    /**
     * Lists the posts for the given symbol, paged by limit and label.
     */
    @GET(value = "/jsocial/post/getSymbolPostList")
    Call<String> getSymbolPostList(@Query(value = "limit") int limit, @Query(value = "symbol") String symbol, @Query(value = "label") String label);

    @GET(value = "/jsocial/post/getPostDetail")
    Call<String> getPostDetail(@Query(value = "postId") String postId);

    /**
     * Both universal list calls take a moduleKey plus a single moduleIds string.
     */
    @GET(value = "/jsocial/universalLike/List")
    Call<String> getUniversalLikeList(@Query(value = "moduleKey") String moduleKey, @Query(value = "moduleIds") String moduleIds);

    @GET(value = "/jsocial/universalCountNum/List")
    Call<String> getUniversalCountList(@Query(value = "moduleKey") String moduleKey, @Query(value = "moduleIds") String moduleIds);

    @POST(value = "/jsocial/universalLike/post")
    Call<String> postLike(@Body HashMap<String, String> body);

    /**
     * Unlike the other list GETs, this one sends limit as a String and also takes one moduleId and
     * a type.
     */
    @GET(value = "/jsocial/universalComment/list")
    Call<String> getUniversalCommentList(@Query(value = "moduleKey") String moduleKey, @Query(value = "moduleId") String moduleId, @Query(value = "type") String type, @Query(value = "limit") String limit, @Query(value = "label") String label);

    @POST(value = "/jsocial/universalComment/delete")
    Call<String> deleteComment(@Body HashMap<String, String> body);

    /**
     * The only map body with Object values, so it can carry non-string entries such as numbers.
     */
    @POST(value = "/jsocial/chatroom/msgDel")
    Call<String> deleteChatroomMessage(@Body HashMap<String, Object> body);

    /**
     * Form-encoded mute call with an int silentDay and String reason and muteType fields.
     */
    @FormUrlEncoded
    @POST(value = "/im/chatroomMemberMute")
    Call<String> muteChatroomMember(@Field(value = "roomId") String roomId,
                                    @Field(value = "userId") String userId,
                                    @Field(value = "silentDay") int silentDay,
                                    @Field(value = "silentReason") String silentReason,
                                    @Field(value = "muteType") String muteType);

}
