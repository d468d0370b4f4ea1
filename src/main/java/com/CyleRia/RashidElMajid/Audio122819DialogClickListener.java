/*
 * Clears the host's showingTrackInfo flag when any dialog button is clicked; the button index is
 * ignored.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122819DialogClickListener implements
		DialogInterface.OnClickListener
{

	final Audio122819 host;

	Audio122819DialogClickListener( Audio122819 system )
	{
		super( );
		host = system;
	}

	@Override
	public final void onClick( DialogInterface dialogInterface , int i )
	{
		host.showingTrackInfo = false;
	}

}
