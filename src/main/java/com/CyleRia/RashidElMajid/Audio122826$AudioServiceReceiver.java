/*
 * Turns the service's broadcast actions into calls on the activity. State changes drive the play
 * and pause buttons, the blinking time view, the seek bar and a list redraw. Position changes move
 * the seek bar, and now-playing text and error messages go to the title. Every branch reads and
 * writes fields of the one Audio122826 passed in. The receiver is registered in onStart and
 * unregistered in onStop, so it only runs while the activity is started.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts onto the activity's controls. Every broadcast is ignored unless
 * the service is playing this activity's playlist.
 */
public class Audio122826$AudioServiceReceiver extends BroadcastReceiver {
    final Audio122826 activity;

    public Audio122826$AudioServiceReceiver(final Audio122826 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Null and unknown names give null instead of throwing.
     */
    private static PlayerState parsePlayerState(final String name) {
        if (name == null) {
            return null;
        }
        try {
            // valueOf matches the exact constant name, so the STATE extra must carry the name as
            // written in PlayerState, case included.
            return PlayerState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
            if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
                final int playerTypeOrdinal = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                final PlayerState state = parsePlayerState(stateName);
                // With an unknown state nothing happens, not even the list redraw.
                if (state == null) {
                    return;
                }
                // Switching on an enum needs the non-null state checked above; a null value would
                // throw NullPointerException here.
                switch (state) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            // Preparing copies the service's current now-playing text into the
                            // title, but only while the service reference is set.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Pause is shown during preparation, since updatePlayPauseButtons(true)
                        // shows it whenever this playlist is the service's.
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeBlinker != null && activity.indicator != null) {
                            activity.timeBlinker.stop();
                            activity.indicator.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            // A new track starts at the beginning of the bar and of the time
                            // label.
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        if (activity.seekBar == null) {
                            // Stopped is the only state that looks the seek bar up again when the
                            // field is null, for example after onStop cleared it.
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        // Stopped and Paused both show the play button.
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlinker != null && activity.indicator != null) {
                            activity.timeBlinker.stop();
                            activity.indicator.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared on stop unless it already shows the "no track"
                        // text.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Playing refreshes max, position and total time from the service, and
                        // through updateSeekBar it starts the one-second position polling.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeBlinker != null && activity.indicator != null) {
                            activity.timeBlinker.stop();
                            activity.indicator.setVisibility(View.VISIBLE);
                        }
                        break;
                    // While paused the current time blinks. The other states stop the blinking and
                    // leave the view visible.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.timeBlinker != null) {
                            // Paused only starts the blinker, when one exists; the seek bar and
                            // the title are not touched.
                            activity.timeBlinker.start();
                        }
                        break;
                }
                // Every recognized STATE_CHANGED redraws the list so the row indicators follow the
                // player.
                final BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing extra gives position 0, which moves the bar back to the start.
                    final int pos = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent(TimeFormatter.format(pos));
                }
            } else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
                // An empty text shows "no track". When the player is stopped and the title is not
                // already "no track", the title is cleared instead.
                if (message == null || message.length() == 0) {
                    message = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                            activity.audioService.getState() == PlayerState.Stopped &&
                            activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))
                ) {
                    // Example: text "Song" arrives while the player is stopped and the title reads
                    // something other than "no track": the title becomes empty. The same text
                    // while playing is shown as it is.
                    message = "";
                }
                // setTrackTitle also stores the text in statusText, which the Stopped checks
                // compare against.
                activity.setTrackTitle(message);
            } else if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do on a track change.
                ;
            } else if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
                // An error without a message leaves the title unchanged.
                final String message = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
                if (message != null) {
                    // The error text replaces the title and, through statusText, is saved with the
                    // instance state.
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
