/*
 * Holds a static, in-memory catalogue of emotions parsed from a config.json under external
 * storage, in a folder named after the installed package's MD5. Server info drives the updates:
 * when the server MD5 differs from the stored local MD5, the server MD5 is saved and the zip is
 * downloaded in the background. It is then checked against that MD5, unzipped into its own MD5
 * folder, recorded as the local MD5, and loaded by a forced reparse. Reads and the parse share the
 * class lock through synchronized static methods. The picker pages are derived once from the
 * catalogue and cached.
 */
package com.gallerex.thridparty.im.emotion;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.f.net.Md5Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.preference.PrefConstants;
import com.gallerex.forex.ForexApplication;
import com.gallerex.thridparty.im.emotion.model.Emotion;
import com.gallerex.thridparty.im.emotion.util.FileUtils;
import com.gallerex.web.manager.FileDownloadApi;
import com.gallerex.web.manager.WebManager;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EmotionManager {

    /**
     * Keys have the form categoryId + "-" + msgid, taken from config.json.
     */
    private static HashMap<String, Emotion> emotionsByKey = new HashMap<String, Emotion>();
    /**
     * Built lazily by getEmotionPages; once it has at least one page, later calls return it
     * unchanged.
     */
    private static List<List<Emotion>> emotionPages;
    public static int screenHeight;
    public static int screenWidth;
    public static float density;

    private static String emotionZipName = "emotion.zip";

    // default values
    static {
        // Runs at class load, so the application instance must already exist when this class is
        // first touched.
        DisplayMetrics metrics = ForexApplication.getInstance2().getResources().getDisplayMetrics();

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    /**
     * Returns null for an unknown key, including before any config has been parsed.
     */
    public static synchronized Emotion getEmotion(String key) {
        return emotionsByKey.get(key);
    }

    /**
     * Runs an unforced reload on the AsyncTask executor, so it parses only while the catalogue is
     * empty.
     */
    public static void updateEmotionsAsync() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                reloadEmotions(false);
            }
        });
    }

    /**
     * The server MD5 is stored before the download starts, because installDownloadedEmotions
     * compares the downloaded file against that saved value. When nothing changed, the unforced
     * reload runs on the calling thread.
     */
    public static void onServerEmotionInfo(final EmotionInfo info) {
        if (isMd5Changed(info.md5)) {
            PrefCache.getInstance().putPref("KEY_EMOTION_SERVER_MD5", info.md5, PrefConstants.cacheName);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    downloadEmotionFromServer(info.downloadUrl);
                }
            });
        } else {
            reloadEmotions(false);
        }
    }

    /**
     * This method will try to parse local config from previous downloaded
     * emotion zip
     */
    public static void reloadEmotions(boolean isDownloadSuccess) {
        // Passing true forces a reparse even when the catalogue already has entries.
        parseLocalConfig(isDownloadSuccess);

    }

    /**
     * Resolves to <external storage>/FDT/emotions, the parent of the zip and of each MD5-named
     * folder.
     */
    public static String getEmotionDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "FDT" + File.separator + "emotions";
    }

    /**
     * Parses only when the map is empty or a download just finished. A missing config.json leaves
     * the map untouched; JSON errors, including missing fields, are caught as RuntimeException and
     * printed.
     */
    private static synchronized void parseLocalConfig(boolean isDownloadSuccess) {

        if ((emotionsByKey.size() == 0) || isDownloadSuccess) {

            String localMd5 = PrefCache.getInstance().getPref("KEY_EMOTION_LOCAL_MD5",
                                                              PrefConstants.cacheName, "local_empty_md5");
            String dir = getEmotionDir() + File.separator + localMd5;

            BufferedReader reader = null;
            try {
                File f = new File(dir + File.separator + "config.json");
                if (f.exists()) {
                    reader = new BufferedReader(new FileReader(dir + File.separator + "config.json"));
                    JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                    String category = json.get("category").getAsString();
                    String categoryId = json.get("categoryid").getAsString();
                    JsonArray items = json.getAsJsonArray("items");
                    Iterator<JsonElement> iterator = items.iterator();
                    // Cleared only after the header fields parsed, so a bad header keeps the old
                    // entries; an item failing mid-loop leaves the entries read before it.
                    emotionsByKey.clear();

                    while (iterator.hasNext()) {
                        JsonObject item = iterator.next().getAsJsonObject();
                        String id = item.get("msgid").getAsString();
                        String text = item.get("msg").getAsString();
                        String localName = item.get("local").getAsString();
                        String imageName = item.get("image").getAsString();

                        int w = item.get("w").getAsInt();
                        int h = item.get("h").getAsInt();

                        localName = dir + File.separator + localName;
                        Emotion emotion = new Emotion(category, categoryId, text, id, localName, imageName, w, h);
                        // For example, categoryid "3" and msgid "12" give key "3-12"; a repeated
                        // key overwrites the earlier emotion.
                        emotionsByKey.put(categoryId + "-" + id, emotion);
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Streams the body in 4096-byte chunks into emotion.zip, overwriting any earlier file; returns
     * false on any IOException, including errors while closing the streams.
     */
    private static boolean downloadEmotionZip(ResponseBody body) {
        boolean writtenToDisk;
        try {

            File dir = new File(getEmotionDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File futureStudioIconFile = new File(getEmotionDir() + File.separator + emotionZipName);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // Used only for the progress log; it can be -1 when the length is unknown.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("EmotionManager", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                writtenToDisk = true;
            } catch (IOException e) {
                writtenToDisk = false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            writtenToDisk = false;
        }
        return writtenToDisk;
    }

    /**
     * Compares against the stored local MD5; before the first install that is the default
     * "local_empty_md5", so any other server value counts as changed.
     */
    public static boolean isMd5Changed(String md5) {
        boolean isChanged = false;
        String localMd5 = PrefCache.getInstance().getPref("KEY_EMOTION_LOCAL_MD5",
                                                          PrefConstants.cacheName, "local_empty_md5");
        Log.d("EmotionManager", "local md5:" + localMd5);
        Log.d("EmotionManager", "server md5:" + md5);
        if (!localMd5.equals(md5)) {
            isChanged = true;
        }
        return isChanged;
    }

    /**
     * Sorts every loaded emotion by numeric id and splits the list into pages of 8; an empty
     * catalogue yields an empty list that is rebuilt on the next call.
     */
    public static synchronized List<List<Emotion>> getEmotionPages() {
        if (emotionPages != null && emotionPages.size() > 0) {
            return emotionPages;
        }

        ArrayList<Emotion> items = new ArrayList<Emotion>(emotionsByKey.values());

        Collections.sort(items, new Comparator<Emotion>() {
            public int compare(Emotion lhs, Emotion rhs) {
                // Ids are parsed as integers, so a non-numeric id throws NumberFormatException;
                // ids 2, 10 and 1 sort as 1, 2, 10.
                return Integer.valueOf(lhs.getId()) - Integer.valueOf(rhs.getId());
            }
        });

        emotionPages = new ArrayList<List<Emotion>>();

        int itemCount = items.size();
        final int emotionPerPage = 8;
        // With 19 emotions, pages is 2 and rest is 3, giving subList views [0,8), [8,16) and
        // [16,19) over the sorted list.
        int pages = itemCount / emotionPerPage;
        int rest = itemCount % emotionPerPage;
        int head = 0;
        for (int i = 0; i < pages; i++) {
            List<Emotion> page = items.subList(head, head + emotionPerPage);
            emotionPages.add(page);
            head += emotionPerPage;
        }

        // one more page
        if (rest != 0) {
            List<Emotion> page = items.subList(itemCount - rest, itemCount);
            emotionPages.add(page);
        }

        return emotionPages;
    }

    /**
     * Plain holder for server emotion info; only md5 and downloadUrl are read in this class.
     */
    public static class EmotionInfo {
        public String md5;
        public String title;
        public String downloadUrl;
        public String groupCode;
    }

    /**
     * Downloads the zip through a Retrofit FileDownloadApi built by WebManager, and handles the
     * result in an asynchronous callback.
     */
    private static void downloadEmotionFromServer(String url) {
        FileDownloadApi downloadApi = WebManager.createRetrofit().create(FileDownloadApi.class);
        downloadApi.downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {

                    Log.d("EmotionManager", "server contacted and has file");

                    boolean writtenToDisk = downloadEmotionZip(response.body());
                    if (writtenToDisk) {
                        installDownloadedEmotions();
                    }

                    Log.d("EmotionManager", "file download was a success? " + writtenToDisk);
                }

                // Runs even for an unsuccessful response, forcing a reparse of whichever config
                // the local MD5 points to.
                reloadEmotions(true);
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("EmotionManager", "error");

                // A network failure reloads without forcing, so existing entries stay.
                reloadEmotions(false);
            }
        });

    }

    public static synchronized boolean hasEmotions() {
        return emotionsByKey.size() > 0;
    }


    /**
     * The zip's MD5 must equal the saved server MD5; on a mismatch the file stays and the local
     * MD5 is not changed. On a match the local MD5 is updated before the unzip, then the zip is
     * deleted.
     */
    private static void installDownloadedEmotions() {
        String path = getEmotionDir() + File.separator + emotionZipName;

        File file = new File(path);
        if (file.exists()) {
            String md5 = Md5Utils.md5OfFile(path);

            String serverMd5 = PrefCache.getInstance().getPref("KEY_EMOTION_SERVER_MD5",
                                                               PrefConstants.cacheName, "server_empty_md5");

            if (md5.equals(serverMd5)) {
                // download matches the server md5, update local md5
                PrefCache.getInstance().putPref("KEY_EMOTION_LOCAL_MD5", md5,
                                                PrefConstants.cacheName);

                // Extracts into a folder named after the MD5, the same path parseLocalConfig
                // builds from the local MD5.
                FileUtils.unzip(path, getEmotionDir()
                        + File.separator + md5, true);

                file.delete();
            }
        }
    }


}
