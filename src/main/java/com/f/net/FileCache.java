/*
 * Stores and reloads API response text as private app files, one file per url, named by filePrefix
 * followed by the url string. writeCache replaces a file's whole content and readCache returns it
 * as a String. Both swallow every exception, and readCache reports a failed read by returning
 * null.
 */
package com.f.net;

import android.content.Context;

import com.gallerex.app.BaseApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileCache {

    public static int MODE_NONE = 0;
    public static int MODE_READ = 1;
    public static int MODE_WRITE = 2;
    
    public static String filePrefix = "API_CACHE_";
    
    private static ConcurrentLinkedQueue<FileCache> pending = new ConcurrentLinkedQueue<FileCache>();
    
    public static String readCache(String url) {
    
        String result = null;
        FileInputStream inputStream = null;
        try {
            // A missing cache file throws here, so readCache returns null for it.
            inputStream = BaseApplication.getInstance().openFileInput(filePrefix + url);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            
            // an empty buffer never reaches -1, so skip reading for empty files
            while (buffer.length > 0 && inputStream.read(buffer) != -1) { 
                
            }
            
            // An empty file yields "", which callers can tell apart from the null of a failed
            // read; the bytes are decoded with the platform default charset.
            result = "" + new String(buffer);
        } catch (Exception e) {
       
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
    
    public static void writeCache(String url, String json) {
        try {
            //回存暫存結果到本機
            FileOutputStream os = BaseApplication.getInstance().openFileOutput(filePrefix + url, Context.MODE_PRIVATE);
            os.write(json.getBytes());
            os.close();
        } catch (Exception e) {  
            
        }
    }
}
