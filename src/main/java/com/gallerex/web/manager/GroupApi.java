/*
 * Retrofit service for group management: creating, editing, reading and deleting groups, and
 * membership steps from invites and join requests through approval, refusal, kicking and leaving.
 * Every call is a form-encoded POST that returns the raw String reply. All calls except
 * createGroup name their group in the groupid field.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GroupApi {

    /**
     * Declines an invitation to the group given by groupid; no other field is sent.
     */
    @FormUrlEncoded
    @POST(value = "/group/v3/declineInviteGroup")
    Call<String> declineInviteGroup(@Field(value = "groupid") String groupid);

    /**
     * All of the users to approve go in the single target_userids string, so the caller must
     * format them.
     */
    @FormUrlEncoded
    @POST(value = "/group/v3/approveToJoinGroup")
    Call<String> approveToJoinGroup(@Field(value = "groupid") String groupid, @Field(value = "target_userids") String userids);

    /**
     * Builds a group from its type, name, description and a logo URL in serving_url; it is the
     * only call here that sends no groupid.
     */
    @FormUrlEncoded
    @POST(value = "/group/v3/createGroup")
    Call<String> createGroup(@Field(value = "type") String type, @Field(value = "name") String Name, @Field(value = "description") String description, @Field(value = "serving_url") String logourl);

    /**
     * Sends the same fields as createGroup, plus the groupid of the group to change.
     */
    @FormUrlEncoded
    @POST(value = "/group/v3/setGroupProfile")
    Call<String> setGroupProfile(@Field(value = "type") String type, @Field(value = "groupid") String groupid, @Field(value = "name") String Name, @Field(value = "description") String description, @Field(value = "serving_url") String logourl);

    @FormUrlEncoded
    @POST(value = "/group/v3/deleteGroup")
    Call<String> deleteGroup(@Field(value = "groupid") String groupid);

    /**
     * Unlike approveToJoinGroup, inviteGroup and kickGroup, this call sends the refused users in a
     * field named userid, not target_userids.
     */
    @FormUrlEncoded
    @POST(value = "/group/v3/disapproveJoinGroup")
    Call<String> disapproveJoinGroup(@Field(value = "groupid") String groupid, @Field(value = "userid") String userids);

    @FormUrlEncoded
    @POST(value = "/group/v3/getGroupProfile")
    Call<String> getGroupProfile(@Field(value = "groupid") String groupid);

    @FormUrlEncoded
    @POST(value = "/group/v3/inviteGroup")
    Call<String> inviteGroup(@Field(value = "groupid") String groupid, @Field(value = "target_userids") String userids);

    @FormUrlEncoded
    @POST(value = "/group/v3/joinGroup")
    Call<String> joinGroup(@Field(value = "groupid") String groupid);

    /**
     * Like approveToJoinGroup and inviteGroup, this call sends the users it acts on in
     * target_userids.
     */
    @FormUrlEncoded
    @POST(value = "/group/v3/kickGroup")
    Call<String> kickGroup(@Field(value = "groupid") String groupid, @Field(value = "target_userids") String userids);

    @FormUrlEncoded
    @POST(value = "/group/v3/leaveGroup")
    Call<String> leaveGroup(@Field(value = "groupid") String groupid);

    /**
     * Has its own path, separate from joinGroup, although it sends the same single groupid field.
     */
    @FormUrlEncoded
    @POST(value = "/group/v3/requestToJoinGroup")
    Call<String> requestToJoinGroup(@Field(value = "groupid") String groupid);
}
