/*
 * Immutable holder of six tag strings. The package-private constructor leaves TrackInfoBuilder as
 * the way to make one, and the builder's null-to-empty rule is what keeps every tag non-null.
 * EMPTY is built once with all tags empty and shared by every empty() call.
 */
package com.CyleRia.RashidElMajid;

/**
 * Tags read from an audio file (title, artist, album, year, duration, genre). Missing tags are "".
 * Made by TrackInfoBuilder.
 */
public final class TrackInfo {
	private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/** Info with every tag empty, for a file that could not be read. */
	public static TrackInfo empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
