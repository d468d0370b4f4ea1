/*
 * Scrolls one captured ScrollView to the host's trackInfoScrollY, reading the field when run so
 * the value at that moment counts, not the one at construction.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

final class Audio122818ScrollRunnable implements Runnable
{

	final ScrollView scrollView;
	
	final Audio122818 host;

	Audio122818ScrollRunnable( Audio122818 system , ScrollView sv )
	{
		super( );
		host = system;
		scrollView = sv;
	}
	
	@Override
	public final void run( )
	{
		// Restores the saved vertical offset, and the horizontal offset is always reset to 0.
		scrollView.scrollTo( 0 , host.trackInfoScrollY );
	}
}
