/*
 * Feeds push bundles to NotificationService and checks which strategy acts and what it leaves
 * behind. An event removal deletes the stored event and shows a dialog. A legacy push broadcasts
 * its rendered targets and may fetch and post a notification. An unknown type only logs a warning.
 * A local receiver, registered before each test and removed after it, collects the target extra of
 * each EXECUTE_PRIRERO_FUNCTION broadcast, and posted notifications are read from the shadow
 * NotificationManager.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.prirero.android.models.MeDocument;
import com.prirero.android.services.NotificationService;
import com.prirero.android.services.strategies.EventRemovalStrategy;
import com.prirero.android.services.strategies.LegacyNotificationStrategy;
import com.prirero.android.services.strategies.NotificationStrategy;
import com.prirero.android.services.strategies.UndefinedNotificationStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PushTest extends AppTestBase {
	private final PrireRoApplication app = PrireRoApplication.getInstance();
	private final List<String> targets = new ArrayList<String>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Records targets in the order they arrive; the tests compare them by index.
			targets.add(intent.getStringExtra("target"));
		}
	};

	@Before
	public void listenForTargets() {
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
				new IntentFilter("com.prirero.android.EXECUTE_PRIRERO_FUNCTION"));
	}

	@After
	public void stopListening() {
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
	}

	private static void push(String... keysAndValues) {
		Bundle bundle = new Bundle();
		// Keys and values alternate, so the array needs an even length; each value is stored as a
		// string extra.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		Intent intent = new Intent(PrireRoApplication.getInstance(), NotificationService.class).putExtras(bundle);
		// Creates the service and runs onHandleIntent on the calling thread, so the strategy has
		// started before push returns.
		Robolectric.buildIntentService(NotificationService.class, intent).create().handleIntent();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void eventRemovalPushRemovesTheEventThenShowsItsDialog() throws Exception {
		putOnDevice(event("e1"));
		Robolectric.buildActivity(MainActivity.class).setup();

		// eid e1 and pid p1 name the stored event; title and message must reappear as the dialog's
		// title and message.
		push("notification_type", "event_removal", "eid", "e1", "pid", "p1", "title", "Event closed", "message", "Thanks");

		AlertDialog dialog = waitForDialog();
		assertEquals("Event closed", shadowOf(dialog).getTitle().toString());
		assertEquals("Thanks", shadowOf(dialog).getMessage().toString());
		assertNull(MeDocument.getMeDocument().getEvent("e1", "p1"));
	}

	@Test
	public void removalPushForAnUnknownEventRemovesNothingAndShowsNoDialog() throws Exception {
		putOnDevice(event("e1"));
		Robolectric.buildActivity(MainActivity.class).setup();

		// e9 is not on the device, so the strategy is expected to log a warning and change
		// nothing.
		push("notification_type", "event_removal", "eid", "e9", "pid", "p1", "title", "T", "message", "M");

		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting for the warning shows the push has been handled; only after that do the
				// missing dialog and the kept event prove anything.
				return logged("NotificationStrategy", "Unable to get event for removal");
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(MeDocument.getMeDocument().getEvent("e1", "p1"));
	}

	@Test
	public void legacyPushRunsItsTargetsThenShowsTheFetchedNotification() throws Exception {
		startServer(new File("stubs/data"));
		// Only sets the active event; no activation task runs.
		app.setActiveEvent(event("e1"));

		// events is a JSON array of target templates, payload names e1 with type urls and
		// notification id n1, and notification carries a fallback message.
		push("events", "[\"a\", \"{{#x}}b{{/x}}\"]",
				"payload", "{\"eid\": \"e1\", \"type\": \"urls\", \"pnid\": \"n1\"}",
				"notification", "{\"message\": \"fallback\"}");

		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !notifications().isEmpty();
			}
		});
		// One broadcast per template: "a" comes through unchanged, while the section on x renders
		// to an empty string.
		assertEquals(2, targets.size());
		assertEquals("a", targets.get(0));
		assertEquals("", targets.get(1));
		Notification notification = notifications().get(0);
		// The title and text come from the notification fetched from the stub server, not from the
		// fallback message.
		assertEquals("New message", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The opening starts in ten minutes.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void legacyPushWithOneBareTargetForAnotherEventRunsTheTargetAndShowsNoNotification() throws Exception {
		startServer(new File("stubs/data"));
		app.setActiveEvent(event("e1"));

		// A bare string instead of a JSON array is taken as one target.
		push("events", "open-agenda",
				"payload", "{\"eid\": \"e2\", \"type\": \"urls\", \"pnid\": \"n1\"}",
				"notification", "{}");

		// Give a wrongly started fetch the time to show its notification.
		Thread.sleep(500);
		// Runs anything posted to the main looper during the wait before counting.
		shadowOf(Looper.getMainLooper()).idle();
		// The target still runs although the payload's e2 is not the active e1, and no
		// notification is posted for the other event.
		assertEquals(1, targets.size());
		assertEquals("open-agenda", targets.get(0));
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushOfAnUnknownTypeIsOnlyLogged() {
		// "survey" is not one of the types this test suite exercises.
		push("notification_type", "survey", "eid", "e1");

		// The warning ends with the bundle's toString, and only the start of that text is matched
		// here.
		assertTrue(logged("NotificationStrategy", "Unknown notification type !!! Bundle{"));
		assertTrue(targets.isEmpty());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void theNotificationTypePicksTheStrategy() {
		Bundle bundle = new Bundle();
		// A bundle with no notification_type gets the legacy strategy.
		assertTrue(NotificationStrategy.from(bundle, app) instanceof LegacyNotificationStrategy);
		bundle.putString("notification_type", "");
		// An empty type and "survey" both get the undefined strategy, while event_removal selects
		// EventRemovalStrategy.
		assertTrue(NotificationStrategy.from(bundle, app) instanceof UndefinedNotificationStrategy);
		bundle.putString("notification_type", "survey");
		assertTrue(NotificationStrategy.from(bundle, app) instanceof UndefinedNotificationStrategy);
		bundle.putString("notification_type", "event_removal");
		assertTrue(NotificationStrategy.from(bundle, app) instanceof EventRemovalStrategy);
	}

	private static boolean logged(String tag, String start) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Matches by message prefix and only at WARN or above, so info lines with the same
			// text do not count.
			if (item.msg.startsWith(start) && item.type >= Log.WARN) {
				return true;
			}
		}
		return false;
	}
}
