/*
 * Forwards user drags on Audio122814's seek bar to the audio service and to the time label.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122814SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	Audio122814SeekBarListener(Audio122814 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags act here, so setProgress calls from the progress updater are ignored.
		if ((fromUser) && (activity.audioService != null)) {
			// The label follows the drag even when no playlist is playing, but the service seeks
			// only when one is.
			if (activity.isPlayingPlaylist()) {
				// progress is passed to seekTo as it is, with no scaling.
				activity.audioService.seekTo(progress);
			}

			activity.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	/**
	 * The start and stop of a touch need no handling; all the work happens on each progress
	 * change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	final Audio122814 activity;
}
