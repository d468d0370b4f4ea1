/*
 * Background service that loads a saved playlist file, expands the shared playlist with tracks
 * from four string-array resources, and saves it, reporting each outcome by broadcast.
 * onHandleIntent hands work to loadPlaylist or savePlaylist through a PlaylistStorage, or to a
 * PlaylistBuilder for expansion. The storage and expander fields hold the task in flight, so
 * onStartCommand and onDestroy can cancel it from the main thread. Every status change goes
 * through setStatus, which both updates the field and persists it. broadcastError reads that
 * field, so the status must be set before it is called.
 */
package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted on
 * in onStartCommand, on the main thread, so it can reach a task already running. Each status is
 * also stored in shared preferences so other components can read it through getStatus.
 */
public class Audio122776_PlaylistManager extends IntentService
{
  /**
   * Set only by a CANCEL and never cleared here, so every later intent this instance handles is
   * treated as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Written on the worker thread and read by onDestroy on the main thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Holds whichever PlaylistStorage was last created, by a load or a save; it is not cleared when
   * the task ends.
   */
  private volatile PlaylistStorage storage;          // Can be used from an external thread to cancel
  /**
   * Set only by EXPAND, and kept after the build returns.
   */
  private volatile PlaylistBuilder expander;         // the current mode (loading/expanding) in onDestroy()
  /**
   * Static, so it outlives a single service instance and is shared with callers of getPlaylist and
   * setPlaylist.
   */
  private static Playlist currentPlaylist;

  /**
   * A no-argument constructor, so the system can create the service.
   */
  public Audio122776_PlaylistManager()
  {
    // The name given to the superclass names its worker thread.
    super("Audio122776_PlaylistManager");
  }

  /**
   * A convenience method to allow other Activities/Fragments/etc an easy way of accessing the last-loaded
   * playlist.  Could be null.
   *
   * @return - the current Playlist.
   */
  static Playlist getPlaylist()
  {
    // May be null before any successful LOAD or EXPAND, or after setPlaylist(null).
    return currentPlaylist;
  }

  /**
   * Gives a playlist only for a fresh read; a missing, unreadable, stale, cancelled or failed file
   * gives null.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
  {
    // Stays null on every path except a fresh read, so callers test the result for null rather
    // than the status.
    Playlist playlist = null;
    // Stored in the field before reading, so a CANCEL arriving mid-read can mark this storage.
    storage = new PlaylistStorage();
    if (storage != null)
    {
      try
      {
        // Taken before reading so the time spent reading does not count toward the age.
        long now = System.currentTimeMillis();
        // The read can end cancelled or failed without throwing; the flags checked next tell those
        // cases apart.
        storage.readFromFile(this, filename);

        // Only use the loaded data if the load was neither cancelled nor failed.
        if (!storage.isCancelled() && !storage.hasFailed())
        {
          // A negative age (clock set back) also counts as stale.
          long age = (now - storage.timestamp);
          // Zero or less turns the age check off. With the 86400000 default, a timestamp 90000000
          // ms before now is stale and yields no playlist.
          if ((maxAgeMilliseconds > 0) && ((age < 0) || (age > maxAgeMilliseconds)))
          {
            // The file was read but its data is dropped; the caller then broadcasts
            // PLAYLIST_NOT_LOADED with STALE.
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            // The stored data is turned into a Playlist only after freshness is confirmed.
            playlist = storage.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (!storage.isCancelled())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is a subclass of IOException, so this handler must stay before the
        // general one.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    // A failed read sets ERROR_LOADING here; a cancelled one sets none, as the caller reports it.
    return playlist;
  }

  /**
   * Convenience method for other listeners to easily get the status of this Service.
   *
   * @return the current playlist status
   */
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    // Reads only the stored value, so it works whether or not the service is running. Before any
    // status is stored it gives UNKNOWN.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Uses the same preference file and key that setStatus writes; MODE_PRIVATE keeps them to this
    // application.
    SharedPreferences sp = context.getSharedPreferences("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager",
        MODE_PRIVATE);
    // contains is checked first, so an absent key keeps UNKNOWN instead of being parsed.
    if ((sp != null) && sp.contains("STATUS"))
    {
      // valueOf throws IllegalArgumentException if the stored name matches no constant.
      status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static void setPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty filename ends in ERROR_SAVING plus an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    // All three preconditions are checked together, so every rejected case takes the same error
    // path.
    if ((playlist != null) && (filename != null) && !"".equals(filename))
    {
      // While the status is SAVING, onDestroy leaves this write running.
      setStatus(PlaylistStatus.SAVING);
      // Replaces any loading storage, so a CANCEL now marks this writer.
      storage = new PlaylistStorage(playlist);
      if (storage != null)
      {
        try
        {
          storage.writeToFile(this, filename);
          // SAVED is stored before the broadcast goes out, so a receiver calling getStatus already
          // sees it.
          setStatus(PlaylistStatus.SAVED);
          Intent intent = new Intent();
          intent.setAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_SAVED");
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
          // The saved broadcast carries only the filename, not the playlist id.
          sendBroadcast(intent);
        }

        catch (IOException e)
        {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          // No playlist id is passed, so the error carries only the filename and the status.
          broadcastError(filename, null);
        }
      }
    }
    else
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * The field is set first so onDestroy sees the mode at once. commit() writes synchronously, so
   * the stored value is in place before any broadcast that follows.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;

    SharedPreferences sp = getSharedPreferences("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager",
        MODE_PRIVATE);
    if (sp != null)
    {
      SharedPreferences.Editor editor = sp.edit();
      if (editor != null)
      {
        // The status is stored by its enum name and getStatus turns it back with valueOf, so
        // renaming a constant breaks values already stored.
        editor.putString("STATUS", status.name());
        editor.commit();
      }
    }
  }

  /**
   * Sends the ERROR broadcast; filename and playlistId are added only when non-null, so receivers
   * must treat both as optional.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries the current status, so callers must set the status before calling this.
    intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
    {
      intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null)
    {
      intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    // sendBroadcast delivers it to every registered receiver that matches the action and the
    // DEFAULT category.
    sendBroadcast(intent);
  }

  /**
   * These helpers read the persisted status, so they reflect the last status any instance wrote,
   * even after the service has stopped.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    // A save is left to finish, while a pending or running load is marked cancelled by setting its
    // state directly.
    if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning()))
    {
      storage.state = TaskState.CANCELLED;
    }

    // An expander that is still pending or running is cancelled, whatever the status.
    if ((expander != null) && (expander.isPending() || expander.isRunning()))
    {
      expander.cancel();
    }

    // The superclass is called last, after both tasks have been flagged.
    super.onDestroy();
  }

  /**
   * Runs on the worker thread, one intent at a time; a null or unrecognised action does nothing
   * and sets no status.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    Playlist playlist = null;
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored first, so isLoadingOrExpanding reports true for the whole read.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
        // Defaults to one day.
        long maxAgeMillis = intent.getLongExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS",
            86400000L);
        // A null or empty filename skips the read and reports ERROR_LOADING at once.
        if ((filename != null) && !"".equals(filename))
        {
          playlist = loadPlaylist(filename, maxAgeMillis);
          // The flag, the storage, or an expander left cancelled by an earlier EXPAND all count as
          // a cancel.
          if (!cancelled && ((storage == null) || !storage.isCancelled()) && ((expander == null) || !expander.isCancelled()))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent broadcast = new Intent();
                broadcast.setAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // The shared playlist changes only after a successful load.
                currentPlaylist = playlist;
                broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);
              }
            }
            else
            {
              // Sent when the read ended without a playlist and was not cancelled.
              Intent broadcast = new Intent();
              broadcast.setAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries whatever loadPlaylist left: STALE, NOT_FOUND, or ERROR_LOADING (also after
              // a failed read).
              broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
              broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(broadcast);
            }
          }
          else
          {
            // A cancel reports CANCELLED_LOADING even when the read had succeeded, and the shared
            // playlist stays unchanged.
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion always starts from the shared currentPlaylist, so a LOAD or setPlaylist must
        // come first. Without one, the result is ERROR_EXPANDING with no id.
        Playlist partialPlaylist = currentPlaylist;
        if (partialPlaylist != null)
        {
          // Kept so error broadcasts can name the playlist even when expansion yields nothing.
          String id = partialPlaylist.getId();

          // All four ids must be supplied: 0 is not a valid resource id, and getStringArray throws
          // Resources.NotFoundException for it.
          int filesResId = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypeResId = intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

          String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
          // A null filename passes this test too; savePlaylist then reports ERROR_SAVING.
          boolean save = (!"".equals(filename)
              && intent.getBooleanExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

          // A cancel flagged before this point stops the work here, before any resource is read.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, partialPlaylist.getId());
            return;
          }
          else if ((partialPlaylist != null))
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The builder is stored before building, so a CANCEL on the main thread can reach
              // it.
              expander = new PlaylistBuilder(partialPlaylist);
              if (expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypeResId);
                // A null result from build leads to ERROR_EXPANDING below.
                playlist = expander
                    .addTracks(files, titles, descriptions, trackTypes)
                    .build();
              }
            }
          }

          // A cancel during building overrides any result the builder returned.
          if ((expander != null) && expander.isCancelled())
          {
            // The error names the playlist by the id taken before building.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, id);
          }
          else if (playlist != null)
          {
            // EXPANDED is stored before the broadcast and before any save.
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null)
            {
              Intent broadcast = new Intent();
              broadcast.setAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The shared playlist is replaced only on success, and before the broadcast goes
              // out.
              currentPlaylist = playlist;
              broadcast.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
              sendBroadcast(broadcast);
            }
            // Status then moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
            if (save)
            {
              // Saves only when SAVE_AFTER_EXPANDING was true and the filename was not empty.
              savePlaylist(playlist, filename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, id);
          }
        }
        else
        {
          // There is no playlist to expand, so the error carries neither a filename nor an id.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.action.SAVE".equals(action))
      {
        // SAVING is stored here and again inside savePlaylist; a null currentPlaylist or filename
        // ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancelling is handled in onStartCommand().
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs before the intent is queued, so the flags reach a task onHandleIntent is still running.
    // The CANCEL intent still goes to the superclass and later reaches the empty branch.
    if ((intent != null)
        && "com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.action.CANCEL".equals(intent.getAction()))
    {
      // The flag is set first, so a task that has not yet started sees it even while storage or
      // expander is still null.
      cancelled = true;
      if (storage != null)
      {
        storage.state = TaskState.CANCELLED;
      }
      if (expander != null)
      {
        expander.cancel();
      }
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
