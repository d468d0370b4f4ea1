/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the job from the intent's action and reporting each outcome as a broadcast whose action
 * is built on NAMESPACE. Every step records its status both in the volatile status field and in a
 * private SharedPreferences file, so other components can poll progress through getStatus and the
 * isXxx helpers while a job runs. The loaded or expanded playlist is kept in a static field shared
 * across the process, and a later EXPAND or SAVE request reads it from there. Cancel intents are
 * acted on in onStartCommand, on the calling thread, so they can flag the running storage or
 * builder while onHandleIntent is still busy.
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
 * An {@link IntentService} subclass for handling playlist load, save
 * and expand (prepare) requests in a background thread, and broadcasting
 * the status of the requests (coming from a locally set {@link #status})
 * to any {@link android.content.BroadcastReceiver} that wishes
 * to receive such updates.
 */
public class Audio122825_PlaylistManager extends IntentService {

    /* Class constants _________________________________________________________________________ */

    private static final String NAMESPACE = "com.CyleRia.RashidElMajid.Audio122825.PlaylistManager";

    /**
     * Actions are prefixed with NAMESPACE, so this manager's request and broadcast actions differ
     * from any other manager that uses a different NAMESPACE.
     */
    private static final String ACTION_CANCEL = NAMESPACE + ".action.CANCEL";
    private static final String ACTION_LOAD = NAMESPACE + ".action.LOAD";
    private static final String ACTION_SAVE = NAMESPACE + ".action.SAVE";
    private static final String ACTION_EXPAND = NAMESPACE + ".action.EXPAND";

    /**
     * Extra keys carry no class-specific part, unlike the actions, so the same extras are read
     * whichever manager receives the intent.
     */
    private static final String EXTRA_FILENAME = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * These four extras hold ids of string array resources that EXPAND reads; an absent extra
     * yields 0, which is not a valid resource id.
     */
    private static final String EXTRA_FILES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Holds a PlaylistStatus constant name, as written by status.name(), on error and not-loaded
     * broadcasts.
     */
    private static final String EXTRA_STATUS = "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS";

    /**
     * The {@link ContextWrapper#getSharedPreferences(String, int)}
     * preferences file holding the current status, read by
     * {@link #getStatus(ContextWrapper)}.
     */
    private static final String PREFERENCES = NAMESPACE;
    /**
     * Key inside the PREFERENCES file; its value is always a PlaylistStatus name, since setStatus
     * is the only writer in this class.
     */
    private static final String PREF_STATUS = "STATUS";

    /* Properties ______________________________________________________________________________ */

    private static Playlist currentPlaylist;
    /**
     * Storage for the most recent load or save; each loadPlaylist and savePlaylist call replaces
     * it. It is volatile because onStartCommand and onDestroy read it from the main thread while
     * the worker thread uses it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private volatile PlaylistStorage store;
    /**
     * Builder for the most recent EXPAND, kept in a field so a cancel request arriving on another
     * thread can call cancel() on it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private volatile PlaylistBuilder expander;
    /**
     * Set to true only by a cancel intent and never reset in this class, so once set, every later
     * LOAD with a filename reports CANCELLED_LOADING and every EXPAND with a current playlist
     * stops early.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private volatile boolean cancelled;
    /**
     * Last status passed to setStatus, starting as UNKNOWN; broadcastError and the not-loaded
     * broadcast send its name, so callers must set it before broadcasting.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name passed to IntentService is used for its worker thread.
     */
    public Audio122825_PlaylistManager () {
        super ("Audio122825_PlaylistManager");
    }

    /* Static methods __________________________________________________________________________ */

    static PlaylistStatus getStatus (final ContextWrapper contextWrapper) {
        // UNKNOWN is returned when the key has never been written.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains (PREF_STATUS)) {
            // valueOf throws IllegalArgumentException for a string that is not a constant name;
            // values written by setStatus are always names, so they parse.
            result = PlaylistStatus.valueOf (prefs.getString (PREF_STATUS, PlaylistStatus.UNKNOWN.name ()));
        }
        return result;
    }

    /**
     * Static, so one playlist is shared by every instance in the process, with no locking around
     * reads and writes.
     */
    static Playlist getCurrentPlaylist () {
        return currentPlaylist;
    }

    static void setCurrentPlaylist (final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /* IntentService Overriding Methods _______________________________________________________ */

    @Override
    public void onCreate () {
        super.onCreate ();
    }

    /**
     * The store is not flagged while status is SAVING, so a write in progress is not marked
     * cancelled; the expander is cancelled in any state.
     */
    @Override
    public void onDestroy () {
        // Cancel any of store / expander currently running
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isRunning () || store.isPending ()) {
                    // Cancellation of the store is done by assigning its state field directly.
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning () || expander.isPending ()) {
                expander.cancel ();
            }
        }
        super.onDestroy ();
    }

    @Override
    protected void onHandleIntent (final Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction ();
            // Load a file
            if (ACTION_LOAD.equals (action)) {
                // LOADING is stored before the filename is checked, so pollers see it at once.
                setStatus (PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra (EXTRA_FILENAME);
                // Defaults to one day
                final long maxAge = intent.getLongExtra (EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // The max age default of 86400000 ms is 24 × 60 × 60 × 1000; zero or a negative
                // value turns the age check in loadPlaylist off. A null or empty filename skips
                // loading and reports ERROR_LOADING.
                if (filename != null && !"".equals (filename)) {
                    final Playlist loadedPlaylist = loadPlaylist (filename, maxAge);
                    // Cancellation is checked after loading returns, and an expander cancelled by
                    // an earlier request in this instance also counts; && binds tighter than ||,
                    // so each null check guards only its own call.
                    if (cancelled || store != null && store.isCancelled () || expander != null && expander.isCancelled ()) {
                        setStatus (PlaylistStatus.CANCELLED_LOADING);
                        broadcastError (filename, null);
                    } else {
                        // Status is FRESH here, since loadPlaylist only returns a playlist on that
                        // path.
                        if (loadedPlaylist != null) { // Got a playlist
                            if (loadedPlaylist != null) {
                                // Send a broadcast to specify that we've loaded a playlist
                                Intent broadcastIntent = new Intent ();
                                broadcastIntent.setAction (NAMESPACE + ".broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                                // The playlist is stored before the broadcast is sent, so a
                                // receiver calling getCurrentPlaylist already sees it.
                                Audio122825_PlaylistManager.setCurrentPlaylist (loadedPlaylist);
                                broadcastIntent.putExtra (EXTRA_FILENAME, filename);
                                sendBroadcast (broadcastIntent);
                            }
                        } else { // Not able to load
                            // Send a broadcast to specify we do not have a playlist loaded
                            Intent broadcastIntent = new Intent ();
                            broadcastIntent.setAction (NAMESPACE + ".broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                            // The status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING,
                            // the last also if the store failed without throwing.
                            broadcastIntent.putExtra (EXTRA_STATUS, status.name ());
                            broadcastIntent.putExtra (EXTRA_FILENAME, filename);
                            sendBroadcast (broadcastIntent);
                        }
                    }
                } else {
                    setStatus (PlaylistStatus.ERROR_LOADING);
                    broadcastError (filename, null);
                }
            }

            // Expand parameters into playlist items
            else if (ACTION_EXPAND.equals (action)) {
                setStatus (PlaylistStatus.EXPANDING);
                Playlist intermediatePlaylist = null;
                // Takes a local copy of the static field so the rest of this request uses one
                // playlist even if another caller replaces it.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.getId ();
                    // Each id is read separately; the four arrays are later passed together to
                    // addTracks.
                    final int filesResId = intent.getIntExtra (EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra (EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra (EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra (EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra (EXTRA_FILENAME);
                    // An empty filename turns saving off; a null filename passes this test, but
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals (filename)
                            && intent.getBooleanExtra (EXTRA_SAVE_AFTER_EXPANDING, false);
                    // The return skips building entirely when a cancel has already arrived.
                    if (cancelled) {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, playlist.getId ());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources ();
                        if (resources != null) {
                            // The result keeps the old list's id, source, owner and modes;
                            // items come from the four resource arrays.
                            expander = new PlaylistBuilder (playlist);
                            if (expander != null) {
                                // getStringArray throws Resources.NotFoundException for an id with
                                // no array, such as the 0 default.
                                final String[] playlistFileIds = resources.getStringArray (filesResId);
                                final String[] titles = resources.getStringArray (titlesResId);
                                final String[] descriptions = resources.getStringArray (descriptionsResId);
                                final String[] types = resources.getStringArray (trackTypesResId);
                                intermediatePlaylist = expander
                                        .addTracks (playlistFileIds, titles, descriptions, types)
                                        .build ();
                            }
                        }
                    }
                    // The builder's cancel flag is checked first, so a cancelled build reports
                    // CANCELLED_EXPANDING even if build returned a list.
                    if (expander != null && expander.isCancelled ()) {
                        setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, playlistId);
                    } else if (intermediatePlaylist != null) {
                        setStatus (PlaylistStatus.EXPANDED);
                        if (intermediatePlaylist != null) {
                            // Send a broadcast to specify that we've expanded a playlist
                            Intent broadcastIntent = new Intent ();
                            broadcastIntent.setAction (NAMESPACE + ".broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                            // Replaces the current playlist before broadcasting, as the load path
                            // does.
                            Audio122825_PlaylistManager.setCurrentPlaylist (intermediatePlaylist);
                            broadcastIntent.putExtra (EXTRA_PLAYLIST_ID, intermediatePlaylist.getId ());
                            sendBroadcast (broadcastIntent);
                        }
                        // Saving runs within the same request, so status moves from EXPANDED to
                        // SAVING and then SAVED or ERROR_SAVING, with the saved broadcast after
                        // the expanded one.
                        if (saveAfterExpanding) {
                            // In the case of an expanded playlist, will be saving the current playlist
                            savePlaylist (intermediatePlaylist, filename);
                        }
                    } else { // Something went wrong...
                        setStatus (PlaylistStatus.ERROR_EXPANDING);
                        broadcastError (null, playlistId);
                    }
                } else {
                    // No current playlist exists, so the error broadcast carries neither filename
                    // nor id.
                    setStatus (PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);
                }
            }

            // Save the current playlist to file
            else if (ACTION_SAVE.equals (action)) {
                // savePlaylist sets SAVING again or ERROR_SAVING for a null playlist or missing
                // filename.
                setStatus (PlaylistStatus.SAVING);
                savePlaylist (getCurrentPlaylist (), intent.getStringExtra (EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals (action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand (final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so flags are set while
        // onHandleIntent may still be running; the intent is still passed to super, so it is
        // queued and later reaches onHandleIntent, where it does nothing.
        if (intent != null && ACTION_CANCEL.equals (intent.getAction ())) {
            cancelled = true;
            if (store != null) store.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel ();
            // stopSelf leads to onDestroy, which repeats the cancel calls on store and expander.
            stopSelf ();
        }
        return super.onStartCommand (intent, flags, startId);
    }

    /* Private methods ________________________________________________________________________ */

    private Playlist loadPlaylist (final String filename, final long maxAge) {
        // Returns the playlist only when it was read without failure, without cancellation and
        // within maxAge; in every other case it returns null and leaves a status for the caller.
        Playlist result = null;
        store = new PlaylistStorage ();
        if (store != null) {
            try {
                // The time is taken before reading, so time spent reading does not add to the age.
                long now = System.currentTimeMillis ();
                store.readFromFile (this, filename);
                if (!store.isCancelled () && !store.hasFailed ()) {
                    // Example: timestamp 3,600,000 ms before now with the 86,400,000 default gives
                    // age 3,600,000, so FRESH; a timestamp in the future gives a negative age,
                    // which counts as STALE.
                    long age = now - store.timestamp;
                    if (maxAge > 0L && (age < 0L || age > maxAge)) {
                        setStatus (PlaylistStatus.STALE);
                    } else {
                        // The playlist is only built from the store once it is known to be fresh.
                        result = store.getPlaylist (this);
                        setStatus (PlaylistStatus.FRESH);
                    }
                } else if (!store.isCancelled ()) {
                    // A cancelled read sets no status here; onHandleIntent then sets
                    // CANCELLED_LOADING.
                    setStatus (PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException must be caught before IOException because it is a
                // subclass; swapped, this clause would never be reached.
                setStatus (PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace ();
                setStatus (PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist (final Playlist playlist, final String filename) {
        // Checked before any storage is created, so invalid input broadcasts ERROR_SAVING and
        // writes nothing.
        if (playlist == null || filename == null || "".equals (filename)) {
            // We won't be able to save
            setStatus (PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
        } else {
            setStatus (PlaylistStatus.SAVING);
            // Replaces any storage left by a load, so later cancel requests act on this save.
            store = new PlaylistStorage (playlist);
            if (store == null) return;
            try {
                // No cancellation check follows the write; a completed write always reports SAVED.
                store.writeToFile (this, filename);
                setStatus (PlaylistStatus.SAVED);
                // Send a broadcast to specify that we've saved a playlist
                Intent broadcastIntent = new Intent ();
                broadcastIntent.setAction (NAMESPACE + ".broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra (EXTRA_FILENAME, filename);
                sendBroadcast (broadcastIntent);
            } catch (IOException ex) {
                ex.printStackTrace ();
                setStatus (PlaylistStatus.ERROR_SAVING);
                broadcastError (filename, null);
            }
        }
    }

    /**
     * The field is updated before the preferences, and commit writes synchronously on the calling
     * thread, so getStatus in another component sees the value once this returns.
     */
    private void setStatus (final PlaylistStatus stat) {
        this.status = stat;
        SharedPreferences sharedPreferences = getSharedPreferences (PREFERENCES, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit ();
            if (editor != null) {
                editor.putString (PREF_STATUS, stat.name ());
                editor.commit ();
            }
        }
    }

    /**
     * Sends the current status with whichever of filename and playlist id is not null, so
     * receivers must allow for either extra being absent.
     */
    private void broadcastError (final String filename, final String playlistId) {
        // Send a broadcast to specify something went wrong
        Intent broadcastIntent = new Intent ();
        broadcastIntent.setAction (NAMESPACE + ".broadcast.ERROR");
        broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra (EXTRA_STATUS, status.name ());
        if (filename != null) broadcastIntent.putExtra (EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra (EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast (broadcastIntent);
    }

    /* Wrap convenience checks for state ______________________________________________________ */

    static boolean isExpanding (ContextWrapper contextWrapper) {
        // Reads the stored status, not the field, so it works without a reference to the running
        // service.
        return getStatus (contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding (ContextWrapper contextWrapper) {
        // True while a load or an expansion is in progress, per the stored status.
        PlaylistStatus ps = getStatus (contextWrapper);
        return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {
        // True while a save or an expansion is in progress; during a save after expanding, status
        // passes from EXPANDED to SAVING, so this stays false in between.
        PlaylistStatus ps = getStatus (contextWrapper);
        return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
    }

}
