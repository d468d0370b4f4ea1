package com.CyleRia.RashidElMajid;

/**
 * Shows track info built only from the item's title and extra text. Every other field is blanked.
 */
final class TrackInfoUpdaterAlt2 implements Runnable
{
	final Audio122821 activity;
	final AudioItem item;
	
	TrackInfoUpdaterAlt2(Audio122821 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio122821.access$5000(activity);
		Audio122821.access$5300(activity);
		activity.trackInfoTitle = item.getTitle();
		// These are cleared so no values from a previously shown item remain.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoExtra = item.getExtra();
		Audio122821.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
