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
 * Runs load, expand and save requests one at a time on a worker thread, while cancel requests are
 * acted on at once in onStartCommand on the main thread. Progress is published both as broadcasts
 * and as a status stored in shared preferences.
 */
public class Audio122788_PlaylistManager extends IntentService {

    /**
     * Shared by every instance in the process and set only after a successful load or expand.
     * Expand and save requests read it, so an expand or save before any load finds null and
     * reports an error.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Volatile because onStartCommand and onDestroy read and change these on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistBuilder expander;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once a cancel request sets this it is never cleared in this class; only a new service
     * instance starts with false.
     */
    private volatile boolean cancelled; // Default value is false.


    private static final String ACTION_LOAD =
            "com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.action.CANCEL";

    /**
     * Unlike the action and broadcast names, the extra keys have no class-specific segment, so
     * both playlist manager classes use the same extra names.
     */
    private static final String EXTRA_PREFIX =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_STATUS =
            EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX =
            "com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.broadcast.";
    private static final String BROADCAST_ERROR =
            BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_PREFIX + "PLAYLIST_SAVED";

    /**
     * Each manager class has its own preferences file, so each keeps its own stored status.
     */
    private static final String SHARED_PREFERENCES =
            "com.CyleRia.RashidElMajid.Audio122788.PlaylistManager";
    private static final String STATUS = "STATUS";

    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 86400000 ms == 24 hrs

    /**
     * Loads the playlist whose file is named after fileName and is not older than maxAgeMillisecs.
     *
     * @param fileName              The filename of the playlist.
     * @param maxAgeMillisecs       Maximum age of the file; zero or less means no limit.
     *
     * @return                      The loaded playlist, or null if it was not loaded.
     */
    private Playlist loadPlaylist(final String fileName,
                                  final long maxAgeMillisecs) {
        Playlist ret = null;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Taken before reading, so the time spent reading the file is not counted in the
                // age.
                final long now = System.currentTimeMillis();
                playlistStore.readFromFile(this, fileName);
                // If the store reports failure without throwing, the status becomes ERROR_LOADING;
                // if cancelled, it stays LOADING. Either way null is returned.
                if (!playlistStore.isCancelled() &&
                        !playlistStore.hasFailed()) {
                    final long age = now - playlistStore.timestamp;
                    // A timestamp in the future gives a negative age, which counts as stale unless
                    // the limit is off. Example: with the 86400000 ms default, a file written
                    // 90000000 ms ago is STALE and one written 3600000 ms ago is FRESH.
                    if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
                        ret = playlistStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
                else if (!playlistStore.isCancelled()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException e) {
                // Caught before IOException, which it extends, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }

    /**
     * Gets the current status of the playlist manager.
     *
     * @param context Context.
     *
     * @see Audio122788_PlaylistManager#updateStatus
     *
     * @return The current status.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        // Returned when no status has been stored yet.
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARED_PREFERENCES,
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(STATUS)) {
                // The status is stored by enum name, so renaming a PlaylistStatus constant makes
                // an older stored value throw IllegalArgumentException here.
                ret = PlaylistStatus.valueOf(
                        sharedPreferences.getString(STATUS,
                                PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ret;
    }

    /**
     * Updates the status of the playlist manager and stores it in the shared preferences.
     *
     * @see Audio122788_PlaylistManager#readStatus
     *
     * @param newStatus The new status of the playlist.
     */
    private void updateStatus(final PlaylistStatus newStatus) {
        // broadcastError and the NOT_LOADED broadcast read this field, so the status must be
        // updated before they are called.
        status = newStatus; // Sets the status variable.
        SharedPreferences sharedPreferences =
                getSharedPreferences(SHARED_PREFERENCES,
                        Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(STATUS, newStatus.name());
                // commit() writes synchronously, so the new status is on disk before any broadcast
                // that follows, and receivers calling readStatus see it.
                editor.commit(); // Saves the status.
            }
        }
    }

    /**
     * Broadcasts an error message carrying the current status value.
     *
     * @see Audio122788_PlaylistManager#updateStatus
     *
     * @param fileName      The name of the file for which the transaction errored.
     * @param playlistId    The playlist-ID.
     */
    private void broadcastError(final String fileName,
                                final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was set last, so callers set the specific error status first.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcast.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Checks if the playlist manager is expanding a playlist.
     *
     * @see Audio122788_PlaylistManager#readStatus
     *
     * @param context   The context in which to check the state of the playlist manager.
     *
     * @return          Whether an expansion is in progress.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if the playlist manager is loading or expanding a playlist.
     *
     * @see Audio122788_PlaylistManager#readStatus
     *
     * @param context   The context in which to check the state of the playlist manager.
     *
     * @return          Whether a load or an expansion is in progress.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        // Reads the stored status, so it reports the last status written even when no instance is
        // running.
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if the playlist manager is saving or expanding a playlist.
     *
     * @see Audio122788_PlaylistManager#readStatus
     *
     * @param context   The context in which to check the state of the playlist manager.
     *
     * @return          Whether a save or an expansion is in progress.
     */
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Service default constructor.
     */
    public Audio122788_PlaylistManager() {
        super("Audio122788_PlaylistManager");
    }

    @Override
    public void onCreate() {
        // Called by the system when the service is first created.
        super.onCreate();
    }

    /**
     * Cancels running work, unless a save is in progress, when the playlist manager is shut down.
     */
    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is not cut off mid-write. The expander
        // is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore !=null) {
                if (playlistStore.isRunning() ||
                        playlistStore.isPending()) {
                    playlistStore.state =
                            TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() ||
                    expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * This handler will only make one request at a time, and any further requests will be queued.
     *
     * @param intent The value passed to {@link Context#startService(Intent)}.
     *               This may be null when the service has been restarted.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Update current status.
                updateStatus(PlaylistStatus.LOADING);
                final String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename is rejected with ERROR_LOADING, and the store is not
                // touched.
                if (fileName != null && !"".equals(fileName)) {
                    // The cancel check below also looks at the expander left from an earlier
                    // expand request, because that field is kept between requests.
                    final Playlist playlist =
                            loadPlaylist(fileName, maxAgeMillisecs);
                    // Check if this transaction was not cancelled, then broadcast the status.
                    if (!cancelled &&
                            (playlistStore == null || !playlistStore.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            // Report loaded playlist.
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast because the broadcast carries only the
                                // filename; receivers fetch the playlist with getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(broadcast);
                            }
                        }
                        else {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why nothing was loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING, also when the store failed without throwing.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
                else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = Audio122788_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.getId();
                    // An absent extra gives 0, which is not a valid resource ID, so getStringArray
                    // below throws Resources.NotFoundException.
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            (!"".equals(fileName) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist playlist = null;
                    // A cancel received before this point skips the expansion, and playlist stays
                    // null.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else if (currentPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander =
                                    new PlaylistBuilder(currentPlaylist);
                            if (expander != null) {
                                final String [] files =
                                        resources.getStringArray(filesResId);
                                final String [] titles =
                                        resources.getStringArray(titlesResId);
                                final String [] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String [] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                playlist =
                                        expander.addTracks(
                                                files,
                                                titles,
                                                descriptions,
                                                trackTypes).build();
                            }
                        }
                    }
                    // Check if this transaction was canceled, then report the status.
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, which carries only the ID; receivers read
                            // the expanded playlist with getCurrentPlaylist.
                            Audio122788_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // See if the playlist must be saved.
                        if (saveAfterExpanding) {
                            // Runs in the same request, so the status goes from EXPANDED to SAVING
                            // and then to SAVED or ERROR_SAVING.
                            savePlaylist(playlist, fileName);
                        }
                    }
                    else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Update current status.
                updateStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // If no playlist is current, savePlaylist reports ERROR_SAVING.
                savePlaylist(Audio122788_PlaylistManager.getCurrentPlaylist(), fileName);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Saves the playlist to the file named fileName.
     *
     * @param playlist  The playlist to save.
     * @param fileName  The filename of the playlist.
     */
    private void savePlaylist(final Playlist playlist,
                              final String fileName) {
        if (playlist != null &&
                fileName != null &&
                !"".equals(fileName)) {
            // Update status based on current transaction.
            updateStatus(PlaylistStatus.SAVING);

            // Replaces any store left from an earlier request, so a later cancel or onDestroy acts
            // on this one.
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                // An IOException falls through to the shared error report below, the same one used
                // for an invalid playlist or filename.
                playlistStore.writeToFile(this, fileName);
                updateStatus(PlaylistStatus.SAVED);
                final Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(broadcast);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or a failed write.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Handles ACTION_CANCEL right away: marks the service as cancelled, cancels the running
     * store and expander, if any, and stops the service.
     *
     * @param intent    Intent that started the service.
     * @param flags     Flags.
     * @param startId   Start ID.
     *
     * @return          How and when the service is to be restarted if it is killed.
     */
    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // Runs on the main thread before the intent is queued, so a cancel takes effect while
            // a request is still running on the worker thread.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true; // set the class field to true.

                if (playlistStore != null) {
                    playlistStore.state =
                            TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() without a start ID stops the service whatever later start IDs exist,
                // and onDestroy then cancels remaining work.
                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
