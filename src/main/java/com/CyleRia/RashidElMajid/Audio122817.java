/*
 * Screen that lists a fixed set of tracks, plays them through a bound AudioService and downloads
 * them through a bound AudioCacheService. onCreate either asks the playlist manager service to
 * load a saved playlist, when the tracks are expandable, or builds the playlist at once from
 * resource arrays. Manager, playback and cache results come back as broadcasts to receivers
 * registered in onStart and removed in onStop; these receivers write the shared playlist and view
 * fields. Taps, buttons and menu items become intents or calls to the services. Shuffle, repeat
 * and the list scroll position are kept in preferences.
 */
package com.CyleRia.RashidElMajid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio122817 extends SherlockListActivity
                               implements View.OnClickListener {
	
	/**
	 * Content view of the track info dialog (id 2). It is inflated in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog. onSaveInstanceState records it only while the dialog is
	 * showing, and onCreate reads it back with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Texts for the info dialog sections, set by setTrackInfo and saved and restored with the
	 * instance state. A null or empty value hides its section; the title alone falls back to a
	 * placeholder.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Fetch task for the info dialog. onDestroy cancels it, and postTrackInfo and the asset error
	 * path clear it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Track whose info is being fetched. It is saved under GettingTrackInfo, so a recreated
	 * activity knows a fetch was under way.
	 */
	AudioItem pendingTrackItem;
	boolean showingTrackInfo;
	
	/**
	 * URI of the live stream whose previous metadata request gave bad HTML. hasNewHtml compares
	 * against it so that URI is not fetched again, and the value is kept across recreation.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Last text passed to setTrackTitle, kept even when no title view is found. The receivers
	 * compare it with the no-track string, and it is saved across recreation.
	 */
	String statusText;
	
	// Theme
	int themeId = -1;

	/**
	 * Playlist shown in the list. It may be a different object from the service's playlist;
	 * isSamePlaylist decides whether the two count as one.
	 */
	Playlist playlist;
	
    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Bound playback service. It is null until connected and set back to null in onDestroy, so
     * most callers check it first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    private Toast toast = null;
    /**
     * serviceBound and bindRequested together keep onStart and playTrack from binding twice while
     * a bind is pending. onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Switches for context menu and share entries. All start true and are only read in this class.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Handler created with the activity on its thread. The info dialog results are posted through
     * it.
     */
    private final Handler handler = new Handler();
    /**
     * True when the track arrays are expandable. In that case the playlist goes through the
     * manager: load on create, expand on refresh, save on stop and reload on restart.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item. It is set together with playlistExpandable
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * List view state from onRestoreInstanceState. onResume applies it once and then clears it.
     */
    private Parcelable savedListState;
    
    private ServiceConnection serviceConnection = new Audio122817PlaybackConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio122817CacheConnection(this);
    
	// Broadcast receivers
	private Audio122817$AudioServiceReceiver audioServiceReceiver;
	private Audio122817$SetRingtoneReceiver setRingtoneReceiver;
	private Audio122817$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio122817$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/**
	 * The one running cache sync task, replaced by syncCache and cancelled in onStop.
	 */
	private Audio122817CacheSyncTask pendingTask;
	
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in every onPause.
     */
    private boolean configChanging;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
	
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only when it is
	 * true, then clears it.
	 */
	boolean hasStarted;

	// Offset added to list positions to get playlist indexes
    private int listOffset;
    
    // Show the refresh progress once the action item is available
    private boolean progressPending;
    /**
     * Refresh item from the latest onCreateOptionsMenu, or null when that item was removed. While
     * it is null, showRefreshProgress only records progressPending.
     */
    private MenuItem refreshMenuItem;
    
	/**
	 * True only on a fresh start without saved state. updateListView uses it once to decide
	 * whether to start track 0.
	 */
	boolean initialLoadPending;

    TrackInfoTask playlistWorker;
    
    /**
     * Blinks the current time while paused. blinkCurrentTime starts it and showCurrentTime stops
     * it.
     */
    ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122817BlinkRunnable(this));
    
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable progressUpdater = new Audio122817ProgressUpdater(this);
    
    // UI objects (mostly in the playlist view)
    SeekBar seekBar;
    /**
     * Views are looked up on first use and cached. onStop clears trackTitleView and seekBar so
     * they are looked up again after the next start.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    
    private ImageView backgroundImage;
    
    private ImageButton playButton;
    private ImageButton pauseButton;

    static boolean autoPlayEnabled = true;
    
    // For styling the action bar
    private static HomeUpHelper styleHelper = new HomeUpHelper(); 

    /**
     * Builds the listening_to text for one track. Non-empty artist, album and year follow the
     * title in parentheses, comma separated, and the URI follows when the item asks to share it.
     * For example, title "T", artist "A", no album and year "Y" give "T (A, Y)". Without a title
     * only the URI is used, even if sharing is off. Without an item or a URI the format gets an
     * empty name.
     */
    private String buildNowPlayingText(AudioItem trackItem) {
    	String trackName;
    	
    	if (trackItem != null) {
    		trackName = trackItem.getTitle();
    		
    		if (trackName != null && trackName.length() > 0) {
	    		// Add artist, album and year information to the name
	    		
	    		String artistName = trackItem.getArtist();
	    		boolean hasArtist = (artistName != null && artistName.length() > 0);
	    		
	    		String albumName = trackItem.getAlbum();
	    		boolean hasAlbum = (albumName != null && albumName.length() > 0);
	    		
	    		String yearString = trackItem.getYear();
	    		boolean hasYear = (yearString != null && yearString.length() > 0);
	    		
	    		// At least one of artist, album, or year is available to display
	    		if (hasArtist || hasAlbum || hasYear) {
	    			trackName += " (";
	    			
	    			if (hasArtist) {
	    				trackName += artistName;
	    				if (hasAlbum) {
	    					trackName += ", " + albumName;
		    				if (hasYear) {
		    					trackName += ", " + yearString; 
		    				}
	    				} else if (hasYear) {
	    					trackName += ", " + yearString; 
	    				}
	    			} else if (hasAlbum) {
	    				trackName += albumName;
		   				if (hasYear) {
							trackName += ", " + yearString; 
						}
	    			} else if (hasYear) {
	   					trackName += yearString; 
	    			}
	
	    			trackName += ")";
	    		}
	    		
	    		// The URI is added after a space even when a bracket part is present, giving for
	    		// example "T (A) uri".
	    		if (trackItem.shouldShareUri()) {
	    			if (trackName.length() > 0) {
	    				trackName += " ";
	    			}
	    			trackName += trackItem.getUri();
	    		}
    		} else {
    			// Fall back on the track's URI when there is no name
    			String trackUri = trackItem.getUri();
    			
    			if (trackUri != null && trackUri.length() > 0) {
    				trackName = trackItem.getUri();
    			} else {
    				trackName = "";
    			}
    		}
    	} else {
    		trackName = "";
    	}
    	
    	return getString(R.string.listening_to, trackName);
	}

    /**
     * Sends the track at trackIndex to SetRingtoneService with the playlist folder and the sound
     * type. This needs mounted external storage, a loaded playlist and a valid index. Live streams
     * are refused for every type, and ringtones are refused on devices without telephony. Each
     * refusal shows a long toast, and getRingtoneTypeName throws for any type other than ringtone,
     * notification or alarm.
     */
    private void setTrackAsSound(int trackIndex, int ringtoneType) {
    	// For setting ringtones and other sounds
    	
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        	if (playlist != null) {
		        AudioItem audioItem = null;
	        	if (playlist.isValidIndex(trackIndex)) {
	        		audioItem = playlist.getItem(trackIndex);
	        	}
		        if (audioItem != null) {
		        	if (audioItem.getTrackType().isLiveStream()) { // Streaming
		        		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		        	} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		        	} else {
				        // The item goes in the intent with the folder, because the service needs
				        // both to find the audio.
				        Intent intent = new Intent(this, SetRingtoneService.class);
				        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", audioItem);
				        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				        startService(intent);
		        	}
		        } else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        }
        	} else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        } else {
        	String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
        }
	}

    /**
     * One file name serves load, expand-and-save and save requests, so all three read and write
     * the same stored playlist.
     */
    private static final String playlistFilename = "Audio122817_playlist.json";

	// Start the async load of the saved playlist
	private void requestPlaylistLoad(long maxPlaylistAgeMillis) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the playlist
		// manager receiver handles. maxPlaylistAgeMillis is the age limit sent along with the file
		// name.
		Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122817.PlaylistManager.action.LOAD", null, this, Audio122817_PlaylistManager.class);
	    intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", playlistFilename);
	    intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeMillis);
	    startService(intent);
	}

    /**
     * Keys in the activity's own preferences. saveListPosition writes all four, and updateListView
     * reads back only the two list position keys.
     */
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_LIST_TOP = "listTop";
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_CURRENT_TRACK = "currentTrack";

    /**
     * Points the adapter at the current playlist, creating a PlaylistAdapter on first use, and
     * restores the saved scroll position. Once per fresh start it may also start track 0. A null
     * listView makes the whole call do nothing.
     */
    void updateListView(ListView listView) {
    	// Update the list view with the contents of the current playlist
		if (listView != null) {
			if (getListAdapter() == null) {
		        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122817));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null) {
				// Both default to 0, so with nothing saved the list opens at its first row.
				int listIndex = prefs.getInt(PREF_LIST_INDEX, 0);
				int listTop = prefs.getInt(PREF_LIST_TOP, 0);
				
				ListView audioList = getListView();
				audioList.setSelectionFromTop(listIndex, listTop);
	        }
			
			// Needs both the playlist and the service. initialLoadPending stays true until a call
			// finds both set.
			if (initialLoadPending && playlist != null && audioService != null) {
				// Check whether the service is already playing this playlist
				boolean playCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Track 0 starts when the service's autoplay setting is on, or when the service is
				// stopped on another playlist.
				if (audioService.isAutoPlayEnabled() || (audioService.isStopped() && !playCurrent)) {
					// Play the first track of the loaded playlist
			        playTrack(0);
				}

				initialLoadPending = false;
			}
		}
	}

	/**
	 * Joined with PLAYLIST_ID by a slash to form the expanded playlist's id. onCreate's directly
	 * built playlist uses the same joined id as a literal, so both paths yield the same id.
	 */
	private static final String CACHE_DIR = "Audio122817";
	
	private static final String PLAYLIST_ID = "playlist_580638_499528_122817";

	/**
	 * Fills the info dialog fields from an item and its stream metadata. Metadata counts only when
	 * it is non-null and not the same reference as StreamMetadata.empty(). Then a non-empty song
	 * title goes below the item title after a blank line, and five lines go into the stream
	 * section: status, listeners, peak, maximum and bitrate. Otherwise the stream section is empty
	 * and hidden. Artist, album and year are cleared on every call.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and the pending item before posting, so a later cancel or save sees no fetch
	 * in progress. The dialog update itself runs in the posted runnable on the handler's thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata tags) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Audio122817PrepareRunnable(this, item, tags));
		}
	}

	/**
	 * SEQUENTIAL and any order not listed get the off icon; only SHUFFLE shows the on icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleView != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the play order to the displayed playlist and to the service's playlist, reshuffling
	 * both when switching to shuffle. A service playlist equal to the displayed one is not
	 * shuffled a second time. Then the icon is updated, the mode is stored under PLAYLIST_MODE and
	 * an optional toast is shown.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
	
   		Playlist servicePlaylist = null;

   		if (audioService != null) {
   			servicePlaylist = audioService.getPlaylist();
   		}
   		
   		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE) {
		        if (playlist == null || !servicePlaylist.equals(playlist)) {
		        	// This playlist isn't already shuffled for display
		        	servicePlaylist.shuffle();
		        }
			}
   		}
   		
		updateShuffleIndicator(playOrder);

		// Same preference file that getShuffleMode and getRepeatMode read, so the choice survives
		// restarts.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			
			if (ed != null) {
		        ed.putString("PLAYLIST_MODE", playOrder.name());
		        // commit writes before returning, so a following getShuffleMode already sees the
		        // new value.
		        ed.commit(); // Save preference setting
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (repeatView != null) {
			switch (repeatMode) {
			case OFF:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Unlike setPlaylistMode, this sets the repeat mode on the service itself rather than on the
	 * service's playlist, then updates the icon, stores REPEAT_MODE and may show a toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		// Apply the repeat mode to the service and the playlist
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			
			if (ed != null) {
		        ed.putString("REPEAT_MODE", repeatMode.name());
		        ed.commit(); // Save preference setting
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Pause is shown and play hidden only when playing is true and the service plays this screen's
	 * playlist; in every other case play is shown. The buttons are looked up on first use.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = (playing && isPlayingPlaylist());
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isCached(String trackUri) {
		return audioCacheService != null && trackUri != null && trackUri.length() > 0
			&& new File(audioCacheService.getPath(trackUri)).exists();
	}

	/** Starts the cache sync task, replacing a run still going. */
	void syncCache() {
		// A run still going is cancelled, with interruption allowed, before a new task instance is
		// made and started, so at most one sync is active.
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		pendingTask = new Audio122817CacheSyncTask();
		pendingTask.activity = this;
		pendingTask.execute();
	}

	/**
	 * False for a null URI and for the URI that last gave bad HTML; in those cases onPrepareDialog
	 * posts empty metadata instead of fetching.
	 */
	private boolean hasNewHtml(String trackUri) {
		return trackUri != null && !trackUri.equals(lastBadHtml);
	}

	/**
	 * Marks trackIndex as current in the displayed playlist, hands that playlist to the service
	 * with autoplay off, and sends the play action with the index. Without an adapter item at
	 * trackIndex, or without a service, it stops once the index is set. If the connection is not
	 * bound, it binds with the same intent; otherwise it refreshes the seek bar at once.
	 */
	void playTrack(int trackIndex) {
		// Mark the selected track as the current one
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

        AudioItem selection = (AudioItem) getListAdapter().getItem(trackIndex);
        if (selection == null || audioService == null) {
        	return;
        }
        
        // Tell the music playback service to play a particular track
        audioService.setPlaylist(playlist);
        audioService.notifyPlaylistChanged();
		audioService.setAutoPlay(false);
		
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", trackIndex);
        startService(intent);
        
        // Clearing the cached title view makes the next updateSeekBar write the service's
        // now-playing text into the title.
        trackTitleView = null;
        
        if (!serviceBound) {
            bindRequested = true;
            
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
        	updateSeekBar();
        }
    }
    
	/**
	 * Hands newPlaylist to the service while keeping its place. If the service's playlist is not
	 * equal to the displayed one, it must still be the same playlist as newPlaylist; otherwise the
	 * method returns and the service keeps its own. In the same-playlist case the service's
	 * current track is carried over, and the player state is copied whenever the service had a
	 * playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					// Carry the service's current track over to the new playlist
					int trackIndex = servicePlaylist.getCurrentIndex();
					
					// For example, service index 3 whose item 3 is still the current item keeps 3.
					// Otherwise the current item is looked up in newPlaylist, first as an item and
					// then by URI, and -1 leaves newPlaylist's index unchanged.
					if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			// Also reached when the service had no playlist, so it simply takes newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

    /**
     * Reuses one toast, so repeated mode toggles replace its text rather than queueing new toasts.
     */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
				toast.setText(text);
				toast.show();
    		}
    	}
    }

	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}
	
	/**
	 * Maps RingtoneManager types to display names; any other type throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
	        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return ringtoneTypeName;
	}

    final void setCurrentTime(String time) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
    }

    /**
     * Builds a playlist with no tracks set, using the stored modes and this class as owner, and
     * makes it the manager's current playlist. It then asks the manager to fill it from the four
     * track arrays and save it to playlistFilename. The result arrives as PLAYLIST_EXPANDED or
     * ERROR, and the refresh spinner stays until then. If the builder returns null, a toast is
     * shown and the list is shown with the existing playlist.
     */
    final void expandPlaylist() {
		// Create the base playlist
		Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122817.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122817_PlaylistManager.class);
		Playlist builtPlaylist = new PlaylistBuilder(this).setId(CACHE_DIR + "/" + PLAYLIST_ID)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();

		if (builtPlaylist != null) {
			// The playlist manager receiver reads the expanded result back through
			// getCurrentPlaylist.
			Audio122817_PlaylistManager.setCurrentPlaylist(builtPlaylist);
		
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122817_track_files);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122817_track_titles);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122817_track_descriptions);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122817_track_types);
			
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", playlistFilename);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
	    	showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateListView(getListView());
		}
	}

	/**
	 * statusText changes even when no title view exists, so saved state and the receivers' checks
	 * see the latest text.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences, defaulting to OFF. The stored name must match
	 * a constant, or valueOf throws. The playlist, service and OFF fallbacks run only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				// Just in case the playlist isn't loaded yet
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Same pattern as getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playlistMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null) {
			String playlistModeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			
			playlistMode = PlayOrder.valueOf(playlistModeName);
		}
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				// Just in case the playlist isn't loaded yet
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}

	/**
	 * Records the first visible row and its pixel offset. For example, row 5 scrolled 40 px above
	 * the top saves 5 and -40, which updateListView passes to setSelectionFromTop. When a playlist
	 * exists, its player state and current index are saved too.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		
		// Get the top of the view for the first visible item to know how much the list is scrolled
		View firstVisibleItem = getListView().getChildAt(0);
		
		int viewTop = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop();
	    
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			
			if (ed != null) {
				// Put the current list position into a saved preference
				ed.putInt(PREF_LIST_INDEX, listIndex);
				ed.putInt(PREF_LIST_TOP, viewTop);
				
				// Save the player state and current track
            	if (playlist != null) {
            		ed.putString(KEY_PLAYER_STATE, playlist.getPlayerState().name());
            		ed.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
            	}

				ed.commit();
			}
		}
	}
	
	/**
	 * Means the service's playlist is the same playlist as the displayed one, not that audio is
	 * sounding. It is false while either one is null.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaying = false;
		
		if (audioService != null) {
			if (playlist != null) {
    			Playlist servicePlaylist = audioService.getPlaylist();
    			
        		if (playlist.isSamePlaylist(servicePlaylist)) {
        			isPlaying = true;
        		}
			}
		}
		
		return isPlaying;
	}

	/**
	 * Does nothing until the time view has been looked up, so the blinker keeps running until
	 * then.
	 */
	void showCurrentTime() {
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also puts the time back to 0:00 even when no seek bar is found.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void blinkCurrentTime() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Assumes telephony when no TelephonyManager is returned; only PHONE_TYPE_NONE gives false.
	 */
	private boolean hasTelephony() {
		boolean telephony = true;
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		if (mgr != null) {
			if (mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				telephony = false;
			}
		}
		
		return telephony;
	}

	/**
	 * Builds a plain text send intent. With a prepared service, it uses the service's now-playing
	 * text, unless that text is the no-track string, plus the URI of a shareable item. Otherwise
	 * it uses the displayed playlist's current item through buildNowPlayingText. An empty result
	 * falls back to the listening_to text with the screen title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		
		/*
		 * Use the track from the audio service if it has one, otherwise the current
		 * track of the playlist.  If neither is available, fall back on a general
		 * message with the title.
		 */
		if (audioService != null && audioService.isPrepared()) {
			// Try to get the current track name from the music service itself
			String trackName = audioService.getNowPlayingText();
    		boolean hasTrack = (trackName != null && trackName.length() > 0);
    		
    		if (hasTrack && !trackName.equals(getString(R.string.no_track))) {
    			nowPlaying = getString(R.string.listening_to, trackName);
    		}
    		
    		AudioItem trackItem = audioService.getCurrentItem();
			
    		if (trackItem != null) {
	    		if (trackItem.shouldShareUri()) {
	    			if (nowPlaying.length() > 0) {
	    				nowPlaying += " ";
	    			}
	    			nowPlaying += trackItem.getUri();
	    		}
    		}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem trackItem = playlist.getCurrentItem();
			
			nowPlaying = buildNowPlayingText(trackItem);
		}
		
		if (nowPlaying.length() == 0) {
			// Placeholder with the title included
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		
		return sharingIntent;
	}

	/**
	 * When the menu item does not exist yet, progressPending makes onCreateOptionsMenu show the
	 * spinner later. The flag is also saved across recreation.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressPending = false;
	}
	
	/**
	 * Refreshes the seek bar and time views from the service. The bar is enabled only when the
	 * service plays this screen's playlist. If the player is prepared, the maximum, position and
	 * total time come from it, with -1 shown as 0:00, and a one-second update is scheduled while
	 * playing. The seek listener and the play and pause buttons are reset on every enabled call.
	 */
	final void updateSeekBar() {
        // UI elements - seek bar with text view elements on either side
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        
        if (seekBar != null) {
        	if (audioService != null && isPlayingPlaylist()) {
        		seekBar.setEnabled(true);
        		
        		if (audioService.isPrepared()) {
        			// Set the various indicators with a known time
    				seekBar.setMax(audioService.getDuration());
			        
        			// Make sure the displayed "now playing" name is up to date even if there isn't a broadcast
    				if (trackTitleView == null) {
			        	setTrackTitle(audioService.getNowPlayingText());
    				}
				
			        int seekPos = audioService.getPosition();
				        
			        if (seekPos != -1) {
			        	seekBar.setProgress(seekPos);
				        	
			        	// Update the current time in the corresponding text view
			        	setCurrentTime(TimeFormatter.format(seekPos));
			        } else {
			        	seekBar.setProgress(0);
			        	
			        	// Set the current time in the corresponding text view
			        	setCurrentTime("0:00");
			        }
				        
			        int duration = audioService.getDuration();
			        
			        if (duration != -1) {
			        	// Set the total time in the corresponding text view
			        	setTotalTime(TimeFormatter.format(duration));
			        } else {
			        	// Set the total time in the corresponding text view
			        	setTotalTime("0:00");
			        }
    				
    				if (audioService.isPlaying()) {
    					// Posted through the seek bar, so the update runs on the UI thread about
    					// one second later.
    					seekBar.postDelayed(progressUpdater, 1000);
    				}
        		} else {
    				seekBar.setProgress(0);
        		}
		        
		        // Adjust the seek position using the seek bar when the user asks for it
		        seekBar.setOnSeekBarChangeListener(new Audio122817SeekBarListener(this));
    
				updatePlayPauseButtons(audioService.isPlaying());
        	} else {
        		seekBar.setEnabled(false);
        	}
        }
	}

	/**
	 * Makes the displayed playlist the manager's current one before sending SAVE, because the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122817.PlaylistManager.action.SAVE", null, this, Audio122817_PlaylistManager.class);
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", playlistFilename);
		Audio122817_PlaylistManager.setCurrentPlaylist(playlist);			
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * Routes the control buttons. Play hands the displayed playlist to the service and plays its
	 * current index, or 0 without a playlist. Pause and stop send the matching actions. Previous
	 * and next go to the service only when it plays this playlist; otherwise they move the
	 * displayed playlist's current index and redraw the rows. The shuffle box toggles the order,
	 * and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
	        int id = v.getId();
	
	        if (id == R.id.play) {
				if (audioService != null) {
			        // Tell the music playback service to play the current playlist
			        audioService.setPlaylist(playlist);
			        audioService.notifyPlaylistChanged();
	
			        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			        intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			        intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
	        } else if (id == R.id.pause) {
				if (audioService != null) {
					// Tell the audio service to pause
			        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Tell the audio service to stop
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					// Tell the audio service to play the previous track
			        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// The playlist shown in the list view isn't the one the service plays,
					// so only move within the displayed playlist
					playlist.moveToPrevious();
		   			
		   			BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
		   			
	   				if (listAdapter != null) {
	   					listAdapter.notifyDataSetChanged();
	   				}
		   		} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		   		}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					// Tell the audio service to play the next track
			        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// The playlist shown in the list view isn't the one the service plays,
					// so only move within the displayed playlist
					playlist.moveToNext(AdvanceMode.MANUAL);
		   			
		   			BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
		   			
	   				if (listAdapter != null) {
	   					listAdapter.notifyDataSetChanged();
	   				}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		   		}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle playlist mode between sequential and shuffle play orders
				PlayOrder shuffleMode = getShuffleMode();
				
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycle repeat mode among 3 different settings
				RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

    /**
     * Item ids are list positions, so listOffset turns them into playlist indexes, and the group
     * id set in onCreateContextMenu picks the action. Every known group counts as handled even
     * when its guard skipped the work, while unknown groups return the superclass result at once.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
    	AudioItem trackItem;
    	boolean handled = false;
        int clickPosition = item.getItemId();

        if (clickPosition != -1) {
        	clickPosition += listOffset;

    		switch (item.getGroupId()) {
    		case 1:
    			if (ringtoneEnabled) {
    				setTrackAsSound(clickPosition, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;
    		case 2:
    			if (notificationEnabled) {
    				setTrackAsSound(clickPosition, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;
    		case 3:
    			if (alarmEnabled) {
    				setTrackAsSound(clickPosition, RingtoneManager.TYPE_ALARM);
    			}
    			break;
    		case 4:
    			if (shareEnabled) {
    		   		Playlist shareList;
    		   		
    		   		// Unlike ringtone setting, sharing does not check isValidIndex before getItem.
    		   		shareList = playlist;

    		   		Intent shareIntent = null;
    		   		
    		   		if (shareList != null) {
	    				AudioItem shareItem = shareList.getItem(clickPosition);

	    				if (shareItem != null) {
		    				String shareText = buildNowPlayingText(shareItem);
		    				if (shareText.length() == 0) {
		    					shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		    				}
		    				
		    				shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			    			shareIntent.setType("text/plain");
			    			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
	    				} else {
	    					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    				}
    		   		} else {
    		   			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		   		}
    		   		
	    			if (shareIntent != null) {
		    			startActivity(shareIntent);
	    			}
	    		}
    			break;
    		// Stores the item and opens progress dialog 3; onPrepareDialog then starts the fetch
    		// for pendingTrackItem.
    		case 6:
    			// Show info dialog
    	   		if (playlist != null) {
	    			trackItem = playlist.getItem(clickPosition);
	    			
	    			if (trackItem != null) {
			    		trackItem.getTrackType().isLiveStream();
			    		
						pendingTrackItem = trackItem;
				        showDialog(3); // indeterminate progress dialog
	    			}
    	   		}
				break;
    		// Download and listen. With the cache service bound, it is called directly. Otherwise
    		// the service is started with AUTOPLAY true, so the cache receiver plays the track
    		// once it is downloaded or found in the cache. Live streams and items that are not
    		// cacheable are skipped.
    		case 11:
    			if (playlist != null) {
        			trackItem = playlist.getItem(clickPosition);
        			
        			if (trackItem != null) {
        				if (trackItem.isCacheable()) {
	        				if (!trackItem.getTrackType().isLiveStream()) {
				        		if (audioCacheService != null) {
									audioCacheService.downloadAudio(trackItem.getUri(), false, true);
				        		} else {
					    			Intent downloadIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					    			downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", trackItem.getUri());
				    				downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
				    				startService(downloadIntent);
				        		}
	        				}
        				}
        			}
        		}
        		break;
    		// Download only: the same steps as group 11, but with false as the last downloadAudio
    		// argument and AUTOPLAY false, so nothing plays afterwards.
    		case 12:
    			if (playlist != null) {
        			trackItem = playlist.getItem(clickPosition);
        		
        			if (trackItem != null) {
	        			if (trackItem.isCacheable()) {
	        				if (!trackItem.getTrackType().isLiveStream()) {
				        		if (audioCacheService != null) {
				        			audioCacheService.downloadAudio(trackItem.getUri(), false, false);
				        		} else {
				        			Intent downloadIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					    			downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", trackItem.getUri());
				    				downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
				    				startService(downloadIntent);
				        		}
	        				}
	        			}
        			}
        		}
        		break;
    		// Cancelling needs the bound cache service; there is no intent to start it here.
    		case 13:
    			if (playlist != null && audioCacheService != null) {
    				trackItem = playlist.getItem(clickPosition);
    				if (trackItem != null) {
			        	audioCacheService.cancelDownload(trackItem.getUri());
    				}
    			}
        		break;
    		case 14:
    			playTrack(clickPosition);
        		break;
    		case 15:
    			playTrack(clickPosition);
        		break;
    		// Pause acts only on the track the service is currently on in this same playlist.
    		// notifyPlaylistChanged and autoplay off come before the pause intent.
    		case 16:
    			if (audioService != null && playlist != null) {
    				boolean handleIt = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(clickPosition);
    				
    	    		if (handleIt) {
    	    			// The track is the one currently played, so pause it
    					audioService.notifyPlaylistChanged();
    					audioService.setAutoPlay(false);
    	
    			        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    	    		}
    			}
        		break;
    		case 17:
    			if (audioService != null && playlist != null) {
    				boolean handleIt = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(clickPosition);
    				
    	    		if (handleIt) {
    	    			// The track is the one currently played, so stop it
    					audioService.notifyPlaylistChanged();
    					audioService.setAutoPlay(false);
    	
    			        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    	    		}
    			}
        		break;
    		// Start over seeks the service to 0 when the clicked track is the current one. In both
    		// branches, a bound cache service also gets that URI's saved progress reset to 0. Rows
    		// are redrawn only when something was changed.
    		case 18:
    			if (audioService != null && playlist != null) {
	    			boolean handled1 = false;
	    			boolean handleIt1 = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(clickPosition);
	    			
    	    		if (handleIt1) {
    					audioService.notifyPlaylistChanged();
    					audioService.setAutoPlay(false);
    					audioService.seekTo(0);
		    			
	    	    		if (audioCacheService != null) {
	    					audioCacheService.setProgress(playlist.getItemUri(clickPosition), 0);
	    	    		}
			        	
	    	    		handled1 = true;
    	    		} else if (audioCacheService != null) {
			        	audioCacheService.setProgress(playlist.getItemUri(clickPosition), 0);
			        	
			        	handled1 = true;
    	    		}
    	    		
    	    		if (handled1) {
		    			BaseAdapter listAdapter3 = (BaseAdapter) getListAdapter();
		    			
	    				if (listAdapter3 != null) {
	    					listAdapter3.notifyDataSetChanged();
	    				}
    	    		}
    			}
        		break;
    		// Deletion works like download: directly through the bound cache service, or through a
    		// DELETE intent that starts it.
    		case 19:
    			// Remove the track from the cache
    			if (playlist != null) {
        			trackItem = playlist.getItem(clickPosition);
        			
        			if (trackItem != null) {
		        		if (audioCacheService != null) {
				        	audioCacheService.deleteAudio(trackItem.getUri());
		        		} else {
			    			Intent deleteIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    			deleteIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", trackItem.getUri());
		    				startService(deleteIntent);
		        		}
        			}
        		}
        		break;
    		default:
    			return super.onContextItemSelected(item);
    		}

    		handled = true;
        }

        if (!handled) {
        	handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }

	/**
	 * Sets up the layout, the controls inflated from a stub, the click listeners and the action
	 * bar. Then it restores instance state and decides how to get the playlist. If the manager is
	 * not already loading, expandable tracks go through a load request and others are built at
	 * once from resource arrays. If it is loading, only the refresh flags and spinner are set, and
	 * the receivers registered in onStart pick up the result.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// Deferred initialization of music controls in case they don't get included in the layout
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(-1);
			
			View controlsView = controlsStub.inflate();
			
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				// Make sure track title is readable
				TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
   				if (trackTitle != null) {
   					try {
	   		 			// If the color parse throws, the title keeps its layout color.
	   		 			int subtitleTextColor = ColorParser.parseColor("#bebebe");
	   					
						trackTitle.setTextColor(subtitleTextColor);
   					} catch (IllegalArgumentException e) {
   					}
   				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// themeId starts at -1, so the theme is looked up once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
    	ActionBar bar = getSupportActionBar();

		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
	
			ActionBarHelper.applyTheme(this, bar, themeId);
		}

        // Long-press for list items shows a context menu
        final ListView listView = getListView();
        // Long presses then reach onCreateContextMenu with the list position in the menu info.
        registerForContextMenu(listView);
        
	    backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImage != null) {
    		ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122817_background_image);
		}

    	boolean hasSavedTrackInfo = false;
    	
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			
			String msg = "got mLastBad7Html: " + lastBadHtml;
	    	
			// A non-null item here means an info fetch was under way when the activity was
			// recreated.
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (pendingTrackItem != null) {
				hasSavedTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			// Only start playback automatically when there is no saved state
			initialLoadPending = true;
		}

       	// When a load is already running, possibly from an earlier instance, no new request is
       	// sent; the result reaches the receivers registered in onStart.
       	if (!Audio122817_PlaylistManager.isLoading(this)) {
        	// Before trying to load the previous playlist, which might not exist,
        	// mark whether we should attempt to expand the current one
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio122817_track_types,
				R.array.Audio122817_track_files);
	
	        // Load the saved playlist unless it is older than allowed
	        if (playlistExpandable) {
        		needRefreshAction = true;
        		
	        	// The age limit is 0 when the info dialog was showing or being fetched, and one
	        	// day otherwise.
	        	long checkFrequencyMillis = (showingTrackInfo || hasSavedTrackInfo) ? 0L : DateUtils.DAY_IN_MILLIS;
	        	requestPlaylistLoad(checkFrequencyMillis);
	        } else {
		        // Non-expandable tracks skip the manager: the playlist is built here with the same
		        // id an expansion uses and shown at once, and onStop never saves it.
		        playlist = new PlaylistBuilder(this).setId("Audio122817/playlist_580638_499528_122817")
			        .setTracks(this, R.array.Audio122817_track_files,
				    R.array.Audio122817_track_titles,
				    R.array.Audio122817_track_descriptions,
				    R.array.Audio122817_track_types)
		    		.setSource(PlaylistSource.AUTOMATIC)
		    		.setPlayOrder(getShuffleMode())
		    		.setRepeatMode(getRepeatMode())
		    		.setOwner(getClass().getName())
					.build();
	        	
		        updateListView(listView);
	        }
        } else {
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio122817_track_types,
        				R.array.Audio122817_track_files);
        		
        		// With saved state, the restored flags are kept instead.
        		needRefreshAction = playlistExpandable;
        	}

        	if (Audio122817_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
		
		// The hardware volume keys then change the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.setup(this);

    	// Remember the display rotation
		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}
    }

    /**
     * Items use the list position as item id and an action number as group id;
     * onContextItemSelected adds listOffset back to the id. Info needs a non-null item, ringtone
     * also needs telephony, and the cache items need a cacheable item. Delete also needs a cached
     * file, and cancel needs a download in progress. Pause, stop and start over appear only for
     * the service's current track in this playlist.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
       	int trackIndex = info.position + listOffset;
        
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
        	final AudioItem audioItem = playlist.getItem(trackIndex);
        	
        	if (audioItem != null) {
        		menu.setHeaderTitle(audioItem.getTitle());
        		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	} if (ringtoneEnabled && hasTelephony()) {
        		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        	} if (notificationEnabled) {
        		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        	} if (alarmEnabled) {
        		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        	} if (shareEnabled) {
	        	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        	} if (audioItem != null && audioItem.isCacheable()) {
        		menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
        		menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
        		if (isCached(audioItem.getUri())) {
        			menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
        		}
        		if (audioCacheService != null && audioCacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING) {
        			menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
        		}
        	}
        	menu.add(14, info.position, 0, R.string.audio_context_menu_play);
        	// Pause, stop and start over act only on the track the service plays from this list.
        	if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
        		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
        		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
        		menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
        	}
        }
    }

	/**
	 * Dialog 0 is the about box, 2 the track info view with OK and cancel listeners, and 3 the
	 * indeterminate progress dialog shown while info is fetched; other ids go to the superclass.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        
        switch (id) {
	        case 0:
	        	dialog = AboutDialogFactory.createDialog(this);
	        	break;
	        case 2:
        		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        		
        		AlertDialog.Builder builder = new AlertDialog.Builder(this)
	        		.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new Audio122817DialogOkListener(this))
		            .setOnCancelListener(new Audio122817TrackInfoCancelListener(this));
		        dialog = builder.create();
	        	break;
	        case 3:
	        	ProgressDialog progressDialog = new ProgressDialog(this);
		        progressDialog.setMessage(getString(R.string.getting_track_info));
		        progressDialog.setIndeterminate(true);
		        progressDialog.setOnCancelListener(new Audio122817GettingInfoCancelListener(this));
		        dialog = progressDialog;
	        	break;
	    	default:
	    		dialog = super.onCreateDialog(id);
				break;
        }
        
        return dialog;
    }

	/**
	 * The share provider gets a new share intent each time the menu is created. The refresh item
	 * is kept only when needRefreshAction is set. A spinner that was requested before the item
	 * existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			// Give the share provider its history file and intent
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
				    
					shareProvider.setShareIntent(buildShareIntent());
				}
		    }
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info fetch and drops the service reference and the background image; unbinding
	 * and receiver removal happen in onStop.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		AudioService audioService2 = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			// Release the background image
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The position plus listOffset is the playlist index; for example, offset 0 and position 2
	 * play track 2. Results below 0 are ignored.
	 */
	@Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
    	int clickPosition = position + listOffset;
    	
        // Get the file that was selected and send it off to the music service
        if (clickPosition >= 0) {
			playTrack(clickPosition);
        }

        super.onListItemClick(list, view, position, id);
    }

	/**
	 * Refresh saves the list position before expanding, so updateListView can restore it when the
	 * new playlist arrives. Shuffle items leave handled false and therefore also reach the action
	 * bar helper and the superclass. Repeat items count as handled only with a loaded playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
		        // Tell the audio service to stop playback
		        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			
			// Expand and overwrite the playlist
			expandPlaylist();
			
			handled = true;
			break;
		case R.id.share:
			Intent sharingIntent = buildShareIntent();
			
			startActivity(sharingIntent);
			
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			
				handled = true;
	   		}
		
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);

				handled = true;
			}
			
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);

				handled = true;
			}
			
			break;
		case R.id.goto_current_track:
	   		if (playlist != null) {
	   			AudioService currentService = audioService;
	   			// Jumps to the service's current track, turned back into a list position. Any
	   			// other case shows the no-current-track toast.
	   			if (currentService != null && playlist.isSamePlaylist(currentService.getPlaylist()) && currentService.getPlaylist().getCurrentIndex() != -1) {
	   				getListView().setSelection(currentService.getPlaylist().getCurrentIndex() - listOffset);
	   				handled = true;
	   				break;
	   			}
	   		}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			
			handled = true;
				
			break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
    protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		
		// Saved on every pause, so the list reopens at the same place.
		saveListPosition();
		
        configChanging = false;
	}

    /**
     * Dialog 2 is filled from the trackInfo fields each time it is shown; a section's heading,
     * line and text are shown only when its text is non-empty. Dialog 3 starts the fetch. Live
     * streams load stream metadata unless their URI last gave bad HTML. Assets are read through a
     * file descriptor under the playlist folder, and other tracks load remote metadata. Each
     * result returns through a callback object.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	
    	switch (id) {
    	case 2:
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView trackText = (TextView) trackInfoView.findViewById(R.id.title_text);
    			
				if (trackText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackText.setText(trackInfoTitle);
					} else {
						// Always show placeholder title
						trackText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		    	View artistLine = trackInfoView.findViewById(R.id.artist_line);
		    	TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
			    	if (artistHeading != null) {
			    		artistHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (artistLine != null) {
				    	artistLine.setVisibility(View.VISIBLE);
			    	}
    				if (artistText != null) {
						artistText.setText(trackInfoArtist);
			    		artistText.setVisibility(View.VISIBLE);
    				}
			    } else {
			    	if (artistHeading != null) {
			    		artistHeading.setVisibility(View.GONE);
			    	}
			    	if (artistLine != null) {
			    		artistLine.setVisibility(View.GONE);
			    	}
			    	if (artistText != null) {
			    		artistText.setVisibility(View.GONE);
			    	}
		    	}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		    	View albumLine = trackInfoView.findViewById(R.id.album_line);
		    	TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
		    	
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
			    	if (albumHeading != null) {
			    		albumHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (albumLine != null) {
				    	albumLine.setVisibility(View.VISIBLE);
			    	}
    				if (albumText != null) {
						albumText.setText(trackInfoAlbum);
			    		albumText.setVisibility(View.VISIBLE);
    				}
			    } else {
			    	if (albumHeading != null) {
			    		albumHeading.setVisibility(View.GONE);
			    	}
			    	if (albumLine != null) {
			    		albumLine.setVisibility(View.GONE);
			    	}
			    	if (albumText != null) {
			    		albumText.setVisibility(View.GONE);
			    	}
		    	}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		    	View yearLine = trackInfoView.findViewById(R.id.year_line);
		    	TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

		    	if (trackInfoYear != null && trackInfoYear.length() > 0) {
			    	if (yearHeading != null) {
			    		yearHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (yearLine != null) {
				    	yearLine.setVisibility(View.VISIBLE);
			    	}
    				if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
    				}
			    } else {
			    	if (yearHeading != null) {
			    		yearHeading.setVisibility(View.GONE);
			    	}
			    	if (yearLine != null) {
			    		yearLine.setVisibility(View.GONE);
			    	}
			    	if (yearText != null) {
			    		yearText.setVisibility(View.GONE);
			    	}
		    	}
		    	
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		    	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
		    	TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

		    	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
			    	if (shoutcastHeading != null) {
			    		shoutcastHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (shoutcastLine != null) {
				    	shoutcastLine.setVisibility(View.VISIBLE);
			    	}
    				if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
    				}
			    } else {
			    	if (shoutcastHeading != null) {
			    		shoutcastHeading.setVisibility(View.GONE);
			    	}
			    	if (shoutcastLine != null) {
			    		shoutcastLine.setVisibility(View.GONE);
			    	}
			    	if (shoutcastText != null) {
			    		shoutcastText.setVisibility(View.GONE);
			    	}
		    	}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		    	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
		    	TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

		    	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
			    	if (descriptionHeading != null) {
			    		descriptionHeading.setVisibility(View.VISIBLE);
			    	}
			    	if (descriptionLine != null) {
				    	descriptionLine.setVisibility(View.VISIBLE);
			    	}
    				if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue, so it runs after the pending
							// layout pass rather than at once.
							scrollView.post(new Audio122817ScrollRunnable(this, scrollView));
						}
    				}
			    } else {
			    	if (descriptionHeading != null) {
			    		descriptionHeading.setVisibility(View.GONE);
			    	}
			    	if (descriptionLine != null) {
			    		descriptionLine.setVisibility(View.GONE);
			    	}
			    	if (descriptionText != null) {
			    		descriptionText.setVisibility(View.GONE);
			    	}
		    	}
	    	}
    		break;
    	case 3:
    		// Start fetching the track info for the pending track
    		if (pendingTrackItem != null) {
        		AudioItem trackItem = pendingTrackItem;
        		
        		if (trackItem.getTrackType().isLiveStream()) {
    				String trackUri = trackItem.getUri();
			    	if (hasNewHtml(trackUri)) {
	        			pendingTrackItem = trackItem; // available later, in case of cancel
	        			
	        			Audio122817ItemCallbacks loadCallbacks = new Audio122817ItemCallbacks(this, trackItem);
        				
			            MetadataFetchTask downloadTask = new MetadataFetchTask(loadCallbacks);
			            trackInfoTask = downloadTask;

			            // Load the stream metadata asynchronously
			            downloadTask.execute(trackUri);
					} else {
						// Bad HTML from a previous request
			   	        postTrackInfo(trackItem, StreamMetadata.empty());
					}
        		} else {
        			pendingTrackItem = trackItem;

        			Audio122817PrepareListener audioPrepared = new Audio122817PrepareListener(this, trackItem);
        			
        			if (trackItem.isAsset()) {
			    	    AssetInfoTask task = new AssetInfoTask(audioPrepared);
			    	    trackInfoTask = task;
			    	    
			    	    try {
				    		String fileSpec = trackItem.getUri();
					        // A missing playlist is handled like an unreadable asset, through the
					        // same error path below.
					        if (playlist == null) {
					        	throw new IOException("Playlist not loaded");
					        }
					        String audioFolder = playlist.getFolder();
					        // For example, folder "a" and URI "b.mp3" open asset a/b.mp3; a null
					        // or empty folder opens the URI as it is.
					        if (audioFolder != null && !"".equals(audioFolder)) {
				    			fileSpec = audioFolder + "/" + fileSpec;
				          	}
			    			AssetFileDescriptor afd = getAssets().openFd(fileSpec);
			    			task.execute(afd);
			    	    } catch (IOException e) {
			    	    	e.printStackTrace();
			    	    	
		    			    // Clearing both before posting marks the fetch as finished, as
		    			    // postTrackInfo does on success.
		    			    trackInfoTask = null;
		    			    pendingTrackItem = null;
		        			if (handler != null) {
					            handler.post(new Audio122817ErrorRunnable(this, trackItem));
					        }
			    	    }
        			} else {
        				RemoteMetadataTask task = new RemoteMetadataTask(audioPrepared);
        				trackInfoTask = task;
        				
        				task.execute(trackItem.getUri());
        			}
        		}
        	} else {
        		// Without a pending item, no fetch starts and the no-item runnable is posted
        		// instead.
        		if (handler != null) {
		            handler.post(new Audio122817NoItemRunnable(this));
		        }
        	}
    		break;
    	}
    }

	/**
	 * Before each display, checks the submenu item that matches the stored shuffle and repeat
	 * modes; unknown repeat modes check the off item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update menu item settings based on current status
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null) {
				// Make the checked item match the current mode
				PlayOrder playOrder = getShuffleMode();

				MenuItem checkedItem = shuffleModeMenu.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null) {
				// Make the checked item match the current mode
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				
				switch (repeatMode) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem checkedItem = repeatModeMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable tracks are reloaded. EXPANDED starts a fresh expansion, SAVED loads a
		// stored file up to a day old, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Audio122817_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Reload the file if it is less than a day old
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restored on the list view in onResume()
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so a later onResume without recreation keeps the current
		// scroll.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Remember that a configuration change is in progress
		configChanging = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves every key that onCreate reads back, plus the list state that onResume restores.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		
		// The key must match the one onCreate reads.
		outState.putString("LastBad7Html", lastBadHtml);

		// Happens if we rotate the screen while displaying the track info dialog
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// Only save scroll position if the dialog is showing
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				// Get dialog scroller position
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service unless it is bound or a bind is pending, and binds the cache
	 * service unless it is already bound. Each of the four receivers is registered once, and then
	 * the seek bar is refreshed. Receivers are non-null only between here and onStop, which keeps
	 * registration and unregistration paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
  		LifecycleHelper.onStart(this);

		com.actionbarsherlock.app.ActionBar sabar = getSupportActionBar();
		
		ActionBarHelper.updateTheme(sabar, themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
        // Bind to the audio service with a connection that will be notified when we connect
 		if (!serviceBound && !bindRequested) {
 			bindRequested = true;
 			
            Intent audioIntent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            
			bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
 		if (!hasStarted) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
 		}

 		// Make sure the view is updated whenever the audio service sends a broadcast
		if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			audioServiceReceiver = new Audio122817$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		if (setRingtoneReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
			setRingtoneReceiver = new Audio122817$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122817.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122817.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122817.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122817.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122817.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        playlistManagerReceiver = new Audio122817$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		if (audioCacheServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
	        intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        // This receiver has no constructor that takes the activity, so its field is set before
	        // registration; a broadcast delivered earlier would find a null activity.
	        audioCacheServiceReceiver = new Audio122817$AudioCacheServiceReceiver();
	        audioCacheServiceReceiver.activity = this;
	        registerReceiver(audioCacheServiceReceiver, intentFilter);
		}
	
	    // Run last so an already connected service updates the bar at once; before a connection
	    // exists it only disables the bar.
	    updateSeekBar();
	}
	
	/**
	 * Saves an expandable playlist unless a save is already running, and cancels the cache sync.
	 * It then unbinds both services, unregisters every receiver, clears the cached views and hides
	 * the refresh spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Non-expandable playlists are never saved.
		if (playlistExpandable) {
			// If a save is already running, don't start another
			if (!Audio122817_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			
			serviceBound = false;
			bindRequested = false;
        }
		if (hasStarted) {
			unbindService(cacheServiceConnection);
			hasStarted = false;
		}
        
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}
}
