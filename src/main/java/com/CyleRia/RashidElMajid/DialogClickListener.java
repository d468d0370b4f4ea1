/*
 * A click on any dialog button, whichever one, clears the activity's showingTrackInfo flag.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	final Audio122820 activity;
	
	DialogClickListener(Audio122820 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
	}
}
