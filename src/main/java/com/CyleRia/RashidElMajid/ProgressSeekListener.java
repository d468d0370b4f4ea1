/*
 * Handles user drags on the seek bar of an Audio122786 owner: the service seeks only while this
 * owner's playlist plays, and progress set by code or with no service bound does nothing.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	Audio122786 owner;

	ProgressSeekListener(Audio122786 owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && owner.audioService != null) {
			if (owner.isPlayingPlaylist()) {
				owner.audioService.seekTo(progress);
			}
			// The time text follows the thumb even when another playlist is playing.
			owner.setTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
