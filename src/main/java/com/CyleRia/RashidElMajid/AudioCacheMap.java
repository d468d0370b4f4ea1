/*
 * Keeps per-URL cache entries in one HashMap guarded by the object's lock and maps each URL to a
 * stable file name. Readers return defaults for unknown URLs without adding anything; only setters
 * create entries, through entry. The five fields of an entry are written in two forms, a versioned
 * stream form for disk and an unversioned Parcel form. Each reader must match its writer field for
 * field.
 */
package com.CyleRia.RashidElMajid;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * What is cached: an entry per track URL with its file, state, downloaded flag and progress. Setters
 * add a missing entry. It travels to and from AudioCacheSaver and AudioCacheLoader as a parcelable,
 * and is stored with writeTo/readFrom. The screens' cache tasks call it from background threads, so
 * access is synchronized; the listener is told of state changes outside the lock.
 */
public class AudioCacheMap implements LoadTask2, Parcelable {
	/** A map that holds nothing; the service replaces it by a fresh map when it starts. */
	static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();
	/**
	 * writeTo writes this first and readFrom rejects any other number, so a change to the entry
	 * layout needs a new value.
	 */
	private static final int FILE_VERSION = 1;
	/**
	 * Keys are the URLs exactly as given, with no normalising, so two spellings of one address are
	 * two entries.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Null until setListener is called. It is read under the lock but called outside it.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads in the order writeToParcel writes. Here an unknown state name makes valueOf throw
	 * IllegalArgumentException, whereas readFrom turns that into IOException.
	 */
	private AudioCacheMap(Parcel in) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String url = in.readString();
			CacheItem item = new CacheItem();
			item.path = in.readString();
			item.state = CacheState.valueOf(in.readString());
			item.flag = in.readInt() != 0;
			item.progress = in.readInt();
			items.put(url, item);
		}
	}

	@Override
	public synchronized CacheItem getItem(String url) {
		CacheItem item = items.get(url);
		// A known URL returns the stored entry itself, not a copy. An unknown one returns
		// CacheItem.empty() and the map does not grow.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean contains(String url) {
		return items.containsKey(url);
	}

	/** The file a URL is cached under: the cache folder, a digest of the URL, the URL's extension. */
	@Override
	public String makePath(String url) {
		return new File(getCacheDirectory(), digest(url) + extension(url)).getPath();
	}

	@Override
	public synchronized boolean isCached(String url) {
		CacheItem item = items.get(url);
		// Only the flag counts, so an entry that is QUEUED but unflagged is not cached.
		return item != null && item.flag;
	}

	@Override
	public synchronized String getPath(String url) {
		CacheItem item = items.get(url);
		return (item != null) ? item.path : "";
	}

	@Override
	public String getCacheDirectory() {
		// The path is rebuilt on each call and the folder is not created here.
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + AudioCacheMap.class.getPackage().getName() + "/cache/audio").getPath();
	}

	/** Where FileDownloader writes the file until it is complete. */
	@Override
	public String getTempPath(String url) {
		return makePath(url) + ".part";
	}

	@Override
	public synchronized CacheState getStatus(String url) {
		CacheItem item = items.get(url);
		// Unknown URLs give NONE and, as in getItem, no entry is added.
		return (item != null) ? item.state : CacheState.NONE;
	}

	@Override
	public synchronized void setProgress(String url, int progress) {
		// Progress is stored as given, with no range check, and the listener is not told.
		entry(url).progress = progress;
	}

	@Override
	public void setState(String url, CacheState state) {
		// The listener is captured inside the lock and called after it, so the callback runs
		// without holding this map's lock. Setting the state it already has notifies no one.
		CacheListener notify = null;
		synchronized (this) {
			CacheItem item = entry(url);
			if (item.state != state) {
				item.state = state;
				notify = listener;
			}
		}
		if (notify != null) notify.onStateChanged(url, state);
	}

	@Override
	public synchronized void setFlag(String url, boolean flag) {
		entry(url).flag = flag;
	}

	@Override
	public synchronized void setPath(String url, String path) {
		// A null path is stored as an empty string, which writeTo and writeToParcel can still
		// write.
		entry(url).path = (path != null) ? path : "";
	}

	@Override
	public void setProgressState(String url, int progress, CacheState state) {
		// These are two separate lock sections. Another thread may see the new progress before the
		// new state, and only the state change reaches the listener.
		setProgress(url, progress);
		setState(url, state);
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Callers must hold the lock; every caller here is synchronized or runs inside synchronized
	 * (this).
	 */
	private CacheItem entry(String url) {
		CacheItem item = items.get(url);
		if (item == null) {
			item = new CacheItem();
			items.put(url, item);
		}
		return item;
	}

	/** Writes the entries (not the listener) in the form readFrom reads. */
	synchronized void writeTo(DataOutputStream out) throws IOException {
		// Layout: version, count, then for each entry the url, path, state name, flag and
		// progress. writeUTF refuses strings over 65535 encoded bytes.
		out.writeInt(FILE_VERSION);
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.state.name());
			out.writeBoolean(item.flag);
			out.writeInt(item.progress);
		}
	}

	/**
	 * Unsynchronized because the new map is not shared until it is returned. A short file ends in
	 * an EOFException from the Data readers.
	 */
	static AudioCacheMap readFrom(DataInputStream in) throws IOException {
		int version = in.readInt();
		if (version != FILE_VERSION) throw new IOException("Unknown cache file version " + version);
		AudioCacheMap map = new AudioCacheMap();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String url = in.readUTF();
			CacheItem item = new CacheItem();
			item.path = in.readUTF();
			try {
				item.state = CacheState.valueOf(in.readUTF());
			} catch (IllegalArgumentException e) {
				// The bad name is turned into IOException with the entry index, so callers handle
				// only one exception type.
				throw new IOException("Unknown cache state in entry " + i);
			}
			item.flag = in.readBoolean();
			item.progress = in.readInt();
			map.items.put(url, item);
		}
		return map;
	}

	private static String digest(String url) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Each byte is masked to 0..255 and printed as two lowercase hex digits, so MD5's 16
			// bytes give 32 characters.
			for (byte b : hash) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The fallback is String.hashCode in hex, at most 8 characters, and different URLs can
			// share it.
			return Integer.toHexString(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return Integer.toHexString(url.hashCode());
		}
	}

	/** The extension of the URL's last path segment (".mp3"), or "" if it has none. */
	private static String extension(String url) {
		String path = url;
		int cut = path.indexOf('?');
		// Query and fragment are cut off first, so "a/t?f=x.mp3" yields name "t" and no extension.
		if (cut >= 0) path = path.substring(0, cut);
		cut = path.indexOf('#');
		if (cut >= 0) path = path.substring(0, cut);
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// Example: "clip.webm4a" has its dot at 4 and length 11; 11 - 4 = 7 is over 6, so the
		// result is "". "a/b.c/track" has no dot in "track" and also gives "".
		if (dot < 0 || name.length() - dot > 6) return "";
		String ext = name.substring(dot);
		// Every character after the dot must be a letter or digit, so ".mp-3" gives "".
		for (int i = 1; i < ext.length(); i++) {
			if (!Character.isLetterOrDigit(ext.charAt(i))) return "";
		}
		return ext.toLowerCase();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeString(e.getKey());
			out.writeString(item.path);
			out.writeString(item.state.name());
			out.writeInt(item.flag ? 1 : 0);
			out.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			return new AudioCacheMap(in);
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
