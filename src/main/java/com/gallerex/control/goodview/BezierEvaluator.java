/*
 * Animator evaluator that moves a point along a cubic Bezier curve from the start value to the end
 * value, pulled by two fixed control points.
 */
package com.gallerex.control.goodview;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF>
{
    private PointF controlPoint1;
    private PointF controlPoint2;

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2)
    {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue)
    {
        // With t = 0.5, ratio is 0.5 and the four weights are 1/8, 3/8, 3/8 and 1/8. For any t
        // they sum to 1, so t = 0 gives the start and t = 1 the end.
        float ratio = 1.0f - t;

        PointF p = new PointF();
        p.x = ratio * ratio * ratio * startValue.x + 3 * ratio * ratio * t
                * controlPoint1.x + 3 * ratio * t * t * controlPoint2.x + t
                * t * t * endValue.x;
        p.y = ratio * ratio * ratio * startValue.y + 3 * ratio * ratio * t
                * controlPoint1.y + 3 * ratio * t * t * controlPoint2.y + t
                * t * t * endValue.y;
        return p;
    }
}
