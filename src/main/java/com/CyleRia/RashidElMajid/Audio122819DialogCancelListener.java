/*
 * Clears the host's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122819DialogCancelListener implements DialogInterface.OnCancelListener
{

	final Audio122819 host;

	Audio122819DialogCancelListener( Audio122819 system )
	{
		super( );
		host = system;
	}

	@Override
	public final void onCancel( DialogInterface dialog )
	{
		host.showingTrackInfo = false;
	}
}
