package com.prirero.android.services;

import com.prirero.android.models.ReplStreamType;
import com.prirero.android.utils.PrireRoLog;

/**
 * Stand-in for the replication and changes-feed service, which is not part of this build: it keeps
 * the sleeping flag (nothing wakes it) and logs what it is asked to do.
 */
public class ServiceManager {
	private static final String TAG = ServiceManager.class.getSimpleName();
	private static final ServiceManager instance = new ServiceManager();

	private volatile boolean sleeping;

	public static ServiceManager getInstance() {
		return instance;
	}

	public void sleep() {
		sleeping = true;
		PrireRoLog.i(TAG, "sleep");
	}

	public boolean isSleeping() {
		return sleeping;
	}

	public void stopChangesFeed() {
		PrireRoLog.i(TAG, "stopChangesFeed");
	}

	public void unregisterConfigDocUpdateReceiver() {
		PrireRoLog.i(TAG, "unregisterConfigDocUpdateReceiver");
	}

	public void flushReplication(ReplStreamType type) {
		PrireRoLog.i(TAG, "flushReplication " + type);
	}

	public void flushReplications() {
		PrireRoLog.i(TAG, "flushReplications");
	}
}
