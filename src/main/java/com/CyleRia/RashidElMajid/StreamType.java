/*
 * Each constant carries the lower-case word used in resource strings. parse normalises its input
 * the same way, scans values() in declaration order and returns the first match or ASSET. The
 * three predicates sort the kinds: isLocal is true for ASSET and FILE, isLiveStream only for
 * STREAM, and isExpandable only for PLAYLIST. URL matches none of them.
 */
package com.CyleRia.RashidElMajid;

import java.util.Locale;

/**
 * Kind of a track, as the AudioNNNNNN_track_types resource strings name it: "asset" (a file in the
 * assets under the playlist folder), "file" (a path on the device), "url" (an audio file on the
 * web), "stream" (a live stream) or "playlist" (a .m3u/.pls list on the web, replaced by its
 * entries when the playlist is expanded).
 */
public enum StreamType {
	ASSET("asset"), FILE("file"), URL("url"), STREAM("stream"), PLAYLIST("playlist");

	private final String resourceName;

	private StreamType(String resourceName) {
		this.resourceName = resourceName;
	}

	/**
	 * Reads a track type string, ignoring case and surrounding blanks. A null or unknown string
	 * counts as an asset.
	 */
	public static StreamType parse(String text) {
		if (text != null) {
			// Locale.US keeps lower-casing the same on every device; under a Turkish locale "FILE"
			// would lower-case to a dotless i and fail to match "file".
			String name = text.trim().toLowerCase(Locale.US);
			for (StreamType type : values())
				if (type.resourceName.equals(name))
					return type;
		}
		// For example, "  Stream " parses to STREAM, while "mp3" or null gives ASSET.
		return ASSET;
	}

	/** A live stream has no end and no file: it is never cached or used as a ringtone. */
	public boolean isLiveStream() {
		return this == STREAM;
	}

	/** Assets and device files are played from where they are. */
	public boolean isLocal() {
		return this == ASSET || this == FILE;
	}

	/** A playlist URL that the playlist manager replaces by its entries. */
	public boolean isExpandable() {
		return this == PLAYLIST;
	}
}
