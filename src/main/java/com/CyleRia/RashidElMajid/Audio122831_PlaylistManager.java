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
 * Implementation of the IntentService for storing and loading pre-defined
 * playlists.
 */
public class Audio122831_PlaylistManager extends IntentService {

    /**
     * Action names, broadcast names and the preference file differ from
     * Audio122830_PlaylistManager. The EXTRA keys are the same strings, so extras built for either
     * class are read by both.
     */
    private static final String ACTION_LOAD
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.action.CANCEL";
    public static final String
            EXTRA_FILENAME
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
    public static final String
            EXTRA_FILES_RES_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
    public static final String
            EXTRA_TITLES_RES_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
    public static final String
            EXTRA_DESCRIPTIONS_RES_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String
            EXTRA_TRACK_TYPES_RES_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String
            EXTRA_PLAYLIST_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID";
    public static final String
            EXTRA_MAX_AGE_MILLISECS
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String
            EXTRA_SAVE_AFTER_EXPANDING
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String
            ERROR
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.ERROR";
    public final static String
            PLAYLIST_LOADED
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String
            PLAYLIST_SAVED
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String
            PLAYLIST_EXPANDED
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Broadcast sent when ACTION_LOAD action could <i>not</i> be completed.
     * An Intent for this broadcast includes the following extras:
     * <ul>
     * <li> {@link #EXTRA_STATUS} </li>
     * <li> {@link #EXTRA_FILENAME} </li>
     * </ul>
     */
    public final static String
            PLAYLIST_NOT_LOADED
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Parameter to send with a broadcast indicating the current status of the
     * most recent action period. Used by the PLAYLIST_NOT_LOADED and ERROR
     * broadcasts. The name() of a PlaylistStatus enumerator.
     */
    private final static String
            EXTRA_STATUS
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS";
    /**
     * The playlist currently held in memory: the one last loaded,
     * expanded or set.
     */
    private static Playlist currentPlaylist;
    /**
     * The current status of this IntentService.
     */
    private volatile PlaylistStatus status;
    /**
     * A PlaylistBuilder instance that expands a Playlist. This should only
     * be instantiated by an Intent associated with ACTION_EXPAND.
     */
    private volatile PlaylistBuilder expander;
    /**
     * A PlaylistStorage instance that saves or loads a Playlist.
     */
    private volatile PlaylistStorage store;
    /**
     * Indicates if a cancel request was received.
     */
    private volatile boolean cancelRequested;
    /**
     * The name of the private preference file used to store the status
     * of this class. Use MODE_PRIVATE as the mode with this file.
     */
    private final static String PLAYLIST_MANAGER_PREFS
            = "com.CyleRia.RashidElMajid.Audio122831.PlaylistManager";

    public Audio122831_PlaylistManager() {
        // The name is used for the worker thread. UNKNOWN gives status a value before any
        // setStatus call.
        super("Audio122831_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * @see com.CyleRia.RashidElMajid.Audio122830_PlaylistManager#getCurrentPlaylist()
     */
    static Playlist getCurrentPlaylist() {
        // This field is static per class, so it is separate from the one in
        // Audio122830_PlaylistManager.
        return currentPlaylist;
    }

    /**
     * @see com.CyleRia.RashidElMajid.Audio122830_PlaylistManager#readStatus(ContextWrapper)
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status;
        SharedPreferences pref;
        String statusName;

        status = PlaylistStatus.UNKNOWN;
        pref
                = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context
                .MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            statusName
                    = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf() throws IllegalArgumentException for a stored name that matches no
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }

    /**
     * @see com.CyleRia.RashidElMajid.Audio122830_PlaylistManager#setCurrentPlaylist(Playlist)
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * @see com.CyleRia.RashidElMajid.Audio122830_PlaylistManager#isExpanding(ContextWrapper)
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status;
        status = readStatus(context);
        // Reads the stored status, so it reflects any instance of this class.
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * @see com.CyleRia.RashidElMajid.Audio122830_PlaylistManager#isLoadingOrExpanding(ContextWrapper)
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;
        status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * @see com.CyleRia.RashidElMajid.Audio122830_PlaylistManager#isSavingOrExpanding(ContextWrapper)
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;
        status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is left untouched while the status is SAVING. Otherwise a pending or running one
        // is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;
        String filename;
        long defaultAge;
        long maxAgeMillis;
        boolean saveAfterExpanding;
        int filesResID;
        int titlesResID;
        int descripsResID;
        int trackTypesResID;
        String originalPlaylistID;

        Intent broadcast;
        Playlist playlist;

        if (intent != null) {
            action = intent.getAction();
        }
        if (intent == null || action == null) {
            return;
        }

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            filename = intent.getStringExtra(EXTRA_FILENAME);
            // 24 * 60 * 60 * 1000 = 86,400,000 fits in an int. Spans beyond about 24.8 days would
            // overflow in int arithmetic before the widening to long.
            defaultAge = 24 * 60 * 60 * 1000;   // (24 hours)
            // Only a long extra is read. An int put under this key yields the default.
            maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    defaultAge);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                playlist = loadPlaylist(filename, maxAgeMillis);

                // Any cancel seen on this instance, including one on an expander from an earlier
                // EXPAND, drops the loaded playlist. The result is reported as CANCELLED_LOADING,
                // and currentPlaylist keeps its old value.
                if (!cancelRequested && (store == null || !store.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast so receivers calling
                            // getCurrentPlaylist() see this playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, the last
                        // also when the store failed after reading.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            }

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // With no playlist in memory, expansion fails with ERROR_EXPANDING and no IDs.
            playlist = currentPlaylist;
            if (playlist != null) {
                // Taken before expansion replaces playlist, so error broadcasts name the input
                // playlist.
                originalPlaylistID = playlist.getId();
                // Each of the four IDs is required. A missing one is 0, and getStringArray(0)
                // throws Resources.NotFoundException, which is not caught.
                filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descripsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this test; savePlaylist then fails it with ERROR_SAVING.
                saveAfterExpanding = !"".equals(filename) && intent
                        .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else if (playlist != null) {
                    playlist = expandPlaylist(playlist, filesResID,
                            titlesResID, descripsResID, trackTypesResID);
                }

                // A cancel from onStartCommand can flag the expander during build(), so this is
                // checked afterwards.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistID);
                } else if (playlist != null) {
                    // Status and currentPlaylist are updated before the broadcast, so receivers
                    // that read them see the expanded playlist.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast);
                    }
                    // The save result follows PLAYLIST_EXPANDED as a separate PLAYLIST_SAVED or
                    // ERROR broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalPlaylistID);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // With nothing in memory, savePlaylist reports ERROR_SAVING.
            playlist = currentPlaylist;
            filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // Do nothing here. The cancel request is handled in
            // onStartCommand().
        }
    }

    @Override
    public int onStartCommand(Intent request, int flags, int startId) {
        String action = null;
        // If host requested cancellation, set cancelled if currently working.
        if (request != null) {
            action = request.getAction();
        }
        if (request != null && ACTION_CANCEL.equals(action)) {
            // Runs on the main thread while onHandleIntent may be working on an earlier request,
            // hence the volatile fields. The flag is never cleared afterwards in this class, so it
            // holds for this instance's remaining life.
            cancelRequested = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(request, flags, startId);
    }

    /**
     * A convenience method that reads a playlist from a file.
     * This method also checks to determine whether or not the playlist
     * is stale.
     *
     * @param maxAgeMillis The maximum age in milliseconds for the
     *                     playlist to be fresh. Any playlist whose age is
     *                     older than this value is marked stale and not read.
     *                     If the maximum age of the playlist is not to be
     *                     checked, specify a number that is not positive
     *                     for this parameter.
     * @param filename     The name of the pre-existing file whose data is
     *                     to be retrieved.
     * @return A new Playlist instance if successful; otherwise, null.
     * @see PlaylistStorage
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist;
        playlist = null;
        // The new store replaces the old one so cancel requests reach this load.
        store = new PlaylistStorage();
        if (store != null) {
            try {
                long now, fileAge;
                now = System.currentTimeMillis();
                store.readFromFile(this, filename);
                // On a cancel the status is left at LOADING and the caller reports the cancel; a
                // failure reported by the store becomes ERROR_LOADING.
                if (store.isCancelled() || store.hasFailed()) {
                    if (!store.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // For example, a file saved 3,600,000 ms ago is fresh under the default of
                    // 86,400,000.
                    fileAge = now - store.timestamp;
                    // A maximum of zero or less disables the check. A negative age, where the timestamp
                    // is after now, is treated as stale.
                    if (maxAgeMillis > 0 && (fileAge < 0 ||
                            fileAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Read playlist from file
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A convenience method that expands a playlist.
     *
     * @param playlist        The Playlist that is to be expanded into the final
     *                        playlist.
     * @param filesResID      The resource ID for the array of file names (String[]).
     * @param titlesResID     The resource ID for the array of track titles (String[]).
     * @param descripsResID   The resource ID for the array of track descriptions (String[]).
     * @param trackTypesResID The resource ID for the array of track types (String[]).
     * @return A new Playlist instance if successful; otherwise, null.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResID,
                                    int titlesResID, int descripsResID, int trackTypesResID) {
        Playlist playlist2 = null;
        Resources resources = getResources();
        String[] filesNames;
        String[] titles;
        String[] descripts;
        String[] trackTypes;

        if (resources != null) {
            expander = new PlaylistBuilder(playlist);
            if (expander != null) {
                filesNames = resources.getStringArray(filesResID);
                titles = resources.getStringArray(titlesResID);
                descripts = resources.getStringArray(descripsResID);
                trackTypes = resources.getStringArray(trackTypesResID);
                playlist2
                        = expander
                        .addTracks(filesNames, titles, descripts, trackTypes)
                        .build();
            }
        }
        return playlist2;
    }

    /**
     * A convenience method that saves a playlist.
     *
     * @param playlist The Playlist to save.
     * @param filename The name of the file where the data should be
     *                 stored.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        Intent broadcast;
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // On the path from ACTION_EXPAND the status is EXPANDED until this line.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlist);
            if (store == null) {
                // pass; do nothing
            } else {
                try {
                    store.writeToFile(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    broadcast = new Intent();
                    broadcast.setAction(PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);

                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * A convenience method to update the status of this class
     * and any clients of it.
     * <p>
     * This method stores the new status in both the {@link #status} member
     * variable and the shared preferences file for this class.
     *
     * @param status The new status of this object.
     * @see #readStatus
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds EXTRA_STATUS. The stored copy serves readStatus() and keeps its last
        // value after the service or process ends.
        this.status = status;
        SharedPreferences pref
                = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (pref != null) {
            editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS",
                        status.name());
                // commit() is synchronous, so the status is stored before the broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    // Convenience method for sending the ERROR broadcast with the
    // current status.
    private void broadcastError(String filename, String playlistID) {
        Intent broadcast;
        broadcast = new Intent();
        broadcast.setAction(ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Relies on setStatus() having been called just before.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcast);

    }
}
