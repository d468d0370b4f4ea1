/*
 * Collects a Playlist's id, source, owner, modes and tracks; build() then makes an independent
 * Playlist from them. setTracks copies entries from resource arrays as they are. addTracks does
 * the same from plain arrays but downloads each "playlist" entry and adds the tracks of the .pls
 * or .m3u list it finds, through addEntries and addEntry. A volatile TaskState lets another thread
 * cancel an expansion, and a failed expansion makes build() return null.
 */
package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
	/**
	 * Filled in place by setTracks, addItem, addTracks and addEntry; build() passes it to
	 * Playlist, which copies it.
	 */
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Volatile because cancel() is called from another thread while addTracks reads the state
	 * between entries and lines.
	 */
	private volatile TaskState state = TaskState.PENDING;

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

		// Titles, descriptions and types line up with files by index; e.g. 3 files and 2 titles
		// give the third track the title "".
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

	/**
	 * The list, with a fresh shuffled sequence when the play order is SHUFFLE; null when an
	 * expansion (addTracks) failed.
	 */
	public Playlist build() {
		// A cancelled builder still builds, with the tracks added before the cancel.
		if (state == TaskState.FAILED)
			return null;
		return new Playlist(id, source, owner, items, playOrder, repeatMode);
	}

	/**
	 * Adds one track per entry of the four arrays, like setTracks, except that an entry of type
	 * "playlist" is fetched over HTTP and replaced by the entries of the .m3u/.m3u8/.pls list it
	 * names. When a list cannot be fetched the expansion fails and build() gives null. Stops at the
	 * next entry once cancelled.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
			String[] types) {
		// A cancel before the call leaves it without effect.
		if (state == TaskState.CANCELLED)
			return this;
		state = TaskState.RUNNING;
		// The state is checked before each entry, so a failure or cancel stops the remaining
		// entries; tracks added so far stay.
		for (int i = 0; i < files.length && state == TaskState.RUNNING; i++) {
			String title = i < titles.length ? titles[i] : "";
			String description = i < descriptions.length ? descriptions[i] : "";
			StreamType type = StreamType.parse(i < types.length ? types[i] : null);
			if (!type.isExpandable()) {
				items.add(new AudioItem(title, description, files[i], type));
				continue;
			}
			try {
				addEntries(files[i].trim(), title, description);
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException after a cancel keeps the state CANCELLED, so build() still
				// returns the tracks added so far.
				if (state != TaskState.CANCELLED)
					state = TaskState.FAILED;
			}
		}
		// Only an uninterrupted run ends FINISHED; FAILED and CANCELLED are kept.
		if (state == TaskState.RUNNING)
			state = TaskState.FINISHED;
		return this;
	}

	/** May be called from another thread while addTracks runs. */
	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/**
	 * Reads the list at the URL: a .pls ("[playlist]", FileN=/TitleN= lines) or an .m3u/.m3u8
	 * (one location per line, "#EXTINF:length,title" before it). Entries relative to the list are
	 * resolved against its URL. An entry without a title of its own gets the track's title.
	 */
	private void addEntries(String url, String title, String description) throws IOException {
		// A malformed url throws MalformedURLException, an IOException, so it fails the expansion
		// like a network error.
		URL location = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) location.openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(url + ": HTTP " + connection.getResponseCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			List<String> lines = new ArrayList<String>();
			// Reading stops once the state leaves RUNNING; the lines read until then are still
			// turned into entries.
			for (String line; (line = reader.readLine()) != null && state == TaskState.RUNNING;) {
				line = line.replace("\uFEFF", "").trim(); // a byte order mark may start the file
				if (line.length() > 0)
					lines.add(line);
			}

			// A file whose first non-blank line is "[playlist]" is read as .pls; anything else is
			// read as .m3u.
			if (!lines.isEmpty() && lines.get(0).equalsIgnoreCase("[playlist]")) {
				Map<String, String> values = new HashMap<String, String>();
				for (String line : lines) {
					int equals = line.indexOf('=');
					// Keys are lower-cased, so "File1" and "file1" match; a line with no '=' or
					// one starting with '=' is skipped, and a later duplicate key wins.
					if (equals > 0)
						values.put(line.substring(0, equals).trim().toLowerCase(Locale.US),
								line.substring(equals + 1).trim());
				}
				// Numbering starts at 1 and ends at the first gap: with File1, File2 and File4,
				// File4 is never added.
				for (int n = 1; values.containsKey("file" + n); n++)
					addEntry(location, values.get("file" + n), values.get("title" + n), title,
							description);
			} else {
				String entryTitle = null;
				for (String line : lines) {
					if (line.regionMatches(true, 0, "#EXTINF:", 0, 8)) {
						int comma = line.indexOf(',');
						// E.g. "#EXTINF:215,Artist - Song" gives "Artist - Song"; the title
						// applies only to the next location line.
						entryTitle = comma >= 0 ? line.substring(comma + 1).trim() : null;
					} else if (!line.startsWith("#")) {
						addEntry(location, line, entryTitle, title, description);
						entryTitle = null;
					}
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	/** An entry naming an audio file becomes a "url" track, any other a "stream" track. */
	private void addEntry(URL list, String entry, String entryTitle, String title,
			String description) throws IOException {
		// Relative entries resolve against the list's URL: a list at .../lists/a.m3u with entry
		// "b.mp3" gives .../lists/b.mp3.
		String uri = new URL(list, entry).toString();
		// Only the path is tested, so a query after the file name, as in "song.mp3?x=1", does not
		// hide the extension; case is ignored.
		String path = new URL(uri).getPath().toLowerCase(Locale.US);
		StreamType type = StreamType.STREAM;
		for (String extension : AUDIO_FILE_EXTENSIONS)
			if (path.endsWith(extension))
				type = StreamType.URL;
		items.add(new AudioItem(entryTitle != null && entryTitle.length() > 0 ? entryTitle : title,
				description, uri, type));
	}

	private static final String[] AUDIO_FILE_EXTENSIONS = { ".mp3", ".ogg", ".oga", ".m4a", ".aac",
			".wav", ".flac", ".mp4", ".3gp", ".amr", ".mid", ".wma" };
}
