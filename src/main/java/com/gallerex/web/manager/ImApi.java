/*
 * Retrofit service for instant-messaging support calls. Two GETs with query parameters load the
 * resource configuration and report a channel update. Two form-encoded POSTs make a QR URL from
 * content and switch a short QR URL.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ImApi {

    @GET(value = "/im/getResConfig")
    Call<String> getResConfig();

    @FormUrlEncoded
    @POST(value = "/im/generateQRUrl")
    Call<String> generateQrUrl(@Field(value = "orgContent") String orgContent);

    @GET(value = "/im/channelUpdate")
    Call<String> updateChannel(@Query(value = "channel") String channel,
                               @Query(value = "version") String version);

    @FormUrlEncoded
    @POST(value = "/im/switchQRUrl")
    Call<String> switchQrUrl(@Field(value = "surl") String surl);
}
