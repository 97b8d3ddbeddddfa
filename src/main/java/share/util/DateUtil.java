/*
 * Static helpers that shift, compare, truncate, build, parse and format java.util.Date values in
 * the default time zone through Calendar and SimpleDateFormat, plus conversion between Gregorian
 * years and years offset by 1911. The shift methods copy the date into a fresh calendar, change
 * one field and read a new Date back, so the argument itself is left as it was. Truncation formats
 * a date with a pattern and parses the text back, which resets every field the pattern omits;
 * getDays, withinMonth and getDay build on it. Parse helpers print the error and return null, or
 * return a default, except parseDate with two arguments, which throws.
 */
package share.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DateUtil {
	/*
	 * 173/1/2 轉AD日期
	 */
	public static Date Roc2Ad(String sTime) {
		// The year is the text before the first slash, and nP2 searches from just after it, so
		// "173/1/2" gives nP1 = 3 and nP2 = 5; a year that is not numeric throws
		// NumberFormatException.
		int nP1 = sTime.indexOf("/");
		int nP2 = sTime.indexOf("/", nP1 + 1);
		// The input must contain two slashes, or substring throws. Example: "112/10/25" gives 112
		// + 1911 = "2023", then "2023/10/25".
		String sYear = Integer.parseInt(sTime.substring(0, nP1).trim()) + 1911 + "";
		String sMonth = sTime.substring(nP1 + 1, nP2).trim();
		String sDay = sTime.substring(nP2 + 1).trim();
		// Month and day are joined with slashes, so each may have one or two digits. A failed
		// parse returns null.
		return DateUtil.getDate(sYear + "/" + sMonth + "/" + sDay, "yyyy/M/d");
	}

	/* ---------------- Date Related Functions/Calculation ------------------ */
	/**
	 * 現在時間加上 n ms
	 */
	static public Date add(long nMS) {
		// A negative nMS gives a time in the past; -60000 is one minute before now.
		return new Date(System.currentTimeMillis() + nMS);
	}

	static public Date add(Date input, int field, int value) {
		// field is a Calendar constant such as Calendar.MONTH; add carries into larger fields, so
		// adding 2 hours to 23:00 lands on 01:00 of the next day.
		Calendar now = Calendar.getInstance();
		now.setTime(input);
		now.add(field, value);
		return now.getTime();
	}

	/**
	 * 加 DD 天
	 */
	static public Date addDate(Date oDate, int nDays) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(oDate);
		// Adding through the calendar keeps the wall-clock hour across a daylight-saving change,
		// which adding 86400000 ms per day would not, and 31 December plus one day carries to 1
		// January of the next year.
		gc.add(GregorianCalendar.DAY_OF_YEAR, nDays);
		return gc.getTime();
	}

	static public Date addDay(Date oDate, int nDays) {
		return addDate(oDate, nDays);
	}

	static public Date addHour(Date oDate, int nHours) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(oDate);
		gc.add(GregorianCalendar.HOUR_OF_DAY, nHours);
		return gc.getTime();
	}

	static public Date addMinute(Date oDate, int nMinutes) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(oDate);
		gc.add(GregorianCalendar.MINUTE, nMinutes);
		return gc.getTime();
	}

	static public Date addMonth(Date oDate, int nMonths) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(oDate);
		// The day is clamped to the target month's length, so 31 January plus one month gives 28
		// or 29 February.
		gc.add(GregorianCalendar.MONTH, nMonths);
		return gc.getTime();
	}

	static public Date addSecond(Date oDate, int nSeconds) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(oDate);
		gc.add(GregorianCalendar.SECOND, nSeconds);
		return gc.getTime();
	}

	static public Date addYear(Date oDate, int nYears) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(oDate);
		gc.add(GregorianCalendar.YEAR, nYears);
		return gc.getTime();
	}

	static public Date assignTime(Date source, String hhmmss) {
		return assignTime(source, hhmmss, "HH:mm:ss");
	}

	static public Date assignTime(Date source, String sTime, String sTimeFormat) {
		// sTime is appended with no separator, so sTimeFormat must match it exactly: "2023/10/25"
		// plus "08:30:00" is parsed with "yyyy/MM/ddHH:mm:ss"; a mismatch yields null.
		String sSource = DateUtil.getDateString(source, "yyyy/MM/dd");
		return DateUtil.getDate(sSource + sTime, "yyyy/MM/dd" + sTimeFormat);
	}

	static public int compareDate(Date u1, Date u2) {
		// Negative, zero or positive as u1 is before, equal to or after u2; a null u1 throws
		// NullPointerException.
		return u1.compareTo(u2);
	}

	static public String formatDate(String sFormat) {
		return formatDate(now(), sFormat);
	}

	static public String formatDate(Date input, String format) {
		// Unlike getDateString this uses the default locale, so month or weekday names from "MMM"
		// or "EEE" can differ between the two.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(input);
	}

	static public Date getDate(String dateString, String sFormat) {
		return getDate(dateString, sFormat, true);
	}

	static public Date getDate(String dateString, String sFormat, boolean bPrintErr) {
		// Locale.US fixes the names that text fields accept. Parsing is lenient by default, so
		// "2023/13/01" with "yyyy/MM/dd" rolls to January 2024, and text after the matched part is
		// ignored.
		SimpleDateFormat formatter = new SimpleDateFormat(sFormat, Locale.US);
		Date result = null;
		try {
			result = (Date) formatter.parse(dateString);
		} catch (ParseException e) {
			if (bPrintErr)
				e.printStackTrace();
		}
		return result;
	}

	static public Date getDate(String dateString, SimpleDateFormat formatter, boolean bPrintErr) {
		Date result = null;
		try {
			// The caller's formatter is used with its own locale, zone and leniency;
			// SimpleDateFormat keeps parse state, so one shared between threads needs outside
			// locking.
			result = (Date) formatter.parse(dateString);
		} catch (ParseException e) {
			if (bPrintErr)
				e.printStackTrace();
		}
		return result;
	}

	static public Date getDateFromRoc(String sDate) {
		return Roc2Ad(sDate);
	}

	static public int getDateInt(Date input, String sPattern) {
		// Only all-digit patterns work: "yyyyMMdd" gives 20231025, while a pattern with slashes or
		// a null input throws NumberFormatException.
		return Integer.parseInt(getDateString(input, sPattern));
	}

	static public String getDateNowString() {
		// Square brackets are not pattern letters, so they are copied as-is, giving text like
		// "[2023/10/25]".
		return getDateString(new Date(), "[yyyy/MM/dd]");
	}

	static public String getDateString(Date input, String sPattern) {
		// A null date yields null rather than an exception.
		return input == null ? null : (new SimpleDateFormat(sPattern, Locale.US)).format(input);
	}

	static public String getDateTimeNowString() {
		return getDateString(new Date(), "[yyyy/MM/dd-HH:mm:ss]");
	}

	static public Date getDay(Date input) {
		return DateUtil.truncToDay(input);
	}

	/**
	 * Return the day of the week. Sunday = 1 , Monday = 2, ... Saturday = 7
	 */
	static public int getDayOfWeek(Date oDate) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(oDate);
		int iDayOfWeek = gc.get(GregorianCalendar.DAY_OF_WEEK);
		return iDayOfWeek;
	}

	/**
	 * 列出兩日期之間的每一天
	 */
	static public Date[] getDays(Date dateStart, Date dateStop) {
		List<Date> list = new ArrayList<Date>();
		// Both ends are first cut to midnight, so start 25 Oct 15:00 and stop 27 Oct 09:00 yield
		// 25 and 26 Oct; the stop day is excluded and a stop not after the start gives an empty
		// array.
		Date oStart = getDay(dateStart);
		Date oStop = getDay(dateStop);
		while (oStart.before(oStop)) {
			list.add(oStart);
			oStart = DateUtil.nextDate(oStart);
		}
		return list.toArray(new Date[list.size()]);
	}

	static public int getHour(Date input) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(input);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	static public int getMinutes(Date input) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(input);
		return cal.get(Calendar.MINUTE);
	}

	static public String getRocYYYY(Date dateSrc) {
		// "yyyyy" pads the year to five digits, "02023", which parseInt reads as 2023; 2023 - 1911
		// gives "112".
		return (getDateInt(dateSrc, "yyyyy") - 1911) + "";
	}

	static public int getSeconds(Date input) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(input);
		return cal.get(Calendar.SECOND);
	}

	static public String getTimeNowString() {
		return getDateString(new Date(), "[HH:mm:ss]");
	}

	/**
	 * 同一天
	 */
	static public boolean isSameDay(Date dateSrc, Date dateDest) {
		// Calendar fields in the default zone are compared, not elapsed time, so 23:59 and 00:01
		// of the next day differ though only two minutes apart; MONTH is zero-based on both sides,
		// so that does not matter here.
		GregorianCalendar gc1 = new GregorianCalendar();
		gc1.setTime(dateSrc);
		GregorianCalendar gc2 = new GregorianCalendar();
		gc2.setTime(dateDest);

		int YYYY1 = gc1.get(GregorianCalendar.YEAR);
		int YYYY2 = gc2.get(GregorianCalendar.YEAR);
		int MM1 = gc1.get(GregorianCalendar.MONTH);
		int MM2 = gc2.get(GregorianCalendar.MONTH);
		int DD1 = gc1.get(GregorianCalendar.DATE);
		int DD2 = gc2.get(GregorianCalendar.DATE);
		return YYYY1 == YYYY2 && MM1 == MM2 && DD1 == DD2;
	}

	/**
	 * 同一年同一月同一日同一小時同一分
	 */
	static public boolean isSameMinute(Date dateSrc, Date dateDest) {
		GregorianCalendar gc1 = new GregorianCalendar();
		gc1.setTime(dateSrc);
		GregorianCalendar gc2 = new GregorianCalendar();
		gc2.setTime(dateDest);

		int YYYY1 = gc1.get(GregorianCalendar.YEAR);
		int YYYY2 = gc2.get(GregorianCalendar.YEAR);
		int MM1 = gc1.get(GregorianCalendar.MONTH);
		int MM2 = gc2.get(GregorianCalendar.MONTH);
		int DD1 = gc1.get(GregorianCalendar.DATE);
		int DD2 = gc2.get(GregorianCalendar.DATE);
		int hh1 = gc1.get(GregorianCalendar.HOUR_OF_DAY);
		int hh2 = gc2.get(GregorianCalendar.HOUR_OF_DAY);
		int mm1 = gc1.get(GregorianCalendar.MINUTE);
		int mm2 = gc2.get(GregorianCalendar.MINUTE);
		return YYYY1 == YYYY2 && MM1 == MM2 && DD1 == DD2 && hh1 == hh2 && mm1 == mm2;
	}

	/**
	 * 同一月
	 */
	static public boolean isSameMonth(Date dateSrc, Date dateDest) {
		GregorianCalendar gc1 = new GregorianCalendar();
		gc1.setTime(dateSrc);
		int YYYY1 = gc1.get(GregorianCalendar.YEAR);
		int MM1 = gc1.get(GregorianCalendar.MONTH);

		GregorianCalendar gc2 = new GregorianCalendar();
		gc2.setTime(dateDest);
		int YYYY2 = gc2.get(GregorianCalendar.YEAR);
		int MM2 = gc2.get(GregorianCalendar.MONTH);
		return YYYY1 == YYYY2 && MM1 == MM2;
	}

	/**
	 * 同一週
	 */
	static public boolean isSameWeek(Date dateSrc, Date dateDest) {
		GregorianCalendar gc1 = new GregorianCalendar();
		gc1.setTime(dateSrc);
		GregorianCalendar gc2 = new GregorianCalendar();
		gc2.setTime(dateDest);

		// The week year is used instead of YEAR because late-December days can fall in week 1 of
		// the next year, where YEAR would differ while WEEK_OF_YEAR matched; week start follows
		// the default locale.
		int YYYY1 = gc1.getWeekYear();
		int YYYY2 = gc2.getWeekYear();
		int WW1 = gc1.get(GregorianCalendar.WEEK_OF_YEAR);
		int WW2 = gc2.get(GregorianCalendar.WEEK_OF_YEAR);
		return YYYY1 == YYYY2 && WW1 == WW2;
	}

	/**
	 * 同一年
	 */
	static public boolean isSameYear(Date dateSrc, Date dateDest) {
		GregorianCalendar gc1 = new GregorianCalendar();
		gc1.setTime(dateSrc);
		int YYYY1 = gc1.get(GregorianCalendar.YEAR);

		GregorianCalendar gc2 = new GregorianCalendar();
		gc2.setTime(dateDest);
		int YYYY2 = gc2.get(GregorianCalendar.YEAR);
		return YYYY1 == YYYY2;
	}

	/**
	 * 星期六
	 */
	static public boolean isSaturday(Date oDate) {
		// getDayOfWeek returns the Calendar constants, Sunday 1 through Saturday 7, so these
		// comparisons line up.
		return getDayOfWeek(oDate) == Calendar.SATURDAY;
	}

	/**
	 * 星期日
	 */
	static public boolean isSunday(Date oDate) {
		return getDayOfWeek(oDate) == Calendar.SUNDAY;
	}

	/**
	 * 星期一~五
	 */
	static public boolean isWeekday(Date oDate) {
		return !isSunday(oDate) && !isSaturday(oDate);
	}

	/**
	 * 指定日期產生
	 */
	static public Date makeDate(int YYYY, int MM, int DD) {
		Calendar c = Calendar.getInstance();
		// MM is 1-based here and shifted to Calendar's 0-based month; set leaves milliseconds from
		// the current time, hence the separate reset. The calendar is lenient, so makeDate(2023,
		// 2, 30) rolls to 2 March.
		c.set(YYYY, MM - 1, DD, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 指定時間產生
	 */
	static public Date makeDate(int YYYY, int MM, int DD, int hh, int mm, int ss) {
		Calendar c = Calendar.getInstance();
		// Same 1-based month and millisecond reset as the date-only form; out-of-range hours or
		// minutes roll into the next field.
		c.set(YYYY, MM - 1, DD, hh, mm, ss);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	static public Date nextDate() {
		return nextDate(new Date());
	}

	/**
	 * 現在指定日期的 1 天後
	 */
	static public Date nextDate(Date oDate) {
		return addDate(oDate, 1);
	}

	static public Date nextDay() {
		return nextDate();
	}

	static public Date nextDay(Date oDate) {
		return nextDate(oDate);
	}

	/**
	 * 現在指定日期的 1 小時後
	 */
	static public Date nextHour(Date oDate) {
		return addHour(oDate, 1);
	}

	/**
	 * 現在指定日期的 1 分鐘後
	 */
	static public Date nextMinute(Date oDate) {
		return addMinute(oDate, 1);
	}

	/**
	 * 現在指定日期的 1 月後
	 */
	static public Date nextMonth(Date oDate) {
		return addMonth(oDate, 1);
	}

	/**
	 * 現在指定日期的 1 秒後
	 */
	static public Date nextSecond(Date oDate) {
		return addSecond(oDate, 1);
	}

	/**
	 * 現在指定日期的 1 年後
	 */
	static public Date nextYear(Date oDate) {
		return addYear(oDate, 1);
	}

	static public Date now() {
		Calendar now = Calendar.getInstance();
		return now.getTime();
	}

	static public Date parseDate(String sDate, String sDateFormat) throws ParseException {
		// Parses with the default locale and lets ParseException reach the caller.
		return new SimpleDateFormat(sDateFormat).parse(sDate);
	}

	static public Date parseDate(String sDate, String sDateFormat, Date dateDefault) {
		Date dateRet = dateDefault;
		try {
			// Any exception, including a bad pattern or a null string, falls back to dateDefault.
			dateRet = new SimpleDateFormat(sDateFormat).parse(sDate);
		} catch (Exception e) {
		}
		return dateRet;
	}

	/**
	 *
	 * @param oDate 現在指定日期的前 1 天
	 * @return oDate - 1 day
	 */
	static public Date prevDate(Date oDate) {
		return addDate(oDate, -1);
	}

	static public Date prevDay(Date oDate) {
		return prevDate(oDate);
	}

	/**
	 *
	 * @param oDate 現在指定日期的前 1 小時
	 * @return oDate - 1 hour
	 */
	static public Date prevHour(Date oDate) {
		return addHour(oDate, -1);
	}

	/**
	 *
	 * @param oDate 現在指定日期的前 1 分鐘
	 * @return oDate - 1 minute
	 */
	static public Date prevMinute(Date oDate) {
		return addMinute(oDate, -1);
	}

	/**
	 *
	 * @param oDate 現在指定日期的前 1 月
	 * @return oDate - 1 month
	 */
	static public Date prevMonth(Date oDate) {
		return addMonth(oDate, -1);
	}

	/**
	 *
	 * @param oDate 現在指定日期的前 1 秒
	 * @return oDate - 1 second
	 */
	static public Date prevSecond(Date oDate) {
		return addSecond(oDate, -1);
	}

	/**
	 *
	 * @param dateSrc 現在指定日期的前 1 年
	 * @return dateSrc - 1 year
	 */
	static public Date prevYear(Date dateSrc) {
		return addYear(dateSrc, -1);
	}

	/**
	 * 支援以下替代字串：<br>
	 * [roc_yyyy：民國年][yyyy：西元年][yy：西元年後兩位][MM：月(2碼)][M：月][dd：日(2碼)][d：日]
	 */
	static public String replaceDateString(String s, Date dateSrc) {
		String roc_yyyy = getRocYYYY(dateSrc);
		String yyyy = getDateString(dateSrc, "yyyy");
		String yy = getDateString(dateSrc, "yy");
		String MM = getDateString(dateSrc, "MM");
		String M = getDateString(dateSrc, "M");
		String dd = getDateString(dateSrc, "dd");
		String d = getDateString(dateSrc, "d");
		// The two arrays pair by index: for 5 Oct 2023 roc_yyyy maps to 112, yyyy to 2023, yy to
		// 23, MM to 10, M to 10, dd to 05 and d to 5.
		String[] source = { "roc_yyyy", "yyyy", "yy", "MM", "M", "dd", "d" };
		String[] dest = { roc_yyyy, yyyy, yy, MM, M, dd, d };
		return StringUtil.replaceVar(s, source, dest);
	}

	/**
	 * 將 dateSrc 的小時改為 hh
	 */
	static public Date setHour(Date dateSrc, int hh) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dateSrc);
		// Other fields stay as they were; the calendar is lenient, so setHour(d, 25) moves to
		// 01:00 of the next day.
		gc.set(GregorianCalendar.HOUR_OF_DAY, hh);
		return gc.getTime();
	}

	/**
	 * 將 dateSrc 的分改為 mm
	 */
	static public Date setMinute(Date dateSrc, int mm) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dateSrc);
		gc.set(GregorianCalendar.MINUTE, mm);
		return gc.getTime();
	}

	static public Date setSecond(Date dateSrc, int ss) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dateSrc);
		gc.set(GregorianCalendar.SECOND, ss);
		return gc.getTime();
	}

	/**
	 * use SimpleDateFormat to trunc Calendar Example: truncTo (new Date(),
	 * "yyyy/MM/dd HH:mm")
	 *
	 * @return Truncated Date
	 */
	static public Date truncTo(Date src, String sPattern) {
		// Fields absent from sPattern take parse defaults: "yyyy/MM" on 25 Oct 14:30 gives 1 Oct
		// 00:00:00.000. A pattern that cannot be parsed back yields null.
		return getDate(getDateString(src, sPattern), sPattern);
	}

	static public Date truncToDay(Date input) {
		return truncTo(input, "yyyy/MM/dd");
	}

	static public Date truncToHour(Date input) {
		return truncTo(input, "yyyy/MM/dd/HH");
	}

	static public Date truncToMinute(Date input) {
		return truncTo(input, "yyyy/MM/dd/HH:mm");
	}

	static public Date truncToMonth(Date input) {
		return truncTo(input, "yyyy/MM");
	}

	static public Date truncToSecond(Date input) {
		return truncTo(input, "yyyy/MM/dd/HH:mm:ss");
	}

	static public Date truncToYear(Date input) {
		return truncTo(input, "yyyy");
	}

	static public boolean withinMonth(Date d1, Date d2, int iMonthRange, TruncType compareType) {
		// Both dates are first cut to the chosen unit, and a constant not listed leaves them as
		// given.
		switch (compareType) {
		case Year:
			d1 = truncToYear(d1);
			d2 = truncToYear(d2);
			break;
		case Month:
			d1 = truncToMonth(d1);
			d2 = truncToMonth(d2);
			break;
		case Day:
			d1 = truncToDay(d1);
			d2 = truncToDay(d2);
			break;
		case Hour:
			d1 = truncToHour(d1);
			d2 = truncToHour(d2);
			break;
		case Minute:
			d1 = truncToMinute(d1);
			d2 = truncToMinute(d2);
			break;
		case Second:
			d1 = truncToSecond(d1);
			d2 = truncToSecond(d2);
			break;
		}
		// Ordering the two dates makes the result independent of argument order; equal dates count
		// as within range.
		Date dMax = (d2.after(d1) ? d2 : d1);
		Date dMin = (d2.after(d1) ? d1 : d2);
		// the later date must not be past the earlier date plus iMonthRange months
		Date dMaxMonth = addMonth(dMin, iMonthRange);
		boolean bWithin = !dMax.after(dMaxMonth);
		return (bWithin);
	}

	static public boolean withinMonth_Trunc(Date d1, Date d2, int iMonthRange) {
		return withinMonth(d1, d2, iMonthRange, TruncType.Month);
	}

	public String getRocDateString(Date input) {
		// The first four characters are taken as the year, passed through StringUtil.parseInt and
		// reduced by 1911, so "2023/10/25" becomes "112/10/25"; unlike the other helpers this one
		// needs an instance.
		String sDate = getDateString(input, "yyyy/MM/dd");
		String sY0 = sDate.substring(0, 4);
		String sY1 = StringUtil.parseInt(sY0) - 1911 + sDate.substring(4);
		return sY1;
	}
}
