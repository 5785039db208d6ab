/*
 * Switches the app to a new event. Before the task runs, the current active event is remembered.
 * The background step runs the old event's unload scripts, records the new event as the last event
 * in the MeDocument, opens its event and settings databases, and only then makes it the active
 * event. On success, replication is put to sleep, and caches, mappings and listeners from the old
 * event are cleared. The previous event's two databases are closed last.
 */
package com.prirero.android.tasks;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoServer;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.appscripts.AsGlobalEventHandlers;
import com.prirero.android.appscripts.context.AsEvent;
import com.prirero.android.helpers.ActivatedPersonExtensionsHelper;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.reporting.CrittercismSentry;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.ui.views.SpotManFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.WebViewPool;

public class ActivateEventTask extends LocalDbTask<PrireRoEvent, Void, Void> {

	protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
	protected static final ServiceManager mSmgr = ServiceManager.getInstance();
	protected static final String TAG = ActivateEventTask.class.getSimpleName();

	private PrireRoEvent previousEvent;

	@Override
	protected void onPreExecute() {
		// Captured before the background step replaces the active event, so onSuccess can still
		// close the old event's databases.
		previousEvent = mApp.getActiveEvent();
	}


	protected void onPreviousEventCleanup() {
		// Runs while the old event is still active, because doInBackground calls it before
		// setActiveEvent; with no active event there is nothing to unload.
		if (mApp.getActiveEvent() != null && AppScripts.appScriptsEnabled()) {
			new AsGlobalEventHandlers().executeOnUnloadScripts();
			AppScripts.getInstance().initValues();
		}
	}


	@Override protected Void doInBackground(PrireRoEvent... params) throws Exception {
		final MeDocument me = MeDocument.getMeDocument();

		onPreviousEventCleanup();

		PrireRoEvent event = params[0];
		PrireRoServer conn = mApp.getDeviceServer();

		me.putEvent(event);
		me.setLastEvent(event);
		// The event is saved as the last event before its databases are opened, so it stays
		// recorded even if opening fails below.
		me.saveMeDocument();


		PrireRoLog.v(TAG, "Updated event " + event.getEventId() + " on dbdev-prirero/me");

		String eventDatabaseName = PrireRoApi.getEventLocalDatabaseName(event);
		PrireRoDatabase eventDb;
		try {
			eventDb = conn.openDatabase(eventDatabaseName, true);
		} catch (DatabaseAccessException e) {
			throw new LocalDbException(1481,
					"general.operation_failed", e);
		}

		event.setDeviceDatabase(eventDb);

		String eventSettingsDbName = PrireRoApi.getEventSettingsDatabaseName(event);

		PrireRoDatabase eventSettingsDb;
		try {
			eventSettingsDb = conn.openDatabase(eventSettingsDbName, true);
		} catch (DatabaseAccessException e) {
			// The event database opened above is closed before throwing, so a failed activation
			// does not leave it open.
			conn.closeDatabase(eventDb);
			throw new BackEndTask.BackEndException(1204,
					"instantiation.activation_assistance", e);
		}

		event.setEventSettingsDb(eventSettingsDb);

		// Set only after both databases are attached to the event, so no event becomes active
		// without them.
		mApp.setActiveEvent(event);

		CrittercismSentry.setUsername(event.getCrittercismUsername());

		WebViewPool.getInstance().flush();

		new DirectoryServiceTask().execute();
		return null;
	}


	@Override protected void onSuccess(Void result) {
		super.onSuccess(result);

		/* Put replication service to sleep */
		mSmgr.sleep();
		mSmgr.stopChangesFeed();

		/* Clear any old mappings */
		RenderValues.clearGlobalMappings();

		/* Flush the web view pool */
		WebViewPool.getInstance().flush();

		/* Clear all spotman designs from manager */
		SpotManFragmentView.cleanSpotManViewsCache();

		/* Reset the as event */
		AsExecutor.getInstance().clearRequireCache();
		AsEvent.cleanShared();
		mSmgr.unregisterConfigDocUpdateReceiver();

		/* Clear the ext instances */
		ActivatedPersonExtensionsHelper.clearListeners();

		/* Clear the imageloader cache when initialized, otherwise set it up */
		if (!ImageLoader.getInstance().isInited()) {
			PrireRoApplication.getInstance().updateUniversalImageLoaderConfig();
		} else {
			ImageLoader.getInstance().clearMemoryCache();
		}

		// The old databases are closed only after the new event is active and the caches are
		// cleared; with no previous event there is nothing to close.
		if(previousEvent != null) {
			mApp.getDeviceServer().closeDatabase(previousEvent.getDeviceDatabase());
			mApp.getDeviceServer().closeDatabase(previousEvent.getEventSettingsDb());
		}
	}


}
