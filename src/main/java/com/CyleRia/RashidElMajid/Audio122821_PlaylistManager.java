/*
 * Handles LOAD, EXPAND and SAVE intents for playlists on an IntentService worker thread and
 * broadcasts each outcome. Loading reads a file through PlaylistStorage and rejects it as stale
 * past a maximum age. Expanding feeds four string-array resources into PlaylistBuilder over the
 * current playlist, then can save the result. Saving writes the current playlist through
 * PlaylistStorage. The static current playlist links the actions, and setStatus stores each status
 * in the field and in shared preferences for the static checks. CANCEL is acted on in
 * onStartCommand on the main thread, by setting a flag and cancelling the storage and builder
 * tasks.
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

public class Audio122821_PlaylistManager extends IntentService {

	/**
	 * Only onStartCommand sets this, and nothing here resets it. After one CANCEL, each later LOAD
	 * or EXPAND handled by the same instance reports cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds the last status written by setStatus. It feeds the error and not-loaded broadcasts,
	 * and onDestroy checks it to avoid cancelling a save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * A new storage object is made for each load and each save. The main thread cancels it through
	 * its state field.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder expander;

	/**
	 * Static, so it outlives a single service instance. It is written by a successful load, a
	 * successful expansion and setCurrentPlaylist, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	public Audio122821_PlaylistManager() {
		super("Audio122821_PlaylistManager");	//names the worker thread that runs onHandleIntent
	}

	static Playlist getCurrentPlaylist() {
		return Audio122821_PlaylistManager.currentPlaylist;
	}

	/**
	 * Gives back a playlist only for an uncancelled, unfailed, fresh read, and null otherwise,
	 * with the status naming the reason. Age is the clock time before the read minus
	 * storage.timestamp. Against 86400000 ms, an age of 100000000 is STALE and an age of 5000 is
	 * FRESH. A negative age from a future timestamp is stale unless the limit is 0 or below, which
	 * disables the check.
	 */
	private Playlist loadPlaylist(String filename, long expiration_period_milliseconds) {
		Playlist p = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				long curtime = System.currentTimeMillis();
				storage.readFromFile(this, filename);

				// When the load was cancelled, no status is set here: it stays LOADING and null is
				// returned. When it failed, ERROR_LOADING is set.
				if (	(storage.isCancelled() == false) &&
						(storage.hasFailed() == false)
						) {
					long playlist_age = curtime - storage.timestamp;
					if (	(expiration_period_milliseconds <= 0) || //expiration never, so can't be stale
							((playlist_age >= 0) && (playlist_age <= expiration_period_milliseconds))
							) {	//not stale
						p = storage.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {	//stale
						this.setStatus(PlaylistStatus.STALE);
					}
				} else if (storage.isCancelled() == false) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// This catch precedes the IOException one because FileNotFoundException extends
				// it, so a missing file maps to NOT_FOUND.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}	//end of loadPlaylist

	/**
	 * Gives UNKNOWN when no status has been stored. A stored string that names no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return s;
	}

	static void setCurrentPlaylist(Playlist p) {
		Audio122821_PlaylistManager.currentPlaylist = p;
	}


	/**
	 * Only a non-null playlist and a non-empty filename reach the write. Any other input, or an
	 * IOException, ends at ERROR_SAVING with an error broadcast. The return on success skips that
	 * tail.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if ((p != null) && (filename != null) && (!"".equals(filename))) {
			this.setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(p);
			if (storage == null) return;
			try {
				storage.writeToFile(this, filename);

				this.setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		//invalid arguments or the save failed
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}


	/**
	 * The field serves this instance, and the STATUS preference serves readStatus; commit stores
	 * the value before returning.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}


	//Broadcast the current status as an error, with the filename and playlist id when known
	private void broadcastError(String filename, String p_id) {
		// Takes STATUS from the field, which every caller sets with setStatus right before calling
		// this.
		Intent intent = new Intent();
		intent.setAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
		if (p_id != null) intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", p_id);
		sendBroadcast(intent);
	}


	/**
	 * Each check reads the stored status, not an instance, so it works while the service is
	 * stopped and reports the last state written.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (
								(s == PlaylistStatus.LOADING) ||
								(s == PlaylistStatus.EXPANDING)
		);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (
								(s == PlaylistStatus.SAVING) ||
								(s == PlaylistStatus.EXPANDING)
		);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		//cancel unfinished work, unless a save is in progress
		if ((this.status != PlaylistStatus.SAVING) &&
				(storage != null) && (
					(storage.isRunning() == true) ||
						(storage.isPending() == true)
				)
			) {
			// Writing CANCELLED into the state field is how storage work is stopped; the builder
			// uses cancel().
			storage.state = TaskState.CANCELLED;
		}
		if (		(expander != null) && (
				(expander.isRunning() == true) ||
					(expander.isPending() == true)
			)
			) {
			expander.cancel();
		}

		super.onDestroy();
	}



	/**
	 * IntentService calls this on one worker thread for each queued intent in turn. Each action
	 * writes its working status first, so the static checks see LOADING, EXPANDING or SAVING
	 * during the work.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
				long expiration_period_milliseconds = intent.getLongExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 24 * 60 * 60 * 1000);	//default: one day

				if ((filename != null) && (!"".equals(filename))) {
					Playlist built = this.loadPlaylist(filename, expiration_period_milliseconds);

					// The flag and the task states are checked after the load too. A CANCEL that
					// lands during the read marks both, so the result becomes CANCELLED_LOADING
					// even if a playlist was returned.
					if (
							(this.cancelled == false) &&
								((this.storage == null) || (this.storage.isCancelled() == false)) &&
								((this.expander == null) || (this.expander.isCancelled() == false))
					) {
						if (built != null) {
							if (built != null) {
								Intent intent2 = new Intent();
								intent2.setAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);

								// Stored before broadcasting so a receiver can read it through
								// getCurrentPlaylist.
								Audio122821_PlaylistManager.currentPlaylist = built;

								intent2.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(intent2);
							}
						}
						else {	//not able to load file
							Intent intent2 = new Intent();
							intent2.setAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Holds what loadPlaylist set: NOT_FOUND, STALE, or ERROR_LOADING,
							// also when the storage failed.
							intent2.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", this.status.name());
							intent2.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intent2);
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				}
				else {
					// Reached for a null or empty filename; storage is never created for it.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}
			else if ("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.action.EXPAND".equals(action)) {
				// Expansion works on the static current playlist, and with none set it reports
				// ERROR_EXPANDING with no playlist id.
				this.setStatus(PlaylistStatus.EXPANDING);

				Playlist p = Audio122821_PlaylistManager.currentPlaylist;

				if (p != null) {
					String p_id = p.getId();

					// Each resource id defaults to 0 when its extra is missing, and the value goes
					// to getStringArray as it is.
					int files_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_types_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");	//can be null or empty.
					// Needs the SAVE_AFTER_EXPANDING extra and a filename other than "". A null
					// filename still passes, and savePlaylist turns it into ERROR_SAVING.
					boolean saveAfterExpanding = (
							(!"".equals(filename)) && intent.getBooleanExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expanded = null;

					// This branch does not return. Building is skipped only because the else-if
					// below is not taken, and flow goes on to the outcome checks.
					if (this.cancelled == true) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, p.getId());
					}
					else if (p != null) {
						Resources r = this.getResources();
						if (r != null) {
							this.expander = new PlaylistBuilder(p);

							if (expander != null) {
								String[] files = r.getStringArray(files_res_id);
								String[] titles = r.getStringArray(titles_res_id);
								String[] descriptions = r.getStringArray(descriptions_res_id);
								String[] isTracks = r.getStringArray(track_types_res_id);

								// The builder receives files, titles, descriptions and track types
								// in that order, and build returns the expanded playlist.
								expanded = this.expander
												.addTracks(files, titles, descriptions, isTracks)
												.build();
							}
						}
					}

					// Checking the flag again keeps the cancellation reported above from reaching
					// the branches below, where a null expanded would add an ERROR_EXPANDING
					// report.
					if (this.cancelled == true) {
						//already reported as cancelled above
					}
					else if (
						(expander != null) && (expander.isCancelled() == true)
						) {
						// A builder cancelled during the build wins over any result, and
						// currentPlaylist keeps its old value.
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, p_id);
					}
					else if (expanded != null) {
						this.setStatus(PlaylistStatus.EXPANDED);

						if (expanded != null) {
							Intent intent2 = new Intent();
							intent2.setAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);

							// The new playlist becomes current before the broadcast and before the
							// optional save, which writes this same object.
							currentPlaylist = expanded;

							intent2.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(intent2);
						}

						if (saveAfterExpanding == true) {
							this.savePlaylist(expanded, filename);
						}
					}
					else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, p_id);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			else if ("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.action.SAVE".equals(action)) {
				// When its arguments are valid, savePlaylist writes SAVING again before writing
				// the file.
				this.setStatus(PlaylistStatus.SAVING);

				this.savePlaylist(Audio122821_PlaylistManager.getCurrentPlaylist(),
								intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.action.CANCEL".equals(action)) {
				//cancelling is handled in onStartCommand
			}
		}
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread on each arrival, so a CANCEL can reach work already running
		// on the worker thread. super still queues the intent, and onHandleIntent ignores it.
		// stopSelf with no start id stops the service even with intents still waiting.
		if ((intent != null) && ("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			this.cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
