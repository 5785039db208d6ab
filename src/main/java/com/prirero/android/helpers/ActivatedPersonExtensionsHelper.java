/*
 * Holds a static listener list that clearListeners empties under the class lock.
 */
package com.prirero.android.helpers;

import java.util.ArrayList;
import java.util.List;

public class ActivatedPersonExtensionsHelper {
	private static final List<Object> listeners = new ArrayList<Object>();

	public static synchronized void clearListeners() {
		listeners.clear();
	}
}
