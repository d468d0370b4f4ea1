/*
 * Handles a dialog's cancel event by only clearing the host's showingTrackInfo flag, which the
 * result and metadata callbacks set when they show dialog 2.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122818DialogCancelListener implements DialogInterface.OnCancelListener
{

	final Audio122818 host;

	Audio122818DialogCancelListener( Audio122818 system )
	{
		super( );
		host = system;
	}

	@Override
	public final void onCancel( DialogInterface dialog )
	{
		// Cancelling clears showingTrackInfo, the same as a button click does.
		host.showingTrackInfo = false;
	}
}
