/*
 * Any button click on the dialog, whatever its which value, only resets the activity's
 * showingTrackInfo flag to false.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class ClearDialogFlagClickListener implements DialogInterface.OnClickListener {
    final Audio122812 activity;

    ClearDialogFlagClickListener(Audio122812 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
