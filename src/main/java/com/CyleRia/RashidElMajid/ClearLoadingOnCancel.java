/*
 * Cancelling the dialog sets Audio122788's showingTrackInfo back to false, undoing what
 * ShowTrackInfoTask sets when it opens dialog 2.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

final class ClearLoadingOnCancel implements DialogInterface.OnCancelListener {
    final Audio122788 activity;

    ClearLoadingOnCancel(final Audio122788 audio122788) {
        this.activity = audio122788;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
