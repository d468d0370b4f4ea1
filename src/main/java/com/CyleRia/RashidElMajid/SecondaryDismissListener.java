package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class SecondaryDismissListener implements DialogInterface.OnCancelListener {
    final Audio122830 player;
    SecondaryDismissListener(Audio122830 player) { this.player = player; }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancel and the button click each clear this flag.
        player.showingTrackInfo = false;
    }
}
