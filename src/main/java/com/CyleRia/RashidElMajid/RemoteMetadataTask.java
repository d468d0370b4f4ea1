/*
 * Runs MediaMetadataRetriever on AsyncTask's background thread for one path or URL, and turns the
 * tags into a TrackInfo through TrackInfoBuilder. onPostExecute then hands that TrackInfo to the
 * TrackInfoListener on the main thread. A cancel through TrackInfoTask.cancel makes onCancelled
 * drop the listener, so a screen that has moved on gets no late result. Any RuntimeException while
 * reading gives TrackInfo.empty(), and the retriever is released on every path.
 */
package com.CyleRia.RashidElMajid;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track file, given its path or its http(s) URL, off the main thread. The
 * listener gets the result on the main thread unless the task was cancelled; an unreadable track
 * gives empty info.
 */
public final class RemoteMetadataTask extends AsyncTask<Object, Void, TrackInfo> implements TrackInfoTask {
	private TrackInfoListener listener;

	public RemoteMetadataTask(final TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(final Object... args) {
		// Only the first argument is read, through toString(). A missing or null argument becomes
		// an empty string, which takes the local-path branch below.
		final String uri = args.length > 0 && args[0] != null ? args[0].toString() : "";
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			if (uri.startsWith("http://") || uri.startsWith("https://"))
				retriever.setDataSource(uri, new HashMap<String, String>());
			else
				retriever.setDataSource(uri);

			// Artist falls back to album artist when the artist tag is missing.
			final String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new TrackInfoBuilder()
				.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
				.build();
		} catch (final RuntimeException e) {
			e.printStackTrace();
			return TrackInfo.empty();
		} finally {
			// An exception from release() is swallowed, so it cannot replace the info already
			// returned or the empty fallback.
			try { retriever.release(); } catch (final Exception e) { /* already released */ }
		}
	}

	@Override
	protected void onPostExecute(final TrackInfo info) {
		// The result is delivered only while the task is not cancelled and still holds a listener.
		if (!isCancelled() && listener != null)
			listener.onTrackInfo(info);
	}

	@Override
	protected void onCancelled() {
		// Dropping the listener here means a cancelled task keeps no reference to the screen that
		// asked for it.
		listener = null;
	}
}
