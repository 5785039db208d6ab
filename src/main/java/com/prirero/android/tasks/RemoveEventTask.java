/*
 * Removes an event from the stored user document in the background, first shutting down services
 * and script state when it is the active event. The Boolean result reports whether the active
 * event was removed, and the nested subclass uses it to reset the visible fragments once the app
 * is on screen.
 */
package com.prirero.android.tasks;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.google.common.base.Objects;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.AsExecutor;
import com.prirero.android.appscripts.context.AsEvent;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.utils.PrireRoLog;

public class RemoveEventTask extends AsyncTask<PrireRoEvent, Void, Boolean> {

    private final static String TAG = RemoveEventTask.class.getSimpleName();

    private final ServiceManager serviceManager = ServiceManager.getInstance();
    private final PrireRoApplication app = PrireRoApplication.getInstance();

    @Override
    protected Boolean doInBackground(PrireRoEvent... events) throws Exception {

        final PrireRoEvent eventToRemove = events[0];

        // Guava's Objects.equal is null-safe, so with no active event only a null argument counts
        // as active.
        boolean removingActiveEvent = Objects.equal(eventToRemove, app.getActiveEvent());
        if (removingActiveEvent) {
            // Services sleep and the changes feed stops before the active event is cleared, then
            // script caches, executors and shared event state are reset.
            serviceManager.sleep();
            serviceManager.stopChangesFeed();
            app.setActiveEvent(null);

            AsExecutor.getInstance().clearRequireCache();
            AsExecutor.getInstance().restartExecutors();
            AsEvent.cleanShared();
        }

        // The event is removed and the document saved whether or not it was active.
        MeDocument me = MeDocument.getCachedMeDocument();
        me.removeEvent(eventToRemove);
        me.saveMeDocument();

        return removingActiveEvent;
    }

    @Override
    protected void onError(Throwable t) {
        PrireRoLog.e(TAG, "Unable to delete event", t);
        // Any exception from doInBackground ends here and shows a dialog with code 1200.
        ErrorUiNotifier.showDialogBundled(1200, "general.deletion_failed");
    }

    public static class RemoveEventAndClearUiTask extends RemoveEventTask {

        @Override
        protected void onSuccess(Boolean removingActiveEvent) {
            // Removing a non-active event leaves the UI unchanged.
            if (removingActiveEvent) {
                AppHelper.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
                    @Override
                    public void onAppVisible(FragmentManager currentFragmentManager) {
                        Fragment spotmanFragment = currentFragmentManager.findFragmentByTag("spotman");
                        Fragment homeFragment = currentFragmentManager.findFragmentByTag("home");

                        FragmentTransaction removeTransaction = currentFragmentManager.beginTransaction();
                        if (spotmanFragment != null) {
                            removeTransaction.remove(spotmanFragment);
                        }
                        if (homeFragment != null) {
                            removeTransaction.remove(homeFragment);
                        }
                        // Lets the removal go through even after the activity's state was saved,
                        // at the cost of losing it if that state is restored.
                        removeTransaction.commitAllowingStateLoss();

                        Fragment eventsListFragment = currentFragmentManager.findFragmentByTag("events");
                        boolean hasEventsOrAccounts = MeDocument.getCachedMeDocument().hasEventsOrAccounts();
                        // Only without an events list is the back stack cleared and the user sent
                        // to the event list if events or accounts remain, otherwise to login.
                        if (eventsListFragment == null) {
                            FragmentHelper.clearFragmentsBackStackLazy(currentFragmentManager);
                            if (hasEventsOrAccounts) {
                                FragmentHelper.displayEventListFragment(currentFragmentManager);
                            } else {
                                FragmentHelper.displayLoginFragment(currentFragmentManager);
                            }
                        }
                    }
                });
            }
        }
    }
}
