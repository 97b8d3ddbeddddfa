/*
 * Retrofit service that posts an IM report as form fields: an auth token, a report type and
 * free-form info.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ImReportApi {

    @FormUrlEncoded
    @POST(value = "/im/reportInfo")
    Call<String> reportInfo(@Field(value = "auth_token") String auth_token,
                            @Field(value = "type") String type,
                            @Field(value = "info") String info);
}
