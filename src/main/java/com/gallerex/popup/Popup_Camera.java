/*
 * Shows a camera dialog that previews camera id 0, takes a still, lets the user retake or keep it,
 * and saves a kept photo as a JPEG. The Camera in mCamera is opened lazily by initView or
 * surfaceCreated and restarted on surfaceChanged. It is released on surfaceDestroyed or on
 * dismiss, and set back to null each time so a later call reopens it. Taking a picture hides the
 * shutter, decodes the returned bytes into m_bitmap and swaps the capture controls for the retake
 * and use actions. Using the photo writes m_bitmap to a file with a random name and reports the
 * file's path through OnPhotoSaved.
 */
package com.gallerex.popup;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.net.ImageUtils;
import com.f.net.RandomIds;
import com.gallerex.common.log.LogUtils;
import com.gallerex.util.CameraHelper;
import com.gallerex.forex.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Popup_Camera extends Popup_Base implements SurfaceHolder.Callback, View.OnClickListener {
    public static final String UPLOAD_KEY = "upload_key";
    /**
     * Receives the path of a saved photo, after ImageUtils.saveJpeg returns; it is set through
     * setOnPhotoSaved.
     */
    public interface OnPhotoSaved {
        public void onPhotoSaved(String path);
    }

    private Bitmap m_bitmap;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	private Camera mCamera;
    private TextView m_tvRetakePic;
    private TextView m_tvUsePic;
    private ImageView m_ivTakePic;
    private View m_llAction;
    private View m_captureView;
    private View m_noticeView;

	private Camera.Size mPreviewSize;

	private int mCameraId = 0;

    private OnPhotoSaved onPhotoSaved;

    /**
     * Runs when takePicture delivers the image: it decodes the bytes into m_bitmap and stops the
     * preview so the shown frame stays still. On null data m_bitmap keeps its earlier value, but
     * the actions are still shown.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
            if (null != data) {
                m_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                mCamera.stopPreview();
            }
            displayImage();
		}
	};


    @Override
    protected int getMainViewID() {
        return R.layout.fragment_camera;
    }

    @Override
    protected void initView(View view) {

		mSurfaceView = (SurfaceView) view.findViewById(R.id.m_surface_view);
        m_captureView = view.findViewById(R.id.m_capture_view);
        m_noticeView = view.findViewById(R.id.iv_notice);

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);

        m_tvRetakePic = (TextView) view.findViewById(R.id.tv_retake_photo);
        m_llAction = view.findViewById(R.id.ll_action);
        m_tvUsePic = (TextView) view.findViewById(R.id.tv_use_photo);
        view.findViewById(R.id.tv_close).setOnClickListener(this);

        m_ivTakePic = (ImageView) view.findViewById(R.id.btn_camera);

        m_tvRetakePic.setOnClickListener(this);
        m_tvUsePic.setOnClickListener(this);
        m_ivTakePic.setOnClickListener(this);

        // Opens the camera only if none is held; surfaceCreated starts the preview again once the
        // surface exists.
        if (mCamera == null) {
            mCamera = getCamera(mCameraId);
            if (mHolder != null) {
                startPreview(mCamera, mHolder);
            }
        }
    }

	/**
	 * Applies focus and picture size, attaches the surface, rotates the preview for the activity
	 * and starts it. A null camera, as getCamera returns on failure, is skipped, and an
	 * IOException is only printed.
	 */
	private void startPreview(Camera camera, SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			setupCamera(camera);
			camera.setPreviewDisplay(holder);
			CameraHelper.getInstance().setCameraDisplayOrientation((Activity )m_context, mCameraId, camera);
			camera.cancelAutoFocus();
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.btn_camera:
			    // 拍照
                if (mCamera == null)
                    break;
                m_ivTakePic.setVisibility(View.GONE);
                // The shutter is hidden first so it cannot be pressed again while the picture is
                // pending.
                mCamera.takePicture(null, null, mPictureCallback);
                break;
            case R.id.tv_retake_photo:
                showTakePicButton();
                break;
            case R.id.tv_use_photo:
                // Each kept photo gets a fresh random UUID name under captured_photos in
                // ImageUtils.storageDir, so repeated saves use distinct files.
                String fileName = RandomIds.randomUuid();
                File destFile = new File(new File(ImageUtils.storageDir, "captured_photos"), fileName);
                ImageUtils.saveJpeg(m_bitmap, destFile);
                if (null != onPhotoSaved) {
                    onPhotoSaved.onPhotoSaved(destFile.getPath());
                }
        }
	}

	/**
	 * Restores the capture controls and restarts the preview that the picture callback stopped.
	 */
	private void showTakePicButton() {
        m_captureView.setVisibility(View.VISIBLE);
        m_noticeView.setVisibility(View.VISIBLE);
        m_llAction.setVisibility(View.GONE);
        m_ivTakePic.setVisibility(View.VISIBLE);
        mCamera.startPreview();
	}

	private void displayImage() {
        m_captureView.setVisibility(View.GONE);
        m_noticeView.setVisibility(View.GONE);
        m_llAction.setVisibility(View.VISIBLE);
        m_ivTakePic.setVisibility(View.GONE);
	}

    /**
     * 判断当前手机支持的相机分辨率
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

        // Picks the size whose aspect ratio is within 0.1 of w/h and whose height is closest to h,
        // or else the closest height overall. For 1280x720, the size 640x480 (ratio 1.33) is
        // dropped and 1280x720 beats 1920x1080 with a difference of 0. Ties keep the earlier size,
        // and a null list returns null.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h; // 目标预览大小的宽高比
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDifference = Double.MAX_VALUE;
        int targetHeight = h;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDifference) {
                optimalSize = size;
                minDifference = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDifference = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDifference) {
                    optimalSize = size;
                    minDifference = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null) {
			mCamera = getCamera(mCameraId);
		}
		startPreview(mCamera, holder);
	}

	/**
	 * Returns null when Camera.open throws, for instance if the camera is already in use;
	 * startPreview and the shutter click check for null.
	 */
	private Camera getCamera(int id) {
		Camera camera = null;
		try {
			camera = Camera.open(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return camera;
	}

	private void setupCamera(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous-picture focus is set only when the device lists it among its supported modes.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
        // The picture size is chosen by CameraHelper from the device's supported picture sizes.
        Camera.Size pictureSize = CameraHelper.getInstance().pickPreviewSize(parameters.getSupportedPictureSizes(), 1000);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
	    LogUtils.error("robin", "pictureSize : " + pictureSize.width + " * " + pictureSize.height);
		camera.setParameters(parameters);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		// The preview is stopped before startPreview reattaches the surface and reapplies the
		// parameters for the new size.
		mCamera.stopPreview();
		startPreview(mCamera, holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

    @Override
    protected void onDismiss(DialogInterface dialog) {
        releaseCamera();
    }

    /**
     * Shared by surfaceDestroyed and onDismiss; resetting mCamera to null makes a second call do
     * nothing and lets initView or surfaceCreated reopen the camera.
     */
    private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

    public void setOnPhotoSaved(OnPhotoSaved _onPhotoSaved) {
        onPhotoSaved = _onPhotoSaved;
    }
}
