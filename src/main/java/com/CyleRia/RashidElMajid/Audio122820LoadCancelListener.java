/*
 * Abandons an in-flight track-info load when its dialog is cancelled: it cancels the activity's
 * pendingTask, clears the pending fields and removes dialog 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122820LoadCancelListener implements DialogInterface.OnCancelListener
{
	final Audio122820 activity;
	
	Audio122820LoadCancelListener(Audio122820 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Does nothing without a pending task. cancel(true) may interrupt its worker thread.
		if (activity.pendingTask != null)
		{
			activity.pendingTask.cancel(true);
			// Both fields are nulled, so a second cancel finds no task and returns without doing
			// anything.
			activity.pendingItem = null;
			activity.pendingTask = null;
			activity.removeDialog(3);
		}
	}
}
