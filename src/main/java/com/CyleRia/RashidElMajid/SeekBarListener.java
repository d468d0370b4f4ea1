/*
 * Acts only on changes the user makes while the service exists. It seeks only when a playlist is
 * playing, but it updates the time label with the dragged position either way.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio122776 audio;
	SeekBarListener(final Audio122776 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// setProgress calls from code, such as those in ProgressUpdateRunnable, report fromUser as
		// false, so they never cause a seek.
		if (fromUser && this.audio.audioService != null) {
			if (this.audio.isPlayingPlaylist()) this.audio.audioService.seekTo(progress);
			this.audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		// Do nothing
	}
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		// Do nothing
	}
}
