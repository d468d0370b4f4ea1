package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Lowers showingTrackInfo when the dialog is cancelled. DialogClickListenerAlt does the same on a
 * click.
 */
final class DialogCancelListenerAlt implements DialogInterface.OnCancelListener
{
	final Audio122821 activity;
	
	DialogCancelListenerAlt(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
