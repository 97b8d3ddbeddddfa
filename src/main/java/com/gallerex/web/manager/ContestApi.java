/*
 * Retrofit service for contests: it reads a contest's rule by putting the contest id into the URL
 * path, and joins a contest by posting a JoinContes body.
 */
package com.gallerex.web.manager;

import com.gallerex.web.manager.data.request.JoinContes;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ContestApi {

    @GET(value = "contest/v3/{contest_id}/rule/")
    Call<String> getContestRule(@Path("contest_id") String contestId);

    @POST(value = "/contest/v3/join/")
    Call<String> joinContest(@Body JoinContes joinContes);
}
