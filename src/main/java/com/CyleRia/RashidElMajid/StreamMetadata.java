/*
 * An immutable value: every field is final and set once in the constructor, which turns a null
 * song title into "", so getSongTitle never returns null. The class defines no equals, so "no
 * data" is told apart only by identity with the shared EMPTY instance.
 */
package com.CyleRia.RashidElMajid;

/**
 * Status of a shoutcast stream, in the order its 7.html page lists the values: current listeners,
 * stream status (non-zero when the source is on air), peak listeners, max listeners, unique
 * listeners, bitrate and song title.
 */
public final class StreamMetadata {
	/**
	 * A real reading of all zeros and an empty title is a different object, so an == test against
	 * EMPTY still tells it apart.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * The arguments follow the page's order: the values 5,1,9,100,7,128,Song give current 5,
	 * status 1, peak 9, max 100, unique 7, bitrate 128 and title "Song".
	 */
	public StreamMetadata(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle != null ? songTitle : "";
	}

	/** The one instance that means "no stream data"; screens test for it with ==. */
	public static StreamMetadata empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStreamStatus() {
		return streamStatus;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
