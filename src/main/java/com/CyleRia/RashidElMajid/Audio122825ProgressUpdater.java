/*
 * Copies the service's playback position onto the activity's seek bar and current-time label.
 * While the service is playing, it posts the activity's positionUpdater on the seek bar to run one
 * second later, so the polling goes on each second and ends once playback stops. With no service
 * or no seek bar it does nothing.
 */
package com.CyleRia.RashidElMajid;

final class Audio122825ProgressUpdater implements Runnable {
	final Audio122825 activity;

	Audio122825ProgressUpdater(Audio122825 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int position = this.activity.audioService.getPosition();
				// A position of -1 still reaches the seek bar; only the label falls back to 0:00.
				if (position != -1) {
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent(TimeFormatter.format(position));
				}
				else {
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent("0:00");
				}

				// positionUpdater is reposted after 1000 ms only while playing, so polling stops
				// with playback.
				if (this.activity.audioService.isPlaying()) {
					final long checkDelay = 1000;
					this.activity.seekBar.postDelayed(this.activity.positionUpdater, checkDelay);
				}
			}
		}
	}
}
