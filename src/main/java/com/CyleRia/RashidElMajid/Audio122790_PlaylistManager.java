package com.CyleRia.RashidElMajid;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread and answers each
 * with a broadcast. It also stores its progress in shared preferences so other components can poll
 * it.
 */
public class Audio122790_PlaylistManager extends IntentService
{
	//Private fields
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * CANCEL writes these fields from onStartCommand on the main thread while onHandleIntent reads
	 * them on the worker thread, so they are volatile to make those writes visible.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistBuilder expander;
    private volatile boolean cancelled = false;
                
    /**
     * Shared by every instance in the process and kept after the service is destroyed. LOAD and
     * EXPAND replace it, and EXPAND and SAVE read it as their source.
     */
    private static Playlist cachedPlaylist;


    //Creates an PlaylistManager intent service object
	public Audio122790_PlaylistManager()
	{
		// This name is given to the worker thread that runs onHandleIntent.
		super("Audio122790_PlaylistManager");
	}


    static Playlist getCachedPlaylist()
    {
        return (cachedPlaylist);
    }

    static void setCachedPlaylist(Playlist playlist)
    {
        cachedPlaylist = playlist;
    }


	//Returns the status stored by the playlist manager
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// The preference file name and the "STATUS" key must match the ones setStatus writes, or
		// this only ever returns UNKNOWN.
		SharedPreferences prefs = 
			context.getSharedPreferences(
				"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager", 
				MODE_PRIVATE);
				
		if (prefs != null)
		{
			// valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
			// name; setStatus only ever stores status.name().
			if (prefs.contains("STATUS"))
				status = 
					PlaylistStatus.valueOf(
						prefs.getString(
							"STATUS", 
							PlaylistStatus.UNKNOWN.name()));
		}
		
		return (status);		
	}
	
	//Returns a value indicating whether the playlist manager has
	//just started expanding a playlist
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	
	//Returns a value indicating whether the playlist manager has
	//just started expanding or loading a playlist
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		// These helpers see only the last stored status; a finished request leaves a final value
		// such as EXPANDED or ERROR_EXPANDING.
		PlaylistStatus status = readStatus(context);
		
		return (
			status == PlaylistStatus.LOADING || 
			status == PlaylistStatus.EXPANDING);	
	}


	//Returns a value indicating whether the playlist manager has
	//just started saving or expanding a playlist
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return (
			status == PlaylistStatus.SAVING || 
			status == PlaylistStatus.EXPANDING);	
	}


	//Performs initialization before the service starts.
	@Override
	public void onCreate()
	{
		//Pre-call housekeeping
		super.onCreate();
	}


	//Performs cleanup before the service terminates.
	@Override
	public void onDestroy()
	{
		//Do not cancel the storage task if the playlist is being saved
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistFile != null)
			{
				if (playlistFile.isPending() || playlistFile.isRunning())
				{
					//Cancel async loading or saving process
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}

		// Unlike the storage task, the expander is cancelled whatever the status is.
		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		
		//Post-call housekeeping
		super.onDestroy();
	}


	//Handles service start requests. Broadcasts the result of
	//each request.
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.action.LOAD".equals(action))
			{
				//Must have extras: FILENAME
				//Request: LOAD
				//Successful response: PLAYLIST_LOADED
				//Other response: PLAYLIST_NOT_LOADED
				//Error response: ERROR
				
				setStatus(PlaylistStatus.LOADING);

				//Read parameter values
				final String filename = intent.getStringExtra(
					"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");			
				// Defaults to 86400000 ms, which is 24 h (24 × 60 × 60 × 1000). A value of 0 or
				// less turns the age check in loadPlaylist off.
				final long maxAgeMillisecs = 
					intent.getLongExtra(
						"com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
												
				//Must have a filename
				if (filename == null || "".equals(filename))
				{
					// setStatus must come before broadcastError, which copies the current status
					// into the ERROR broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					//Load playlist from file, passing
					//maximum age parameter
					Playlist playlist = 
						loadPlaylist(filename, maxAgeMillisecs);

					//If the service or one of its tasks was
					//cancelled, report the cancellation instead.
					if (cancelled == false &&
						(playlistFile == null || playlistFile.isCancelled() == false) &&
						(expander == null || expander.isCancelled() == false))
					{
						if (playlist != null)
						{
							//Broadcast PLAYLIST_LOADED
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(
								"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentBroadcast.addCategory(
								Intent.CATEGORY_DEFAULT);
	
							//set cached playlist
							cachedPlaylist = playlist;
							
							//Include filename in broadcast
							intentBroadcast.putExtra(
								"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
								filename);
												
							// The cache is replaced before sending, so a receiver calling
							// getCachedPlaylist gets the playlist just loaded.
							sendBroadcast(intentBroadcast);								
						}
						else
						{
							// status here is whatever loadPlaylist left, such as STALE, NOT_FOUND
							// or ERROR_LOADING, and is sent as the reason.
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(
								"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentBroadcast.addCategory(
								Intent.CATEGORY_DEFAULT);
							
							//Also include reason for failed
							//load
							intentBroadcast.putExtra(
								"com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", 
								status.name());
							
							//Include filename
							intentBroadcast.putExtra(
								"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
								filename);
								
							sendBroadcast(intentBroadcast);
						}
					}
					else
					{
						// Also reached when a cancelled expander is left from an earlier EXPAND.
						// cancelled is never reset, so every later request on this instance is
						// reported as cancelled too.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			}
			else if ("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.action.EXPAND".equals(action))
			{
				//Must have extras: string array resource IDs
				//Request: EXPAND
				//Successful response: PLAYLIST_EXPANDED
				//Error response: ERROR
				
				setStatus(PlaylistStatus.EXPANDING);
				
                //Stored playlist must have been loaded
				Playlist playlist = null;
	            // This local shadows the static field, so the field is assigned further down
	            // through the class name.
	            Playlist cachedPlaylist = Audio122790_PlaylistManager.getCachedPlaylist();

				// EXPAND needs a playlist already cached by LOAD or EXPAND in this process. This
				// ERROR broadcast carries neither file name nor playlist ID.
				if (cachedPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				// Kept so that cancel and error broadcasts carry the source ID even when expansion
				// yields no playlist.
				final String playlistID = cachedPlaylist.getId();

				// Missing extras default to 0, which names no resource, and getStringArray throws
				// Resources.NotFoundException for it; callers must pass all four IDs.
				final int filesResID = 
					intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", 0);					
				final int titlesResID = 
					intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descResID = 
					intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int typesResID = 
					intent.getIntExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);				

				//File to save the expanded playlist to
				String filename = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");			

				boolean saveAfterExpanding = false;
				// A null filename passes this test, so the flag is still read. savePlaylist then
				// rejects the null name and reports ERROR_SAVING.
				if ("".equals(filename) == false)
				{
					//The expanded playlist is persisted only
					//if the caller asks for it and the expansion
					//operation was successful
					saveAfterExpanding = 
						intent.getBooleanExtra(
							"com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
							false);
				}		
								
				// A CANCEL received before this point skips the expansion entirely.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, cachedPlaylist.getId());
					return;
				}						
				else if (cachedPlaylist != null)
				{
					final Resources res = getResources();
					if (res != null)
					{
						//Instantiate expander
						expander =
							new PlaylistBuilder(cachedPlaylist);

						if (expander != null)
						{
							//Get the string array resources passed by the caller.
							String[] files = res.getStringArray(filesResID);
							String[] titles = res.getStringArray(titlesResID);
							String[] descriptions = res.getStringArray(descResID);
							String[] trackTypes = res.getStringArray(typesResID);

							//Expand playlist, taking the cached playlist
							//as source
							playlist =
								expander
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
	
	            // Checked before the result, so a cancelled expansion is reported as
	            // CANCELLED_EXPANDING even if build returned a playlist.
	            if (expander != null && expander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				}
			    else if (playlist != null)
				{
					// Set before the optional save, which then moves the stored status on to
					// SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);

					//Broadcast new playlist
					if (playlist != null)
					{
						//Broadcast playlist expanded
						Intent intentBroadcast = new Intent();
						intentBroadcast.setAction(
							"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						intentBroadcast.addCategory(
							Intent.CATEGORY_DEFAULT);
						
						//set cached playlist
						Audio122790_PlaylistManager.cachedPlaylist = playlist;
						
                        //Pass the playlist ID
						intentBroadcast.putExtra(
							"com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID", 
							playlist.getId());
						
						// As with LOAD, the cache is replaced before sending so receivers read the
						// expanded playlist.
						sendBroadcast(intentBroadcast);
					}
					
					//Save expanded playlist if so told by caller
		            if (saveAfterExpanding)
		                savePlaylist(playlist, filename);
				}
				else 
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}				
			}
			else if ("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.action.SAVE".equals(action))
			{
				//Request: SAVE
				//Successful response: PLAYLIST_SAVED
				//Error response: ERROR
				
				setStatus(PlaylistStatus.SAVING);
				
                //Stored playlist
	            Playlist cachedPlaylist = Audio122790_PlaylistManager.getCachedPlaylist();
								    
			    //Save the cached playlist to the given file
                final String filename = 
					intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME");
                    
                // With no cached playlist or no filename, savePlaylist broadcasts ERROR with
                // ERROR_SAVING.
                savePlaylist(cachedPlaylist, filename);
			}
			else if ("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.action.CANCEL".equals(action))
			{
				//Cancelling is handled in onStartCommand
			}			
		}		
	}


	//Performs initialization when the service is started
	@Override
	public int onStartCommand(
		Intent intent, 
		int flags, 
		int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// onStartCommand runs on the main thread, so this takes effect while onHandleIntent is
			// still busy with an earlier request.
			if ("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.action.CANCEL".equals(action))
			{
				//Set state of lower level objects as cancelled.
				cancelled = true;
				// Each request replaces these fields, so cancelling reaches the most recent
				// storage task and expansion.
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();

				// Stopping the service also runs onDestroy, which cancels any task still running.
				stopSelf();				
			}
		}
		
		//Post-call housekeeping
		return (super.onStartCommand(intent, flags, startId));
	}
	
	    
	//Saves the given playlist to the file 
	//with the given file name.
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Any path that leaves saved false ends in ERROR_SAVING and an ERROR broadcast: a null
		// playlist, a null or empty filename, or an IOException.
		boolean saved = false;
        if (playlist != null && 
            filename != null && 
            "".equals(filename) == false)
        {
	        // Set again because EXPAND calls this after the status has already become EXPANDED.
	        setStatus(PlaylistStatus.SAVING);

            // Storing the task in the field lets CANCEL and onDestroy reach this save.
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile != null)
            {
	            try
				{	                
	                //Write playlist to the given file
	                playlistFile.writeToFile(this, filename);
	                
					//Playlist saved successfully
			        setStatus(PlaylistStatus.SAVED);

	                //Notify that playlist was saved
					Intent intentBroadcast = new Intent();
					intentBroadcast.setAction(
						"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intentBroadcast.addCategory(
						Intent.CATEGORY_DEFAULT);
					intentBroadcast.putExtra(
						"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", 
						filename);
												
					// Sent only after save returned without throwing.
					sendBroadcast(intentBroadcast);
					
					saved = true;
	            } 
	            catch (IOException e) 
	            {
					e.printStackTrace();
	            }				                
            }	        
        }
        
		//Report an error unless saved
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
    }
    
	    
	//Sets the current status and stores it in the preferences
	private void setStatus(PlaylistStatus status)
	{
		// broadcastError reports the field; readStatus and the static helpers read the stored
		// preference.
		this.status = status;
		
        //Store status
        SharedPreferences prefs = 
			getSharedPreferences(
				"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager", 
				MODE_PRIVATE);
				
        if (prefs != null)
        {
            SharedPreferences.Editor editor = 
				prefs.edit();
				
            if (editor != null)
            {
                // commit writes synchronously, so the stored status is in place before the
                // broadcast that follows each setStatus call.
                editor.putString(
                    "STATUS", 
                    status.name());
                
                //Commit preferences to disk
                editor.commit();
            }
        }		
	}		

		
   //Broadcasts an error with the current status
   private void broadcastError(String filename, String playlistID)
   {
	   //Broadcast ERROR
	   Intent intentBroadcast = new Intent();
	   intentBroadcast.setAction(
		   "com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.ERROR");
	   intentBroadcast.addCategory(
		   Intent.CATEGORY_DEFAULT);
	
	   // Reads the field, so callers set the matching error status first.
	   intentBroadcast.putExtra(
		   "com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS", status.name());
	
	   // Each extra is added only when known: LOAD and SAVE errors pass a filename, EXPAND errors
	   // a playlist ID.
	   if (filename != null)
		   intentBroadcast.putExtra(
			   "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", 
			   filename);
	
	   if (playlistID != null)
		   intentBroadcast.putExtra(
			   "com.CyleRia.RashidElMajid.PlaylistManager.extra.PLAYLIST_ID",
			   playlistID);
	
	   sendBroadcast(intentBroadcast);				
   }


	//Loads a playlist from the given file unless the file
	//is older than the given maximum age.
	private Playlist loadPlaylist(
		String filename,
		long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		playlistFile = new PlaylistStorage();
		if (playlistFile != null)
		{
			try 
			{
                // Taken before loading, so the time spent reading the file does not count towards
                // its age.
                long now = System.currentTimeMillis();
                playlistFile.readFromFile(this, filename);
                // A cancelled load sets no further status and a failed one sets ERROR_LOADING;
                // both return null.
                if (playlistFile.isCancelled() == false &&
                	playlistFile.hasFailed() == false)
                {
			        boolean stale = false;

					//Compare maximum age with
					//age of playlist file
					long ageMillisecs = now - playlistFile.timestamp;

					//If the maximum age parameter is valid, a
					//negative age or one above the maximum
					//makes the file stale
					if (maxAgeMillisecs > 0 &&
						(ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
						stale = true;

					// With maxAge 86400000, a file 90000000 ms old is stale. A timestamp 1000 ms
					// in the future gives an age of -1000, which is also stale. A maxAge of 0
					// accepts any age.
					if (stale)
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{					
						//Load playlist from file system
						playlist = playlistFile.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
                }
                else if (playlistFile.isCancelled() == false)
                {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } 
			catch (FileNotFoundException e)
            {                            	                     
                // Caught before IOException, its superclass, which Java requires. A missing file
                // is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}			
				
		// null whenever no fresh playlist was created; the caller tells the reasons apart through
		// status.
		return (playlist);
	}
}
