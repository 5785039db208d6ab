package com.prirero.android.models;

import com.prirero.android.PrireRoApplication;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The active event's app scripts, from the property "appscripts" of its event document:
 * {"enabled": true, "modules": {id: source}, "onunload": [id]}. Read once, until initValues.
 */
public class AppScripts {
	private static final AppScripts instance = new AppScripts();

	private Map<String, Object> values;

	public static AppScripts getInstance() {
		return instance;
	}

	public static boolean appScriptsEnabled() {
		return Boolean.TRUE.equals(instance.getValues().get("enabled"));
	}

	/**
	 * Forgets the values, so that they are read anew from the next active event.
	 */
	public synchronized void initValues() {
		values = null;
	}

	public String getModuleSource(String id) {
		Map<String, Object> modules = (Map<String, Object>) getValues().get("modules");
		return modules == null ? null : (String) modules.get(id);
	}

	public List<String> getOnUnloadScripts() {
		List<String> ids = (List<String>) getValues().get("onunload");
		return ids == null ? Collections.<String>emptyList() : ids;
	}

	/**
	 * Nothing is kept while the active event has no event document yet.
	 */
	private synchronized Map<String, Object> getValues() {
		if (values == null) {
			PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
			if (event == null || event.getEventDoc() == null) {
				return Collections.emptyMap();
			}
			Object found = event.getEventDoc().get("appscripts");
			values = found instanceof Map ? (Map<String, Object>) found : Collections.<String, Object>emptyMap();
		}
		return values;
	}
}
