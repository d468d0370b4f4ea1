/*
 * Mixes download states with playback states so one STATUS_CHANGE broadcast can carry either;
 * renaming a constant stops a saved name from being read back.
 */
package com.CyleRia.RashidElMajid;

/**
 * State of a cache entry: its download progress, and for the screens whether the track is playing.
 * It travels as the constant's name (STATUS_CHANGE broadcasts, the saved cache file).
 */
public enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
