/*
 * When the dialog is cancelled by the back key or a touch outside, the activity no longer counts
 * track info as showing.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Resets the showingTrackInfo flag when the dialog is cancelled */
final class Audio122824LoadDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio122824 activity;
    Audio122824LoadDialogCancelListener(Audio122824 activity) { this.activity = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling does not fire click listeners, so the flag is cleared here too.
        activity.showingTrackInfo = false;
    }
}
