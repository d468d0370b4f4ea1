package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Load, expand, and save a playlist
public class Audio122816_PlaylistManager extends IntentService {
	private volatile boolean cancelled;		// was cancellation requested?
	private volatile PlaylistBuilder expander;	// playlist expander
	private volatile PlaylistStatus status;	// playlist processing status
	private volatile PlaylistStorage store;	// playlist storage w/ i/o in progress

	/**
	 * Static, so it outlives each service instance. EXPAND and SAVE read it, and LOAD and EXPAND
	 * replace it.
	 */
	private static Playlist currentPlaylist;		// current playlist

	public Audio122816_PlaylistManager() {
		super("Audio122816_PlaylistManager");

		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	// Load an existing playlist from storage
	private Playlist loadPlaylist(String playlistFile, long maxAge) {
		long millisecs;
		Playlist playlist;

		// Stays null for empty, corrupt, stale or unreadable data.
		playlist = null;

		// Kept in the field so onStartCommand and onDestroy can cancel the I/O in progress.
		store = new PlaylistStorage();
		if (store == null)
			return null;

		try {
			// record current time
			millisecs = System.currentTimeMillis();

			// open playlist
			store.readFromFile(this, playlistFile);

			// if there is any data in the playlist and we have not detected any data corruption
			if (!store.isCancelled() && !store.hasFailed()) {

				// calculate playlist age in milliseconds
				millisecs -= store.timestamp;

				// if playlist is too old
				if (maxAge > 0 && (millisecs < 0 || millisecs > maxAge)) {
					// A maxAge of 0 or less turns the age check off, and a future timestamp
					// (negative age) counts as stale. With the default 86,400,000 ms limit, a file
					// saved 90,000,000 ms ago is stale.
					updateStatus(PlaylistStatus.STALE);
				}
				else {
					// load contents of playlist
					playlist = store.getPlaylist(this);

					updateStatus(PlaylistStatus.FRESH);
				}
			}
			else if (!store.isCancelled())
				updateStatus(PlaylistStatus.ERROR_LOADING);
		}
		catch (FileNotFoundException ex1) {
			// Caught before IOException, its superclass, so a missing file gets its own status.
			updateStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ex2) {
			ex2.printStackTrace();

			updateStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	static PlaylistStatus getStatus(ContextWrapper c) {
		PlaylistStatus s;
		SharedPreferences prefs;

		s = PlaylistStatus.UNKNOWN;

		prefs = c.getSharedPreferences("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager", MODE_PRIVATE);
		// The status outlives the service, so callers can query it while the service is stopped.
		// updateStatus stores the enum name that valueOf parses back.
		if (prefs != null && prefs.contains("STATUS"))
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return s;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	// Save a playlist to storage
	private void savePlaylist(Playlist playlist, String playlistFile) {
		Intent intent;

		// Empty names are rejected like null, and the error broadcast omits FILENAME when it is
		// null.
		if (playlist == null || playlistFile == null || "".equals(playlistFile)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFile, null);
			return;
		}

		// Also reached from the EXPAND save path, which has not set SAVING itself.
		updateStatus(PlaylistStatus.SAVING);

		store = new PlaylistStorage(playlist);
		if (store == null)
			return;

		try {
			store.writeToFile(this, playlistFile);

			updateStatus(PlaylistStatus.SAVED);

			intent = new Intent();
			intent.setAction("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", playlistFile);

			sendBroadcast(intent);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();

			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFile, null);
		}
	}

	// Update playlist processing status
	private void updateStatus(PlaylistStatus s) {
		SharedPreferences.Editor e;
		SharedPreferences prefs;

		// update status
		status = s;

		// store status in shared preferences
		prefs = getSharedPreferences("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			e = prefs.edit();
			if (e != null) {
				e.putString("STATUS", s.name());
				// commit() writes synchronously, so getStatus on another thread sees the value
				// once this returns.
				e.commit();
			}
		}
	}

	private void broadcastError(String playlistFile, String playlistID) {
		Intent intent;

		intent = new Intent();
		intent.setAction("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so updateStatus must run before this, as it does at every call
		// site here.
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());

		if (playlistFile != null)
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", playlistFile);

		if (playlistID != null)
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", playlistID);

		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper c) {
		return getStatus(c) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus s;

		s = getStatus(c);

		// EXPANDING counts as loading here and as saving in isSaving, since an EXPAND request can
		// save afterwards.
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus s;

		s = getStatus(c);

		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A save in progress is left to finish, while reads and expansion are cancelled.
	 */
	@Override
	public void onDestroy() {
		// if we have an active playlist storage object
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
			// cancel reading or writing the playlist
			store.state = TaskState.CANCELLED;

		// if we have an active playlist expander
		if (expander != null && ((expander.isPending() || expander.isRunning())))
			// cancel expanding the playlist
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean saveAfter;
		Intent broadcast;
		long millisecs;
		String action, playlistFile, playlistID;
		int descriptionsID, filesID, titlesID, trackTypesID;
		Playlist playlist;
		Resources res;
		String[] descriptions, files, titles, trackTypes;

		if (intent == null)
			return;

		// get the intent's action
		action = intent.getAction();

		// Works on currentPlaylist, which must already be set by LOAD or setCurrentPlaylist.
		if ("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.action.EXPAND".equals(action)) {
			updateStatus(PlaylistStatus.EXPANDING);

			playlist = currentPlaylist;  // get the playlist to expand
			if (playlist == null) {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// get the playlist ID
			playlistID = playlist.getId();

			// get resource IDs of playlist arrays
			filesID = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", 0);
			// Each of the four IDs defaults to 0 when absent, and getStringArray throws
			// Resources.NotFoundException for 0.
			titlesID = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", 0);
			descriptionsID = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			trackTypesID = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

			// get playlist filename and whether to save it after expanding
			playlistFile = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
			// A null filename still passes the empty-string test, and savePlaylist then rejects it
			// with ERROR_SAVING.
			saveAfter = !"".equals(playlistFile) && intent.getBooleanExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

			if (cancelled) {
				// set state to cancelled expanding
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);

				// send cancelled expanding message back to caller
				broadcastError(null, playlist.getId());
				return;
			}
			else
			if (playlist != null) {
				// get resources of application
				res = getResources();
				if (res != null) {

					// create a new playlist builder
					expander = new PlaylistBuilder(playlist);
					if (expander != null) {

						// get the file names using the resource ID
						files = res.getStringArray(filesID);

						// get the titles array using the resource ID
						titles = res.getStringArray(titlesID);

						// get the description array using the resource ID
						descriptions = res.getStringArray(descriptionsID);

						// get the track types array using the resource ID
						trackTypes = res.getStringArray(trackTypesID);

						// create expanded playlist object from tracks metadata
						playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
					else playlist = null;
				}
				else playlist = null;
			}

			// Checked even after a successful build, so a cancel that arrives during expansion
			// discards the result.
			if (expander != null && expander.isCancelled()) {
				// set state to cancelled expanding
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);

				// send cancelled expanding message back to caller
				broadcastError(null, playlistID);
			}
			else
			if (playlist != null) {
				updateStatus(PlaylistStatus.EXPANDED);

				// send expanded playlist to caller
				if (playlist != null) {
					broadcast = new Intent();
					broadcast.setAction("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);

					// Set before the broadcast, because the broadcast carries only the ID and
					// receivers fetch the playlist through getCurrentPlaylist.
					currentPlaylist = playlist;

					broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

					sendBroadcast(broadcast);
				}

				// if we need to save the expanded playlist to storage
				if (saveAfter)
					savePlaylist(playlist, playlistFile);
			}
			else {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistID);
			}
		}
		else
		if ("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.action.CANCEL".equals(action)) {
		}
		else
		if ("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.action.LOAD".equals(action)) {
			updateStatus(PlaylistStatus.LOADING);

			// get playlist filename and expiration time
			playlistFile = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
			// The default maximum age is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits
			// int arithmetic before widening to long.
			millisecs = intent.getLongExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

			if (playlistFile == null || "".equals(playlistFile)) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(playlistFile, null);
				return;
			}

			// loading the playlist file
			playlist = loadPlaylist(playlistFile, millisecs);

			// if we were not cancelled, the playlist storage is not empty and the expander was not cancelled
			if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
				if (playlist != null) {
					if (playlist != null) {
						broadcast = new Intent();
						broadcast.setAction("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = playlist;

						// pass the playlist filename
						broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", playlistFile);

						// send the broadcast
						sendBroadcast(broadcast);
					}
				}
				else {
					broadcast = new Intent();
					broadcast.setAction("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the reason loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING. It
					// is also ERROR_LOADING when the stored data was corrupt.
					broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
					broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", playlistFile);
					sendBroadcast(broadcast);
				}
			}
			else {
				// set state to cancelled loading
				updateStatus(PlaylistStatus.CANCELLED_LOADING);

				// send cancelled message back to caller
				broadcastError(playlistFile, null);
			}
		}
		else
		if ("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.action.SAVE".equals(action)) {
			updateStatus(PlaylistStatus.SAVING);

			playlist = currentPlaylist;  // get the playlist to save

			// get playlist filename
			playlistFile = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, playlistFile);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A CANCEL intent is still handed to super below and queued, and onHandleIntent then
			// ignores it.
			if ("com.CyleRia.RashidElMajid.Audio122816.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// Nothing in this class clears the flag, so it stays set for the rest of this
				// service instance.
				cancelled = true;

				// if we have an active playlist storage object
				if (store != null)
					// cancel reading or writing the playlist
					store.state = TaskState.CANCELLED;

				// if we have an active playlist expander
				if (expander != null)
					// cancel expanding the playlist
					expander.cancel();

				stopSelf();
			}
		}

		// Runs on the main thread as each intent arrives, while onHandleIntent works through the
		// queue one intent at a time on a worker thread. Cancellation is therefore handled here,
		// and the fields it touches are volatile.
		return super.onStartCommand(intent, flags, startId);
	}
}
