package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.prirero.android.helpers.AppHelper;

/**
 * A dialog with a title, a message and an OK button.
 */
public class SimpleDialog extends DialogFragment {

	/**
	 * Shows the dialog on the visible activity, or on the next one to be shown.
	 */
	public void showSelf(String title, String message) {
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);
		setArguments(arguments);
		AppHelper.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
			@Override
			public void onAppVisible(FragmentManager currentFragmentManager) {
				currentFragmentManager.beginTransaction().add(SimpleDialog.this, "dialog").commitAllowingStateLoss();
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
