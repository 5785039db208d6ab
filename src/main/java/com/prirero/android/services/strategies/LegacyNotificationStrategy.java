/*
 * Handles one push notification bundle. It flushes personal replication unless the service manager
 * is sleeping, then broadcasts each entry of the "events" extra as a rendered target. Next it
 * reads the "payload" extra, and only when the payload's eid matches the active event it may flush
 * all replications. For type "urls" it then fetches the pushed notification by pnid through a
 * NotificationFetcher and displays one notification per fetched map. Failures are logged rather
 * than thrown.
 */
package com.prirero.android.services.strategies;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.api.PrireRoApi;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.services.NotificationService;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LegacyNotificationStrategy extends NotificationStrategy {
	protected static final ServiceManager mSmgr = ServiceManager.getInstance();

	public LegacyNotificationStrategy(Bundle notificationBundle, Context ctx) {
		super(notificationBundle, ctx);
	}


	@Override public void handlePushNotification() {
		ServiceManager serviceManager = ServiceManager.getInstance();
		// This flush happens before any event runs, and whether or not the payload below parses.
		if (!serviceManager.isSleeping()) {
			serviceManager.flushReplication(ReplStreamType.PERSONAL);
		}

		final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();

		/* Execute target(s) first */
		final String eventString = notificationBundle.getString("events");

		// Create events array
		List<String> eventArray = new ArrayList<String>();

		// When "events" is absent, nothing runs. A JSON list runs its entries in order; any other
		// text is treated as one event, so "foo" becomes ["foo"].
		if (eventString != null) {
			try {
				eventArray.addAll(mapper.readValue(eventString, List.class));
			}

			//Since our mapper is non-strict this shouldn't happen unless we got a single string value
			catch (Exception e) {
				if (eventString != null) {
					eventArray.add(eventString);
				}
			}
		}

		//Run all events in order
		for (String event : eventArray) {
			runEvent(event, ctx);
		}

		/* Create and display notification */
		final String notificationString = notificationBundle.getString("notification");

		/* Fetch remote message and merge it into the notification info */
		try {
			String payloadString = notificationBundle.getString("payload");
			// If the payload is not a JSON object, or "flushrepl", "type" or "eid" is not a
			// string, this block throws and the payload is only logged. parseBoolean gives false
			// for a missing flag or anything but "true" in any case.
			Map<String, Object> payload = mapper.readValue(payloadString, Map.class);
			boolean flush = Boolean.parseBoolean((String) payload.get("flushrepl"));
			String type = (String) payload.get("type");
			String eid = (String) payload.get("eid");

			// Falls back to the last event so the eid check has an event to compare against. If
			// that is null too, getEventId throws and the outer catch logs it.
			if (mApp.getActiveEvent() == null) {
				mApp.setActiveEvent(MeDocument.getMeDocument().getLastEvent());
			}

			// The comparison ignores case, and a payload without an eid skips both the flush and
			// the fetch.
			if (eid != null && eid.equalsIgnoreCase(mApp.getActiveEvent().getEventId())) {
				// Only flush if we are in active event
				if (flush) {
					mSmgr.flushReplications();
				}

				if (type != null && type.equalsIgnoreCase("urls")) {
					String id = (String) payload.get("pnid");
					new NotificationFetcher() {
						@Override
						protected void onSuccess(List<Map<String, Object>> result) {
							for (Map<String, Object> map : result) {
								try {
									if (notificationString != null) {
										try {
											Map<String, Object> info;
											// The notification extra is parsed again for each
											// fetched map, so every notification starts from its
											// own copy. The translated title is set before putAll,
											// so a fetched "title" replaces it.
											info = mapper.readValue(notificationString, Map.class);
											info.put("title",
													TrHelper.getInstance().find("notifications.new_message.title"));
											info.putAll(map);
											Notification n = NotificationService.createNotification(info,
													LegacyNotificationStrategy.this.ctx);
											NotificationService.displayNotification(n, LegacyNotificationStrategy.this.ctx);
										} catch (Exception e) {
											PrireRoLog.e(NotificationStrategy.TAG, "Unable to create notification", e);
										}
									}
								} catch (Exception e) {
									PrireRoLog.w(NotificationStrategy.TAG, "Unable to execute urls from notification", e);
								}
							}
						}
					}.execute(id);
				}
			}
		} catch (Exception e) {
			PrireRoLog.w(TAG,
					"Unable to read payload data! ::: "
							+ notificationBundle.getSerializable("payload"), e
			);
		}
	}


	/**
	 * Renders the event with a fresh RenderValues and broadcasts it locally, so receivers
	 * registered for this action perform it. Render or send errors are logged and do not stop
	 * later events.
	 */
	protected void runEvent(String event, Context ctx) {
		RenderValues renderValues = new RenderValues();

		try {
			Intent intent = new Intent("com.prirero.android.EXECUTE_PRIRERO_FUNCTION");
			intent.putExtra("target", MustacheHelper.execute(event, renderValues));
			LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
		} catch (Exception e) {
			PrireRoLog.e(TAG, "Unable to execute target!", e);
		}
	}

	/**
	 * Inner rather than static, so anonymous subclasses can reach the outer strategy's ctx.
	 * Subclasses supply onSuccess to consume the fetched maps.
	 */
	public abstract class NotificationFetcher extends AsyncTask<String, Void, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(String... pnIds) throws Exception {

			final ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
			List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
			// Ids are fetched one at a time. A failed fetch is logged and left out, so the list
			// can be shorter than the ids or empty, and then nothing is displayed.
			for (String id : pnIds) {
				try {
					RemoteUrlLoader remoteUrlLoader = new RemoteUrlLoader(PrireRoApi.getNotificationUrl(id), null);
					Response response = remoteUrlLoader.get();
					InputStream inputStream = response.body().byteStream();
					Map<String, Object> result = mapper.readValue(inputStream, Map.class);
					results.add(result);
				} catch (Exception e) {
					PrireRoLog.e(NotificationStrategy.TAG, "Failed to get response for PN id: " + id, e);
				}
			}

			return results;
		}

		@Override
		abstract protected void onSuccess(List<Map<String, Object>> result);
	}
}
