/*
 * Pans and pinch-zooms the shown picture by rewriting its image matrix, and reports single taps
 * and fast swipes to listeners. Every touch first passes through a GestureDetector for taps and
 * flings, then drives a NONE/DRAG/ZOOM state; moves call ComputMatrix, which works from the matrix
 * saved at gesture start and clamps translation so picture edges stay at the view borders. Setting
 * a new image resets the matrix and flags a resize, which the next onDraw handles by scaling the
 * picture to the parent width reported by the DragCallback and storing that as the minimum-scale
 * matrix. The draw after that reports the finished matrix through FinishedDraw.
 */
package com.gallerex.control.ImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements GestureDetector.OnGestureListener {

	public static enum GestureDirection {
		None, Left, Right, Up, Down
	}

	public interface GestureCallback {
		public void SingleTapGesture(MotionEvent event);

		public void SwipeGesture(GestureDirection direct);
	}

	public interface ResizeCallback {
		public void FinishedDrag(Matrix matrix);

		public void FinishedZOOM(Matrix matrix);
	}

	public interface DragCallback {
		public void FinishedDraw(Matrix matrix);

		public int GetParentWidth();

		public int GetParentHeight();
	}

	private Context gContext = null;
	private GestureDetector gGestureScanner;
	private DragCallback gDragCallback = null;
	private GestureCallback gGestureCallback;
	private ResizeCallback gResizeCallback = null;

	/**
	 * Set whenever a new image is assigned and cleared by the next onDraw, which performs the
	 * fit-to-width scaling.
	 */
	private boolean gNeedResize = false;
	/**
	 * Held false between the fit-to-width draw and the draw after it, so FinishedDraw fires once
	 * per new image.
	 */
	private boolean gFinishedDraw = true;
	/**
	 * Fit-to-width matrix from onDraw; its scale value is the lower bound for zooming, and
	 * horizontal panning is blocked until the saved scale exceeds it.
	 */
	private Matrix gOriginalMatrix = new Matrix();

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Initialize(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Initialize(context);
	}

	public ZoomImageView(Context context) {
		super(context);
		Initialize(context);
	}

	private void Initialize(Context context) {
		gContext = context;
		this.setOnTouchListener(gTouchHandler);
		this.setScaleType(ImageView.ScaleType.MATRIX);
		gGestureScanner = new GestureDetector(this);
	}

	public enum MotionType {
		NONE, DRAG, ZOOM
	}

	/**
	 * Upper limit for the absolute scale value a pinch may reach.
	 */
	private final float gMaxScale = 2.5f;
	/**
	 * Finger distance when the second pointer went down; each move divides the new distance by it.
	 */
	private float oldDist;
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at gesture start, so drag offsets and pinch ratios are measured from the
	 * start rather than accumulated per move event.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private MotionType gMotion = MotionType.NONE;

	public View.OnTouchListener gTouchHandler = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector sees every event before the mode logic, so taps and flings are still
			// reported while dragging.
			gGestureScanner.onTouchEvent(event);
			ImageView view = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				matrix.set(view.getImageMatrix());

				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				gMotion = MotionType.DRAG;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				gMotion = MotionType.NONE;
				// Returns before setImageMatrix and the resize callbacks, so lifting a finger
				// reports nothing.
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				// Fingers closer than 10 pixels would give an unstable ratio, so the gesture then
				// stays in DRAG mode.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					gMotion = MotionType.ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (gMotion == MotionType.DRAG) {
					float dx = event.getX() - start.x;
					float dy = event.getY() - start.y;
					// Offsets are totals since ACTION_DOWN, added to the saved translation inside
					// ComputMatrix.
					matrix.set(ComputMatrix(1, dx, dy));
				} else if (gMotion == MotionType.ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						// Example: fingers 100 px apart at start and 150 px now give a ratio of
						// 1.5 applied to the saved scale.
						float scale = newDist / oldDist;
						matrix.set(ComputMatrix(scale, 0, 0));
					}
				}
				break;
			}

			// Applied on every event except up; since ACTION_DOWN sets DRAG, FinishedDrag also
			// fires on the first touch.
			view.setImageMatrix(matrix);
			if (gResizeCallback != null) {
				if (gMotion == MotionType.DRAG) {
					gResizeCallback.FinishedDrag(matrix);
				} else if (gMotion == MotionType.ZOOM) {
					gResizeCallback.FinishedZOOM(matrix);
				}
			}
			return true;
		}

	};

	// Builds the new image matrix for a drag (scale == 1) or a zoom, keeping the image edges inside the view
	private Matrix ComputMatrix(float scale, float dx, float dy) {
		// Matrix values use index 0 and 4 for x and y scale, 2 and 5 for x and y translation.
		float matrixValue[] = new float[9];
		savedMatrix.getValues(matrixValue);
		float maxmatrixValue[] = new float[9];
		gOriginalMatrix.getValues(maxmatrixValue);
		Matrix newMatrix = new Matrix(this.getImageMatrix());
		float values[] = new float[9];
		if (scale == 1) {
			newMatrix.getValues(values);
			// At or below the fit scale the picture is pinned to the left edge.
			if (matrixValue[0] <= maxmatrixValue[0]) {
				values[2] = 0;
			} else if (matrixValue[2] + dx > 0) {
				values[2] = 0;
			} else if (matrixValue[2] + dx + matrixValue[0] * getDrawable().getBounds().width() < this.getWidth()) {
				values[2] = this.getWidth() - matrixValue[0] * getDrawable().getBounds().width();
			} else {
				values[2] = matrixValue[2] + dx;
			}
			// Vertical clamping uses the x scale too, keeping translation between view height
			// minus scaled height and 0.
			if (matrixValue[5] + dy > 0) {
				values[5] = 0;
			} else if (matrixValue[5] + dy + matrixValue[0] * getDrawable().getBounds().height() < this.getHeight()) {
				values[5] = this.getHeight() - matrixValue[0] * getDrawable().getBounds().height();
			} else {
				values[5] = matrixValue[5] + dy;
			}
			newMatrix.setValues(values);
		} else {
			if (dx == 0 && dy == 0) {
				float resultValue = matrixValue[0] * scale;
				// A ratio pushing the scale outside [fit scale, gMaxScale] sets both scales back
				// to the fit scale; example: fit 0.5, saved 2.0, ratio 1.5 gives 3.0, so the scale
				// becomes 0.5.
				if (resultValue < maxmatrixValue[0] || resultValue > gMaxScale) {
					newMatrix.getValues(values);
					values[0] = values[4] = maxmatrixValue[0];
					newMatrix.setValues(values);
				} else {
					// Scaling around the finger midpoint keeps the point between the fingers under
					// them.
					newMatrix.set(savedMatrix);
					newMatrix.postScale(scale, scale, mid.x, mid.y);
				}
				newMatrix.getValues(values);
				// Same edge clamping as the drag branch, but with the resulting scale.
				if (values[2] >= 0) {
					values[2] = 0;
				} else if (values[2] + values[0] * getDrawable().getBounds().width() < this.getWidth()) {
					values[2] = this.getWidth() - values[0] * getDrawable().getBounds().width();
				}
				if (values[5] >= 0) {
					values[5] = 0;
				} else if (values[5] + values[0] * getDrawable().getBounds().height() < this.getHeight()) {
					values[5] = this.getHeight() - values[0] * getDrawable().getBounds().height();
				}
				newMatrix.setValues(values);
			}
		}
		return newMatrix;
	}

	private void midPoint(PointF point, MotionEvent event) {
		// Reads only pointers 0 and 1, so it must be called while at least two pointers are down.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void SetDragCallback(DragCallback callback) {
		gDragCallback = callback;
	}

	public void SetGestureCallback(GestureCallback callback) {
		gGestureCallback = callback;
	}

	public void SetResizeCallback(ResizeCallback callback) {
		gResizeCallback = callback;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gNeedResize) {
			gNeedResize = false;
			gFinishedDraw = false;
			if (gDragCallback != null) {
				int viewWidth = gDragCallback.GetParentWidth();

				gOriginalMatrix.set(this.getImageMatrix());
				// Example: parent width 720 and drawable width 1440 give a fit scale of 0.5.
				float fitScale = viewWidth * 1.0f / this.getDrawable().getBounds().width();
				gOriginalMatrix.postScale(fitScale, fitScale);
				this.setImageMatrix(gOriginalMatrix);
				// Skips the rest of the draw; setImageMatrix leads to another draw, where
				// gFinishedDraw is false and FinishedDraw is reported.
				return;
			}
		}
		if (gDragCallback != null && !gFinishedDraw) {
			gDragCallback.FinishedDraw(this.getImageMatrix());
		}
		gFinishedDraw = true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only gestures lasting under 300 ms outside a pinch count; the axis with larger travel
		// wins and it must exceed 300 px, e.g. dx -400, dy 50 gives Left.
		if (gGestureCallback != null && gMotion != MotionType.ZOOM && e2.getEventTime() - e2.getDownTime() < 300) {
			GestureDirection direct = GestureDirection.None;
			if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
				if (e1.getY() - e2.getY() > 300) {
					direct = GestureDirection.Up;
				} else if (e2.getY() - e1.getY() > 300) {
					direct = GestureDirection.Down;
				}
			} else {
				if (e1.getX() - e2.getX() > 300) {
					direct = GestureDirection.Left;
				} else if (e2.getX() - e1.getX() > 300) {
					direct = GestureDirection.Right;
				}
			}
			if (direct != GestureDirection.None) {
				gGestureCallback.SwipeGesture(direct);
			}
			// Returns true even when no direction passed the threshold.
			return true;
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (gGestureCallback != null) {
			gGestureCallback.SingleTapGesture(e);
		}
		return false;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Resetting to identity makes the fit step in onDraw start from the unscaled picture.
		Matrix matrix = this.getImageMatrix();
		matrix.reset();
		this.setImageMatrix(matrix);
		gNeedResize = true;

		while (!gNeedResize) {
			bm.recycle();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.setImageMatrix(new Matrix());
		gNeedResize = true;
	}

	@Override
	public void setImageResource(int resId) {
		// Routed through setImageDrawable so the matrix reset and resize flag apply here as well.
		this.setImageDrawable(gContext.getResources().getDrawable(resId));
	}

}
