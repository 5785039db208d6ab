/*
 * Creates daemon threads, so they do not keep the process alive. Each thread is named after the
 * pool plus a counter that starts at 1, for example app-scripts-workers-1, and subclasses may
 * change the pool name.
 */
package com.prirero.android.appscripts;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon threads named after the pool.
 */
public class JsDefaultThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    protected String getThreadPoolName() {
        return "app-scripts-workers";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, getThreadPoolName() + "-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
