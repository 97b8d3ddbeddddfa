/*
 * Retrofit service that asks for a password reset for the user whose id is posted.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ResetPasswordApi {

    @FormUrlEncoded
    @POST(value = "/resetpassword/v3/resetPassword")
    Call<String> resetPassword(@Field(value = "userid") String userid);
}
