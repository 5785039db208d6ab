/*
 * Handles pushes of an unrecognised type by logging the whole bundle as text.
 */
package com.prirero.android.services.strategies;

import android.content.Context;
import android.os.Bundle;

import com.prirero.android.utils.PrireRoLog;

public class UndefinedNotificationStrategy extends NotificationStrategy {
	protected UndefinedNotificationStrategy(Bundle notificationBundle, Context ctx) {
		super(notificationBundle, ctx);
	}

	@Override public void handlePushNotification() {
		PrireRoLog.e(TAG, "Unknown notification type !!! " + bundle2String(notificationBundle));
	}

	/**
	 * Returns null for a null bundle and otherwise one entry per key. For example, key "a" with
	 * value 1 gives "Bundle{ a => 1; }Bundle", and an empty bundle gives "Bundle{ }Bundle".
	 */
	public static String bundle2String(Bundle bundle) {
		String string = null;

		if (bundle != null) {
			string = "Bundle{";
			for (String key : bundle.keySet()) {
				string += " " + key + " => " + bundle.get(key) + ";";
			}

			string += " }Bundle";
		}

		return string;
	}
}
