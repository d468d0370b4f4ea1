/*
 * Reacts only to user drags on Audio122783's seek bar, seeking the service when allowed and
 * updating the time label.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

/**
 * Seeks when the user drags Audio122783's seek bar while the service plays this playlist; the
 * time label follows the drag either way.
 */
final class Audio122783SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio122783 activity;

	Audio122783SeekBarListener(final Audio122783 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Progress set by code arrives with fromUser false, so periodic seek bar updates never
		// cause a seek.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	/**
	 * Touch start and stop need no handling; all work happens per progress change.
	 */
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
