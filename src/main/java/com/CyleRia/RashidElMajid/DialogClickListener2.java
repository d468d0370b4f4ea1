package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Any button clears the showing flag; which button is ignored.
 */
final class DialogClickListener2
implements android.content.DialogInterface.OnClickListener {
    DialogClickListener2(Audio122822 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }

    final Audio122822 activity;
}
