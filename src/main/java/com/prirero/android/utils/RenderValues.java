package com.prirero.android.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values a template sees: the global mappings, copied when the values are made.
 */
public class RenderValues extends HashMap<String, Object> {
	private static final Map<String, Object> globalMappings = new ConcurrentHashMap<String, Object>();

	public RenderValues() {
		super(globalMappings);
	}

	public static void clearGlobalMappings() {
		globalMappings.clear();
	}
}
