/*
 * Retrofit service for concentration entries: a GET that lists them by name and offset query
 * parameters, and a POST that sends an AddConcentrationItem as the request body; both return raw
 * String replies.
 */
package com.gallerex.web.manager;

import com.gallerex.web.manager.data.request.AddConcentrationItem;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ConcentrationApi {

    @GET(value = "concentration/v2/")
    Call<String> getConcentration(@Query("name") String name,
                                  @Query("offset") String offset);

    @POST(value = "concentration/v2/")
    Call<String> addConcentration(@Body AddConcentrationItem addConcentrationItem);
}
