/*
 * Two orders; for SHUFFLE, Playlist maps positions through a shuffled sequence.
 */
package com.CyleRia.RashidElMajid;

/**
 * Order in which a playlist plays its tracks. Stored in preferences by name, so the constant names
 * must not change.
 */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
