/*
 * Handles each incoming push on the intent service's worker thread by choosing a
 * NotificationStrategy from the extras and letting it act. The two static helpers build a
 * notification from a map's title and message and post it. Each posted notification gets a new id,
 * so no notification replaces an earlier one.
 */
package com.prirero.android.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.services.strategies.NotificationStrategy;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives pushes: the intent's extras are the push bundle.
 */
public class NotificationService extends IntentService {
	private static final String CHANNEL_ID = "messages";
	/**
	 * Shared by every instance and thread; getAndIncrement hands out 1, 2, 3 and so on, one per
	 * displayed notification.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);

	public NotificationService() {
		super(NotificationService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationStrategy.from(intent.getExtras(), this).handlePushNotification();
	}

	public static Notification createNotification(Map<String, Object> info, Context ctx) {
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel whose id already exists keeps the existing channel, so this call can
		// run for every notification.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
		return new Notification.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(CouchTyper.toString(info.get("title")))
				.setContentText(CouchTyper.toString(info.get("message")))
				.build();
	}

	public static void displayNotification(Notification notification, Context ctx) {
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(nextId.getAndIncrement(), notification);
	}
}
