/*
 * Converts loosely typed document values to int or to String.
 */
package com.prirero.android.helpers;

public class CouchTyper {
	/**
	 * Numbers are truncated, strings parsed; null is 0.
	 */
	public static int toInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		// Text that is not an integer throws NumberFormatException. For example, "12" gives 12,
		// and 3.9 is truncated to 3.
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
