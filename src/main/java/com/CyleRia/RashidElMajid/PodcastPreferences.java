/*
 * Reads the saved player type name from the app's default shared preferences and turns it into a
 * PlayerType constant, so callers always get one and never null.
 */
package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback preferences.
 */
final class PodcastPreferences {
	/** Name of the player type preference: a PlayerType constant's name. */
	static final String PLAYER_TYPE_KEY = "player_type";

	private PodcastPreferences() {
	}

	/** The player type the preferences hold; STREAM when none or an unknown one is set. */
	static PlayerType getPlayerType(final Context context) {
		final String name = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PLAYER_TYPE_KEY, PlayerType.STREAM.name());
		try {
			// valueOf matches names exactly and with case, so a stored "stream" in lower case
			// throws IllegalArgumentException and falls back to STREAM, as an absent key does.
			return PlayerType.valueOf(name);
		} catch (final IllegalArgumentException e) {
			return PlayerType.STREAM;
		}
	}
}
