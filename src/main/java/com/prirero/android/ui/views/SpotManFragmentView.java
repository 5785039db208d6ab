/*
 * Holds a static map of views keyed by string, which the synchronized cleanSpotManViewsCache
 * empties.
 */
package com.prirero.android.ui.views;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SpotManFragmentView {
	private static final Map<String, View> spotManViewsCache = new HashMap<String, View>();

	public static synchronized void cleanSpotManViewsCache() {
		spotManViewsCache.clear();
	}
}
