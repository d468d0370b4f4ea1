/*
 * Lookup callback that closes dialog 3, clears trackInfoTask, fills the activity's track-info
 * fields and then shows dialog 2. Title and description always come from the AudioItem given at
 * construction; artist, album and year come from the TrackInfo result.
 */
package com.CyleRia.RashidElMajid;

final class Audio122821TrackInfoCallback implements TrackInfoListener
{
	final Audio122821 activity;
	final AudioItem item;
	
	Audio122821TrackInfoCallback(Audio122821 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{	
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		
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
		activity.trackInfoDescription = item.getDescription();
		
		// The scroll offset is reset so a newly shown dialog opens at the top, not where a
		// previous one was left.
		activity.trackInfoScrollY = 0;
		
		// The flag is raised before pendingItem is cleared and showDialog(2) runs.
		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
