/*
 * Writes log lines to a file on external storage from a single background thread. log() wraps a
 * tag and message in a LogMessage and posts it to a lazily created handler, whose thread passes it
 * to the FileLogWriter singleton. For each line the writer opens the file, rotates it if it is too
 * large, appends one timestamped line and closes it again. setConfig must supply the directory,
 * the size limit and the two file names before any line can be written; until then each posted
 * line is dropped.
 */
package com.gallerex.common.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileLogger {
    private static LogConfig config;
    private static HandlerThread thread;
    /**
     * Created once by getHandler; every write runs on its looper thread, in the order the messages
     * were posted.
     */
    private static Handler handler;

    private FileLogger() {

    }

    public static void setConfig(LogConfig config) {
        FileLogger.config = config;
    }

    /**
     * Returns at once and never touches the file; the handler does not read the what value of 0.
     */
    public static void log(String key, String value) {
        Message.obtain(getHandler(), 0, new LogMessage(key,
                value)).sendToTarget();
    }

    /**
     * Double-checked locking starts the thread and handler at most once, even when the first calls
     * to log come from several threads.
     */
    private static Handler getHandler() {
        if (handler == null) {
            synchronized (FileLogger.class) {
                if (handler == null) {
                    thread = new HandlerThread("log");
                    thread.start();
                    handler = new Handler(thread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Any exception is swallowed, including the NullPointerException from
                            // write when no config is set, so one bad line doesn't end the log
                            // thread.
                            try {
                                LogMessage log = (LogMessage) msg.obj;
                                if (log != null) {
                                    FileLogWriter.getInstance().write(log.tag,
                                            log.message);
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                }
            }
        }
        return handler;
    }

    static final class FileLogWriter {
        private static FileLogWriter instance = null;
        private OutputStream stream;
        private File file;

        public static FileLogWriter getInstance() {
            if (instance == null) {
                instance = new FileLogWriter();
            }
            return instance;
        }

        private FileLogWriter() {

        }

        /**
         * Returns true only when a stream to the current file is open; returns false when external
         * storage isn't mounted or when any step throws.
         */
        private boolean open(String dir) {
            try {
                dir = resolveDir(dir);
                if (TextUtils.isEmpty(dir)) {
                    return false;
                }

                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                // Rotation runs before the current file is opened, so after a rename the new line
                // goes into a fresh, empty current file.
                rotate(dir);

                // Index 1 of names() is the current file and index 0 the previous one, so the
                // provider must return at least two names.
                String fn = config.fileNames.names()[1];

                file = new File(dir + File.separator + fn);
                if (!file.exists()) {
                    file.createNewFile();
                }

                stream = new FileOutputStream(file, true);
                return stream != null;
            } catch (IOException e) {

            } catch (Exception e) {

            }
            return false;
        }

        /**
         * Example: with maxSize 1024 and a current file of 2000 bytes, the current file is renamed
         * to the previous name, and open then creates an empty current file.
         */
        private void rotate(String dir) throws IOException {

            String[] names = config.fileNames.names();

            ensureFile(dir + File.separator + names[0]);
            ensureFile(dir + File.separator + names[1]);

            File prev = new File(dir + File.separator + names[0]);
            File next = new File(dir + File.separator + names[1]);
            // The size is checked only when a write opens the file, so the current file can pass
            // maxSize by the length of the line that crossed it.
            if (next.length() > config.maxSize) {
                next.renameTo(prev);
            }
        }

        private boolean ensureFile(String path) throws IOException {
            File file = new File(path);
            if (file.exists()) {
                return true;
            }
            return file.createNewFile();
        }

        /**
         * Returns null unless external storage is mounted, which makes open fail; otherwise the
         * directory comes back unchanged.
         */
        private String resolveDir(String dir) {

            String state = Environment.getExternalStorageState();


            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }

            return dir;
        }

        private String formatDate(String pattern) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return sdf.format(Calendar.getInstance().getTime());
        }

        /**
         * The first close drops any stream left open by an earlier call, so each line reopens the
         * file and the rotation check runs again.
         */
        public synchronized void write(String tag, String message) {

            try {
                close();
                if (stream == null && !open(config.directory)) {
                    return;
                }
                if (stream != null) {
                    String time = formatDate("yyyy-MM-dd HH:mm:ss.SSS");

                    // The tag and message are joined with no separator, and each line ends in
                    // CRLF.
                    String buffer = "[" + time + "] " + tag + message + "\r\n";

                    stream.write(buffer.getBytes("UTF-8"));
                    stream.flush();
                }

                // Closing after every line means File.length() in the next rotate sees all the
                // data written so far.
                close();
            } catch (UnsupportedEncodingException e) {


            } catch (IOException e) {


            }
        }

        /**
         * Setting the field to null lets the next write reopen the file; if close throws, the
         * field keeps the old stream.
         */
        public void close() {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries one tag and message pair from the calling thread to the log thread.
     */
    static class LogMessage {
        String tag;
        String message;

        public LogMessage(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }
    }
}
