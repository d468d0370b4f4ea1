/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast with one of the BROADCAST_ actions. The broadcasts do
 * not carry the playlist itself: a loaded or expanded playlist goes into the static
 * currentPlaylist, and receivers fetch it with getPlaylist(). Each step records a PlaylistStatus
 * through setStatus, which updates the volatile field and commits the name to private
 * SharedPreferences, so the static status helpers can check progress from other components. A
 * CANCEL intent is acted on in onStartCommand on the main thread, where it raises a flag and
 * cancels the current storage or builder; the worker checks these after each task. EXPAND works on
 * whatever currentPlaylist holds, so a LOAD or setPlaylist has to come first.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests
 * in a service on a separate handler thread.
 */
public class Audio122784_PlaylistManager extends IntentService {

    /**
     * The ACTION_ strings select the branch in onHandleIntent, except ACTION_CANCEL, which
     * onStartCommand acts on.
     */
    public static final String ACTION_EXPAND =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.action.SAVE";
    public static final String ACTION_LOAD =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.action.LOAD";
    public static final String ACTION_CANCEL =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.action.CANCEL";

    /**
     * Resource ID of a string array of track files for EXPAND; the titles, descriptions and types
     * extras name arrays passed together to PlaylistBuilder.addTracks. A missing extra reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Names the file read by LOAD, written by SAVE, and written after EXPAND when saving is
     * requested.
     */
    public static final String EXTRA_FILENAME =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A long in milliseconds; zero or a negative value turns off the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS =
            "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int; used when a LOAD intent has no
     * max-age extra.
     */
    public static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; //24 hrs
    /**
     * Every broadcast carries Intent.CATEGORY_DEFAULT; BROADCAST_ERROR always carries EXTRA_STATUS
     * and carries EXTRA_FILENAME or EXTRA_PLAYLIST_ID only when known.
     */
    public static final String BROADCAST_ERROR =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Name of the private SharedPreferences file; PREF_STATUS is the key holding the
     * PlaylistStatus name.
     */
    public static final String PLAYLIST_MANAGER_SHARED_PREFS =
            "com.CyleRia.RashidElMajid.Audio122784.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";


    /**
     * Static, so it outlives any one service instance and is shared through getPlaylist and
     * setPlaylist; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist;

    /**
     * Mirrors the last setStatus value; broadcastError and the NOT_LOADED broadcast read it.
     * Volatile because onDestroy runs on the main thread while onHandleIntent runs on the worker.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the storage task in progress so onStartCommand and onDestroy can mark it cancelled
     * from the main thread.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent; nothing here clears it, so later LOAD and EXPAND requests on
     * the same instance report cancellation.
     */
    private volatile boolean cancelled;

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when loading succeeds and it is fresh, null otherwise. Stale,
     * missing and unreadable files, and a failed load, set STALE, NOT_FOUND or ERROR_LOADING. A
     * cancelled load leaves the status as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;
        // Assigned to the field before reading so a CANCEL arriving mid-read can reach this
        // storage.
        store = new PlaylistStorage();

        if (store != null) {
            try {
                // Taken before the read, so time spent reading does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();

                    /* Retrieve playlist from file */

                store.readFromFile(this, filename);


                // The store reports cancellation and failure through flags rather than exceptions;
                // a cancelled read sets no status here, leaving onHandleIntent to set
                // CANCELLED_LOADING.
                if (!store.isCancelled() && !store.hasFailed()) {

                    long playlistAge = now - store.timestamp;

                    // Example: with the default 86,400,000 ms, a timestamp 90,000,000 ms old
                    // exceeds the limit and gives STALE with a null result; a future timestamp
                    // gives a negative age, also STALE. With maxAgeMillis 0 any age passes.
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);

                    } else {

                        /* Re-create Playlist POJO */

                        playlist = store.getPlaylist(this);
                        // FRESH is recorded whatever getPlaylist returns, so a null playlist here
                        // leads onHandleIntent to send NOT_LOADED with status FRESH.
                        setStatus(PlaylistStatus.FRESH);

                    }
                } else if (!store.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status, so any component with a ContextWrapper can check progress
     * without binding; UNKNOWN when nothing is stored. Enum.valueOf throws
     * IllegalArgumentException for a stored name that is not a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_STATUS)) {
            String statusString = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(statusString);
        }

        return result;
    }

    /**
     * Lets other package code install the playlist that EXPAND and SAVE work on.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Ends in SAVED plus a PLAYLIST_SAVED broadcast with the filename, or in ERROR_SAVING plus an
     * error broadcast when the playlist is null, the filename is null or empty, or writing throws
     * IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so cancel paths can see it; onDestroy leaves it running while
            // status is SAVING.
            store = new PlaylistStorage(playlist);
            if (store != null) {
                try {

                    store.writeToFile(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent playlistSavedBroadcastIntent = new Intent();
                    playlistSavedBroadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    playlistSavedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistSavedBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(playlistSavedBroadcastIntent);

                    // Returning here keeps success from falling through to the error report below.
                    return;

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // broadcastError reads status, so ERROR_SAVING has to be set before it.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously, so getStatus callers see the new value before the worker
     * moves on.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Null filename or playlistID is simply left out of the intent.
     */
    private void broadcastError(String filename, String playlistID) {

        Intent errorBroadcastIntent = new Intent();
        errorBroadcastIntent.setAction(BROADCAST_ERROR);
        errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistID != null) {
            errorBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        sendBroadcast(errorBroadcastIntent);
    }

    /**
     * Returns whether the stored status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // These helpers read SharedPreferences, not the field, so they reflect the last status
        // committed by any instance.
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }


    /**
     * Returns whether the stored status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusTmp = getStatus(contextWrapper);

        return (statusTmp == PlaylistStatus.LOADING || statusTmp == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns whether the stored status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus statusTmp = getStatus(contextWrapper);

        return (statusTmp == PlaylistStatus.SAVING || statusTmp == PlaylistStatus.EXPANDING);

    }

    public Audio122784_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio122784_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        /* Cancel any ongoing task, but don't interrupt a store operation
            while saving */

        if (status != PlaylistStatus.SAVING) {
            // A pending or running store is cancelled by setting its state directly; during SAVING
            // it is left to finish the write.
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order, so LOAD, EXPAND and
        // SAVE never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // LOADING is committed before validation, so isLoadingOrExpanding reports true for
                // the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.
                        getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                final Playlist loadedPlaylist;
                Intent playlistLoadedOrNotBroadcastIntent;


                // A null or empty filename fails at once without touching storage.
                if (filename == null || ("").equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation overrides any status loadPlaylist set; for example a STALE
                    // result after a CANCEL still ends as CANCELLED_LOADING.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else {

                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {

                            /* Any listeners (including alternative OnHandleIntent()
                                 retrieving work from calling process) should be implemented to
                                retrieve the currentPlaylist from PlaylistManager
                                 (i.e. using getPlaylist())*/

                                playlistLoadedOrNotBroadcastIntent = new Intent();

                                playlistLoadedOrNotBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);

                                playlistLoadedOrNotBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Installed before the broadcast so a receiver calling getPlaylist
                                // sees the new playlist.
                                setPlaylist(loadedPlaylist);

                                playlistLoadedOrNotBroadcastIntent.
                                        putExtra(EXTRA_FILENAME, filename);

                                sendBroadcast(playlistLoadedOrNotBroadcastIntent);
                            }
                        } else {
                            // Reached when loadPlaylist returned null without cancellation.
                            playlistLoadedOrNotBroadcastIntent = new Intent();

                            playlistLoadedOrNotBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);

                            playlistLoadedOrNotBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Tells receivers why nothing loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING, including when the store reported failure.
                            playlistLoadedOrNotBroadcastIntent.
                                    putExtra(EXTRA_STATUS, status.name());

                            playlistLoadedOrNotBroadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(playlistLoadedOrNotBroadcastIntent);
                        }
                    }
                }


            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so the expansion and its error reports use one playlist and its ID
                // even if setPlaylist runs meanwhile.
                final Playlist playlistToExpand = currentPlaylist;
                final String playlistIDBeforeExpansion;
                final Playlist expandedPlaylist;


                if (playlistToExpand != null) {
                    playlistIDBeforeExpansion = playlistToExpand.getId();

                    // Resources.getStringArray throws Resources.NotFoundException for an ID that
                    // names no resource, such as the default 0.
                    final int trackFilesResourceID =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int trackTitlesResourceID =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int trackDescriptionsResourceID =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceID =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileToSaveExpandedPlaylistTo = intent.getStringExtra(EXTRA_FILENAME);
                    // A save needs the boolean extra true and a filename other than ""; a null
                    // filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(fileToSaveExpandedPlaylistTo) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL received before building ends the request with the pre-expansion ID
                    // and no builder created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else if (playlistToExpand != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field so a CANCEL during the build can call
                            // expander.cancel().
                            expander = new PlaylistBuilder(playlistToExpand);
                            if (expander != null) {
                                String[] trackFiles = resources.getStringArray(trackFilesResourceID);
                                String[] trackTitles = resources.getStringArray(trackTitlesResourceID);
                                String[] trackDescriptions = resources.getStringArray(trackDescriptionsResourceID);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceID);
                                expandedPlaylist = expander
                                        .addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // Checked before the null result, so a cancelled build reports
                    // CANCELLED_EXPANDING even if build() returned null.
                    if (((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistIDBeforeExpansion);

                    } else if (expandedPlaylist == null) {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistIDBeforeExpansion);

                    } else {

                        // EXPANDED is committed before the broadcast; a following save moves
                        // status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        /* Any listeners (including alternative OnHandleIntent()
                        retrieving work from calling process) should be implemented to
                        retrieve the currentPlaylist from PlaylistManager
                        (i.e. using getPlaylist())*/

                        if (expandedPlaylist != null) {
                            Intent playlistExpandedBroadcastIntent = new Intent();
                            playlistExpandedBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            playlistExpandedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Installed before sending so receivers can fetch it; the broadcast
                            // carries the expanded playlist's ID.
                            setPlaylist(expandedPlaylist);
                            playlistExpandedBroadcastIntent.
                                    putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            sendBroadcast(playlistExpandedBroadcastIntent);
                        }

                        if (saveAfterExpanding) savePlaylist(expandedPlaylist, fileToSaveExpandedPlaylistTo);

                    }
                } else {

                    // Nothing to expand: the error broadcast carries neither a filename nor an ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } //else currentPlaylist == null


            } else if (ACTION_SAVE.equals(action)) {
                // Covers requests that savePlaylist rejects before reaching its own SAVING step.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlistToSave, filename);

            } else if (ACTION_CANCEL.equals(action)) {

                /* Cancellation is handled by the onStartCommand implementation */
            }
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread when the intent arrives, so cancellation takes effect while the
        // worker is busy with an earlier request.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {

            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();

            // Stops the service, which leads to onDestroy; the CANCEL intent is still handed to
            // super and does nothing if it reaches onHandleIntent.
            stopSelf();

        }
        // The superclass queues the intent for the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

}
