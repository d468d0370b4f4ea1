/*
 * A click on any dialog button, whatever its index n, sets Audio122788's showingTrackInfo back to
 * false, as cancelling does.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class ClearLoadingOnClick implements DialogInterface.OnClickListener {
    final Audio122788 activity;

    ClearLoadingOnClick(final Audio122788 audio122788) {
        this.activity = audio122788;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
