/*
 * Stand-in for the camera manager of ZXing's Android client app (com.google.zxing.client.android.camera, part of
 * the app, not of a library on Maven Central): only the members the app calls. It has no camera, so it has no
 * framing rectangles.
 */
package com.google.zxing.client.android.camera;

import android.graphics.Rect;

public final class CameraManager {

    public synchronized Rect getFramingRect() {
        return null;
    }

    public synchronized Rect getFramingRectInPreview() {
        return null;
    }
}
