/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked, ignoring which button.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DialogClickReset implements DialogInterface.OnClickListener {
    final Audio122784 activity;

    DialogClickReset(Audio122784 audio122784) {
        this.activity = audio122784;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
