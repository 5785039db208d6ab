/*
 * Loads the bundled translation map once, on the first getInstance call, and keeps that single
 * instance for the process.
 */
package com.prirero.android.helpers;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * Texts from the bundled translations (assets/translations.json, one flat map).
 */
public class TrHelper {
	private static TrHelper instance;

	private final Map<String, String> translations;

	private TrHelper(Map<String, String> translations) {
		this.translations = translations;
	}

	public static synchronized TrHelper getInstance() {
		if (instance == null) {
			// Starts empty, so a missing or unreadable file still gives a helper whose find
			// returns each key unchanged.
			Map<String, String> translations = Collections.emptyMap();
			try {
				InputStream in = PrireRoApplication.getInstance().getAssets().open("translations.json");
				translations = ObjectMapperFactory.getObjectMapper().readValue(in, Map.class);
			} catch (Exception e) {
				PrireRoLog.e(TrHelper.class.getSimpleName(), "Unable to read the translations", e);
			}
			// Set even after a failed read, so the file is not tried again in this process.
			instance = new TrHelper(translations);
		}
		return instance;
	}

	/**
	 * The text for the key, else the key itself.
	 */
	public String find(String key) {
		String text = translations.get(key);
		return text == null ? key : text;
	}
}
