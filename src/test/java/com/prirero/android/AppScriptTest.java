/*
 * Runs app scripts through AsExecutor against an active event whose document enables scripts and
 * provides module m. A script is a function of context, params and callback.
 * runScriptSynchronously returns what the script passes to callback as its result and throws what
 * it passes as its error. Further tests check console output, error and timeout paths, timers, the
 * require cache, the shared store and the unload scripts run when another event is activated.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.appscripts.ErrorResultException;
import com.prirero.android.appscripts.context.AsEvent;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.TimeoutException;

public class AppScriptTest extends AppTestBase {
	private static final String ENABLED = "{\"enabled\": true, \"modules\": {\"m\": \"exports.v = 'one';\"}}";

	private final PrireRoApplication app = PrireRoApplication.getInstance();
	private final AsExecutor executor = AsExecutor.getInstance();

	@Before
	public void activateEventWithAppScripts() throws Exception {
		// Runs before every test, so each one starts with e1 active and scripts enabled unless it
		// swaps the event.
		app.setActiveEvent(withAppScripts(event("e1"), ENABLED));
	}

	private static Object run(String body) throws Throwable {
		// Wraps a body in the three-argument function shape that scripts need, with null params
		// and the path "test".
		return AsExecutor.getInstance().runScriptSynchronously("function (context, params, callback) { " + body + " }", null, "test");
	}

	private static void assertFails(String body, Class<?> error, String message) {
		try {
			run(body);
			fail("no error");
		} catch (Throwable t) {
			// Passes only when the type matches and the message contains the text; t.toString
			// shows the real failure when it does not.
			assertTrue(t.toString(), error.isInstance(t) && t.getMessage().contains(message));
		}
	}

	@Test
	public void aScriptGetsItsParamsAndEventAndAnswersThroughItsCallback() throws Throwable {
		Object result = executor.runScriptSynchronously("function (context, params, callback) { "
				+ "console.log('running for ' + context.event.eid); callback(null, params.a + context.event.eid); }",
				Collections.<String, Object>singletonMap("a", "x"), "t");

		// params.a is "x" and the active event's eid is "e1", so the callback delivers "xe1".
		assertEquals("xe1", result);
		// console.log output goes to the platform log under the tag AsConsole.
		assertEquals("running for e1", ShadowLog.getLogsForTag("AsConsole").get(0).msg);
	}

	@Test
	public void revokeAccessRemovesTheActiveEventThenShowsTheDialog() throws Throwable {
		// Stores the event and starts an activity first, so the assertions below can see
		// revokeAccess remove it from the me document and show its dialog.
		putOnDevice(app.getActiveEvent());
		Robolectric.buildActivity(MainActivity.class).setup();

		run("context.event.revokeAccess({title: 'T', message: 'M'}); callback(null, true);");

		AlertDialog dialog = waitForDialog();
		assertEquals("T", shadowOf(dialog).getTitle().toString());
		assertEquals("M", shadowOf(dialog).getMessage().toString());
		assertNull(MeDocument.getMeDocument().getEvent("e1", "p1"));
		assertNull(app.getActiveEvent());
	}

	@Test
	public void scriptErrorsAreReported() throws Throwable {
		try {
			executor.runScriptSynchronously(null, null, "missing");
			fail("no error");
		} catch (Exception e) {
			assertEquals("Unable to execute null script for path: missing", e.getMessage());
		}
		assertFails("callback('boom');", ErrorResultException.class, "boom");
		assertFails("throw new Error('bad');", Exception.class, "bad");
		// The missing argument keeps the source from compiling; the thrown message contains
		// "syntax error".
		assertFails("callback(null, ;", Exception.class, "syntax error");
		try {
			// The script never calls back, and the extra argument 1 bounds the wait, so the run
			// ends in a TimeoutException.
			executor.runScriptSynchronously("function (context, params, callback) {}", null, "silent", 1);
			fail("no timeout");
		} catch (TimeoutException expected) {
		}

		// Swaps in an event doc with scripts disabled and calls initValues, so the run below is
		// refused.
		app.setActiveEvent(withAppScripts(event("e1"), "{\"enabled\": false}"));
		AppScripts.getInstance().initValues();
		assertFails("callback(null, 1);", Exception.class, "App Script is not enabled");
	}

	@Test
	public void clearTimeoutStopsAPendingTimerAndSetTimeoutCallsBackAfterItsDelayAndLogsWhatItThrows() throws Throwable {
		long start = System.currentTimeMillis();
		// The 50 ms timer is cleared before it fires, so only the 200 ms timer calls back; the
		// elapsed-time check proves that its delay was kept.
		Object result = run("var t = setTimeout(function () { callback('cleared timer ran'); }, 50); clearTimeout(t);"
				+ " setTimeout(function () { callback(null, 'later'); }, 200);");

		assertEquals("later", result);
		assertTrue(System.currentTimeMillis() - start >= 200);

		// A timer that throws does not end the run: its error is logged under
		// LoggingRunnableDecorator and the 100 ms timer still delivers "after".
		assertEquals("after", run("setTimeout(function () { throw new Error('late'); }, 0); setTimeout(function () { callback(null, 'after'); }, 100);"));
		assertTrue(ShadowLog.getLogsForTag("LoggingRunnableDecorator").get(0).throwable.getMessage().contains("late"));
	}

	@Test
	public void requireLoadsModulesAnewAfterClearRequireCache() throws Throwable {
		// Empties the cache first, so this require loads m from the current event doc.
		executor.clearRequireCache();
		assertEquals("one", run("callback(null, require('m').v);"));

		app.setActiveEvent(withAppScripts(event("e1"), "{\"enabled\": true, \"modules\": {\"m\": \"exports.v = 'two';\"}}"));
		AppScripts.getInstance().initValues();
		// m is still cached, so the new source is ignored and the result stays "one".
		assertEquals("one", run("callback(null, require('m').v);"));
		executor.clearRequireCache();
		// After clearing, require runs m again from the updated doc and gets "two".
		assertEquals("two", run("callback(null, require('m').v);"));

		assertFails("require('nope');", Exception.class, "Module \"nope\" not found");
	}

	@Test
	public void sharedKeepsWhatAScriptStoredUntilCleanShared() throws Throwable {
		run("context.event.shared.greeting = 'hi'; callback();");
		assertEquals("hi", run("callback(null, context.event.shared.greeting);"));

		// shared keeps values across runs until cleanShared; after that, the stored key reads as
		// null.
		AsEvent.cleanShared();
		assertNull(run("callback(null, context.event.shared.greeting);"));
	}

	@Test
	public void activatingAnotherEventRunsThePreviousEventsUnloadScripts() throws Exception {
		PrireRoEvent first = withAppScripts(event("e1"), "{\"enabled\": true, \"onunload\": [\"bye\"], \"modules\": "
				+ "{\"bye\": \"function (context, params, callback) { console.log('unloading ' + context.event.eid); callback(); }\"}}");
		// With no event active, activating first has no previous event to unload, so the only
		// unload logged comes from switching to e2.
		app.setActiveEvent(null);
		activate(first);
		activate(event("e2"));

		// bye runs while context.event is still e1, and only afterwards does AsEvent.eid become
		// e2.
		assertEquals("unloading e1", ShadowLog.getLogsForTag("AsConsole").get(0).msg);
		assertEquals("e2", AsEvent.eid);
	}
}
