/*
 * Dialog click listener that resets the activity's track info flag. It holds the activity it was
 * built with and changes nothing else.
 */
package com.CyleRia.RashidElMajid;

import android.content.DialogInterface;

/**
 * Any button clears mShowingTrackInfo. The button pressed is ignored.
 */
final class Audio122787ClearFlagClickListener implements DialogInterface.OnClickListener {

    final Audio122787 activity;
    Audio122787ClearFlagClickListener(Audio122787 _activity) {
        activity = _activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.mShowingTrackInfo = false;
    }
}
