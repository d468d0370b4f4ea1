/*
 * Receives a stream status lookup for one item on behalf of Audio122783: metadata is handed to
 * postMetadata, and only errors -1 and -3 are recorded in lastBadHtml.
 */
package com.CyleRia.RashidElMajid;

/**
 * Hands a stream's status for one item to Audio122783; a URL whose status page is missing or
 * unreadable (codes -1 and -3) is recorded so it is not asked again.
 */
final class Audio122783StreamInfoCallback implements TrackListener {
	final Audio122783 activity;
	final AudioItem item;

	Audio122783StreamInfoCallback(final Audio122783 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(final StreamMetadata metadata) {
		activity.postMetadata(item, metadata);
	}

	@Override
	public final void onError(final String url, final int errorCode) {
		// Any other error code leaves lastBadHtml unchanged.
		if (errorCode == -1 || errorCode == -3)
			activity.lastBadHtml = url;
	}
}
