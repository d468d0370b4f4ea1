/*
 * Turns the audio service's broadcasts into updates of the list activity's player controls. State
 * changes reset or resume the seek bar, the time labels, the play/pause buttons and the blinking
 * time label. Position broadcasts move the seek bar, and text or error broadcasts set the title
 * line. Every broadcast is ignored unless isPlayingPlaylist() says the service plays this
 * activity's own playlist, so playback of another list never touches these controls. The activity
 * creates and registers this receiver in onStart and unregisters it in onStop, so callbacks only
 * arrive between those two calls.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio122825$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields this receiver reads and writes; it is fixed at construction
     * and never replaced.
     */
    final Audio122825 activity;

    public Audio122825$AudioServiceReceiver(Audio122825 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Maps the STATE extra to a PlayerState, or to null for a missing or unknown name, so that
     * onReceive can drop a bad broadcast instead of throwing. For example, "Playing" gives
     * PlayerState.Playing, while "playing" gives null because Enum.valueOf is case-sensitive and
     * its IllegalArgumentException is caught here.
     */
    private static PlayerState parseState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra;
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED".equals(action)) {
                stringExtra = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.STATE");
                intent.getIntExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                PlayerState state = parseState(stringExtra);
                if (state == null) {
                    return;
                }
                switch (state) {
                    // Stopped: onStop clears the seekBar field, so the view is looked up again
                    // before its progress is reset to 0 and the time label shows 0:00.
                    case Stopped:
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeCurrent("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        // The blinker is stopped and the time label is forced visible, so the
                        // label does not stay in whatever visibility the paused-state blinking
                        // last left it.
                        if (!(this.activity.timeBlinker == null || this.activity.timeCurrent == null)) {
                            this.activity.timeBlinker.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track text, so
                        // that message survives a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // Playing: updateSeekBar reloads the maximum, position and time labels, and it
                    // schedules positionUpdater when the service reports it is playing.
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (!(this.activity.timeBlinker == null || this.activity.timeCurrent == null)) {
                            this.activity.timeBlinker.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused: the play button shows again and the current-time label starts
                    // blinking until the next Stopped, Playing or Preparing state stops it.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.timeBlinker != null) {
                            this.activity.timeBlinker.start();
                        }
                        break;
                    // Preparing: the title comes from the service's now-playing text, and the
                    // pause button is shown while the new track loads. The progress and the
                    // current time start again from zero.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (!(this.activity.timeBlinker == null || this.activity.timeCurrent == null)) {
                            this.activity.timeBlinker.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeCurrent("0:00");
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every recognised state, so that the adapter's rows
                // match the new player state.
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED".equals(action)) {
                // Nothing is updated while seekBar is null, for example after onStop cleared it.
                // In that case even the time label stays as it is. A missing position extra counts
                // as 0, which shows as 0:00.
                if (this.activity.seekBar != null) {
                    int intExtra = intent.getIntExtra("com.CyleRia.RashidElMajid.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(intExtra);
                    this.activity.setTimeCurrent(TimeFormatter.format(intExtra));
                }
            } else if ("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                stringExtra = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A real text is replaced by ""
                // when the service is stopped and the title is not already the no-track string, so
                // a stopped player keeps a blank title instead of the old track name.
                if (stringExtra == null || stringExtra.length() == 0) {
                    stringExtra = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    stringExtra = "";
                }
                this.activity.setTrackTitle(stringExtra);
            } else if ("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED".equals(action)) {
            } else {
                // An error message replaces the title. A broadcast without a message leaves the
                // title as it was.
                if ("com.CyleRia.RashidElMajid.broadcast.ERROR".equals(action)) {
                    String stringExtra2 = intent.getStringExtra("com.CyleRia.RashidElMajid.extra.ERROR_MESSAGE");
                    if (stringExtra2 != null) {
                        this.activity.setTrackTitle(stringExtra2);
                    }
                }
            }
        }
    }
}
