/*
 * Launcher activity that picks the first screen only on a fresh start. While it is resumed, it
 * hands its fragment manager to AppHelper so that callbacks waiting for a visible activity can use
 * it.
 */
package com.prirero.android;

import android.app.Activity;
import android.os.Bundle;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDocument;

/**
 * The launcher: the events list when the device holds events or accounts, else the login screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Skipped when the activity is restored, because the fragment manager brings back the
		// fragments that were shown before.
		if (savedInstanceState == null) {
			if (MeDocument.getCachedMeDocument().hasEventsOrAccounts()) {
				FragmentHelper.displayEventListFragment(getFragmentManager());
			} else {
				FragmentHelper.displayLoginFragment(getFragmentManager());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.onActivityResumed(getFragmentManager());
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause, so callbacks queued from now on wait for the next onResume
		// instead of using a pausing activity.
		AppHelper.onActivityPaused();
		super.onPause();
	}
}
