package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands, and saves audio playlists in the background. Sends broadcasts upon completion of
 * certain operations.
 */
public class Audio122787_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives each service instance in the process. EXPAND and SAVE act
     * on it; LOAD and a successful EXPAND replace it, and setCurrentPlaylist sets it directly.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the IntentService worker thread. The same holds for the three fields below.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage playlistFile;
    private volatile PlaylistBuilder expander;
    /**
     * Only ever set to true, so after a CANCEL every later LOAD or EXPAND handled by this instance
     * reports cancellation.
     */
    private volatile boolean cancelled;

    public Audio122787_PlaylistManager() {
        // The name labels the worker thread that runs onHandleIntent one intent at a time, in
        // arrival order.
        super("Audio122787_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads playlist data from {@code filename}.
     *
     * @param filename name of the file to read
     * @param maxAgeMillis maximum age of the data in milliseconds; ignored if <= 0
     * @return the playlist described in {@code filename} if it was found and is not too old;
     * {@code null} otherwise.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        long age;

        playlistFile = new PlaylistStorage();

        if (playlistFile != null) {

            try {
                // The time is taken before the load, so age counts from the start of the read.
                // Example: maxAgeMillis 86400000 (24 × 60 × 60 × 1000) with a timestamp 90000000
                // ms before now gives age 90000000, so the data is STALE and null is returned.
                long now = System.currentTimeMillis();
                playlistFile.readFromFile(this, filename);

                // A failed load writes ERROR_LOADING, which PLAYLIST_NOT_LOADED then carries. A
                // cancelled load is reported by onHandleIntent instead.
                if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
                    if (!playlistFile.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    age = now - playlistFile.timestamp;

                    // A negative age, meaning a timestamp later than now, also counts as stale. A
                    // maxAgeMillis of 0 or less skips the age check entirely.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException one, since FileNotFoundException is
                // its subclass. Keeping them apart lets receivers tell NOT_FOUND from
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the shared preferences associated with this service to determine which task the service
     * is currently performing.
     * @param appContext the calling process's context
     * @return
     * <ul>
     *     <li>{@link PlaylistStatus#LOADING} if the service is currently loading a playlist</li>
     *     <li>{@link PlaylistStatus#SAVING} if the service is currently saving a playlist</li>
     *     <li>{@link PlaylistStatus#EXPANDING} if the service is currently expanding a playlist</li>
     *     <li>{@link PlaylistStatus#FRESH} if the most recent {@link #loadPlaylist(String, long)}
     * task found a playlist that was not too old</li>
     *     <li>{@link PlaylistStatus#CANCELLED_LOADING} if the most recent loading task was
     * cancelled</li>
     *     <li> {@link PlaylistStatus#CANCELLED_EXPANDING} if the most recent expanding task was
     * cancelled</li>
     *     <li>{@link PlaylistStatus#NOT_FOUND} if the most recent playlist file was not found</li>
     *     <li>{@link PlaylistStatus#STALE} if the most recent playlist file was too old to load</li>
     *     <li>{@link PlaylistStatus#ERROR_LOADING} if an error occured while reading the most
     * recent playlist file </li>
     *     <li>{@link PlaylistStatus#ERROR_SAVING} if an error occured while writing the most recent
     *     playlist file</li>
     *     <li>{@link PlaylistStatus#UNKNOWN} if no status has been stored yet</li>
     * </ul>
     */
    static PlaylistStatus readStatus(ContextWrapper appContext) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // This name must match the one in setStatus, or the status written there is never seen
        // here. Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = appContext.getSharedPreferences(
                "com.CyleRia.RashidElMajid.Audio122787.PlaylistManager", 0);

        if (prefs != null && prefs.contains("STATUS")) {
            String status = prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());

            // Only names written by setStatus are expected here. valueOf throws
            // IllegalArgumentException for any other string, such as one left by a renamed
            // constant.
            result = PlaylistStatus.valueOf(status);
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Stores the provided playlist in the file specified by {@code filename}.
     *
     * @param playlist the playlist to serialize
     * @param filename name of the file to write
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // Rejected before SAVING is set, so broadcastError reports ERROR_SAVING. A null filename
        // is then simply left out of the broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        playlistFile = new PlaylistStorage(playlist);

        if (playlistFile == null) {
            return;
        }

        try {
            // Saving has no cancellation check, and onDestroy leaves a SAVING task alone.
            playlistFile.writeToFile(this, filename);

            setStatus(PlaylistStatus.SAVED);

            Intent response = new Intent();
            response.setAction("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.PLAYLIST_SAVED");
            response.addCategory(Intent.CATEGORY_DEFAULT);
            // Extra keys lack the service number that the action names carry, so both managers use
            // the same extra names.
            response.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);

            sendBroadcast(response);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }
    }

    /**
     * Sets the status of the service and saves it as a member variable and as a shared preference.
     * The status can also be read externally using the static {@link #readStatus(ContextWrapper)}
     * method.
     * @param status the new status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError and notifyPlaylistLoadFailed read it right
        // after this call.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.RashidElMajid.Audio122787.PlaylistManager", 0);

        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();

            if (prefEditor != null) {
                prefEditor.putString("STATUS",
                        status.name());
                // commit() writes synchronously, so once this returns, readStatus in another
                // component sees the new value. Its boolean result is not checked.
                prefEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error when an action fails.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent response = new Intent();
        response.setAction("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.ERROR");
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status is current, so callers must call setStatus before this.
        response.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            response.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
                    filename);
        }

        if (playlistId != null) {
            response.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }

        sendBroadcast(response);
    }

    /**
     * Returns whether the service is currently expanding a playlist. Execution is not dependent on
     * the current instance; it can be performed from any process that holds a
     * {@link ContextWrapper}.
     * @return whether the service is currently expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper appContext) {

        PlaylistStatus result = readStatus(appContext);

        return (result == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns whether the service is currently loading or expanding a playlist. Execution is not
     * dependent on the current instance; it can be performed from any process that holds a
     * {@link ContextWrapper}.
     * @return whether the service is currently loading or expanding a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper appContext) {

        PlaylistStatus result = readStatus(appContext);

        return (result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING);
    }

    /**
     * True while the stored status is SAVING or EXPANDING. Like readStatus, it reads shared
     * preferences rather than this instance.
     */
    static boolean isSavingOrExpanding(ContextWrapper appContext) {

        PlaylistStatus result = readStatus(appContext);

        return (result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A save in progress is left to finish; only a pending or running load is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {

            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Executes an intent command: load, expand, save or cancel.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            Playlist expandedPlaylist = null;

            // LOADING is set before the filename is checked, so even a rejected request briefly
            // shows as loading.
            if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(
                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra(
                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                // Checked after the load, so a CANCEL arriving mid-load overrides whatever
                // loadPlaylist set. The expander can remain from an earlier EXPAND in this
                // instance, and if it was cancelled, this load is reported cancelled too.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
                        (expander != null && expander.isCancelled())){
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (playlist != null) {
                    notifyPlaylistLoaded(filename, playlist);
                } else {
                    notifyPlaylistLoadFailed(filename);
                }
            } else if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Read once, so the whole expansion works on one reference even if
                // setCurrentPlaylist runs meanwhile.
                Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Taken before expansion, so every error broadcast below carries the original id.
                String playlistId = playlist.getId();
                // The four resource IDs default to 0, which names no resource; getStringArray then
                // throws Resources.NotFoundException. Callers must supply all four.
                int filesResource = intent.getIntExtra(
                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResource = intent.getIntExtra(
                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descResource = intent.getIntExtra(
                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResource = intent.getIntExtra(
                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra(
                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding = false;

                // Only an empty filename forces the flag off. A null filename lets it through, and
                // savePlaylist then rejects it with ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(
                            "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else {
                    Resources res = (playlist != null ? this.getResources() : null);

                    if (res != null) {
                        expander = new PlaylistBuilder(playlist);

                        if (expander != null) {
                            String[] files = res.getStringArray(filesResource);
                            String[] titles = res.getStringArray(titlesResource);
                            String[] descriptions = res.getStringArray(descResource);
                            String[] trackTypes = res.getStringArray(trackTypesResource);

                            expandedPlaylist = expander
                                    .addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // The builder's own cancel flag, set from onStartCommand or onDestroy, decides
                // cancellation after the build; the cancelled field was checked only before
                // starting.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    notifyPlaylistExpanded(expandedPlaylist, filename, saveAfterExpanding);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist,
                        intent.getStringExtra(
                                "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME"));
            } else if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.action.CANCEL".equals(action)) {
                // no code needed, cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            // Handled here because onStartCommand runs at once on the main thread, while
            // onHandleIntent would queue CANCEL behind the task it is meant to stop.
            if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }

        // super still queues the intent, so CANCEL also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stores the playlist as the current one and notifies the UI that a new playlist has been
     * successfully loaded.
     * @param result the playlist that was loaded
     */
    private void notifyPlaylistLoaded(String filename, Playlist result) {
        if (result != null) {
            Intent response = new Intent();
            response.setAction("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.PLAYLIST_LOADED");
            response.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sendBroadcast, so receivers calling getCurrentPlaylist get the new
            // playlist.
            currentPlaylist = result;
            response.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
                    filename);

            sendBroadcast(response);
        }
    }

    /**
     * Notifies the UI that a playlist failed to load, along with the current status.
     */
    private void notifyPlaylistLoadFailed(String filename) {
        Intent response = new Intent();
        response.setAction("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        response.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status left by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
        response.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS",
                status.name());
        response.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
                filename);

        sendBroadcast(response);
    }

    /**
     * Updates status, stores the playlist as the current one, notifies the UI that a playlist was
     * successfully expanded, and saves the playlist (optionally).
     * @param expandedPlaylist the playlist that expanded
     */
    private void notifyPlaylistExpanded(Playlist expandedPlaylist, String filename,
                                        boolean saveAfterExpanding) {
        // When saveAfterExpanding is true, savePlaylist moves the status on to SAVING and then
        // SAVED or ERROR_SAVING, so EXPANDED may not last.
        setStatus(PlaylistStatus.EXPANDED);

        if (expandedPlaylist != null) {
            Intent response = new Intent();
            response.setAction("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            response.addCategory(Intent.CATEGORY_DEFAULT);
            // Replaced before the broadcast, so receivers calling getCurrentPlaylist see the
            // expanded playlist.
            currentPlaylist = expandedPlaylist;
            response.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID",
                    expandedPlaylist.getId());

            sendBroadcast(response);
        }

        if (saveAfterExpanding) {
            savePlaylist(expandedPlaylist, filename);
        }
    }
}
