/*
 * start() posts tick, and tick runs the task and reposts itself every 500 ms while running stays
 * true. stop() clears the flag and removes any queued tick, so the chain ends either way. start()
 * and stop() pair up: the task runs only between them.
 */
package com.CyleRia.RashidElMajid;

import android.os.Handler;

/**
 * Runs a screen's task on the main thread every half second between start() and stop(), e.g. a
 * runnable that flips the current time's visibility so it blinks while playback is paused.
 */
final class ProgressIndicator {
	private static final long INTERVAL_MILLIS = 500L;

	/**
	 * A Handler built with no looper binds to the creating thread's looper, so the object must be
	 * built on the main thread for the task to run there.
	 */
	private final Handler handler = new Handler();
	private final Runnable task;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The flag is checked on every tick, so the task does not run again after stop() even
			// if a tick is still queued.
			if (running) {
				task.run();
				handler.postDelayed(this, INTERVAL_MILLIS);
			}
		}
	};

	ProgressIndicator(final Runnable task) {
		this.task = task;
	}

	/** Starts the repeating runs; does nothing while already running. */
	void start() {
		// Without the guard, a second start() would begin a second tick chain and run the task
		// twice per interval.
		if (!running) {
			running = true;
			handler.post(tick);
		}
	}

	/** Stops the runs; the task is not run again until the next start(). */
	void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
