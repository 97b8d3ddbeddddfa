/*
 * Shows a date picker made of wheel views for year, month and day, with hour, minute and half-day
 * wheels filled but hidden at start. m_date holds the picked value. updateView pushes it into
 * every wheel through SetWheel. When any wheel stops scrolling, the shared listener reads all
 * wheels back through GetWheelDate, stores the result in m_date, rebuilds the day wheel for the
 * new month length and refreshes the title. The setters change only m_date or m_format, so
 * updateView must run after them for the wheels to follow.
 */
package com.gallerex.control.DateTimePicker;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.control.DateTimePicker.DateTimePickerAdapter.EnumDateTimeType;
import com.gallerex.core.manager.resource.ResourceCache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class DateTimePicker extends LinearLayout {
	private WheelView m_wheelYear = null;
	private WheelView m_wheelMonth = null;
	private WheelView m_wheelDay = null;
	private WheelView m_wheelHour = null;
	private WheelView m_wheelMinute = null;
	private WheelView m_wheelAPM = null;
	private TextView m_tvTitle = null;
	private Date m_date = null;
	/**
	 * Nothing in this class sets it to true, so the hour wheel lists 0 to 11 and the half-day
	 * wheel supplies the extra 12.
	 */
	private boolean m_is24HourMode = false;
	private Context m_context = null;
	private boolean m_isScrolling = false;
	private OnWheelScrollListener m_scrollListener = null;
	/**
	 * Each wheel is made a quarter of this width.
	 */
	private int m_screenWidth = 0;
	private SimpleDateFormat m_format = new SimpleDateFormat("yyyy/MM/dd");
	
	public DateTimePicker(Context context) {
		super(context);
		initialize( context );
	}
	
	public DateTimePicker(Context context, AttributeSet attrs) {
		// the three-argument constructor already initializes the view
		this(context, attrs, 0);
	}
	
	public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize( context );
	}
	
	/**
	 * One listener is created lazily and shared by all wheels; removing it before adding keeps a
	 * wheel from holding it twice when updateView calls SetWheel again.
	 */
	private void AddScrollingListener(final WheelView wheel) {
		if ( m_scrollListener == null ) {
		m_scrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				m_isScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				m_isScrolling = false;
				
				// Whichever wheel stopped, only the day wheel is rebuilt, since a month or year
				// change can alter its length, e.g. January to February goes from 31 to 28 or 29
				// entries.
				UpdateStatus(m_wheelDay);
			}
		};
		}
		wheel.removeScrollingListener( m_scrollListener );
		wheel.addScrollingListener( m_scrollListener );
	}
	
	/**
	 * Indexes map as year = index + 1, month = index (0-based, as Date uses), day = index + 1, and
	 * hour = index, plus 12 when in 12-hour mode with the half-day wheel at 1; seconds and
	 * milliseconds come from m_date.
	 */
	private Date GetWheelDate() {
		final int nYearValue = m_wheelYear.getCurrentItem();
		final int nMonthValue = m_wheelMonth.getCurrentItem();
		final int nDayValue = m_wheelDay.getCurrentItem();
		final int nHourValue = m_wheelHour.getCurrentItem() + ((m_is24HourMode == true || m_wheelAPM.getCurrentItem() == 0) ? 0 : 12);
		final int nMinValue = m_wheelMinute.getCurrentItem();
		
		Date value = new Date(m_date.getTime());
		value.setMinutes( nMinValue );
		value.setHours( nHourValue );
	
		//Make sure the day is fixed 1
		value.setDate( 1 );
		//Set the month
		value.setMonth( nMonthValue );
		//Set the year
		value.setYear( nYearValue + 1 - 1900 );
	
		//Check the days of month
		final int nMaxDays = GetWheelDaysOfMonth(value);
		// Day 1 is set before month and year so Date cannot roll over, e.g. the 31st moved into
		// February would land in March; the wheel day is then clamped, so index 30 in February
		// 2023 gives the 28th.
		if ( nDayValue + 1 <= nMaxDays ) {
			//Reset the day
			value.setDate( nDayValue + 1 );
		} else {
			//Reset to max days
			value.setDate( nMaxDays );
		}
		
		return value;
	}
	
	/**
	 * Counts the days by moving to the first of the next month (December rolls to January of the
	 * next year) and stepping back one day, e.g. February 2024 gives March 1 minus a day, the
	 * 29th.
	 */
	private int GetWheelDaysOfMonth(Date date) {
		//Get the daysOfMonth
		//Set the day to the first day
		Date temp = new Date( date.getTime() );
		temp.setDate( 1 );
		int nMonth = temp.getMonth();
		int nYear = temp.getYear();
	
		if ( nMonth == 11 ) {
			temp.setMonth( 0 );
			temp.setYear( nYear + 1 );
		} else {
			temp.setMonth( nMonth + 1 );
		}
	
		//Get The maxDay of last month
		Date end = new Date( temp.getTime() - 86400000 );//86400000 milliseconds = 1 Day
		int nDays = end.getDate();
		return nDays;
	}
	
	/**
	 * In 12-hour mode an hour of 12 or more is selected as nCurrent - 12, e.g. 15 becomes 3, and
	 * the half-day wheel carries the rest.
	 */
	private void SetWheel(WheelView wheel, EnumDateTimeType type, int nCurrent ) {
		wheel.setVisibleItems( 7 );
		wheel.setAdapter( new DateTimePickerAdapter( type, m_date, m_is24HourMode ) );
		wheel.setLayoutParams( new LinearLayout.LayoutParams( m_screenWidth/4,  LayoutParams.WRAP_CONTENT ) );
		//Set Current item
		wheel.setCurrentItem( type.equals( EnumDateTimeType.hour ) && m_is24HourMode == false && nCurrent >= 12 ? nCurrent - 12:nCurrent );// set according to convert
		AddScrollingListener( wheel );
	}
	
	/**
	 * The day adapter is rebuilt for the new month before its day is reselected, so a shorter
	 * month cannot leave the selection past the end of the list.
	 */
	private void UpdateStatus(WheelView wheel) {
		m_date = new Date( GetWheelDate().getTime() );
		
		wheel.setAdapter( new DateTimePickerAdapter( m_context, EnumDateTimeType.day, m_date ) );
		wheel.setCurrentItem( m_date.getDate() -1 );
		wheel.invalidate();
		m_tvTitle.setText( m_format.format( m_date ) );
	}
	
	private void initialize(Context context) {
		m_context = context;
		m_date = new Date();
		
		DisplayMetrics dm = new DisplayMetrics();
		// A current activity must exist when this view is built, since the screen width comes from
		// its window.
		BaseApplication.getInstance().getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_screenWidth = dm.widthPixels;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate( ResourceCache.getLayoutId(m_context, "wheel_picker" ), this );
		m_wheelYear = (WheelView) view.findViewById( ResourceCache.getViewId(m_context, "YearWheel" ) );
		m_wheelMonth = (WheelView) view.findViewById( ResourceCache.getViewId(m_context, "MonthWheel" ) ); 
		m_wheelDay = (WheelView) view.findViewById( ResourceCache.getViewId(m_context, "DayWheel" ) );
		m_wheelHour = (WheelView) view.findViewById( ResourceCache.getViewId(m_context, "HourWheel" ) );
		m_wheelMinute = (WheelView) view.findViewById( ResourceCache.getViewId(m_context, "MinutesWheel" ) );
		m_wheelAPM = (WheelView) view.findViewById( ResourceCache.getViewId(m_context, "APMWheel" ) );
		m_tvTitle = (TextView) view.findViewById( ResourceCache.getViewId(m_context, "WheelText" ) );
	
		// The hidden wheels are still filled and read, so the hour and minute of m_date pass
		// through unchanged.
		m_wheelHour.setVisibility( View.GONE );
		m_wheelMinute.setVisibility( View.GONE );
		m_wheelAPM.setVisibility( View.GONE );

		updateView();
	}
	
	/**
	 * Off the UI thread, polls every 100 ms until the scroll listener clears m_isScrolling, so the
	 * wheel has settled before it is read. On the UI thread the wheels are read at once.
	 */
	public Date getCurrentDate() {
		// An interrupt is only printed, and the loop keeps polling until scrolling ends.
		while( m_isScrolling && Looper.myLooper() != Looper.getMainLooper() ) {
			try {
				Thread.sleep( 100 );
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return GetWheelDate();
	}
	
	/**
	 * m_date follows the wheels only after a scroll finishes, so this text can lag a wheel that is
	 * still moving.
	 */
	public String getCurrentString() {
		return m_format.format(m_date);
	}
	
	/**
	 * Parses with the current m_format; on a ParseException the error is printed and m_date keeps
	 * its old value.
	 */
	public void setDateTime(String format) {
		try {
			m_date = m_format.parse( format );
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public void setDateTime(Date value ) {
		m_date = value;
	}
	
	/**
	 * Also changes what setDateTime(String) accepts and how the title is shown.
	 */
	public void setDateTimeFormat(String format ) {
		m_format = new SimpleDateFormat( format );
	}
	
	public void updateView() {
		//Year
		SetWheel( m_wheelYear, EnumDateTimeType.year, m_date.getYear() + 1900 - 1 );//Set the year
		SetWheel( m_wheelMonth, EnumDateTimeType.month, m_date.getMonth() );
		SetWheel( m_wheelDay, EnumDateTimeType.day, m_date.getDate() - 1 );
		SetWheel( m_wheelHour, EnumDateTimeType.hour, m_date.getHours() );
		SetWheel( m_wheelMinute, EnumDateTimeType.minute, m_date.getMinutes() );
		// Index is 0 before noon and 1 from noon on, matching the 12 that GetWheelDate adds back.
		SetWheel( m_wheelAPM, EnumDateTimeType.mode, m_date.getHours() < 12 ? 0:1);
		if ( m_is24HourMode ) {
			m_wheelAPM.setVisibility( View.GONE );
		}
		
		m_tvTitle.setText( m_format.format( m_date ) );
	}
}
