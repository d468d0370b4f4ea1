package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked
 */
final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final Audio122781 activity;

    ClearFlagClickListener(Audio122781 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, whatever its which value; the dialog itself is not removed
        // here.
        activity.showingTrackInfo = false;
    }
}
