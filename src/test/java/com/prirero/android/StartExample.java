/*
 * Runs the app under Robolectric against a file server rooted at stubs/data, after seeding the
 * device database's me document from me.json. It prints the items of the events list fragment,
 * clicks the first one and waits for a home fragment to appear. It then prints the home view's
 * text and looks up each kickback id of the active event in that event's device database.
 */
package com.prirero.android;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Starts the app in its host, Robolectric, against the stub server: the README's start command.
 */
public class StartExample extends AppTestBase {

	@Test
	public void start() throws Exception {
		startServer(new File("stubs/data"));
		PrireRoApplication.getInstance().getDeviceServer().openDatabase("dbdev-prirero", true)
				.put("me", ObjectMapperFactory.getObjectMapper().readTree(new File("stubs/data/me.json")));

		final FragmentManager screen = Robolectric.buildActivity(MainActivity.class).setup().get().getFragmentManager();
		ListFragment events = (ListFragment) screen.findFragmentByTag("events");
		ListAdapter listed = events.getListAdapter();
		System.out.println("Screen: " + events.getTag());
		for (int i = 0; i < listed.getCount(); i++) {
			System.out.println("  event " + listed.getItem(i));
		}

		// The home fragment may not exist right after the click, so waitFor keeps checking the
		// condition below.
		events.getListView().performItemClick(null, 0, 0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findFragmentByTag("home") != null;
			}
		});

		System.out.println("Screen: home, showing " + ((TextView) screen.findFragmentByTag("home").getView()).getText());
		PrireRoEvent active = PrireRoApplication.getInstance().getActiveEvent();
		for (String id : active.getKickbacks()) {
			try {
				System.out.println("  in the event database: " + active.getDeviceDatabase().get(JsonNode.class, id));
			} catch (IOException notLoaded) {
				System.out.println("  not on the server: " + id);
			}
		}
	}
}
