/*
 * Runs tasks on one shared cached pool of daemon threads named async-task. execute calls
 * onPreExecute, then runs doInBackground on the pool. It then posts to the main looper either
 * onSuccess with the result or onError with whatever was thrown.
 */
package com.prirero.android.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.prirero.android.utils.PrireRoLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * onPreExecute runs on the caller's thread, doInBackground on a background thread, then onSuccess
 * or onError on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "async-task");
			thread.setDaemon(true);
			return thread;
		}
	});

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params) throws Exception;

	protected void onSuccess(Result result) {
	}

	protected void onError(Throwable t) {
		PrireRoLog.e(AsyncTask.class.getSimpleName(), "Task failed", t);
	}

	@SafeVarargs
	public final void execute(final Params... params) {
		onPreExecute();
		// Bound to the main looper, so results reach the main thread whatever thread called
		// execute.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Catches Throwable, Errors included, so every failure reaches onError, whose
				// default only logs it.
				try {
					final Result result = doInBackground(params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onSuccess(result);
						}
					});
				} catch (final Throwable t) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							onError(t);
						}
					});
				}
			}
		});
	}
}
