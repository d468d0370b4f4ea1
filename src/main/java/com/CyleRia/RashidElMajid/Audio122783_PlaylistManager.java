package com.CyleRia.RashidElMajid;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs load, expand and save commands one at a time on a worker thread and reports each outcome by
 * broadcast. Status is mirrored to SharedPreferences so other components can poll it through
 * readStatus.
 */
public class Audio122783_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	
	// Current state, also stored in SharedPreferences so other components can read it
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Holds the current playlist while expanding, loading or saving
	private static Playlist currentPlaylist = null;

	public Audio122783_PlaylistManager() {
		super("Audio122783_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loads and is young enough. Status then holds STALE, NOT_FOUND
	 * or ERROR_LOADING (also when the storage task failed), or stays LOADING when it was cancelled.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge_millisecs) {
		Playlist result = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The clock is read before loading, so time spent reading the file does not add to
				// the age.
				long currentTime = System.currentTimeMillis();
				storage.readFromFile(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long elapsedTime_millisecs = currentTime - storage.timestamp;
					// A maxAge of zero or less accepts any age. With the one-day default of
					// 86,400,000 ms, a file stamped two hours ago gives 7,200,000 and is fresh. A
					// timestamp later than now gives a negative age and counts as stale.
					if ((maxAge_millisecs <= 0) ||
						((elapsedTime_millisecs >= 0) && (elapsedTime_millisecs <= maxAge_millisecs))) {
						result = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else { // Stale playlist
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!storage.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Returns UNKNOWN if no status was ever written. The stored string must be a PlaylistStatus
	 * name; valueOf throws IllegalArgumentException for any other value.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				String name = PlaylistStatus.UNKNOWN.name();
				name = settings.getString("STATUS", name);
				result = PlaylistStatus.valueOf(name);
			}
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null or empty playlist or filename skips the write and ends at ERROR_SAVING with an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if (storage == null) {
				return;
			}
			try {
				storage.writeToFile(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent returnIntent = new Intent();
				returnIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
				returnIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(returnIntent);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
		
	/**
	 * The field is set before the preference so that a following broadcastError reports this
	 * status. commit() writes synchronously, so readStatus sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * EXTRA_STATUS is taken from the current status, so callers set the status first. Null
	 * arguments leave the matching extra out.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent returnIntent = new Intent();
		returnIntent.setAction(Audio122783_PlaylistManager.BROADCAST_ERROR);
		returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
		returnIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			returnIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			returnIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(returnIntent);		
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as both loading and saving, since an expand may end by saving its result.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
			|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
			|| (status == PlaylistStatus.EXPANDING);
	}

	// Lifecycle ------
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The storage task is not flagged while status is SAVING, so shutdown leaves a write in
		// progress alone. A running or pending expander is cancelled regardless.
		if (status != PlaylistStatus.SAVING) {
			if ((storage != null) && (storage.isRunning() || storage.isPending())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	// Message handling ----------------------------------------------------------------------------
	
	/**
	 * This is the command to load a playlist from a file.
	 * EXTRA_FILENAME & EXTRA_MAX_AGE_MILLISECS can be used
	 * with this command.
	 */
	public static final String ACTION_LOAD = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.action.LOAD";
	/**
	 * This is the command to save a playlist to a file.
	 * EXTRA_FILENAME can be used with this command. 
	 */
	public static final String ACTION_SAVE = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.action.SAVE";
	/**
	 * This is the command to expand the current playlist with tracks
	 * taken from string array resources. This command is used with
	 * EXTRA_FILES_RES_ID,
	 * EXTRA_TITLES_RES_ID,
	 * EXTRA_DESCRIPTIONS_RES_ID,
	 * EXTRA_TRACK_TYPES_RES_ID,
	 * EXTRA_SAVE_AFTER_EXPANDING &
	 * EXTRA_FILENAME 
	 */
	public static final String ACTION_EXPAND = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.action.EXPAND";
	/**
	 * This is the command to cancel any currently running operations.
	 */
	public static final String ACTION_CANCEL = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.action.CANCEL";

	// This is the filename of the playlist to save or load
	public static final String EXTRA_FILENAME = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
	// This is the id of the playlist reported in broadcasts
	public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = "com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_STATUS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS";
	
	// Maximum age of a loaded playlist in milliseconds; defaults to one day
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	// The following extras are used to build the playlist
	public static final String EXTRA_FILES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * A cancel is caught here because this runs on the main thread as the intent arrives, while
	 * onHandleIntent would only see it after the current command finishes.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The flag is never cleared, so any later LOAD or EXPAND handled by this instance
				// reports cancellation.
				cancelled = true;
				if (storage != null) 
					storage.state = TaskState.CANCELLED;
				if (expander != null) 
					expander.cancel();
				
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) { // Load a playlist and use it as the current
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if ((filename != null) && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge_millisecs);
					// A set cancel flag, a cancelled storage task or a cancelled leftover expander
					// each turn the result into CANCELLED_LOADING.
					if (!cancelled && ((storage == null) || !storage.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent returnIntent = new Intent();
								returnIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								returnIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(returnIntent);
							}
						} else {
							// Sent for a stale, missing or unreadable file, or with ERROR_LOADING
							// when the storage task failed. EXTRA_STATUS tells the cases apart.
							Intent returnIntent = new Intent();
							returnIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
							returnIntent.putExtra(EXTRA_STATUS, status.name());
							returnIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(returnIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) { // Expand the current playlist
				setStatus(PlaylistStatus.EXPANDING);
				// Obtain input raw playlist for expanding
				Playlist rawPlaylist = currentPlaylist;
				if (rawPlaylist != null) {
					String playlistID = rawPlaylist.getId();
					// Obtain parameters to play lists from resources
					int filesXmlResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesXmlResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsXmlResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesXmlResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					// Select if playlist will be saved after expansion
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename passes this test, so a requested save then fails in
					// savePlaylist with ERROR_SAVING.
					boolean doSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, rawPlaylist.getId());
					} else if (rawPlaylist != null) {
						// Files and titles are string arrays in xml resources
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(rawPlaylist);
							if (expander != null) {
								// Each id must name a string-array resource. The 0 default names
								// none, and getStringArray throws Resources.NotFoundException.
								String[] filenames = res.getStringArray(filesXmlResId);
								String[] titles = res.getStringArray(titlesXmlResId);
								String[] descriptions = res.getStringArray(descriptionsXmlResId);
								String[] trackTypes = res.getStringArray(trackTypesXmlResId);
								expandedPlaylist = expander
									.addTracks(filenames, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// Checked after the build, so a cancel arriving during expansion wins over a
					// built playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, rawPlaylist.getId());
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent returnIntent = new Intent();
							returnIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							returnIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							returnIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(returnIntent);
						}
						// Saving runs after the EXPANDED broadcast, so the status moves on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (doSave) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if (ACTION_SAVE.equals(action)) { // Save the current playlist to a file
				// Acts on the shared current playlist. With none loaded or expanded yet,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
				
			} else if (ACTION_CANCEL.equals(action)) { // Cancel ongoing operations, though this is intercepted by onStartCommand
			}
		}
	}
}
