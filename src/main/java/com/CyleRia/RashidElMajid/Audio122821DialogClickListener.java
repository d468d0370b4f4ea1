/*
 * Button handler that pairs with Audio122821DialogCancelListener, so every way the dialog can
 * close leaves showingTrackInfo false; it keeps only the activity reference.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Lowers showingTrackInfo for any button pressed, whatever the value of which.
 */
final class Audio122821DialogClickListener implements DialogInterface.OnClickListener
{
	final Audio122821 activity;
	
	Audio122821DialogClickListener(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
