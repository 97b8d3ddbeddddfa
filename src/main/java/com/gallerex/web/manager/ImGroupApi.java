/*
 * Retrofit service that reads an IM group's info by gid and joins such a group, sending an invite
 * value with the gid.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ImGroupApi {

    @FormUrlEncoded
    @POST(value = "/im/getGroupInfo")
    Call<String> getGroupInfo(@Field(value = "gid") String gid);

    @FormUrlEncoded
    @POST(value = "/im/joinGroup")
    Call<String> joinImGroup(@Field(value = "gid") String gid, @Field(value = "invite") String invite);
}
