package com.CyleRia.RashidElMajid;

/**
 * Shows track info built only from the item's title and extra text. Every other field is blanked.
 */
final class TrackInfoUpdater2 implements Runnable
{
	final Audio122820 activity;
	final AudioItem item;
	
	TrackInfoUpdater2(Audio122820 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio122820.access$5000(activity);
		Audio122820.access$5300(activity);
		activity.infoTitle = item.getTitle();
		// These are cleared so no values from a previously shown item remain.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoShoutcast = "";
		activity.infoExtra = item.getExtra();
		Audio122820.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
