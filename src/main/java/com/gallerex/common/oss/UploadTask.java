/*
 * Runnable that uploads one file to the environment's bucket and, on success, builds a URL for it
 * before calling the caller's callback. run picks the bucket and image host from the environment,
 * sets the client clock the same way OssFileManager does, and starts an asynchronous upload whose
 * callbacks are passed on to the caller. The public url field is written on the upload callback
 * thread, so callers should read it in onSuccess or after it.
 */
package com.gallerex.common.oss;

import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.forex.ForexApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class UploadTask implements Runnable {

    String objectKey;
    Uri fileUri;
    SaveCallback callback;
    /**
     * Set only when the upload succeeds and a callback is set; otherwise it stays null.
     */
    public String url;
    /**
     * When true, the bucket's OSS host in url is replaced with the environment's image host.
     */
    boolean replaceHost;

    public UploadTask(String objectKey, final Uri fileUri) {
        this(objectKey, fileUri, false);
    }

    public UploadTask(String objectKey, final Uri fileUri, boolean replaceHost) {
        this.objectKey = objectKey;
        this.fileUri = fileUri;
        this.replaceHost = replaceHost;
    }

    /**
     * Must be called before run; without a callback, a successful upload sets no url.
     */
    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        OSSBucket bucket = null;
        // For an unknown environment the bucket stays null and no upload or callback happens.
        String bucketName = "";
        String host = "";
        OSSService client = BaseApplication.ossClient;

        String pushEnv;
        if (CommonUtils.isTestMode()) {
            pushEnv = AppDefine.APP_Environment.TEST.toString();
        } else {
            pushEnv = PrefCache.getInstance().getPref("PARSE_ENV",
                    AppSettings.getAppName(),
                    AppDefine.APP_Environment.PROD.toString());
        }

        if (pushEnv.equals(AppDefine.APP_Environment.DEV.toString())) {
            bucketName = "forexmasterdev";
            bucket = client.getOssBucket("forexmasterdev");
            host = "devimg.app.example";
        } else if (pushEnv.equals(AppDefine.APP_Environment.TEST.toString()))
        {
            bucketName = "forexmastertest";
            bucket = client.getOssBucket("forexmastertest");
            host = "testimg.app.example";
        } else if (pushEnv.equals(AppDefine.APP_Environment.UAT.toString()))
        {
            bucketName = "forexmasteruat";
            bucket = client.getOssBucket("forexmasteruat");
            host = "uat.img.app.example";
        } else if (pushEnv.equals(AppDefine.APP_Environment.PROD.toString()))
        {
            bucketName = "forexmaster";
            bucket = client.getOssBucket("forexmaster");
            host = "img.app.example";
        }

        // These copies are what the anonymous callback uses to build the URL.
        final String capturedBucketName = bucketName;
        final String capturedHost = host;

        final OSSService capturedClient = client;

        DateFormat vFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        try {
            vFormat.setTimeZone(TimeZone.getTimeZone(ForexApplication
                    .getInstance2().getConnectManager().getTimeZoneId()));
            capturedClient.setCustomStandardTimeWithEpochSec(vFormat.parse(
                    ForexApplication.getInstance2().getConnectManager()
                            .getServerTime()).getTime() / 1000);

        } catch (Exception e) {
            capturedClient.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);
            e.printStackTrace();
        }


        if (bucket != null) {
            OSSFile task = capturedClient.getOssFile(bucket, objectKey);
            try {
                task.setUploadFilePath(fileUri.getPath(),
                        "raw/binary");
                task.uploadInBackground(new SaveCallback() {
                    @Override
                    public void onSuccess( String key) {
                        if (callback != null) {
                            // Example: bucket forexmasteruat with key a/b.jpg gives
                            // forexmasteruat.oss-cn-beijing.aliyuncs.com/a/b.jpg.
                            url = capturedBucketName + ".oss-cn-beijing.aliyuncs.com/" + key;

                            url = (url.contains("https://".subSequence(0, 4)) ? url : "https://" + url);
                            if (replaceHost) {
                                url = url.replace(capturedBucketName + ".oss-cn-beijing.aliyuncs.com",
                                        capturedHost);
                            }
                            // the manifest's OssUrl (the local web server, see README) takes the place of the hosts above
                            String ossUrl = AppSettings.readMetaData("OssUrl", null);
                            // This result has no scheme added and puts the bucket name in the
                            // path, for example <OssUrl>/forexmasteruat/a/b.jpg.
                            if (ossUrl != null) {
                                url = ossUrl + "/" + capturedBucketName + "/" + key;
                            }
                            // url is final before the caller is notified, so reading it inside
                            // onSuccess sees the finished value.
                            callback.onSuccess(key);

                        }
                    }

                    @Override
                    public void onFailure(String key,
                                          com.alibaba.sdk.android.oss.model.OSSException error) {
                        // The error is passed on unchanged under the key the upload reports.
                        if (callback != null) {
                            callback.onFailure(key, error);
                        } else if (error != null) {
                            if (callback != null) {
                                callback.onFailure(objectKey, null);
                            }
                            error.printStackTrace();
                            return;
                        }
                    }

                    @Override
                    public void onProgress(String key, int uploadSize,
                                           int totalSize) {
                        // Progress is passed on only when a callback is set; the sizes come
                        // straight from the SDK.
                        if (callback != null) {
                            callback.onProgress(key, uploadSize, totalSize);
                        }
                    }
                });
            } catch (Exception e) {
                // Starting the upload failed, so it is reported once with objectKey and a null
                // error.
                if (callback != null) {
                    callback.onFailure(objectKey, null);
                }
                e.printStackTrace();
            }

        }
    }
}
