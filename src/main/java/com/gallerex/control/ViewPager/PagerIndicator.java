/*
 * Draws one filled dot per page in a row centred both ways, with the dot at the active index
 * painted in the selected colour. When built with attributes, the colours and radius are read from
 * the PagerIndicator styleable before the paints are created. setData, setInterval and
 * setActiveColor each change state and post a redraw.
 */
package com.gallerex.control.ViewPager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.gallerex.forex.R;

public class PagerIndicator extends View {

    private Paint mPaint;
    private Paint mActivePaint;
    private int mCount;
    private int mActive;
    /**
     * Radius in pixels; stays 10 when the view is built without attributes or roundSize is absent.
     */
    private int m_nIndeicatorRadius = 10;
    private int m_nInterval = 30;//这个是两个圆点之间的间距

    private int selectColor = Color.WHITE;
    private int unSelectColor = Color.LTGRAY;

    public PagerIndicator(Context context) {
        super(context);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrColor(context, attrs);
        init();
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrColor(context, attrs);
        init();
    }

    private void getAttrColor(Context context, AttributeSet attrs)
    {
        // Must run before init, because init copies the colours into the paints when it creates
        // them; later changes to unSelectColor would not reach mPaint.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PagerIndicator);

        unSelectColor = array.getColor(R.styleable.PagerIndicator_unSelectColor, Color.LTGRAY);
        selectColor = array.getColor(R.styleable.PagerIndicator_selectColor, Color.WHITE);
        m_nIndeicatorRadius = array.getDimensionPixelSize(R.styleable.PagerIndicator_roundSize, 10);

        array.recycle();
    }

    private void init()
    {
        mPaint = new Paint();
        mPaint.setColor(unSelectColor);
        mPaint.setStyle(Style.FILL);

        mActivePaint = new Paint();
        mActivePaint.setColor(selectColor);
        mActivePaint.setStyle(Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A count of zero or less draws nothing, and an active index outside 0..count-1 leaves
        // every dot unselected.
        if (mCount <= 0) return;
        // First dot centre: half the space left over after the dots and gaps, plus one radius.
        // E.g. width 300, 3 dots, interval 30, radius 10 gives (300-120)/2+10 = 100, then centres
        // at 150 and 200.
        float margin = (canvas.getWidth() - ((mCount-1) * m_nInterval + mCount * 2 * m_nIndeicatorRadius)) / 2.0f +m_nIndeicatorRadius;
        float y = canvas.getHeight() / 2f;
        for(int i = 0; i < mCount; i++)
        {
            canvas.drawCircle(margin + (m_nIndeicatorRadius*2+m_nInterval) * i, y, m_nIndeicatorRadius, (mActive == i) ? mActivePaint : mPaint);
        }
    }

    /**
     * Only the active colour can change after construction; the inactive colour stays as set in
     * init.
     */
    public void setActiveColor(int color) {
        mActivePaint.setColor(color);
        postInvalidate();
    }

    public void setData(int count, int active) {
        mCount = count;
        mActive = active;
        postInvalidate();
    }

    public void setInterval(int nInterval)
    {
        m_nInterval = nInterval;
        postInvalidate();
    }
}
