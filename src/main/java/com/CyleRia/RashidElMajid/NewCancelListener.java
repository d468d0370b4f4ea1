package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Marks the info dialog as no longer shown when it is cancelled.
 */
final class NewCancelListener implements DialogInterface.OnCancelListener {
    final Audio122833 activity;

    NewCancelListener(final Audio122833 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
