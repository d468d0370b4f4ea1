/*
 * Ends a track-info load when only the AudioItem is available: it clears the pending load state,
 * fills the activity's info fields, and swaps dialog 3 for dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows track info built only from the item's title and description. Every other field is blanked.
 */
final class Audio122820TrackInfoUpdater implements Runnable
{
	final Audio122820 activity;
	final AudioItem item;
	
	Audio122820TrackInfoUpdater(Audio122820 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// Cleared so that Audio122820LoadCancelListener, if it fires later, finds no task and does
		// nothing.
		activity.pendingTask = null;
		activity.pendingItem = null;
		activity.infoTitle = item.getTitle();
		// These are cleared so no values from a previously shown item remain.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoShoutcast = "";
		activity.infoDescription = item.getDescription();
		// Reset so that Audio122820ScrollToPositionRunnable, which reads this field when it runs,
		// scrolls to the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
