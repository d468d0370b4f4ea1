/*
 * Holds the Audio122787 it was built with and, when its dialog is cancelled, changes only that
 * activity's track-info flag.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears mShowingTrackInfo.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {

    final Audio122787 activity;
    LoadCancelListener(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.mShowingTrackInfo = false;
    }
}
