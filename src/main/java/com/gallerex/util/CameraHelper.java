package com.gallerex.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Camera helpers of the photo popup: display orientation and the picture size choice.
 */
public class CameraHelper {

    private static final CameraHelper sInstance = new CameraHelper();

    public static CameraHelper getInstance() {
        return sInstance;
    }

    /**
     * Turns the preview so it stands upright for the activity's current rotation.
     */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * The smallest size whose longer side reaches minSide, or the largest one when none does.
     */
    public Camera.Size pickPreviewSize(List<Camera.Size> sizes, int minSide) {
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            int side = Math.max(size.width, size.height);
            if (largest == null || side > Math.max(largest.width, largest.height)) {
                largest = size;
            }
            if (side >= minSide && (best == null || side < Math.max(best.width, best.height))) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }
}
