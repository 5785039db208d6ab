/*
 * Handles a push that asks for one event to be removed. The event and person ids and the dialog
 * title and message come from the bundle, and the event is looked up in the MeDocument in a
 * background task. A removal task then deletes the event and clears the UI. The dialog with the
 * pushed title and message appears only after that removal task reports success; a failed lookup
 * is only logged, and nothing is removed.
 */
package com.prirero.android.services.strategies;

import android.content.Context;
import android.os.Bundle;

import com.google.common.base.Verify;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.dialogs.SimpleDialog;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.tasks.RemoveEventTask;
import com.prirero.android.utils.PrireRoLog;

public class EventRemovalStrategy extends NotificationStrategy {
	protected EventRemovalStrategy(Bundle notificationBundle, Context ctx) {
		super(notificationBundle, ctx);
	}

	@Override
	public void handlePushNotification() {
		final String eventId = notificationBundle.getString("eid");
		final String personId = notificationBundle.getString("pid");
		PrireRoLog.e(TAG, "Requested event to remove " + eventId + " " + personId);


		final String removalTitle = notificationBundle.getString("title");
		final String removalMessage = notificationBundle.getString("message");


		new AsyncTask<Void, Void, PrireRoEvent>() {
			@Override
			protected PrireRoEvent doInBackground(Void... ignored) throws LocalDbTask.LocalDbException {
				MeDocument meDocument = MeDocument.getMeDocument();
				PrireRoEvent eventToRemove = meDocument.getEvent(eventId, personId);
				// A missing event makes verifyNotNull throw here, so null never reaches onSuccess
				// and the failure is logged by onError instead.
				Verify.verifyNotNull(eventToRemove, "No event found for given eid/pid: " + eventId + "/" + personId);
				return eventToRemove;
			}

			@Override
			protected void onSuccess(PrireRoEvent eventToRemove) {
				RemoveEventTask.RemoveEventAndClearUiTask removeEventAndClearUiTask = new RemoveEventTask.RemoveEventAndClearUiTask() {
					@Override
					protected void onSuccess(Boolean param) {
						super.onSuccess(param);
						new SimpleDialog().showSelf(removalTitle, removalMessage);
					}
				};

				removeEventAndClearUiTask.execute(eventToRemove);
				PrireRoLog.w(NotificationStrategy.TAG, "event to remove found");
			}

			@Override
			protected void onError(Throwable t) {
				PrireRoLog.e(NotificationStrategy.TAG, "Unable to get event for removal", t);
			}
		}.execute();
	}
}
