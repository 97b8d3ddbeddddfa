/*
 * Uploads and deletes objects in the OSS bucket chosen by the app environment. Each call first
 * gets the bucket from ossClient(), which also sets the shared client's reference time from the
 * server time. It then starts the asynchronous upload or delete, using a no-op callback when the
 * caller passes null. When no bucket matches the environment, nothing happens and the callback is
 * never called.
 */
package com.gallerex.common.oss;

import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.ForexApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class OssFileManager {

    private static OssFileManager instance;

    /**
     * Lazily creates one shared instance; the instance keeps no state of its own.
     */
    public static OssFileManager getInstance() {
        if (instance == null) {
            instance = new OssFileManager();
        }
        return instance;
    }

    /**
     * Runs on every upload and delete, so it resets the client clock each time, and it returns
     * null when the environment matches none of the four names.
     */
    private OSSBucket ossClient() {
        OSSService client = BaseApplication.ossClient;

        // The server time string is parsed in the server's time zone. Dividing the result by 1000
        // turns milliseconds into epoch seconds, for example 1700000000500 becomes 1700000000.
        DateFormat vFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        try {
            vFormat.setTimeZone(TimeZone.getTimeZone(ForexApplication
                    .getInstance2().getConnectManager().getTimeZoneId()));
            client.setCustomStandardTimeWithEpochSec(vFormat.parse(
                    ForexApplication.getInstance2().getConnectManager()
                            .getServerTime()).getTime() / 1000);

        } catch (Exception e) {
            // A missing time zone, a missing server time or a parse error falls back to the device
            // clock.
            client.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
            e.printStackTrace();
        }

        // Test mode forces the TEST bucket; otherwise the PARSE_ENV preference decides, with PROD
        // as the default.
        String pushEnv;
        if (CommonUtils.isTestMode()) {
            pushEnv = AppDefine.APP_Environment.TEST.toString();
        } else {
            pushEnv = PrefCache.getInstance().getPref("PARSE_ENV",
                    AppSettings.getAppName(),
                    AppDefine.APP_Environment.PROD.toString());
        }
        OSSBucket bucket = null;
        if (pushEnv.equals(AppDefine.APP_Environment.DEV.toString())) {
            bucket = client.getOssBucket("forexmasterdev");
        } else if (pushEnv.equals(AppDefine.APP_Environment.TEST.toString()))
        {
            bucket = client.getOssBucket("forexmastertest");
        } else if (pushEnv.equals(AppDefine.APP_Environment.UAT.toString()))
        {
            bucket = client.getOssBucket("forexmasteruat");
        } else if (pushEnv.equals(AppDefine.APP_Environment.PROD.toString()))
        {
            bucket = client.getOssBucket("forexmaster");
        }
        return bucket;
    }

    /**
     * Uploads the file found at the URI's path component under objectKey, with content type
     * raw/binary.
     */
    public void upload(String objectKey, final Uri fileUri,
                       SaveCallback callBack) {
        OSSBucket bucket = ossClient();
        if (bucket != null) {
            OSSService client = BaseApplication.ossClient;
            OSSFile task = client.getOssFile(bucket, objectKey);
            try {
                task.setUploadFilePath(fileUri.getPath(),
                        "raw/binary");
                // Substituting a no-op callback means uploadInBackground never receives a null
                // callback.
                if (callBack == null) {
                    callBack = new SaveCallback() {
                        @Override
                        public void onSuccess(String key) {

                        }

                        @Override
                        public void onFailure(String key,
                                              com.alibaba.sdk.android.oss.model.OSSException error) {

                        }

                        @Override
                        public void onProgress(String key, int uploadSize,
                                               int totalSize) {

                        }
                    };
                }
                task.uploadInBackground(callBack);
            } catch (Exception e) {
                // The failure carries a null error because the exception is not an OSSException;
                // the null check matters when setUploadFilePath throws before the no-op callback
                // is substituted.
                if (callBack != null) {
                    callBack.onFailure(objectKey, null);
                }
                e.printStackTrace();
            }
        }
    }


    /**
     * Works like upload: the bucket is resolved the same way and a null callback is replaced with
     * a no-op one.
     */
    public void delete(String objectKey,
                       DeleteCallback callBack) {
        OSSBucket bucket = ossClient();
        if (bucket != null) {
            // This key is logged only in QA or test mode, like every LogUtils call.
            LogUtils.error("jdoe", "delete = "+objectKey);
            OSSService client = BaseApplication.ossClient;
            OSSFile task = client.getOssFile(bucket, objectKey);
            try {
                if (callBack == null) {
                    callBack = new DeleteCallback() {


                        @Override
                        public void onFailure(String key,
                                              com.alibaba.sdk.android.oss.model.OSSException error) {

                        }

                        @Override
                        public void onSuccess(String key) {

                        }
                    };
                }
                task.deleteInBackground(callBack);
            } catch (Exception e) {
                if (callBack != null) {
                    callBack.onFailure(objectKey, null);
                }
                e.printStackTrace();
            }
        }
    }
}
