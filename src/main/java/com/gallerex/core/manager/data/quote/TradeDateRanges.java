/*
 * Parses text holding pairs of dates written as "yyyy-MM-dd yyyy-MM-dd" into start and end
 * integers of the form yyyyMMdd, and answers whether a given integer is one of the end dates.
 */
package com.gallerex.core.manager.data.quote;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TradeDateRanges {
	private List<DateRange> ranges;
	private List<Integer> endDates;
	private static final Pattern DATE_RANGE_PATTERN = Pattern
			.compile("(\\d{4})-(\\d{2})-(\\d{2})\\s(\\d{4})-(\\d{2})-(\\d{2})");

	public TradeDateRanges(String dateStr) {
		parseRanges(dateStr);
	}

	public void parseRanges(String dateStr) {
		// Both lists are replaced on each call, so re-parsing discards earlier ranges; text with
		// no match leaves them empty.
		ranges = new ArrayList<TradeDateRanges.DateRange>();
		endDates = new ArrayList<Integer>();

		Matcher matcher = DATE_RANGE_PATTERN.matcher(dateStr);
		while (matcher.find()) {
			// Each date becomes year * 10000 + month * 100 + day; the digits are not
			// range-checked, and any text between matches is skipped by find.
			int ds = Integer.parseInt(matcher.group(1)) * 10000
					+ Integer.parseInt(matcher.group(2)) * 100
					+ Integer.parseInt(matcher.group(3));
			int de = Integer.parseInt(matcher.group(4)) * 10000
					+ Integer.parseInt(matcher.group(5)) * 100
					+ Integer.parseInt(matcher.group(6));
			DateRange r = new DateRange(ds, de);
			ranges.add(r);
			endDates.add(de);
		}
	}

	public boolean containsEndDate(int date) {
		// Boxes the int and compares it by Integer equality against the stored end dates.
		return endDates != null && endDates.contains(date);
	}

	public static class DateRange {
		public int startDate;
		public int endDate;

		public DateRange() {
		}

		public DateRange(int start, int end) {
			startDate = start;
			endDate = end;
		}
	}
}
