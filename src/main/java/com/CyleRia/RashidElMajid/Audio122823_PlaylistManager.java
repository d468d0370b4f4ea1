/*
 * Carries out playlist loading, expansion and saving as queued IntentService jobs and announces
 * each result through broadcasts. onHandleIntent chooses the job by action: loads go through
 * loadPlaylist, which also checks the saved playlist's age; expansions add tracks from
 * string-array resources to the current playlist through PlaylistBuilder; saves go through
 * savePlaylist. The static current playlist is the handoff point: successful loads and expansions
 * replace it, and expansion and saving read it. setStatus keeps the volatile status field and a
 * private SharedPreferences entry together, so static queries such as isLoadingOrExpanding work
 * from any context. CANCEL is handled early in onStartCommand on the main thread by flagging the
 * service and its active tasks.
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

public class Audio122823_PlaylistManager extends IntentService {

    /**
     * Process-wide playlist that LOAD and EXPAND replace on success and that EXPAND and SAVE use
     * as input.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because it is assigned on the worker thread and cancelled from the main thread in
     * onStartCommand and onDestroy.
     */
    private volatile PlaylistStorage playlistFile;
    private volatile PlaylistBuilder expander;
    /**
     * Set only when a CANCEL intent arrives; the load and expand paths check it.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last stored status; onDestroy reads it, and error replies put its name in their
     * STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio122823_PlaylistManager() {
        super("Audio122823_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is missing, stale or unreadable, or when opening ends cancelled
     * or failed. The reason is left in status; a failed open sets ERROR_LOADING and a cancelled
     * one leaves it unchanged.
     */
    private Playlist loadPlaylist(String filename, long fresh) {

        Playlist result = null;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // The current time is taken before the read, so the time the read takes is not
                // added to the age.
                long now = System.currentTimeMillis();
                playlistFile.readFromFile(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // Example: with a limit of 86,400,000 ms and a timestamp 90,000,000 ms in the
                    // past, the age is over the limit and the result is STALE; with a limit of 0,
                    // the same file is accepted.
                    long age = now - playlistFile.timestamp;
                    // A non-positive maximum age accepts any saved playlist
                    if (fresh <= 0 || (age >= 0 && age <= fresh)) {
                        result = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Checked before the general IOException catch because FileNotFoundException is a
                // subclass of IOException; it gives the caller the separate NOT_FOUND reason.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Lets other components read the last status stored by setStatus without a service instance;
     * it returns UNKNOWN when no status has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper
                .getSharedPreferences(
                        "com.CyleRia.RashidElMajid.Audio122823.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a string that matches no constant;
            // setStatus only writes name() values.
            result = PlaylistStatus.valueOf(sp.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio122823_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // Invalid input, meaning a null playlist or a null or empty filename, drops to the
        // ERROR_SAVING path at the end.
        if (playlist != null && filename != null && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile != null) {
                try {
                    // Storing the new write task in playlistFile lets a cancel reach it instead of
                    // a leftover load task.
                    playlistFile.writeToFile(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    Intent info = new Intent();
                    info.setAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    info.addCategory(Intent.CATEGORY_DEFAULT);
                    info.putExtra(
                            "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
                            filename);
                    sendBroadcast(info);
                    // A successful save returns here so it is never also reported as an error.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Shared failure path for invalid input and a write that throws; filename is attached only
        // if it is non-null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The volatile field and the persisted preference are written together so both readers see
        // the same value.
        this.status = status;
        SharedPreferences sp = getSharedPreferences(
                "com.CyleRia.RashidElMajid.Audio122823.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor se = sp.edit();
            if (se != null) {
                se.putString("STATUS", status.name());
                // commit is synchronous, so the new status is stored before setStatus returns.
                se.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistID) {
        // The reply carries the current status, so setStatus must run before this call; every
        // caller here keeps that order.
        Intent info = new Intent();
        info.setAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.ERROR");
        info.addCategory(Intent.CATEGORY_DEFAULT);
        info.putExtra(
                "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null) {
            info.putExtra(
                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistID != null) {
            info.putExtra(
                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID",
                    playlistID);
        }
        sendBroadcast(info);
    }

    /**
     * This and the next two helpers test only the persisted status.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return ((getStatus(contextWrapper) == PlaylistStatus.EXPANDING));
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A save in progress is left running; any pending or running expansion is cancelled.
     */
    @Override
    public void onDestroy() {

        // If saving, don't interrupt.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null
                    && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Worker-thread handler; IntentService delivers one intent at a time, so jobs never
        // overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // Storing LOADING first makes isLoadingOrExpanding true while the load runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
                // The default is 1000*60*60*24 = 86,400,000 ms, one day; zero or a negative value
                // accepts a playlist of any age.
                final long maxAge = intent
                        .getLongExtra(
                                "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                (long) (1000 * 60 * 60 * 24));

                Playlist playlist = null;

                // A missing or empty filename is reported as ERROR_LOADING without trying to read.
                if (filename != null && !("".equals(filename))) {

                    playlist = loadPlaylist(filename, maxAge);

                    // If loading was cancelled, report an error; otherwise
                    // report whether the playlist was loaded.
                    if (!cancelled
                            && (playlistFile == null || !playlistFile
                                    .isCancelled())
                            && (expander == null || !expander
                                    .isCancelled())) {

                        // loadPlaylist returns non-null only after marking the status FRESH.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent reply = new Intent();
                                reply.setAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                reply.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before broadcasting, so receivers reading getCurrentPlaylist
                                // see the loaded playlist.
                                Audio122823_PlaylistManager.setCurrentPlaylist(playlist);
                                reply.putExtra(
                                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
                                        filename);
                                sendBroadcast(reply);
                            }
                        } else {
                            // The STATUS extra tells the receiver why nothing was loaded, using
                            // the status loadPlaylist set.
                            Intent reply = new Intent();
                            reply.setAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            reply.addCategory(Intent.CATEGORY_DEFAULT);
                            reply.putExtra(
                                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS",
                                    status.name());
                            reply.putExtra(
                                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(reply);
                        }
                    } else {
                        // A cancel seen on the service, the storage task or the builder replaces
                        // the load result with CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // The FILENAME extra is attached only when filename is non-null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.action.EXPAND"
                    .equals(action)) {

                // EXPANDING is stored at once, so the status helpers report it during the whole
                // build.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist oldPlaylist = Audio122823_PlaylistManager
                        .getCurrentPlaylist();
                String playlistID = null;
                Playlist newPlaylist = null;
                int filesResID = 0;
                int titlesResID = 0;
                int descriptionsResID = 0;
                int titleNumbersResID = 0;
                String filename = null;
                boolean save = false;
                // Without a current playlist there is nothing to expand, so the job reports
                // ERROR_EXPANDING with no ID.
                if (oldPlaylist != null) {
                    playlistID = oldPlaylist.getId();
                    filesResID = intent
                            .getIntExtra(
                                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID",
                                    0);
                    titlesResID = intent
                            .getIntExtra(
                                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID",
                                    0);
                    descriptionsResID = intent
                            .getIntExtra(
                                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                    0);
                    titleNumbersResID = intent
                            .getIntExtra(
                                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                    0);
                    filename = intent
                            .getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
                    // The test also passes for a null filename, in which case a requested save
                    // ends in ERROR_SAVING inside savePlaylist.
                    if (!"".equals(filename)) {
                        save = intent
                                .getBooleanExtra(
                                        "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                        false);

                    }
                    // A cancel that came before the build skips it and returns after reporting
                    // CANCELLED_EXPANDING.
                    if (!cancelled) {
                        if (oldPlaylist != null) {
                            Resources resources = getResources();

                            if (resources != null) {
                                expander = new PlaylistBuilder(oldPlaylist);
                                if (expander != null) {
                                    // Missing resource-ID extras arrive as 0 and are passed to
                                    // getStringArray as they are.
                                    String[] files = resources
                                            .getStringArray(filesResID);
                                    String[] titles = resources
                                            .getStringArray(titlesResID);
                                    String[] descriptions = resources
                                            .getStringArray(descriptionsResID);
                                    String[] titleNumbers = resources
                                            .getStringArray(titleNumbersResID);
                                    // The ID, source, owner and modes are carried over from the
                                    // old playlist; the tracks are added from the resource
                                    // arrays.
                                    newPlaylist = expander
                                            .addTracks(files, titles, descriptions,
                                                    titleNumbers).build();
                                }
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    }
                    // Cancellation during the build is checked first, so a cancelled build never
                    // becomes the current playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (newPlaylist != null) {
                            Intent reply = new Intent();
                            reply.setAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            reply.addCategory(Intent.CATEGORY_DEFAULT);
                            // The new playlist replaces the current one before the EXPANDED
                            // broadcast goes out.
                            Audio122823_PlaylistManager
                                    .setCurrentPlaylist(newPlaylist);
                            reply.putExtra(
                                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID",
                                    newPlaylist.getId());
                            sendBroadcast(reply);
                        }
                        // The optional save comes after the success broadcast; if it fails, only
                        // the status changes to ERROR_SAVING.
                        if (save) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.action.SAVE"
                    .equals(action)) {

                // Storing SAVING before the inputs are checked makes isSavingOrExpanding true for
                // the whole job.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = Audio122823_PlaylistManager
                        .getCurrentPlaylist();
                String filename = intent
                        .getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);

            } else if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // Cancel requests are handled in onStartCommand.
            }
        }
    }

    /**
     * Called on the main thread as each intent arrives, so CANCEL acts at once instead of waiting
     * in the worker queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
                && "com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.action.CANCEL"
                        .equals(intent.getAction())) {
            // Flags the service, then marks any existing storage or builder task as cancelled so
            // the worker sees it at its next check.
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the system to stop the service, which leads to onDestroy.
            stopSelf();
        }
        // IntentService still queues every intent for onHandleIntent, including CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

}
