/*
 * Gives the Robolectric tests their shared steps: building events from JSON, storing them in the
 * me document, running activation to completion, and polling until a condition holds. startServer
 * keeps a FileServer in a field that stopServer shuts after each test. The port comes from the
 * app's server_url, so the app's requests reach it. activate and waitForDialog both end in
 * waitFor, which idles the main looper between checks.
 */
package com.prirero.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;

import com.prirero.android.models.EventDocument;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.ActivateEventTask;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.FileServer;

/**
 * What the tests share: a device holding events, the stub server, and waiting for the app's
 * background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected FileServer server;

	@After
	public void stopServer() {
		// The field stays null when a test never called startServer.
		if (server != null) {
			server.stop();
		}
	}

	protected void startServer(File root) throws Exception {
		server = new FileServer(serverPort(), root);
	}

	/** The port of the server that the app's setting server_url names. */
	protected static int serverPort() {
		return Uri.parse(PrireRoApplication.getInstance().getString(R.string.server_url)).getPort();
	}

	protected static PrireRoEvent event(String eid) throws Exception {
		// The event always gets pid "p1", the single kickback "agenda" and activationFlow
		// "default". The eid is pasted in as raw text, so it must hold no quotes or backslashes.
		return ObjectMapperFactory.getObjectMapper().readValue("{\"eid\": \"" + eid + "\", \"pid\": \"p1\", "
				+ "\"kickbacks\": [\"agenda\"], \"manifest\": {\"activationFlow\": \"default\"}}", PrireRoEvent.class);
	}

	protected static PrireRoEvent withAppScripts(PrireRoEvent event, String appScriptsJson) throws Exception {
		// The document's _id is the event's own id. appScriptsJson is pasted in raw and must be
		// one valid JSON value.
		event.setEventDoc(ObjectMapperFactory.getObjectMapper().readValue(
				"{\"_id\": \"" + event.getEventId() + "\", \"appscripts\": " + appScriptsJson + "}", EventDocument.class));
		return event;
	}

	/** Puts the events in the device's me document, as a device that signed in earlier holds it. */
	protected static void putOnDevice(PrireRoEvent... events) throws Exception {
		MeDocument me = MeDocument.getMeDocument();
		for (PrireRoEvent event : events) {
			me.putEvent(event);
		}
		// The me document is saved once, after every event has been put.
		me.saveMeDocument();
	}

	protected static void activate(PrireRoEvent event) {
		final AtomicBoolean done = new AtomicBoolean();
		new ActivateEventTask() {
			@Override
			protected void onSuccess(Void result) {
				super.onSuccess(result);
				// The flag is set after super.onSuccess, so the task's own success handling has
				// already run when activate returns.
				done.set(true);
			}
		}.execute(event);
		waitFor(done);
	}

	protected static void waitFor(final AtomicBoolean flag) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return flag.get();
			}
		});
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling runs what is queued on the main looper, so callbacks posted there, such
				// as a task's onSuccess, get their chance before the check.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The deadline is checked only after a failed check, so a condition that holds
				// late still passes. An AssertionError is an Error, not an Exception, so this
				// failure skips the catch below.
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Any exception from the condition or from sleep fails the test, keeping its cause.
			throw new AssertionError(e);
		}
	}

	protected static AlertDialog waitForDialog() {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
