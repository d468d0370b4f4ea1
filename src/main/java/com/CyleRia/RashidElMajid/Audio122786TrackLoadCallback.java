/*
 * Listens for a track load for one item: metadata goes on to the owner's postTrackInfo, and some
 * errors record their URL in the owner's failedUrl.
 */
package com.CyleRia.RashidElMajid;

/**
 * Passes a ready stream's metadata to the owner, together with the item it was requested for.
 */
final class Audio122786TrackLoadCallback implements TrackListener {

	Audio122786 owner;
	AudioItem item;

	Audio122786TrackLoadCallback(Audio122786 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata mMetadata) {
		owner.postTrackInfo(item, mMetadata);
	}

	@Override
	public final void onError(String url, final int errorCode) {
		String ts = new StringBuilder("onError: ").append(errorCode).append(" for: ").append(url).toString();
		switch (errorCode) {
			// Only codes -3 and -1 record the failing URL. All other codes are ignored.
			case -3:
			case -1:
				// A later error with code -3 or -1 overwrites the URL stored earlier.
				owner.failedUrl = url;
				break;
			default:
				break;
		}
	}
}
