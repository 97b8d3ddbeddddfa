/*
 * Holds one chart candle: dates, volume and average price, plus three sets of open/high/low/close
 * (original, forward-adjusted and backward-adjusted), moving averages and ex-right factors.
 * updateFromChart fills it from a packet, keeping the old value of any field the packet marks
 * omitted, then backs up the working prices as the originals. restoreForward, restoreBackward and
 * restoreOriginal copy one set into the working open/high/low/close, so the working values reflect
 * whichever restore ran last. Ex-right factors are collected by the three add methods, and
 * hasExrightDates reports them until setExrightApplied(true). copy and snapshot duplicate every
 * field but share the factor list.
 */
package com.gallerex.core.manager.data.quote;

import com.gallerex.common.log.LogUtils;
import com.gallerex.common.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import pkts.ChartUpdate2Packet;

/**
 * Represents a chart candle. For pure data storage.
 */
public class ChartCandle {

    // date is integer format yyyyMMdd;
    public int date;
    public int time;
    /**
     * tradeDate is read as yyyyMMdd by the ex-right methods, which decode it and compare it with
     * factor dates.
     */
    public int tradeDate;
    /**
     * Working prices returned by the plain getters; the restore methods overwrite them with one of
     * the three stored sets.
     */
    private double open;
    private double high;
    private double low;
    private double close;
    /**
     * Backup set, written by updateFromChart and by the setOpen/setHigh/setLow/setClose setters;
     * restoreOriginal copies it back.
     */
    private double originalHigh;
    private double originalLow;
    private double originalOpen;
    private double originalClose;
    /**
     * Filled either from the packet's forward fields or by applyAdjustFactors; copied into the
     * working prices only by restoreForward.
     */
    private double forwardHigh;
    private double forwardLow;
    private double forwardOpen;
    private double forwardClose;
    private double backwardHigh;
    private double backwardLow;
    private double backwardOpen;
    private double backwardClose;
    /**
     * Stays 0 when the packet omits volume or its volume string cannot be parsed.
     */
    public long volume = 0;
    public double avgPrice;

    public boolean forwardAdjusted = false;
    public boolean backwardAdjusted = false;
    /**
     * These gate restoreForward and restoreBackward; they become true only when a packet carries
     * the matching close or when applyAdjustFactors runs.
     */
    private boolean forwardValid = false;
    private boolean backwardValid = false;
    /**
     * True on snapshots, and on copies of snapshots, because copyFrom carries the flag over.
     */
    private boolean copied;
    /**
     * Marks the last candle of an intraday series built by the daily chart layers.
     */
    public boolean isLast;
    /**
     * Moving averages 1 and 3 to 7 of the average line layer (the second is kept in close).
     */
    private double ma1;
    private double ma3;
    private double ma4;
    private double ma5;
    private double ma6;
    private double ma7;


    /**
     * Read-only view over the live list, so factors added later still show through it.
     */
    public List<ChartData.ExrightFactor> getExrightDates() {
        return Collections.unmodifiableList(exrightDates);
    }

    /**
     * Writes both the working and the original value, so a later restoreOriginal returns to this
     * value rather than to the packet's.
     */
    public void setOpen(double open) {
        this.open = open;
        this.originalOpen = open;
    }

    /**
     * Multiplies whatever the working prices hold right now, so after a restore the products are
     * built from that set. Example: close 10.0 with forwardFactor 0.5 and backwardFactor 2.0 gives
     * forwardClose 5.0 and backwardClose 20.0.
     */
    public void applyAdjustFactors(double forwardFactor, double backwardFactor) {
        forwardOpen = open * forwardFactor;
        forwardHigh = high * forwardFactor;
        forwardLow = low * forwardFactor;
        forwardClose = close * forwardFactor;

        backwardOpen = open * backwardFactor;
        backwardHigh = high * backwardFactor;
        backwardLow = low * backwardFactor;
        backwardClose = close * backwardFactor;
        backwardValid = forwardValid = true;
    }

    /**
     * Copies every field, but exrightDates by reference: both candles then share one list, so a
     * factor added to either appears in both.
     */
    public void copyFrom(ChartCandle c) {
        this.date = c.date;
        this.time = c.time;
        this.open = c.open;
        this.high = c.high;
        this.low = c.low;
        this.close = c.close;
        this.volume = c.volume;
        this.avgPrice = c.avgPrice;
        this.tradeDate = c.tradeDate;
        copied = c.copied;
        forwardHigh = c.forwardHigh;
        forwardOpen = c.forwardOpen;
        forwardLow = c.forwardLow;
        forwardClose = c.forwardClose;
        backwardHigh = c.backwardHigh;
        backwardOpen = c.backwardOpen;
        backwardLow = c.backwardLow;
        backwardClose = c.backwardClose;
        originalHigh = c.originalHigh;
        originalLow = c.originalLow;
        originalOpen = c.originalOpen;
        originalClose = c.originalClose;
        exrightDates = c.exrightDates;
        forwardValid = c.forwardValid;
        backwardValid = c.backwardValid;
        exrightApplied = c.exrightApplied;
        forwardAdjusted = c.forwardAdjusted;
        backwardAdjusted = c.backwardAdjusted;
        isLast = c.isLast;
        ma1 = c.ma1;
        ma3 = c.ma3;
        ma4 = c.ma4;
        ma5 = c.ma5;
        ma6 = c.ma6;
        ma7 = c.ma7;
    }

    public void addExrightDate(ChartData.ExrightFactor factor) {
        // A factor dated after this candle's trade date is ignored; duplicates are filtered by the
        // list's contains, which relies on ExrightFactor equality.
        if (tradeDate < factor.getDate()) {
            return;
        }
        if (!exrightDates.contains(factor)) {
            exrightDates.add(factor);
        }
    }

    /**
     * All fields start at zero or false; copy and snapshot use this before copyFrom.
     */
    public ChartCandle() {

    }

    /**
     * Creates a candle with single value.
     */
    public ChartCandle(int date, int time, double value, long volume, double avg, int trddate) {
        // The original fields stay zero here, so restoreOriginal leaves this candle unchanged
        // until a setter or updateFromChart gives originalClose a value above zero.
        this.date = date;
        this.time = time;
        this.open = value;
        this.high = value;
        this.low = value;
        this.close = value;
        this.volume = volume;
        this.avgPrice = avg;
        this.tradeDate = trddate;
    }

    public ChartCandle(int date, int time, double value, long volume, int tradeDate) {
        // Same single-value candle with the average price fixed at 0.0.
        this(date, time, value, volume, 0.0, tradeDate);
    }

    /**
     * Constructor from chart packet.
     */
    public ChartCandle(ChartUpdate2Packet.Chart chart) {
        // Fields the packet omits keep their default of zero or false, since nothing was set
        // before this update.
        updateFromChart(chart);
    }

    /**
     * Updates from a chart packet.
     */
    public void updateFromChart(ChartUpdate2Packet.Chart chart) {
        // The packet's tdate goes into date; tradeDate changes only when the packet carries
        // trddate.
        date = chart.m_tdate;
        time = chart.m_time;

        // Each omitted field keeps its previous value, so an update packet can carry only the
        // fields that changed.
        if (!chart.m_omit_open) {
            open = chart.m_open;
        }
        if (!chart.m_omit_high) {
            high = chart.m_high;
        }
        if (!chart.m_omit_low) {
            low = chart.m_low;
        }
        // Close has no omit flag and is always overwritten.
        close = chart.m_close;
        if (!chart.m_omit_volstr) {
            volume = CommonUtils.StringChecks.parseLongOrDefault(chart.m_volstr, 0L);
        }
        if (!chart.m_omit_avgpx) {
            avgPrice = chart.m_avgpx;
        }
        if (!chart.m_omit_trddate) {
            tradeDate = chart.m_trddate;
        }

        // Adjust factors
        if (!chart.m_omit_forward_open) {
            forwardOpen = chart.m_forward_open;
        }
        if (!chart.m_omit_forward_high) {
            forwardHigh = chart.m_forward_high;
        }
        if (!chart.m_omit_forward_low) {
            forwardLow = chart.m_forward_low;
        }
        // Only the close field marks the forward set valid; open, high or low alone leave
        // restoreForward disabled.
        if (!chart.m_omit_forward_close) {
            forwardClose = chart.m_forward_close;
            forwardValid = true;
        }
        if (!chart.m_omit_backward_open) {
            backwardOpen = chart.m_backward_open;
        }
        if (!chart.m_omit_backward_high) {
            backwardHigh = chart.m_backward_high;
        }
        if (!chart.m_omit_backward_low) {
            backwardLow = chart.m_backward_low;
        }
        if (!chart.m_omit_backward_close) {
            backwardClose = chart.m_backward_close;
            backwardValid = true;
        }
        // backup values
        originalHigh = high;
        originalLow = low;
        originalOpen = open;
        originalClose = close;
    }

    /**
     * While true, hasExrightDates reports false even if factors are stored.
     */
    private boolean exrightApplied = false;
    /**
     * Mutable and possibly shared with other candles after copyFrom.
     */
    private List<ChartData.ExrightFactor> exrightDates = new ArrayList<ChartData.ExrightFactor>();

    /**
     * Sets exright applied. Marks whether this candle is calculated with
     * exright data or not. Either true or false.
     */
    public void setExrightApplied(boolean exrightApplied) {
        this.exrightApplied = exrightApplied;
    }

    /**
     * Creates a snapshot of the candle. It is a duplicated candle of this, with
     * a flag set marked as copied.
     */
    public ChartCandle snapshot() {
        // The flag is set after copyFrom because copyFrom would otherwise carry over the source's
        // own flag.
        ChartCandle c = new ChartCandle();
        c.copyFrom(this);
        c.copied = true;
        return c;
    }

    public void setHigh(double high) {
        this.high = high;
        this.originalHigh = high;
    }

    /**
     * Extends the range of this candle by merging values from another candle
     * 
     * @param another new data
     */
    public void extendRange(ChartCandle another) {
        // Merges another candle into this one: for the original, forward and backward sets, highs
        // keep the larger value, lows the smaller, and close takes the other's; open is never
        // touched. Example: high 10, low 8 merged with high 12, low 9, close 11 gives high 12, low
        // 8, close 11.
        if (another.getOriginalHigh() > getOriginalHigh()) {
            setOriginalHigh(another.getOriginalHigh());
        }
        if (another.getOriginalLow() < getOriginalLow()) {
            setOriginalLow(another.getOriginalLow());
        }

        setOriginalClose(another.getOriginalClose());

        if (another.getForwardHigh() > getForwardHigh()) {
            setForwardHigh(another.getForwardHigh());
        }
        if (another.getForwardLow() < getForwardLow()) {
            setForwardLow(another.getForwardLow());
        }
        setForwardClose(another.getForwardClose());

        if (another.getBackwardHigh() > getBackwardHigh()) {
            setBackwardHigh(another.getBackwardHigh());
        }
        if (another.getBackwardLow() < getBackwardLow()) {
            setBackwardLow(another.getBackwardLow());
        }
        setBackwardClose(another.getBackwardClose());

        // setHigh, setLow and setClose also write the original fields, so wherever they run, the
        // original value becomes the working value and replaces the original-set merge above.
        if (another.getHigh() > getHigh()) {
            setHigh(another.getHigh());
        }
        if (another.getLow() < getLow()) {
            setLow(another.getLow());
        }

        setClose(another.getClose());
    }

    /**
     * Adds the exright factor if its date is in the same month as the trade
     * date.
     */
    public void addExrightDateSameMonth(ChartData.ExrightFactor exr) {
        // Dividing by 100 drops the day and leaves yyyyMM, so any factor in the trade month is
        // added, including one dated after the trade date, unlike addExrightDate.
        if (tradeDate / 100 == exr.getDate() / 100 && !exrightDates.contains(exr)) {
            exrightDates.add(exr);
        }
    }

    public void setLow(double low) {
        this.low = low;
        originalLow = low;
    }

    public boolean isCopy() {
        return copied;
    }

    /**
     * Adds the exright factor if its date is in the same week as the trade
     * date. Returns whether it was added.
     */
    public boolean addExrightDateSameWeek(ChartData.ExrightFactor exr) {
        // Stays false; the method returns true only on the path that adds the factor.
        boolean type = false;
        if (!exrightDates.contains(exr)) {
            int year = exr.getDate() / 10000;
            // Calendar months are zero-based, hence the minus 1 when decoding yyyyMMdd.
            int month = (exr.getDate() % 10000) / 100 - 1;
            int day = exr.getDate() % 100;
            Calendar calendar1 = new GregorianCalendar(year, month, day);
            year = tradeDate / 10000;
            month = (tradeDate % 10000) / 100 - 1;
            day = tradeDate % 100;
            Calendar calendar2 = new GregorianCalendar(year, month, day);
            // The same week number can recur in a different year, so the dates must also lie less
            // than seven days apart; week numbering follows the default Calendar settings.
            if (calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR)
                    && Math.abs(calendar1.getTimeInMillis() - calendar2.getTimeInMillis())
                    < 7L * 24 * 60 * 60 * 1000) {
                exrightDates.add(exr);
                return true;
            }
        }
        return type;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy instead of super.clone, so it never actually throws.
        return this.copy();
    }

    /**
     * Unlike snapshot, the result keeps the source's copied flag.
     */
    public ChartCandle copy() {
        ChartCandle candle = new ChartCandle();
        candle.copyFrom(this);
        return candle;
    }

    public void setClose(double close) {
        this.close = close;
        this.originalClose = close;
    }

    public void setOriginalHigh(double originalHigh) {
        this.originalHigh = originalHigh;
    }

    public boolean hasExrightDates() {
        // True only when factors are stored and the candle is not yet marked as ex-right applied;
        // the log text is built inside the provider's message method instead of on every call.
        final boolean flag = !exrightApplied && exrightDates.size() > 0;
        if (flag) {
            LogUtils.debugLazy("sam", new LogUtils.MessageProvider() {
                @Override
                public String message() {
                    String result = "isExrightDay: date" + tradeDate + "," ;
                    StringBuilder sb = new StringBuilder();
                    for (ChartData.ExrightFactor fac : exrightDates) {
                        sb.append("[date:" + fac.getDate() + "],");
                    }
                    result += sb.toString();
                    return result;
                }
            });
        }
        return flag;
    }

    public double getOpen() {
        return open;
    }

    public void setOriginalLow(double originalLow) {
        this.originalLow = originalLow;
    }

    public double getHigh() {
        return high;
    }

    public void setOriginalClose(double originalClose) {
        this.originalClose = originalClose;
    }

    public double getLow() {
        return low;
    }

    public void setForwardHigh(double forwardHigh) {
        this.forwardHigh = forwardHigh;
    }

    public double getClose() {
        return close;
    }

    public void setForwardLow(double forwardLow) {
        this.forwardLow = forwardLow;
    }

    public double getForwardHigh() {
        return forwardHigh;
    }

    public void setForwardClose(double forwardClose) {
        this.forwardClose = forwardClose;
    }

    public double getForwardLow() {
        return forwardLow;
    }

    public void setBackwardOpen(double backwardOpen) {
        this.backwardOpen = backwardOpen;
    }

    public double getForwardClose() {
        return forwardClose;
    }

    public void setBackwardHigh(double backwardHigh) {
        this.backwardHigh = backwardHigh;
    }

    public double getBackwardOpen() {
        return backwardOpen;
    }

    public void setBackwardLow(double backwardLow) {
        this.backwardLow = backwardLow;
    }

    public double getBackwardHigh() {
        return backwardHigh;
    }

    public void setBackwardClose(double backwardClose) {
        this.backwardClose = backwardClose;
    }

    public double getBackwardLow() {
        return backwardLow;
    }

    public double getBackwardClose() {
        return backwardClose;
    }

    public double getOriginalHigh() {
        return originalHigh;
    }

    public double getOriginalLow() {
        return originalLow;
    }

    public double getOriginalClose() {
        return originalClose;
    }

    public void restoreForward() {
        // Does nothing until forward prices have arrived; the original set is left intact, so
        // restoreOriginal can undo this.
        if (!forwardValid) {
            return;
        }
        high = forwardHigh;
        low = forwardLow;
        open = forwardOpen;
        close = forwardClose;
    }

    public void restoreBackward() {
        if (!backwardValid) {
            return;
        }
        high = backwardHigh;
        low = backwardLow;
        open = backwardOpen;
        close = backwardClose;
    }

    public void restoreOriginal() {
        // Zero originalClose is treated as never recorded, and the working prices are then kept.
        if (originalClose > 0.0) {
            high = originalHigh;
            low = originalLow;
            open = originalOpen;
            close = originalClose;
        }
    }

    /**
     * ma2 has no field: the second moving average is kept in close.
     */
    public double getMa1() {
        return ma1;
    }

    public void setMa1(double ma1) {
        this.ma1 = ma1;
    }

    public double getMa3() {
        return ma3;
    }

    public void setMa3(double ma3) {
        this.ma3 = ma3;
    }

    public double getMa4() {
        return ma4;
    }

    public void setMa4(double ma4) {
        this.ma4 = ma4;
    }

    public double getMa5() {
        return ma5;
    }

    public void setMa5(double ma5) {
        this.ma5 = ma5;
    }

    public double getMa6() {
        return ma6;
    }

    public void setMa6(double ma6) {
        this.ma6 = ma6;
    }

    public double getMa7() {
        return ma7;
    }

    public void setMa7(double ma7) {
        this.ma7 = ma7;
    }
}
