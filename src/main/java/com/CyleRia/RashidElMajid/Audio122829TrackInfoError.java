/*
 * Failure path of the track info lookup for Audio122829; run as a Runnable, it touches only dialog
 * 3 and a toast, leaving the trackInfo fields and showingTrackInfo unchanged.
 */
package com.CyleRia.RashidElMajid;

import android.widget.Toast;

/**
 * Removes the "getting track info" dialog and shows a toast saying
 * that the track info could not be fetched.
 */
final class Audio122829TrackInfoError implements Runnable {
    final Audio122829 player;
    Audio122829TrackInfoError(Audio122829 player) { this.player = player; }

    @Override
    public final void run() {
        // The progress dialog is removed on failure too, so it does not stay up behind the error
        // toast.
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
