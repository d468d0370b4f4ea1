/*
 * Runs playlist jobs on an IntentService worker thread. A LOAD intent reads a playlist file
 * through PlaylistStorage and checks its age. An EXPAND intent adds tracks from four string-array
 * resources to the current playlist through PlaylistBuilder, and can then save the result. A SAVE
 * intent writes the current playlist to a file. Every status change goes through setStatus, which
 * keeps it in a field and in private shared preferences so the static checks can read it from any
 * context. The current playlist is a static field shared by all three actions, so EXPAND and SAVE
 * depend on an earlier load or a setCurrentPlaylist call. A CANCEL intent is handled on the main
 * thread in onStartCommand, before the intent is queued.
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

public class Audio122820_PlaylistManager extends IntentService {

	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared here. Once set, every later
	 * LOAD or EXPAND in this instance reports cancellation. It is volatile because it is written
	 * on the main thread and read on the worker thread.
	 */
	private volatile boolean cancelled;

	/**
	 * The last value passed to setStatus. broadcastError and the not-loaded broadcast read it, and
	 * onDestroy reads it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced by each load and each save. onStartCommand and onDestroy cancel it from the main
	 * thread by writing its state.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistBuilder expander;

	/**
	 * Shared by every instance of the service. A successful load, a successful expansion or
	 * setCurrentPlaylist sets it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	public Audio122820_PlaylistManager() {
		super("Audio122820_PlaylistManager");	//names the worker thread that runs onHandleIntent
	}

	static Playlist getCurrentPlaylist() {
		return Audio122820_PlaylistManager.currentPlaylist;
	}

	/**
	 * Returns the playlist only when the read was not cancelled, did not fail and is fresh;
	 * otherwise it returns null and leaves the reason in the status. Age is the time taken before
	 * the read minus the stored timestamp. With the one-day limit of 86400000 ms, a file stamped
	 * 90000000 ms earlier is STALE and one stamped 1000 ms earlier is FRESH. A future timestamp
	 * gives a negative age, which counts as stale unless the limit is zero or negative.
	 */
	private Playlist loadPlaylist(String filename, long expiration_period_milliseconds) {
		Playlist p = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				long curtime = System.currentTimeMillis();
				storage.readFromFile(this, filename);

				// A cancelled load sets no status here, so the status stays LOADING and null is
				// returned. A failed load sets ERROR_LOADING.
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
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first to give a missing file its own NOT_FOUND status.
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
	 * Returns UNKNOWN until setStatus has stored something. valueOf throws
	 * IllegalArgumentException if the stored string is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return s;
	}

	static void setCurrentPlaylist(Playlist p) {
		Audio122820_PlaylistManager.currentPlaylist = p;
	}


	/**
	 * A null playlist, a null or empty filename, or an IOException during the write all fall
	 * through to ERROR_SAVING and an error broadcast. The return after the PLAYLIST_SAVED
	 * broadcast is what keeps a successful save off that path.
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
				intent.setAction("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * commit writes synchronously, so a readStatus call made after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager", Context.MODE_PRIVATE);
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
		// The STATUS extra comes from the field, so each caller runs setStatus just before calling
		// this.
		Intent intent = new Intent();
		intent.setAction("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
		if (p_id != null) intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", p_id);
		sendBroadcast(intent);
	}


	/**
	 * These checks read the stored status, so they answer even when no service instance exists,
	 * with the last state that was written.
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
			// Storage is cancelled by writing its state field directly, the builder through
			// cancel().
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
	 * IntentService runs this on its worker thread, one intent at a time in arrival order. Each
	 * branch first writes a working status so the static checks see it while the work runs.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
				long expiration_period_milliseconds = intent.getLongExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) 24 * 60 * 60 * 1000);	//default: one day

				if ((filename != null) && (!"".equals(filename))) {
					Playlist built = this.loadPlaylist(filename, expiration_period_milliseconds);

					// Cancellation is checked again after the load. A CANCEL during the read sets
					// both the flag and the storage state, and either one turns the outcome into
					// CANCELLED_LOADING, even when a playlist came back.
					if (
							(this.cancelled == false) &&
								((this.storage == null) || (this.storage.isCancelled() == false)) &&
								((this.expander == null) || (this.expander.isCancelled() == false))
					) {
						if (built != null) {
							if (built != null) {
								Intent intent2 = new Intent();
								intent2.setAction("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);

								// Set before the broadcast so receivers can fetch the playlist
								// through getCurrentPlaylist.
								Audio122820_PlaylistManager.currentPlaylist = built;

								intent2.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(intent2);
							}
						}
						else {	//not able to load file
							Intent intent2 = new Intent();
							intent2.setAction("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left: NOT_FOUND, STALE, or
							// ERROR_LOADING, also when the storage failed.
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
					// A null or empty filename never reaches storage.
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}
			else if ("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.action.EXPAND".equals(action)) {
				// With no current playlist, this branch ends at ERROR_EXPANDING with no playlist
				// id.
				this.setStatus(PlaylistStatus.EXPANDING);

				Playlist p = Audio122820_PlaylistManager.currentPlaylist;

				if (p != null) {
					String p_id = p.getId();

					// A missing resource-id extra defaults to 0, and that value is passed to
					// getStringArray as it is.
					int files_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int track_types_res_id = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");	//can be null or empty.
					// Saving needs the SAVE_AFTER_EXPANDING extra and a filename other than "". A
					// null filename passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saveAfterExpanding = (
							(!"".equals(filename)) && intent.getBooleanExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expanded = null;

					// The return stops the outcome checks below from reporting this cancellation a
					// second time.
					if (this.cancelled == true) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, p.getId());
						return;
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

								// The builder gets the arrays in the order files, titles,
								// descriptions, track types, and build yields the expanded
								// playlist.
								expanded = this.expander
												.addTracks(files, titles, descriptions, isTracks)
												.build();
							}
						}
					}

					// A builder cancelled during the build takes precedence over any result, so
					// currentPlaylist keeps its old value.
					if (
						(expander != null) && (expander.isCancelled() == true)
						) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, p_id);
					}
					else if (expanded != null) {
						this.setStatus(PlaylistStatus.EXPANDED);

						if (expanded != null) {
							Intent intent2 = new Intent();
							intent2.setAction("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the current one before the broadcast
							// and before the optional save, which writes this same object.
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
			else if ("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist writes SAVING again when its arguments pass, and ERROR_SAVING when
				// they don't.
				this.setStatus(PlaylistStatus.SAVING);

				this.savePlaylist(Audio122820_PlaylistManager.getCurrentPlaylist(),
								intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.action.CANCEL".equals(action)) {
				//cancelling is handled in onStartCommand
			}
		}
	}



	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as each intent arrives, so a CANCEL reaches work the worker
		// thread is already doing. The intent is still handed to super and queued, and
		// onHandleIntent does nothing with it. stopSelf with no start id stops the service even
		// with intents still queued.
		if ((intent != null) && ("com.CyleRia.RashidElMajid.Audio122820.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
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
