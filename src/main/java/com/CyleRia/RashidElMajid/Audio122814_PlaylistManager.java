/*
 * Runs playlist load, expand and save jobs as an IntentService. Queued intents are handled one at
 * a time by onHandleIntent on a worker thread, while onStartCommand runs first on the main thread,
 * so a CANCEL can flag and stop the running job through the shared volatile fields. A load reads a
 * file through PlaylistStorage, rejects it if it is too old, and publishes the result in the
 * static currentPlaylist. An expand builds a new playlist from that one plus four string-array
 * resources with PlaylistBuilder and may then save it, and a save writes currentPlaylist to a
 * named file. Each step records its progress through setStatus, which keeps it in a field and in
 * SharedPreferences so the static helpers can query it from any context, and outcomes go out as
 * CATEGORY_DEFAULT broadcasts.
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

//------------------------------------------------------------------------------------------------

public class Audio122814_PlaylistManager extends IntentService
   {
   // Below is the list of actions that can be sent to this service.
   
   public static final String ACTION_CANCEL = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.action.CANCEL";
   /**
    * EXPAND reads four string-array resource ids (each 0 when absent), an optional FILENAME and
    * SAVE_AFTER_EXPANDING, and builds on the current playlist.
    */
   public static final String ACTION_EXPAND = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.action.EXPAND";
   /**
    * LOAD reads FILENAME, which must be non-empty, and MAX_AGE_MILLISECS, which is 86400000 ms (24
    * hours) when absent.
    */
   public static final String ACTION_LOAD = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.action.LOAD";
   /**
    * SAVE writes the current playlist to the file named by the FILENAME extra.
    */
   public static final String ACTION_SAVE = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.action.SAVE";
      
   // Below is the list of broadcasts that can be sent by this service.
   
   public static final String BROADCAST_ERROR = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.ERROR";
   /**
    * Extras use the ...PlaylistManager.extra prefix: ERROR carries STATUS plus FILENAME or
    * PLAYLIST_ID when known, EXPANDED carries PLAYLIST_ID, NOT_LOADED carries STATUS and FILENAME,
    * and LOADED and SAVED carry FILENAME.
    */
   public static final String BROADCAST_PLAYLIST_EXPANDED = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   public static final String BROADCAST_PLAYLIST_LOADED = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_LOADED";
   public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   public static final String BROADCAST_PLAYLIST_SAVED = "com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_SAVED";
   
   //----------------------------------------------------------------------------------

   private static Playlist currentPlaylist = null;
   /**
    * Builder of the latest EXPAND job, kept after the job ends, so later LOAD jobs also check it
    * for a cancel. It is volatile because onStartCommand and onDestroy cancel it from the main
    * thread while the worker thread uses it.
    */
   private volatile PlaylistBuilder expander;
   /**
    * Set to true only by a CANCEL intent and not cleared in this class, so later LOAD and EXPAND
    * jobs on this instance see it.
    */
   private volatile boolean cancelled;
   /**
    * Storage of the latest load or save, replaced at the start of each one so that a cancel
    * reaches the file operation in progress.
    */
   private volatile PlaylistStorage store;
   /**
    * In-memory copy of the last value passed to setStatus. The error and NOT_LOADED broadcasts
    * send its name, and onDestroy checks it to spare a save.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
   //----------------------------------------------------------------------------------

   public Audio122814_PlaylistManager()
      {
      // IntentService uses this name for its worker thread.
      super ("Audio122814_PlaylistManager");
      }
   
   //----------------------------------------------------------------------------------

   static Playlist getCurrentPlaylist()
      {
      // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist stores a value.
      return currentPlaylist;
      }
   
   //----------------------------------------------------------------------------------
   
   private Playlist loadPlaylist (final String     _filename, 
                                  final long       _maxAgeMillis)
      {
      // Returns a playlist only when the header reads cleanly and the file is young enough, with
      // status FRESH. Every other path returns null and leaves the status for onHandleIntent to
      // report or override.
      Playlist myPlaylist = null;
      
      // Each load gets a new store in the field, so a CANCEL arriving now marks this read rather
      // than an earlier one.
      store = new PlaylistStorage();
      
      if (store != null)
         {
         try
            {
            // The time is taken before the read, so time spent reading does not count toward the
            // file's age.
            final long currentTimeMillis = System.currentTimeMillis();
            
            // First get playlist header info.
            
            store.readFromFile (this, _filename);
            
            // If the header read was cancelled or failed without an exception, ERROR_LOADING is set
            // here. The caller then sees that status (or its own cancel status) and a null playlist.
            if (!store.isCancelled() && !store.hasFailed())
               {
               // Age is now minus the header timestamp. For example, a file stamped 25 hours ago
               // gives 90000000 ms, which exceeds the default limit of 86400000 ms.
               final long fileAgeMillis = currentTimeMillis - store.timestamp;
               
               // A limit of zero or less turns the check off. A negative age, meaning a timestamp
               // later than now, also counts as stale, and no playlist is returned.
               if (_maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > _maxAgeMillis))
                  {
                  setStatus (PlaylistStatus.STALE);
                  }
               else
                  {
                  // If we're here, we'll want to read the whole file.
                        
                  myPlaylist = store.getPlaylist (this);
                  // FRESH is set only after getPlaylist returns, so an IOException from the full
                  // read leaves ERROR_LOADING instead.
                  setStatus (PlaylistStatus.FRESH);
                  }
               }
            else
               {
               setStatus (PlaylistStatus.ERROR_LOADING);
               }
            }
         catch (FileNotFoundException fnfEx)
            {
            // This catch must precede the IOException one, because Java rejects a catch of a
            // subclass placed after its superclass.
            setStatus (PlaylistStatus.NOT_FOUND);
            }
         catch (IOException ioEx)
            {
            ioEx.printStackTrace();
            setStatus (PlaylistStatus.ERROR_LOADING);
            }
         }
      
      return myPlaylist;
      }

   //----------------------------------------------------------------------------------

   static PlaylistStatus getStatus (final ContextWrapper _context)
      {
      // Returns UNKNOWN when the preferences hold no STATUS key.
      PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;
      
      // The preferences name and the STATUS key must match those used in setStatus, or this reads
      // a different store.
      final SharedPreferences prefs = _context.getSharedPreferences ("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager", Context.MODE_PRIVATE);
      
      if (prefs != null)
         {  
         if (prefs.contains ("STATUS"))
            {
            // Only setStatus writes this key, always with an enum name, so valueOf maps it back;
            // any other string would make valueOf throw IllegalArgumentException.
            statusValue = PlaylistStatus.valueOf ((prefs.getString ("STATUS", PlaylistStatus.UNKNOWN.name())));
            }
         }
      
      return statusValue;
      }
   
   //----------------------------------------------------------------------------------

   static void setCurrentPlaylist (final Playlist _playlist)
      {
      // Lets other code seed or replace the playlist that EXPAND and SAVE work on.
      currentPlaylist = _playlist;
      }

   //----------------------------------------------------------------------------------

   private void savePlaylist (final Playlist _playlist, final String _filename)
      {
      // A null playlist, or a null or empty filename, skips to the ERROR_SAVING path below.
      if (_playlist != null && _filename != null && !("".equals (_filename)))
         {
         setStatus (PlaylistStatus.SAVING);
         
         // Replacing store while the status is SAVING is what lets onDestroy leave this write
         // alone.
         store = new PlaylistStorage (_playlist);
         
         if (store == null)
            {
            return;
            }
         
         try
            {
            store.writeToFile (this, _filename);
            // SAVED is set before the broadcast, so a receiver that calls getStatus sees the
            // finished state.
            setStatus (PlaylistStatus.SAVED);
            
            Intent broadcastIntent = new Intent();
            
            broadcastIntent.setAction (BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", _filename);
            
            sendBroadcast (broadcastIntent);
            return;
            }
         catch (IOException ioEx)
            {
            ioEx.printStackTrace();
            }
         }
      
      // Oops!
      
      setStatus (PlaylistStatus.ERROR_SAVING);
      // The status must be set first because broadcastError sends the status field; a null
      // filename leaves the FILENAME extra off.
      broadcastError (_filename, null);
      }

   //----------------------------------------------------------------------------------

   private void setStatus (final PlaylistStatus _status)
      {
      // The field updates first, so broadcasts from this instance see the new value at once.
      status = _status;

      final SharedPreferences prefs = getSharedPreferences ("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager", Context.MODE_PRIVATE);
      
      if (prefs != null)
         {
         final SharedPreferences.Editor prefsEditor = prefs.edit();
         
         if (prefsEditor != null)
            {
            prefsEditor.putString ("STATUS", _status.name());
            // commit() writes synchronously, so getStatus sees the value as soon as this returns.
            prefsEditor.commit();
            }
         }
      }

   //----------------------------------------------------------------------------------

   private void broadcastError (final String _filename, final String _playlistID)
      {
      Intent broadcastIntent = new Intent();
      
      broadcastIntent.setAction (BROADCAST_ERROR);
      broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
      // Reads the status field at send time, which is why each caller sets the status just before
      // calling this.
      broadcastIntent.putExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
      
      if (_filename != null)
         {
         broadcastIntent.putExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", _filename);
         }
      
      if (_playlistID != null)
         {
         broadcastIntent.putExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", _playlistID);
         }
      
      sendBroadcast (broadcastIntent);
      }
   
   //----------------------------------------------------------------------------------

   static boolean isExpanding (final ContextWrapper _context)
      {
      // Works from the persisted status, so no reference to the running service is needed.
      return (getStatus (_context) == PlaylistStatus.EXPANDING);
      }
   
   //----------------------------------------------------------------------------------

   static boolean isLoading (final ContextWrapper _context)
      {
      final PlaylistStatus status = getStatus (_context);
      
      // EXPANDING also counts as loading.
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
      }

   //----------------------------------------------------------------------------------

   static boolean isSaving (final ContextWrapper _context)
      {
      final PlaylistStatus status = getStatus (_context);
      
      // EXPANDING also counts as saving, and an expand job can end by calling savePlaylist.
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
      }

   //----------------------------------------------------------------------------------

   @Override
   public void onCreate()
      {
      super.onCreate();

      // For now, do nothing.
      }
   
   //----------------------------------------------------------------------------------

   @Override
   public void onDestroy()
      {
      // Cancel any load or expansion now that we're about to be destroyed.
      // Don't potentially lose a PlaylistSave by cancelling it though.
      
      if (status != PlaylistStatus.SAVING)
         {
         // A store is cancelled only while it is pending or running, and only when no save is
         // under way.
         if (store != null)
            {
            if (store.isPending() || store.isRunning())
               {
               // Cancellation is recorded by setting the task state directly, as onStartCommand
               // also does.
               store.state = TaskState.CANCELLED;
               }
            }
         }
      
      if (expander != null)
         {
         if (expander.isPending() || expander.isRunning())
            {
            // The builder is cancelled whatever the status is.
            expander.cancel();
            }
         }
      
      super.onDestroy();
      }
   
   //----------------------------------------------------------------------------------

   @Override
   protected void onHandleIntent (final Intent _intent)
      {
      // Note that _intent contains the data through which we were started.
 
      if (_intent != null) 
         {
         // IntentService calls this on its worker thread one intent at a time, so LOAD, EXPAND and
         // SAVE jobs do not overlap within one instance.
         final String action = _intent.getAction();
         
         if (ACTION_LOAD.equals (action))
            {
            // LOADING is stored before the filename check, so isLoading reports true from the
            // start of the job.
            setStatus (PlaylistStatus.LOADING);

            final String filename = _intent.getStringExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
            final long maxAgeMillis = _intent.getLongExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            
            if (filename != null && !"".equals (filename))
               {
               // This blocks the worker thread for the whole read; a CANCEL handled meanwhile on
               // the main thread marks store.
               Playlist playlist = loadPlaylist (filename, maxAgeMillis);
               
               // When we get here, if the job has been cancelled, things need to be tidied up.
               
               if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
                  {
                  // Any of the three flags outweighs the load result: the status from loadPlaylist
                  // is replaced, an ERROR broadcast is sent, and currentPlaylist keeps its old
                  // value even if a playlist was read. The expander check can also fire because of
                  // an earlier EXPAND job on this instance.
                  setStatus (PlaylistStatus.CANCELLED_LOADING);
                  broadcastError (filename, null);
                  }
               else
                  {
                  // We're not cancelling from here on.  If we can notify, do so.
                  
                     if (playlist == null)
                        {
                        // We didn't succeed in loading the playlist.  Let the world know before terminating.
                        
                        Intent broadcastIntent = new Intent();
                           
                        // A null result is reported as NOT_LOADED with the status extra giving the
                        // cause, apart from the ERROR broadcast used for cancels and bad
                        // arguments.
                        broadcastIntent.setAction (BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                        // The status is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
                        
                        sendBroadcast (broadcastIntent);
                        }
                     else
                        {
                        // We have an actual playlist to notify with.
                        
                        Intent broadcastIntent = new Intent();
                        
                        broadcastIntent.setAction (BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                        // The playlist becomes the shared current one before receivers are told,
                        // so getCurrentPlaylist returns it when they react.
                        this.currentPlaylist = playlist;
                        broadcastIntent.putExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", filename);
                        
                        sendBroadcast (broadcastIntent);
                        }
                  }
               }
            else
               {
               // Bad arguments.  Bail.

               setStatus (PlaylistStatus.ERROR_LOADING);
               // A null or empty filename lands here; a null one leaves the FILENAME extra off.
               broadcastError (filename, null);
               }
            }
         else if (ACTION_EXPAND.equals (action))
            {
            // EXPANDING is set before currentPlaylist is checked, so isLoading and isSaving both
            // report true for the whole job.
            setStatus (PlaylistStatus.EXPANDING);
            
            // Read once, so the whole expansion works on the playlist that was current when the
            // job started.
            final Playlist origin = this.currentPlaylist;
            Playlist playlist = null;
            
            if (origin != null)
               {
               final String id = origin.getId();
               
               // A missing id extra reads as 0 and is passed on to getStringArray unchanged.
               final int filesResId = _intent.getIntExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", 0);
               final int titlesResId = _intent.getIntExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", 0);
               final int descriptionsResId = _intent.getIntExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               final int trackTypesResId = _intent.getIntExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               final String filename = _intent.getStringExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
               
               boolean saveAfterExpanding = true;
               
               // An empty filename rules out saving. A null one still reads SAVE_AFTER_EXPANDING,
               // and if that is true, savePlaylist ends in ERROR_SAVING.
               if ("".equals (filename))
                  {
                  saveAfterExpanding = false;
                  }
               else
                  {
                  saveAfterExpanding = _intent.getBooleanExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                  }
               
                        // A CANCEL handled before this point ends the job here, before any builder
                        // is made.
                        if (cancelled)
                           {
                           setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                           broadcastError (null, origin.getId());
                           return;
                           }
                        else if (origin != null)
                           {
                           final Resources res = getResources();
                           
                           if (res != null)
                              {
                              // The builder is stored in the field before addTracks runs, so a
                              // CANCEL during the build can reach it from onStartCommand.
                              expander =
                                 new PlaylistBuilder (origin);
                              
                              if (expander != null)
                                 {
                                 // Get the string arrays for addTracks() inputs.
                                 
                                 final String[] songFiles = res.getStringArray (filesResId);
                                 final String[] songTitles = res.getStringArray (titlesResId);
                                 final String[] songDescriptions = res.getStringArray (descriptionsResId);
                                 final String[] songTrackTypes = res.getStringArray (trackTypesResId);
                                 
                                 // All four arrays go to addTracks in one call, and build()
                                 // returns the expanded playlist.
                                 playlist = expander.addTracks (songFiles, songTitles, songDescriptions, songTrackTypes)
                                       .build();
                                 }
                              }
                           }
   
               // This is checked before the result, so a cancel reported by the builder applies
               // even if build() returned a playlist, and currentPlaylist stays unchanged.
               if (expander != null && expander.isCancelled()) // The expansion was cancelled while running.
                  {
                  setStatus (PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError (null, id);
                  }
               else if (playlist != null)
                  {
                  setStatus (PlaylistStatus.EXPANDED);
                  
                  if (playlist != null)
                     {
                     Intent broadcastIntent = new Intent();
                        
                     broadcastIntent.setAction (BROADCAST_PLAYLIST_EXPANDED);
                     broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
                     // The new playlist replaces the current one. This broadcast carries the new
                     // playlist's id, while the error broadcasts here carry the origin's.
                     this.currentPlaylist = playlist;
                     broadcastIntent.putExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                     
                     sendBroadcast (broadcastIntent);
                     }

                  if (saveAfterExpanding)
                     {
                     // savePlaylist moves the status from EXPANDED to SAVING and then to SAVED or
                     // ERROR_SAVING, and sends its own broadcast.
                     savePlaylist (playlist, filename);
                     }
                  }
               else
                  {
                  // Expanding the playlist failed.
                  
                  setStatus (PlaylistStatus.ERROR_EXPANDING);
                  broadcastError (null, id);
                  }
               }
            else
               {
               // Oops!
               
               setStatus (PlaylistStatus.ERROR_EXPANDING);
               // There is no current playlist to expand, so the error carries neither a filename
               // nor an id.
               broadcastError (null, null);
               }
            }
         else if (ACTION_SAVE.equals (action))
            {
            // savePlaylist sets SAVING again only when its arguments are valid; with a null
            // currentPlaylist or no FILENAME extra, the status goes straight to ERROR_SAVING.
            setStatus (PlaylistStatus.SAVING);
            savePlaylist (currentPlaylist, _intent.getStringExtra ("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME"));
            }
         else if (ACTION_CANCEL.equals (action))
            {
            // This isn't being done here.  It can only be processed in onStartCommand().
            }
         }
      else
         {
         // Bail.  There's no intent data.
         }
      }
   
   //----------------------------------------------------------------------------------

   @Override
   public int onStartCommand (final Intent _intent, final int _flags, final int _startID)
      {
      // Process cancellation here, because we'll not be able to do it while onHandleIntent() 
      // is busy doing vital IO in another thread.

      if (_intent != null)
         {
         // This runs on the main thread before the intent is queued, so it acts while an earlier
         // job may still be running.
         final String action = _intent.getAction();
         
         if (ACTION_CANCEL.equals (action))
            {
            // Marks whatever store and builder are current right now; a job that has not yet
            // created them sees only this flag.
            cancelled = true;
            
            if (store != null)
               {
               store.state = TaskState.CANCELLED;
               }
            if (expander != null)
               {
               expander.cancel();
               }
            
            // stopSelf() with no start id asks the system to stop the service, which leads to
            // onDestroy.
            stopSelf();
            }
         }
      
      // The CANCEL intent still goes to the superclass, which queues it for onHandleIntent, where
      // it is ignored.
      return (super.onStartCommand (_intent, _flags, _startID));
      }
   }
