/*
 * Cancel callback for the track info dialog that clears the activity's showingTrackInfo flag, the
 * same reset that Audio122833DialogClickListener makes for a button press.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Marks the info dialog as no longer shown when it is cancelled.
 */
final class Audio122833CancelListener implements DialogInterface.OnCancelListener {
    final Audio122833 activity;

    Audio122833CancelListener(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
