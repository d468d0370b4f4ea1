/*
 * Turns one Playlist into a JSON object holding its id, owner, source, modes, tracks and a write
 * time, and back again. A writer is constructed with the playlist and calls writeToFile. A reader
 * uses the empty constructor, calls readFromFile, then getPlaylist, which rebuilds the list
 * through PlaylistBuilder from the fields the read filled. start and finish move the volatile
 * state so that a cancel from another thread is never overwritten.
 */
package com.CyleRia.RashidElMajid;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves one Playlist as JSON in the app's private files, with the time it was written, and reads it
 * back for the playlist managers. A manager may set state to CANCELLED from another thread; a read
 * then stops and yields no playlist. A file that is not a saved playlist leaves the task FAILED.
 */
final class PlaylistStorage {
	volatile TaskState state = TaskState.PENDING;
	/** When the file was written, in milliseconds since the epoch (set by readFromFile and writeToFile). */
	long timestamp;

	private Playlist playlist;
	/** What readFromFile read. */
	private boolean read;
	private String id;
	private String owner;
	private PlaylistSource source;
	private PlayOrder playOrder;
	private RepeatMode repeatMode;
	private final List<AudioItem> items = new ArrayList<AudioItem>();

	/** For reading a file. */
	PlaylistStorage() {
	}

	/** For writing the given playlist. */
	PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	/**
	 * Reads a saved playlist and its timestamp. A missing file throws FileNotFoundException, an
	 * unreadable one IOException.
	 */
	void readFromFile(Context context, String filename) throws IOException {
		if (!start())
			return;
		try {
			JSONObject json = new JSONObject(readText(context.openFileInput(filename)));
			JSONArray tracks = json.getJSONArray("tracks");
			// A cancel stops the track loop, but the fields below are still read; getPlaylist then
			// returns null because the state is CANCELLED.
			for (int i = 0; i < tracks.length() && !isCancelled(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				// Title, description, type, artist, album and year may be absent, since optString
				// gives ""; the uri is required, and a track without one fails the read.
				items.add(new AudioItem(track.optString("title"), track.optString("description"),
						track.getString("uri"), StreamType.parse(track.optString("type")),
						track.optString("artist"), track.optString("album"), track.optString("year")));
			}
			id = json.getString("id");
			owner = json.getString("owner");
			// valueOf needs the exact constant name that writeToFile stored with name().
			source = PlaylistSource.valueOf(json.getString("source"));
			playOrder = PlayOrder.valueOf(json.getString("playOrder"));
			repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
			timestamp = json.getLong("timestamp");
			read = true;
			// read is set even after a cancel, so getPlaylist also checks isCancelled.
			finish(TaskState.FINISHED);
		} catch (JSONException e) {
			finish(TaskState.FAILED);
		} catch (IllegalArgumentException e) {
			// a mode or source this version does not know
			finish(TaskState.FAILED);
		} catch (IOException e) {
			finish(TaskState.FAILED);
			// Rethrown after the state change, so the caller can tell a missing file from other
			// failures by the exception's type.
			throw e;
		}
	}

	/** The playlist readFromFile read, or null when it read none. */
	Playlist getPlaylist(Context context) {
		if (!read || isCancelled())
			return null;
		// The saved owner replaces the owner taken from the context; this builder never runs
		// addTracks, so build() does not return null here.
		PlaylistBuilder builder = new PlaylistBuilder(context).setId(id).setOwner(owner)
				.setSource(source).setPlayOrder(playOrder).setRepeatMode(repeatMode);
		for (AudioItem item : items)
			builder.addItem(item);
		return builder.build();
	}

	/**
	 * Writes the playlist given to the constructor, stamped with the current time. A write is not
	 * stopped by a cancel: the file is always complete.
	 */
	void writeToFile(Context context, String filename) throws IOException {
		// The result is ignored: even a cancelled task writes, and finish then keeps the CANCELLED
		// state.
		start();
		try {
			JSONArray tracks = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				tracks.put(new JSONObject().put("title", item.getTitle())
						.put("description", item.getDescription()).put("uri", item.getUri())
						.put("type", item.getTrackType().name()).put("artist", item.getArtist())
						.put("album", item.getAlbum()).put("year", item.getYear()));
			}
			long now = System.currentTimeMillis();
			JSONObject json = new JSONObject().put("timestamp", now).put("id", playlist.getId())
					.put("source", playlist.getSource().name()).put("owner", playlist.getOwner())
					.put("playOrder", playlist.getPlayOrder().name())
					.put("repeatMode", playlist.getRepeatMode().name()).put("tracks", tracks);

			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				// Encoded as UTF-8, matching the decoding in readText.
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Set only once the file is closed, so a failed write leaves the earlier timestamp.
			timestamp = now;
			finish(TaskState.FINISHED);
		} catch (JSONException e) {
			finish(TaskState.FAILED);
			// Reported as IOException, so callers handle one exception type for writes.
			throw new IOException(e.toString());
		} catch (IOException e) {
			finish(TaskState.FAILED);
			throw e;
		}
	}

	/** Moves a pending task to RUNNING; false when it was cancelled meanwhile. */
	private boolean start() {
		if (state == TaskState.CANCELLED)
			return false;
		state = TaskState.RUNNING;
		return true;
	}

	/** Ends the task, unless a cancel came first. */
	private void finish(TaskState end) {
		if (state != TaskState.CANCELLED)
			state = end;
	}

	private static String readText(InputStream in) throws IOException {
		try {
			// All bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two reads still decodes correctly.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
