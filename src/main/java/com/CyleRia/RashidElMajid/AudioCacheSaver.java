/*
 * IntentService that persists an AudioCacheMap received as a Parcelable. The map is written with
 * writeTo into FILENAME.tmp, then the old file is deleted and the temporary file is renamed in its
 * place. Requests run one after another on the service's worker thread, so two saves never
 * interleave.
 */
package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Writes the cache map it is given (AUDIO_CACHE) to the app's private file FILENAME, through a
 * temporary file so a failed write leaves the previous file whole. Answers with a SAVED or ERROR
 * broadcast carrying FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
		// The map has been rebuilt from the intent's parcel, so it carries no listener.
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.CyleRia.RashidElMajid.extra.AUDIO_CACHE");
		if (filename == null || filename.length() == 0 || cache == null) {
			broadcast("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.ERROR", filename, "No cache or file name");
			return;
		}
		String tempName = filename + ".tmp";
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(new BufferedOutputStream(openFileOutput(tempName, MODE_PRIVATE)));
			cache.writeTo(out);
			// The stream is closed before the rename so its buffer reaches the temp file. It is
			// then nulled so the finally block does not close it again.
			out.close();
			out = null;
			File target = getFileStreamPath(filename);
			// A failed delete leaves the old file whole and throws before the rename. A failed
			// rename leaves only the temp file, and the catch below then deletes it.
			if (target.exists() && !target.delete()) throw new IOException("Cannot replace " + filename);
			if (!getFileStreamPath(tempName).renameTo(target)) throw new IOException("Cannot rename " + tempName);
			broadcast("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.SAVED", filename, null);
		} catch (IOException e) {
			// The temp file is removed so that a partial write is never renamed later. deleteFile
			// simply returns false if the file was never created.
			deleteFile(tempName);
			broadcast("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.ERROR", filename, e.toString());
		} catch (IllegalArgumentException e) {
			// openFileOutput refuses names with a path separator.
			broadcast("com.CyleRia.RashidElMajid.AudioCacheSaver.broadcast.ERROR", filename, e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void broadcast(String action, String filename, String message) {
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.CyleRia.RashidElMajid.extra.FILENAME", filename);
		// SAVED carries no ERROR_MESSAGE extra; only failures add one.
		if (message != null) result.putExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE", message);
		sendBroadcast(result);
	}
}
