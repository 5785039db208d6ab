/*
 * Holds process-wide state in static fields. onCreate records the instance, opens the device
 * server over the databases subfolder of the files folder, clears the active event and makes
 * AppScripts re-read its values. setActiveEvent also copies the event's identifiers into AsEvent's
 * static fields, where scripts read them. getInstance returns null until onCreate has run.
 */
package com.prirero.android;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.appscripts.context.AsEvent;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.PrireRoEvent;

import java.io.File;

/**
 * The app's state is kept in static fields, so that classes which read getInstance() once see the
 * same state as every other holder.
 */
public class PrireRoApplication extends Application {
	private static PrireRoApplication instance;
	private static PrireRoServer deviceServer;
	private static PrireRoEvent activeEvent;

	public static PrireRoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// A new server has its own database instances, so MeDocument's cache, which compares
		// database instances, reads the document again after this.
		deviceServer = new PrireRoServer(new File(getFilesDir(), "databases"));
		setActiveEvent(null);
		AppScripts.getInstance().initValues();
	}

	public PrireRoEvent getActiveEvent() {
		return activeEvent;
	}

	public void setActiveEvent(PrireRoEvent event) {
		activeEvent = event;
		// Each AsEvent field is written, as null when the event is null, so no identifier of an
		// earlier event is left behind.
		AsEvent.eid = event == null ? null : event.getEventId();
		AsEvent.appeid = event == null ? null : event.getAppeid();
		AsEvent.uuid = event == null ? null : event.getUuid();
		AsEvent.actcode = event == null ? null : event.getActcode();
		AsEvent.shortcode = event == null ? null : event.getShortcode();
		AsEvent.pid = event == null ? null : event.getPid();
	}

	public PrireRoServer getDeviceServer() {
		return deviceServer;
	}

	public void updateUniversalImageLoaderConfig() {
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
