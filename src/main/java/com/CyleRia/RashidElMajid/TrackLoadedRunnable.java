package com.CyleRia.RashidElMajid;

/**
 * Fills the info dialog from the loaded metadata. The item's path goes to access$4100 only after
 * dialog 2 is shown.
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
		Audio122821.access$3200(activity, item, info);
		Audio122821.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		
		Audio122821.access$4100(activity, item.getPath());
	}
}
