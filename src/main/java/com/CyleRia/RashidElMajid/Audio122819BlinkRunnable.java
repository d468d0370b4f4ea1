/*
 * Each run toggles the host's current-time view between visible and invisible, then flips the
 * host's loading flag so that the next run does the opposite.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122819BlinkRunnable implements Runnable
{

	final Audio122819 host;

	Audio122819BlinkRunnable( Audio122819 system )
	{
		super( );
		host = system;
	}
	
	@Override
	public final void run( )
	{
		if ( host.timeCurrentView != null )
		{
			if ( host.loading )
			{
				host.timeCurrentView.setVisibility( View.VISIBLE );
			}
			else
			{
				host.timeCurrentView.setVisibility( View.INVISIBLE );
			}
			host.loading = !host.loading;
		}
	}

};
