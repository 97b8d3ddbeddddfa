/*
 * Computes a KDJ series from candles in a single pass. Two deques hold the highs and lows of the
 * last N candles while maxPrice and minPrice track their extremes. Each candle's RSV is smoothed
 * into K over M1 and into D over M2, and J is derived from both. RSV, lastK, lastD and the
 * extremes are instance fields that are never reset, so a second call on the same object starts
 * from the first call's final values.
 */
package com.gallerex.control.ChartView.Tools;

import com.gallerex.core.manager.data.quote.ChartCandle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class KDJIndicator {
    private double RSV = 50;

    private double lastK = 50;
    private double lastD = 50;

    private double minPrice = Double.MAX_VALUE;
    private double maxPrice = 0;

    // N:period
    public List<KdjData> computeKDJ(List<ChartCandle> candles, int N, int M1,
            int M2) {
        // Both deques receive one value per candle, so they always hold the same count, and that
        // count never exceeds N once trimming starts.
        Deque<Double> minDeque = new ArrayDeque<Double>(N);
        Deque<Double> maxDeque = new ArrayDeque<Double>(N);

        List<KdjData> indexList = new ArrayList<KdjData>();

        if (candles == null || candles.size() == 0) {
            return indexList;
        }
        int size = candles.size();
        for (int index = 0; index < size; index++) {
            ChartCandle candle = candles.get(index);
            double close = candle.getClose();
            double low = candle.getLow();
            double high = candle.getHigh();

            maxDeque.add(high);
            minDeque.add(low);
            // Only the min deque's size is checked because both deques grow in step.
            if (minDeque.size() > N) {
                // remove top
                double maxTop = maxDeque.removeFirst();
                // The oldest high leaves the window, so the maximum needs recomputing only if that
                // value was the current maximum.
                if (maxTop == maxPrice) {
                    // need to find the new maxPrice
                    if (high >= maxTop) {
                        maxPrice = high;
                    } else {
                        // find the max
                        maxPrice = 0;
                        // The rescan covers the N values left in the window, including the new
                        // high. It runs only when the departing value was the extreme and the new
                        // value does not replace it.
                        for (double price : maxDeque) {
                            if (price > maxPrice) {
                                maxPrice = price;
                            }
                        }
                    }
                } else {
                    // The departing high was below the maximum, so the maximum can change only if
                    // the new high beats it.
                    if (high > maxPrice) {
                        maxPrice = high;
                    }
                }

                // remove top
                double minTop = minDeque.removeFirst();
                if (minTop == minPrice) {
                    // need to find the new minPrice
                    if (low <= minTop) {
                        minPrice = low;
                    } else {
                        // find the min price
                        minPrice = Double.MAX_VALUE;
                        for (double price : minDeque) {
                            if (price < minPrice) {
                                minPrice = price;
                            }
                        }
                    }

                } else {
                    // As with the maximum, a departing low that was not the minimum leaves the
                    // minimum in place unless the new low is lower.
                    if (low < minPrice) {
                        minPrice = low;
                    }
                }
            } else {
                // While the window is still filling, nothing leaves it, so the extremes only
                // widen.
                if (high > maxPrice) {
                    maxPrice = high;
                }
                if (low < minPrice) {
                    minPrice = low;
                }
            }

            KdjData index_prce = new KdjData();

            // The first candle and a flat window both give a neutral 50, and the flat case avoids
            // dividing by zero.
            if (index == 0 || maxPrice == minPrice) {
                RSV = 50;
            } else {
                // For example, close 12, min 10 and max 20 give an RSV of 20.
                RSV = (close - minPrice) * 100 / (maxPrice - minPrice);
            }

            // K and D are weighted averages of the previous value and the new input, so M1 and M2
            // must be nonzero. With M1 = M2 = 3, lastK = lastD = 50 and RSV 20, K is 40, D is
            // about 46.67 and J is about 26.67.
            Double K = (M1 - 1) * lastK / M1 + 1.0 * RSV / M1;
            Double D = (M2 - 1) * lastD / M2 + 1.0 * K / M2;
            Double J = 3 * K - 2 * D;

            lastK = K;
            lastD = D;

            // The lastK and lastD fields are updated before these setters run, so getLastK and
            // getLastD return the same values as getK and getD.
            index_prce.setLastK(lastK);
            index_prce.setLastD(lastD);
            index_prce.setK(K);
            index_prce.setD(D);
            // J is clamped to the range 0 to 100 before it is stored.
            if (J < 100 && J > 0) {
                index_prce.setJ(J);
            } else if (J >= 100) {
                index_prce.setJ(100);
            } else if (J < 0) {
                index_prce.setJ(0);
            }
            indexList.add(index_prce);
        }
        return indexList;
    }
}
