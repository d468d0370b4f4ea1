/*
 * Clears the activity's showingTrackInfo flag when a button of the dialog this is attached to is
 * clicked.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122816ClickListener implements DialogInterface.OnClickListener {
    final Audio122816 activity;

    Audio122816ClickListener(Audio122816 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
    }
}
