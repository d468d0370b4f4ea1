package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist step by step. Screens start from their context and name the list, its tracks
 * (the four resource arrays) and its modes; the playlist manager starts from the partial list a
 * screen parked with it and adds the expanded tracks.
 */
public final class PlaylistBuilder {
	private String id = "";
	private PlaylistSource source = PlaylistSource.AUTOMATIC;
	private String owner = "";
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	final List<AudioItem> items = new ArrayList<AudioItem>();

	/** The owner defaults to the class name of the building context. */
	public PlaylistBuilder(Context context) {
		if (context != null)
			owner = context.getClass().getName();
	}

	/** Starts from a template list: its id, source, owner and modes, without its tracks. */
	public PlaylistBuilder(Playlist template) {
		id = template.getId();
		source = template.getSource();
		owner = template.getOwner();
		playOrder = template.getPlayOrder();
		repeatMode = template.getRepeatMode();
	}

	/** The list id, e.g. "Audio122776/playlist_..."; its folder part is the asset folder. */
	public PlaylistBuilder setId(String id) {
		this.id = id != null ? id : "";
		return this;
	}

	public PlaylistBuilder setSource(PlaylistSource source) {
		if (source != null)
			this.source = source;
		return this;
	}

	public PlaylistBuilder setOwner(String owner) {
		this.owner = owner != null ? owner : "";
		return this;
	}

	public PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		if (playOrder != null)
			this.playOrder = playOrder;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		if (repeatMode != null)
			this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * Adds one track per entry of the files array, taking title, description and type from the
	 * other arrays at the same index ("" and "asset" where an array is shorter). Nothing is
	 * expanded.
	 */
	public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		String[] files = resources.getStringArray(filesResId);
		String[] titles = resources.getStringArray(titlesResId);
		String[] descriptions = resources.getStringArray(descriptionsResId);
		String[] types = resources.getStringArray(typesResId);

		for (int i = 0; i < files.length; i++)
			items.add(new AudioItem(i < titles.length ? titles[i] : "",
					i < descriptions.length ? descriptions[i] : "", files[i],
					StreamType.parse(i < types.length ? types[i] : null)));
		return this;
	}

	/** Adds a ready track. */
	public PlaylistBuilder addItem(AudioItem item) {
		if (item != null)
			items.add(item);
		return this;
	}

	/** The list, with a fresh shuffled sequence when the play order is SHUFFLE. */
	public Playlist build() {
		return new Playlist(id, source, owner, items, playOrder, repeatMode);
	}

	// Expanding part (addTracks, cancel, isCancelled, isPending, isRunning): written by helper
	// "playlists" below this line.
}
