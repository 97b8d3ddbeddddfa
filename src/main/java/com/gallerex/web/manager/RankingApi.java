/*
 * Retrofit service for leaderboards: user, group and school rankings. Each is a form-encoded POST
 * with an orderby field, plus the groupid or school_id where the ranking is scoped. Paths without
 * a leading slash resolve under the base URL's path.
 */
package com.gallerex.web.manager;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RankingApi {

    @FormUrlEncoded
    @POST(value = "ranking/v3/getUserRanking")
    Call<String> getUserRanking(@Field(value = "orderby") String orderby);

    /**
     * Unlike the other calls, this one sends the user id, contest id and auth token as explicit
     * fields, on the apis/ path.
     */
    @Deprecated
    @FormUrlEncoded
    @POST(value = "apis/getContestRanking")
    Call<String> getContestRanking(@Field(value = "orderby") String orderby,
                                   @Field(value = "userid") String userid,
                                   @Field(value = "contest_id") String contest_id,
                                   @Field(value = "auth_token") String auth_token);

    @FormUrlEncoded
    @POST(value = "ranking/v3/getGroupRanking")
    Call<String> getGroupRanking(@Field(value = "orderby") String orderby,
                                 @Field(value = "groupid") String groupid);

    @FormUrlEncoded
    @POST(value = "ranking/v3/getSchoolRanking")
    Call<String> getSchoolRanking(@Field(value = "orderby") String orderby,
                                  @Field(value = "school_id") String school_id);
}
