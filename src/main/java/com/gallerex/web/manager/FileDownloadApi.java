/*
 * Downloads from a URL given on each call and returns the unconverted response body.
 */
package com.gallerex.web.manager;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface FileDownloadApi {

    @GET
    Call<ResponseBody> downloadFile(@Url String url);
}
