/*
 * Three constants with no fields. AlbumScreensTest expects ONE_TRACK after the repeat-single menu
 * item, kept across restarts.
 */
package com.CyleRia.RashidElMajid;

/**
 * What a playlist does at the end of a track or of the list. Stored in preferences by name, so the
 * constant names must not change.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
