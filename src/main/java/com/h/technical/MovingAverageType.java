package com.h.technical;

 /** Used to select the type of moving average. */
public enum MovingAverageType 
{
	/**
	 * Ema, Kama, Mama and T3 also appear in UnstablePeriodFunction; the two enums are distinct,
	 * not interchangeable.
	 */
	Sma, /**< Simple Moving Average */
	Ema, /**< Exponential Moving Average */
	Wma, /**< Weighted Moving Average */
	Dema, /**< Double Exponential Moving Average */
	Tema, /**< Triple Exponential Moving Average */
	Trima, /**< Triangular Moving Average */
	Kama, /**< Kaufman Moving Average */
	Mama, /**< MESA Adaptive Moving Average */
	T3 /**< Triple Exponential Moving Average (T3) */
	
}
