package com.prirero.android.helpers;

import com.prirero.android.dialogs.SimpleDialog;

public class ErrorUiNotifier {

	/**
	 * A dialog with the bundled text of the key and the error code.
	 */
	public static void showDialogBundled(int code, String key) {
		new SimpleDialog().showSelf(TrHelper.getInstance().find(key), "Error " + code);
	}
}
