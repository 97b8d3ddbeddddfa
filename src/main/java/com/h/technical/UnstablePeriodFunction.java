package com.h.technical;

/**
 * Lists the functions whose results depend on how many earlier values were seen, so each can be
 * given its own unstable period.
 */
public enum UnstablePeriodFunction 
{	
	Adx, /**< Average Directional Movement Index. */
	Adxr, /**< Average Directional Movement Index Rating. */
	Atr, /**< Average True Range. */
	Cmo, /**< Chande Momentum Oscillator. */
	Dx, /**< Directional Movement Index. */
	Ema, /**< Exponential Moving Average. */
	HtDcPeriod, /**< Hilbert Transform - Dominant Cycle Period. */
	HtDcPhase, /**< Hilbert Transform - Dominant Cycle Phase. */
	HtPhasor, /**< Hilbert Transform - Phasor Components. */
	HtSine, /**< Hilbert Transform - Sine Wave. */
	HtTrendline, /**< Hilbert Transform - Instantaneous Trendline. */
	HtTrendMode, /**< Hilbert Transform - Trend Mode. */
	Kama, /**< Kaufman Adaptive Moving Average. */
	Mama, /**< MESA Adaptive Moving Average. */
	Mfi, /**< Money Flow Index. */
	MinusDI, /**< Minus Directional Indicator. */
	MinusDM, /**< Minus Directional Movement. */
	Natr, /**< Normalized Average True Range. */
	PlusDI, /**< Plus Directional Indicator. */
	PlusDM, /**< Plus Directional Movement. */
	Rsi, /**< Relative Strength Index. */
	StochRsi, /**< Stochastic Relative Strength Index. */
	T3, /**< Triple Exponential Moving Average (T3). */
	/**
	 * All and None pick every function or none, rather than naming one indicator.
	 */
	All, /**< All unstable periods. */
	None /**< No unstable period.*/
	
}
