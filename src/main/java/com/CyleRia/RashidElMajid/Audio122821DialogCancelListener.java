/*
 * Cancel handler that holds the activity passed at construction and only lowers its
 * showingTrackInfo flag, whether the dialog was closed by back press or by an outside touch.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Lowers showingTrackInfo when the dialog is cancelled. Audio122821DialogClickListener does the same on a
 * click.
 */
final class Audio122821DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio122821 activity;
	
	Audio122821DialogCancelListener(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
