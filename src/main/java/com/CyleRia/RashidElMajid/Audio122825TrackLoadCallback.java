/*
 * Listener for one item's stream metadata request. Metadata goes to the activity's postTrackInfo
 * together with the item fixed at construction, so the result stays tied to the requested track.
 * Errors are only recorded in lastHtml.
 */
package com.CyleRia.RashidElMajid;

final class Audio122825TrackLoadCallback implements TrackListener {
	final Audio122825 activity;
	final AudioItem item;

	Audio122825TrackLoadCallback(Audio122825 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		this.activity.postTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(String html, int errorCode) {
		String errorDesc = "onError: " + errorCode + " for: " + html;
		// Only error codes -3 and -1 store the html in lastHtml; every other code is dropped.
		switch (errorCode) {
			case -3:
			case -1:
				this.activity.lastHtml = html;
				break;
		}
	}
}
