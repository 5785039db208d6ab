package com.prirero.android.helpers;

import android.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the visible activity's FragmentManager, and calls back when there is one.
 */
public class AppHelper {
	private static FragmentManager visibleFragmentManager;
	private static final List<OnAppVisibleCallBack> pending = new ArrayList<OnAppVisibleCallBack>();

	public interface OnAppVisibleCallBack {
		void onAppVisible(FragmentManager currentFragmentManager);
	}

	/**
	 * Calls back now when an activity is visible, else at the next onResume. Main thread only.
	 */
	public static void onActivityVisible(OnAppVisibleCallBack callBack) {
		if (visibleFragmentManager != null) {
			callBack.onAppVisible(visibleFragmentManager);
		} else {
			pending.add(callBack);
		}
	}

	public static void onActivityResumed(FragmentManager fragmentManager) {
		visibleFragmentManager = fragmentManager;
		List<OnAppVisibleCallBack> callBacks = new ArrayList<OnAppVisibleCallBack>(pending);
		pending.clear();
		for (OnAppVisibleCallBack callBack : callBacks) {
			callBack.onAppVisible(fragmentManager);
		}
	}

	public static void onActivityPaused() {
		visibleFragmentManager = null;
	}
}
