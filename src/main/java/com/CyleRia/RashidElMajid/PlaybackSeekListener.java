/*
 * Seeks the service of an Audio122787 owner when the user drags the seek bar, but only while the
 * owner's own playlist is playing; progress set by code or made with no service is ignored.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {

	Audio122787 owner;

	PlaybackSeekListener(Audio122787 owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && owner.mAudioService != null) {
			if (owner.isPlayingPlaylist()) {
				owner.mAudioService.seekTo(progress);
			}
			// The time text is updated even when another playlist is playing.
			owner.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}

}
