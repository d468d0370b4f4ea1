/*
 * A plain enum with no fields; callers compare the two constants directly.
 */
package com.CyleRia.RashidElMajid;

/**
 * Why a playlist moves on: MANUAL when the user asks for the next track, AUTOMATIC when the current
 * track has ended (then RepeatMode.ONE_TRACK plays the same track again).
 */
public enum AdvanceMode {
	MANUAL, AUTOMATIC
}
