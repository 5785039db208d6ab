package com.prirero.android.models;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.tasks.LocalDbTask;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's document "me" in the device database: the events it holds, the last one used and
 * the signed-in accounts.
 */
public class MeDocument {
	private static final String DEVICE_DATABASE = "dbdev-prirero";
	private static final String ID = "me";
	private static MeDocument cached;

	private List<PrireRoEvent> events = new ArrayList<PrireRoEvent>();
	private PrireRoEvent lastEvent;
	private List<Object> accounts = new ArrayList<Object>();
	private transient PrireRoDatabase database;

	/**
	 * Reads the document anew (a new empty one when there is none yet) and caches it.
	 */
	public static synchronized MeDocument getMeDocument() throws LocalDbTask.LocalDbException {
		try {
			PrireRoDatabase database = deviceDatabase();
			MeDocument me;
			try {
				me = database.get(MeDocument.class, ID);
			} catch (FileNotFoundException missing) {
				me = new MeDocument();
			}
			me.database = database;
			cached = me;
			return me;
		} catch (Exception e) {
			throw new LocalDbTask.LocalDbException(1480, "general.operation_failed", e);
		}
	}

	/**
	 * The cached document of the current device database, read first when there is none or when
	 * the cache belongs to the device server of an earlier Application.
	 */
	public static synchronized MeDocument getCachedMeDocument() {
		try {
			if (cached == null || cached.database != deviceDatabase()) {
				getMeDocument();
			}
			return cached;
		} catch (Exception e) {
			throw new IllegalStateException("Unable to read the me document", e);
		}
	}

	private static PrireRoDatabase deviceDatabase() throws DatabaseAccessException {
		return PrireRoApplication.getInstance().getDeviceServer().openDatabase(DEVICE_DATABASE, true);
	}

	public synchronized List<PrireRoEvent> getEvents() {
		return new ArrayList<PrireRoEvent>(events);
	}

	public synchronized PrireRoEvent getEvent(String eid, String pid) {
		for (PrireRoEvent event : events) {
			if (event.getEventId().equals(eid) && event.getPid().equals(pid)) {
				return event;
			}
		}
		return null;
	}

	public synchronized void putEvent(PrireRoEvent event) {
		events.remove(event);
		events.add(event);
	}

	public synchronized void removeEvent(PrireRoEvent event) {
		events.remove(event);
		if (event.equals(lastEvent)) {
			lastEvent = null;
		}
	}

	public PrireRoEvent getLastEvent() {
		return lastEvent;
	}

	public void setLastEvent(PrireRoEvent lastEvent) {
		this.lastEvent = lastEvent;
	}

	public synchronized boolean hasEventsOrAccounts() {
		return !events.isEmpty() || !accounts.isEmpty();
	}

	public synchronized void saveMeDocument() throws IOException {
		database.put(ID, this);
	}
}
