/*
 * Maps a window of chart candles onto a pixel rectangle and builds the X and Y tick lists that
 * XAxis and YAxis draw. setData scans the candles and picks the visible window, the value range
 * and the label text for every tick. initialize then turns the layer rectangle into tick spacings
 * from that range, and drawCoordinate and drawCoordinateText place the tick points and let the
 * axes paint them. The two scroll chart types recompute their Y range on every draw from only the
 * candles on the current page, which moveStartIndex shifts. The axes read layout and display flags
 * back through an inner callback, so setCallback must come before setData, initialize or any draw.
 */
package com.gallerex.control.ChartView.Axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.control.ChartView.FDTChart.AxisPercentType;
import com.gallerex.control.ChartView.FDTChart.PointLocation;
import com.gallerex.control.ChartView.Layer.Layer.ChartTypeEnum;
import com.gallerex.control.ChartView.Tools.ChartConverter;
import com.gallerex.core.manager.data.quote.ChartCandle;
import com.gallerex.core.manager.data.quote.ChartData;
import com.gallerex.core.manager.data.quote.ChartData.ChartPeriod;
import com.gallerex.core.manager.data.quote.QuoteSymbol;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Coordinate {
	public QuoteSymbol tSymBol;
	protected Axis m_xAxis;
	protected Axis m_yAxis;

	/**
	 * Plotting area used for every tick position and for containPoint; it is an empty rectangle
	 * until initialize replaces it.
	 */
	private RectF m_rectfLayerRect;
	/**
	 * Null until initialize, which builds it from the layer rectangle's origin and the view
	 * rectangle's size; the axes are handed m_rectfLayerRect instead, through the inner callback.
	 */
	private RectF m_rectfChartRect;// 图表区矩形
	/**
	 * Pixel spacings and first tick positions, all written by initialize from the values that
	 * setData left behind.
	 */
	private float m_fXFirstPosition = 0;
	private float m_fXInterval = 0;
	private float m_fYFirstPosition = 0;
	private float m_fYInterval = 0;
	/**
	 * Number of Y intervals and the value each one spans, set by setData (and by drawScrollAxis
	 * for scroll charts); initialize divides the layer height by them.
	 */
	protected int m_nYIntervalCount = 0;
	protected float m_nYIntervalStandard = 0;

	/**
	 * Value range the Y ticks cover, after rounding outward to whole steps.
	 */
	protected float m_fMaxValue = 0;
	protected float m_fMinValue = 0;
	/**
	 * Candle indexes where setData found the largest high and the smallest low; ties go to the
	 * later candle.
	 */
	protected int m_KMaxValueIndex;
	protected int m_KMinValueIndex;

	private PointLocation m_originPointLocation = PointLocation.BOTTOMRIGHT;
	public CoordinateCallback m_callback;
	protected int m_nStartIndex;
	/**
	 * Selects the step multiple in checkNextDate: 1 by default, 2 for (0.33, 0.5], 3 for (0.25,
	 * 0.33] and 4 only at exactly 0.25.
	 */
	protected float m_ScaleFactor = 0;
	/**
	 * Number of candles in the current window; setData sets it and every page and spacing
	 * calculation depends on it.
	 */
	protected int m_nQueryCount = 0;
	/**
	 * Handed out by getLockObject; no method here synchronizes on it.
	 */
	private Object m_objLock = new Object();
	private float m_fXTextSpace = 0;
	private float m_fYTextSpace = 0;
	/**
	 * Decimal places for Y labels, taken from the symbol in setData and defaulting to 2.
	 */
	protected int m_bDigit = 2;

	/**
	 * Parses the candle date and time concatenated as fourteen digits; SimpleDateFormat is not
	 * thread-safe, so these shared instances need single-threaded use.
	 */
	public SimpleDateFormat m_forDateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	public SimpleDateFormat m_Format = new SimpleDateFormat("MM/dd");
	public SimpleDateFormat m_DateTimeFormat = new SimpleDateFormat(
			"MM/dd HH:mm");;
	public SimpleDateFormat m_YearFormat = new SimpleDateFormat("yyyy/MM/dd");;
	public SimpleDateFormat m_5YearFormat = new SimpleDateFormat("yyyy/MM");;

	/**
	 * In scroll charts, the number of candles between two X tags.
	 */
	public int mXTagValueCount = 10;

	/**
	 * Static, so every initialize call on any instance overwrites it with one fifth of that
	 * instance's layer height.
	 */
	public static float UPDOWNSPACE = 28;

	/**
	 * Bridges the axes to this object: the layer rectangle and origin come from fields here,
	 * everything else is forwarded to m_callback, which therefore must be set before an axis
	 * draws.
	 */
	private Axis.AxisCallback m_callbackAxis = new Axis.AxisCallback() {

		@Override
		public RectF getChartRectF() {
			return m_rectfLayerRect;
		}

		@Override
		public PointLocation getOriginPointLocation() {
			return m_originPointLocation;
		}

		@Override
		public ChartTypeEnum getCharTypeEnum() {
			return m_callback.getCharTypeEnum();
		}

		@Override
		public Rect getPanelRect() {
			return m_callback.getPanelRect();
		}

		@Override
		public float getYTextSpace() {
			return Coordinate.this.getYTextSpace();
		}

		@Override
		public float getXTextSpace() {
			return Coordinate.this.getXTextSpace();
		}

		@Override
		public boolean isOnlyShowSquareNum() {
			return m_callback.isCOnlyShowSquareNum();
		}

		@Override
		public boolean isNeedUpDownSpace() {
			return m_callback.isNeedUpDownSpace();
		}

		@Override
		public boolean isCoordinateTextOuterY() {
			return m_callback.isCoordinateTextOuterY();
		}

		@Override
		public float getYesterdayClose() {
			return m_callback.getYesterClose();
		}

	};

	/**
	 * Both axes share one callback; the layer rectangle stays empty until initialize runs.
	 */
	public Coordinate() {
		m_xAxis = new XAxis();
		m_xAxis.setCallback(m_callbackAxis);
		m_yAxis = new YAxis();
		m_yAxis.setCallback(m_callbackAxis);
		this.m_rectfLayerRect = new RectF(0, 0, 0, 0);
	}

	/**
	 * Advances a tag date by one step of the period, scaled by the m_ScaleFactor multiple. For
	 * some periods the passed sourceDate is changed in place by setTime before a new Date may be
	 * returned.
	 */
	private Date checkNextDate(ChartPeriod period, Date sourceDate,
			Date limitDate) {
		int times = 1;
		if (m_ScaleFactor <= 0.5f && m_ScaleFactor > 0.33f) {
			times = 2;
		} else if (m_ScaleFactor <= 0.33f && m_ScaleFactor > 0.25f) {
			times = 3;
		} else if (m_ScaleFactor == 0.25f) {
			times = 4;
		}
		Calendar calendar = Calendar.getInstance();
		switch (period) {
		case CP_1H:
			// Steps from limitDate by 30 minutes per multiple, then snaps up to the half hour: a
			// limit of 10:10 gives 10:40, which rolls to 11:00.
			sourceDate.setTime(limitDate.getTime() + times * 30 * 60
					* (long) 1000);
			calendar.setTime((sourceDate));
			int minute = calendar.get(Calendar.MINUTE);
			if (minute == 0) {
				minute = 0;
			} else if (minute >= 0 && minute <= 30) {
				minute = 30;
			} else {
				minute = 0;
				calendar.add(Calendar.HOUR_OF_DAY, 1);
			}
			calendar.set(Calendar.MINUTE, minute);
			sourceDate = calendar.getTime();
			break;
		case CP_1D:
			// Daily charts step 6 hours per multiple for FX symbols and 3 hours otherwise,
			// measured from limitDate, then drop the minutes.
			if (tSymBol != null
					&& tSymBol.getProvider().getMarket() == AppSettings.Market.FX) {
				sourceDate.setTime(limitDate.getTime() + times * 6 * 60 * 60
						* (long) 1000);
			} else {
				sourceDate.setTime(limitDate.getTime() + times * 3 * 60 * 60
						* (long) 1000);
			}

			calendar.setTime((sourceDate));
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute1 = calendar.get(Calendar.MINUTE);
			calendar.set(Calendar.MINUTE, 0);
			sourceDate = calendar.getTime();
			break;
		case CP_1W:
			sourceDate.setTime(sourceDate.getTime() + times * 24 * 60 * 60
					* (long) 1000);
			calendar.setTime((sourceDate));
			sourceDate = calendar.getTime();
			break;
		case CP_1M:
			// CP_1M and CP_3M step from sourceDate alone, which is why getFirstDate can pass a
			// null limit for them.
			sourceDate.setTime(sourceDate.getTime() + times * 7 * 24 * 60 * 60
					* (long) 1000);
			break;
		case CP_3M: {
			calendar.setTime((sourceDate));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// Moves to the first of the month, times months later, wrapping the year: November
			// (month 10) with times 2 becomes January of the next year.
			if (month + times >= 12) {
				calendar.set(Calendar.MONTH, (times + month) % 12);
				calendar.set(Calendar.YEAR, year + 1);
			} else {
				calendar.set(Calendar.MONTH, month + times);
			}
			sourceDate = calendar.getTime();
		}
			break;
		case CP_1Y: {
			calendar.setTime((sourceDate));
			int year1 = calendar.get(Calendar.YEAR);
			int month1 = calendar.get(Calendar.MONTH);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			// Six months per multiple, carrying whole years: September (month 8) plus 6 is month
			// 14, giving March of the next year.
			if (month1 + times * 6 >= 12) {
				calendar.set(Calendar.MONTH, (month1 + times * 6) % 12);
				calendar.set(Calendar.YEAR,
						year1 + (month1 + times * 6) / 12);

			} else {
				calendar.set(Calendar.MONTH, month1 + times * 6);
			}
			sourceDate = calendar.getTime();
		}
			break;
		case CP_5Y: {
			calendar.setTime((sourceDate));
			calendar.set(Calendar.YEAR,
					calendar.get(Calendar.YEAR) + times * 1);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			sourceDate = calendar.getTime();
		}
			break;
		default: {

		}
			break;
		}

		// When the stepped date still lies before the candle date, the next tag is taken one step
		// after that candle date instead, so gaps in the data skip ahead.
		if (limitDate != null && sourceDate.compareTo(limitDate) < 0) {
			return checkNextDate(period, limitDate, null);
		}
		return sourceDate;
	}

	/**
	 * Scroll charts rebuild the Y labels here on every draw from just the candles on the current
	 * page, with seven ticks that always include zero.
	 */
	private void drawScrollAxis(Canvas canvas, Paint paint, ChartData chartData,
			List<Point> XPointList, List<Point> YPointList) {
		if (chartData == null) {
			return;
		}
		YPointList.clear();
		int startIndex = getStartIndex();
		int mXTagCount = getTagXCount();
		int displayCount = getOnePageXCount();
		int startTagIndex;
		// First tag index at or after startIndex, a ceiling division: startIndex 25 with 10
		// candles per tag gives 3.
		if (startIndex % mXTagCount == 0) {
			startTagIndex = startIndex / mXTagCount;
		} else {
			startTagIndex = (startIndex / mXTagCount + 1);
		}
		// Tags that fit on the page from startTagIndex on: with a page of 12 and startIndex 25,
		// (37 / 10) + 1 - 3 = 1; the end is clamped to the tags that exist.
		int tagCount = (getOnePageXCount() + startIndex) / getTagXCount() + 1
				- startTagIndex;
		int endTagIndex = Math.min(startTagIndex + tagCount, XPointList.size());
		/* 横坐标刻度 */
		for (int i = startTagIndex; i < endTagIndex; ++i) {
			Point point = XPointList.get(i);
			// Offsets by startIndex so the tag at the page's first candle sits at the left edge.
			float sx = m_rectfLayerRect.left
					+ (point.getIntervalCount() - startIndex) * m_fXInterval;
			point.setStartY(m_rectfLayerRect.bottom);
			point.setEndY(m_rectfLayerRect.top);
			point.setStartX(sx);
			point.setEndX(sx);
		}
		m_xAxis.drawAxis(canvas, startTagIndex, tagCount, paint);
		/* 最大最小数值 */
		List<ChartCandle> candles = chartData.getCandles();
		int recieveCount = candles.size();
		// The -1 seeds are replaced by the first candle's high and low; with no candles on the
		// page both stay -1.
		float maxValue = -1;
		float minValue = -1;
		int endIndex = Math.min(startIndex + displayCount, candles.size());
		for (int i = startIndex; i < endIndex; ++i) {
			ChartCandle candle = candles.get(i);
			float high = (float) candle.getHigh();
			float low = (float) candle.getLow();
			if (i == startIndex) {
				maxValue = high;
				minValue = low;
			} else {
				maxValue = high > maxValue ? high : maxValue;
				minValue = low < minValue ? low : minValue;
			}
		}

		// Widens the range so it always spans zero: the minimum is raised to no more than 0 and
		// the maximum to no less than 0.
		if (minValue > 0) {
			minValue = 0;
		}
		if (maxValue < 0) {
			maxValue = 0;
		}

		int YIntervalCount = getTagYCount();
		float YinterValue = 0;

		// Whole numbers with grouping separators, rounded half up.
		DecimalFormat df = new DecimalFormat(",##0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		// grow the step by 100 until all values fit into the available ticks
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			YinterValue += 100;
			double minCeilv = 0;
			double maxCeilv = 0;

			// The minimum is floored and the maximum ceiled to multiples of the step; the int cast
			// truncates toward zero, hence the extra -1 or +1. Example with min -250 and max 1430:
			// step 100 spans 18 steps and step 200 spans 10, both more than 6; step 300 gives -300
			// to 1500, exactly 6, and stops.
			if (minValue % YinterValue == 0) {
				minCeilv = minValue;
			} else if (minValue > 0) {
				minCeilv = ((int) (minValue / YinterValue) - 1) * YinterValue;
			} else {
				minCeilv = ((int) (minValue / YinterValue) - 1) * YinterValue;
			}
			if (maxValue % YinterValue == 0) {
				maxCeilv = maxValue;
			} else if (maxValue > 0) {
				maxCeilv = ((int) (maxValue / YinterValue) + 1) * YinterValue;
			} else {
				maxCeilv = ((int) (maxValue / YinterValue) + 1) * YinterValue;
			}

			if (Math.abs(maxCeilv - minCeilv) / YinterValue > YIntervalCount - 1) {
			} else {
				maxValue = (float) maxCeilv;
				minValue = (float) minCeilv;
				m_nYIntervalStandard = YinterValue;
				break;
			}
		}

		m_nYIntervalCount = YIntervalCount - 1;
		this.m_fMinValue = minValue;
		// The top is placed a full six steps above the bottom even when the ceiled maximum is
		// lower, so the seven labels are evenly spaced.
		m_fMaxValue = m_fMinValue + (YIntervalCount - 1) * YinterValue;
		float tqValue = minValue;
		for (int j = 0; j < YIntervalCount; j++) {
			String strValue = "";
			// Values of 10000 or more in magnitude are divided by 1000 and get a "k" suffix.
			if (Math.abs(tqValue) < 10000) {
				strValue = df.format(tqValue);
				Point point = new Point(0, 0, 0, 0, true, strValue, j);
				YPointList.add(point);
			} else {
				strValue = df.format(tqValue / 1000);
				Point point = new Point(0, 0, 0, 0, true, strValue + "k", j);
				YPointList.add(point);
			}

			tqValue = tqValue + YinterValue;
		}

		/* 纵坐标刻度 */
		for (int i = 0; i < YPointList.size(); ++i) {
			Point point = YPointList.get(i);
			// Ticks rise from the bottom by m_fYInterval, which initialize sets to the height
			// divided by six intervals for scroll charts.
			float sy = m_fYFirstPosition - i * m_fYInterval;
			point.setStartX(m_rectfLayerRect.right);
			point.setEndX(m_rectfLayerRect.left);
			point.setStartY(sy);
			point.setEndY(sy);
		}
		m_yAxis.drawAxis(canvas, paint);
	}

	/**
	 * Same test as moveStartIndex without moving: negative values need a start above 0, positive
	 * ones need candles left beyond the page.
	 */
	public boolean canMoveIndex(int value){
        if ((m_nStartIndex > 0 && value < 0)
                || (m_nQueryCount - getOnePageXCount() - m_nStartIndex > 0 && value > 0)) {
            return true;
        }
        return false;
	}

	public boolean containPoint(android.graphics.Point point) {
		return this.m_rectfLayerRect.contains(point.x, point.y);
	}

	/**
	 * Non-scroll charts position the prepared ticks directly, with no page offset; scroll charts
	 * go through drawScrollAxis and return early.
	 */
	public void drawCoordinate(Canvas canvas, Paint paint, ChartData chartData) {
		List<Point> XPointList = m_xAxis.getPointList();
		List<Point> YPointList = m_yAxis.getPointList();
		int xCount = XPointList.size();
		int yCount = YPointList.size();
		ChartTypeEnum charType = m_callback.getCharTypeEnum();
		if (charType == ChartTypeEnum.ScrollLine
				|| charType == ChartTypeEnum.ScrollBar) {
			drawScrollAxis(canvas, paint, chartData, XPointList, YPointList);
			return;
		}
		/* 横坐标刻度 */
		for (int i = 0; i < xCount; ++i) {
			Point point = XPointList.get(i);
			// Each tick's intervalCount is its candle offset plus one, so ticks land one interval
			// to the right of that offset.
			float sx = m_rectfLayerRect.left
					+ point.getIntervalCount() * m_fXInterval;
			point.setStartY(m_rectfLayerRect.bottom);
			point.setEndY(m_rectfLayerRect.top);
			point.setStartX(sx);
			point.setEndX(sx);
		}
		/* 纵坐标刻度 */
		for (int i = 0; i < yCount; ++i) {
			Point point = YPointList.get(i);
			float sy = m_fYFirstPosition - i * m_fYInterval;
			point.setStartX(m_rectfLayerRect.right);
			point.setEndX(m_rectfLayerRect.left);
			point.setStartY(sy);
			point.setEndY(sy);
		}

		m_xAxis.drawAxis(canvas, paint);
		m_yAxis.drawAxis(canvas, paint);
	}

	public void drawCoordinateText(Canvas canvas, Paint paint,
			ChartData chartData) {
		m_xAxis.drawAxisText(canvas, paint);
		m_yAxis.drawAxisText(canvas, paint);
	}

	/**
	 * Draws a 1-pixel light grey stroke around a copy of the layer rectangle.
	 */
	public void drawOutRect(Canvas canvas, Paint paint) {
		paint.setColor(0xFFD9D9D9);// 浅色
		paint.setAntiAlias(true);// 设置画笔的锯齿效果。

		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
		RectF rectf = new RectF(m_rectfLayerRect.left, m_rectfLayerRect.top,
				m_rectfLayerRect.right, m_rectfLayerRect.bottom);
		canvas.drawRect(rectf, paint);
		return;
	}

	public RectF getChartRectF() {
		return m_rectfChartRect;
	}

	public int getDigit() {
		return m_bDigit;
	}

	/**
	 * Rounds the first candle's date up to the first tag boundary of the period; setData uses the
	 * result as the first nextDate.
	 */
	public Date getFirstDate(ChartPeriod period, Date firstDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime((firstDate));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		switch (period) {
		case CP_1H:
			// Rounds up to the half hour: 10:10 gives 10:30, while 10:30 and 10:45 give 11:00.
			if (minute == 0) {
				minute = 0;
			} else if (minute >= 0 && minute < 30) {
				minute = 30;
			} else {
				minute = 0;
				calendar.add(Calendar.HOUR_OF_DAY, 1);
			}
			calendar.set(Calendar.MINUTE, minute);
			break;
		case CP_1D:
			if (minute == 0) {
				// Rounds up to a multiple of 3 hours: 10:00 gives 12:00 and 10:20 gives 12:00,
				// while 09:00 stays; an hour of 24 rolls to the next day's midnight because
				// Calendar is lenient by default.
				hour = (hour % 3 != 0) ? hour + 3 - hour % 3 : hour;
				minute = 0;
			} else {
				hour = hour + 1;
				hour = (hour % 3 != 0) ? hour + 3 - hour % 3 : hour;
				minute = 0;
			}
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			break;
		case CP_1W:
			// Any time past midnight becomes 23:00 plus one hour, which is the next day's
			// midnight.
			if (hour != 0 || minute != 0) {
				hour = 23;
				minute = 0;

				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.setTimeInMillis(calendar.getTimeInMillis()
						+ 60 * 60 * 1000);
			}
			break;
		case CP_1M:
			// Moves to Sunday 20:00 of the same week; if that differs from the candle's own time
			// it advances one more week through getNextDate.
			calendar.set(Calendar.HOUR_OF_DAY, 20);
			calendar.set(Calendar.MINUTE, 00);
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

			if (day != calendar.get(Calendar.DATE)
					|| hour != calendar.get(Calendar.HOUR_OF_DAY)
					|| minute != calendar.get(Calendar.MINUTE)) {
				calendar.setTime(getNextDate(period, calendar.getTime(), null));
			}

			break;
		case CP_3M:
			// Keeps the first of the month at midnight, otherwise moves to the first of the next
			// month.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);

			if (day != 1) {
				calendar.set(Calendar.DATE, 1);
				calendar.setTime(getNextDate(period, calendar.getTime(), null));
			}
			break;
		case CP_1Y:
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			// Moves to the first day of the next quarter (January, April, July or October), unless
			// the date already is a quarter's first day; October to December rolls into January of
			// the next year.
			if (month >= 0 && month < 3) {
				if (month == 0 && day == 1) {
					calendar.set(Calendar.MONTH, 0);
					calendar.set(Calendar.DATE, 1);
				} else {
					calendar.set(Calendar.DATE, 1);
					calendar.set(Calendar.MONTH, 3);
				}
			} else if (month >= 3 && month < 6) {
				if (month == 3 && day == 1) {
					calendar.set(Calendar.MONTH, 3);
					calendar.set(Calendar.DATE, 1);
				} else {
					calendar.set(Calendar.DATE, 1);
					calendar.set(Calendar.MONTH, 6);
				}
			} else if (month >= 6 && month < 9) {
				if (month == 6 && day == 1) {
					calendar.set(Calendar.MONTH, 6);
					calendar.set(Calendar.DATE, 1);
				} else {
					calendar.set(Calendar.DATE, 1);
					calendar.set(Calendar.MONTH, 9);
				}
			} else {
				if (month == 9 && day == 1) {
					calendar.set(Calendar.MONTH, 9);
					calendar.set(Calendar.DATE, 1);
				} else {
					calendar.set(Calendar.DATE, 1);
					calendar.set(Calendar.MONTH, 0);
					calendar.set(Calendar.YEAR, year + 1);
				}
			}
			break;
		case CP_5Y:
			// Always the first of January of the following year, even if the date already is one.
			calendar.set(Calendar.YEAR, year + 1);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			break;
		default:
			break;
		}

		return calendar.getTime();
	}

	/**
	 * 是否显示最大最小箭头
	 */
	public boolean getIsShowMaxMinArrow() {
		return m_callback.isShowMaxMinArrow();
	}

	public AxisPercentType getIsShowPercent() {
		return m_yAxis.m_bIsShowPercent;
	}

	/**
	 * The date and value variants return the same candle indexes.
	 */
	public int getKMaxDateIndex() {
		return m_KMaxValueIndex;
	}

	public int getKMaxValueIndex() {
		return m_KMaxValueIndex;
	}

	public int getKMinDateIndex() {
		return m_KMinValueIndex;
	}

	public int getKMinValueIndex() {
		return m_KMinValueIndex;
	}

	public RectF getLayerRectF() {
		return m_rectfLayerRect;
	}

	public Object getLockObject() {
		return m_objLock;
	}

	public float getMaxValue() {
		return m_fMaxValue;
	}

	public float getMinValue() {
		return m_fMinValue;
	}

	/**
	 * Public entry to checkNextDate; a null limitDate is only handled by the periods that step
	 * from sourceDate alone.
	 */
	public Date getNextDate(ChartPeriod period, Date sourceDate, Date limitDate) {
		return checkNextDate(period, sourceDate, limitDate);
	}

	/**
	 * One page holds at least 12 candles, or the whole window when it is larger.
	 */
	public int getOnePageXCount() {
		int displayCount = (m_nQueryCount > 12) ? m_nQueryCount : 12;
		return displayCount;
	}

	public PointLocation getOriginPointLocation() {
		return m_originPointLocation;
	}

	/**
	 * Reads the callback's factor; the m_ScaleFactor field used by checkNextDate is separate.
	 */
	public float getScaleFactor() {
		return m_callback.getScaleFactor();
	}

	public int getStartIndex() {
		return m_nStartIndex;
	}

	public int getTagXCount() {
		return mXTagValueCount;
	}

	/**
	 * Scroll charts always use seven Y labels, that is six intervals.
	 */
	public int getTagYCount() {
		return 7;
	}

	public float getValueHeight() {
		return getLayerRectF().bottom - getLayerRectF().top;
	}

	public float getXFirstPosition() {
		return m_fXFirstPosition;
	}

	public float getXInterval() {
		return m_fXInterval;
	}

	public float getXTextSize() {
		return m_xAxis.getTextSize();
	}

	public float getXTextSpace() {
		return m_fXTextSpace;
	}

	public float getY0Value() {
		return m_yAxis.m_fy0Value;
	}

	public float getYFirstPosition() {
		return m_fYFirstPosition;
	}

	public float getYInterval() {
		return m_fYInterval;
	}

	public int getYIntervalCount() {
		return this.m_nYIntervalCount;
	}

	public float getYTextSize() {
		return m_yAxis.getTextSize();
	}

	public float getYTextSpace() {
		return m_fYTextSpace;

	}

	/**
	 * Needs setData first, because the spacings divide by m_nQueryCount, m_nYIntervalCount and the
	 * value range that setData stored.
	 */
	public void initialize(RectF rectfChartRect, RectF rectfViewRect,
			ChartPeriod period, RectF rectfLayerRect, float fXTextSpace,
			float fYTextSpace) {
		// The converted rectangle becomes the plotting area used by everything else.
		m_rectfLayerRect = ChartConverter.ConvertToRect(rectfChartRect,
				rectfViewRect, rectfLayerRect);
		// Built from the passed layer rectangle, not the converted one.
		m_rectfChartRect = new RectF(rectfLayerRect.left, rectfLayerRect.top,
				rectfLayerRect.left + rectfViewRect.width(), rectfLayerRect.top
						+ rectfViewRect.height());
		/* 计算间距 */
		this.m_fXTextSpace = fXTextSpace;
		this.m_fYTextSpace = fYTextSpace;
		ChartTypeEnum type = m_callback.getCharTypeEnum();

		// Default spacing leaves one spare interval, so the first tick sits one interval in from
		// the left.
		m_fXInterval = m_rectfLayerRect.width() / (m_nQueryCount + 1);
		int YPointCount = m_yAxis.getPointList().size();

		UPDOWNSPACE = (float) (m_rectfLayerRect.height() / 5.0);

		if (period == ChartPeriod.PERFORMANCE) {
			// The ternary yields the bottom either way, so the first Y tick always starts at the
			// bottom edge.
			m_fYInterval = m_rectfLayerRect.height() / m_nYIntervalCount;// 计算y轴刻度间距
			m_fYFirstPosition = (YPointCount > 0) ? m_rectfLayerRect.bottom
					: m_rectfLayerRect.bottom;// 计算y轴第一个点所在位置
		} else if (type == ChartTypeEnum.ScrollLine
				|| type == ChartTypeEnum.ScrollBar) {

			// Both branches divide the width by the smaller of the page count and the query count;
			// scroll charts use 9 dp text and return before the 10 dp default.
			int curDisCount = getOnePageXCount();
			if (curDisCount > m_nQueryCount) {
				m_fXInterval = m_rectfLayerRect.width() / m_nQueryCount;// 计算x轴刻度间距
			} else {
				m_fXInterval = m_rectfLayerRect.width() / getOnePageXCount();// 计算x轴刻度间距
			}

			m_fYInterval = m_rectfLayerRect.height() / m_nYIntervalCount;// 计算y轴刻度间距
			m_fYFirstPosition = m_rectfLayerRect.bottom;// 计算y轴第一个点所在位置
			m_fXFirstPosition = m_rectfLayerRect.left + m_fXInterval;

			float textSize = CommonUtils.dpToPx(9);
			m_xAxis.setTextSize(textSize);
			m_yAxis.setTextSize(textSize);
			return;
		} else {
			// Pixels per value step: a height of 300 with step 0.5 over a range of 2.5 gives 60.
			m_fYInterval = m_rectfLayerRect.height() * m_nYIntervalStandard
					/ (m_fMaxValue - m_fMinValue);// 计算y轴刻度间距
			// Centres the block of ticks vertically when it is shorter than the height; five
			// intervals of 60 fill 300 exactly, so the offset is 0.
			m_fYFirstPosition = (YPointCount > 0) ? m_rectfLayerRect.bottom - (m_rectfLayerRect
					.height() - m_fYInterval * m_nYIntervalCount) / 2.0f
					: m_rectfLayerRect.bottom;// 计算y轴第一个点所在位置
		}
		m_fXFirstPosition = m_rectfLayerRect.left + m_fXInterval;

		float textSize = CommonUtils.dpToPx(10);
		m_xAxis.setTextSize(textSize);
		m_yAxis.setTextSize(textSize);
	}

	public boolean isCoordinateTextOuterY() {
		return this.m_callback.isCoordinateTextOuterY();
	}

	public void isShowXTitle(boolean isShowTitle) {
		m_xAxis.isShowTitle(isShowTitle);
	}

	public boolean isShowXTitle() {
		return m_xAxis.isShowTitle();
	}

	public void isShowYTitle(boolean isShowTitle) {
		m_yAxis.isShowTitle(isShowTitle);
	}

	public boolean isShowYTitle() {
		return m_yAxis.isShowTitle();
	}

	/**
	 * Moves the page start by value, clamped so it never goes below 0 or past the last full page.
	 * Example: start 5 and value -8 give start 0. Returns whether any move happened.
	 */
	public boolean moveStartIndex(int value) {
		boolean bo = false;
		int tempIntValue = value;
		if ((m_nStartIndex > 0 && value < 0)
				|| (m_nQueryCount - getOnePageXCount() - m_nStartIndex > 0 && value > 0)) {

			if (value > 0) {
				tempIntValue = (m_nQueryCount - getOnePageXCount()
						- m_nStartIndex >= value) ? value : (m_nQueryCount
						- getOnePageXCount() - m_nStartIndex);
				m_nStartIndex = m_nStartIndex + tempIntValue;
			}

			if (value < 0) {
				tempIntValue = (Math.abs(m_nStartIndex) < Math.abs(tempIntValue)) ? -m_nStartIndex
						: value;
				m_nStartIndex = m_nStartIndex + tempIntValue;
			}

			bo = true;
		}
		return bo;
	}

	public void setCallback(CoordinateCallback callback) {
		m_callback = callback;
	}

	/**
	 * Builds both tick lists and the value range from the candles; a null chartData gives the axes
	 * empty lists and leaves all other state as it was.
	 */
	public void setData(ChartData chartData) {
		List<Point> XPointList = new ArrayList<Point>();
		List<Point> YPointList = new ArrayList<Point>();

		if (chartData == null) {
			m_xAxis.setPointList(XPointList);
			m_yAxis.setPointList(YPointList);
			return;
		}

		float maxValue = 0;
		float minValue = 0;
		ChartPeriod period = chartData.getPeriod();
		ChartTypeEnum charType = m_callback.getCharTypeEnum();
		List<ChartCandle> candles = chartData.getCandles();

		int startIndex = 0;
		int recieveCount = candles.size();

		m_nQueryCount = period.getQueryCount();
		// PERFORMANCE and scroll charts use every received candle. Otherwise a total count of -1
		// keeps the period's query count when it is non-zero and that many candles arrived, and
		// any other total caps the window at the smaller of received and total.
		if (period == ChartPeriod.PERFORMANCE || charType == ChartTypeEnum.ScrollLine || charType == ChartTypeEnum.ScrollBar) {
			m_nQueryCount = recieveCount;
		} else {
			if (chartData.getTotalCount() == -1) {
				m_nQueryCount = (m_nQueryCount != 0 && recieveCount >= m_nQueryCount) ? m_nQueryCount : recieveCount;
			} else {
				m_nQueryCount = (recieveCount < chartData.getTotalCount()) ? recieveCount : chartData.getTotalCount();
			}
		}
		// The window is the newest m_nQueryCount candles: 300 received with a query count of 240
		// start at index 60.
		startIndex = recieveCount - m_nQueryCount;
		m_nStartIndex = startIndex;

		int tagcount = m_callback.getXTagCount();// 获取状态控件设置的x坐标刻度个数
		int tagStep;
		// Scroll charts put a tag every mXTagValueCount candles (or every candle when the window
		// is short): 95 candles with step 10 give 10 tags at 0, 10, ..., 90. Other charts divide
		// the window by the requested tag count, so 240 candles and 5 tags give a step of 48.
		if (charType == ChartTypeEnum.ScrollLine
				|| charType == ChartTypeEnum.ScrollBar) {
			tagStep = getTagXCount();
			if (m_nQueryCount < tagcount) {
				tagStep = 1;
			}
			tagcount = m_nQueryCount / tagStep + 1;

		} else {
			tagStep = (m_nQueryCount < tagcount) ? 1 : m_nQueryCount
					/ tagcount;
		}
		boolean simpleMode = m_callback.isSimpleMode();
		// Simple mode shifts the labels by the leftover: 242 candles with 5 tags give step 48 and
		// remainder 2, labelling offsets 2, 50, 98, 146 and 194.
		int xCoordinateCount = (m_nQueryCount < tagcount) ? 0 : m_nQueryCount % tagcount; // 有可能有余数而多出一部分坐标数据
		int tempCount = 0;
		int firstIndex = startIndex;
		tSymBol = chartData.getQuoteSession();
		Date date;
		Date nextDate = null;

		for (int i = startIndex; i < recieveCount; ++i) {
			ChartCandle candle = candles.get(i);
			try {
				// Date is zero-padded to 8 digits and time to 6 before parsing; each unparseable
				// candle is skipped and moves firstIndex forward by one, so the first parsed
				// candle seeds the range and nextDate.
				String date1 = String.format("%08d", candle.date);
				String date2 = String.format("%06d", candle.time);
				date = m_forDateFormat.parse(date1 + date2);
			} catch (ParseException e) {
				e.printStackTrace();
				firstIndex++;
				continue;
			}
			float high = 0;
			float low = 0;
			// Simple mode and area charts measure closes, bar charts volume, and the rest high and
			// low.
			if (simpleMode) {
				high = (float) candle.getClose();
				low = (float) candle.getClose();
			} else {
				if (charType == ChartTypeEnum.AREA) {
					high = (float) candle.getClose();
					low = (float) candle.getClose();
				} else if (charType == ChartTypeEnum.BAR) {
					high = candle.volume;
					low = candle.volume;
				} else {
					high = (float) candle.getHigh();
					low = (float) candle.getLow();
				}
			}

			// 取最大值
			if (i == firstIndex) {
				maxValue = high;
				minValue = low;
				nextDate = getFirstDate(period, date);
				m_KMaxValueIndex = i;
				m_KMinValueIndex = i;
			} else {
				if (high >= maxValue) {
					m_KMaxValueIndex = i;
					maxValue = high;
				}
				if (low <= minValue) {
					m_KMinValueIndex = i;
					minValue = low;
				}
			}

			if (simpleMode) {// 短线

				if ((i - firstIndex) % tagStep == xCoordinateCount) {
					String strCurDate = "";
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					if (period == ChartPeriod.CP_1H) {
						// Joins the parts of candle.time that CommonUtils.getYearPart and
						// getMonthPart return, with a colon between them.
						strCurDate = String.format("%02d",
								CommonUtils.getYearPart(candle.time))
								+ ":"
								+ String.format("%02d",
										CommonUtils.getMonthPart(candle.time));
					} else if (period == ChartPeriod.CP_1D) {
						if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
							strCurDate = m_Format.format(date);
						} else {
							strCurDate = String.format("%02d",
									CommonUtils.getYearPart(candle.time))
									+ ":"
									+ String.format("%02d",
											CommonUtils.getMonthPart(candle.time));
						}
					} else if (period == ChartPeriod.CP_1Y) {
						strCurDate = m_YearFormat.format(date);
					} else if (period == ChartPeriod.CP_5Y) {
						strCurDate = m_5YearFormat.format(date);
					} else if (period == ChartPeriod.CP_DC) {
						strCurDate = String.format("%02d",
								CommonUtils.getYearPart(candle.time))
								+ ":"
								+ String.format("%02d",
										CommonUtils.getMonthPart(candle.time));
					} else {
						strCurDate = m_Format.format(date);
					}
					Point point = new Point(0, 0, 0, 0, true, strCurDate, i
							- firstIndex + 1);
					XPointList.add(point);
				}
			} else if (period == ChartPeriod.PERFORMANCE) {
				// PERFORMANCE labels use the absolute index modulo the step, stop after tagcount
				// labels, and show month/day.
				if (i % tagStep == 0 && tempCount < tagcount) {
					tempCount = tempCount + 1;
					int y = CommonUtils.getYear(candle.date);
					int m = CommonUtils.getMonth(candle.date);
					int d = CommonUtils.getDay(candle.date);
					String strCurDate = String.format("%02d", m) + "/"
							+ String.format("%02d", d);
					Point point = new Point(0, 0, 0, 0, true, strCurDate, i
							- firstIndex + 1);
					XPointList.add(point);
				}
			} else if (charType == ChartTypeEnum.ScrollLine
					|| charType == ChartTypeEnum.ScrollBar) {
				if (i % tagStep == 0 && tempCount < tagcount) {
					tempCount = tempCount + 1;
					int y = CommonUtils.getYear(candle.date);
					int m = CommonUtils.getMonth(candle.date);
					int d = CommonUtils.getDay(candle.date);
					String strCurDate = "";
					// With a tag count of 3 the labels show year/month, otherwise month/day.
					if (getTagXCount() == 3) {
						strCurDate = String.format("%02d", y) + "/"
								+ String.format("%02d", m);
					} else {

						strCurDate = String.format("%02d", m) + "/"
								+ String.format("%02d", d);
					}
					Point point = new Point(0, 0, 0, 0, true, strCurDate, i
							- firstIndex + 1);
					XPointList.add(point);
				}
			} else {
				// Adds a label when a candle reaches the pending boundary, then advances nextDate
				// past this candle, so at most one label falls on each candle.
				if (date.getTime() >= nextDate.getTime()) {
					String strCurDate = "";
					Calendar cal = Calendar.getInstance();
					cal.setTime(nextDate);
					if (period == ChartPeriod.CP_1H) {
						strCurDate = String.format("%02d",
								CommonUtils.getYearPart(candle.time))
								+ ":"
								+ String.format("%02d",
										CommonUtils.getMonthPart(candle.time));
					} else if (period == ChartPeriod.CP_1D) {
						// Daily charts show the date instead of the time when the boundary falls
						// at midnight.
						if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
							strCurDate = m_Format.format(date);
						} else {
							strCurDate = String.format("%02d",
									CommonUtils.getYearPart(candle.time))
									+ ":"
									+ String.format("%02d",
											CommonUtils.getMonthPart(candle.time));
						}

					} else if (period == ChartPeriod.CP_1Y) {
						strCurDate = m_YearFormat.format(date);
					} else if (period == ChartPeriod.CP_5Y) {
						strCurDate = m_5YearFormat.format(date);
					} else {
						strCurDate = m_Format.format(date);
					}
					Point point = new Point(0, 0, 0, 0, true, strCurDate, i
							- firstIndex + 1);
					XPointList.add(point);
					nextDate = getNextDate(period, nextDate, date);
				}
			}
		}

		// Widens the range to take in yesterday's close; because of the else-if, only one end
		// moves.
		if (m_callback != null && this.m_callback.isShowYesterClose()
				&& (simpleMode || charType != ChartTypeEnum.BAR)) {
			float yesterClose = m_callback.getYesterClose();
			if (yesterClose > maxValue) {
				maxValue = yesterClose;
			} else if (yesterClose < minValue) {
				minValue = yesterClose;
			}
		}

		LogUtils.debug("chartdev", "maxIndex:" + m_KMaxValueIndex + ",minIndex:"
				+ m_KMinValueIndex);

		m_bDigit = 2;
		if (tSymBol != null) {
			m_bDigit = tSymBol.getDecimal();
		}

		// Y values are handled as integers in units of the last decimal place: 2 digits make times
		// 100.
		float times = (float) Math.pow(10, m_bDigit);
		float minUnit = 5.000f / times;

		if (simpleMode) {
			m_nYIntervalCount = 5;
			// Ceils the maximum and floors the minimum to multiples of 5 units, then raises the
			// maximum by 5 until the 5-unit count divides into five intervals. Example: 12.34 and
			// 11.02 give 1235 and 1100, growing to 1250, so labels run 11.00 to 12.50 in steps of
			// 0.30.
			int MaxTemp = (int) (maxValue * times);
			int MinTemp = (int) (minValue * times);

			int CeiMax = ((MaxTemp / 5) + ((MaxTemp % 5) == 0 ? 0 : 1)) * 5;
			int cutMin = (MinTemp / 5) * 5;
			int nextMax;

			nextMax = CeiMax;
			int distance = nextMax - cutMin;
			int tagCount = m_nYIntervalCount;
			while (true) {
				int avrageCount = distance / 5;
				if (avrageCount % tagCount != 0) {
					nextMax = nextMax + 5;
					distance = nextMax - cutMin;
				} else {
					break;
				}
			}
			maxValue = nextMax / times;
			minValue = cutMin / times;
			float valueTag = (distance / tagCount) / times;
			m_nYIntervalStandard = (distance / tagCount) / times;
			for (int i = 0; i <= m_nYIntervalCount; ++i) {
				String strValue = CommonUtils.formatFixed(minValue + i * valueTag,
						m_bDigit);
				Point point = new Point(0, 0, 0, 0, true, strValue, i + 1);
				YPointList.add(point);
			}

		} else {
			if (period == ChartPeriod.PERFORMANCE) {
				float sipValue = 0.05f;

				// Rounding unit follows the minimum: 5 from 1 up, 0.5 from 0.1, otherwise 0.05; a
				// flat series is first widened by one unit on each side.
				if (minValue >= 1) {
					sipValue = 5;
				} else if (minValue >= 0.1 && minValue < 1) {
					sipValue = 0.5f;
				}

				if (maxValue == minValue) {
					if (maxValue < 0) {
						maxValue = ((int) (maxValue / sipValue)) * sipValue;
					} else {
						maxValue = ((int) (maxValue / sipValue) + 1)
								* sipValue;
					}

					if (minValue < 0) {
						minValue = ((int) (minValue / sipValue) - 1)
								* sipValue;
					} else {
						minValue = ((int) (minValue / sipValue)) * sipValue;
					}
				}

				if (minValue < 0) {
					minValue = ((int) (minValue / sipValue) - 1) * sipValue;
				} else {
					minValue = ((int) (minValue / sipValue)) * sipValue;
				}

				// One ninth of the range is rounded up to a multiple of 5 in units of 1, 0.1 or
				// 0.01. Example: min 0.2 floors to 0 and max 3.7 gives 0.411, rounded to 0.5, so
				// the maximum becomes 4.5.
				float value = (maxValue - minValue) / 9;
				float temp = 0.05f;

				if (value >= 1) {
					temp = value - ((int) (value / 5)) * 5;
					if (temp != 0) {
						temp = (((int) (value / 5)) + 1) * 5;
					} else {
						temp = value;
					}

				} else if (value >= 0.1 && value < 1) {
					float le = value * 10;
					temp = le - ((int) (le / 5)) * 5;

					if (temp != 0) {
						temp = ((((int) (le / 5)) + 1) * 5) / 10f;
					} else {
						temp = le / 10;
					}

				} else {
					// Formatting with Locale.US keeps a dot as the separator so Float.valueOf can
					// read the string back.
					float le = Float.valueOf(String.format(Locale.US, "%.03f",
							value)) * 100;
					temp = le - ((int) (le / 5)) * 5;

					if (temp != 0) {
						temp = ((((int) (le / 5)) + 1) * 5) / 100f;
					} else {
						temp = le / 100;
					}
				}

				m_nYIntervalCount = 9;
				maxValue = minValue + temp * m_nYIntervalCount;

				for (int i = 0; i <= m_nYIntervalCount; ++i) {
					String strValue = "";
					Point point = null;
					// The bottom and top labels are left blank; only the inner eight show values.
					if (i == 0 || i == m_nYIntervalCount) {
						point = new Point(0, 0, 0, 0, true, strValue, i + 1);
					} else {
						strValue = CommonUtils.formatFixed(
								minValue + i * temp, m_bDigit);
						point = new Point(0, 0, 0, 0, true, strValue, i + 1);
					}

					YPointList.add(point);
				}
			} else if (charType == ChartTypeEnum.BAR) {
				// Bar charts get two intervals; labels exist only when the maximum is positive:
				// blank, half the maximum (the shift floors it, 12345 gives 6172), then the
				// maximum.
				m_nYIntervalCount = 2;
				m_nYIntervalStandard = (maxValue - minValue)
						/ m_nYIntervalCount;
				String maxValueStr = "";
				String midValueStr = "";

				if (maxValue > 0) {
					long maxlong = (long) maxValue;
					long minlong = maxlong >> 1;
					maxValueStr = CommonUtils.formatVolume(maxlong, 0);
					midValueStr = CommonUtils.formatVolume(minlong, 0);
					Point point = new Point(0, 0, 0, 0, true, "", 1);
					YPointList.add(point);

					point = new Point(0, 0, 0, 0, true, midValueStr, 2);
					YPointList.add(point);

					point = new Point(0, 0, 0, 0, true, maxValueStr, 3);
					YPointList.add(point);
				}
			} else if (charType == ChartTypeEnum.ScrollLine
					|| charType == ChartTypeEnum.ScrollBar) {
				// Scroll charts only fix the interval count here; drawScrollAxis creates their
				// labels.
				m_nYIntervalCount = getTagYCount() - 1;
			} else {
				// Ceils and floors to multiples of 10 units, then doubles a step from 5 until at
				// most 10 intervals remain. Example: 105.37 and 98.12 give 10540 and 9810, span
				// 730, step 80 and 9 intervals.
				int MaxTemp = (int) (maxValue * times);
				int MinTemp = (int) (minValue * times);

				int CeiMax = ((MaxTemp / 10) + ((MaxTemp % 10) == 0 ? 0 : 1)) * 10;
				int cutMin = (MinTemp / 10) * 10;
				int nextMax;

				nextMax = CeiMax;
				int distance = nextMax - cutMin;
				int sipValue = 5;
				while (true) {
					int avrageCount = distance / sipValue;
					if (avrageCount > 10) {
						sipValue = sipValue * 2;
					} else {
						break;
					}
				}
				String strValue = "";
				m_nYIntervalCount = distance / sipValue;
				maxValue = nextMax / times;
				minValue = cutMin / times;
				float valueTag = sipValue / times;
				m_nYIntervalStandard = valueTag;
				// Labels count down from the ceiled maximum, so in that example the lowest is
				// 98.20, above the floored minimum of 98.10.
				for (int i = 0; i <= m_nYIntervalCount; ++i) {
					strValue = CommonUtils.formatFixed(
							maxValue - (m_nYIntervalCount - i) * valueTag, m_bDigit);
					Point point = new Point(0, 0, 0, 0, true, strValue, i + 1);
					YPointList.add(point);
				}
			}
		}
		// The rounded range is stored only here, so initialize must follow setData to pick it up.
		m_fMaxValue = maxValue;
		m_fMinValue = minValue;

		m_xAxis.setPointList(XPointList);
		m_yAxis.setPointList(YPointList);

	}

	public void setIsShow0LineCoordinate(boolean isShow0LineCoordinate) {
		m_yAxis.m_bIsShowLine = isShow0LineCoordinate;
	}

	public void setIsShowPercent(AxisPercentType isShowPercent) {
		this.m_yAxis.setIsShowPercent(isShowPercent);
	}

	public void setIsShowXAxis(boolean isShowAxis) {
		m_xAxis.m_bIsShowAxis = isShowAxis;
	}

	public void setIsShowXCoordinate(boolean isShowCoordinate) {
		m_xAxis.m_bIsShowCoordinate = isShowCoordinate;
	}

	public void setIsShowYAxis(boolean isShowAxis) {
		m_yAxis.m_bIsShowAxis = isShowAxis;
	}

	public void setIsShowYCoordinate(boolean isShowCoordinate) {
		m_yAxis.m_bIsShowCoordinate = isShowCoordinate;
	}

	public void setOriginPointLocation(PointLocation originPointLocation) {
		m_originPointLocation = originPointLocation;
	}

	public void setTagXCount(int xTagCount) {
		mXTagValueCount = xTagCount;
	}

	public void setXTitle(String xTitle) {
		m_xAxis.setTitle(xTitle);
	}

	public void setYTitle(String yTitle) {
		m_yAxis.setTitle(yTitle);
	}

	/**
	 * Supplied by the owning chart: chart type, tag counts, simple mode, yesterday's close and
	 * layout flags that this class and its axes query while building and drawing.
	 */
	public interface CoordinateCallback {
		public List<ChartCandle> getAdditionMinMax();

		public int getDisplayCount();

		public ChartTypeEnum getCharTypeEnum();

		public float getScaleFactor();

		public boolean isDrawAllData();

		public int getYTagCount();

		public int getXTagCount();

		public boolean isSimpleMode();

		public boolean isShowMaxMinArrow();

		public boolean isShowYesterClose();

		public float getYesterClose();

		public Rect getPanelRect();

		public boolean isCoordinateTextOuterY();

		public boolean isNeedUpDownSpace();

		public boolean isCOnlyShowSquareNum();
	}

}
