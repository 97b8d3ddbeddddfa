/*
 * Draws the barcode scanner overlay over the camera preview, using the framing rectangles from the
 * CameraManager. Outside the frame it paints a mask. Inside it either shows the result bitmap, or
 * animates a pulsing scan line and the candidate points, rescaled from preview coordinates. While
 * there is no result bitmap, each draw schedules the next one in 80 ms. Nothing is drawn until
 * setCameraManager is called and both rectangles exist.
 */
package com.gallerex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.List;

public class ZxingViewfinderView extends View {

    /**
     * Alpha steps for the scan line, one per frame, so a full pulse takes 8 frames: 640 ms at the
     * 80 ms interval.
     */
    private static final int[] scannerAlpha = {0, 64, 128, 192, 255, 192, 128, 64};

    private static final int POINT_SIZE = 6;

    private final Paint paint;

    private Bitmap resultBitmap;

    private final int maskColor;

    private final int resultColor;

    private final int laserColor;

    private final int resultPointColor;

    private int scannerAlphaIndex;

    private CameraManager cameraManager;

    private List<ResultPoint> possibleResultPoints;

    private List<ResultPoint> lastPossibleResultPoints;

    public ZxingViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        scannerAlphaIndex = 0;
        possibleResultPoints = new ArrayList<ResultPoint>(5);
        lastPossibleResultPoints = null;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
// not ready yet, early draw before done configuring
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        Rect previewFrame = cameraManager.getFramingRectInPreview();
        // Returning here also skips the delayed redraw, so the view stays blank until something
        // else invalidates it.
        if (frame == null || previewFrame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

// Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        // frame.right and frame.bottom count as inside the frame, hence the +1 offsets. The four
        // rectangles cover the top band, the two sides and the bottom band without overlap.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
// Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

// Draw a "laser scanner" line through the middle of the frame
            paint.setColor(laserColor);
            paint.setAlpha(scannerAlpha[scannerAlphaIndex]);
            // Wraps after the eighth step back to the first.
            scannerAlphaIndex = (scannerAlphaIndex + 1) % scannerAlpha.length;
            int middle = frame.height() / 2 + frame.top;
            // A 3-pixel-high line centered on the frame's vertical middle.
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

            // Points are in preview space. For a 600-pixel frame over a 300-pixel preview the
            // scale is 2, so a point at x 100 lands at frame.left + 200.
            float scaleX = (float) frame.width() / previewFrame.width();
            float scaleY = (float) frame.height() / previewFrame.height();

            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = frame.left;
            int frameTop = frame.top;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // Swaps in a fresh list for new points and keeps the drawn one as the previous
                // set, which the next frame draws fainter at half radius. An empty current list
                // clears the previous set.
                possibleResultPoints = new ArrayList<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                // Holds the list's lock while iterating, so code that locks the same list cannot
                // change it mid-loop.
                synchronized (currentPossible) {
                    for (ResultPoint point : currentPossible) {
                        canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY)
                            + frameTop, POINT_SIZE, paint);
                    }
                }
            }
            if (currentLast != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                synchronized (currentLast) {
                    float radius = POINT_SIZE / 2.0f;
                    for (ResultPoint point : currentLast) {
                        canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft, (int) (point.getY() * scaleY)
                            + frameTop, radius, paint);
                    }
                }
            }

// Request another update at the animation interval, but only
// repaint the area around the framing rect, not the entire viewfinder mask.
            postInvalidateDelayed(80L, frame.left
                    - POINT_SIZE, frame.top - POINT_SIZE, frame.right + POINT_SIZE, frame.bottom + POINT_SIZE);

        }
    }
}
