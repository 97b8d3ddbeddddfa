/*
 * Stand-in for the android-wheel library (kankan.wheel.widget, not on Maven Central): only the members the app
 * calls. The wheel shows its current item and steps through the items by vertical drags.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private WheelAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private float mDownY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count > 0) {
            // An out-of-range index is clamped to the first or last item here, unlike
            // android-wheel, where a non-cyclic wheel keeps its current item; a drag past either
            // end thus stops at that end.
            mCurrentItem = Math.max(0, Math.min(index, count - 1));
            invalidate();
        }
    }

    /**
     * Lays the wheel out and draws it again, e.g. after its adapter's items changed.
     */
    public void invalidateLayouts() {
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = (int) (mPaint.getTextSize() * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null) {
            return;
        }
        float itemHeight = mPaint.getTextSize() * 2;
        int half = mVisibleItems / 2;
        for (int i = -half; i <= half; i++) {
            String item = mAdapter.getItem(mCurrentItem + i);
            if (item != null) {
                mPaint.setAlpha(i == 0 ? 255 : 96);
                canvas.drawText(item, getWidth() / 2f, getHeight() / 2f + i * itemHeight + mPaint.getTextSize() / 3, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = mPaint.getTextSize() * 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // Listeners hear of a start on every touch down, even for a tap, whereas
                // android-wheel reports it only when a scroll actually begins.
                for (OnWheelScrollListener l : mScrollingListeners) {
                    l.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((mDownY - event.getY()) / itemHeight);
                if (steps != 0) {
                    setCurrentItem(mCurrentItem + steps);
                    mDownY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener l : mScrollingListeners) {
                    l.onScrollingFinished(this);
                }
                break;
        }
        return true;
    }
}
