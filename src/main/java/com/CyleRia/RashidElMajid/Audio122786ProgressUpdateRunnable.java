/*
 * Updates the owner's seek bar and time text from the audio service's play position, and schedules
 * itself again on the seek bar while playback continues.
 */
package com.CyleRia.RashidElMajid;

final class Audio122786ProgressUpdateRunnable implements Runnable {

	Audio122786 owner;

	Audio122786ProgressUpdateRunnable(Audio122786 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Without an audio service nothing is drawn and the loop also ends.
		if (owner.audioService != null) {
			// Without a seek bar, returns without reposting, which ends the loop.
			if (owner.seekBar == null) {
				return;
			}

			int progress = owner.audioService.getPosition();
			// A position of -1 is still written to the bar, but the text shows 0:00.
			if (progress != -1) {
				owner.seekBar.setProgress(progress);
				owner.setTimeText(TimeFormatter.format(progress));
			} else {
				owner.seekBar.setProgress(progress);
				owner.setTimeText("0:00");
			}
			// Reposts itself every 1000 ms only while playing. Once playback stops, nothing
			// reposts it.
			if (owner.audioService.isPlaying()) {
				// It posts owner.progressRunnable rather than this, so the loop continues only
				// through whatever that field holds.
				owner.seekBar.postDelayed(owner.progressRunnable, 1000);
			}
		}
	}
}
