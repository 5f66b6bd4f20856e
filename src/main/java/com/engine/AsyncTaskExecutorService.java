/*
 * Runs one background job on its own single-thread executor and posts the result to onPostExecute
 * on the main looper. cancel sets a volatile flag, interrupts the worker and calls onCancelled on
 * the calling thread.
 */
package com.engine;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, then onPostExecute on the main thread, unless the task
 * was cancelled first.
 */
public abstract class AsyncTaskExecutorService<Params, Progress, Result> {
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;

	protected abstract Result doInBackground(Params params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public void execute() {
		executor.execute(() -> {
			final Result result = doInBackground(null);
			if (!cancelled) {
				handler.post(() -> onPostExecute(result));
			}
		});
		// Shutting down right after submitting makes each instance single-use: the executor
		// rejects a second execute.
		executor.shutdown();
	}

	public void cancel() {
		cancelled = true;
		executor.shutdownNow();
		onCancelled();
	}
}
