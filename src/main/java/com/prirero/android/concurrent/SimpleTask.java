/*
 * Each execute starts a new daemon thread and remembers it, so cancel interrupts only the latest
 * one. An InterruptedException ends the task with a verbose log line, and any other exception is
 * logged as a failure.
 */
package com.prirero.android.concurrent;

import com.prirero.android.utils.PrireRoLog;

/**
 * Runs doInBackground on a thread of its own; cancel(true) interrupts it.
 */
public abstract class SimpleTask {
	private Thread thread;

	protected abstract void doInBackground() throws Exception;

	public synchronized void execute() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					doInBackground();
				} catch (InterruptedException cancelled) {
					PrireRoLog.v(SimpleTask.class.getSimpleName(), "Task cancelled");
				} catch (Exception e) {
					PrireRoLog.e(SimpleTask.class.getSimpleName(), "Task failed", e);
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void cancel(boolean mayInterruptIfRunning) {
		// Before the first execute there is no thread, so cancel does nothing.
		if (mayInterruptIfRunning && thread != null) {
			thread.interrupt();
		}
	}
}
