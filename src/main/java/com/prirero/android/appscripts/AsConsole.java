package com.prirero.android.appscripts;

import com.prirero.android.utils.PrireRoLog;

import java.util.Arrays;

/**
 * The scripts' console.
 */
public class AsConsole {

    public void log(Object... messages) {
        PrireRoLog.i(AsConsole.class.getSimpleName(), messages.length == 1
                ? String.valueOf(messages[0]) : Arrays.toString(messages));
    }
}
