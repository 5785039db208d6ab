package com.prirero.android.reporting;

/**
 * Stand-in for the crash reporting service, which is not part of this build: it only keeps the
 * user name that reports would carry.
 */
public class CrittercismSentry {
	private static String username;

	public static void setUsername(String name) {
		username = name;
	}
}
