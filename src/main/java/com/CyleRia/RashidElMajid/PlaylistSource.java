/*
 * AUTOMATIC is Playlist's default when no source is given.
 */
package com.CyleRia.RashidElMajid;

/**
 * Where a playlist came from: AUTOMATIC for a list a screen builds from its resource arrays.
 */
public enum PlaylistSource {
	AUTOMATIC
}
