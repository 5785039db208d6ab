package com.prirero.android.appscripts;

import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.PrireRoLog;

/**
 * Runs the app scripts that the active event declares for global events.
 */
public class AsGlobalEventHandlers {

    private static final String TAG = AsGlobalEventHandlers.class.getSimpleName();

    /**
     * Runs each onunload script in turn and waits for it; a failing one is logged and the next
     * one runs.
     */
    public void executeOnUnloadScripts() {
        for (String id : AppScripts.getInstance().getOnUnloadScripts()) {
            try {
                AsExecutor.getInstance().runScriptSynchronously(AppScripts.getInstance().getModuleSource(id), null, id);
            } catch (Throwable t) {
                PrireRoLog.e(TAG, "Unload script failed: " + id, t);
            }
        }
    }
}
