/*
 * Seven constants naming time units from year down to second, plus None.
 */
package share.util;

public enum TruncType {
	Year, Month, Day,
	Hour, Minute, Second,
	None;
}
