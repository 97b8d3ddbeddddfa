/*
 * Draws a semicircular gauge whose arc and needle follow an animated percent value. setPercent
 * scales the input and hands it to setAnimator. setAnimator either starts an endless small
 * oscillation near the ends or animates from lastPercent to the target. Each animator writes
 * percent and invalidates the view. onDraw moves the origin to the centre, divides percent by 100,
 * and draws the arcs, the needle and the two fixed labels. onSizeChanged records the width and
 * sets up innerBounds, which drawing relies on. A dimension that is not EXACTLY falls back to 200
 * dp.
 */
package com.gallerex.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.R;

public class QuickBoardView extends View {
	private Paint arcPaint;
	private RectF arcBounds;
	private Paint greenPaint;
	private Paint redPaint;
	private int margin = 30;
	private int radius;
	private int height;
	private int width;
	/**
	 * Canvas angles run clockwise from three o'clock, so starting at 180 and sweeping 180 covers
	 * the upper half circle.
	 */
	private int startAngle = 180;
	private int sweepAngle = 180;
	private int strokeWidth;
	private Paint leftPaint;
	private Paint rightPaint;
	private Paint centerPaint;
	private RectF innerBounds;
	private Paint textPaint;
	private int textColor;
	private int textSize;
	private Paint scalePaint;
	/**
	 * Shown value on a ±100 scale. The animators write it and onDraw reads it.
	 */
	float percent;
	private ValueAnimator repeatAnimator;
	private ValueAnimator resetAnimator;
	/**
	 * Start point of the next transition animation.
	 */
	float lastPercent = 0;
	TimeInterpolator interpolator = new ElasticInterpolator();
	private long animDuration;
	private Context context;
	private QuickBoardStyle dimens;

	public QuickBoardView(Context context) {
		this(context, null);

		initView(context);
	}

	public QuickBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		initView(context);
	}

	/**
	 * The one- and two-argument constructors chain here and then call initView again, so paints
	 * and sizes are rebuilt on each pass.
	 */
	public QuickBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		dimens = new QuickBoardStyle(context, attrs, defStyleAttr);
		initView(context);

	}

	private int measureSize(int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		int result = 0;
		switch (mode) {
		case MeasureSpec.EXACTLY:
			result = size;
			break;
		// Covers both AT_MOST and UNSPECIFIED, so wrap_content yields 200 dp even if the parent
		// offers less.
		default:
			// not specific
			result = dpToPx(200, context);
			break;
		}
		return result;
	}

	public static int dpToPx(int dp, Context context) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
				.getDisplayMetrics());
		return px;
	}

	private void initPaints() {

		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStrokeWidth(strokeWidth);

		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		arcPaint.setColor(getResources().getColor(R.color.shadow));
		arcPaint.setDither(true);

		greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setStrokeWidth(strokeWidth);

		greenPaint.setStyle(Paint.Style.STROKE);
		greenPaint.setStrokeCap(Paint.Cap.ROUND);
		greenPaint.setColor(0xffe14440);
		greenPaint.setDither(true);

		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setStrokeWidth(strokeWidth);

		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setStrokeCap(Paint.Cap.ROUND);
		redPaint.setColor(0xff1eac3e);
		redPaint.setDither(true);

		textPaint = new Paint();

		textPaint.setAntiAlias(true);
		textPaint.setColor(0xff535353);
		textPaint.setTextSize(30);

		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setDither(true);

		scalePaint = new Paint();
		scalePaint.setAntiAlias(true);
		scalePaint.setColor(getResources().getColor(R.color.scale));
		scalePaint.setStrokeWidth(2);

		scalePaint.setStyle(Paint.Style.FILL);
		scalePaint.setDither(true);

		rightPaint = new Paint();
		rightPaint.setAntiAlias(true);
		rightPaint.setColor(getResources().getColor(R.color.rightRight));
		rightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		rightPaint.setDither(true);

		leftPaint = new Paint();
		leftPaint.setAntiAlias(true);
		leftPaint.setColor(getResources().getColor(R.color.leftRight));
		leftPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		leftPaint.setDither(true);

		centerPaint = new Paint();
		centerPaint.setAntiAlias(true);
		centerPaint.setColor(getResources().getColor(R.color.insideCircle));
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setDither(true);
	}

	private void initView(Context context) {
		this.context = context;
		initSizes();
		initPaints();

	}

	private void drawLabels(Canvas canvas) {
		String leftLabel = "-5%";
		String rightLabel = "+5%";
		textPaint.measureText(leftLabel);
		float lenRight = textPaint.measureText(rightLabel);

		canvas.drawText(leftLabel, -width / 2 + margin + dpToPx(10, context), 0, textPaint);
		canvas.drawText(rightLabel, width / 2 - lenRight - margin - dpToPx(10, context), 0, textPaint);
	}

	private void drawGauge(Canvas canvas, float percent) {

		drawArcs(canvas, percent);

		drawNeedle(canvas, percent);

	}

	private void initSizes() {
		radius = width / 15;
		strokeWidth = dimens.getStrokeWidth();
		// The arc inset grows with the stroke so the thick stroke stays inside the view.
		margin = strokeWidth + 10;
	}

	private void drawNeedle(Canvas canvas, float percent) {

		// Around zero (±0.01, i.e. ±1 on the percent scale) the needle keeps its resource colours.
		// Outside that band both halves take one fixed colour for each sign.
		if (percent > 0.01) {
			leftPaint.setColor(0xffe14440);
			rightPaint.setColor(0xffe14440);
		} else if (percent < -0.01) {
			leftPaint.setColor(0xff1eac3e);
			rightPaint.setColor(0xff1eac3e);
		} else {
			leftPaint.setColor(getResources().getColor(R.color.leftRight));
			rightPaint.setColor(getResources().getColor(R.color.rightRight));

		}

		// The hub size follows the current width, e.g. a width of 600 gives radius 60, hub bounds
		// ±30 and a centre dot of radius 15.
		radius = width / 10;

		arcBounds = new RectF(-radius / 2, -radius / 2, radius / 2, radius / 2);

		canvas.save();
		// The needle is built pointing down (+y), so the -180 part points it straight up at zero.
		// Example: 0.2 gives 36 - 180 = -144, leaning right of top, which matches the arc that
		// sweeps clockwise from 270.
		canvas.rotate(sweepAngle * percent - 180, 0, 0);

		Path rightPath = new Path();

		// Each half goes from the top of the hub round a quarter circle to one side, down to the
		// tip and back. The right half's base is offset 3 px.
		rightPath.arcTo(arcBounds, 270, -90);
		rightPath.lineTo(0, height / 2 - margin - strokeWidth);
		rightPath.lineTo(3, radius / 2);
		rightPath.close();

		Path leftPath = new Path();
		leftPath.arcTo(arcBounds, 270, 90);
		leftPath.lineTo(0, height / 2 - margin - strokeWidth);
		leftPath.lineTo(0, radius / 2);

		leftPath.close();

		Path circlePath = new Path();
		circlePath.addCircle(0, 0, radius / 4, Path.Direction.CW);

		canvas.drawPath(leftPath, leftPaint);
		canvas.drawPath(rightPath, rightPaint);
		canvas.drawPath(circlePath, centerPaint);
		canvas.restore();

	}

	private void updateBounds() {
		// Centred on the origin because onDraw translates to the view centre first. Height mirrors
		// the width, so the bounds form a square.
		innerBounds = new RectF(-width / 2 + margin + getPaddingLeft(), getPaddingTop() - height / 2 + margin, width / 2
				- getPaddingRight() - margin, width / 2 - getPaddingBottom() - margin);
	}

	private void drawArcs(Canvas canvas, float percent) {
		// Background track, widened by 2 degrees at the start.
		canvas.drawArc(innerBounds, startAngle - 2, sweepAngle + 2, false, arcPaint);

		// Clamped to ±0.6, so the coloured arc never sweeps more than 108 degrees from the top.
		if (percent > 0.6f) {
			percent = 0.6f;
		} else if (percent < -0.6f) {
			percent = -0.6f;
		}

		if (percent >= 0) {
			// Starts at 270 (the top), and the sign of the sweep sends the arc right for positive
			// and left for negative values.
			canvas.drawArc(innerBounds, startAngle + sweepAngle / 2, percent * sweepAngle, false, greenPaint);
		} else {
			canvas.drawArc(innerBounds, startAngle + sweepAngle / 2, percent * sweepAngle, false, redPaint);
		}

	}

	private void setAnimator(final float targetPercent) {

		// Beyond ±50 the needle does not travel to the target. It oscillates between 49 and 51 (or
		// -49 and -51) every 80 ms and reverses forever. A new oscillator is built only if none is
		// running.
		if (targetPercent > 50) {
			if (repeatAnimator == null || !repeatAnimator.isRunning()) {

				int living = (int) Math.abs(2 * 2);
				animDuration = (long) (living * 20L);
				repeatAnimator = ValueAnimator.ofFloat(49, 49 + 2).setDuration(animDuration);
				repeatAnimator.setRepeatCount(-1);
				repeatAnimator.setRepeatMode(ValueAnimator.REVERSE);
				repeatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						percent = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
				repeatAnimator.start();
			}
		} else if (targetPercent < -50) {
			if (repeatAnimator == null || !repeatAnimator.isRunning()) {

				int living = (int) Math.abs(4);
				animDuration = (long) (living * 20L);
				repeatAnimator = ValueAnimator.ofFloat(-49, -49 - 2).setDuration(animDuration);
				repeatAnimator.setRepeatCount(-1);
				repeatAnimator.setRepeatMode(ValueAnimator.REVERSE);
				repeatAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						percent = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
				repeatAnimator.start();
			}
		} else {
			if (repeatAnimator != null && repeatAnimator.isRunning()) {
				repeatAnimator.cancel();
			}
			// Cancelling mid-flight and resuming from the shown value keeps the needle from
			// jumping back.
			if (resetAnimator != null && resetAnimator.isRunning()) {
				resetAnimator.cancel();
				lastPercent = percent;
			}
			// The cast applies to the absolute difference before the multiplication, so fractions
			// are dropped. Example: from 0 to 20.7 gives 20 * 20 = 400 ms.
			animDuration = (long) Math.abs(targetPercent - lastPercent) * 20L;
			resetAnimator = ValueAnimator.ofFloat(lastPercent, targetPercent).setDuration(animDuration);
			resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					percent = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			resetAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Cancelling an animator also triggers onAnimationEnd; the cancelling code then
					// replaces lastPercent with the value reached. The oscillation never updates lastPercent.
					lastPercent = targetPercent;
				}
			});
			resetAnimator.start();

		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops both animators and drops their listeners so they no longer invalidate a detached
		// view. Nulling them lets the next setPercent build new ones.
		if (repeatAnimator != null) {
			repeatAnimator.cancel();
			repeatAnimator.removeAllUpdateListeners();
			repeatAnimator = null;
		}
		if (resetAnimator != null) {
			resetAnimator.cancel();
			resetAnimator.removeAllUpdateListeners();
			resetAnimator = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A percent of 20 becomes 0.2 for the drawing helpers.
		float drawPercent = percent / 100f;
		LogUtils.debug("jdoe", "quickboard percent" + drawPercent);
		// All later drawing uses coordinates relative to the view centre.
		canvas.translate(width / 2, height / 2);
		drawGauge(canvas, drawPercent);
		drawLabels(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = measureSize(widthMeasureSpec);
		int heightSize = measureSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = getWidth();
		// The width is stored for both, so the layout maths treats the gauge as square.
		height = getWidth();

		updateBounds();

	}

	public void setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setPercent(float percent) {
		LogUtils.debug("jdoe", "setPercent" + percent);
		// Any input below 1, negatives included, is multiplied by 1000. Example: 0.02 becomes 20,
		// -0.06 becomes -60 and so oscillates, while 1 and above pass unchanged.
		if (percent < 1) {
			setAnimator(percent * 1000);
		} else {
			setAnimator(percent);
		}
	}

	public void setProgressStroke(int dp) {
		this.strokeWidth = dpToPx(dp, context);
		// Only the three arc paints take the new width. margin and innerBounds keep their earlier
		// values.
		greenPaint.setStrokeWidth(strokeWidth);
		redPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;

	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
		invalidate();

	}
}
