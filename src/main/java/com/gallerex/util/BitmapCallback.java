package com.gallerex.util;

import android.graphics.Bitmap;

/**
 * Receives a bitmap that was made in the background.
 */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
