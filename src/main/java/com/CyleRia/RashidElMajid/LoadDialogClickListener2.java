package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Resets the showingTrackInfo flag when a dialog button is clicked */
final class LoadDialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio122824 activity;
    LoadDialogClickListener2(Audio122824 activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The id is ignored: any button clears the flag, as cancelling does.
        activity.showingTrackInfo = false;
    }
}
