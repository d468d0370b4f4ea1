package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class OnCancelResetListenerCopy implements DialogInterface.OnCancelListener {
    final Audio122780 audio;

    OnCancelResetListenerCopy(Audio122780 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog counts as closing it, the same as a button click.
        audio.showingTrackInfo = false;
    }
}
