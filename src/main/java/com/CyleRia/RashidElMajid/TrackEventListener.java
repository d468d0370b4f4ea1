/*
 * Forwards a track loader's callbacks to Audio122789. Metadata goes to postTrackInfo together with
 * the item this listener was made for. Error codes -1 and -3 store the given text in
 * activity.lastHtml, and other codes are ignored.
 */
package com.CyleRia.RashidElMajid;

final class TrackEventListener implements TrackListener {

	final Audio122789 activity;
	final AudioItem item;

	TrackEventListener(Audio122789 activity, AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public void onMetadata(StreamMetadata metadata) {
		this.activity.postTrackInfo(this.item, metadata);
	}

	@Override
	public void onError(final String lastHtml, final int n) {
		String message = "onError: " + n + " for: " + lastHtml;
		switch (n) {
		case -1:
		case -3: {
			this.activity.lastHtml = lastHtml;
			break;
		}
		}
	}
}
