/*
 * Retrofit endpoints for submitting a broker report as a converted request body and for fetching a
 * vendor account with form-encoded market, autoLogin and appType fields; both return the raw body
 * as a String.
 */
package com.gallerex.web.manager;

import com.gallerex.web.manager.data.BrokerReport;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VendorApi {
    @POST(value = "/jsocial/brokerReport")
    Call<String> submitBrokerReport(@Body BrokerReport report);

    @FormUrlEncoded
    @POST(value = "/jsocial/getVendorAccount")
    Call<String> getVendorAccount(@Field(value = "market") String market,
                                   @Field(value = "autoLogin") String autoLogin,
                                   @Field(value = "appType") String appType);
}
