/*
 * Builds a plain TextView that shows the active event's id, so an active event must already be set
 * when this view is created.
 */
package com.prirero.android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The active event's screen: its id.
 */
public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setText(PrireRoApplication.getInstance().getActiveEvent().getEventId());
		return view;
	}
}
