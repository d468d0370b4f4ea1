/*
 * Holds a fixed list of tracks, copied at construction, and the cursor that walks them. moveToNext
 * and moveToPrevious translate between list indexes and play-sequence positions through sequenceAt
 * and positionOf. In SEQUENTIAL order the two are equal; in SHUFFLE order the shuffled array maps
 * one to the other and is rebuilt lazily when missing. The current index is -1 until a move or
 * setCurrentIndex picks a track, and the repeat mode decides what happens at the ends of the
 * sequence.
 */
package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one album screen with the state of playing them: the current track, the play
 * order (with its shuffled sequence), the repeat mode and the player state last seen. Built by
 * PlaylistBuilder. The id is a path like "Audio122776/playlist_..." whose folder part is the asset
 * folder of the tracks. equals is identity: two lists with the same id are the same playlist
 * (isSamePlaylist) but not the same object.
 */
public final class Playlist {
	private static final Random RANDOM = new Random();

	private final String id;
	private final PlaylistSource source;
	private final String owner;
	private final List<AudioItem> items;
	/** Item indexes in shuffled play order; used while the play order is SHUFFLE. */
	private int[] shuffled;
	private PlayOrder playOrder;
	private RepeatMode repeatMode;
	private int currentIndex;
	private PlayerState playerState;

	Playlist(String id, PlaylistSource source, String owner, List<AudioItem> items, PlayOrder playOrder,
			RepeatMode repeatMode) {
		this.id = id != null ? id : "";
		this.source = source != null ? source : PlaylistSource.AUTOMATIC;
		this.owner = owner != null ? owner : "";
		// Copied, so tracks a PlaylistBuilder adds after build() do not change this list; the list
		// is never modified afterwards, which keeps the length of shuffled in step with it.
		this.items = new ArrayList<AudioItem>(items);
		this.playOrder = playOrder != null ? playOrder : PlayOrder.SEQUENTIAL;
		this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
		// Set before the shuffle below, so a new SHUFFLE list has every track shuffled and none
		// pinned first.
		this.currentIndex = -1;
		this.playerState = PlayerState.Stopped;
		if (this.playOrder == PlayOrder.SHUFFLE)
			shuffle();
	}

	/**
	 * True when the resource arrays name a track to expand: a "playlist" type whose file entry is
	 * not empty. Such a list is loaded from its saved file or expanded by the playlist manager
	 * instead of being built straight from the arrays.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesResId);
		String[] files = resources.getStringArray(filesResId);

		// Only indexes present in both arrays are checked; extra entries in the longer array are
		// ignored.
		for (int i = 0; i < types.length && i < files.length; i++)
			if (StreamType.parse(types[i]).isExpandable() && files[i] != null && files[i].trim().length() > 0)
				return true;
		return false;
	}

	/**
	 * Called by the screens before they compare their list with the service's. Lists need no
	 * preparation: comparing them is done by equals (identity) and isSamePlaylist alone.
	 */
	public static void prepareComparison() {
	}

	public String getId() {
		return id;
	}

	/** The id up to its last "/", e.g. "Audio122776"; "" when the id has no folder. */
	public String getFolder() {
		int slash = id.lastIndexOf('/');
		// slash > 0 also treats a leading slash as no folder: "/x" gives "".
		return slash > 0 ? id.substring(0, slash) : "";
	}

	public PlaylistSource getSource() {
		return source;
	}

	/** Class name of the screen that built the list. */
	public String getOwner() {
		return owner;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The track at a list index, or null for an invalid index. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The uri of the track at a list index, or null for an invalid index. */
	public String getItemUri(int index) {
		return isValidIndex(index) ? items.get(index).getUri() : null;
	}

	/** First index of a track that AudioItem.isSameItem matches, or -1. */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++)
			if (AudioItem.isSameItem(items.get(i), item))
				return i;
		return -1;
	}

	/** First index of a track with this uri, or -1. */
	public int indexOfUri(String uri) {
		if (uri != null)
			for (int i = 0; i < items.size(); i++)
				if (uri.equals(items.get(i).getUri()))
					return i;
		return -1;
	}

	/** List index of the current track, -1 when there is none. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/** An invalid index leaves the current track unchanged. */
	public void setCurrentIndex(int index) {
		if (isValidIndex(index))
			currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		// With no current track, -1 is never reported as current, even though currentIndex is -1.
		return index != -1 && index == currentIndex;
	}

	/** The current track, or null when there is none. */
	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/**
	 * Moves to the next track in play order and returns its index. After the last track the list
	 * starts over unless the repeat mode is OFF; then -1 is returned and the current track stays.
	 * When a track ended by itself (AUTOMATIC) and the mode is ONE_TRACK, the same track is
	 * current again. Without a current track the first track in play order becomes current.
	 */
	public int moveToNext(AdvanceMode mode) {
		int count = items.size();

		if (count == 0)
			return -1;
		// E.g. a fresh list starts at index 0 in SEQUENTIAL order, and at shuffled[0] in SHUFFLE
		// order.
		if (!isValidIndex(currentIndex)) {
			currentIndex = sequenceAt(0);
			return currentIndex;
		}
		// A skip in any other AdvanceMode still advances under ONE_TRACK and, at the end, wraps to
		// the start.
		if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK)
			return currentIndex;

		int position = positionOf(currentIndex) + 1;

		// E.g. SEQUENTIAL, 3 tracks, current index 2: position 3 reaches count, so OFF returns -1
		// while any other repeat mode wraps to position 0, index 0.
		if (position >= count) {
			if (repeatMode == RepeatMode.OFF)
				return -1;
			position = 0;
		}
		currentIndex = sequenceAt(position);
		return currentIndex;
	}

	/**
	 * Moves to the previous track in play order and returns its index. Before the first track the
	 * list wraps to its last track unless the repeat mode is OFF; then the first track stays.
	 */
	public int moveToPrevious() {
		int count = items.size();

		if (count == 0)
			return -1;
		if (!isValidIndex(currentIndex)) {
			currentIndex = sequenceAt(0);
			return currentIndex;
		}

		int position = positionOf(currentIndex) - 1;

		// E.g. at the first position, OFF stays at position 0 and the other modes go to position
		// count - 1, the last in the sequence.
		if (position < 0)
			position = repeatMode == RepeatMode.OFF ? 0 : count - 1;
		currentIndex = sequenceAt(position);
		return currentIndex;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	/** Only records the order; a new shuffled sequence is made by shuffle(). */
	public void setPlayOrder(PlayOrder playOrder) {
		if (playOrder != null)
			this.playOrder = playOrder;
	}

	/** Makes a new random play sequence that starts with the current track. */
	public void shuffle() {
		// Built from every index except the current one; the current index is then put at position
		// 0, so the playing track keeps its place and the rest follow in random order.
		List<Integer> order = new ArrayList<Integer>(items.size());

		for (int i = 0; i < items.size(); i++)
			if (i != currentIndex)
				order.add(Integer.valueOf(i));
		Collections.shuffle(order, RANDOM);
		// Without a current track (-1), nothing is pinned and all indexes are shuffled.
		if (isValidIndex(currentIndex))
			order.add(0, Integer.valueOf(currentIndex));

		shuffled = new int[order.size()];
		for (int i = 0; i < shuffled.length; i++)
			shuffled[i] = order.get(i).intValue();
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (repeatMode != null)
			this.repeatMode = repeatMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		if (playerState != null)
			this.playerState = playerState;
	}

	/** The same logical list: another object, maybe reloaded or expanded again, with the same id. */
	public boolean isSamePlaylist(Playlist other) {
		// Compares ids only; tracks, modes and the current index may differ.
		return other != null && id.equals(other.id);
	}

	/** Item index played at a position of the play sequence. */
	private int sequenceAt(int position) {
		if (playOrder == PlayOrder.SHUFFLE) {
			// Rebuilt when the play order became SHUFFLE after construction and no sequence exists
			// yet; the current track then comes first.
			if (shuffled == null || shuffled.length != items.size())
				shuffle();
			return shuffled[position];
		}
		return position;
	}

	/** Position of an item index in the play sequence. */
	private int positionOf(int index) {
		if (playOrder == PlayOrder.SHUFFLE) {
			if (shuffled == null || shuffled.length != items.size())
				shuffle();
			for (int i = 0; i < shuffled.length; i++)
				if (shuffled[i] == index)
					return i;
			// Not reached for a valid index, since the sequence holds every list index.
			return -1;
		}
		return index;
	}
}
