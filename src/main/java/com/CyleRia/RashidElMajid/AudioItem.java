/*
 * Value type for a playlist track. Every field is final, and null arguments become empty strings
 * or ASSET, so getters never return null. It also decides which tracks may be cached or shared by
 * address and when two items count as the same. Parceling writes the seven fields in constructor
 * order.
 */
package com.CyleRia.RashidElMajid;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its title and description as listed, where it is (uri) and what kind of
 * track it is. Artist, album and year are known only for tracks a saved playlist describes;
 * otherwise they are empty. Immutable; Parcelable so screens can keep it in their saved state.
 */
public final class AudioItem implements Parcelable {
	/**
	 * Shared sentinel with empty title, description and uri and type ASSET. isSameItem matches any
	 * item with those four values against it.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", StreamType.ASSET);

	private final String title;
	private final String description;
	private final String uri;
	private final StreamType type;
	private final String artist;
	private final String album;
	private final String year;

	public AudioItem(String title, String description, String uri, StreamType type) {
		// The short form leaves artist, album and year empty.
		this(title, description, uri, type, "", "", "");
	}

	public AudioItem(String title, String description, String uri, StreamType type, String artist,
			String album, String year) {
		this.title = title != null ? title : "";
		this.description = description != null ? description : "";
		this.uri = uri != null ? uri : "";
		this.type = type != null ? type : StreamType.ASSET;
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.year = year != null ? year : "";
	}

	/** The one item that stands for "no item"; compare with isSameItem or ==. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * True when both items are non-null and describe the same track: same uri, type, title and
	 * description. A track whose title changed is found again by its uri (Playlist.indexOfUri).
	 */
	public static boolean isSameItem(AudioItem a, AudioItem b) {
		if (a == null || b == null)
			return false;
		if (a == b)
			return true;
		// Artist, album and year are not compared, so items that differ only there count as the
		// same.
		return a.type == b.type && a.uri.equals(b.uri) && a.title.equals(b.title)
				&& a.description.equals(b.description);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/** Asset name (relative to the playlist folder), device path or URL, as the type says. */
	public String getUri() {
		return uri;
	}

	public StreamType getTrackType() {
		return type;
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

	public boolean isAsset() {
		return type == StreamType.ASSET;
	}

	/** Only an audio file on the web can be saved to the offline cache. */
	public boolean isCacheable() {
		// A URL item with an empty uri is not cacheable; the type alone is not enough.
		return type == StreamType.URL && uri.length() > 0;
	}

	/** Web tracks are shared with their address; assets and device files by their title only. */
	public boolean shouldShareUri() {
		// A non-local item with an empty uri is shared by title, like a local one.
		return !type.isLocal() && uri.length() > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(description);
		out.writeString(uri);
		// The type is written by enum name, and createFromParcel reads it back with valueOf, which
		// throws IllegalArgumentException for a name that is not a StreamType constant.
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			String title = in.readString();
			String description = in.readString();
			String uri = in.readString();
			StreamType type = StreamType.valueOf(in.readString());
			// Java evaluates arguments left to right, so these three reads come back as artist,
			// album and year, the order they were written.
			return new AudioItem(title, description, uri, type, in.readString(), in.readString(),
					in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
