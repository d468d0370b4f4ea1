/*
 * The run method removes dialog 3, applies the item and metadata, resets trackInfoScrollY to 0 and
 * sets showingTrackInfo, all before showDialog(2).
 */
package com.CyleRia.RashidElMajid;

/**
 * Fills the info dialog from the loaded metadata.
 */
final class TrackLoadedRunnable implements Runnable
{
	final Audio122821 activity;
	final AudioItem item;
	final StreamMetadata info;
	
	TrackLoadedRunnable(Audio122821 activity, AudioItem item, StreamMetadata info)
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
