/*
 * Dialog button listener that only resets Audio122791's showingTrackInfo flag. The pressed button
 * (which) is ignored, so every button has the same effect.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122791ClearFlagClickListener implements DialogInterface.OnClickListener {
    final Audio122791 activity;

    Audio122791ClearFlagClickListener(Audio122791 activity) {
        this.activity = activity;
    }

    /**
     * Clears showingTrackInfo when a dialog button is pressed; cancelling is handled by a separate
     * listener.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
