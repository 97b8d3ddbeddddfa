package com.h.technical.lib;

import com.h.technical.IntHolder;
import com.h.technical.MovingAverageType;
import com.h.technical.RetCode;
import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.MInteger;

/**
 * The indicator functions the chart layers use, on TA-Lib's Core, with this package's holder and enum types.
 */
public class TechnicalLib {

    private final Core mCore = new Core();

    public RetCode macd(int startIdx, int endIdx, double[] inReal, int optInFastPeriod, int optInSlowPeriod,
                        int optInSignalPeriod, IntHolder outBegIdx, IntHolder outNBElement,
                        double[] outMACD, double[] outMACDSignal, double[] outMACDHist) {
        MInteger beg = new MInteger();
        MInteger nb = new MInteger();
        com.tictactec.ta.lib.RetCode ret = mCore.macd(startIdx, endIdx, inReal, optInFastPeriod, optInSlowPeriod,
                optInSignalPeriod, beg, nb, outMACD, outMACDSignal, outMACDHist);
        return result(ret, beg, nb, outBegIdx, outNBElement);
    }

    /** Simple moving average. */
    public RetCode movingAverage(int startIdx, int endIdx, double[] inReal, int optInTimePeriod,
                                 IntHolder outBegIdx, IntHolder outNBElement, double[] outReal) {
        MInteger beg = new MInteger();
        MInteger nb = new MInteger();
        com.tictactec.ta.lib.RetCode ret = mCore.sma(startIdx, endIdx, inReal, optInTimePeriod, beg, nb, outReal);
        return result(ret, beg, nb, outBegIdx, outNBElement);
    }

    public RetCode rsi(int startIdx, int endIdx, double[] inReal, int optInTimePeriod,
                       IntHolder outBegIdx, IntHolder outNBElement, double[] outReal) {
        MInteger beg = new MInteger();
        MInteger nb = new MInteger();
        com.tictactec.ta.lib.RetCode ret = mCore.rsi(startIdx, endIdx, inReal, optInTimePeriod, beg, nb, outReal);
        return result(ret, beg, nb, outBegIdx, outNBElement);
    }

    public RetCode bbands(int startIdx, int endIdx, double[] inReal, int optInTimePeriod, double optInNbDevUp,
                          double optInNbDevDn, MovingAverageType optInMAType, IntHolder outBegIdx,
                          IntHolder outNBElement, double[] outRealUpperBand, double[] outRealMiddleBand,
                          double[] outRealLowerBand) {
        MInteger beg = new MInteger();
        MInteger nb = new MInteger();
        com.tictactec.ta.lib.RetCode ret = mCore.bbands(startIdx, endIdx, inReal, optInTimePeriod, optInNbDevUp,
                optInNbDevDn, MAType.valueOf(optInMAType.name()), beg, nb,
                outRealUpperBand, outRealMiddleBand, outRealLowerBand);
        return result(ret, beg, nb, outBegIdx, outNBElement);
    }

    private static RetCode result(com.tictactec.ta.lib.RetCode ret, MInteger beg, MInteger nb,
                                  IntHolder outBegIdx, IntHolder outNBElement) {
        outBegIdx.value = beg.value;
        outNBElement.value = nb.value;
        return RetCode.valueOf(ret.name());
    }
}
