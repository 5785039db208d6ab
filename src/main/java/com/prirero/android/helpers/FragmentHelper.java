/*
 * Shows the events list or the login screen by replacing whatever fragment fills the container,
 * with the tag events or login.
 */
package com.prirero.android.helpers;

import android.app.Fragment;
import android.app.FragmentManager;

import com.prirero.android.EventListFragment;
import com.prirero.android.LoginFragment;
import com.prirero.android.R;

public class FragmentHelper {

	/**
	 * Pops the whole back stack, when the fragment manager next runs its transactions.
	 */
	public static void clearFragmentsBackStackLazy(FragmentManager fragmentManager) {
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	public static void displayEventListFragment(FragmentManager fragmentManager) {
		display(fragmentManager, new EventListFragment(), "events");
	}

	public static void displayLoginFragment(FragmentManager fragmentManager) {
		display(fragmentManager, new LoginFragment(), "login");
	}

	private static void display(FragmentManager fragmentManager, Fragment fragment, String tag) {
		// commitAllowingStateLoss lets this run after the activity has saved its state. No back
		// stack entry is added, so back does not return to the replaced screen.
		fragmentManager.beginTransaction().replace(R.id.container, fragment, tag).commitAllowingStateLoss();
	}
}
