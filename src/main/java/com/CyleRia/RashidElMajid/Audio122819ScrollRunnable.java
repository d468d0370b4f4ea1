/*
 * Scrolls the given ScrollView to the host's saved trackInfoScrollY, with the horizontal offset
 * kept at zero.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122819ScrollRunnable implements Runnable
{

	final ScrollView scrollView;
	
	final Audio122819 host;

	Audio122819ScrollRunnable( Audio122819 system , ScrollView sv )
	{
		super( );
		host = system;
		scrollView = sv;
	}
	
	@Override
	public final void run( )
	{
		scrollView.scrollTo( 0 , host.trackInfoScrollY );
	}
}
