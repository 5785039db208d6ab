/*
 * Lists the cached me document's events by id. A tap starts two background tasks in a chain: the
 * first runs on the tapped event, and the second starts from the first one's onSuccess. The home
 * screen replaces the list only after the second task succeeds, and it does so through the
 * fragment manager captured at the moment of the tap.
 */
package com.prirero.android;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.ActivateEventTask;
import com.prirero.android.tasks.LoadKickbackTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The me document's events; picking one activates it, loads its kickbacks and shows its home.
 */
public class EventListFragment extends ListFragment {
	/**
	 * Maps a tapped position back to its event. getEvents returns a copy, so this list and the
	 * adapter's ids stay in the same order even if the me document changes later.
	 */
	private List<PrireRoEvent> events;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		events = MeDocument.getCachedMeDocument().getEvents();
		List<String> eventIds = new ArrayList<String>();
		for (PrireRoEvent event : events) {
			eventIds.add(event.getEventId());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, eventIds));
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		final FragmentManager fragmentManager = getFragmentManager();
		new ActivateEventTask() {
			@Override
			protected void onSuccess(Void result) {
				super.onSuccess(result);
				new LoadKickbackTask() {
					@Override
					protected void onSuccess(Void result) {
						// commitAllowingStateLoss lets the swap go through even if the activity
						// has saved its state before the second task finishes.
						fragmentManager.beginTransaction()
								.replace(R.id.container, new HomeFragment(), "home")
								.commitAllowingStateLoss();
					}
				}.execute();
			}
		}.execute(events.get(position));
	}
}
