package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener
{
	final Audio122821 activity;
	
	LoadCancelListenerAlt(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Does nothing without a task. cancel(true) may interrupt its worker thread, and
		// trackInfoTask stays assigned.
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			Audio122821.access$5300(activity);
			Audio122821.access$5000(activity);
			activity.removeDialog(3);
		}
	}
}
