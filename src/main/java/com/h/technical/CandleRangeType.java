package com.h.technical;

/**
 * Chooses which part of a candle gives the reference size for classification.
 */
public enum CandleRangeType //< Type of range to be used to classify a candle. 
{
	RealBody, //< Body of the candle.  
    HighLow,//< High-Low range (including shadows).
    Shadows //< Shadows of the candle.
}
