/*
 * Phases of loading, expanding and saving, each with its outcomes; UNKNOWN comes first.
 */
package com.CyleRia.RashidElMajid;

/**
 * Status of a playlist manager, kept in its shared preferences and sent in its broadcasts by name.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
