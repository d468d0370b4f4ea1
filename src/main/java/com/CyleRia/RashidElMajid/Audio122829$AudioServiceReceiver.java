/*
 * Translates AudioService broadcasts into changes to the playlist activity's controls.
 * STATE_CHANGED sets the play and pause buttons, seek bar, time label, progress indicator and
 * title for each PlayerState. POSITION_CHANGED moves the bar and the label, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the title text. Every branch is skipped unless
 * isPlaylistPlaying holds, and the receiver is registered only between onStart and onStop, so it
 * never touches a stopped activity's views.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Class to handle broadcasts from the audio service.
 */
public class Audio122829$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Fixed at construction. onStart creates a new receiver after each onStop.
     */
    final Audio122829 activity;

	/**
	 * Registered in the activity's onStart and unregistered in its onStop, so onReceive runs only
	 * while the activity is started.
	 */
	public Audio122829$AudioServiceReceiver(Audio122829 activity) {
        super();
        this.activity = activity;
    }
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are ignored unless the service is playing this activity's playlist, so state
        // from another playlist never changes these controls.
        if (this.activity.isPlaylistPlaying()) {
            if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
                String typeString = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
                intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                // STATE must be a PlayerState constant name. valueOf throws on a null or unknown
                // name.
                PlayerState state = PlayerState.valueOf(typeString);
                // Each handled state ends with the row redraw below.
                switch (state) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            // The title is taken from the service as soon as preparation starts.
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        // Preparing already shows the pause button before audio plays, because
                        // updatePlayPauseButtons only checks that this playlist is in the service.
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressIndicator != null) {
                            if (this.activity.currentTimeView != null) {
                                // Blinking stops only when the time view has been found, because
                                // that view is made visible right afterwards.
                                this.activity.progressIndicator.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (this.activity.seekBar != null) {
                            // A new track starts from 0 on both the bar and the label.
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Looked up again because onStop clears the cached seek bar.
                        if (this.activity.seekBar == null) {
                            // The found bar is stored back into the field, so later position
                            // broadcasts use it.
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        // false shows the play button and hides pause.
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressIndicator != null) {
                            if (this.activity.currentTimeView != null) {
                                this.activity.progressIndicator.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Clear the status text unless it is the no-track text.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            // Example: a title showing the last track's text becomes empty, while
                            // the no_track text is kept.
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar rereads duration and position, sets the maximum and
                        // restarts the one-second updater.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.progressIndicator != null) {
                            if (this.activity.currentTimeView != null) {
                                this.activity.progressIndicator.stop();
                                this.activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.progressIndicator != null) {
                            // Only Paused starts the indicator, and unlike the other states it
                            // does not depend on the time view.
                            this.activity.progressIndicator.start();
                        }
                        break;
                }
                // Rows are redrawn after every state broadcast.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // SEEK_POSITION defaults to 0 when absent. One value drives both the bar and
                    // the label.
                    int progress = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setCurrentTimeText(TimeFormatter.format(progress));
                }
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track text.
                if (message != null && message.length() != 0) {
                    // Clear the text if the service has stopped and the status is not the no-track text.
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                        && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        // Example: a Stopped service sends Song while the title shows old text, so
                        // the title is cleared. If the title already shows no_track, Song replaces
                        // it.
                        message = "";
                    }
                }
                else {
                    // An empty or missing text shows no_track whatever the player state.
                    message = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(message);
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
                String description = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
                if (description != null) {
                    // A missing description leaves the title unchanged.
                    this.activity.setTrackTitle(description);
                }
            }
        }
    }

}
