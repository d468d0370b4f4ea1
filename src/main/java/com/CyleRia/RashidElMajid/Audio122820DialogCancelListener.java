/*
 * The listener keeps the activity it was built with and changes only that flag, so a cancel never
 * touches pendingTask or pendingItem and removes no dialog.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Lowers showingTrackInfo when the dialog is cancelled. DialogClickListener does the same on a
 * click.
 */
final class Audio122820DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Audio122820 activity;
	
	Audio122820DialogCancelListener(Audio122820 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
