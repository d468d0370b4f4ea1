/*
 * Runnable that closes dialog 3, lets applyTrackInfo fill the fields from the item and
 * StreamMetadata, resets the scroll to the top and shows dialog 2.
 */
package com.CyleRia.RashidElMajid;

/**
 * Fills the info dialog from the loaded metadata.
 */
final class Audio122822TrackLoadedRunnable implements Runnable
{
	final Audio122822 activity;
	final AudioItem item;
	final StreamMetadata info;
	
	Audio122822TrackLoadedRunnable(Audio122822 activity, AudioItem item, StreamMetadata info)
	{
		this.activity = activity;
		this.item = item;
		this.info = info;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.applyTrackInfo(item, info);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
