package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class SecondaryCancelClick implements DialogInterface.OnClickListener {
    final Audio122830 player;
    SecondaryCancelClick(Audio122830 player) { this.player = player; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Pairs with SecondaryDismissListener for the button path.
        player.showingTrackInfo = false;
    }
}
