/*
 * Only changes made by the user are acted on, so setProgress calls from the progress updates never
 * cause a seek back into the service. The progress value goes straight to seekTo and to the time
 * formatter, so the bar works in the same unit as the service's position and duration. Touch start
 * and stop need no handling.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/**
 * Seeks when the user drags Audio122815's seek bar. The service seeks only while it plays this
 * screen's playlist; the time label follows the thumb either way.
 */
final class Audio122815SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio122815 activity;

	Audio122815SeekBarListener(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// A drag before the service connects changes neither the playback position nor the label.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// The label updates even when the seek was skipped, so it shows the thumb position
			// rather than the playing position.
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
