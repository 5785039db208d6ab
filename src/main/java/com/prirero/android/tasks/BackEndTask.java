/*
 * Routes failures through the parent's onError first. When the throwable is a BackEndException, it
 * then shows a dialog from that exception's UI code and message key; any other throwable gets only
 * the parent handling.
 */
package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;

/**
 * A task whose BackEndException ends in an error dialog with its code and message.
 */
public abstract class BackEndTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@Override
	protected void onError(Throwable t) {
		super.onError(t);
		if (t instanceof BackEndException) {
			BackEndException e = (BackEndException) t;
			ErrorUiNotifier.showDialogBundled(e.getUiErrorCode(), e.getErrorMessageKey());
		}
	}

	public static class BackEndException extends Exception {
		private final int uiErrorCode;
		private final String errorMessageKey;

		public BackEndException(int uiErrorCode, String errorMessageKey) {
			this(uiErrorCode, errorMessageKey, null);
		}

		public BackEndException(int uiErrorCode, String errorMessageKey, Throwable cause) {
			// The throwable message joins the key and the code, e.g. key "k" and code 7 give "k
			// (7)".
			super(errorMessageKey + " (" + uiErrorCode + ")", cause);
			this.uiErrorCode = uiErrorCode;
			this.errorMessageKey = errorMessageKey;
		}

		public int getUiErrorCode() {
			return uiErrorCode;
		}

		public String getErrorMessageKey() {
			return errorMessageKey;
		}
	}
}
