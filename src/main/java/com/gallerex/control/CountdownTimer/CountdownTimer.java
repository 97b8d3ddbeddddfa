/*
 * Shows a days/hours/minutes/seconds countdown as four equal-width CountdownItem views in a row. A
 * runnable posted to the application's main handler runs once per second. Each run splits the
 * remaining seconds into units, updates the items and decrements the count. At zero it stops and
 * calls the timeout listener. start resets the count and ensures only one chain of ticks is
 * pending, and detaching from the window cancels ticks while attaching resumes them.
 */
package com.gallerex.control.CountdownTimer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gallerex.app.BaseApplication;
import com.gallerex.core.manager.resource.ResourceCache;

public class CountdownTimer extends LinearLayout {

    private Context m_context = null;
    private long m_lTime = 0;
    private boolean m_bIsRunning = false;

    /**
     * The ids 100 to 103 are consecutive and double as child view ids, and initialize relies on
     * Days plus an offset mapping to each type. Each label is resolved when the enum class loads,
     * so BaseApplication must already be available.
     */
    public enum TimeType {
        Days(100, "countdown_timer_day"), Hours(101, "countdown_timer_hour"), Minutes(102,
                "countdown_timer_minute"), Seconds(103, "countdown_timer_second");
        private int m_id;
        private String m_str;

        private TimeType(int a_nId, String a_strResource) {
            m_id = a_nId;
            m_str = BaseApplication.getInstance().getResources()
                    .getString(ResourceCache.getStringId(BaseApplication.getInstance(), a_strResource));
        }

        /**
         * An unknown id falls back to Days.
         */
        public static TimeType getType(int a_nId) {
            switch (a_nId) {
                case 100:
                    return Days;
                case 101:
                    return Hours;
                case 102:
                    return Minutes;
                case 103:
                    return Seconds;
                default:
                    return Days;
            }
        }

        public int getValue() {
            return m_id;
        }

        @Override
        public String toString() {
            return m_str;
        }
    }

    public CountdownTimer(Context a_context) {
        super(a_context);

        this.initialize(a_context);
    }

    public CountdownTimer(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);

        this.initialize(a_context);
    }

    private void initialize(Context a_context) {
        this.setOrientation(HORIZONTAL);
        this.setBackgroundColor(0x00000000);

        m_context = a_context;

        // Four items are created with ids 100 to 103, each given the localized title of its unit.
        for (int idx = 0; idx < 4; ++idx) {
            CountdownItem item = new CountdownItem(m_context);
            item.setId(TimeType.Days.getValue() + idx);
            String strTitle = TimeType.getType(TimeType.Days.getValue() + idx).toString();
            item.setTitle(strTitle);
            addView(item, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    private void setValue(String a_strValue, TimeType a_type) {
        CountdownItem item = (CountdownItem) findViewById(a_type.getValue());
        item.setValue(a_strValue);
        item.postInvalidate();
    }

    private Runnable m_runnable = new Runnable() {
        @Override
        public void run() {
            // For example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
            int nSeconds = (int) m_lTime % 60;
            int nMinutes = (int) (m_lTime / 60) % 60;
            int nHours = (int) (m_lTime / (60 * 60)) % 24;
            int nDays = (int) (m_lTime / (60 * 60 * 24));

            setValue(String.valueOf(nSeconds), TimeType.Seconds);
            setValue(String.valueOf(nMinutes), TimeType.Minutes);
            setValue(String.valueOf(nHours), TimeType.Hours);
            setValue(String.valueOf(nDays), TimeType.Days);

            // Reaching zero first displays all zeros, then posts nothing further and fires the
            // listener.
            if (m_lTime == 0) {
                BaseApplication.getInstance().getMainHandler().removeCallbacks(this);
                if (m_timeoutCallback != null) {
                    m_timeoutCallback.onTimeout();
                }

                m_bIsRunning = false;
            } else {
                // The count decrements after display, so start(3) shows 3, 2, 1 and 0 about one
                // second apart before the timeout.
                --m_lTime;
                BaseApplication.getInstance().getMainHandler().postDelayed(this, 1000);
            }
        }
    };

    public interface OnTimeoutListener {
        public void onTimeout();
    }

    private OnTimeoutListener m_timeoutCallback = null;

    public void setOnTimeoutListener(OnTimeoutListener a_callback) {
        m_timeoutCallback = a_callback;
    }

    /**
     * Starts counting down from the given number of seconds.
     */
    public void start(long a_lTimeInSecond) {
        // The count is replaced before any pending tick is removed. The zero-delay post then shows
        // the new value on the next main-loop pass, and only one tick chain stays active.
        m_lTime = a_lTimeInSecond;

        if (m_bIsRunning) {
            BaseApplication.getInstance().getMainHandler().removeCallbacks(m_runnable);
        }
        BaseApplication.getInstance().getMainHandler().postDelayed(m_runnable, 0);

        m_bIsRunning = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The countdown resumes from the stored count, so time spent detached is not subtracted.
        if (m_bIsRunning) {
            BaseApplication.getInstance().getMainHandler().removeCallbacks(m_runnable);
            BaseApplication.getInstance().getMainHandler().postDelayed(m_runnable, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending tick is removed. m_bIsRunning stays true, so a later attach restarts
        // the chain.
        BaseApplication.getInstance().getMainHandler().removeCallbacks(m_runnable);
        super.onDetachedFromWindow();
    }
}
