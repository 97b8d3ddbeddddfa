/*
 * Draws a four-axis radar chart as a custom View: cross axes and five dashed diamond rings around
 * the center, a text label at each axis end, and, once scores are set, a translucent quadrilateral
 * whose four vertices grow outward to show the scores. onSizeChanged fixes the center and radius
 * from the view size, and both drawing and the score animations read those values. setScores
 * starts four ValueAnimators, each moving one vertex and requesting a redraw. onDraw repaints
 * everything each frame and rebuilds the label hit regions that onTouchEvent tests, so a tap on a
 * label opens a paged dialog at that label's page. setUserType swaps the dot image and the polygon
 * colors.
 */
package com.gallerex.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.AppDefine;
import com.gallerex.forex.R;
import com.gallerex.popup.Dialog_With_ViewPager;

import java.util.ArrayList;

public class FDTScoreView extends View {
    private Context context;
    /**
     * linePaint is shared by the axes and the rings, which switch its dash effect on and off each
     * frame; strokePaint and fillPaint draw the score polygon, and textPaint draws the labels.
     */
    private Paint linePaint, strokePaint, fillPaint, labelPaint, textPaint;
    private PointF center = new PointF();
    /**
     * The four polygon vertices, one per axis; each moves along only one coordinate (top and
     * bottom vertically, left and right horizontally).
     */
    private PointF topPoint = new PointF(), leftPoint = new PointF(), bottomPoint = new PointF(), rightPoint = new PointF();
    /**
     * Set to a quarter of the view width in onSizeChanged and stays 0 until then; every ring,
     * label and vertex position is scaled from it.
     */
    private float radius;
    private Bitmap dotBitmap;
    private ValueAnimator abilityAnimator = new ValueAnimator();
    private ValueAnimator stableAnimator = new ValueAnimator();
    private ValueAnimator activeAnimator = new ValueAnimator();
    private ValueAnimator riskAnimator = new ValueAnimator();
    /**
     * Last scores passed to setScores, kept so an identical repeat call can be skipped.
     */
    private float scoreAbility, scoreStable, scoreActive, scoreRisk;
    /**
     * Stays false until the first setScores call; until then onDraw skips the dots and the
     * polygon.
     */
    private boolean hasScores = false;
    private int labelPadding;
    private float defaultSize = 85.67f;
    private Rect tempBounds = new Rect(), titleBounds = new Rect(), stableBounds = new Rect(), activeBounds = new Rect(), riskBounds = new Rect();
    /**
     * Label order is top, left, bottom, right (ability, stable, active, risk); the same index
     * picks the touch region and the dialog page.
     */
    private String labels[] = new String[4];
    private Dialog_With_ViewPager dialog;
    /**
     * Holds the enlarged hit boxes of the four labels in the same order as labels, rebuilt on
     * every draw.
     */
    private ArrayList<Region> touchRegions = new ArrayList<Region>();
    /**
     * Set on ACTION_DOWN when the finger lands on a label, so ACTION_UP only opens the dialog for
     * a press that began on a label.
     */
    private boolean pendingTouch;

    public FDTScoreView(Context context) {
        this(context, null);
    }

    public FDTScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FDTScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        BaseApplication.getInstance();
        // Gap in pixels between the outer ring and each label, 5dp converted for the screen
        // density.
        this.labelPadding = BaseApplication.dpToPx(5);
        this.pendingTouch = false;
        this.context = context;
        initPaints();
    }

    /**
     * Draws each label just past the end of its axis and records a hit box for it, padded by 20 px
     * on every side so small labels are easier to tap.
     */
    private void drawLabels(Canvas canvas) {
        // Cleared first because this runs on every frame; without it the list would grow and the
        // indices would no longer match the labels.
        touchRegions.clear();
        textPaint.getTextBounds(labels[0], 0, labels[0].length(), titleBounds);
        Region region = new Region();
        region.set((int) (center.x - titleBounds.width() / 2), (int) (center.y - radius - labelPadding - titleBounds.height()), (int) (center.x - titleBounds.width() / 2 + titleBounds.width()),
                (int) (center.y - radius - labelPadding));
        Region region1 = new Region();
        // With the top label baseline at center.y - radius - labelPadding, the hit box spans from
        // one text height above that baseline to the baseline, widened by 20 px all around.
        region1.set((int) (center.x - titleBounds.width() / 2) - 20, (int) (center.y - radius - labelPadding - titleBounds.height()) - 20, (int) (center.x - titleBounds.width() / 2 + titleBounds.width()) + 20,
                (int) (center.y - radius - labelPadding) + 20);
        touchRegions.add(region1);
        canvas.drawText(labels[0], center.x - titleBounds.width() / 2, center.y - radius - labelPadding, textPaint);
        textPaint.getTextBounds(labels[1], 0, labels[1].length(), stableBounds);
        Region regionStable = new Region();
        Region regionStable1 = new Region();
        // The left label's baseline is center.y + height/2 - 4, which puts the text roughly level
        // with the horizontal axis; its right edge ends labelPadding before the axis tip.
        regionStable.set((int) (center.x - radius - stableBounds.width() - labelPadding), (int) (center.y + stableBounds.height() / 2 - 4 - stableBounds.height()), (int) (center.x - radius - stableBounds.width()
                - labelPadding + stableBounds.width()), (int) (center.y + stableBounds.height() / 2 - 4));
        regionStable1.set((int) (center.x - radius - stableBounds.width() - labelPadding) - 20, (int) (center.y + stableBounds.height() / 2 - 4 - stableBounds.height()) - 20, (int) (center.x - radius
                - stableBounds.width() - labelPadding + stableBounds.width()) + 20, (int) (center.y + stableBounds.height() / 2 - 4) + 20);
        touchRegions.add(regionStable1);
        // For a 40 px wide left label, radius 100 and padding 5, the text starts at center.x -
        // 145, so it ends 5 px short of the axis tip.
        canvas.drawText(labels[1], center.x - radius - stableBounds.width() - labelPadding, center.y + stableBounds.height() / 2 - 4, textPaint);
        textPaint.getTextBounds(labels[2], 0, labels[2].length(), activeBounds);
        Region regionActive = new Region();
        regionActive.set((int) (center.x - activeBounds.width() / 2), (int) (center.y + radius + activeBounds.height() + labelPadding - activeBounds.height()), (int) (center.x - activeBounds.width() / 2
                + activeBounds.width()), (int) (center.y + radius + activeBounds.height() + labelPadding));
        Region regionActive1 = new Region();
        regionActive1.set((int) (center.x - activeBounds.width() / 2) - 20, (int) (center.y + radius + activeBounds.height() + labelPadding - activeBounds.height()) - 20, (int) (center.x - activeBounds.width()
                / 2 + activeBounds.width()) + 20, (int) (center.y + radius + activeBounds.height() + labelPadding) + 20);
        touchRegions.add(regionActive1);
        // Baseline sits a full text height plus padding below the bottom axis tip, so the text
        // hangs below the outer ring.
        canvas.drawText(labels[2], center.x - activeBounds.width() / 2, center.y + radius + activeBounds.height() + labelPadding, textPaint);
        textPaint.getTextBounds(labels[3], 0, labels[3].length(), riskBounds);
        Region regionRisk = new Region();
        Region regionRisk1 = new Region();
        regionRisk.set((int) (center.x + radius + labelPadding), (int) (center.y + riskBounds.height() / 2 - 4 - riskBounds.height()), (int) (center.x + radius + labelPadding + riskBounds.width()),
                (int) (center.y + riskBounds.height() / 2 - 4));
        regionRisk1.set((int) (center.x + radius + labelPadding) - 20, (int) (center.y + riskBounds.height() / 2 - 4 - riskBounds.height()) - 20,
                (int) (center.x + radius + labelPadding + riskBounds.width()) + 20, (int) (center.y + riskBounds.height() / 2 - 4) + 20);
        touchRegions.add(regionRisk1);
        // The right label starts labelPadding past the right axis tip and uses the same vertical
        // centering as the left label.
        canvas.drawText(labels[3], center.x + radius + labelPadding, center.y + riskBounds.height() / 2 - 4, textPaint);
    }

    /**
     * Hit test used on ACTION_DOWN; an empty list means no frame has been drawn yet, so there is
     * nothing to hit.
     */
    private boolean isTouchOnLabel(MotionEvent event) {
        if (touchRegions.size() == 0) return false;
        for (int i = 0; i < touchRegions.size(); i++) {
            Region region = touchRegions.get(i);
            if (region.contains((int) event.getX(), (int) event.getY())) return true;
        }
        return false;
    }

    /**
     * Loads the default red dot and the four label strings, then builds the paints; setUserType
     * may later replace the dot and the polygon colors.
     */
    private void initPaints() {
        this.dotBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.fdt_capability_reddot);
        this.labels[0] = this.context.getString(R.string.fdt_score_ability_make_money);
        this.labels[1] = this.context.getString(R.string.fdt_score_stable);
        this.labels[2] = this.context.getString(R.string.fdt_score_active);
        this.labels[3] = this.context.getString(R.string.fdt_score_risk_control);
        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setColor(context.getResources().getColor(R.color.fdt_score_gray_line_color));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(context.getResources().getColor(R.color.fdt_score_bg_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(context.getResources().getColor(R.color.fdt_score_bg_color));
        fillPaint.setStyle(Paint.Style.FILL);
        // setColor also sets alpha, so the alpha must be applied after the color; 40 of 255 keeps
        // the fill translucent so the rings show through.
        fillPaint.setAlpha(40);
        labelPaint = new Paint();
        labelPaint.setDither(true);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(context.getResources().getColor(R.color.fdt_score_bg_color));
        // Size of 22 converted with toPixels; labelPaint is configured here but the drawing
        // methods use only textPaint for text.
        labelPaint.setTextSize(BaseApplication.getInstance().toPixels(context, 22.0f));
        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(R.color.fdt_score_title_color));
        textPaint.setTextSize(BaseApplication.getInstance().toPixels(context, 12.0f));
    }

    /**
     * Joins the four vertices in the order top, left, bottom, right and back to top, then draws
     * the outline and a translucent fill over the same path.
     */
    private void drawPolygon(Canvas canvas) {
        Path polygon = new Path();
        polygon.reset();
        polygon.moveTo(topPoint.x, topPoint.y);
        polygon.lineTo(leftPoint.x, leftPoint.y);
        polygon.lineTo(bottomPoint.x, bottomPoint.y);
        polygon.lineTo(rightPoint.x, rightPoint.y);
        polygon.lineTo(topPoint.x, topPoint.y);
        canvas.drawPath(polygon, strokePaint);
        canvas.drawPath(polygon, fillPaint);
    }

    private void drawAxes(Canvas canvas) {
        // Clears the dash that drawRings left on the shared paint during the previous frame, so
        // the axes stay solid.
        linePaint.setPathEffect(null);
        Path lineX = new Path();
        lineX.reset();
        lineX.moveTo(center.x - radius, center.y);
        lineX.lineTo(center.x + radius, center.y);
        canvas.drawPath(lineX, linePaint);

        Path lineY = new Path();
        lineY.reset();
        lineY.moveTo(center.x, center.y + radius);
        lineY.lineTo(center.x, center.y - radius);
        canvas.drawPath(lineY, linePaint);
    }

    /**
     * Draws five concentric diamonds at one fifth to five fifths of the radius; each offset is
     * truncated to int, so with radius 100 the rings sit at 20, 40, 60, 80 and 100 px.
     */
    private void drawRings(Canvas canvas) {
        // The dash stays on linePaint after this method, which is why drawAxes resets it first.
        linePaint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
        for (int k = 0; k < 5; k++) {
            Path path = new Path();
            path.reset();
            path.moveTo(center.x + (int) (radius * (k + 1) / 5.0), center.y);
            path.lineTo(center.x, center.y + (int) (radius * (k + 1) / 5.0));
            path.lineTo(center.x - (int) (radius * (k + 1) / 5.0), center.y);
            path.lineTo(center.x, center.y - (int) (radius * (k + 1) / 5.0));
            path.lineTo(center.x + (int) (radius * (k + 1) / 5.0), center.y);

            canvas.drawPath(path, linePaint);
        }
    }

    /**
     * Centers the dot bitmap on each vertex by shifting it left and up by half its size.
     */
    private void drawDots(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawBitmap(dotBitmap, topPoint.x - dotBitmap.getWidth() / 2, topPoint.y - dotBitmap.getHeight() / 2, paint);
        canvas.drawBitmap(dotBitmap, leftPoint.x - dotBitmap.getWidth() / 2, leftPoint.y - dotBitmap.getHeight() / 2, paint);
        canvas.drawBitmap(dotBitmap, bottomPoint.x - dotBitmap.getWidth() / 2, bottomPoint.y - dotBitmap.getHeight() / 2, paint);
        canvas.drawBitmap(dotBitmap, rightPoint.x - dotBitmap.getWidth() / 2, rightPoint.y - dotBitmap.getHeight() / 2, paint);

    }

    /**
     * invalidate() may only be called on the UI thread, so calls from another thread go through
     * postInvalidate().
     */
    public void postRefresh() {
        if (Looper.getMainLooper() == Looper.myLooper())
            invalidate();
        else
            postInvalidate();
    }

    /**
     * Maps each score to a fraction of the radius and animates one vertex per score from the
     * center out to that fraction over 800 ms.
     */
    public void setScores(final float ability, final float stable, final float active, final float risk) {
        // A call repeating the current scores does nothing, so the animation does not restart.
        if (!hasScores || scoreAbility != ability || scoreStable != stable || scoreActive != active || scoreRisk != risk) {
            hasScores = true;
            this.scoreAbility = ability;
            this.scoreStable = stable;
            this.scoreActive = active;
            this.scoreRisk = risk;

            // a score is mapped onto 60%..100% of the radius; zero stays at 60%
            float abilityR = ability == 0 ? 0.6f : 0.6f + 0.4f * ability / 100;
            abilityAnimator.setFloatValues((float) dotBitmap.getWidth() / radius, abilityR);
            float stableR = stable == 0 ? 0.6f : 0.6f + 0.4f * stable / 100;
            stableAnimator.setFloatValues((float) dotBitmap.getWidth() / radius, stableR);
            float activeR = active == 0 ? 0.6f : 0.6f + 0.4f * active / 100;
            activeAnimator.setFloatValues((float) dotBitmap.getWidth() / radius, activeR);
            float riskR = risk == 0 ? 0.6f : 0.6f + 0.4f * risk / 100;
            riskAnimator.setFloatValues((float) dotBitmap.getWidth() / radius, riskR);

            abilityAnimator.setDuration(800);
            stableAnimator.setDuration(800);
            activeAnimator.setDuration(800);
            riskAnimator.setDuration(800);

            // The old listeners hold the previous target ratios, so they are removed before new
            // ones are added; otherwise each animator would move its vertex toward both targets.
            abilityAnimator.removeAllUpdateListeners();
            stableAnimator.removeAllUpdateListeners();
            activeAnimator.removeAllUpdateListeners();
            riskAnimator.removeAllUpdateListeners();

            abilityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Multiplies the animated fraction by the target ratio and the radius; with
                    // radius 100 and ratio 0.8 the top vertex moves from the center to 80 px above
                    // it.
                    float value = Float.valueOf(animation.getAnimatedFraction()) * abilityR * radius;
                    topPoint.set(topPoint.x, center.y - value);
                    postRefresh();
                }
            });

            stableAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = Float.valueOf(animation.getAnimatedFraction()) * stableR * radius;
                    // The left vertex moves only along x, keeping its y on the horizontal axis.
                    leftPoint.set(center.x - value, leftPoint.y);
                    postRefresh();
                }
            });

            activeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = Float.valueOf(animation.getAnimatedFraction()) * activeR * radius;
                    // The bottom vertex grows downward, so the offset is added to the center's y.
                    bottomPoint.set(bottomPoint.x, center.y + value);
                    postRefresh();
                }
            });

            riskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = Float.valueOf(animation.getAnimatedFraction()) * riskR * radius;
                    // The right vertex grows to the right, so the offset is added to the center's
                    // x.
                    rightPoint.set(center.x + value, rightPoint.y);
                    postRefresh();
                }
            });

            // Starts all four animators together from the view's message queue instead of inside
            // this call.
            post(new Runnable() {
                @Override
                public void run() {
                    riskAnimator.start();
                    stableAnimator.start();
                    activeAnimator.start();
                    abilityAnimator.start();
                }
            });
        }
    }

    /**
     * Draws back to front: axes and rings first, then labels, which also rebuilds the hit regions,
     * then the dots and the polygon once scores exist; the polygon fill is drawn over the dots.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawAxes(canvas);
        drawRings(canvas);
        drawLabels(canvas);
        if (hasScores) {
            drawDots(canvas);
            drawPolygon(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float centerX = (float) w / 2;
        float centerY = (float) h / 2;
        center.set(centerX, centerY);

        radius = getWidth() / 4.0f;

        // Before any animation runs, the vertices rest at half the radius, so the top vertex is at
        // (200, 100) in that example.
        topPoint.set(centerX, centerY - radius / 2);
        leftPoint.set(centerX - radius / 2, centerY);
        bottomPoint.set(centerX, centerY + radius / 2);
        rightPoint.set(centerX + radius / 2, centerY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // With no regions yet, pendingTouch keeps its previous value.
            case MotionEvent.ACTION_DOWN:
                if (touchRegions.size() != 0) pendingTouch = isTouchOnLabel(event);
                break;
            case MotionEvent.ACTION_UP:
                if (pendingTouch) {
                    for (int i = 0; i < touchRegions.size(); i++) {
                        Region region = touchRegions.get(i);
                        // The release point is tested again, so a finger that slides off the label
                        // before lifting opens nothing.
                        if (region.contains((int) event.getX(), (int) event.getY())) {
                            // The dialog is built once with the four detail strings in label order
                            // and is reused on later taps.
                            if (dialog == null) {
                                Resources res = getContext().getResources();
                                String[] array = new String[4];
                                array[0] = res.getString(R.string.fdt_score_ability_make_money_detail);
                                array[1] = res.getString(R.string.fdt_score_stable_detail);
                                array[2] = res.getString(R.string.fdt_score_active_detail);
                                array[3] = res.getString(R.string.fdt_score_risk_control_detail);
                                dialog = new Dialog_With_ViewPager(getContext(), array, labels);
                            }

                            // Skipped while the dialog is already showing; the page index is set
                            // after show() and the tap is sent to analytics.
                            if (!dialog.isShowing()) {
                                dialog.show();
                                dialog.setCurrentIndex(i);

                                BaseApplication.getInstance().trackObjectEvent(this, AppDefine.AnalyticsCategory.Profile.getName(), "Click", "ScoreRule");
                            }
                        }
                    }
                    // Cleared after every release that began on a label, so the next press must
                    // hit a label again.
                    pendingTouch = false;
                }
                break;
        }
        // Always consumes the event, since returning false on ACTION_DOWN would stop the view from
        // receiving the matching ACTION_UP.
        return true;
    }

    /**
     * Pro users get the blue dot and a blue polygon, and others get the red defaults from
     * initPaints.
     */
    public void setUserType(boolean isProUser) {
        if (isProUser) {
            this.dotBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.fdt_capability_bluedot);
            strokePaint.setColor(context.getResources().getColor(R.color.fdt_score_label_blue));
            fillPaint.setColor(context.getResources().getColor(R.color.fdt_score_label_blue));
        } else {
            this.dotBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.fdt_capability_reddot);
            strokePaint.setColor(context.getResources().getColor(R.color.fdt_score_bg_color));
            fillPaint.setColor(context.getResources().getColor(R.color.fdt_score_bg_color));
        }
        // Reapplied because setColor above replaced the fill's alpha with the color's own.
        fillPaint.setAlpha(40);
    }
}
