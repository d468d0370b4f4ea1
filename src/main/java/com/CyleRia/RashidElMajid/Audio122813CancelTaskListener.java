/*
 * Cleans up after the dialog it listens to is cancelled: it does nothing when no loader is set,
 * otherwise it cancels the loader with true, drops the loader and pending item, and removes dialog
 * 3.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122813CancelTaskListener implements DialogInterface.OnCancelListener {
	Audio122813CancelTaskListener(Audio122813 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
	    if (activity.trackInfoLoader != null){
	      activity.trackInfoLoader.cancel(true);
	      activity.trackInfoLoader = null;
	      activity.pendingTrackInfoItem = null;
	      activity.removeDialog(3);
	    }
	  }
	final Audio122813 activity;
}
