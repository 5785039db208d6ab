/*
 * Drives MainActivity and the event tasks end to end: which fragment the launcher shows,
 * activating a picked event against files served from stubs/data, removing the active event, a
 * database that won't open, and kickback retries against a server that always answers 500. Each
 * test seeds the device with putOnDevice or activate and starts a click or a task. It then polls
 * with waitFor until a fragment or dialog appears, and only then asserts on the app and
 * me-document state.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ListFragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.appscripts.context.AsEvent;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.ActivateEventTask;
import com.prirero.android.tasks.LoadKickbackTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class EventTasksTest extends AppTestBase {
	private final PrireRoApplication app = PrireRoApplication.getInstance();

	@Test
	public void launcherShowsLoginOnAnEmptyDeviceAndTheEventsListOtherwise() throws Exception {
		FragmentManager emptyDevice = Robolectric.buildActivity(MainActivity.class).setup().get().getFragmentManager();
		assertNotNull(emptyDevice.findFragmentByTag("login"));

		putOnDevice(event("e1"));
		FragmentManager withEvent = Robolectric.buildActivity(MainActivity.class).setup().get().getFragmentManager();
		ListFragment list = (ListFragment) withEvent.findFragmentByTag("events");
		// The list adapter holds event ids, so item 0 is the string "e1".
		assertEquals("e1", list.getListAdapter().getItem(0));
	}

	@Test
	public void pickingAnEventActivatesItLoadsItsKickbacksAndShowsItsHome() throws Exception {
		startServer(new File("stubs/data"));
		putOnDevice(event("e1"));
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListFragment list = (ListFragment) activity.getFragmentManager().findFragmentByTag("events");
		// Position 0 is e1, the only event on the device. The clicked view is passed as null.
		list.onListItemClick(list.getListView(), null, 0, 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getFragmentManager().findFragmentByTag("home") != null;
			}
		});

		PrireRoEvent active = app.getActiveEvent();
		// Activation sets the static AsEvent.eid.
		assertEquals("e1", AsEvent.eid);
		MeDocument me = MeDocument.getMeDocument();
		assertEquals(active, me.getEvent("e1", "p1"));
		// The active event must equal both the stored e1/p1 event and the me document's last
		// event.
		assertEquals(active, me.getLastEvent());
		assertNotNull(active.getEventSettingsDb());
		// The "agenda" kickback must end up in the device database under its own name, with the
		// title taken from the served file.
		assertEquals("Opening", active.getDeviceDatabase().get(JsonNode.class, "agenda").at("/sessions/0/title").asText());
		// The event's own document, a mix-in, is kept as its event doc; the mix-in "theme",
		// missing on the server, does not stop the task.
		assertEquals("Demo event", active.getEventDoc().get("name"));
	}

	@Test
	public void removingTheActiveEventBringsTheEventsListBack() throws Exception {
		putOnDevice(event("e1"), event("e2"));
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activate(event("e1"));
		final FragmentManager fragments = activity.getFragmentManager();
		// commitNow puts "home" in place at once, so the wait below can only pass once the removal
		// task has swapped in the events list.
		fragments.beginTransaction().replace(R.id.container, new HomeFragment(), "home").commitNow();

		new RemoveEventTask.RemoveEventAndClearUiTask().execute(event("e1"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return fragments.findFragmentByTag("events") != null;
			}
		});

		assertNull(fragments.findFragmentByTag("home"));
		assertNull(app.getActiveEvent());
		assertNull(MeDocument.getMeDocument().getEvent("e1", "p1"));
		// Only the removed event leaves the me document; e2 stays.
		assertNotNull(MeDocument.getMeDocument().getEvent("e2", "p1"));
	}

	@Test
	public void anEventDatabaseThatWontOpenEndsInDialog1481() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		File databases = new File(app.getFilesDir(), "databases");
		databases.mkdirs();
		// An empty file sits where e1/p1's database would be, so opening it fails.
		assertTrue(new File(databases, "event_e1_p1").createNewFile());

		new ActivateEventTask().execute(event("e1"));

		assertEquals("Error 1481", shadowOf(waitForDialog()).getMessage().toString());
		assertNull(app.getActiveEvent());
	}

	@Test
	public void aDeclaredKickbackFailsAfterThreeTriesWithTheCodeOfItsStatus() throws Exception {
		final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
		// The port is the one server_url names, so the app's requests come here. No startServer is
		// called, so stopServer has nothing to stop, and the finally block stops this server
		// instead.
		HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", serverPort()), 0);
		failing.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// putIfAbsent and then get means concurrent first requests to one path share a
				// single counter.
				hits.putIfAbsent(exchange.getRequestURI().getPath(), new AtomicInteger());
				hits.get(exchange.getRequestURI().getPath()).incrementAndGet();
				// A length of -1 sends the 500 with no body.
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		});
		failing.start();
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// activate waits for onSuccess, so activation must succeed even though every request
			// here gets a 500.
			activate(event("e1"));
			final AtomicBoolean succeeded = new AtomicBoolean();
			new LoadKickbackTask() {
				@Override
				protected void onSuccess(Void result) {
					// No super call, so this override only records that success happened.
					succeeded.set(true);
				}
			}.execute();

			AlertDialog dialog = waitForDialog();
			assertEquals("Error 1192", shadowOf(dialog).getMessage().toString());
			// Exactly three requests in all reached /e1/agenda before the error dialog.
			assertEquals(3, hits.get("/e1/agenda").get());
			assertFalse(succeeded.get());
		} finally {
			// A delay of 0 frees the port at once for the next test.
			failing.stop(0);
		}
	}
}
