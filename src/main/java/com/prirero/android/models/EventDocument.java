/*
 * Keeps every JSON property in the order it was read. Jackson's any-setter fills the map, and its
 * any-getter writes each entry back as a top-level property.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The event's own document, with all its properties.
 */
public class EventDocument {
	@JsonAnyGetter
	@JsonAnySetter
	private Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public Object get(String name) {
		return properties.get(name);
	}
}
