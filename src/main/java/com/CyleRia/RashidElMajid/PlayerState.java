/*
 * Four states; Stopped is the initial state of a new Playlist.
 */
package com.CyleRia.RashidElMajid;

/**
 * State of the player as the service reports it and as a playlist remembers it. Stored in
 * preferences by name.
 */
public enum PlayerState {
	Preparing, Stopped, Playing, Paused
}
