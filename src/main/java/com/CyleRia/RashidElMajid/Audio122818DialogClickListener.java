/*
 * Handles a dialog button click by clearing the host's showingTrackInfo flag, so both the button
 * exit and the cancel listener reset it.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122818DialogClickListener implements
		DialogInterface.OnClickListener
{

	final Audio122818 host;

	Audio122818DialogClickListener( Audio122818 system )
	{
		super( );
		host = system;
	}

	@Override
	public final void onClick( DialogInterface dialogInterface , int i )
	{
		// Any button, whatever its index, clears showingTrackInfo.
		host.showingTrackInfo = false;
	}

}
