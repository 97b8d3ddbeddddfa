package com.gallerex.common.oss;

import android.net.Uri;

import com.b.a.a.b.a.a_2;
import com.b.a.a.b.a.i;
import com.b.a.a.b.b_2;
import com.b.a.a.b.c.d_2;
import com.b.a.a.b.c.e_2;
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

/**
 * Uploads and deletes objects in the bucket chosen by the current environment.
 */
public class OssFileManager {

    private static OssFileManager instance;

    public static OssFileManager getInstance() {
        if (instance == null) {
            instance = new OssFileManager();
        }
        return instance;
    }

    private d_2 ossClient() {
        // Uses the shared application client, which is given a new seconds value on every call.
        b_2 client = BaseApplication.ossClient;

        DateFormat vFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        try {
            // An unrecognised zone ID becomes GMT instead of throwing. A schema version not in
            // yyyyMMdd-HHmmss form throws and takes the fallback.
            vFormat.setTimeZone(TimeZone.getTimeZone(ForexApplication
                    .getInstance2().getConnectManager().getCountryCode()));
            client.a(vFormat.parse(
                    ForexApplication.getInstance2().getConnectManager()
                            .getSchemaVersion()).getTime() / 1000);

        } catch (Exception e) {
            // The device clock is used instead, in whole seconds: 1500000000123 ms gives
            // 1500000000.
            client.a(System.currentTimeMillis() / 1000);
            e.printStackTrace();
        }

        // Test mode always uses TEST. Otherwise the PARSE_ENV preference decides, defaulting to
        // PROD.
        String pushEnv;
        if (CommonUtils.isTestMode()) {
            pushEnv = AppDefine.APP_Environment.TEST.toString();
        } else {
            pushEnv = PrefCache.getInstance().getPref("PARSE_ENV",
                    AppSettings.getAppName(),
                    AppDefine.APP_Environment.PROD.toString());
        }
        // An unrecognised environment leaves bucket null; upload and delete then do nothing and
        // call no callback.
        d_2 bucket = null;
        if (pushEnv.equals(AppDefine.APP_Environment.DEV.toString())) {
            bucket = client.a("forexmasterdev");
        } else if (pushEnv.equals(AppDefine.APP_Environment.TEST.toString()))
        {
            bucket = client.a("forexmastertest");
        } else if (pushEnv.equals(AppDefine.APP_Environment.UAT.toString()))
        {
            bucket = client.a("forexmasteruat");
        } else if (pushEnv.equals(AppDefine.APP_Environment.PROD.toString()))
        {
            bucket = client.a("forexmaster");
        }
        return bucket;
    }

    public void upload(String objectKey, final Uri fileUri,
                       i callBack) {
        d_2 bucket = ossClient();
        if (bucket != null) {
            b_2 client = BaseApplication.ossClient;
            e_2 task = client.a(bucket, objectKey);
            try {
                task.a(fileUri.getPath(),
                        "raw/binary");
                // A no-op callback is substituted so the task always receives one.
                if (callBack == null) {
                    callBack = new i() {
                        @Override
                        public void onSuccess(String key) {

                        }

                        @Override
                        public void onFailure(String key,
                                              com.b.a.a.b.b.e_2 error) {

                        }

                        @Override
                        public void onProgress(String key, int uploadSize,
                                               int totalSize) {

                        }
                    };
                }
                task.a(callBack);
            } catch (Exception e) {
                // The first call on the task can throw before the substitution, so callBack may
                // still be null. Failure is reported with a null error.
                if (callBack != null) {
                    callBack.onFailure(objectKey, null);
                }
                e.printStackTrace();
            }
        }
    }


    /**
     * Bucket selection and the seconds value follow the same rules as upload.
     */
    public void delete(String objectKey,
                       a_2 callBack) {
        d_2 bucket = ossClient();
        if (bucket != null) {
            LogUtils.error("jdoe", "delete = "+objectKey);
            b_2 client = BaseApplication.ossClient;
            e_2 task = client.a(bucket, objectKey);
            try {
                if (callBack == null) {
                    callBack = new a_2() {


                        @Override
                        public void onFailure(String key,
                                              com.b.a.a.b.b.e_2 error) {

                        }

                        @Override
                        public void a(String key) {

                        }
                    };
                }
                task.a(callBack);
            } catch (Exception e) {
                if (callBack != null) {
                    callBack.onFailure(objectKey, null);
                }
                e.printStackTrace();
            }
        }
    }
}
