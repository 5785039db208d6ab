package com.prirero.android.tasks;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.utils.PrireRoLog;

/**
 * Stand-in: the backend's directory service and what it returns are not part of this build. This
 * task only logs the event it was started for.
 */
public class DirectoryServiceTask extends BackEndTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		PrireRoLog.i(DirectoryServiceTask.class.getSimpleName(), "Directory service requested for event "
				+ PrireRoApplication.getInstance().getActiveEvent().getEventId());
		return null;
	}
}
