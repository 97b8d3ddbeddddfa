/*
 * Lets the user pick a start year and an end year on two wheels; each wheel's list begins with a
 * title entry that stands for no year. getMainViewID and initView are overrides of Popup_Base, and
 * initView must run before show, because it creates the lists that show searches. Scrolling either
 * wheel ends in updateStatus, which rebuilds the other wheel's list so the start year is never
 * after the end year and the end year is at most eight years after the current year. Confirm
 * reports the two chosen strings to OnSelectedListener; Cancel or a tap on the panel only closes
 * the dialog.
 */
package com.gallerex.popup;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import com.gallerex.app.BaseApplication;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelAdapter;
import kankan.wheel.widget.WheelView;

public class Popup_StartEndYear extends Popup_Base implements View.OnClickListener {


    /**
     * Earliest year on either wheel.
     */
    private static final int START_YEAR = 1960;

    /**
     * Years added to a start year to preselect the end year, e.g. start S selects S + 4.
     */
    private static final int DEFAULT_PERIOD = 4;

    /**
     * How many years past the current year the end wheel reaches.
     */
    private static final int START_END_DIFF_MAX = 8;

    private WheelView m_wheelStart;
    private WheelView m_wheelEnd;

    private View m_vConfirm;
    private View m_vCancel;
    private View m_vMask;

    private OnSelectedListener m_callback;

    private int m_nStartTop = 0;
    private int m_nEndTop = 0;

    private YearWheelItemList m_listStart;
    private YearWheelItemList m_listEnd;

    private YearWheelAdapter m_adapterStart;
    private YearWheelAdapter m_adapterEnd;

    private View m_panel;

    public Popup_StartEndYear(OnSelectedListener listener) {
        m_callback = listener;
    }

    @Override
    protected int getMainViewID() {
        return R.layout.popup_start_end_year;
    }

    @Override
    protected void initView(View parent) {
        findViews(parent);
        initWheel();
        initListener();
    }

    @Override
    protected void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();

        if (nId == R.id.tv_cancel) {
            dismissDialog();
        }
        else if (nId == R.id.tv_confirm) {
            int nIndexStart = m_wheelStart.getCurrentItem();
            int nIndexEnd = m_wheelEnd.getCurrentItem();

            String strStart = m_listStart.get(nIndexStart);
            String strEnd = m_listEnd.get(nIndexEnd);

            // When both wheels report -1 the dialog closes without reporting; when only one does,
            // it stays open.
            if(nIndexStart == -1 && nIndexEnd == -1) {
                dismissDialog();
                return;
            }
            if((nIndexStart == -1) || (nIndexEnd == -1)) return;

            if (m_callback != null) {
                m_callback.onSelected(strStart, strEnd);
            }

            dismissDialog();
        }
        else if (nId == R.id.panel) {
            dismissDialog();
        }
    }

    public void show(String strStart, String strEnd) {
        // When both arguments are still the placeholder titles, the wheels default to the current
        // year Y and to Y + 4.
        if(ForexApplication.getInstance().getString(R.string.edit_school_start).equals(strStart)
                && ForexApplication.getInstance().getString(R.string.edit_school_end).equals(strEnd)) {
            Calendar cal = Calendar.getInstance();
            int nYear = cal.get(Calendar.YEAR);
            strStart = String.valueOf(nYear);
            strEnd = String.valueOf(nYear + DEFAULT_PERIOD);
        }

        // indexOf gives -1 for a year that is not in the list.
        int nStart = m_listStart.indexOf(strStart);
        int nEnd = m_listEnd.indexOf(strEnd);

        invalidateWheel(m_wheelStart, nStart);
        invalidateWheel(m_wheelEnd, nEnd);

        showDialog();
    }

    private void findViews(View view) {
        m_vCancel = view.findViewById(R.id.tv_cancel);
        m_vConfirm = view.findViewById(R.id.tv_confirm);

        m_wheelStart = (WheelView) view.findViewById(R.id.StartWheel);
        m_wheelEnd = (WheelView) view.findViewById(R.id.EndWheel);

        m_vMask = view.findViewById(R.id.WheelMask);

        m_panel = view.findViewById(R.id.panel);
    }

    private void addScrollingListener(final WheelView wheel) {
        wheel.addScrollingListener(new OnWheelScrollListener(){
            @Override
            public void onScrollingFinished(WheelView wheel) {
                updateStatus(wheel);
                m_vMask.setVisibility(View.GONE);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
                m_vMask.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initListener() {
        // the mask swallows touches while a wheel is scrolling
        m_vMask.setOnTouchListener(new View.OnTouchListener () {
            @Override
            public boolean onTouch(View vMask, MotionEvent event) {
                return true;
            }
        });

        m_vCancel.setOnClickListener(this);
        m_vConfirm.setOnClickListener(this);
        m_panel.setOnClickListener(this);
    }

    private void initWheel() {
        List<String> listYears = new ArrayList<>();

        Calendar cal = Calendar.getInstance();
        int nYear = cal.get(Calendar.YEAR);

        // Adding at index 0 puts the newest year first: with current year Y the list runs Y, Y-1,
        // ..., 1960.
        for(int nY = START_YEAR; nY <= nYear; nY++) {
            listYears.add(0, "" + nY);
        }

        // The YearWheelItemList constructor copies listYears, so the future years added next do
        // not reach the start list.
        m_listStart = new YearWheelItemList(listYears, BaseApplication.getInstance().getString(R.string.edit_school_start));

        // Prepends Y+1 to Y+8, so the end list reads title, Y+8, ..., Y, ..., 1960.
        for(int nY = nYear + 1; nY <= nYear + START_END_DIFF_MAX; nY++) {
            listYears.add(0, "" + nY);
        }

        m_listEnd = new YearWheelItemList(listYears, BaseApplication.getInstance().getString(R.string.edit_school_end));

        m_adapterStart = new YearWheelAdapter(m_listStart);
        m_wheelStart.setVisibleItems(7);
        m_wheelStart.setAdapter(m_adapterStart);
        // Index 0 is the title entry, so both wheels open on no year.
        m_wheelStart.setCurrentItem(0);
        addScrollingListener(m_wheelStart);

        m_adapterEnd = new YearWheelAdapter(m_listEnd);
        m_wheelEnd.setVisibleItems(7);
        m_wheelEnd.setAdapter(m_adapterEnd);
        m_wheelEnd.setCurrentItem(0);
        addScrollingListener(m_wheelEnd);
    }

    private void invalidateWheel(WheelView wheel, int nIndex) {
        // The adapters wrap the same lists that setShowBound rewrites in place, so the wheel
        // layouts are rebuilt before the selection is set.
        wheel.invalidateLayouts();
        wheel.setCurrentItem(nIndex);
    }

    private void updateStatus(WheelView wheelType) {
        Calendar cal = Calendar.getInstance();
        int nYearNow = cal.get(Calendar.YEAR);

        int nIndex = m_wheelStart.getCurrentItem();

        // Index 0 is the title, which maps to -1, meaning no start year; the start year is read
        // whichever wheel moved.
        int nYearStart = nIndex == 0 ? -1 : Integer.parseInt(m_listStart.get(nIndex));

        if(wheelType == m_wheelStart) {
            // No start year lets the end year be anything from 1960 to Y+8, with Y selected; a
            // start year S limits the end to S..Y+8 with S+4 selected, e.g. start Y-2 selects Y+2.
            if(nYearStart == -1) {
                m_listEnd.setShowBound(START_YEAR, nYearNow + START_END_DIFF_MAX);
                invalidateWheel(m_wheelEnd, m_listEnd.indexOf(String.valueOf(nYearNow)));
            }
            else {
                m_listEnd.setShowBound(nYearStart, nYearNow + START_END_DIFF_MAX);
                invalidateWheel(m_wheelEnd, m_listEnd.indexOf(String.valueOf(nYearStart + DEFAULT_PERIOD)));
            }
        }
        else if(wheelType == m_wheelEnd) {
            nIndex = m_wheelEnd.getCurrentItem();

            int nYearEnd = nIndex == 0 ? -1 : Integer.parseInt(m_listEnd.get(nIndex));

            if(nYearEnd == -1) {
                // No end year puts the start list back to 1960..Y.
                m_listStart.setShowBound(START_YEAR, nYearNow);
                invalidateWheel(m_wheelStart, m_listStart.indexOf(String.valueOf(nYearStart)));
            }
            else {
                // An end year in the future is capped at Y for the start list, and a start year
                // after the end year is pulled down to it: end Y-5 with start Y-1 gives a start
                // list of 1960..Y-5 with Y-5 selected.
                nYearEnd = nYearEnd > nYearNow ? nYearNow : nYearEnd;
                nYearStart = nYearEnd > nYearStart ? nYearStart : nYearEnd;

                m_listStart.setShowBound(START_YEAR, nYearEnd);
                invalidateWheel(m_wheelStart, m_listStart.indexOf(String.valueOf(nYearStart)));
            }
        }
    }

    public interface OnSelectedListener {
        void onSelected(String strStart, String strEnd);
    }

    class YearWheelAdapter implements WheelAdapter {

        private YearWheelItemList m_list;

        YearWheelAdapter(YearWheelItemList list) {
            m_list = list;
        }

        @Override
        public String getItem(int index) {
            return m_list.get(index);
        }

        @Override
        public int getItemsCount() {
            return m_list.size();
        }

        @Override
        public int getMaximumLength() {
            // Width hint for the wheel, in characters; a four-digit year fits.
            return 5;
        }
    }

    /**
     * Year list whose index 0 is the title entry, both after construction and after setShowBound.
     */
    class YearWheelItemList extends ArrayList<String> {

        String title;

        YearWheelItemList(List<String> collection, String strTitle) {
            super(collection);
            this.title = strTitle;
            add(0, title);
        }

        /**
         * Rebuilds the list as the title, then nMax down to nMin, e.g. (Y-1, Y+1) gives title,
         * Y+1, Y, Y-1; when nMin > nMax it returns false and leaves the list unchanged.
         */
        public boolean setShowBound(int nMin, int nMax) {
            if(nMin > nMax) return false;

            this.clear();

            for(int nY = nMin; nY <= nMax; nY++) {
                this.add(0, "" + nY);
            }
            this.add(0, title);

            return true;
        }
    }
}
