/*
 * Retrofit service for account calls on the user named in target_userid: a reset, a coin-status
 * read for a market, and a conversion from fuel to coins for a market. Each is a form-encoded POST
 * with String fields.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TransactionApi {

    @FormUrlEncoded
    @POST(value = "/transaction/v3/accountReset")
    Call<String> accountReset(@Field(value = "target_userid") String userId);

    @FormUrlEncoded
    @POST(value = "/transaction/v3/getCoinStatus")
    Call<String> getCoinStatus(@Field(value = "target_userid") String userId, @Field(value = "market") String market);

    @FormUrlEncoded
    @POST(value = "/transaction/v3/convertFromFuel")
    Call<String> convertFromFuel(@Field(value = "target_userid") String userId, @Field(value = "coins") String coins, @Field(value = "market") String market);
}
