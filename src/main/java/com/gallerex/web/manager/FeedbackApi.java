/*
 * Retrofit multipart service for uploads: user feedback with contact details and type, a typed
 * generic file, and a log file tagged with version, type and user id. Each text value is sent as
 * its own named RequestBody part. The file goes in a prebuilt MultipartBody.Part because @Part()
 * gives no name, so the part must carry its own name and filename.
 */
package com.gallerex.web.manager;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.Call;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FeedbackApi {

    @Multipart
    @POST(value = "/jsocial/user/feedback")
    Call<String> sendFeedback(@Part(value = "content") RequestBody content,
                              @Part(value = "contact") RequestBody contact,
                              @Part(value = "feedBackType") RequestBody feedBackType,
                              @Part() MultipartBody.Part file);

    @Multipart
    @POST(value = "/jsocial/uploadFile")
    Call<String> uploadFile(@Part(value = "type") RequestBody type,
                            @Part() MultipartBody.Part file);

    @Multipart
    @POST(value = "/jsocial/user/uploadLogFile")
    Call<String> uploadLogFile(@Part(value = "version") RequestBody version,
                               @Part(value = "type") RequestBody type,
                               @Part(value = "userid") RequestBody userId,
                               @Part() MultipartBody.Part file);
}
