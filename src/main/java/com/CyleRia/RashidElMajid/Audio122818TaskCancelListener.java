/*
 * Handles cancellation of dialog 3 by stopping the host's pending track info task and clearing the
 * pending item and task before removing the dialog.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122818TaskCancelListener implements DialogInterface.OnCancelListener
{

	final Audio122818 host;

	Audio122818TaskCancelListener( Audio122818 system )
	{
		super( );
		host = system;
	}
	
	@Override
	public final void onCancel( DialogInterface dialog )
	{
		// Without a pending task the cancel is ignored and dialog 3 stays; otherwise the task is
		// interrupted and the info reset.
		if ( host.pendingTask != null )
		{
			// pendingTask is nulled right after cancel, so a second cancel event finds it null and
			// does nothing.
			host.pendingTask.cancel( true );
			host.pendingItem = null;
			host.pendingTask = null;
			host.removeDialog( 3 );
		}
	}
};
