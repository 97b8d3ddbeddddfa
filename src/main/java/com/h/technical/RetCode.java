package com.h.technical;

/**
 * Success is the only non-error outcome; each other value names a failure.
 */
public enum RetCode 
{
	Success, /**< Function successful.*/
	BadParam, /**< Invalid parameter.*/
	OutOfRangeStartIndex, /**< Start index out of range.*/
	OutOfRangeEndIndex, /**< End index out of range.*/
	AllocErr, /**< Allocation error.*/
	InternalError /**< Internal error.*/

}
