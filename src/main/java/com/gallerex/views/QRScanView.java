/*
 * Runs a ZXing-based QR scanner that serves as its own result handler and reports decoded text
 * through ResultCallback. The scanning flag is shared with the inner view finder. start and resume
 * set it, and only when it is off, so repeat calls do nothing. handleResult, pause and stop clear
 * it, and while it is clear the animated scan line is not drawn. After a result reaches the
 * callback, the caller must call resumeScanning to scan again.
 */
package com.gallerex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.zxing.Result;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import com.gallerex.common.CommonUtils;
import com.gallerex.forex.R;

public class QRScanView extends ZXingScannerView implements ZXingScannerView.ResultHandler {

	private ResultCallback resultCallback;

	/**
	 * Guards start/resume against running twice and tells drawLaser whether to animate the scan
	 * line.
	 */
	private boolean scanning;

	public QRScanView(Context context) {
		super(context);
	}

	public QRScanView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected IViewFinder createViewFinderView(Context paramContext) {
		ScanningViewFinder finder = new ScanningViewFinder(paramContext);
		finder.setSquareViewFinder(true);
		finder.setBorderColor(paramContext.getResources().getColor(R.color.color_FFE14440));
		// dpToPx gives a float, and the cast truncates it to whole pixels.
		finder.setBorderLineLength((int) CommonUtils.dpToPx(14f));
		finder.setBorderStrokeWidth(CommonUtils.dpToPxRounded(3f));
		return finder;
	}

	public void startScanning() {
		// Registers this view as the handler on every call, even when the scanning flag is already
		// set.
		setResultHandler(this);
		if (!scanning) {
			scanning = true;
			startCamera();
			invalidate();
		}
	}

	@Override
	public void handleResult(Result paramResult) {
		// Cleared before delivery, so with a callback set the scan line stops until resumeScanning
		// is called.
		scanning = false;
		if (resultCallback != null) {
			resultCallback.handleResult(paramResult.getText());
		} else {
			// With no callback the result is dropped and scanning restarts right away.
			resumeScanning();
		}
	}

	public void stopScanning() {
		stopCamera();
		scanning = false;
	}

	public void pauseScanning() {
		scanning = false;
		// Stops only the preview, unlike stopScanning, which releases the camera through
		// stopCamera.
		stopCameraPreview();
	}

	public void resumeScanning() {
		if (!scanning) {
			scanning = true;
			// Passes this again, so resumed frames still reach handleResult.
			resumeCameraPreview(this);
			invalidate();
		}
	}

	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public static interface ResultCallback {

		public void handleResult(String result);

	}

	class ScanningViewFinder extends ViewFinderView {

		private Drawable scanLine;

		private int frameWidth;

		private int scanLineHeight;

		private int scanPosition;

		public ScanningViewFinder(Context context) {
			super(context);
		}

		private void prepareScanLine() {
			// Loaded once and cached, so the line height comes from the framing rect at its first
			// draw. Example: a 300x20 drawable in a 600-pixel-wide frame gives a height of
			// 600*20/300 = 40.
			if (scanLine == null) {
				Drawable drawable = getResources().getDrawable(R.drawable.scanning);
				int intrinsicWidth = drawable.getIntrinsicWidth();
				int intrinsicHeight = drawable.getIntrinsicHeight();
				Rect framingRect = getFramingRect();
				frameWidth = framingRect.right - framingRect.left;
				scanLineHeight = (frameWidth * intrinsicHeight) / intrinsicWidth;
				scanLine = drawable;
			}
		}

		@Override
		public void drawLaser(Canvas paramCanvas) {
			Rect frame = getFramingRect();
			// Queues a redraw of the frame plus a 10-pixel border every 15 ms, even while not
			// scanning, which keeps the animation loop alive.
			postInvalidateDelayed(15, frame.left - 10, frame.top - 10, frame.right + 10, frame.bottom + 10);

			if (scanning) {
				if (scanPosition >= 100) {
					scanPosition = 0;
				}
				prepareScanLine();
				Drawable drawable = this.scanLine;
				// scanPosition runs 0..99 as a percentage of the frame height, and the line is
				// centred on that point. Example: frame height 500, position 50, line height 40
				// gives 250 - 20 = 230 below the frame top.
				int scanLineTop = (frame.bottom - frame.top) * scanPosition / 100 - (scanLineHeight >> 1);
				drawable.setBounds(frame.left, frame.top + scanLineTop, frame.right, frame.top + scanLineTop + scanLineHeight);
				drawable.draw(paramCanvas);
				scanPosition++;
			}
		}

	}

}
