package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {

    final Audio122828 activity;

    DialogCancelListener5(Audio122828 audio) {
        activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Clears the flag when the dialog is dismissed by back or an outside touch.
        activity.showingTrackInfo = false;
    }
}
