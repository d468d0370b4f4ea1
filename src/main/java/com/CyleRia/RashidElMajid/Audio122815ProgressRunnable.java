/*
 * Reads the service position once per run and reposts itself on the seek bar every second, only
 * while the service reports playing. Updates therefore stop on their own after a pause or stop and
 * must be posted again to resume. Nothing happens until both a service and a seek bar exist.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows the playback position on Audio122815's seek bar and time label, and runs again one
 * second later while the service plays.
 */
final class Audio122815ProgressRunnable implements Runnable {
	final Audio122815 activity;

	Audio122815ProgressRunnable(Audio122815 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null && activity.seekBar != null) {
			// getPosition returns -1 when nothing is prepared, which is why the label below checks
			// for that value.
			int position = activity.audioService.getPosition();
			// -1 (nothing prepared) still goes to the bar, which clamps it to 0; the label shows 0:00.
			activity.seekBar.setProgress(position);
			activity.setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
			if (activity.audioService.isPlaying()) {
				// The delay is in milliseconds, so one refresh per second, and the repost goes
				// through the activity's progressUpdater field.
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			}
		}
	}
}
