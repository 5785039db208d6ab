package com.prirero.android.api;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.models.PrireRoEvent;

/**
 * Names and URLs of an event's databases, on the device and on the server.
 */
public class PrireRoApi {
	// Never fetched: PrireRoDatabase.getRequestLocal answers what is sent here.
	private static final String LOCAL_URL = "http://localhost/";

	public static String getEventLocalDatabaseName(PrireRoEvent event) {
		return ("event_" + event.getEventId() + "_" + event.getPid()).toLowerCase();
	}

	public static String getEventSettingsDatabaseName(PrireRoEvent event) {
		return ("settings_" + event.getEventId() + "_" + event.getPid()).toLowerCase();
	}

	public static String getEventLocalDatabaseUrl(PrireRoEvent event) {
		return LOCAL_URL + getEventLocalDatabaseName(event);
	}

	public static String getNodeDatabaseUrl(PrireRoEvent event) {
		return getServerUrl() + "/" + event.getEventId();
	}

	public static String getNotificationUrl(String id) {
		return getServerUrl() + "/notifications/" + id;
	}

	private static String getServerUrl() {
		return PrireRoApplication.getInstance().getString(R.string.server_url);
	}
}
