/*
 * Retrofit service that lists schools filtered by type and date query parameters.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SchoolApi {

    @GET(value = "school/v2/")
    Call<String> getSchool(@Query("type") String type, @Query("date") String date);
}
