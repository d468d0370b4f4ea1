/*
 * Resets the activity's showingTrackInfo flag on a button press, pairing with the cancel listener
 * that covers back and outside touches.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122828DialogClickListener implements DialogInterface.OnClickListener {

    final Audio122828 activity;

    Audio122828DialogClickListener(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // Clears the flag for any button; the button index is ignored.
        activity.showingTrackInfo = false;
    }
}
