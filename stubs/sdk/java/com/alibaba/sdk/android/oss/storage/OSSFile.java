/*
 * Uploads or deletes one object with a single HTTP PUT or DELETE on a new thread and reports the
 * result to the callback. The URL is built from OSSService.baseUrl, and the host id set on the
 * service plays no part in it, unlike the SDK, which sends requests to that host.
 */
package com.alibaba.sdk.android.oss.storage;

/*
 * Stand-in for the Aliyun OSS Android SDK v1 (com.alibaba.sdk.android.oss): only the members the app
 * calls. Uploads go over HTTP to a local web server: PUT/DELETE <base>/<bucket>/<objectKey>, base =
 * system property "stubs.oss.url", else http://127.0.0.1:<stubs.port.web, 17080>/oss .
 */
import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSFile {
    private final OSSService service;
    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadPath;
    private String contentType;

    public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
        this.service = service;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        this.uploadPath = path;
        this.contentType = contentType;
    }

    public void uploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(uploadPath);
                    int total = (int) file.length();
                    HttpURLConnection conn = open("PUT", contentType);
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(total);
                    InputStream in = new FileInputStream(file);
                    OutputStream out = conn.getOutputStream();
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        int sent = 0;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            sent += n;
                            callback.onProgress(objectKey, sent, total);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    finish(conn);
                    callback.onSuccess(objectKey);
                } catch (Exception e) {
                    callback.onFailure(objectKey, new OSSException(String.valueOf(e.getMessage()), e));
                }
            }
        }).start();
    }

    public void deleteInBackground(final DeleteCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    finish(open("DELETE", ""));
                    callback.onSuccess(objectKey);
                } catch (Exception e) {
                    callback.onFailure(objectKey, new OSSException(String.valueOf(e.getMessage()), e));
                }
            }
        }).start();
    }

    private HttpURLConnection open(String method, String type) throws Exception {
        String url = OSSService.baseUrl() + "/" + bucket.getBucketName() + "/" + URLEncoder.encode(objectKey, "UTF-8").replace("%2F", "/");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(service.getClientConfiguration().getConnectTimeout());
        conn.setReadTimeout(service.getClientConfiguration().getSocketTimeout());
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = fmt.format(new Date(service.now()));
        conn.setRequestProperty("Date", date);
        if (type != null && type.length() > 0) {
            conn.setRequestProperty("Content-Type", type);
        }
        TokenGenerator generator = service.getTokenGenerator();
        if (generator != null) {
            String token = generator.generateToken(method, "", type, date, "",
                    "/" + bucket.getBucketName() + "/" + objectKey);
            if (token != null) {
                conn.setRequestProperty("Authorization", token);
            }
        }
        return conn;
    }

    private static void finish(HttpURLConnection conn) throws Exception {
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
        } finally {
            conn.disconnect();
        }
    }
}
