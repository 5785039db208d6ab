package com.prirero.android.appscripts.utils;

import com.prirero.android.utils.PrireRoLog;

/**
 * Runs the wrapped runnable and logs what it throws, which an executor would otherwise keep.
 */
public class LoggingRunnableDecorator implements Runnable {

    private final Runnable runnable;

    public LoggingRunnableDecorator(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Throwable t) {
            PrireRoLog.e(LoggingRunnableDecorator.class.getSimpleName(), "Task failed", t);
        }
    }
}
