/*
 * Declares the Retrofit endpoints for user profile, school profile, referral, account binding,
 * user search and trader listings. Every method returns a Call<String>, so callers get the raw
 * response body and parse it themselves. Paths that begin with "/" resolve from the host root,
 * while the two school-profile paths without one are appended to the base URL's path.
 */
package com.gallerex.web.manager;

import com.gallerex.web.manager.data.SchoolProfile;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.HashMap;

public interface ProfileApi {
    @POST(value = "/user/v3/getReferralCode")
    Call<String> getReferralCode();

    /**
     * With no leading slash, this is resolved relative to the base URL's path, unlike the form
     * POST to the same resource below.
     */
    @GET(value = "user/v3/{userId}/schoolProfile")
    Call<String> getSchoolProfile(@Path(value = "userId") String userId);

    /**
     * Sends the whole SchoolProfile as the request body through the Retrofit converter;
     * WebManager.saveSchoolProfile nulls empty fields before calling it.
     */
    @PUT(value = "user/v3/{userId}/schoolProfile")
    Call<String> updateSchoolProfile(@Path(value = "userId") String userId, @Body SchoolProfile schoolProfile);

    /**
     * Form-encoded variant on the same resource that sends only school_key.
     */
    @FormUrlEncoded
    @POST(value = "/user/v3/{userId}/schoolProfile")
    Call<String> setSchoolKey(@Path(value = "userId") String userId,
                               @Field(value = "school_key") String schoolKey);

    /**
     * All four fields, including hits and offset, are sent as form strings, so the caller must
     * convert numbers to text.
     */
    @FormUrlEncoded
    @POST(value = "/jsocial/user/searchUser")
    Call<String> searchUser(@Field(value = "query") String query,
                             @Field(value = "hits") String hits,
                             @Field(value = "offset") String offset,
                             @Field(value = "type") String type);

    @POST(value = "/jsocial/user/banAccount")
    Call<String> banAccount(@Body HashMap<String, String> userid);

    @FormUrlEncoded
    @POST(value = "/jsocial/user/getPerformance")
    Call<String> getPerformance(@Field(value = "userid") String userId);

    @FormUrlEncoded
    @POST(value = "/user/v3/getPerformanceChartInfo")
    Call<String> getPerformanceChartInfo(@Field(value = "userid") String userId, @Field(value = "type") String performanceType);

    @FormUrlEncoded
    @POST(value = "/jsocial/user/bindingPhone")
    Call<String> bindPhone(@Field(value = "phoneCountry") String phoneCountry,
                            @Field(value = "phone")        String phone,
                            @Field(value = "code")         String code,
                            @Field(value = "unbind")       String unbind);

    @FormUrlEncoded
    @POST(value = "/user/v3/getTopTrader")
    Call<String> getTopTrader(@Field(value = "page") String page);

    @FormUrlEncoded
    @POST(value = "/user/v3/getUserProfile")
    Call<String> getUserProfile(@Field(value = "target_userid") String targetUserId, @Field(value = "target_v") String dataVersion);

    @FormUrlEncoded
    @POST(value = "/user/v3/getPopularTrader")
    Call<String> getPopularTrader(@Field(value = "page") String page);

    @FormUrlEncoded
    @POST(value = "/user/v3/login")
    Call<String> login(@Field(value = "lan") String lan,
                        @Field(value = "location") String location);

    @FormUrlEncoded
    @POST(value = "/user/v3/checkReferral")
    Call<String> checkReferral(@Field(value = "ref_code") String referralCode);

    @FormUrlEncoded
    @POST(value = "/user/v3/setReferralCode")
    Call<String> setReferralCode(@Field(value = "referralCode") String referralCode);

    @FormUrlEncoded
    @POST(value = "/jsocial/user/bindingEmail")
    Call<String> bindEmail(@Field(value = "eMail") String email);

    /**
     * The argument is sent as the "type" query parameter.
     */
    @GET(value = "/jsocial/user/requestVerifyCode")
    Call<String> requestVerifyCode(@Query(value = "type") String eMail);
}
