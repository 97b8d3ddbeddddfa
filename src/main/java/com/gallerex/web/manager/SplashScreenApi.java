/*
 * Retrofit service that fetches splash-screen content for a region posted as a form field.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SplashScreenApi {

    @FormUrlEncoded
    @POST(value = "/splashscreen/v3/")
    Call<String> getSplashScreen(@Field(value = "region") String region);
}
