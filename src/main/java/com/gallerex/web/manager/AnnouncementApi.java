/*
 * Retrofit service that fetches announcements through one form-encoded POST, sending the client's
 * version, platform, language, product and country as fields and returning the raw reply as a
 * String.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AnnouncementApi {

    @FormUrlEncoded
    @POST(value = "/announce/v3/getAnnouncement")
    Call<String> getAnnouncement(@Field("version") String version,
                                 @Field("platform") String platform,
                                 @Field("language") String language,
                                 @Field("product") String product,
                                 @Field("country") String country);
}
