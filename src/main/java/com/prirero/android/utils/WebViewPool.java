/*
 * Keeps one shared list of WebViews behind getInstance; flush empties it while holding the
 * instance's lock.
 */
package com.prirero.android.utils;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebViewPool {
	private static final WebViewPool instance = new WebViewPool();
	private final List<WebView> pool = new ArrayList<WebView>();

	public static WebViewPool getInstance() {
		return instance;
	}

	public synchronized void flush() {
		pool.clear();
	}
}
