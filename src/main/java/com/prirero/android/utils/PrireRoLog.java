/*
 * Forwards each call unchanged to android.util.Log at the same level, with or without a throwable.
 * Under Robolectric, tests can then read entries by tag and level through ShadowLog.
 */
package com.prirero.android.utils;

import android.util.Log;

public class PrireRoLog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void v(String tag, String msg, Throwable t) {
		Log.v(tag, msg, t);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable t) {
		Log.i(tag, msg, t);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
