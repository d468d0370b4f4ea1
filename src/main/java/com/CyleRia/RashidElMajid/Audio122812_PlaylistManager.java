/*
 * Handles load, expand, save and cancel requests for the app's playlist as an IntentService.
 * onStartCommand sees every intent on the main thread and acts on cancel at once, while
 * onHandleIntent works through the other actions one at a time on a worker thread. Each step
 * records a PlaylistStatus both in the status field and in private shared preferences, so other
 * components can poll it through readSavedStatus and the static busy checks. The loaded or
 * expanded playlist is kept in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD
 * or setCurrentPlaylist must come first. Outcomes are reported as broadcasts in the default
 * category, and error broadcasts carry the status name.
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

/**
 * An {@link IntentService} subclass for managing the {@link Playlist} for the app.
 * <p>
 * Loads, expands and saves the current {@link Playlist}, keeps its status in the shared
 * preferences and broadcasts the results.
 * </p>
 */
public class Audio122812_PlaylistManager extends IntentService {
	/**
	 * Cancel action; it is acted on in onStartCommand as soon as it arrives, not in the queued
	 * worker pass.
	 */
	public static final String ACTION_CANCEL = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.action.CANCEL";

	public static final String ACTION_EXPAND = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.action.EXPAND";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String ACTION_LOAD = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.action.LOAD";
	/**
	 * One day: 24*60*60*1000 = 86,400,000 ms, used as the age limit when a LOAD intent has no
	 * max-age extra.
	 */
	public static final int DEFAULT_MAX_AGE_MILLISECONDS = 24*60*60*1000;
	public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String ACTION_SAVE = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.action.SAVE";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.ERROR";

	private static final String STATUS_PREFS = "com.CyleRia.RashidElMajid.Audio122812.PlaylistManager";
	private static final String STATUS_PREFS_STATUS_KEY = "STATUS";
	/**
	 * Shared by every instance of the service and kept after it is destroyed; set by a successful
	 * LOAD or EXPAND or by setCurrentPlaylist, and read as the input of EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Storage task of the latest load or save; volatile because onStartCommand and onDestroy
	 * cancel it from the main thread while the worker thread uses it.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a CANCEL intent and never cleared in this class, so it affects every later LOAD or
	 * EXPAND handled by this service instance.
	 */
	private volatile boolean cancelled;
	
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILENAME = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS";
	
	/**
	 * Last status passed to setStatus; broadcastError and the not-loaded broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio122812_PlaylistManager() {
		super(Audio122812_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads filename into a new storage task and returns its playlist only when the read neither
	 * failed nor was cancelled and the data is fresh; in every other case returns null and leaves
	 * the cause in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist result = null;
		store = new PlaylistStorage();
		if (store != null) {
			try {
				long timeNow = System.currentTimeMillis();
				store.readFromFile(this, filename);
				// On cancel no status is set here, so the status stays LOADING and null is
				// returned. On failure without cancel the status becomes ERROR_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {
					// Age is measured from the time taken before the read. Example: max age
					// 86,400,000 and a timestamp 3,600,000 ms earlier give 3,600,000, so FRESH; a
					// timestamp later than now gives a negative age and STALE; a max age of 0 or
					// less accepts any age.
					long targetAge = timeNow - store.timestamp;
					if (maxAgeMilliseconds <= 0
							|| (targetAge >= 0 && targetAge <= maxAgeMilliseconds)) {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!store.isCancelled()) {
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
	 * Reads the status last committed by setStatus from any context, giving UNKNOWN when nothing
	 * is stored yet; the stored text must be a PlaylistStatus constant name, as valueOf throws
	 * otherwise.
	 */
	static PlaylistStatus readSavedStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = context.getSharedPreferences(STATUS_PREFS,
				Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(STATUS_PREFS_STATUS_KEY)) {
			result = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_PREFS_STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * Sets the current playlist to the specified {@link Playlist} object.
	 * 
	 * @param playlist The {@link Playlist} to set as the current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio122812_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Writes playlist to filename and broadcasts SAVED; a null playlist, a null or empty filename,
	 * or an IOException all end in ERROR_SAVING plus an error broadcast with the filename, if any.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStorage(playlist);
			if (store == null) {
				return;
			}
			try {
				store.writeToFile(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				this.sendBroadcast(intent);
				// Skips the shared failure path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the status in memory for broadcasts and commits it to preferences; commit writes
	 * synchronously, so readSavedStatus sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sharedPrefs = this.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(STATUS_PREFS_STATUS_KEY, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status name is always included; filename and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readSavedStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These checks read the persisted status, so they answer without a reference to a running
	 * service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readSavedStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readSavedStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancels work still pending or running when the service goes away; a store is left alone
		// while status is SAVING so its write is not marked cancelled.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			// try to cancel
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// try to cancel
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The int default widens to long; an explicit 0 or negative extra turns off the
				// age check in loadPlaylist.
				long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECONDS);
				if (filename != null && !"".equals(filename)) {
					Playlist result = loadPlaylist(filename, maxAgeMilliseconds);
					// A cancel may arrive during the read, so the flag and both tasks are checked
					// after it returns; any of them turns the outcome into CANCELLED_LOADING and
					// an error broadcast.
					if (!cancelled && (store == null || !store.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (result != null) {
							if (result != null) {
								Intent intentPlaylistLoaded = new Intent();
								intentPlaylistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
								intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
								// The loaded playlist becomes the shared current playlist before
								// the broadcast goes out, so receivers can fetch it with
								// getCurrentPlaylist.
								currentPlaylist = result;
								intentPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
								this.sendBroadcast(intentPlaylistLoaded);
							}
						} else {
							Intent intentNotLoaded = new Intent();
							intentNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The status left by loadPlaylist is sent here, e.g. STALE, NOT_FOUND,
							// or ERROR_LOADING.
							intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
							intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
							this.sendBroadcast(intentNotLoaded);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename reads nothing and is reported as ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Expansion builds on the shared current playlist; with none set it ends in
				// ERROR_EXPANDING with no id.
				Playlist target = currentPlaylist, result = null;
				if (target != null) {
					String targetPlaylistId = target.getId();
					// Each extra holds a string-array resource id, with 0 as the default when
					// absent.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String saveAfterExpandingFilename = intent.getStringExtra(EXTRA_FILENAME);
					// "".equals(null) is false, so a missing filename with the save flag set still
					// asks to save, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !("".equals(saveAfterExpandingFilename))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel received before the build reports CANCELLED_EXPANDING and returns
					// without building.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, target.getId());
						return;
					} else {
						if (target != null) {
							Resources res = this.getResources();
							if (res != null) {
								expander = new PlaylistBuilder(target);
								if (expander != null) {
									String[] newFilepaths = res.getStringArray(filesResId), newTitles = res
											.getStringArray(titlesResId);
									String[] newDescriptions = res
											.getStringArray(descriptionsResId);
									String[] newTrackTypeStrings = res
											.getStringArray(trackTypesResId);
									// The four arrays go to the builder in this order: file paths,
									// titles, descriptions, track types.
									result = expander
											.addTracks(newFilepaths, newTitles, newDescriptions,
													newTrackTypeStrings).build();
								}
							}
						}
					}
					// A cancel during the build wins over any result; otherwise a non-null result
					// is published, else ERROR_EXPANDING is reported.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, targetPlaylistId);
					} else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (result != null) {
							Intent intentExpanded = new Intent();
							intentExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = result;
							intentExpanded.putExtra(EXTRA_PLAYLIST_ID,
									result.getId());
							this.sendBroadcast(intentExpanded);
						}
						// The save runs in this same worker pass after the expanded broadcast and
						// moves the status on to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(result, saveAfterExpandingFilename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, targetPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist also sets SAVING; setting it here first marks the service busy even
				// when the arguments are then rejected.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread for each incoming intent, so a cancel takes effect while the worker
	 * is still busy; super still queues the cancel intent, which onHandleIntent later ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				// Set cancelled flag, causing onHandleIntent process to cancel itself
				cancelled = true;
				// The worker checks these task flags once its read or build returns.
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancel checks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
