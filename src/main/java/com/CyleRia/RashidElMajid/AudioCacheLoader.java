/*
 * IntentService worker that turns a FILENAME request into a loaded AudioCacheMap. It opens the
 * app-private file, parses it with AudioCacheMap.readFrom and replies only by broadcast, so
 * callers never wait on the disk. Requests are handled one at a time on the service's own worker
 * thread.
 */
package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads the cache map from the app's private file FILENAME and sends it back in a LOADED broadcast
 * (AUDIO_CACHE, FILENAME). A file that does not exist yet loads as an empty map; a file that cannot
 * be read gives an ERROR broadcast.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent ends the call with no broadcast, so no caller hears of it.
		if (intent == null) return;
		String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FILENAME");
		// The ERROR broadcast still carries the null or empty name as given.
		if (filename == null || filename.length() == 0) {
			broadcastError(filename, "No file name");
			return;
		}
		AudioCacheMap cache;
		DataInputStream in = null;
		try {
			File file = getFileStreamPath(filename);
			if (!file.exists()) {
				cache = new AudioCacheMap();
			} else {
				in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				// A wrong version number, an unknown state name or a truncated file makes readFrom
				// throw IOException. That becomes an ERROR broadcast, not an empty map.
				cache = AudioCacheMap.readFrom(in);
			}
		} catch (IOException e) {
			broadcastError(filename, e.toString());
			return;
		} catch (IllegalArgumentException e) {
			// getFileStreamPath refuses names with a path separator.
			broadcastError(filename, e.toString());
			return;
		} finally {
			// The stream is closed on every path. A failing close is ignored because the map has
			// already been read or the error already sent.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		Intent result = new Intent("com.CyleRia.RashidElMajid.AudioCacheLoader.broadcast.LOADED");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.CyleRia.RashidElMajid.extra.FILENAME", filename);
		// The map travels as a Parcelable extra, and writeToParcel omits the listener, so the
		// receiver's copy has none.
		result.putExtra("com.CyleRia.RashidElMajid.extra.AUDIO_CACHE", cache);
		sendBroadcast(result);
	}

	private void broadcastError(String filename, String message) {
		Intent result = new Intent("com.CyleRia.RashidElMajid.AudioCacheLoader.broadcast.ERROR");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.CyleRia.RashidElMajid.extra.FILENAME", filename);
		result.putExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE", message);
		sendBroadcast(result);
	}
}
