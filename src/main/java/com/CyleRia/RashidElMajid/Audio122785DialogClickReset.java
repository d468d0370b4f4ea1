/*
 * Resets the activity's showingTrackInfo flag when a dialog button is pressed, matching the cancel
 * listener, which does the same on cancel.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122785DialogClickReset implements DialogInterface.OnClickListener {
    final Audio122785 activity;

    Audio122785DialogClickReset(Audio122785 audio122785) {
        this.activity = audio122785;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, because the value of which is not checked.
        this.activity.showingTrackInfo = false;
    }
}
