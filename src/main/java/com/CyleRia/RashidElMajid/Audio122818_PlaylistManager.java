/*
 * Runs playlist jobs one at a time on the IntentService worker thread. LOAD reads a stored
 * playlist and keeps it only if it is young enough, EXPAND adds tracks from string-array resources
 * to the current playlist through a PlaylistBuilder, and SAVE writes the current playlist through
 * PlaylistStorage. Each step records a PlaylistStatus both in a volatile field and in private
 * SharedPreferences, so other components can poll it through the static getStatus helpers, and
 * each job ends with a broadcast whose action names its outcome. The loaded or expanded playlist
 * is held in a static field shared by later jobs, and a CANCEL intent is acted on in
 * onStartCommand on the main thread while the worker may still be busy.
 */
package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio122818_PlaylistManager extends IntentService {
	public Audio122818_PlaylistManager () {
		// The name handed to IntentService is used to name the worker thread that runs
		// onHandleIntent.
		super("Audio122818_PlaylistManager");
	}

	/**
	 * The preference file name includes Audio122818, so this service and the Audio122819 one keep
	 * separate stored statuses.
	 */
	private static final String PREFS_NAME = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager";
	private static final String STATUS_PREF = "STATUS";
	/**
	 * The field is updated first, then the enum name is written with commit, which writes
	 * synchronously, so a getStatus call made after this returns sees the new value.
	 * broadcastError and the NOT_LOADED broadcast read the field, so this must run before them.
	 */
	private void setStatus(PlaylistStatus nuStatus) {
		this.status = nuStatus;
		SharedPreferences sharedPreferences = this.getSharedPreferences(Audio122818_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString(Audio122818_PlaylistManager.STATUS_PREF, nuStatus.name());
				sharedPreferencesEditor.commit();
			}
		}
	}
	/**
	 * Reads the persisted value, not the instance field, so any ContextWrapper in the process can
	 * query it without a reference to the service. With nothing stored yet it returns UNKNOWN, and
	 * the stored string is turned back with valueOf, so it must be an exact PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus statusBeingFetched = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(Audio122818_PlaylistManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(Audio122818_PlaylistManager.STATUS_PREF))
			statusBeingFetched = PlaylistStatus.valueOf(sharedPreferences.getString(Audio122818_PlaylistManager.STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		return statusBeingFetched;
	}

	/**
	 * Each of these three predicates does one getStatus read, and EXPANDING makes all three true.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (Audio122818_PlaylistManager.getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus statusBeingFetched = Audio122818_PlaylistManager.getStatus(contextWrapper);
		return (statusBeingFetched == PlaylistStatus.LOADING || statusBeingFetched == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus statusBeingFetched = Audio122818_PlaylistManager.getStatus(contextWrapper);
		return (statusBeingFetched == PlaylistStatus.SAVING || statusBeingFetched == PlaylistStatus.EXPANDING);
	}

	/**
	 * Static, so it is shared by every instance of this class and kept after onDestroy; it stays
	 * null until a LOAD, an EXPAND or setCurrentPlaylist fills it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written by onStartCommand on the main thread and read by the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * storage and expander hold the task of the running job so that onStartCommand and onDestroy
	 * can cancel it from the main thread; each job replaces them with a new object.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder expander;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns null unless the stored copy is young enough. A cancelled load that throws nothing
	 * leaves the status at LOADING; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSeconds) {
		Playlist loadedPlaylist = null;

		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The clock is read before the file, so the age is measured from the start of this
				// load.
				final long loadStartTime = System.currentTimeMillis();
				storage.readFromFile(this, fileName);

				// hasFailed covers read errors that storage reports without throwing.
				if (!storage.isCancelled() && !storage.hasFailed()) {
					// With the default max age of 86,400,000 ms and a timestamp 3,600,000 ms
					// before loadStartTime, loadTime is 3,600,000 and the playlist is FRESH; at
					// 90,000,000 it is STALE. A timestamp later than loadStartTime gives a
					// negative loadTime, which counts as STALE unless the max age is zero or less.
					final long loadTime = loadStartTime - storage.timestamp;

					// a non-positive max age accepts a playlist of any age
					if (maxAgeMilliSeconds <= 0 || (loadTime >= 0 && loadTime <= maxAgeMilliSeconds)) {
						loadedPlaylist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else { //playlist has expired
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (!storage.isCancelled()) {
					// A cancelled read sets nothing here, and onHandleIntent later turns it into
					// CANCELLED_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfex) {
				// The subclass is caught before the general IOException, so a missing file reports
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioex) {
				ioex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// cancel running storage and expander tasks, unless a save is in progress
		if (status != PlaylistStatus.SAVING && (storage != null && (storage.isRunning() || storage.isPending())))
			storage.state = TaskState.CANCELLED;
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Without EXTRA_MAX_AGE_MILLISECONDS, a stored copy older than one day is refused.
			if (Audio122818_PlaylistManager.ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliSeconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, MAX_AGE_DEFAULT);

				if (fileName != null && !"".equals(fileName)) {
					Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMilliSeconds);

					// Cancellation wins over any result: a playlist read before the CANCEL arrived
					// is dropped and never stored in currentPlaylist. A builder left cancelled by
					// an earlier EXPAND in this same instance also leads here.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent playlistLoadedIntent = new Intent();
								playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
								playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is assigned before sendBroadcast, so a receiver
								// that calls getCurrentPlaylist gets the new playlist.
								currentPlaylist = loadedPlaylist;
								playlistLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
								this.sendBroadcast(playlistLoadedIntent);
							}
						}
						else {
							// The status is STALE, NOT_FOUND, or ERROR_LOADING, also when the
							// storage failed without throwing.
							Intent playlistNotLoadedIntent = new Intent();
							playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
							this.sendBroadcast(playlistNotLoadedIntent);
						}
					}
				} else { // fileName is null or blank
					// broadcastError leaves out a null name, so a missing filename yields an ERROR
					// broadcast carrying only the status.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (Audio122818_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// The static field is read once into a local, so the checks and the builder all
				// use the same object even if setCurrentPlaylist runs meanwhile.
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					Playlist expandedPlaylist = null;
					Resources packResources = null;
					final String id = playlistToExpand.getId();
					// the expanded playlist is built from the string-array resources named in the extras
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);// file to save to after expanding
					// "".equals(null) is false, so a missing filename with the save flag set still
					// calls savePlaylist, which rejects the null name and broadcasts ERROR_SAVING.
					boolean savePlaylist = (!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) { // set by a CANCEL intent in onStartCommand
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					}
					else {
						if (playlistToExpand != null) {
							packResources = this.getResources();

							if (packResources != null) {
								expander = new PlaylistBuilder(playlistToExpand);

								if (expander != null) {
									// The four arrays go to addTracks in this order, files,
									// titles, descriptions, track types.
									final String [] files = packResources.getStringArray(filesResourceId);
									final String [] titles = packResources.getStringArray(titlesResourceId);
									final String [] descriptions = packResources.getStringArray(descriptionsResourceId);
									final String [] trackTypes = packResources.getStringArray(trackTypesResourceId);

									expandedPlaylist = expander
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// The first else belongs to the expandedPlaylist test and the last to this
					// one, so a cancelled builder always ends in CANCELLED_EXPANDING, whatever
					// build returned.
					if (expander == null || !expander.isCancelled())
						if (expandedPlaylist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, id);
						}
						else {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								Intent playlistExpandedIntent = new Intent();
								playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
								this.sendBroadcast(playlistExpandedIntent);
							}
							// The save runs inside this same job, so its SAVED or ERROR broadcast
							// follows the EXPANDED one.
							if (savePlaylist)
								savePlaylist(expandedPlaylist, fileName);
						}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
				}
				else {
					// currentPlaylist is null
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// Neither a filename nor an id is known, so the ERROR broadcast carries only
					// the status.
					broadcastError(null, null);
				}
			} else if (Audio122818_PlaylistManager.ACTION_SAVE.equals(action)) {
				// SAVE always writes the static currentPlaylist, and the name comes from
				// EXTRA_FILENAME.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (Audio122818_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Every failure path falls through to ERROR_SAVING and an ERROR broadcast with the name: a
	 * null playlist, a null or empty name, or an IOException from writeToFile. Only success
	 * returns early, after SAVED.
	 */
	private void savePlaylist(Playlist playlistToSave, String fileNames) {
		if (playlistToSave != null && fileNames != null && !"".equals(fileNames)) {
			setStatus(PlaylistStatus.SAVING);
			// Keeping the storage in the field lets onStartCommand cancel the write, while
			// onDestroy skips it because the status is SAVING.
			storage = new PlaylistStorage(playlistToSave);
			if (storage == null) {
				return;
			}
			try {
				storage.writeToFile(this, fileNames);
				setStatus(PlaylistStatus.SAVED);
				Intent playlistSavedIntent = new Intent();
				playlistSavedIntent.setAction(ACTION_PLAYLIST_SAVED);
				playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				playlistSavedIntent.putExtra(EXTRA_FILENAME, fileNames);
				this.sendBroadcast(playlistSavedIntent);
				return;
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileNames, null);
	}

	/**
	 * Reads the status field, so callers set the failure status first; null arguments are left out
	 * of the intent rather than put as extras.
	 */
	private void broadcastError(String fileNames, String playlistId) {
		Intent playlistErrorIntent = new Intent();
		playlistErrorIntent.setAction(ACTION_ERROR);
		playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistErrorIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileNames != null) {
			playlistErrorIntent.putExtra(EXTRA_FILENAME, fileNames);
		}
		if (playlistId != null) {
			playlistErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.sendBroadcast(playlistErrorIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so CANCEL takes effect while
		// the worker is still inside a job. The intent is then passed to super anyway and reaches
		// onHandleIntent, which does nothing with it.
		if (intent != null && Audio122818_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (storage != null)
				storage.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			// stopSelf with no start id asks the service to stop now, which leads to onDestroy.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/* actions and extras of the intents and broadcasts of this service */
	public static final String EXTRA_STATUS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS";
	/**
	 * The EXTRA_ keys have no class-specific part, unlike the ACTION_ strings, which include
	 * Audio122818.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECONDS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * One day in milliseconds: 60 × 60 × 24 = 86,400 seconds, times 1000 gives 86,400,000.
	 */
	public static final long MAX_AGE_DEFAULT = 1000L * (long) (60.0 * 60.0 * 24.0);
	private static final String EXTRA_FILES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String ACTION_ERROR = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.broadcast.ERROR";
	public static final String ACTION_PLAYLIST_LOADED = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_LOAD = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.action.SAVE";

	public static final String ACTION_CANCEL = "com.CyleRia.RashidElMajid.Audio122818.PlaylistManager.action.CANCEL";

}
