/*
 * Copies the service's playback position into Audio122783's seek bar and time label, and reposts
 * seekUpdater while playback continues, forming a once-a-second loop.
 */
package com.CyleRia.RashidElMajid;

/**
 * Moves Audio122783's seek bar and current time to the service's position, and runs again a
 * second later while the service plays.
 */
final class Audio122783SeekUpdateRunnable implements Runnable {
	final Audio122783 activity;

	Audio122783SeekUpdateRunnable(final Audio122783 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Without a service or a seek bar the loop ends, because nothing posts it again.
		if (activity.audioService != null && activity.seekBar != null) {
			final int position = activity.audioService.getPosition();

			// -1 means no position; it shows as 0:00.
			if (position != -1) {
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			} else {
				activity.seekBar.setProgress(0);
				activity.setCurrentTime("0:00");
			}
			// Once playback stops or pauses nothing is posted, which ends the loop. The post uses
			// activity.seekUpdater, not this object, so the loop continues only through that
			// field.
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
		}
	}
}
