/*
 * Runnable that shows an item's info without a lookup result: it closes dialog 3, clears the task
 * and pending item, fills the fields and shows dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows track info built only from the item's title and description. Every other field is blanked.
 */
final class Audio122821TrackInfoUpdater implements Runnable
{
	final Audio122821 activity;
	final AudioItem item;
	
	Audio122821TrackInfoUpdater(Audio122821 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.pendingItem = null;
		activity.trackInfoTitle = item.getTitle();
		// These are cleared so no values from a previously shown item remain.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		// The offset starts at 0 so the dialog opens at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
