/*
 * Updates the seek bar and the current-time label from the service position. It reposts itself
 * every second only while the service is playing, so updates stop once playback stops.
 */
package com.CyleRia.RashidElMajid;

final class ProgressUpdateRunnable implements Runnable {
	final Audio122776 audio;

	ProgressUpdateRunnable(final Audio122776 activity) {
		this.audio = activity;
	}

	@Override
	public final void run() {
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				final int current = this.audio.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the label shows 0:00
				// instead of a formatted time.
				if (current != -1) {
					this.audio.seekBar.setProgress(current);

					this.audio.setTimeCurrent(TimeFormatter.format(current));
				} else {
					this.audio.seekBar.setProgress(current);

					this.audio.setTimeCurrent("0:00");
				}
				// Do not repeat if the service is not playing anything
				if (this.audio.audioService.isPlaying()) this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L /* 1 sec */);
			}
		}
	}
}
