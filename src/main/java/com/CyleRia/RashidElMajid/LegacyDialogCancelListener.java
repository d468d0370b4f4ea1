package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Does nothing when no trackInfoTask exists. The task reference is not cleared here.
 */
final class LegacyDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio122832 activity;

    LegacyDialogCancelListener(final Audio122832 a) {
        super();
        this.activity = a;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            // true lets AsyncTask interrupt a running worker, not only skip one that has not
            // started.
            this.activity.trackInfoTask.cancel(true);
            Audio122832.access$5300(this.activity);
            Audio122832.access$5000(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
