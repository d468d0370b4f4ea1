/*
 * RemoteMetadataTask calls it on the main thread, once for each task that finishes without being
 * cancelled.
 */
package com.CyleRia.RashidElMajid;

/**
 * Receives the tags read from a track's file (TrackInfo.empty() when they could not be read).
 */
public interface TrackInfoListener {
	void onTrackInfo(TrackInfo info);
}
