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
 * <p>Manages playlist loading, expansion and saving in background.</p>
 *
 * <p>Works closely with the classes: Playlist, PlaylistBuilder, and PlaylistStorage.</p>
 *
 * <p>The static method getCurrentPlaylist() will always return the currentPlaylist if it exists, null otherwise.<br>
 *  The status is kept in SharedPreferences and can be read with readStatus().<br>
 *  A successful LOAD broadcasts PLAYLIST_LOADED, otherwise PLAYLIST_NOT_LOADED or ERROR is broadcast.<br>
 *  A successful EXPAND sets the currentPlaylist and broadcasts PLAYLIST_EXPANDED, otherwise ERROR is broadcast.<br>
 *  A successful SAVE broadcasts PLAYLIST_SAVED, otherwise ERROR is broadcast.</p>
 *
 * <p>Call setCurrentPlaylist() before the first EXPAND, which builds upon the currentPlaylist.<br>
 *  EXPAND may be given a FILENAME and SAVE_AFTER_EXPANDING extra to save the expanded Playlist.</p>
 *
 * <p>LOAD takes a FILENAME extra and an optional MAX_AGE_MILLISECS extra (default: one day, 0 or less: no limit).<br>
 *  A saved playlist older than MAX_AGE_MILLISECS is considered stale and PLAYLIST_NOT_LOADED is broadcast.</p>
 *
 * <p>CANCEL stops the running tasks.</p>
 */
public class Audio122826_PlaylistManager extends IntentService {

  /**
   * Static, so it outlives any one service instance and is shared through getCurrentPlaylist() and
   * setCurrentPlaylist(). Here it is written only after a successful LOAD or EXPAND.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Volatile because onStartCommand sets these on the main thread while onHandleIntent reads them
   * on the worker thread. Nothing here resets cancelled, so it stays true for the rest of this
   * instance.
   */
  private volatile boolean cancelled = false;
  private volatile PlaylistStorage storageTask = null;
  private volatile PlaylistBuilder expanderTask = null;
  /**
   * In-memory copy of the last status. setStatus keeps it in step with SharedPreferences, and the
   * STATUS extra of broadcasts is read from it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	/**
	 * Default constructor.
	 */
	public Audio122826_PlaylistManager() {
        // This name labels the IntentService worker thread.
        super("Audio122826_PlaylistManager");
    }


	/**
	 * Get the static current Playlist object. May be null before a Playlist has been set, loaded or expanded.
	 *
	 * @return Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
    }


	/**
	 * Load a previously saved Playlist.
	 *
	 * @param filename the name of the file containing the playlist
	 * @param MAX_AGE_MILLISECS how recently must the Playlist have been modified?
	 *
	 * @return Playlist or null on failure
	 */
	private Playlist loadPlaylist(String filename, long MAX_AGE_MILLISECS) {

		storageTask = new PlaylistStorage();
		if (storageTask == null)
			return null;

		Playlist playlist = null;

		try {
			// The clock is read before loading, so time spent reading the file does not count
			// toward the playlist's age.
			long now = System.currentTimeMillis();
			storageTask.readFromFile(this, filename);  // loads a Playlist from a file

			// A cancelled load sets no status here and a failed one sets ERROR_LOADING; both return
			// null. The caller then checks for cancellation.
			if (storageTask.isCancelled() || storageTask.hasFailed()) {
				if (!storageTask.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} else {
				long age = (now - storageTask.timestamp);
				// The age limit applies only when MAX_AGE_MILLISECS is positive. A negative age
				// means the stored timestamp is in the future, which also counts as stale.
				// Example: with a limit of 86400000 and a file saved 90000000 ms ago, the result
				// is STALE and null.
				if (MAX_AGE_MILLISECS > 0  &&  (age < 0 || age > MAX_AGE_MILLISECS)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = storageTask.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file gives NOT_FOUND rather than ERROR_LOADING. The caller then broadcasts
			// PLAYLIST_NOT_LOADED.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}


	/**
	 * Read the status of this PlaylistManager from SharedPreferences.
	 *
	 * @param service Context to read the SharedPreferences from
	 *
	 * @return PlaylistManager status
	 */
	static PlaylistStatus readStatus(ContextWrapper service) {

		// UNKNOWN is returned when no status has ever been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	// This preferences name must match the one in setStatus, or readers and the writer see
    	// different files.
    	SharedPreferences prefs = service.getSharedPreferences("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs == null)
    		return status;

    	// valueOf throws IllegalArgumentException if the stored string is not the name of a
    	// PlaylistStatus constant.
    	if (prefs.contains("STATUS"))
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

    	return status;
    }


	/**
	 * Set the static current Playlist.
	 *
	 * @param playlist a Playlist object - the current Playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
     * Store a Playlist to a file.
     *
     * @param playlist a Playlist object
     * @param filename the name of the file where the playlist must go
     */
	private void savePlaylist(Playlist playlist, String filename) {

		// Empty or missing input is reported as ERROR_SAVING with an ERROR broadcast, and nothing
		// is written.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING);
		}

		// This replaces storageTask, so a later CANCEL or onDestroy acts on this save and not on
		// an earlier load.
		storageTask = new PlaylistStorage(playlist);
		if (storageTask == null)
			return;

		try {
			storageTask.writeToFile(this, filename);  // saves a Playlist to a file

			// SAVED is set only when save returns without an IOException.
			setStatus(PlaylistStatus.SAVED);

			// tell the world of its existence
    		Intent broadcast = new Intent();
    		broadcast.setAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    		broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
    		sendBroadcast(broadcast);

    	} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
	}


	/**
	 * Set the PlaylistManager's status and store it in SharedPreferences.<br>
	 * This will be read by various activities/services to get notification about the status.
	 *
	 * @param status PlaylistManager status
	 */
	private void setStatus(PlaylistStatus status) {

		// The field is set before persisting, so broadcastError reports the new status even if the
		// preferences cannot be written.
		this.status = status;

    	SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs == null)
    		return;

    	SharedPreferences.Editor editor = prefs.edit();
    	if (editor == null)
    		return;

		editor.putString("STATUS", status.name());
    	// commit() writes synchronously, so readStatus in another component sees the new value
    	// once this returns.
    	editor.commit();
    }


	/**
	 * Send an ERROR broadcast message with the current status to all registered listeners.
	 */
	private void broadcastError(String filename, String plid) {

		Intent broadcast = new Intent();
		broadcast.setAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS carries whatever setStatus stored last, so callers set the status before calling
		// this.
		broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
		if (plid != null)
			broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", plid);

		sendBroadcast(broadcast);
	}


	/**
	 * Is the PlaylistManager busy building a Playlist?
	 *
	 * @param context Context to read the PlaylistManager's status from SharedPreferences
	 *
	 * @return true if it is expanding, false otherwise
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}


	/**
	 * Is the PlaylistManager busy loading or building?
	 *
	 * @param context Context to read the PlaylistManager's status from SharedPreferences
	 *
	 * @return true if loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// These helpers read the persisted status, not the field, so any component with a Context
		// can use them.
		return (status == PlaylistStatus.LOADING  ||
				status == PlaylistStatus.EXPANDING);
	}


	/**
	 * Is the PlaylistManager busy saving or expanding?
	 *
	 * @param context Context to read the PlaylistManager's status from SharedPreferences
	 *
	 * @return true if saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING  ||
				status == PlaylistStatus.EXPANDING);
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {

		// A save in progress is left to finish. Any other storage task that is still running or
		// pending is flagged CANCELLED.
		if ((status != PlaylistStatus.SAVING)  &&
			(storageTask != null)  &&
			(storageTask.isRunning()  ||  storageTask.isPending())) {

			storageTask.state = TaskState.CANCELLED;

		}

		if ((expanderTask != null) &&
            (expanderTask.isRunning()  ||  expanderTask.isPending())) {

			expanderTask.cancel();
		}

        super.onDestroy();
	}


	/**
     * This method is invoked on the worker thread with a request to process.<br>
     * Only one Intent is processed at a time, but the processing happens on a worker thread that runs independently from other application logic.<br>
     * So, if this code takes a long time, it will hold up other requests to the same IntentService, but it will not hold up anything else.<br>
     * When all requests have been handled, the IntentService stops itself, so you should not call stopSelf().
     *
     * @param intent The value passed to startService(Intent). This may be null if the service is being restarted after its process has gone away;
     *   see onStartCommand(Intent, int, int) for details.
     */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Null when the system restarts the service after its process was killed. There is nothing
		// to do then.
		if (intent == null)
			return;

		String action = intent.getAction();

		if ("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.action.LOAD".equals(action)) {
			// Set first, so isLoadingOrExpanding reports true while the load runs.
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
			// The default is one day: 24 × 60 × 60 × 1000 = 86400000 ms. A value of 0 or less
			// disables the age check.
			long MAX_AGE_MILLISECS = intent.getLongExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);  // expires in: one day

			if (filename == null  ||  "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist newPlaylist = loadPlaylist(filename, MAX_AGE_MILLISECS);

			// Checked after loading, because CANCEL arrives through onStartCommand on the main
			// thread while the load runs here. A cancelled load never replaces currentPlaylist.
			if (cancelled  ||
				(storageTask != null  &&  storageTask.isCancelled())  ||
				(expanderTask != null  &&  expanderTask.isCancelled())) {

				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			// Null covers STALE, NOT_FOUND and ERROR_LOADING, and the STATUS extra tells listeners
			// which one.
			if (newPlaylist == null) {
				Intent broadcast = new Intent();
				broadcast.setAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
				broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);

			} else {
		    	// success - this is the moment of truth
				if (newPlaylist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is replaced before sending, so receivers calling
					// getCurrentPlaylist() get the new playlist. The status stays FRESH, as set by
					// loadPlaylist.
					currentPlaylist = newPlaylist;
					broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				}
			}


		// =============================================================================================

		} else if ("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.action.EXPAND".equals(action)) {

			setStatus(PlaylistStatus.EXPANDING);

			// EXPAND builds on the current playlist, so setCurrentPlaylist or a successful LOAD
			// must come first.
			Playlist oldPlaylist = Audio122826_PlaylistManager.currentPlaylist;
			if (oldPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);  // no filename, no plid
				return;
			}

			String plid = oldPlaylist.getId();
		    // Each of the four id extras must name a string-array resource. A missing extra
		    // defaults to 0, which is not a valid resource id.
		    int formats_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", 0);
		    int titles_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", 0);
		    int track_types_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		    int descriptions_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

		    String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
		    boolean saving = false;
		    // Saving also needs SAVE_AFTER_EXPANDING to be true. An empty filename turns it off
		    // here, and savePlaylist rejects a null one.
		    if (!"".equals(filename))
		    	saving = intent.getBooleanExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			Playlist newPlaylist = null;

	// ---------------------------------------------------------------------------------------------
			if (cancelled) {
				// A CANCEL received before the build starts skips it, and newPlaylist stays null.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldPlaylist.getId());
				return;

			} else if (oldPlaylist != null) {

				Resources res = getResources();
				if (res != null) {
					// Kept in the field, so onStartCommand and onDestroy can cancel the build
					// while it runs.
					expanderTask = new PlaylistBuilder(oldPlaylist);
					if (expanderTask != null) {

						String formats[] =      res.getStringArray(formats_res_id);
						String titles[] =       res.getStringArray(titles_res_id);
						String descriptions[] = res.getStringArray(descriptions_res_id);
						String trackTypesStr[] =res.getStringArray(track_types_res_id);

						// Carries over the old playlist's id, source, owner and modes,
						// then adds the tracks described by the four resource arrays.
						newPlaylist = expanderTask

								.addTracks(formats, titles, descriptions, trackTypesStr)

							.build();

					}
				}
			}


		// ---------------------------------------------------------------------------------------------
	    	if (expanderTask != null  &&  expanderTask.isCancelled()) {
	    		// Cancellation takes precedence over a null or partial result.
	    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    		broadcastError(null, plid);

			} else if (newPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, plid);

			} else {
		    	// success - this is the moment of truth
				setStatus(PlaylistStatus.EXPANDED);

				if (newPlaylist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// As in LOAD, currentPlaylist is set before the broadcast goes out.
					currentPlaylist = newPlaylist;
					broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
					sendBroadcast(broadcast);
				}

				// The save runs after PLAYLIST_EXPANDED is sent, so listeners get that first and
				// then PLAYLIST_SAVED or ERROR. The status ends as SAVED or ERROR_SAVING.
				if (saving)
					savePlaylist(newPlaylist, filename);

	    	} // if

		// =============================================================================================
		} else if ("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
			// Saves the static current playlist. With none set, savePlaylist reports ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);


	// =============================================================================================
		} else if ("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.action.CANCEL".equals(action)) {
			// Nothing to do on the worker thread, because onStartCommand has already acted on
			// CANCEL.
			;
		}

	}  //onHandleIntent()


	/**
     * Handles CANCEL at once, before it is queued for the worker thread, so that running tasks are stopped.
     *
     * @param intent The Intent supplied to Context.startService(Intent), as given.
     * @param flags Additional data about this start request.
     * @param startId A unique integer representing this specific request to start.
     */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			String action = intent.getAction();

			if ("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.action.CANCEL".equals(action)) {
				// This runs on the main thread while onHandleIntent may be busy, so running tasks
				// are flagged directly. The flag is never cleared, so a later LOAD or EXPAND
				// handled by this instance reports cancellation.
				cancelled = true;

				if (storageTask != null)
					storageTask.state = TaskState.CANCELLED;

				if (expanderTask != null)
					expanderTask.cancel();

				stopSelf();
			}

		}

    	// The CANCEL intent is still passed on, and onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }

}
