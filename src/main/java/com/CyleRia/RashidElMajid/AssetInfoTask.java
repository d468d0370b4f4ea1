package com.CyleRia.RashidElMajid;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Extraction runs off the main thread; the result reaches the listener on the main thread unless
 * the task was cancelled.
 */
public final class AssetInfoTask /* loads track attributes from an asset file descriptor */ extends AsyncTask implements TrackInfoTask {
	private TrackInfoListener listener;

	public AssetInfoTask(final TrackInfoListener target) {
		listener = target;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final TrackInfo info = (TrackInfo) result;

		if (!isCancelled() && listener != null)
			listener.onTrackInfo(info);
	}
	@Override
	protected final void onCancelled() {
		// Dropping the listener keeps a late result from being delivered.
		listener = null;
	}
	/**
	 * Expects at least one descriptor and reads only the first; a null first entry gives empty
	 * info.
	 */
	private static TrackInfo extractInfo(final AssetFileDescriptor... args) {
		// Allocate the retriever
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		if (args[0] != null) { // There is only one file
			try {
				final AssetFileDescriptor afd = args[0];
				// Offset and length limit reading to the asset's own range inside the package
				// file.
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

				// Artist falls back to album artist when the artist tag is missing.
				// IllegalArgumentException must be caught before RuntimeException, its superclass.
				// Any error gives empty info, and release runs even after a successful return.
				return new TrackInfoBuilder()
					.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
					.build();
			} catch (final IllegalArgumentException e) {
				// (ignore errors)
				e.printStackTrace();
			} catch (final RuntimeException e) {
				// (ignore runtime errors)
				e.printStackTrace();
			} finally { try { retriever.release(); } catch (final java.io.IOException e) { /* ignored */ } } // Do not leak resources
		} // Use dummy data
		return TrackInfo.empty();
	}
	@Override
	protected final Object doInBackground(final Object[] args) {
		// Callers pass the descriptor alone or in an array; either arrives here as an Object[].
		return extractInfo((AssetFileDescriptor)args[0]);
	}
}
