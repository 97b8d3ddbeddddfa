/*
 * Uploads files, feedback and log files through Retrofit's FeedbackApi as multipart requests, and
 * reports each outcome on the event bus. textPart wraps plain values, while filePart or
 * binaryFilePart wrap files and yield null when the path is empty or the file does not exist.
 * uploadFile posts an UploadFileResult with the server's type and url. The feedback and log
 * uploads post only an UploadLogResult success flag.
 */
package com.gallerex.core.manager.data.social.manager;

import okhttp3.RequestBody;

import java.io.File;

import org.json.JSONObject;

import com.gallerex.common.log.LogUtils;
import com.gallerex.common.CommonUtils;
import com.gallerex.web.manager.ErrorMapCallback;
import com.gallerex.web.manager.FeedbackApi;
import com.gallerex.web.manager.MetaJsonCallback;
import com.gallerex.web.manager.WebManager;

public class SocialUploadManager extends WebManager {

    /**
     * An inner class, so each instance is tied to its SocialUploadManager; on failure url holds
     * the error message instead of a link.
     */
    public class UploadFileResult {
        public boolean success;
        public String type;
        public String url;

        public UploadFileResult(boolean success, String type, String url) {
            this.success = success;
            this.type = type;
            this.url = url;
        }
    }

    public class UploadLogResult {
        public boolean success;

        public UploadLogResult(boolean success) {
            this.success = success;
        }
    }

    /**
     * Wraps a string as a part body typed multipart/form-data.
     */
    private RequestBody textPart(String value) {
        return RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), value);
    }

    /**
     * Same as filePart except that the file content is typed application/octet-stream. The part
     * takes the key as its name and the file's own name as its filename, e.g. /sdcard/a.log with
     * key logFile becomes part logFile named a.log.
     */
    private okhttp3.MultipartBody.Part binaryFilePart(String key, String filePath) {
        okhttp3.MultipartBody.Part part = null;
        if (!CommonUtils.StringChecks.isNullOrEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody requestFile = RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file);
                part = okhttp3.MultipartBody.Part.createFormData(key, file.getName(), requestFile);
            }
        }
        return part;
    }

    /**
     * Yields null for a null or empty path or a missing file, and that null is what gets passed to
     * the API method.
     */
    private okhttp3.MultipartBody.Part filePart(String key, String filePath) {
        okhttp3.MultipartBody.Part part = null;
        if (!CommonUtils.StringChecks.isNullOrEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                RequestBody requestFile = RequestBody.create(okhttp3.MediaType.parse("multipart/form-data"), file);
                part = okhttp3.MultipartBody.Part.createFormData(key, file.getName(), requestFile);
            }
        }
        return part;
    }


    /**
     * type is sent as the first text part. On success the posted type and url come from
     * data.imgInfo in the response, not from the argument.
     */
    public void uploadFile(final String type, String filePath) {
        createRetrofit().create(FeedbackApi.class).uploadFile(
                textPart(type),
                filePart("file", filePath)
        ).enqueue(new MetaJsonCallback("upload file") {
            public void handleResponse(String response) {
                LogUtils.error("sam", "上传文件返回值:" + response);
                try {
                    JSONObject data = json.optJSONObject("data");
                    JSONObject imgInfo = data.optJSONObject("imgInfo");
                    SocialUploadManager.this.getEventBus().post(new UploadFileResult(true, imgInfo.optString("type"), imgInfo.optString("url")));
                } catch (Exception ex) {
                    LogUtils.error("sam", ex.getMessage());
                    SocialUploadManager.this.getEventBus().post(new UploadFileResult(false, type, ex.getMessage()));
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.error("sam", e.getMessage());
                SocialUploadManager.this.getEventBus().post(new UploadFileResult(false, type, e.getMessage()));
            }

            @Override
            public void onSuccess(String o) {
                handleResponse((String) o);
            }
        });
    }

    /**
     * Sends the question and contact with the optional zip (null path = no file part). The result
     * is posted as an UploadLogResult, which the feedback screen waits for.
     */
    public void uploadFeedback(String type, String zipPath, String question, String contact) {
        // The parts are passed as question, contact, type and then the file, in the order of the
        // sendFeedback parameters.
        createRetrofit().create(FeedbackApi.class).sendFeedback(
                textPart(question),
                textPart(contact),
                textPart(type),
                filePart("file", zipPath)
        ).enqueue(new ErrorMapCallback("feedback") {
            public void handleResponse(String response) {
                // Any success posts true without reading the response body.
                SocialUploadManager.this.getEventBus().post(new UploadLogResult(true));
            }

            @Override
            public void onError(Throwable e) {
                SocialUploadManager.this.getEventBus().post(new UploadLogResult(false));
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }
        });
    }

    /**
     * Sends version, type and user id as text parts in that order, then the log file under the
     * part name logFile; success and error each post one UploadLogResult.
     */
    public void uploadLogFile(String userId, String filePath, String version, String type) {
        createRetrofit().create(FeedbackApi.class).uploadLogFile(
                textPart(version),
                textPart(type),
                textPart(userId),
                binaryFilePart("logFile", filePath)
        ).enqueue(new ErrorMapCallback("upload logFile") {
            public void handleResponse(String response) {
                SocialUploadManager.this.getEventBus().post(new UploadLogResult(true));
            }

            @Override
            public void onError(Throwable e) {
                SocialUploadManager.this.getEventBus().post(new UploadLogResult(false));
            }

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }
        });
    }
}
