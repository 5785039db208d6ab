/*
 * Joins a script's log arguments with single spaces, writes null as "null", and logs the result at
 * info level.
 */
package com.prirero.android.appscripts;

import com.google.common.base.Joiner;
import com.prirero.android.utils.PrireRoLog;

/**
 * The scripts' console.
 */
public class AsConsole {

    public void log(Object... messages) {
        PrireRoLog.i(AsConsole.class.getSimpleName(), Joiner.on(' ').useForNull("null").join(messages));
    }
}
