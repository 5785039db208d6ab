/*
 * Picks how a push notification bundle is handled. from reads the bundle's notification_type
 * string, maps it to a NotificationType and builds the matching strategy, and the caller then runs
 * its handlePushNotification. Each strategy keeps the bundle and context it was built with.
 */
package com.prirero.android.services.strategies;

import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;

public abstract class NotificationStrategy {
	static final String TYPE_PROPERTY_NAME = "notification_type";

	protected static final String TAG = NotificationStrategy.class.getSimpleName();
	protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
	protected final Context ctx;
	protected final Bundle notificationBundle;

	enum NotificationType {
		EVEN_REMOVAL("event_removal"),
		/**
		 * A null type string marks a legacy push, because a bundle without notification_type
		 * yields null.
		 */
		LEGACY(null),
		UNDEFINED("");

		private final String typeString;

		NotificationType(String typeString) {
			this.typeString = typeString;
		}

		/**
		 * Returns the first constant whose string equals the input, comparing null safely.
		 * "event_removal" gives EVEN_REMOVAL, a missing key (null) gives LEGACY, and "" or any
		 * unknown string gives UNDEFINED.
		 */
		public static NotificationType fromString(String typeString) {
			for (NotificationType type : values()) {
				if (Objects.equal(type.typeString, typeString)) {
					return type;
				}
			}

			return UNDEFINED;
		}
	}

	protected NotificationStrategy(Bundle notificationBundle, Context ctx) {
		this.ctx = ctx;
		this.notificationBundle = notificationBundle;
	}

	public abstract void handlePushNotification();

	public static NotificationStrategy from(Bundle notificationBundle, Context ctx) {
		NotificationStrategy notificationStrategy;
		String notificationTypeString = notificationBundle.getString(TYPE_PROPERTY_NAME);
		NotificationType notificationType = NotificationType.fromString(notificationTypeString);

		switch (notificationType) {
			case EVEN_REMOVAL:
				notificationStrategy = new EventRemovalStrategy(notificationBundle, ctx);
				break;

			case LEGACY:
				notificationStrategy = new LegacyNotificationStrategy(notificationBundle, ctx);
				break;

			default:
				notificationStrategy = new UndefinedNotificationStrategy(notificationBundle, ctx);
				break;
		}

		return notificationStrategy;
	}
}
