/*
 * Supplies the labels for one picker wheel. The EnumDateTimeType given at construction picks them,
 * and they are built once into gList, so a wheel index maps straight to a value. getItemsCount and
 * getItem read that list, and getMaximumLength gives the label width for the type.
 */
package com.gallerex.control.DateTimePicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelAdapter;

public class DateTimePickerAdapter implements WheelAdapter {
	public enum EnumDateTimeType {
		none,
		year,
		month,
		day,
		hour,
		minute,
		mode,
	}
	
	private Context gContext = null;
	private EnumDateTimeType gType = EnumDateTimeType.none;
	private Date gDate = null;
	private List<String> gList = null;
	private boolean gIs24HourMode = true;
	
	/**
	 * Defaults to 24-hour mode, which changes only the hour list.
	 */
	public DateTimePickerAdapter( Context context, EnumDateTimeType type, Date date ) {
		this( context, type, date, true );
	}
	
	public DateTimePickerAdapter( EnumDateTimeType type, Date date ) {
		this( null, type, date );
	}
	
	public DateTimePickerAdapter( EnumDateTimeType type, Date date, boolean is24HourMode ) {
		this( null, type, date, is24HourMode );
	}
	
	public DateTimePickerAdapter( Context context, EnumDateTimeType type, Date date, boolean is24HourMode ) {
		gContext = context;
		gType = type;
		gDate = date;
		gIs24HourMode = is24HourMode;
		
		Initialize();
	}
	
	/**
	 * Steps from the first of the next month back one day, e.g. December 2023 rolls to January
	 * 2024 and steps back to the 31st.
	 */
	private int GetDaysOfMonth(Date date) {
		final Date value = new Date( date.getTime() );
		final int month = value.getMonth();
		final int year = value.getYear();
		
		value.setDate( 1 );
		if ( month == 11 ) {
			value.setMonth( 0 );
			value.setYear( year + 1 );
		} else {
			value.setMonth( month + 1 );
		}
		
		//Get The maxDay of last month
		Date end = new Date( value.getTime() - 86400000 );//86400000 milliseconds = 1 Day
		return end.getDate();
	}
	
	private void Initialize() {
		gList = new ArrayList<String>();
		switch (gType) {
		case year:
			// Years run from 1 to the current year, so index i is year i + 1, and any later year
			// has no entry.
			final int currentYear = new Date().getYear() + 1900;
			for ( int i=1;i<=currentYear;i++ ) {
				gList.add( String.valueOf( i ) );
			}
			break;
		case month:
			for ( int i=1;i<=12;i++ ) {
				gList.add( String.valueOf( i ) );
			}
			break;
		case day:
			// The day list needs a non-null date whose month and year set the count, e.g. February
			// 2023 gives 28 labels.
			final int nDays = GetDaysOfMonth( gDate );
			for ( int i = 1;i<=nDays;i++ ) {
				gList.add( String.valueOf( i ) );
			}
			break;
		case hour:
			if ( gIs24HourMode == true ) {
				for ( int i=0;i<=23;i++ ) {
					gList.add( String.valueOf( i ) );
				}
			} else {
				// In 12-hour mode only 0 to 11 are listed; the picker adds 12 from the half-day
				// wheel.
				for ( int i=0;i<=11;i++ ) {
					gList.add( String.valueOf( i ) );
				}
			}
			break;
		case minute:
			for ( int i=0;i<=59;i++ ) {
				gList.add( String.valueOf( i ) );
			}
			break;
		// Index 0 stands for hours before 12 and index 1 for 12 and after.
		case mode:
			gList.add( "上午" );
			gList.add( "下午" );
			break;
		default:
			break;
		}	
	}
	
	public boolean Is24HourMode() {
		return gIs24HourMode;
	}
	
	@Override
	public String getItem(int index) {
		String value = null;
		// Out-of-range indexes return null, as does every index for the none type, whose list is
		// empty.
		if ( index >=0 && index < getItemsCount() ) {
			value = gList.get(index);
		}
		
		return value;
	}

	@Override
	public int getItemsCount() {
		int nCount = 0;
		switch (gType) {
		case year:
		case month:
		case day:
		case hour:
		case minute:
		case mode:
			nCount = gList.size();
			break;
		default:
			break;
		}
		return nCount;
	}

	@Override
	public int getMaximumLength() {
		// Width in characters is 4 for four-digit years, 2 for the other types and 0 for none.
		int nRetValue = 0;
		switch (gType) {
		case year:
			nRetValue = 4;
			break;
		case month:
		case day:
		case hour:
		case minute:
		case mode:
			nRetValue = 2;
			break;
		default:
			break;
		}
		return nRetValue;
	}
}
