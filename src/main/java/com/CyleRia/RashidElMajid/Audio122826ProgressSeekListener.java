/*
 * Relays user drags on the seek bar to the activity's audio service and time label, using progress
 * in the same units that the position updater writes from getPosition.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122826ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio122826 activity;

	Audio122826ProgressSeekListener(Audio122826 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act; the service seeks only when isPlayingPlaylist() is true, but the
		// time label always follows the thumb.
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingPlaylist()) {
				this.activity.audioService.seekTo(progress);
			}
			this.activity.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	/**
	 * Touch start and stop need no action, since onProgressChanged handles every move.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
