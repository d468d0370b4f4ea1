/*
 * Cancel handler that aborts the activity's trackInfoTask, clears pendingItem and drops dialog 3,
 * so no lookup state is left behind.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122821LoadCancelListener implements DialogInterface.OnCancelListener
{
	final Audio122821 activity;
	
	Audio122821LoadCancelListener(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Does nothing without a task. cancel(true) may interrupt its worker thread.
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.pendingItem = null;
			activity.trackInfoTask = null;
			// removeDialog discards the managed dialog instead of only hiding it, so the next
			// showDialog(3) builds it anew.
			activity.removeDialog(3);
		}
	}
}
