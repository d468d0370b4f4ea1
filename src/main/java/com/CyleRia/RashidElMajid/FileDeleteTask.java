/*
 * doInBackground runs on a worker thread and the result reaches the callback on the main thread.
 */
package com.CyleRia.RashidElMajid;

import android.os.AsyncTask;

import java.io.File;

/** Deletes the given files off the main thread and hands the outcome to its callback. */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final FileDeleteCallback callback;

	FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// A path that is already missing counts as deleted; one failed delete makes the result
		// false, but the rest are still tried.
		boolean deleted = true;
		for (String path : paths) {
			File file = new File(path);
			if (file.exists() && !file.delete()) deleted = false;
		}
		return Boolean.valueOf(deleted);
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		this.callback.onDeleteFinished(deleted.booleanValue());
	}
}
