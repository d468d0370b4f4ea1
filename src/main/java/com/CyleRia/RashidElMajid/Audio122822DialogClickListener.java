/*
 * Button handler that pairs with Audio122822DialogCancelListener, so every way the dialog closes
 * leaves showingTrackInfo false.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Any button clears the showing flag; which button is ignored.
 */
final class Audio122822DialogClickListener
implements android.content.DialogInterface.OnClickListener {
    Audio122822DialogClickListener(Audio122822 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }

    final Audio122822 activity;
}
