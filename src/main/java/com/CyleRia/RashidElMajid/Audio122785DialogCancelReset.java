/*
 * Resets the activity's showingTrackInfo flag when a dialog is cancelled, for example with the
 * back key, rather than closed by a button.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122785DialogCancelReset implements DialogInterface.OnCancelListener {
    final Audio122785 activity;

    Audio122785DialogCancelReset(Audio122785 audio122785) {
        this.activity = audio122785;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears the flag that was set when dialog 2 was shown.
        this.activity.showingTrackInfo = false;
    }
}
