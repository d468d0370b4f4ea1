/*
 * Click callback for the track info dialog that only resets the activity's showingTrackInfo flag.
 * It neither dismisses nor removes the dialog itself.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Any button in the info dialog clears showingTrackInfo, whatever its index.
 */
final class Audio122833DialogClickListener implements DialogInterface.OnClickListener {
    final Audio122833 activity;

    Audio122833DialogClickListener(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
