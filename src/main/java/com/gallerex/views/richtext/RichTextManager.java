package com.gallerex.views.richtext;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the images loaded for rich text, keyed by their url, for as long as the main activity lives.
 */
public class RichTextManager {

    private static final Map<String, Drawable> sImageCache = new HashMap<String, Drawable>();

    static Drawable getImage(String url) {
        synchronized (sImageCache) {
            return sImageCache.get(url);
        }
    }

    static void putImage(String url, Drawable drawable) {
        synchronized (sImageCache) {
            sImageCache.put(url, drawable);
        }
    }

    public static void clearCache() {
        synchronized (sImageCache) {
            sImageCache.clear();
        }
    }
}
