/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread and reports each
 * outcome as a broadcast: loading a stored playlist if it is recent enough, appending tracks from
 * string-array resources, and writing it back. A CANCEL intent is caught in onStartCommand on the
 * main thread, which flags the running storage or builder task so the worker's later checks see
 * it. The working playlist sits in a static field: LOAD fills it, EXPAND reads and replaces it,
 * and SAVE writes it out. EXPAND and SAVE therefore have nothing to work on until a LOAD succeeds
 * or setCurrentPlaylist is called. Every status change is also committed to private
 * SharedPreferences, so other components can query progress through the static readStatus helpers
 * even while the service is stopped.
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

public class Audio122828_PlaylistManager extends IntentService {
    public static final String APP_PACKAGE = "com.CyleRia.RashidElMajid";
    /**
     * Actions, broadcasts and the preferences file are all built on this prefix, so they carry the
     * Audio122828 segment; the extra keys below are built from APP_PACKAGE alone and lack it.
     */
    public static final String BROADCAST_PACKAGE = APP_PACKAGE + ".Audio122828";
    //----------------------------------------------------------------------------------------------
    // Intent actions
    public static final String ACTION_LOAD = BROADCAST_PACKAGE + ".PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = BROADCAST_PACKAGE + ".PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = BROADCAST_PACKAGE + ".PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = BROADCAST_PACKAGE + ".PlaylistManager.action.CANCEL";
    //----------------------------------------------------------------------------------------------
    // For preserving status of PlaylistManager when it is finished with a task and has stopped
    public static final String PREFS_PLAYLIST_MANAGER = BROADCAST_PACKAGE + ".PlaylistManager";
    /**
     * Key holding the status enum's name(); readStatus turns the stored string back into a
     * constant with PlaylistStatus.valueOf.
     */
    public static final String PREF_STATUS = "STATUS";
    //----------------------------------------------------------------------------------------------
    // Intent extras
    public static final String EXTRA_PLAYLIST_ID = APP_PACKAGE + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = APP_PACKAGE + ".PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = APP_PACKAGE + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILENAME = APP_PACKAGE + ".PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = APP_PACKAGE + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = APP_PACKAGE + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    //----------------------------------------------------------------------------------------------
    // Broadcasts
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_PACKAGE + ".PlaylistManager.broadcast.ERROR";
    //----------------------------------------------------------------------------------------------
    // Data
    private static Playlist currentPlaylist;
    /**
     * Current read or write task; volatile because the worker thread replaces it while
     * onStartCommand and onDestroy, on the main thread, mark it cancelled.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder for the running EXPAND; it stays in the field after the job ends, so its cancelled
     * state is still seen by the cancellation check of a later LOAD in the same instance.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent and never cleared in the shown code, so every later LOAD or EXPAND
     * handled by this instance takes its cancelled path.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; sendErrorBroadcast and the NOT_LOADED
     * broadcast report it, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name is passed to IntentService, which uses it to name its worker thread.
     */
    public Audio122828_PlaylistManager() {
        super(Audio122828_PlaylistManager.class.getSimpleName());
    }

    //----------------------------------------------------------------------------------------------
    // Getters
    static Playlist getCurrentPlaylist() {
        // Static, so the playlist outlives this service instance and is shared with any code in
        // the same process that calls these accessors.
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only if it was read and is fresh, else null with the reason left in
     * status; a cancelled read without an exception leaves status at LOADING, and a failed one
     * sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        long currentTimeMillis;
        long playlistAgeMillis;
        // The new task is published to the field before reading starts, so a CANCEL or onDestroy
        // arriving mid-read marks this same object cancelled.
        storage = new PlaylistStorage();

        if (storage != null) {
            try {
                // Taken before the read, so the age is measured from when loading began rather
                // than after a slow read finishes.
                currentTimeMillis = System.currentTimeMillis();
                storage.readFromFile(this, filename);

                if (!storage.isCancelled() && !storage.hasFailed()) {
                    // Age in milliseconds, measured against the timestamp the storage task exposes
                    // after reading.
                    playlistAgeMillis = currentTimeMillis - storage.timestamp;

                    // With the default maxAgeMillis of 86,400,000 and a file stamped 3,600,000 ms
                    // ago, the age is 3,600,000 and counts as fresh; at 90,000,000 ms, or at a
                    // negative age from a timestamp later than now, it is stale. A maxAgeMillis of
                    // 0 or less turns the check off, so any successful read counts as fresh.
                    if (maxAgeMillis <= 0 || !(playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!storage.isCancelled()) {
                    // A cancelled read skips this branch; onHandleIntent then sees
                    // storage.isCancelled() and records CANCELLED_LOADING instead.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This handler must stay before the IOException one, since FileNotFoundException
                // is a subclass and would otherwise be reported as a generic load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status, so it answers from any context even while the service is
     * stopped. It yields UNKNOWN if no status was ever stored, and valueOf throws
     * IllegalArgumentException if the stored string names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_STATUS)) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    /**
     * Writes the playlist under filename and broadcasts SAVED with the filename. When the playlist
     * is null, the filename is null or empty, or the write throws IOException, it sets
     * ERROR_SAVING and sends the error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        Intent resultIntent;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Putting the writing task in the field matters to onDestroy, which leaves the task
            // alone while status is SAVING.
            storage = new PlaylistStorage(playlist);

            if (storage != null) {
                try {
                    storage.writeToFile(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    resultIntent = new Intent();
                    resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(resultIntent);
                    // Returning here is what keeps a successful save from reaching the error path
                    // below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // FALL THROUGH and send ERROR broadcast below
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    //----------------------------------------------------------------------------------------------
    // Status
    private void setStatus(PlaylistStatus playlistStatus) {
        // The field is updated first so the in-memory value is current at once. commit() writes
        // synchronously, so a readStatus call made right after sees the new value, at the cost of
        // blocking the calling thread, here the worker.
        status = playlistStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString(PREF_STATUS, playlistStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so callers must set the failure status before
     * calling. filename and playlistId are attached only when non-null; for example, EXPAND errors
     * pass only the id.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            resultIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(resultIntent);
    }

    /**
     * These checks read the persisted status rather than the field, so an activity can call them
     * without any reference to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // If the PlaylistManager is in the middle of saving, do NOT cancel the Storage/Saving, but do cancel everything else
        if (status != PlaylistStatus.SAVING) {
            // The storage task is stopped by writing its state field directly, the same way
            // onStartCommand cancels it.
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            // The builder is cancelled whatever the status, unlike storage, which is spared during
            // SAVING.
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread one intent at a time, so LOAD, EXPAND and SAVE jobs
     * never overlap. Each branch sets a status first and ends with a broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so isLoadingOrExpanding
                // reports true even for a request that is about to fail.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms, which
                // fits in an int before widening to long.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    Intent loadPlaylistIntent;

                    // Any of three cancellation signals overrides the load result: the
                    // service-wide flag, the storage task, or a builder left cancelled by an
                    // earlier EXPAND. In that case even a successfully read playlist is dropped
                    // and CANCELLED_LOADING is reported.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                loadPlaylistIntent = new Intent();
                                loadPlaylistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a non-null load replaces the shared playlist; stale or
                                // failed loads leave the previous one in place.
                                setCurrentPlaylist(playlist);
                                loadPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadPlaylistIntent);
                            }
                        } else {
                            loadPlaylistIntent = new Intent();
                            loadPlaylistIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            loadPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing loaded, for example STALE for
                            // an old file or NOT_FOUND for a missing one.
                            loadPlaylistIntent.putExtra(EXTRA_STATUS, status.name());
                            loadPlaylistIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadPlaylistIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                    }
                } else {
                    // A null or empty filename is rejected before any storage task is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on whatever a LOAD or a previous EXPAND left in the shared field.
                Playlist playlist = getCurrentPlaylist();
                Playlist expandedPlaylist = null;
                String playlistId = null;

                if (playlist != null) {
                    playlistId = playlist.getId();
                    Resources resources;
                    // Each resource ID defaults to 0, and Resources.getStringArray throws
                    // Resources.NotFoundException for an ID it cannot resolve, so senders supply
                    // all four arrays.
                    int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag plus a filename that isn't empty. A null filename
                    // still passes this test, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked once before building, so a CANCEL that arrived earlier stops the job
                    // before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        resources = getResources();

                        if (resources != null) {
                            // Stored in the field before building, so onStartCommand or onDestroy
                            // can call cancel() on it while addTracks or build runs.
                            expander = new PlaylistBuilder(playlist);

                            if (expander != null) {
                                String[] files = resources.getStringArray(resIdFiles);
                                String[] titles = resources.getStringArray(resIdTitles);
                                String[] descriptions = resources.getStringArray(resIdDescriptions);
                                String[] trackTypes = resources.getStringArray(resIdTrackTypes);
                                expandedPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a builder cancelled mid-build
                    // yields CANCELLED_EXPANDING even if build() returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent expandPlaylistIntent = new Intent();
                            expandPlaylistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before broadcasting, so receivers
                            // and a later SAVE see the expanded version.
                            setCurrentPlaylist(expandedPlaylist);
                            expandPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(expandPlaylistIntent);
                        }

                        // Runs on the same worker thread, so status moves from EXPANDED to SAVING
                        // and then to SAVED or ERROR_SAVING, with a second broadcast following the
                        // EXPANDED one.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                    }
                } else {
                    // With no shared playlist, playlistId is still null, so the error broadcast
                    // carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself on valid input; given a null playlist or
                // filename, it goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, which is how
     * a CANCEL reaches a job the worker is still running. The CANCEL intent is still handed to
     * super like any other, and onHandleIntent has nothing to do for it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;

                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() asks for the service to stop, which leads to onDestroy and its
                // cancellation of any pending or running task.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
