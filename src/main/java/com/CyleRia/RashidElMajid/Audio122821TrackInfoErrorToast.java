/*
 * Runnable for the failure path; unlike the success paths, it leaves trackInfoTask, pendingItem
 * and the track-info fields unchanged.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Removes dialog 3, then reports in a long toast that track info could not be obtained.
 */
final class Audio122821TrackInfoErrorToast implements Runnable
{
	final Audio122821 activity;
	
	Audio122821TrackInfoErrorToast(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
