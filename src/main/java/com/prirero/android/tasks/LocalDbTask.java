/*
 * Its LocalDbException is a BackEndException, so the inherited onError shows the same error
 * dialog.
 */
package com.prirero.android.tasks;

/**
 * A task on the device's own databases.
 */
public abstract class LocalDbTask<Params, Progress, Result> extends BackEndTask<Params, Progress, Result> {

	public static class LocalDbException extends BackEndException {
		public LocalDbException(int uiErrorCode, String errorMessageKey, Throwable cause) {
			super(uiErrorCode, errorMessageKey, cause);
		}
	}
}
