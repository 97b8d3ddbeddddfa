/*
 * Collects monitoring lines in memory and periodically saves them to system.log in a log folder
 * under the image storage directory, then uploads that file. Each append queues a message delayed
 * by one minute. When the first queued message fires, it removes the others and flushes, so a
 * burst of appends leads to one save and upload. When logging is disabled, flush does nothing and
 * the buffer is kept.
 */
package com.gallerex.common.log;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.f.net.ImageUtils;
import com.gallerex.core.manager.data.social.manager.SocialManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.util.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class MonitorLogger {
    private static MonitorLogger instance;
    private Context context;
    private StringBuffer buffer;
    private static final DateFormat dateFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");
    private boolean enabled;

    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * that thread must have a looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Removes the delayed messages queued by later appends so that the whole batch
                    // is flushed only once.
                    handler.removeMessages(1);
                    flush();
                    break;
            }
        }
    };

    /**
     * Only the context from the first call is kept; contexts passed in later calls are ignored.
     */
    public static MonitorLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (MonitorLogger.class) {
                if (instance == null) {
                    instance = new MonitorLogger(context);
                }
            }
        }
        return instance;
    }

    private MonitorLogger(Context context) {
        this.context = context;
        buffer = new StringBuffer();
        // Each batch starts with a device info line, which is restored after every flush.
        buffer.append(SocialManager.deviceInfo + "\r\n");
    }

    private String timestamp() {
        return System.currentTimeMillis() + "";
    }

    private String packageName() {
        return context.getPackageName();
    }

    private synchronized void flush() {
        if (enabled) {
            LogUtils.error("Monitor", buffer.toString());

            File dir = new File(ImageUtils.storageDir, "log");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The file is uploaded only when the save reports success.
            boolean success = FileUtils.saveBytesToFile(buffer.toString()
                    .getBytes(), dir.getPath(), "system.log");

            if (success) {
                ForexApplication
                        .getInstance2()
                        .getSocialManager()
                        .getUploadManager()
                        .uploadFile("async",
                                dir.getPath() + File.separator + "system.log");
            }

            // The buffer is cleared whether or not the save succeeded, so a failed batch is not
            // retried.
            buffer.delete(0, buffer.length());
            buffer.append(SocialManager.deviceInfo + "\r\n");
        }
    }

    public synchronized void append(String tag, String content) {
        // Example: tag "net" with content "ok" gives "<epoch millis>-<package>-net:ok" followed by
        // CRLF.
        buffer.append(timestamp() + "-" + packageName() + "-" + tag + ":"
                + content + "\r\n");
        handler.sendEmptyMessageDelayed(1, 60000);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
