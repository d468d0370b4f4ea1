/*
 * Runnable posted to report that track info could not be fetched. When run, it closes the host's
 * progress dialog and shows unable_to_get_track_info, using host as the Toast context.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

final class Audio122818ToastRunnable implements Runnable
{

	final Audio122818 host;

	Audio122818ToastRunnable( Audio122818 system )
	{
		super( );
		host = system;
	}
	
	@Override
	public final void run( )
	{
		// Dialog 3 is dismissed before the failure is reported in a long toast.
		host.removeDialog( 3 );
		Toast.makeText( host , R.string.unable_to_get_track_info ,
				Toast.LENGTH_LONG ).show( );
	}
};
