package com.CyleRia.RashidElMajid;

final class TrackInfoCallback6 implements TrackInfoListener
{
	final Audio122821 activity;
	final AudioItem item;
	
	TrackInfoCallback6(Audio122821 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfoResult(TrackInfo trackInfo)
	{	
		activity.removeDialog(3);
		Audio122821.access$5000(activity);
		
		activity.trackInfoTitle = item.getTitle();
		
		// A null result leaves artist, album and year blank instead of failing.
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.getArtist();
			activity.trackInfoAlbum = trackInfo.getAlbum();
			activity.trackInfoYear = trackInfo.getYear();
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		// The shoutcast field is always blanked here.
		activity.trackInfoShoutcast = "";
		activity.trackInfoExtra = item.getExtra();
		
		Audio122821.access$4600(activity);
		
		// The flag is raised before access$5300 and showDialog(2) run.
		activity.showingTrackInfo = true;
		Audio122821.access$5300(activity);
		activity.showDialog(2);
	}
}
