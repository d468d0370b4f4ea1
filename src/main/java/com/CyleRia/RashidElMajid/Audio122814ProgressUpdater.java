/*
 * Copies the service's playback position into the seek bar and the current-time label, then posts
 * activity.progressUpdater again one second later while the service is playing.
 */
package com.CyleRia.RashidElMajid;

final class Audio122814ProgressUpdater implements Runnable {

	Audio122814ProgressUpdater(Audio122814 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int currentPos = activity.audioService.getPosition();
				// A position of -1 reaches the seek bar unchanged, but the label shows 0:00.
				if (currentPos != -1) {
					activity.seekBar.setProgress(currentPos);
					activity.setTimeCurrent(TimeFormatter
							.format(currentPos));
				} else {
					activity.seekBar.setProgress(currentPos);
					activity.setTimeCurrent("0:00");
				}
				// Once the service is not playing, no further update is posted from here.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(
							activity.progressUpdater, 1000);
				}
			}
		}
	}

	final Audio122814 activity;
}
