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
 * This IntentService stores and loads pre-defined playlists.
 *
 * @see PlaylistBuilder
 * @see Playlist
 * @see PlaylistStorage
 * @see PlaylistStatus
 */
public class Audio122830_PlaylistManager extends IntentService {

    // Actions performed by this IntentService.
    /**
     * Action to load an previously saved playlist.
     */
    private static final String
            ACTION_LOAD
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.action.LOAD";
    /**
     * Action to save a new playlist.
     */
    private static final String
            ACTION_SAVE
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.action.SAVE";
    /**
     * Action to expand a playlist.
     */
    private static final String
            ACTION_EXPAND
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.action.EXPAND";
    /**
     * Action to cancel a previously requested save or expand action.
     */
    private static final String
            ACTION_CANCEL
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.action.CANCEL";
    // Parameters for accepted actions.
    /**
     * Parameter for the ACTION_LOAD, ACTION_SAVE and ACTION_EXPAND actions
     * and for the PLAYLIST_LOADED, PLAYLIST_SAVED, PLAYLIST_NOT_LOADED and
     * ERROR broadcasts.
     */
    public static final String
            EXTRA_FILENAME
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
    /**
     * Optional parameter for ACTION_LOAD action. The maximum age in
     * milliseconds for the playlist.
     * <p>
     * If this is not specified, a default value of 86,400,000 is used
     * (24 hours). If a value that is not positive is specified, the
     * playlist is not checked to see if it is stale or fresh.
     */
    public static final String
            EXTRA_MAX_AGE_MILLISECS
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Parameter for ACTION_EXPAND action. The resource ID for the array
     * of file names (String[]).
     */
    public static final String
            EXTRA_FILES_RES_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Parameter for ACTION_EXPAND action. The resource ID for
     * the array of track titles (String[]).
     */
    public static final String
            EXTRA_TITLES_RES_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Parameter for ACTION_EXPAND action.  The resource ID for
     * the array of track descriptions (String[]).
     */
    public static final String
            EXTRA_DESCRIPTIONS_RES_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Parameter for ACTION_EXPAND action.  The resource ID for
     * the array of track types (String[]).
     */
    public static final String
            EXTRA_TRACK_TYPES_RES_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Parameter for the PLAYLIST_EXPANDED and ERROR broadcasts: the ID
     * of the playlist concerned.
     */
    public static final String
            EXTRA_PLAYLIST_ID
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Optional parameter for ACTION_EXPAND action
     * <p>
     * If this parameter is specified, the newly expanded playlist will be
     * saved if the expansion succeeds and a file name is given. A value of
     * true means save the expanded playlist; a value of false (default)
     * means do not save it.
     */
    public static final String
            EXTRA_SAVE_AFTER_EXPANDING
            = "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcasts sent by this IntentService.
    /**
     * Broadcast sent when ACTION_LOAD action completes successfully.
     * An Intent for this broadcast includes the following extras:
     * <ul>
     * <li> {@link #EXTRA_FILENAME} </li>
     * </ul>
     */
    public final static String
            PLAYLIST_LOADED
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Broadcast sent when a playlist was saved successfully.
     * An Intent for this broadcast includes the following extras:
     * <ul>
     * <li> {@link #EXTRA_FILENAME} </li>
     * </ul>
     */
    public final static String
            PLAYLIST_SAVED
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast sent when ACTION_EXPAND action completes.
     * An Intent for this broadcast includes the following extras:
     * <ul>
     * <li> {@link #EXTRA_PLAYLIST_ID} </li>
     * </ul>
     */
    public final static String
            PLAYLIST_EXPANDED
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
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
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Broadcast sent when an action fails or is cancelled.
     * An Intent for this broadcast includes the following extras:
     * <ul>
     * <li> {@link #EXTRA_STATUS} </li>
     * <li> {@link #EXTRA_PLAYLIST_ID}, if known </li>
     * <li> {@link #EXTRA_FILENAME}, if known </li>
     * </ul>
     */
    public final static String
            ERROR
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.ERROR";

    /*
       Constants used for file I/O
     */
    /**
     * The name of the private preference file used to store the status
     * of this class. Use MODE_PRIVATE as the mode with this file.
     */
    private final static String PLAYLIST_MANAGER_PREFS
            = "com.CyleRia.RashidElMajid.Audio122830.PlaylistManager";

    /*
       Remaining constants
    */
    /**
     * Parameter to send with a broadcast indicating the current status of the
     * most recent action period. Used by the PLAYLIST_NOT_LOADED and ERROR
     * broadcasts. The name() of a PlaylistStatus enumerator.
     */
    private final static String EXTRA_STATUS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS";
    /**
     * The playlist that was last loaded, expanded or set in this app.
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

    /*
       Methods
    */
    public Audio122830_PlaylistManager() {
        // The name is given to the worker thread. Status starts UNKNOWN so status.name() has a
        // value before any setStatus.
        super("Audio122830_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns the playlist that was last loaded, expanded or set in this app.
     *
     * @return The most recent playlist, or null if there is none.
     * @see #PLAYLIST_LOADED
     * @see #PLAYLIST_EXPANDED
     */
    static Playlist getCurrentPlaylist() {
        // The field is static, so every instance of this service shares it, and it survives
        // onDestroy while the process lives.
        return currentPlaylist;
    }

    /**
     * A static method to read and return the status of this IntentService.
     * The status returned would be a {@link PlaylistStatus} enumerator.
     *
     * @param context A ContextWrapper instance used to open this
     *                application's PlaylistManager shared
     *                preferences file.
     * @return The stored status of this class, or UNKNOWN if none
     * is stored.
     * @see PlaylistStatus
     * @see #setStatus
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
                    = pref.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            // valueOf() throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }


    /**
     * Returns true if the stored playlist status is expanding;
     * otherwise, returns false.
     *
     * @param context A ContextWrapper instance, probably the
     *                calling Activity.
     * @return True if the playlist is being expanded; otherwise, false.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status;
        status = readStatus(context);
        // Reads the stored status, not the field, so it reflects the last setStatus of any
        // instance of this class.
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the stored playlist status is either loading
     * or expanding; otherwise, returns false.
     *
     * @param context A ContextWrapper instance, probably the
     *                calling Activity.
     * @return True if the status is either loading or expanding; otherwise, false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;
        status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if the stored playlist status is either saving or
     * expanding; otherwise, returns false.
     *
     * @param context A ContextWrapper instance, probably the
     *                calling Activity.
     * @return True if the status is either saving or expanding; otherwise, false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status;
        status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the playlist held in memory, which the ACTION_EXPAND and
     * ACTION_SAVE actions work on.
     *
     * @param playlist The Playlist instance to keep in memory.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is not touched, so a write in progress is not
        // marked cancelled. Otherwise a pending or running store is.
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
            // This is int arithmetic: 24 * 60 * 60 * 1000 = 86,400,000, well under
            // Integer.MAX_VALUE (2,147,483,647). A span longer than about 24.8 days written this
            // way would overflow before widening to long.
            defaultAge = 24 * 60 * 60 * 1000;   // (24 hours)
            // The extra must be put as a long. Bundle returns the default when the stored value
            // has another type, such as an int.
            maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    defaultAge);
            // An absent or empty filename fails before any file is opened.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            } else {
                playlist = loadPlaylist(filename, maxAgeMillis);

                // A cancel recorded anywhere on this instance discards the loaded playlist and
                // reports CANCELLED_LOADING. That includes a cancel on an expander left over from
                // an earlier EXPAND. currentPlaylist is left unchanged in that case.
                if (!cancelRequested && (store == null || !store.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                    if (playlist != null) {
                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sendBroadcast so a receiver calling getCurrentPlaylist()
                            // gets the playlist just loaded.
                            currentPlaylist = playlist;
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // loadPlaylist set the status here to STALE, NOT_FOUND or ERROR_LOADING.
                        // ERROR_LOADING also covers a failure the store reported after reading.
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

            // Expansion works on the playlist held in memory. With none held, it fails with
            // ERROR_EXPANDING and the broadcast carries no IDs.
            playlist = currentPlaylist;
            if (playlist != null) {
                // Captured before expansion because playlist is then replaced by the expanded
                // result or null. Error broadcasts report the ID of the input playlist.
                originalPlaylistID = playlist.getId();
                // All four IDs are needed. A missing one stays 0, and getStringArray(0) throws
                // Resources.NotFoundException, which is not caught here.
                filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descripsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty string is rejected here. A missing filename passes, and
                // savePlaylist then reports ERROR_SAVING.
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

                // Checked after expansion because a CANCEL handled in onStartCommand can flag the
                // expander while build() runs.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistID);
                } else if (playlist != null) {
                    // EXPANDED is stored and currentPlaylist replaced before the broadcast, so a
                    // receiver that reads either sees the new state.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        broadcast = new Intent();
                        broadcast.setAction(PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast);
                    }
                    // The save runs only after PLAYLIST_EXPANDED has been sent; its own outcome
                    // arrives separately as PLAYLIST_SAVED or ERROR.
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
            // Saves whatever is held in memory; with nothing held, savePlaylist reports
            // ERROR_SAVING.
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
            // This runs on the main thread as soon as the request arrives, while onHandleIntent
            // may still be busy on the worker thread with an earlier request. That is why cancel
            // is handled here and why the shared fields are volatile. Nothing in this class clears
            // cancelRequested, so it stays set for the rest of this service instance.
            cancelRequested = true;
            if (store != null) {
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The CANCEL request is still handed on and queued; onHandleIntent ignores it when it gets
        // there.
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
        // This replaces any earlier store, so a cancel from onStartCommand or onDestroy reaches
        // this load.
        store = new PlaylistStorage();
        if (store != null) {
            try {
                long now, fileAge;
                now = System.currentTimeMillis();
                store.readFromFile(this, filename);
                // On a cancel the status stays LOADING and the caller reports the cancel; a
                // failure reported by the store becomes ERROR_LOADING.
                if (store.isCancelled() || store.hasFailed()) {
                    if (!store.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Age is measured from the time taken before readFromFile(). For example, a timestamp
                    // 1,000 ms before now with the default maximum of 86,400,000 is fresh.
                    fileAge = now - store.timestamp;
                    // A maximum of zero or less skips the check. A negative age means the timestamp lies
                    // after now, and it counts as stale.
                    if (maxAgeMillis > 0 && (fileAge < 0 ||
                            fileAge > maxAgeMillis)) {
                        // A stale file is not read, so the caller gets null and sends
                        // PLAYLIST_NOT_LOADED with STALE.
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
            // A new expander per expansion, kept in the field so onStartCommand and onDestroy can
            // cancel it.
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
        // A null playlist, meaning nothing loaded, expanded or set yet, fails at once with
        // ERROR_SAVING. So does a null or empty filename.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Needed when called after ACTION_EXPAND, where the status is EXPANDED at this point.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlist);
            if (store == null) {
                // pass; do nothing
            } else {
                try {
                    // On IOException the status becomes ERROR_SAVING and no PLAYLIST_SAVED is
                    // sent.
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
        // The field supplies EXTRA_STATUS in broadcasts. The preference copy lets readStatus()
        // answer from any component, and it outlives the service, so it keeps the last value if
        // the process ends mid-action.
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
                // commit() writes synchronously, so the stored status is in place before any
                // broadcast that follows a setStatus call.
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
        // Uses the current status, so every caller calls setStatus() first.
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
