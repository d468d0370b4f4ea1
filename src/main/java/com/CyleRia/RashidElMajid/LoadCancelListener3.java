package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener
{
	final Audio122820 activity;
	
	LoadCancelListener3(Audio122820 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Does nothing without a pending task. cancel(true) may interrupt its worker thread, and
		// pendingTask stays assigned.
		if (activity.pendingTask != null)
		{
			activity.pendingTask.cancel(true);
			Audio122820.access$5300(activity);
			Audio122820.access$5000(activity);
			activity.removeDialog(3);
		}
	}
}
