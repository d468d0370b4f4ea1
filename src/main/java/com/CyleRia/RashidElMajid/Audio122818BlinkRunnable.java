/*
 * Toggles the visibility of the host's current-time label on each run, using the host's loading
 * flag as the blink phase; it does nothing while the label is null and never reposts itself.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122818BlinkRunnable implements Runnable
{

	final Audio122818 host;

	Audio122818BlinkRunnable( Audio122818 system )
	{
		super( );
		host = system;
	}
	
	@Override
	public final void run( )
	{
		// Each run flips both visibility and loading, so successive runs alternate the label
		// between shown and hidden.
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
			// Example: with loading true the label is shown and loading becomes false, so the next
			// run hides it.
			host.loading = !host.loading;
		}
	}

};
