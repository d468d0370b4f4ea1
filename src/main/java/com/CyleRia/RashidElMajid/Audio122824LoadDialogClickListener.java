/*
 * One instance can serve every button of a dialog, because each button leads to the same result.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/** Resets the showingTrackInfo flag when a dialog button is clicked */
final class Audio122824LoadDialogClickListener implements DialogInterface.OnClickListener {
    final Audio122824 activity;
    Audio122824LoadDialogClickListener(Audio122824 activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The id is ignored: any button clears the flag, as cancelling does.
        activity.showingTrackInfo = false;
    }
}
