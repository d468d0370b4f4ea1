/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. LOAD reads a file through PlaylistStorage and keeps it only
 * if it is recent enough. EXPAND builds a fuller playlist from the current one plus four
 * string-array resources through PlaylistBuilder. SAVE writes the current playlist through a new
 * PlaylistStorage. The static current playlist links these steps: a successful LOAD or EXPAND
 * replaces it, and EXPAND and SAVE read it, so a LOAD has to succeed before either can produce
 * anything. Every status change is also committed to private SharedPreferences, which the static
 * readers use to answer other components, and CANCEL is caught before queuing so it can flag the
 * task already running.
 */
package com.CyleRia.RashidElMajid;

import static com.CyleRia.RashidElMajid.PlaylistStatus.*;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio122832_PlaylistManager extends IntentService {

  /**
   * The preference file name includes this service's own number, so each manager in the package
   * keeps its status apart from the other's.
   */
  private static final String PREFS_PLAYLIST_MANAGER = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager";
  private static final String KEY_STATUS = "STATUS";

  private static final String ACTION_LOAD = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.action.CANCEL";

  private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String ACTION_BROADCAST_ERROR = "com.CyleRia.RashidElMajid.Audio122832.PlaylistManager.broadcast.ERROR";

  /**
   * Unlike the action and broadcast names, the extra keys carry no per-service segment, so both
   * managers in this package read and write the same keys.
   */
  private static final String EXTRA_FILENAME = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
  // A fresh PlaylistBuilder is created for each expansion.
  private volatile PlaylistBuilder expander;
  /**
   * Holds the storage of the latest load or save, so CANCEL and onDestroy, which run on the main
   * thread, can flag whichever one is in progress.
   */
  private volatile PlaylistStorage storage;
	
  // The private static Playlist object is the one and only "current" Playlist.
  private static Playlist currentPlaylist;
		
  // Only Audio122832_PlaylistManager's IntentService thread can ever change the status of playlist lifecycle operations.
	private volatile PlaylistStatus status = UNKNOWN;
	
	// Set when a CANCEL action arrives.
	private volatile boolean cancelled;
	
	public Audio122832_PlaylistManager() {
		super("Audio122832_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the single worker thread, one queued intent at a time, so within one instance a
		// LOAD, EXPAND and SAVE never overlap.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra, the limit is 24*60*60*1000 = 86,400,000 ms, one day; a value of
				// zero or below turns the age check off in loadPlaylist.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
				if (filename == null || "".equals(filename)) {
					setStatus(ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);			
					// Tested after the read ends, so a CANCEL that arrived during the read
					// discards even a playlist that loaded fine; a cancelled builder left from an
					// earlier expansion also makes this load count as cancelled.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()) ) {
						setStatus(CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
     						final Intent broadcast = new Intent();
    						broadcast.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
    						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    						// Only here and after a successful expansion is the shared current
    						// playlist replaced, so a stale, missing or cancelled load keeps the
    						// previous one.
    						setCurrentPlaylist(playlist);
    						broadcast.putExtra(EXTRA_FILENAME, filename);
    						sendBroadcast(broadcast); 
						}
					} else {
     					final Intent broadcast = new Intent();
    					broadcast.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
    					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    					// The status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
    					// It is ERROR_LOADING too when storage reported a failure without throwing.
    					broadcast.putExtra(EXTRA_STATUS, status.name());
    					broadcast.putExtra(EXTRA_FILENAME, filename);
    					sendBroadcast(broadcast);
					}
				}
			}			
		
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(EXPANDING);
				Playlist playlist = null;
				// Expansion starts from the playlist left by an earlier LOAD or EXPAND; if there
				// is none, it ends as ERROR_EXPANDING with neither filename nor id.
				final Playlist template = getCurrentPlaylist();
				if (template != null) {
					final String playlistId = template.getId();
					// A missing resource-id extra reads as 0, which Resources.getStringArray
					// cannot resolve, so it throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off whatever the extra says; a null filename
					// does not, and savePlaylist then reports ERROR_SAVING after the expansion has
					// been broadcast.
					final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
						return;
					} else if (template != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// Stored in the field before the build, so a CANCEL or onDestroy on
							// the main thread can call cancel() on this builder while it works.
							expander = new PlaylistBuilder(template);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies the template's id, source, owner and modes, and
								// takes the tracks from the four resource arrays.
								playlist = expander
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}		
					}
					// Cancellation wins over a built result: the new playlist is dropped and the
					// current one stays.
					if (expander != null && expander.isCancelled()) {
						setStatus(CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(EXPANDED);
						if (playlist != null) {
							final Intent broadcast = new Intent();
							broadcast.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast); 
						}
						// Runs after the EXPANDED broadcast, so receivers get that first and then
						// PLAYLIST_SAVED or an error for the save.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
	
			else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current when this intent reaches the worker; with
				// none, savePlaylist reports ERROR_SAVING.
				setStatus(SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, filename);
			}
			
			else if (ACTION_CANCEL.equals(action)) {
				// The CANCEL action is handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL acts at once on the running
	 * task instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// No code in this class clears the flag, so while this instance lives every later
				// LOAD or EXPAND it handles ends as cancelled.
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued; onHandleIntent does nothing with it.
		int startMode = super.onStartCommand(intent, flags, startId);
		return startMode;
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the writer is left alone on destroy; a pending or running loader
		// is flagged.
		if (status != SAVING) {
			// Mark a loader that may still be pending or running as cancelled.
			if (storage != null) {
				if (storage.isPending() || storage.isRunning()) {
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Static, so the playlist outlives this service instance and is shared by every caller in the
	 * process.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}	

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences settings = getSharedPreferences(PREFS_PLAYLIST_MANAGER, 0);
		if (settings != null) {
			final SharedPreferences.Editor prefsEditor = settings.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(KEY_STATUS, status.name());
				// commit() returns only after the write, so once setStatus returns, readStatus in
				// another component sees the new name.
				prefsEditor.commit();
			}
		}
	}
	
	// A static method, callable outside this Service, can read from the SharedPreferences
	// and give us the current status, published by that same Service.
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when no status was ever stored; a stored name that is not a
		// PlaylistStatus constant makes valueOf throw IllegalArgumentException.
		PlaylistStatus readStatus = UNKNOWN;
		final SharedPreferences settings = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, 0);
		if (settings != null) {
			if (settings.contains(KEY_STATUS)) {
				final String statusName = settings.getString(KEY_STATUS, UNKNOWN.name());
				readStatus = PlaylistStatus.valueOf(statusName);
			} 
		}
		return readStatus;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		final boolean isLoadingOrExpanding = status == LOADING || status == EXPANDING;
		return isLoadingOrExpanding;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		final boolean isSavingOrExpanding =  status == SAVING || status == EXPANDING;
		return isSavingOrExpanding;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		final boolean isExpanding =  status == EXPANDING;
		return isExpanding;
	}

	/**
	 * The status extra comes from the field, so each caller sets the failing status before calling
	 * this.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcast = new Intent();
		broadcast.setAction(ACTION_BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(SAVING);
			// Replacing the field lets CANCEL reach this writer while it runs.
			storage = new PlaylistStorage(playlist);
			if (storage != null) {
				try {
					storage.writeToFile(this, filename);
					setStatus(SAVED);
					final Intent broadcast = new Intent();
					broadcast.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Returns the playlist only when the read succeeds and its age is within the limit; otherwise
	 * it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// Taken before the read, so time spent reading does not add to the age.
				long now = System.currentTimeMillis();
				storage.readFromFile(this, filename);
				// A cancelled read leaves status at LOADING for the caller to turn into
				// CANCELLED_LOADING; only a failed read that was not cancelled becomes
				// ERROR_LOADING.
				if (storage.isCancelled() || storage.hasFailed()) {
					// Nothing is loaded; the caller broadcasts the outcome.
					if (!storage.isCancelled()) {
						setStatus(ERROR_LOADING);
					}
				} else {
					long ageMillisecs = now - storage.timestamp;
					// With the one-day default, a file stamped 90,000,000 ms ago exceeds
					// 86,400,000 and is STALE; a stamp later than now gives a negative age and is
					// STALE too.
					if (maxAgeMillisecs > 0
						&& (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)
						) {
						setStatus(STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so this clause has to come
				// first to get its own NOT_FOUND status.
				setStatus(NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(ERROR_LOADING);
			}
		}
		return playlist;
	}	

}
