/*
 * A mutable builder whose setters each replace one field and return this, so RemoteMetadataTask
 * can chain retriever results straight through. Every field starts as "", so an unset tag and a
 * null one both end up as "". build() copies the current values into a new TrackInfo and can be
 * called again after more setters.
 */
package com.CyleRia.RashidElMajid;

/**
 * Collects the tags of an audio file for a TrackInfo; a null tag is kept as "".
 */
public final class TrackInfoBuilder {
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";
	private String genre = "";

	public TrackInfoBuilder setTitle(String title) {
		this.title = title != null ? title : "";
		return this;
	}

	public TrackInfoBuilder setArtist(String artist) {
		this.artist = artist != null ? artist : "";
		return this;
	}

	public TrackInfoBuilder setAlbum(String album) {
		this.album = album != null ? album : "";
		return this;
	}

	public TrackInfoBuilder setYear(String year) {
		this.year = year != null ? year : "";
		return this;
	}

	public TrackInfoBuilder setDuration(String duration) {
		this.duration = duration != null ? duration : "";
		return this;
	}

	public TrackInfoBuilder setGenre(String genre) {
		this.genre = genre != null ? genre : "";
		return this;
	}

	public TrackInfo build() {
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
