/*
 * Holds one symbol's chart candles for a chosen period and keeps them in step with the quote
 * server. Requests go out through requestData, requestHistory or subscribeChart. Chart responses
 * arrive in onChartUpdate, which normalises times and trade dates, applies exright price
 * adjustment, and then either prepends history or merges the new candles through insertCandles.
 * Quote ticks in onQuoteUpdate append a candle or widen the newest one. For the DC period, parsed
 * trading sessions drive flat filler candles that bridge gaps up to the current minute. The scroll
 * state (dataIndexOffset, dataIndex, requestState) is shared by the scroll methods, refreshChart
 * and the response handler, and a weakly held ChartListener is told when to redraw.
 */
package com.gallerex.core.manager.data.quote;

import android.text.TextUtils;

import com.gallerex.common.AppDefine;
import com.gallerex.common.AppSettings;
import com.gallerex.common.CommonUtils;
import com.gallerex.common.log.LogUtils;
import com.gallerex.core.manager.connect.ConnectManager;
import com.gallerex.core.manager.data.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pkts.ChartUpdate2Packet;
import pkts.ExrightInfoUpdatePacket;
import pkts.GetChart2Packet;
import pkts.QuoteUpdatePacket;
import pkts.SubscribeChart2Packet;

public class ChartData
{
    /**
     * Matches session strings made of two HH:MM:SS times joined by a dash. Each of the six
     * captured groups is exactly two digits, and find() lets one string hold several sessions.
     */
    private static Pattern SESSION_PATTERN;

    static
    {
        ChartData.SESSION_PATTERN = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})-(\\d{2}):(\\d{2}):(\\d{2})");
    }

    /**
     * Adds a minute offset to an HHMMSS int and keeps the seconds. The minute carry happens once
     * and hours wrap once past 24. Example: 93000 plus 45 gives hours 9 and minutes 75, which
     * becomes 10 and 15, so the result is 101500.
     */
    private static int addMinutesToTime(int timeInt, int offset) {
        int hoursInt = timeInt / 10000;
        int minutesInt = timeInt / 100 % 100;
        int offsetHoursInt = offset / 60;
        int offsetMinutesInt = offset % 60;
        minutesInt += offsetMinutesInt;
        hoursInt += offsetHoursInt;
        if (minutesInt >= 60) {
            ++hoursInt;
            minutesInt -= 60;
        }
        if (hoursInt >= 24) {
            hoursInt -= 24;
        }
        return hoursInt * 10000 + minutesInt * 100 + timeInt % 100;
    }

    /**
     * Packs three numeric strings into a*10000 + b*100 + c. It is used both for yyyyMMdd dates and
     * for HHMMSS times. A non-numeric part throws NumberFormatException.
     */
    private static int toDateInt(String yearStr, String monthStr, String dayStr) {
        return (Integer.parseInt(yearStr) * 100 + Integer.parseInt(monthStr)) * 100 + Integer.parseInt(dayStr);
    }

    /**
     * Mirror of addMinutesToTime: it borrows one hour when the minutes go negative and wraps a
     * negative hour to the previous day. Example: 500 minus 10 gives hours -1 and minutes -5,
     * which becomes 23 and 55, so the result is 235500.
     */
    private static int subtractMinutesFromTime(int timeInt, int offset) {
        int hoursInt = timeInt / 10000;
        int minutesInt = timeInt / 100 % 100;
        int offsetHoursInt = offset / 60;
        int offsetMinutesInt = offset % 60;
        minutesInt -= offsetMinutesInt;
        hoursInt -= offsetHoursInt;
        if (minutesInt < 0) {
            --hoursInt;
            minutesInt += 60;
        }
        if (hoursInt < 0) {
            hoursInt += 24;
        }
        return hoursInt * 10000 + minutesInt * 100 + timeInt % 100;
    }

    /**
     * Number of candles after the last chart response, or -1 when a night-trade response omits its
     * count.
     */
    private int totalCount;
    private boolean hasReceivedChart;
    private final String dailyCacheFile = "1D_Chart.txt";
    private final String dcCacheFile = "DC_Chart.txt";

    /**
     * Candles ordered oldest first; history is prepended at index 0 and live data is appended at
     * the end.
     */
    protected ArrayList<ChartCandle> candles;
    private QuoteSymbol quoteSession;
    protected ChartPeriod period;
    /**
     * Sent as m_ctype in every outgoing packet. The third constructor sets it to 1 for CP_DC and 2
     * otherwise.
     */
    protected int chartType;
    protected ExrightMode exrightMode;
    /**
     * Index of the first candle the listener should draw. refreshChart derives it from
     * dataIndexOffset.
     */
    public int dataIndex;
    /**
     * Scroll position measured in candles from the oldest one. A value of 0 or less means the view
     * sits at the oldest edge, which is what triggers a history request.
     */
    public float dataIndexOffset;
    /**
     * Index passed to the last reDrawChart call, so that scrolls which stay on the same candle
     * skip the redraw.
     */
    public int lastDrawIndex;
    /**
     * Every minute (HHMMSS) covered by the parsed sessions, in session order.
     */
    private List<Integer> sessionTimes;
    /**
     * One map per session, with "open" and "close" as HHMMSS and "count" as the number of minutes
     * including both ends.
     */
    private List<Map<String, Integer>> sessionRanges;
    /**
     * Smallest opening time among the parsed sessions, as set by parseSessions.
     */
    private int firstSessionStart;
    /**
     * Opening time of the first session listed in the string. It equals firstSessionStart only
     * when the first listed session also opens earliest in the day.
     */
    private int earliestSessionTime;
    /**
     * Greater than 0 while a history request is waiting for its response. refreshChart sets it to
     * 1 and onChartUpdate resets it when a direction-1 packet arrives.
     */
    public int requestState;
    public boolean isLoading;
    /**
     * Set when a history response carries no candles, which stops refreshChart from asking again.
     */
    public boolean noMoreHistory;
    /**
     * Exright factors ordered so that the last entry is the newest. The adjustment loops walk it
     * from the end.
     */
    private List<ExrightFactor> exrightFactors;
    private ExrightInfoUpdatePacket.Data exrightData;
    /**
     * Weak, so holding a ChartData does not keep the listener alive. Every use reads get() and
     * skips the callback when it returns null.
     */
    protected WeakReference<ChartData.ChartListener> listenerRef;
    /**
     * Volume of the newest candle in the last chart packet for a non-intraday period.
     * onQuoteUpdate adds tick volume to it for 1Y and 5Y.
     */
    private long lastVolume;
    /**
     * Chart type string that subscribed this chart. It gates unsubscribeChart and the detaching of
     * a listener in setListener.
     */
    private String subscribeKey;

    public ChartData(final ChartPeriod period) {
        super();
        this.exrightMode = ExrightMode.CE_BEFORE;
        this.hasReceivedChart = false;
        this.period = period;
        this.candles = new ArrayList<ChartCandle>();
        this.sessionTimes = new ArrayList<Integer>();
        this.sessionRanges = new ArrayList<Map<String, Integer>>();
    }

    /**
     * Copy constructor: the candles are cloned one by one and null entries are skipped, while the
     * session lists are new ArrayLists that hold the same map objects as the source. The listener,
     * exright data and subscription key are not carried over.
     */
    public ChartData(final ChartData data) {
        super();
        this.exrightMode = ExrightMode.CE_BEFORE;
        this.hasReceivedChart = false;
        this.period = data.getPeriod();
        this.quoteSession = data.getQuoteSession();
        this.candles = new ArrayList<ChartCandle>();
        this.sessionTimes = new ArrayList<Integer>(data.getSessionTimes());
        this.sessionRanges = new ArrayList<Map<String, Integer>>(data.getSessionRanges());
        this.firstSessionStart = data.firstSessionStart;
        this.earliestSessionTime = data.earliestSessionTime;
        this.totalCount = data.getTotalCount();
        this.dataIndex = data.dataIndex;
        if (LogUtils.enabled) {
            LogUtils.debug("tingchart", "new chartdata m_dataIndex" + this.dataIndex);
        }
        this.dataIndexOffset = data.dataIndexOffset;
        final ArrayList<ChartCandle> dataCandles = new ArrayList<ChartCandle>(data.getCandles());
        for (final ChartCandle candle : dataCandles) {
            if (candle != null) {
                this.candles.add(candle.copy());
            }
        }
    }

    /**
     * Constructor for a live chart. The empty WeakReference lets listener lookups return null
     * until setListener is called.
     */
    public ChartData(final QuoteSymbol session, final ChartPeriod period) {
        super();
        this.exrightMode = ExrightMode.CE_BEFORE;
        this.hasReceivedChart = false;
        this.listenerRef = new WeakReference<ChartListener>(null);
        this.quoteSession = session;
        this.period = period;
        this.lastVolume = 0L;
        if (this.period == ChartPeriod.CP_DC) {
            this.chartType = 1;
        }
        else {
            this.chartType = 2;
        }
        this.candles = new ArrayList<ChartCandle>();
        this.sessionTimes = new ArrayList<Integer>();
        this.sessionRanges = new ArrayList<Map<String, Integer>>();
    }

    /**
     * Extends a flat line to currentTime using copies of a candle. With no last candle, it appends
     * a snapshot of previousCandle stamped at the session start, then another at currentTime if
     * the two times differ. If the last candle is already a copy, only its time moves forward, so
     * one filler stretches instead of piling up. chartDate does not affect the result.
     */
    private void addSessionCandle(ChartCandle lastCandle, final int chartDate, int currentTime, int currentSessionStart, ChartCandle previousCandle) {
        if (lastCandle == null) {
            // start the session with a copy of the previous candle
            lastCandle = previousCandle.snapshot();
            lastCandle.time = currentSessionStart;
            this.candles.add(lastCandle);
        } else if (lastCandle.isCopy()) {
            // last candle is copy
            lastCandle.time = currentTime;
            return;
        }
        if (lastCandle.time != currentTime) {
            final ChartCandle fake = lastCandle.snapshot();
            fake.time = currentTime;
            this.candles.add(fake);
        }
    }

    private void logCandleList(final String methodName, final List<ChartCandle> list) {
    }

    /**
     * Merge path for new or pushed data. The candles are spliced in first, so appendFakeCandle,
     * which reads chartType as a yyyyMMdd-HHmm string, compares against the merged tail. For
     * non-intraday periods the quote's own candle is added and the last packet row's volume is
     * kept; a non-numeric m_volstr throws NumberFormatException.
     */
    private void applyIncrementalChart(final String chartType, final ChartUpdate2Packet packet, final List<ChartCandle> list) {
        this.insertCandles(list);
        this.appendFakeCandle(chartType);
        if (!this.isIntraday()) {
            this.appendLiveCandle();
            if (packet.m_data.size() > 0) {
                this.lastVolume = Long.parseLong(((ChartUpdate2Packet.Chart)packet.m_data.get(packet.m_data.size() - 1)).m_volstr);
            }
        }
    }

    /**
     * Walks the candles from newest to oldest against the factors from newest to oldest, assuming
     * both lists ascend by date. The candle index moves only when a candle is on the newer side of
     * the current factor, so one candle can be checked against several older factors.
     */
    private void applyExrightToList(List<ChartCandle> candles) {
        if (!quoteSession.isLocalStock()) {
            return;
        }
        ChartPeriod period = getPeriod();
        if (exrightFactors == null || exrightFactors.size() == 0) {
            return;
        }
        // DC candles never receive exright adjustment here.
        if (period == ChartPeriod.CP_DC) return;

        int index = candles.size() - 1;
        // For 1Y and 5Y only the factor dates are attached to candles, by week or by month, and
        // prices are not rescaled. Candles newer than the current factor just switch to the
        // display mode.
        if (period == ChartPeriod.CP_1Y || period == ChartPeriod.CP_5Y) {
            int pendingIndex = index;
            int factorIndex = exrightFactors.size() - 1;
            int i = index;
            while (i >= 0) {
                ChartCandle candle = candles.get(i);
                ExrightFactor factor = exrightFactors.get(factorIndex);
                if (candle.tradeDate > factor.getDate()) {
                    resetExrightMode(candle);
                    i--;
                    pendingIndex = i;
                } else {
                    if (period == ChartPeriod.CP_1Y) {
                        // If the factor does not fall in this candle's week, the next newer candle
                        // gets a try, which covers a factor date that lands between two weekly
                        // candles.
                        if (!candle.addExrightDateSameWeek(factor) && i + 1 <= index) {
                            candles.get(i + 1).addExrightDateSameWeek(factor);
                        }
                    } else {
                        candle.addExrightDateSameMonth(factor);
                    }
                    factorIndex--;
                    if (factorIndex < 0) {
                        // candles older than every factor still take the display mode
                        if (pendingIndex >= 0) {
                            // When the factors run out, every remaining older candle from index 0
                            // through pendingIndex still needs its display mode set.
                            for (int j = 0; j <= pendingIndex; j++) {
                                resetExrightMode(candles.get(j));
                            }
                        }
                        return;
                    }
                }
            }
            return;
        }

        // compute adjust factor
        int movingIndex = exrightFactors.size() - 1;
        // Every ratio below is taken against the newest factor. Example with factors 0.5 and 0.8
        // (newest): a candle after the 0.8 date gets 1.0 and 0.8, one between the dates gets 0.625
        // and 0.5, and one older than both gets 1.25 and 1.0.
        double previousFactor = exrightFactors.get(movingIndex).getFactor();

        int pendingIndex = index;
        int i = index;
        while (i >= 0) {
            ChartCandle candle = candles.get(i);
            ExrightFactor factor = exrightFactors.get(movingIndex);
            if (candle.tradeDate >= factor.getDate()) {
                double adjustFactor = factor.getFactor() / previousFactor;
                candle.applyAdjustFactors(adjustFactor, factor.getFactor());
                resetExrightMode(candle);
                i--;
                pendingIndex = i;
            } else {
                // The current candle predates the factor, so the factor is attached to the next
                // newer candle, the first one on or after its date. When the newest candle already
                // predates it, nothing is attached.
                if (i + 1 <= index) {
                    ChartCandle nextCandle = candles.get(i + 1);
                    nextCandle.addExrightDate(factor);
                }
                movingIndex--;
                if (movingIndex < 0) {
                    // candles older than every factor
                    if (pendingIndex >= 0) {
                        for (int j = 0; j <= pendingIndex; j++) {
                            ChartCandle otherCandle = candles.get(j);
                            otherCandle.applyAdjustFactors(1.0 / previousFactor, 1.0);
                            resetExrightMode(otherCandle);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * When end is not after start the session crosses midnight, and now matches either from start
     * to the end of the day or from midnight to end. Example: 210000-23000 accepts 223000 and
     * 10000 but rejects 120000.
     */
    private boolean isTimeInSession(final int start, final int end, final int now) {
        if (end <= start) {
            return (now >= 0 && now <= end) || (now >= start && now < 2400000);
        }
        return now >= start && now <= end;
    }

    private boolean isOpenDay(final int testedDate) {
        return DataManager.getInstance().getQuoteManager().isOpenDay(this.quoteSession.getProvider(), testedDate);
    }

    /**
     * Minutes from older to newer on a 24-hour clock, ignoring seconds. Example: 213000 to 23000
     * gives 150 - 1290 = -1140, plus 1440 makes 300.
     */
    private static int minutesBetween(final int older, final int newer) {
        final int older_hours = older / 10000;
        final int new_hours = newer / 10000;
        final int displacement = new_hours * 60 + newer / 100 % 100 - (older_hours * 60 + older / 100 % 100);
        if (displacement < 0) {
            return displacement + 1440;
        }
        return displacement;
    }

    /**
     * Selects which stored price set the candle shows for the current mode. The candle must
     * already carry adjusted values, and nothing changes for quotes that are not local stocks.
     */
    private void resetExrightMode(ChartCandle candle) {
        if (!quoteSession.isLocalStock()) {
            return;
        }
        switch (getExrightMode()) {
            case CE_AFTER : {
                candle.restoreBackward();
                break;
            }
            case CE_BEFORE: {
                candle.restoreForward();
                break;
            }
            case CE_NONE: {
                candle.restoreOriginal();
                break;
            }
        }
    }

    /**
     * Adjusts one candle using the newest factor whose date is on or before the candle's trade
     * date. Candles older than all factors get 1/newest and 1.0, so a single candle ends up like a
     * full pass of applyExrightToList. Unlike the list version, the factor is attached only when
     * the trade date equals the factor date exactly.
     */
    private void applyExrightFactor(ChartCandle candle) {
        int factorSize = 0;
        if (exrightFactors == null || (factorSize = exrightFactors.size()) <= 0) return;
        // compute the adjust ratio
        double lastFactor = exrightFactors.get(factorSize - 1).getFactor();
        // find the correct exright factor to adjust candle
        for (int i = factorSize - 1; i >= 0; i--) {
            ExrightFactor exrightFactor = exrightFactors.get(i);
            if (candle.tradeDate >= exrightFactor.getDate()) {
                // this candle need to be adjusted
                double factor = exrightFactor.getFactor();
                double backwardFactor = factor / lastFactor;
                candle.applyAdjustFactors(backwardFactor, factor);

                // add exright date to the same candle as exright date
                if (candle.tradeDate == exrightFactor.getDate()) {
                    candle.addExrightDate(exrightFactor);
                }
                break;
            }
            // older than every factor
            if (i == 0) {
                candle.applyAdjustFactors(1.0 / lastFactor, 1.0);
            }
        }
    }

    /**
     * Used for candles built one at a time (live, tick and filler candles). It reloads the factors
     * each call, so a fresh exright packet on the quote takes effect for the next candle.
     */
    private void applyExrightMode(ChartCandle candle) {
        if (!quoteSession.isLocalStock()) {
            return;
        }
        loadExrightFactors();
        applyExrightFactor(candle);
        switch (getExrightMode()) {
            case CE_AFTER: {
                candle.restoreBackward();
                break;
            }
            case CE_BEFORE: {
                candle.restoreForward();
                break;
            }
            case CE_NONE: {
                candle.restoreOriginal();
                break;
            }
        }
    }

    /**
     * Cuts the list back to the last real (non-copy) candle that is strictly before the first new
     * candle, dropping any overlap and any fillers after it, and then appends. If no such candle
     * exists, index stays -1 and the whole list is cleared.
     */
    private synchronized void insertCandles(final List<ChartCandle> newCandles) {
        if (newCandles.size() <= 0) {
            return;
        }
        this.logCandleList("insertCandleData before", this.candles);
        int index = -1;
        // find the first candle from new candles
        ChartCandle firstCandle = newCandles.get(0);
        int updateStartDate = firstCandle.date;
        int updateStartTime = firstCandle.time;
        for (int i = this.candles.size() - 1; i >= 0; i--) {
            ChartCandle chartCandle = this.candles.get(i);
            if (!chartCandle.isCopy()) {
                if (chartCandle.date < updateStartDate ||
                    (chartCandle.date == updateStartDate && chartCandle.time < updateStartTime)) {
                    index = i;
                    break;
                }
            }
        }
        this.candles.subList(index + 1, this.candles.size()).clear();

        // DC data is merged minute by minute against the sessions so that gaps inside and between
        // sessions get flat filler candles.
        if (this.getPeriod() == ChartPeriod.CP_DC) {
            final int newCandlesSize = newCandles.size();
            ChartCandle lastCandle = null;
            if (this.candles.size() > 0) {
                lastCandle = this.candles.get(this.candles.size() - 1);
            }
            ChartCandle lastNewCandle = newCandles.get(newCandlesSize - 1);
            int sessionCount = this.sessionRanges.size();
            if (sessionCount > 0) {
                double quotePrice = this.quoteSession.getLastPrice();
                int quoteDate = this.quoteSession.getTradeDate();
                int current = 0;
                int currentSessionStart = 0;
                int currentSessionEnd = 0;
                // find first section
                if (lastCandle != null) {
                    // Locates the session that holds the last kept candle. Each open is widened by
                    // 10 minutes to admit pre-open candles.
                    for (current = 0; current < sessionCount; ++current) {
                        Map<String, Integer> sessionRange = this.sessionRanges.get(current);
                        int sessionStart = sessionRange.get("open");
                        int sessionEnd = sessionRange.get("close");
                        sessionStart = subtractMinutesFromTime(sessionStart, 10);
                        if (isTimeInSession(sessionStart, sessionEnd, lastCandle.time)) {
                            break;
                        }
                    }
                }
                int newCandleIndex = 0;
                // A candle is consumed only by the first two branches. The third branch moves on
                // to the next session without consuming it, and new candles after the last session
                // are dropped.
                while (newCandleIndex < newCandlesSize) {
                    if (current >= sessionCount) {
                        break;
                    }
                    ChartCandle newCandle = newCandles.get(newCandleIndex);
                    Map<String, Integer> sessionRange2 = this.sessionRanges.get(current);
                    currentSessionStart = sessionRange2.get("open");
                    currentSessionEnd = sessionRange2.get("close");
                    int time = newCandle.time;
                    ChartCandle lastNonNullCandle;
                    if (lastCandle != null) {
                        lastNonNullCandle = lastCandle;
                    } else {
                        // With nothing to copy from, fillers start from a synthetic candle at the
                        // session open at the quote's last price with zero volume, adjusted for
                        // exright.
                        lastNonNullCandle = new ChartCandle(updateStartDate, currentSessionStart, quotePrice,
                                                            0L, quotePrice, quoteDate);
                        applyExrightMode(lastNonNullCandle);
                    }
                    int beforeSession = subtractMinutesFromTime(currentSessionStart, 10);
                    // Pre-open candles, from 10 minutes before the open up to the open itself, are
                    // appended as they are with no filler.
                    if (time >= beforeSession && time <= currentSessionStart) {
                        this.candles.add(newCandle);
                        lastCandle = newCandle;
                        newCandleIndex++;
                    } else if (isTimeInSession(currentSessionStart, currentSessionEnd, time)) {
                        // add last candle at (time - 1 minute)
                        beforeSession = subtractMinutesFromTime(time, 1);
                        if (lastCandle == null || lastCandle.time != beforeSession) {
                            addSessionCandle(lastCandle, updateStartDate, beforeSession, currentSessionStart, lastNonNullCandle);
                        }
                        this.candles.add(newCandle);
                        lastCandle = newCandle;
                        newCandleIndex++;
                    } else {
                        // add close candle
                        if ((lastCandle == null || lastCandle.time != currentSessionEnd) &&
                                (firstSessionStart == earliestSessionTime || current != 0 || !isOpenDay(lastNewCandle.tradeDate))) {
                            addSessionCandle(lastCandle, updateStartDate, currentSessionEnd, currentSessionStart, lastNonNullCandle);
                        }
                        current++;
                    }
                }
            }
        } else {
            this.candles.addAll(newCandles);
        }

        this.logCandleList("insertCandleData after", this.candles);
    }

    private void logExrights() {
        for (ChartCandle candle : candles) {
            StringBuilder sb = new StringBuilder(",exrights:");
            for (ExrightFactor factor : candle.getExrightDates()) {
                sb.append(factor.toString()).append(",");
            }
            if (candle.getExrightDates().size() > 0) {
                LogUtils.debug("candle", "date:" + candle.tradeDate + sb.toString());
            }
        }
    }

    /**
     * The connection is chosen by the quote's provider, so every packet goes to the server that
     * owns this symbol.
     */
    private ConnectManager getConnectManager() {
        return DataManager.getInstance().getQuoteManager().getConnectionFor(quoteSession.getProvider());
    }

    /**
     * Builds a candle from the quote's current snapshot for non-intraday charts. Zero high, low or
     * open values fall back to the last price, and a zero last price adds nothing. APPEND adds the
     * candle. UPDATE copies only the volume, and not for 1Y or 5Y, onto the existing last candle
     * and flags it, without merging prices.
     */
    protected void appendLiveCandle() {
        if (!quoteSession.isAppendMode()) return;
        double high = quoteSession.getDoubleValue(332);
        double low = quoteSession.getDoubleValue(333);
        double open = quoteSession.getDoubleValue(1025);
        double last = quoteSession.getDoubleValue(31);
        int tradeDate = quoteSession.getTradeDate();
        long volume = CommonUtils.StringChecks.parseLongOrDefault(quoteSession.getFieldValue(14), 0L);

        if (last == 0) return;
        if (high == 0) high = last;
        if (low == 0) low = last;
        if (open == 0) open = last;
        AppDefine.MergeMode mode = getMergeMode(tradeDate);
        ChartCandle candle = new ChartCandle();
        // The backwardAdjusted flag makes requestHistory skip this locally built candle when it
        // picks the anchor for the next fetch, so the server resends that period.
        candle.backwardAdjusted = true;
        candle.date = tradeDate;
        candle.setOpen(open);
        candle.setHigh(high);
        candle.setLow(low);
        candle.setClose(last);
        candle.volume = volume;
        candle.tradeDate = tradeDate;
        applyExrightMode(candle);
        if (mode == AppDefine.MergeMode.APPEND) {
            this.candles.add(candle);
        } else if (mode == AppDefine.MergeMode.UPDATE) {
            ChartCandle lastCandle = this.candles.get(this.candles.size() - 1);
            if (period != ChartPeriod.CP_1Y && period != ChartPeriod.CP_5Y) {
                lastCandle.volume = volume;
            }
            lastCandle.backwardAdjusted = true;
        }
    }

    /**
     * History arrives older than everything held, so it goes in front unchanged.
     */
    private void prependCandles(final List<ChartCandle> candles) {
        this.candles.addAll(0, candles);
    }

    /**
     * Returns false for DC. Night-trade quotes ask for the period's full count only on 1H, 3M, 1Y
     * and 5Y, and every other case sends -2 in subscribeChart.
     */
    private boolean shouldQueryFullCount() {
        return this.period != ChartPeriod.CP_DC && (!this.quoteSession.isNightTrade() || this.period == ChartPeriod.CP_1H || this.period == ChartPeriod.CP_3M || this.period == ChartPeriod.CP_1Y || this.period == ChartPeriod.CP_5Y);
    }

    /**
     * Rebuilds the session ranges and the per-minute list from a session string. Example:
     * "09:30:00-11:30:00" gives open 93000, close 113000, count 121, and 121 entries from 93000 to
     * 113000. A string with no match leaves both lists empty, which stops the DC filler logic.
     */
    private void parseSessions(final String session) {
        final List<Map<String, Integer>> newRanges = new ArrayList<Map<String, Integer>>();
        final List<Integer> newSessionTimes = new ArrayList<Integer>();

        Matcher m = SESSION_PATTERN.matcher(session);
        int earliestDate = 2147483647; // Integer.MAX_VALUE
        int firstSession = 0;
        while (m.find()) {
            int sessionBeginDate = toDateInt(m.group(1), m.group(2), m.group(3));
            int sessionDate = toDateInt(m.group(4), m.group(5), m.group(6));
            int endTime = ChartData.minutesBetween(sessionBeginDate, sessionDate);
            int timesCount = endTime + 1;
            earliestDate = Math.min(earliestDate, sessionBeginDate);
            if (firstSession == 0) {
                firstSession = sessionBeginDate;
            }
            final Map<String, Integer> temp = new HashMap<String, Integer>();
            temp.put("open", sessionBeginDate);
            temp.put("close", sessionDate);
            temp.put("count", timesCount);
            newRanges.add(temp);
            for (int k = 0; k < timesCount; ++k) {
                int sessionTime = addMinutesToTime(sessionBeginDate, k);
                newSessionTimes.add(sessionTime);
            }
        }

        // The minimum open time goes into firstSessionStart and the first listed open into
        // earliestSessionTime. Later checks compare the two to tell whether the first listed
        // session opens earliest in the day.
        this.firstSessionStart = earliestDate;
        this.earliestSessionTime = firstSession;
        this.sessionRanges = newRanges;
        this.sessionTimes = newSessionTimes;
    }

    /**
     * Rebuilds exrightFactors from the quote's exright data for isSc quotes. Inserting each item
     * at index 0 reverses the packet order, and the loops read the last entry as the newest
     * factor. When data is missing or empty, the previous factors stay.
     */
    private void loadExrightFactors() {
        if (!this.quoteSession.isSc()) {
            return;
        }
        ExrightInfoUpdatePacket.Data exrightData = this.quoteSession.getExrightData();
        if (exrightData == null || exrightData.size() <= 0) {
            return;
        }
        int factorSize = exrightData.size();
        List<ExrightFactor> newFactors = new ArrayList<ExrightFactor>(factorSize);
        for (int i = 0; i <= factorSize - 1; i++) {
            ExrightFactor factor = new ExrightFactor();
            ExrightInfoUpdatePacket.Item factorItem = exrightData.get(i);
            factor.setDate((int)CommonUtils.parseLongSafe(factorItem.m_date));
            factor.setFactor(factorItem.m_factor);
            factor.setDescription(factorItem.m_desc);
            // A zero or negative factor becomes 1.0, so the ratios computed in the adjustment
            // loops never divide by zero or flip sign.
            if (factor.getFactor() <= 0) {
                factor.setFactor(1.0);
            }
            newFactors.add(0, factor);
        }
        // set local refs
        exrightFactors = newFactors;
        this.exrightData = exrightData;
        LogUtils.debug("chen", "get factors");
    }

    /**
     * Decides how a quote for tradeDate joins the newest candle. The result is IGNORE when there
     * are no candles, when either trade date is not positive, for an older date, and for any
     * period other than 3M, 1Y and 5Y.
     */
    protected AppDefine.MergeMode getMergeMode(final int tradeDate) {
        AppDefine.MergeMode mode = AppDefine.MergeMode.IGNORE;
        if (this.candles.size() <= 0 || tradeDate <= 0) {
            return mode;
        }
        ChartCandle lastCandle = this.candles.get(this.candles.size() - 1);
        if (lastCandle.tradeDate > 0) {
            switch (this.period) {
                case CP_3M: {
                    LogUtils.debug("tingchart", "checkMergeMode" + lastCandle.date);
                    if (tradeDate > lastCandle.tradeDate) {
                        mode = AppDefine.MergeMode.APPEND;
                    }
                    else if (tradeDate == lastCandle.tradeDate) {
                        mode = AppDefine.MergeMode.UPDATE;
                    }
                    break;
                }
                case CP_1Y: { //1y
                    // One Calendar instance is set to both dates, so the time of day cancels out
                    // and the difference is whole days. Example: last candle 20240102 and quote
                    // 20240108 are 6 days apart, which gives UPDATE, while 20240109 is 7 days
                    // apart, which gives APPEND.
                    final Calendar c_newDate = Calendar.getInstance();
                    c_newDate.set(CommonUtils.getYear(tradeDate), CommonUtils.getMonth(tradeDate) - 1, CommonUtils.getDay(tradeDate));
                    long newDate = c_newDate.getTimeInMillis();
                    c_newDate.set(CommonUtils.getYear(lastCandle.tradeDate), CommonUtils.getMonth(lastCandle.tradeDate) - 1, CommonUtils.getDay(lastCandle.tradeDate));
                    long oldDate = c_newDate.getTimeInMillis();
                    long daysAgo = (newDate - oldDate) / 86400000;
                    if (daysAgo >= 0 && daysAgo < 7) {
                        mode = AppDefine.MergeMode.UPDATE;
                    }
                    else if (daysAgo >= 7) {
                        mode = AppDefine.MergeMode.APPEND;
                    }
                    break;
                }
                case CP_5Y: {
                    if (tradeDate >= lastCandle.tradeDate) {
                        // Only the month numbers are compared once the quote is not older than the
                        // candle.
                        int lastmonth = CommonUtils.getMonth(lastCandle.tradeDate);
                        int curmonth = CommonUtils.getMonth(tradeDate);
                        if (curmonth != lastmonth) {
                            mode = AppDefine.MergeMode.APPEND;
                        }
                        else {
                            mode = AppDefine.MergeMode.UPDATE;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return mode;
    }

    public ExrightMode getExrightMode() {
        return exrightMode;
    }

    /**
     * Switches every held candle to the stored price set for the mode and then forces a full
     * redraw. It is synchronized with the merge methods, so a switch does not interleave with an
     * incoming packet.
     */
    public synchronized void setExrightMode(final ExrightMode exrightMode) {
        this.exrightMode = exrightMode;
        switch (exrightMode) {
            case CE_AFTER: {
                for (ChartCandle c : this.candles) {
                    c.restoreBackward();
                }
                break;
            }
            case CE_BEFORE: {
                for (ChartCandle c : this.candles) {
                    c.restoreForward();
                }
                break;
            }
            case CE_NONE: {
                for (ChartCandle c : this.candles) {
                    c.restoreOriginal();
                }
                break;
            }
        }
        this.refreshChart(AppDefine.UpdateMode.REFRESH, true);
    }

    /**
     * Re-reads the factors and reapplies them over all current candles, for when exright data
     * arrives after the chart.
     */
    public void reload() {
        loadExrightFactors();
        applyExrightToList(getCandles());
        refreshChart(AppDefine.UpdateMode.REFRESH, true);
    }

    /**
     * Applies only to DC charts, and notifies the listener only when something was actually
     * cleared.
     */
    public void clearDcChart(MarketQuotes quote) {
        if (this.period != ChartPeriod.CP_DC) { return; }
        if (candles.size() > 0) {
            candles.clear();
            ChartListener listener = listenerRef.get();
            if (listener != null) {
                listener.onRefresh(this, AppDefine.UpdateMode.REFRESH);
            }
        }
    }

    /**
     * Streamed periods subscribe for pushes; 3M, 1Y and 5Y do a single fetch.
     */
    public void requestData(final String chartType) {
        if (this.isIntraday()) {
            this.subscribeChart(chartType);
        }
        else {
            this.fetchChart(chartType);
        }
    }

    /**
     * The offset moves by whole candles. Example: with a request waiting, an offset of -2 and a
     * scroll of 3, the offset is reset to 0 and then becomes 3. With a request waiting and a move
     * that would leave the offset at 0 or below, the scroll is dropped. When idle, any move is
     * accepted, and a result at 0 or below makes refreshChart ask for history.
     */
    public void scrollByCount(final String chartType, final int scrollOffset) {
        boolean isValid;
        if (this.requestState > 0 && this.dataIndexOffset <= 0.0f && scrollOffset > 0) {
            isValid = true;
            this.dataIndexOffset = 0.0f;
        }
        else if (this.requestState == 0 && this.noMoreHistory && this.dataIndexOffset < 0.0f) {
            isValid = true;
            this.dataIndexOffset = 0.0f;
        }
        else if (this.dataIndexOffset + scrollOffset > 0.0f) {
            isValid = true;
        }
        else if (this.requestState <= 0) {
            isValid = true;
        }
        else {
            isValid = false;
        }
        if (isValid) {
            this.dataIndexOffset += (float)scrollOffset;
            this.refreshChart(AppDefine.UpdateMode.REFRESH, false);
        }
    }

    /**
     * The pixel delta is scaled and added to the offset in place of a candle count, and dragging
     * left (startX greater than targetX) moves toward newer candles. A move is dropped only while
     * a request is waiting and the result would not stay positive.
     */
    public void scrollByDelta(final String chartType, final int startX, final int targetX, final float densityScale) {
        boolean isValid = true;
        final float deltaPixels = (startX - targetX) * densityScale;
        if (this.requestState > 0 && this.dataIndexOffset <= 0.0f && deltaPixels > 0.0f) {
            this.dataIndexOffset = 0.0f;
        }
        else if (this.dataIndexOffset + deltaPixels <= 0.0f) {
            isValid = false;
        }
        if (this.requestState <= 0 || isValid) {
            this.dataIndexOffset += deltaPixels;
            this.refreshChart(AppDefine.UpdateMode.REFRESH, false);
        }
    }

    /**
     * DC charts always get a full onRefresh and skip index handling. Otherwise, reaching the left
     * edge requests one page of history before the first candle, while a positive offset is
     * clamped so that the last screen stays full. Example: 300 candles with 60 displayed caps the
     * offset at 240.
     */
    private void refreshChart(final AppDefine.UpdateMode updateMode, final boolean forceRefresh) {
        final ChartListener listener = this.listenerRef.get();
        if (listener == null || this.getPeriod() == ChartPeriod.CP_DC) {
            if (listener != null && this.getPeriod() == ChartPeriod.CP_DC) {
                listener.onRefresh(this, AppDefine.UpdateMode.REFRESH);
            }
            return;
        }
        if (this.dataIndexOffset <= 0.0f) {
            this.dataIndex = 0;
            if (this.isLoading) {
                this.dataIndexOffset = 0.0f;
            }
            // Only one history request may be outstanding, and none is sent once the server has
            // returned an empty page.
            if (this.requestState <= 0 && !this.isLoading && !this.noMoreHistory && this.candles != null && this.candles.size() != 0) {
                final ChartCandle firstCandle = this.candles.get(0);
                if (firstCandle != null) {
                    this.requestHistory("", 1, firstCandle.date, firstCandle.time);
                    this.requestState = 1;
                    listener.showLoadingBar(true);
                }
            }
        }
        else {
            int maxValue = this.candles.size() - listener.getDisplayDataCount();
            if (maxValue < 0) {
                maxValue = 0;
            }
            if (this.dataIndexOffset > maxValue) {
                this.dataIndexOffset = (float)maxValue;
            }
            this.dataIndex = (int)this.dataIndexOffset;
        }
        if (forceRefresh) {
            listener.onRefresh(this, AppDefine.UpdateMode.REFRESH);
        }
        else {
            // A dataIndex of 0 always redraws, since 0 also means nothing has been drawn yet.
            if (this.lastDrawIndex == 0 || this.lastDrawIndex != this.dataIndex) {
                listener.reDrawChart(this, this.dataIndex, this.dataIndexOffset);
            }
            this.lastDrawIndex = this.dataIndex;
        }
    }

    /**
     * Scrolls the newly attached listener to the newest candles. Example: 200 candles with 60
     * displayed gives an offset of 140, and when fewer candles than the display count exist the
     * index is clamped to 0.
     */
    protected void postCache() {
        if (this.candles.size() > 0) {
            final ChartListener listener = this.listenerRef.get();
            if (listener != null) {
                this.dataIndexOffset = (float)(this.candles.size() - listener.getDisplayDataCount());
                this.dataIndex = (this.dataIndexOffset < 0.0f) ? 0 : ((int)this.dataIndexOffset);
                LogUtils.debug("tingchart", "postCache onRefresh m_dataIndexOffset" + this.dataIndexOffset + " m_dataIndex" + this.dataIndex);
                listener.onRefresh(this, AppDefine.UpdateMode.REFRESH);
            }
        }
    }

    /**
     * With a non-zero direction the request pages backward from the given date and time. With
     * direction 0 it resumes after the newest confirmed candle, or omits the anchor for a full
     * fetch. Times are sent as HHMM by dropping the seconds.
     */
    void requestHistory(final String symbol, final int direction, int date, int time) {
        if (quoteSession.getSubMarket() == AppSettings.SubMarket.US) {
            try {
                // US intraday anchors are converted through the US zone. The formatted text is
                // yyyyMMdd-HHmmss, so the first 8 characters are the date and the part after the
                // dash is the time. Any failure leaves the original values.
                if (isIntraday() && date != 0) {
                    String utcTime = String.format("%08d-%06d", date, time);
                    utcTime = CommonUtils.reformatDateWithZone("US", "yyyyMMdd-HHmmss", utcTime);
                    date = Integer.parseInt(utcTime.substring(0, 8));
                    time = Integer.parseInt(utcTime.substring(9));
                }
            }
            catch (Exception ex) {
            }
        }
        final GetChart2Packet packet = new GetChart2Packet();
        packet.m_id = this.quoteSession.getSymbolCode();
        packet.m_ctype = this.chartType;
        packet.m_period = this.period.getValue();
        packet.m_count = this.period.getQueryCount();
        packet.m_seq = this.getConnectManager().nextPacketSeq();
        if (direction != 0) {
            packet.set_direction(direction);
            packet.set_ltdate(date);
            packet.set_ltime(time / 100);
            packet.m_omit_ltrddate = true;
        }
        else {
            ChartCandle lastCandle = null;
            try {
                final int chartSize = candles.size();
                if (chartSize > 0) {
                    // Copy candles and backwardAdjusted candles are skipped because they were
                    // built locally. An exception from get treats that slot as empty.
                    for (int j = chartSize - 1; j >= 0; --j) {
                        ChartCandle candidate;
                        try {
                            candidate = candles.get(j);
                        }
                        catch (Exception e) {
                            candidate = null;
                        }
                        if (candidate != null && !candidate.isCopy() && !candidate.backwardAdjusted) {
                            lastCandle = candidate;
                            break;
                        }
                    }
                }
                if (lastCandle == null) {
                    packet.m_omit_ltdate = true;
                    packet.m_omit_ltime = true;
                    packet.m_omit_ltrddate = true;
                }
                else if (lastCandle.date == 0 || lastCandle.tradeDate == 0) {
                    packet.m_omit_ltdate = true;
                    packet.m_omit_ltime = true;
                    packet.m_omit_ltrddate = true;
                }
                else {
                    packet.m_ltdate = lastCandle.date;
                    packet.m_ltime = lastCandle.time / 100;
                    packet.m_ltrddate = (lastCandle.tradeDate);
                }
            }
            catch (Exception e2) {
                packet.m_omit_ltdate = true;
                packet.m_omit_ltime = true;
                packet.m_omit_ltrddate = true;
                e2.printStackTrace();
            }
        }
        this.getConnectManager().writePacket(packet);
    }

    /**
     * A null listener with a chart type other than the one that subscribed is ignored, so one
     * screen cannot detach another screen's listener. Attaching a listener immediately shows the
     * cached candles through postCache.
     */
    public void setListener(final String chartType, final ChartListener chartListener) {
        if (chartType != null && chartListener == null && !chartType.equals(this.subscribeKey)) {
            return;
        }
        this.listenerRef = new WeakReference<ChartListener>(chartListener);
        if (chartListener != null) {
            this.postCache();
        }
    }

    /**
     * Handles every chart packet, including the first load, history pages and DC pushes. Sessions
     * are re-parsed when present, each row is normalised and adjusted for exright, and the candles
     * are then merged. The scroll offset is corrected afterwards so the view stays on the same
     * candles.
     */
    public synchronized void onChartUpdate(final String chartType, final ChartUpdate2Packet packet) {
        this.hasReceivedChart = true;
        if (!packet.m_omit_session) {
            this.parseSessions(packet.m_session);
        }

        List<ChartCandle> chartCandles = new ArrayList<ChartCandle>();
        int dataSize = packet.m_data.size();
        ChartPeriod.getChartType(packet.m_period, packet.m_ctype);
        int lastTradeDate = 0;
        for (int i = 0; i < dataSize; ++i) {
            ChartUpdate2Packet.Chart data = packet.m_data.get(i);
            // Rows carry HHMM, and the candle logic works in HHMMSS.
            data.m_time *= 100;
            // An omitted or zero trade date inherits the last one seen earlier in the packet, and
            // the other date field falls back the same way. The omit flags are cleared because the
            // values are now filled in.
            if (data.m_tdate > 0 && !data.m_omit_tdate) {
                lastTradeDate = data.m_tdate;
            }
            data.m_tdate = lastTradeDate;
            data.m_omit_tdate = false;
            data.m_trddate = ((data.m_trddate > 0 && !data.m_omit_trddate) ? data.m_trddate : lastTradeDate);
            data.m_omit_trddate = false;
            chartCandles.add(new ChartCandle(data));
        }

        loadExrightFactors();
        applyExrightToList(chartCandles);
        logExrights();

        final ChartListener listener = this.listenerRef.get();
        int chartSize = this.candles.size();
        AppDefine.UpdateMode updateMode = AppDefine.UpdateMode.REFRESH;

        int dataSize2 = chartCandles.size();
        if (this.getPeriod() == ChartPeriod.CP_DC) {
            this.applyIncrementalChart(chartType, packet, chartCandles);
        }
        else if (this.candles.size() > 0) {
            // A direction-1 reply answers the history request from refreshChart. It clears the
            // waiting state, and an empty page marks the history as exhausted.
            if (packet.m_direction == 1) {
                this.requestState = 0;
                if (listener != null) {
                    listener.showLoadingBar(false);
                }
                if (dataSize2 == 0) {
                    this.noMoreHistory = true;
                }
                else {
                    this.noMoreHistory = false;
                    this.prependCandles(chartCandles);
                }
            }
            else {
                this.applyIncrementalChart(chartType, packet, chartCandles);
            }
        }
        else {
            this.applyIncrementalChart(chartType, packet, chartCandles);
        }
        if (listener != null && this.getPeriod() != ChartPeriod.CP_DC) {
            int newChartSize = this.candles.size();
            // After the first load the view jumps to the newest candles. Later updates shift the
            // offset by the number of candles added, so prepending 160 moves an offset of 100 to
            // 260 and the same candles stay on screen.
            if (chartSize == 0) {
                this.dataIndexOffset = (float)(newChartSize - listener.getDisplayDataCount());
            }
            else {
                this.dataIndexOffset += (float)(newChartSize - chartSize);
            }
        }
        if (packet.m_omit_count && this.quoteSession.isNightTrade()) {
            this.totalCount = -1;
        } else {
            this.totalCount = this.candles.size();
        }
        this.refreshChart(updateMode, true);
    }

    // real-time
    public synchronized void onQuoteUpdate(final String chartType, final QuoteUpdatePacket packet) {
        if (this.listenerRef.get() == null) {
            return;
        }
        if (!packet.m_omit_d && !this.isIntraday() && packet.m_d.keySet().contains(31) && this.quoteSession.isAppendMode()) {
            int quoteDate = this.quoteSession.getTradeDate();
            double lastPrice = this.quoteSession.getDoubleValue(31);
            double highPrice = this.quoteSession.getDoubleValue(332);
            double lowPrice = this.quoteSession.getDoubleValue(333);

            if (lastPrice == 0) return;

            if (highPrice == 0) {
                highPrice = lastPrice;
            }
            if (lowPrice == 0) {
                lowPrice = lastPrice;
            }
            long newVolume = 0;
            if (packet.m_d.keySet().contains(14)) {
                newVolume = CommonUtils.StringChecks.parseLongOrDefault(packet.m_d.get(14), 0L);
            }
            ChartCandle newCandle = new ChartCandle(quoteDate, 0, lastPrice, newVolume, quoteDate);
            newCandle.backwardAdjusted = true;

            newCandle.setOpen(lastPrice);
            newCandle.setHigh(highPrice);
            newCandle.setLow(lowPrice);
            newCandle.setExrightApplied(true);

            LogUtils.error("chen", "high:" + newCandle.getHigh() + ",open:" + newCandle.getOpen() + ",low:" + newCandle.getLow());
            applyExrightMode(newCandle);
            LogUtils.error("chen", "high:" + newCandle.getHigh() + ",open:" + newCandle.getOpen() + ",low:" + newCandle.getLow());

            final ChartListener listener = this.listenerRef.get();
            final AppDefine.MergeMode mergeMode = this.getMergeMode(quoteDate);
            if (mergeMode == AppDefine.MergeMode.APPEND) {
                this.candles.add(newCandle);
                if (listener != null) {
                    listener.onRefresh(this, AppDefine.UpdateMode.INSERT);
                }
            }
            else if (mergeMode == AppDefine.MergeMode.UPDATE) {
                final ChartCandle lastCandle = this.candles.get(this.candles.size() - 1);
                // An unchanged close with no volume is a no-op, so repeated identical ticks cause
                // no redraw.
                if (lastCandle.getClose() == newCandle.getClose() && newVolume <= 0) {
                    return;
                }
                lastCandle.extendRange(newCandle);
                // For 1Y and 5Y the candle's volume is the last chart packet's volume plus the
                // tick volume, for example 5000 plus 1200 gives 6200. Other periods take the tick
                // volume as it is.
                if (period == ChartPeriod.CP_1Y || period == ChartPeriod.CP_5Y) {
                    lastCandle.volume = lastVolume + newVolume;
                } else {
                    lastCandle.volume = newVolume;
                }
                lastCandle.backwardAdjusted = true;
                if (listener != null) {
                    listener.onRefresh(this, AppDefine.UpdateMode.UPDATE);
                }
            }
        }
    }

    public List<Integer> getSessionTimes() {
        return this.sessionTimes;
    }

    /**
     * The anchor search starts at the second-to-last candle, so the newest candle is never used as
     * the anchor. An anchor with a zero date, time or trade date is omitted entirely. The refresh
     * flag is 1 only in trader mode.
     */
    void subscribeChart(final String chartType) {
        if (!TextUtils.isEmpty(chartType)) {
            this.subscribeKey = chartType;
        }
        final SubscribeChart2Packet packet = new SubscribeChart2Packet();
        packet.m_seq = this.getConnectManager().nextPacketSeq();
        packet.m_id = this.quoteSession.getSymbolCode();
        packet.m_ctype = this.chartType;
        packet.m_period = this.period.getValue();
        try {
            packet.set_refresh( (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode) ? 1 : 0);
            ChartCandle lastValidCandle = null;
            for (int i = candles.size() - 2; i >= 0; --i) {
                ChartCandle lastCandle = candles.get(i);
                if (lastCandle != null && !candles.get(i).isCopy()) {
                    lastValidCandle = lastCandle;
                    break;
                }
            }
            if (lastValidCandle != null) {
                if (lastValidCandle.date == 0 || lastValidCandle.time == 0 || lastValidCandle.tradeDate == 0) {
                    packet.m_omit_ltdate = true;
                    packet.m_omit_ltime = true;
                    packet.m_omit_ltrddate = true;
                }
                else {
                    packet.m_ltdate = lastValidCandle.date;
                    packet.m_ltime = lastValidCandle.time / 100;
                    packet.m_ltrddate = (lastValidCandle.tradeDate);
                }
            }
            else {
                packet.m_omit_ltdate = true;
                packet.m_omit_ltime = true;
                packet.m_omit_ltrddate = true;
            }
        }
        catch (Exception e) {
            packet.m_omit_ltdate = true;
            packet.m_omit_ltime = true;
            packet.m_omit_ltrddate = true;
            e.printStackTrace();
        }
        if (this.shouldQueryFullCount()) {
            packet.m_count = this.period.getQueryCount();
        }
        else {
            packet.m_count = -2;
        }
        this.getConnectManager().writePacket(packet);
    }

    public List<Map<String, Integer>> getSessionRanges() {
        return this.sessionRanges;
    }

    /**
     * A direction-0 request: resumes after the newest confirmed candle, and the symbol argument is
     * not used.
     */
    void fetchChart(final String symbol) {
        this.requestHistory(symbol, 0, 0, 0);
    }

    /**
     * Drops the candles and sessions only; the listener, factors, scroll state and subscription
     * key stay.
     */
    public void clear() {
        LogUtils.debug("css", "[ChartData][clear]");
        this.candles.clear();
        this.sessionTimes.clear();
        this.sessionRanges.clear();
        this.firstSessionStart = 0;
        this.earliestSessionTime = 0;
    }

    /**
     * Sends the same packet type as subscribeChart with the symbol code prefixed by "-". A
     * non-empty chart type must match the one that subscribed, while an empty one sends the packet
     * without that check.
     */
    public void unsubscribeChart(final String chartType) {
        if (!this.isIntraday()) {
            return;
        }
        if (!TextUtils.isEmpty(chartType)) {
            if (!chartType.equals(this.subscribeKey)) {
                return;
            }
            this.subscribeKey = null;
        }
        final SubscribeChart2Packet packet = new SubscribeChart2Packet();
        packet.m_seq = this.getConnectManager().nextPacketSeq();
        packet.m_id = "-" + this.quoteSession.getSymbolCode();
        packet.m_ctype = this.chartType;
        packet.m_period = this.period.getValue();
        packet.set_refresh( (ConnectManager.TradeMode.getTradeMode() == ConnectManager.TradeMode.TraderMode) ? 1 : 0);
        this.getConnectManager().writePacket(packet);
    }

    public ChartListener getListener() {
        return this.listenerRef.get();
    }

    /**
     * Extends a DC chart with flat filler candles up to the minute in str (yyyyMMdd-HHmm,
     * reformatted for US quotes), so the line reaches the present even without trades. It does
     * nothing before the open, without sessions, without a quote trade date, or when the last
     * candle is already at or after that minute.
     */
    public synchronized void appendFakeCandle(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        if (this.period != ChartPeriod.CP_DC) return;

        if (this.quoteSession.getSubMarket() == AppSettings.SubMarket.US) {
            str = CommonUtils.reformatDate("US", "yyyyMMdd-HHmm", str);
        }

        this.logCandleList("appendFakeCandle before", this.candles);
        try {
            final AppSettings.MarketStatus sessionInfo = this.quoteSession.getSessionInfo();
            if (sessionInfo == AppSettings.MarketStatus.PreMarket || sessionInfo == AppSettings.MarketStatus.PreOpen) {
                return;
            }
            // no session ranges known yet
            int sessionCount = this.sessionRanges.size();
            if (sessionCount <= 0) {
                return;
            }

            if (TextUtils.isEmpty(str) || str.length() < 13) {
                return;
            }
            final int fakeDate = toDateInt(str.substring(0, 4), str.substring(4, 6), str.substring(6, 8));
            // Reads the hour and minute as HHMM00. Example: "20240105-1347" gives 134700.
            int fakeTime = toDateInt(str.substring(9, 11), str.substring(11, 13), "0");
            int quoteDate = this.quoteSession.getTradeDate();
            if (quoteDate <= 0) {
                return;
            }
            ChartCandle lastCandle = null;
            // already contains this candle, return
            if (this.candles.size() > 0) {
                lastCandle = this.candles.get(this.candles.size() - 1);
                if (lastCandle.date > fakeDate || (lastCandle.date == fakeDate && lastCandle.time >= fakeTime)) {
                    return;
                }
            }

            double quotePrice = this.quoteSession.getLastPrice();
            int current = 0;
            int currentSessionStart = 0;
            int currentSessionEnd = 0;
            // find first section
            if (lastCandle != null) {
                for (current = 0; current < sessionCount; ++current) {
                    Map<String, Integer> sessionRange = this.sessionRanges.get(current);
                    int sessionStart = sessionRange.get("open");
                    int sessionEnd = sessionRange.get("close");
                    sessionStart = subtractMinutesFromTime(sessionStart, 10);
                    if (isTimeInSession(sessionStart, sessionEnd, lastCandle.time)) {
                        break;
                    }
                }
            }

            // Calendar fields 1, 2 and 5 are YEAR, MONTH (zero-based, hence the -1) and
            // DAY_OF_MONTH.
            Calendar calendar = Calendar.getInstance();
            calendar.set(1, fakeDate / 10000);
            calendar.set(2, fakeDate / 100 % 100 - 1);
            calendar.set(5, fakeDate % 100);
            if ((sessionInfo == AppSettings.MarketStatus.Close || sessionInfo == AppSettings.MarketStatus.Break) && CommonUtils.isWeekend(calendar)) {
                // On a weekend after the close, the filler runs to the close of the last listed
                // session, or of the first listed one when that session is not the
                // earliest-opening one.
                int index = firstSessionStart == earliestSessionTime ? (sessionRanges.size() - 1) : 0;
                fakeTime = sessionRanges.get(index).get("close");
            }

            // When the first listed session is not the earliest-opening one and the minute falls
            // before it on an open day, the search starts from the next session.
            if (current == 0 && firstSessionStart != earliestSessionTime && fakeTime < earliestSessionTime
                    && isOpenDay(fakeDate)) {
                current++;
            }

            for (int i = current; i < sessionCount; i++) {
                Map<String, Integer> sessionRange = this.sessionRanges.get(i);
                currentSessionStart = sessionRange.get("open");
                currentSessionEnd = sessionRange.get("close");
                ChartCandle lastNonNullCandle;
                if (lastCandle != null) {
                    lastNonNullCandle = lastCandle;
                } else {
                    lastNonNullCandle = new ChartCandle(fakeDate, currentSessionStart, quotePrice,
                           0L, quotePrice, quoteDate);
                    applyExrightMode(lastNonNullCandle);
                }
                // A normal session fills up to fakeTime and stops. Once past its close it adds a
                // close filler and moves on. Example: with sessions 09:30-11:30 and 13:00-15:00
                // and fakeTime 141000, fillers land at 113000 and then at 141000. A minute before
                // the session start waits for the next call.
                if (currentSessionEnd > currentSessionStart) {
                    if (fakeTime >= currentSessionStart && fakeTime <= currentSessionEnd) {
                        // add last candle at <fakeTime>;
                        addSessionCandle(lastCandle, fakeDate, fakeTime, currentSessionStart, lastNonNullCandle);
                        break;
                    } else if (fakeTime > currentSessionEnd) {
                        // add close candle
                        addSessionCandle(lastCandle, fakeDate, currentSessionEnd, currentSessionStart, lastNonNullCandle);
                    } else if (fakeTime < currentSessionStart) {
                        // wait for next fake candle
                        break;
                    }
                } else {
                    // A session crossing midnight accepts a minute on either side of it.
                    if ((fakeTime >= currentSessionStart && fakeTime < 240000) || (fakeTime >= 0 && fakeTime <= currentSessionEnd)) {
                        // add last candle at <fakeTime>;
                        addSessionCandle(lastCandle, fakeDate, fakeTime, currentSessionStart, lastNonNullCandle);
                        break;
                    } else if (fakeTime > currentSessionEnd) {
                        // add close candle
                        addSessionCandle(lastCandle, fakeDate, currentSessionEnd, currentSessionStart, lastNonNullCandle);
                    }
                }
            }

            this.refreshChart(AppDefine.UpdateMode.REFRESH, true);
        }
        finally {
            this.logCandleList("appendFakeCandle after", this.candles);
        }
    }

    public ChartPeriod getPeriod() {
        return this.period;
    }

    /**
     * Every period except 3M, 1Y and 5Y is treated as streamed, including DC and PERFORMANCE.
     */
    protected boolean isIntraday() {
        return this.period != ChartPeriod.CP_3M && this.period != ChartPeriod.CP_1Y && this.period != ChartPeriod.CP_5Y;
    }

    // getters
    public QuoteSymbol getQuoteSession() {
        return this.quoteSession;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    /**
     * Returns the internal list itself, so callers see later merges.
     */
    public ArrayList<ChartCandle> getCandles() {
        return this.candles;
    }

    public ChartCandle getLastCandle() {
        // Returns null when there are no candles.
        return (this.candles.size() > 0) ? this.candles.get(this.candles.size() - 1) : null;
    }
    // inner-class and interface

    public enum ExrightMode
    {
        CE_NONE,
        CE_BEFORE,
        CE_AFTER;

        /**
         * Maps 0, 1 and 2 to the three modes; any other value falls back to CE_NONE.
         */
        public static ExrightMode parse(final int value) {
            switch (value) {
                case 0: {
                    return ExrightMode.CE_NONE;
                }
                case 1: {
                    return ExrightMode.CE_BEFORE;
                }
                case 2: {
                    return ExrightMode.CE_AFTER;
                }
                default: {
                    return ExrightMode.CE_NONE;
                }
            }
        }
    }

    public enum ChartPeriod
    {
        CP_1H("1H"),
        CP_1D("1D"),
        CP_1W("1W"),
        CP_1M("1M"),
        CP_3M("3M"),
        CP_1Y("1Y"),
        CP_5Y("5Y"),
        CP_DC("DC"),
        PERFORMANCE("P");

        protected String m_value;

        private ChartPeriod(final String m_value) {
            this.m_value = m_value;
        }

        public static ChartPeriod getChartType(final String periodStr) {
            return getChartType(periodStr, 1);
        }

        /**
         * Matches only the first two characters and returns null for an unknown code. A string
         * shorter than two characters throws StringIndexOutOfBoundsException. ctype does not
         * change the result, and PERFORMANCE is never returned.
         */
        public static ChartPeriod getChartType(final String periodStr, final int ctype) {
            if (periodStr.charAt(0) == '1') {
                switch (periodStr.charAt(1)) {
                    case 'D': {
                        return ChartPeriod.CP_1D;
                    }
                    case 'H': {
                        return ChartPeriod.CP_1H;
                    }
                    case 'M': {
                        return ChartPeriod.CP_1M;
                    }
                    case 'W': {
                        return ChartPeriod.CP_1W;
                    }
                    case 'Y': {
                        return ChartPeriod.CP_1Y;
                    }
                    default: {
                        break;
                    }
                }
            }
            else if (periodStr.charAt(0) == '3') {
                switch (periodStr.charAt(1)) {
                    case 'M': {
                        return ChartPeriod.CP_3M;
                    }
                    default: {
                        break;
                    }
                }
            }
            else if (periodStr.charAt(0) == '5') {
                switch (periodStr.charAt(1)) {
                    case 'Y': {
                        return ChartPeriod.CP_5Y;
                    }
                    default: {
                        break;
                    }
                }
            }
            else if (periodStr.charAt(0) == 'D' && periodStr.charAt(1) == 'C') {
                return ChartPeriod.CP_DC;
            }
            return null;
        }

        /**
         * Every period asks the server for 160 candles per request.
         */
        public int getQueryCount() {
            return 160;
        }

        public String getValue() {
            return this.m_value;
        }

        /**
         * Compares the period codes ("1H", "DC" and so on) rather than identity.
         */
        public boolean isEqual(final ChartPeriod period) {
            return this.m_value.equals(period.getValue());
        }
    }

    public static class ExrightFactor
    {
        private int date;
        private double factor;
        private String description;

        public int getDate() {
            return this.date;
        }

        public void setFactor(final double factor) {
            this.factor = factor;
        }

        public void setDate(final int date) {
            this.date = date;
        }

        public void setDescription(final String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }

        public double getFactor() {
            return this.factor;
        }

        /**
         * Two factors count as equal when their dates match, which lets factor lists treat one
         * date as one event. Otherwise it falls back to identity.
         */
        @Override
        public boolean equals(Object o) {
            ExrightFactor other = (ExrightFactor) o;
            if (this.getDate() == ((ExrightFactor) o).getDate()) return true;
            return super.equals(o);
        }

        @Override
        public String toString() {
            return "[date:" + date + ",factor" + factor + ",description:" + description + "]";
        }
    }

    /**
     * Implemented by the chart view. onRefresh redraws everything, reDrawChart scrolls to an index
     * and offset, getDisplayDataCount caps the scroll range, and showLoadingBar reflects history
     * requests.
     */
    public interface ChartListener
    {
        void onRefresh(final ChartData p0, final AppDefine.UpdateMode p1);

        int getDisplayDataCount();

        void reDrawChart(final ChartData p0, final int p1, final float p2);

        void showLoadingBar(final boolean p0);
    }
}
