/*
 * Copies the audio service's position into the seek bar and time label, then reposts the
 * activity's positionUpdater on the seek bar one second later while playback continues.
 */
package com.CyleRia.RashidElMajid;

final class Audio122826ProgressUpdater implements Runnable {
	final Audio122826 activity;

	Audio122826ProgressUpdater(Audio122826 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Without a service or a seek bar nothing is updated and nothing is reposted, so the
		// update loop ends here.
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				//get the position of the current item and update the controls
				int position = this.activity.audioService.getPosition();
				// A -1 position is still passed to the seek bar; only the label falls back to
				// 0:00.
				if (position != -1) {
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent(TimeFormatter.format(position));
				}
				else {
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent("0:00");
				}

				// Reposted only while playing; once playback stops, something else must post it
				// again.
				if (this.activity.audioService.isPlaying()) {
					// The delay is in milliseconds, the unit postDelayed takes.
					final long checkDelay = 1000; //check every second
					this.activity.seekBar.postDelayed(this.activity.positionUpdater, checkDelay);
				}
			}
		}
	}
}
