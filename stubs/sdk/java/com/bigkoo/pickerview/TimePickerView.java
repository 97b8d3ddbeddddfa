/*
 * Stand-in for the bigkoo Android-PickerView 2.x TimePickerView (com.bigkoo:pickerview, not on Maven Central):
 * only the members the app calls, backed by the platform DatePickerDialog.
 */
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Context mContext;
    private final Calendar mTime = Calendar.getInstance();
    private int mStartYear = 1900;
    private int mEndYear = 2100;
    private boolean mCancelable = true;
    private OnTimeSelectListener mListener;
    private DatePickerDialog mDialog;

    /**
     * The type is ignored, and the platform dialog always picks year, month and day. The library
     * instead shows only the wheels that the type names.
     */
    public TimePickerView(Context context, Type type) {
        mContext = context;
    }

    public void setRange(int startYear, int endYear) {
        mStartYear = startYear;
        mEndYear = endYear;
    }

    public void setTime(Date date) {
        mTime.setTime(date == null ? new Date() : date);
    }

    /**
     * Does nothing here, unlike the library, whose wheels wrap around when cyclic.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mTime.set(year, month, dayOfMonth);
                if (mListener != null) {
                    mListener.onTimeSelect(mTime.getTime());
                }
            }
        }, mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH));
        Calendar bound = Calendar.getInstance();
        bound.set(mStartYear, Calendar.JANUARY, 1);
        mDialog.getDatePicker().setMinDate(bound.getTimeInMillis());
        bound.set(mEndYear, Calendar.DECEMBER, 31);
        mDialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
        mDialog.setCancelable(mCancelable);
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
