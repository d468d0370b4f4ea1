/*
 * Clears the activity's showingTrackInfo flag when the dialog this is attached to is cancelled,
 * for example with the back button.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class Audio122816CancelListener implements DialogInterface.OnCancelListener {
    final Audio122816 activity;

    Audio122816CancelListener(Audio122816 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
