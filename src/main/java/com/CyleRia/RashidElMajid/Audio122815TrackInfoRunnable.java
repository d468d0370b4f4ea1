/*
 * Hands over from the progress dialog to the info dialog in a fixed order: the metadata is applied
 * and showingTrackInfo set before showDialog, so both are in place when the dialog is shown. The
 * item and metadata are captured at construction, so the runnable can be posted from another
 * thread and run later on the UI thread.
 */
package com.CyleRia.RashidElMajid;

/**
 * Replaces Audio122815's "getting track info" dialog with the track info dialog, filled from the
 * item and its stream metadata.
 */
final class Audio122815TrackInfoRunnable implements Runnable {
	final Audio122815 activity;
	final AudioItem item;
	final StreamMetadata metadata;

	Audio122815TrackInfoRunnable(Audio122815 activity, AudioItem item, StreamMetadata metadata) {
		this.activity = activity;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		// removeDialog both dismisses the progress dialog and drops it, so the next showDialog for
		// that id builds a new one.
		activity.removeDialog(Audio122815.DIALOG_GETTING_TRACK_INFO);
		activity.applyStreamMetadata(item, metadata);
		activity.showingTrackInfo = true;
		// Showing this dialog after the flag is set means the preparation step sees the dialog as
		// open.
		activity.showDialog(Audio122815.DIALOG_TRACK_INFO);
	}
}
