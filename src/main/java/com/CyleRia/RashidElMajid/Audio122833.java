/*
 * Drives a list screen for one fixed set of audio tracks, with a playback bar, context menus and a
 * track info dialog. onCreate either builds the playlist directly from resource arrays or, when it
 * is expandable, asks Audio122833_PlaylistManager to load or expand it; the manager's broadcast
 * reaches PlaylistManagerReceiver, which installs the list and calls bindListAdapter. onStart
 * binds AudioService and AudioCacheService and registers four receivers, and onStop undoes all of
 * it, so the service fields are usable only between the two. User actions go to the service as
 * start intents, its broadcasts come back to update the screen, and repeat and shuffle modes
 * persist in shared preferences.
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

/**
 * Activity showing the module's track list with playback controls.
 */
public class Audio122833 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Name of the preferences holding the playlist and repeat modes.
	 */
	private static final String PREFS_NAME = "com.CyleRia.RashidElMajid.AudioActivity";
	/**
	 * File name of the saved playlist.
	 */
	static final String SAVED_PLAYLIST_NAME = "Audio122833_playlist.json";
	/**
	 * Maximum playlist age passed to loadPlaylist for a normal start or restart: 24 × 60 × 60 ×
	 * 1000 = 86,400,000 ms. onCreate passes 0 instead when a track info dialog is being restored.
	 */
	private static final long MILLIS_PER_DAY = 86400000L;

	/**
	 * Dialog ids used by showDialog, onCreateDialog and onPrepareDialog; they must stay distinct
	 * from each other.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * DIALOG_GET_TRACK_INFO is the progress dialog opened from the track info context item;
	 * preparing it is what starts the track info fetch.
	 */
	private static final int DIALOG_GET_TRACK_INFO = 3;

	// Context menu groups
	private static final int ID_RINGTONE = 1;
	/**
	 * Context menu group ids. onContextItemSelected switches on the group id, and the item id
	 * carries the list row, so every group id must be unique.
	 */
	private static final int ID_NOTIFICATIONSOUND = 2;
	private static final int ID_ALARMSOUND = 3;
	private static final int ID_SHARE = 4;
	private static final int ID_TRACK_INFO = 6;
	private static final int ID_DOWNLOAD_AND_PLAY = 11;
	private static final int ID_DOWNLOAD = 12;
	private static final int ID_CANCEL_DOWNLOAD = 13;
	/**
	 * ID_PLAY and ID_RESUME both lead to playTrack in onContextItemSelected; onCreateContextMenu
	 * adds only ID_PLAY.
	 */
	private static final int ID_PLAY = 14;
	private static final int ID_RESUME = 15;
	private static final int ID_PAUSE = 16;
	private static final int ID_STOP = 17;
	private static final int ID_RESET = 18;
	private static final int ID_DELETE_DOWNLOAD = 19;

	static boolean autoPlayEnabled = true;
	
    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up only in that case.
     */
    private int themeId = -1;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
    /**
     * True if the refresh item is kept in the options menu.
     */
	private boolean needRefreshAction;
    /**
     * View for the track info dialog.
     */
    private View trackInfoView;
    /**
     * Vertical scroll position of description view in track info dialog.
     */
    int trackInfoScrollY;
    /**
     * Set to true when fresh activity instance ready (set to false on screen
     * rotation, etc.).
     */
    boolean needsRefresh;
    /**
     * Title of track we are getting info for.
     */
    String trackInfoTitle;
    /**
     * Album of track we are getting info for.
     */
    String trackInfoAlbum;
    /**
     * Artist of track we are getting info for.
     */
    String trackInfoArtist;
    /**
     * Year of track we are getting info for.
     */
    String trackInfoYear;
    /**
     * Text shown in the Shoutcast info entry of the track info dialog.
     */
    String trackInfoShoutcast;
	/**
	 * Description (plain text) of track we are getting info for.
	 */
	String trackInfoDescription;
	/**
	 * Saves the current track that we are getting track info for, until
	 * after the task exits, or until track info dialog complete/cancel.
	 */
	AudioItem gettingTrackInfoItem;
    /**
     * Holds the track info task.
     */
    TrackInfoTask currentTask;
    /**
     * Track info HTML.
     * This is marked volatile since it can be set from different threads.
     */
	volatile String lastBadHtml;
	/**
	 * True if we are showing the track info dialog, otherwise false.
	 */
    boolean showingTrackInfo;
    /**
     * The current playlist.
     */
	Playlist playlist;	
	/**
	 * True if this playlist is expandable.
	 */
	private boolean playlistExpandable;
	/**
	 * Used to restore the list view position.
	 */
	private Parcelable listState;

	/**
	 * True if the ringtone menu option is enabled.
	 */
    private boolean ringtoneEnabled = true;
    /**
     * True if the notification sound menu option is enabled.
     */
    private boolean notificationEnabled = true;
	/**
	 * True if the alarm sound menu option is enabled.
	 */
	private boolean alarmEnabled = true;
    /**
     * True if the context menu share option is enabled.
     */
    private boolean contextShareEnabled = true;
	/**
	 * True if the options menu share item is enabled.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * Progress seek bar helper.
	 */
	ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122833BlinkRunnable(this));
	boolean blinkVisible = false;
	/**
	 * Handler used to post track info results.
	 */
	private final Handler handler = new Handler(); 
	/**
	 * Holds the progress update runnable.
	 */
	Runnable progressUpdater = new Audio122833ProgressUpdateRunnable(this);
    /**
     * The refresh menu item.
     */
    private MenuItem refreshMenuItem;
    /**
     * True if the refresh progress is to be shown once the menu item is ready.
     */
    private boolean progressPending;
    /**
     * The most recent screen rotation.
     */
    private int displayRotation = -1;	
	/**
	 * The list offset for paging.
	 */
    private int listOffset;
    /**
     * True if we are retaining the activity instance.
     */
	private boolean retainingInstance;
	/**
	 * The player type read from the preferences.
	 */
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * Used by bindService in onStart and playTrack, and released by unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new Audio122833PlayerServiceConnection(this);

	/**
	 * A toast object to be reused by toast messages.
	 */
	private Toast toast = null;
	
	/**
	 * Together with bindRequested, this stops bindService from being called a second time; onStop
	 * clears both after unbinding.
	 */
	boolean isBound = false;
	// true if we called bindService() and are waiting for the connection
	private boolean bindRequested = false;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Audio122833CacheSyncTask pendingTask;
	TrackInfoTask pendingAction;
    /**
     * Bound in onStart while serviceBound is false and unbound in onStop while it is true.
     */
    private ServiceConnection cacheConnection = new Audio122833CacheServiceConnection(this);

	/**
	 * Holds the status text for the current track.
	 */
	String statusText;
	/**
	 * Receivers are created and registered in onStart only while null, then unregistered and
	 * nulled in onStop, so each registration is released exactly once.
	 */
	private Audio122833$AudioServiceReceiver audioServiceReceiver;
	private Audio122833$SetRingtoneReceiver setRingtoneReceiver;
	private Audio122833$PlaylistManagerReceiver playlistManagerReceiver; 
	private Audio122833$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * The activity's seek bar.
	 */
	SeekBar seekBar;
    /**
     * Text view for displaying the current time.
     */
    TextView currentTimeView;	
	/**
	 * Text view for displaying the total time.
	 */
	private TextView totalTimeView;
	/**
	 * The track title text view, also used to display status.
	 */
	private TextView trackTitleView;
	/**
	 * The background image.
	 */
	private ImageView backgroundImage;
	/**
	 * The play button.
	 */
	private ImageButton playButton;
	/**
	 * The pause button.
	 */
	private ImageButton pauseButton;
	/**
	 * Used to read and write to the audio cache.
	 */
	AudioCacheService cacheService;
	/**
	 * True if audio cache service is bound to our activity.
	 */
	boolean serviceBound;
    /**
     * The instance of AudioService used to play the audio clips.
     */	
	AudioService audioService;

    /**
     * Builds and returns the "Listening to ..." message for the given currentItem.
     * @param currentItem the audio item used to build the message.
     * @return the listening message for the given currentItem.
     */
    private String buildListeningText(AudioItem currentItem) {
    	// The result always passes through R.string.listening_to, so it is never just the bare
    	// details. Example: title "Song", artist "A", album "B" gives "Song (A, B)" inside that
    	// message.
    	String text = "";
        // A null item leaves text empty, so the result is the listening_to message around an empty
        // string.
        if (currentItem != null) {
        	text = currentItem.getTitle();
            if ((text != null) && (text.length() > 0)) {
            	String artist = currentItem.getArtist();
                String album = currentItem.getAlbum();
                String year = currentItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The parentheses are added only when at least one of artist, album or year is
                // present. The present parts are joined with ", ".
                if ((hasArtist || hasAlbum || hasYear)) {
                    text += " (";
	                // Example: no artist, album "B" and year "1999" give " (B, 1999)"; only a year
	                // "1999" gives " (1999)".
	                if (hasArtist) {
	                	text += artist;
	            		if (hasAlbum) {
	            			text += ", " + album;
	            		}
	            		if (hasYear) {
	            			text += ", " + year;
	            		}
	                }
	                else if (hasAlbum) {
	            		text += album;
	            		if (hasYear) {
	            			text += ", " + year;
	            		}
	                }
	                else if (hasYear) {
	            		text += year;
	                }
	                text += ")";
                }
                // The location is appended after a space only when a title exists; an item without
                // a title shows the location alone.
                if (currentItem.shouldShareUri()) {
                	if (text.length() > 0) {
                		text += " ";
                	}
                	text += currentItem.getUri();
                }
            }
            else {
                // Without a title, the location is used with no bracketed details. A null location
                // becomes "".
                text = currentItem.getUri();
                if ((text == null) || (text.length() == 0)) {
                    text = "";
                }
            }
        }
        return getString(R.string.listening_to, text);
    }
    
    /**
     * Handles the Set as Ringtone selection from the context menu.
     * @param index the zero-based index of the item to set as ringtone.
     */
    private void setAsRingtone(int index, int ringtoneType) {
    	// Setting a sound needs mounted external storage; otherwise a toast names the requested
    	// sound type.
    	String storageState = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(storageState)) {
    		if (playlist != null) {
    			// hasItem guards the index, so getItem is never called with an out-of-range
    			// position.
    			AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
    			if (item != null) {
    				// Live streams cannot be used as a sound; a toast is shown instead.
    				if (item.getTrackType().isLiveStream()) {
    					// getRingtoneTypeName puts the sound type into the message; it throws for
    					// any type other than the three RingtoneManager ones.
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    				}
    				else {
    			    	// A ringtone cannot be set on devices without telephony.
    					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
	    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    					}
    					else {
	    					// The work is done by SetRingtoneService. Its RINGTONE_SET or ERROR
	    					// broadcast comes back to SetRingtoneReceiver.
	    					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
	    					setRingtoneIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
	    					setRingtoneIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    					setRingtoneIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	    					startService(setRingtoneIntent);
    					}
    				}
    			}
    			else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		}
    		else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
    		String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
    		String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
			Toast.makeText(Audio122833.this, message, Toast.LENGTH_LONG).show();
    	}
    }
    
	/**
	 * Asynchronous. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * PlaylistManagerReceiver, which expands the playlist on NOT_LOADED. maxAgeMillis is sent as
	 * the MAX_AGE_MILLISECS extra.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The explicit component sends the LOAD action to Audio122833_PlaylistManager. The
		// FILENAME extra is the same SAVED_PLAYLIST_NAME that savePlaylist and expandPlaylist
		// send, so the file written earlier is the one read back.
		Intent loadIntent = new Intent("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.action.LOAD", 
				null, 
				Audio122833.this, 
				Audio122833_PlaylistManager.class);
		loadIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_NAME);
		loadIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);		
	}
	
	/**
	 * Binds the playlist to the list adapter and restores the list position.
	 * @param listView the list view; nothing is done if null.
	 */
	void bindListAdapter(ListView listView) {
		// The adapter is created once. Later calls only swap its playlist, so the list view keeps
		// the same adapter across reloads.
		if (listView != null) {
			if (getListAdapter() == null) {
				// The new adapter is given the playlist as it is now, which is null when expansion
				// failed and no list was held.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122833));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
		    // Restores the row and pixel offset written by saveListPosition.
		    SharedPreferences p = getPreferences(MODE_PRIVATE);
		    if (p != null) {
			    int listIndex = p.getInt("listIndex", 0); 
		        int listTop = p.getInt("listTop", 0);
		        // Defaults of 0 put the first row at the top when nothing was saved; the values
		        // come from saveListPosition, called in onPause and before a refresh.
		        getListView().setSelectionFromTop(listIndex, listTop);
		    }
			
			// needsRefresh is cleared afterwards, so rebinding after a reload or rotation never
			// restarts playback. It is false whenever savedInstanceState was present.
			if (needsRefresh && (playlist != null) && (audioService != null)) {
				// On a fresh start, play the first track if the service's autoplay is on,
				// or if it is stopped on a different playlist.
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 of this playlist when the service's autoplay is on, or when it is
				// stopped on a different list.
				if (
						(audioService.isAutoPlayEnabled())
					||
						(audioService.isStopped() && !isSameList)
					) {
					// playTrack reads the item through the adapter, which is bound just above.
					playTrack(0);
				}
				needsRefresh = false;
			}
		}		
	}
	
    /**
     * Call to display the correct shuffle indicator and set play mode.
     * @param playlistMode the current play mode.
     */
    private void updateShuffleIndicator(PlayOrder playlistMode) {
    	// A layout without the indicator view is skipped, and playlistMode must not be null, since
    	// a switch on null throws NullPointerException.
    	ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (view != null) {
	    	// Any mode other than SHUFFLE shows the shuffle-off icon.
	    	switch (playlistMode) {
	    	case SEQUENTIAL:
	    		view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	case SHUFFLE:
	    		view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    		break;
	    	default:
	    		view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	}
    	}
    }

    /**
     * Call to set the play order.
     * @param playlistMode the play order.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String toastMessage) {
    	// The local playlist and the service's playlist are updated separately, because they may
    	// be different lists.
    	if (playlist != null) {
    		// shuffle is called every time SHUFFLE is set, even when the mode was already SHUFFLE.
    		playlist.setPlayOrder(playlistMode);
    		if (playlistMode == PlayOrder.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (audioServicePlaylist != null) {
    		audioServicePlaylist.setPlayOrder(playlistMode);
    		if (playlistMode == PlayOrder.SHUFFLE) {
    			if (playlist != null) {
    				// A service playlist that contains this playlist is not shuffled again; this
    				// playlist was already shuffled above.
    				if (!audioServicePlaylist.equals(playlist)) {
    					audioServicePlaylist.shuffle();
    				}
    			}
    			else {
        			audioServicePlaylist.shuffle();
    			}
    		}
    	}
    	updateShuffleIndicator(playlistMode);
        // The mode is saved under PLAYLIST_MODE, which getPlaylistMode reads before any playlist
        // or service value.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
            	ed.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so a getPlaylistMode call straight afterwards
                // already sees the new value.
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
        }
    }

    /**
     * Call to display the correct repeat indicator state.
     * @param repeatMode the repeat state.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
    	ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
    	if (view != null) {
	    	// repeatMode must not be null; a switch on null throws NullPointerException.
	    	switch (repeatMode) {
	    	case OFF:
	    		view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	case ONE_TRACK:
	    		view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    		break;
	    	case ALL_TRACKS:
	    		view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    		break;
	    	default:
	    		view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	}
    	}
    }

    /**
     * Call to set the repeat mode.
     * @param repeatMode the repeat mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
    	// Local copy, so the null check and the call use the same reference.
    	AudioService audioService = this.audioService;
    	if (audioService != null) {
    		// The service gets the mode even when it holds another playlist; the local playlist is
    		// updated on its own.
    		audioService.setRepeatMode(repeatMode);
    	}

    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}

        updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
            	// Stored as the enum name; getRepeatMode parses it with valueOf, so only
            	// RepeatMode names may be written here.
            	ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
        	showToast(toastMessage);
        }
    }
    
    void updatePlayPauseButtons(boolean isPlaying) {
    	// Pause is shown only while playing and the service holds this playlist; otherwise play is
    	// shown. The two buttons are always in opposite visibility states.
    	boolean playlistIsSame = isPlayingPlaylist();
    	isPlaying = isPlaying && playlistIsSame;	
		if (playButton == null) {
			// Cached after the first successful lookup; a layout without the button leaves it null
			// and the button is skipped.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
		    if (isPlaying) {
		    	playButton.setVisibility(View.GONE);
		    }
		    else {
		    	playButton.setVisibility(View.VISIBLE);
		    }
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
		    if (isPlaying) {
		    	pauseButton.setVisibility(View.VISIBLE);
		    }
		    else {
		    	pauseButton.setVisibility(View.GONE);
		    }
		}
    }

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void applyStreamMetadata(AudioItem item, StreamMetadata metadata) {
		// empty() is compared by reference as the "no metadata" marker; item must not be null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// A non-empty stream title is placed under the item title after a blank line.
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title "Radio" and song title "Tune" give "Radio", two line
				// separators, then "Tune".
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Builds one line each for status, listeners, peak, maximum and bitrate. A status of 0
			// counts as offline and any other value as online.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Cleared so that onPrepareDialog hides the artist, album and year rows for stream
		// metadata.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description is taken from the item in both branches, so stream items still show
		// their playlist description.
		trackInfoDescription = item.getDescription();
	}

	/** Starts the cache sync task, replacing a run still going. */
	void syncCache() {
		// Only one sync task is referenced at a time: the old one is cancelled before the new one
		// starts, and onStop cancels whichever is left.
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		pendingTask = new Audio122833CacheSyncTask();
		// The activity is set before execute, so the task can reach it once it runs.
		pendingTask.activity = this;
		pendingTask.execute();
	}

	/**
	 * Returns true if the given location has a cached file.
	 */
	boolean isCachedFile(String location) {
		// The short-circuit ensures getPath is only called with a bound cache service
		// and a non-empty location.
		return cacheService != null && location != null && location.length() > 0
				&& new File(cacheService.getPath(location)).exists();
	}

	boolean differsFromLastHtml(String html) {
		// A null value never counts as different. onPrepareDialog passes the stream location here;
		// if it equals lastBadHtml, no new fetch is started.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Clears the pending track info request and posts the result to the UI thread.
	 */
	void postMetadataUpdate(AudioItem item, StreamMetadata metadata) {
		// The task and item are cleared before posting, so another track info request can start.
		// The result is handled on the handler's thread, which is the thread that constructed the
		// activity.
		currentTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new Audio122833TrackLoadedRunnable(this, item, metadata));
		}
	}

    /**
     * getListAdapter() is dereferenced, so the adapter must be bound before this is called. The
     * index is used both as a playlist index and as an adapter position.
     */
    void playTrack(int index) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
    	// The index is used unchanged as an adapter position, so it must be a valid row; a null
    	// item skips the play request.
    	AudioItem item = (AudioItem)getListAdapter().getItem(index);
    	if (item != null) {
    		AudioService audioService = this.audioService;
    		if (audioService != null) {
				// The service gets this playlist before the play intent, so TRACK_INDEX refers to
				// this list.
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				// Autoplay is switched off before the explicit play request; bindListAdapter also
				// consults the service's autoplay flag on a fresh start.
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", index);
				startService(playIntent);
				// Nulling the view makes updateSeekBar set the title from the service again.
				trackTitleView = null;
				// If the service is not yet bound, the seek bar is refreshed once the connection
				// arrives; otherwise it is refreshed now.
				if (!isBound) {
					// bindRequested stops onStart from binding a second time while this bind is
					// still pending.
					bindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}	
        }
    }

	/**
	 * Brings the service's playlist in line with the given playlist and hands it to the service.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service only when the service has no playlist, holds the
		// current playlist object, or holds a matching list. In the matching case the playing
		// track's index and player state are carried over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service holds an object equal to the current playlist, the index search
				// is skipped and only the player state is copied before the hand-off.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						// A different, non-matching service playlist is left untouched.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// If the service index no longer points at its current item, that item is
					// looked up in the new list, first by item and then by location. -1 means not
					// found.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// Example: the service index 3 no longer holds its current item, which
							// sits at 5 in the new list, so index becomes 5; if neither lookup
							// finds it, index stays -1.
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Reached for every non-null service playlist not rejected above, so the new list
				// takes the service's current state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist, which gives it newPlaylist without
			// copying any index or state.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	void stopBlinking() {
		// Shown only after the current time view has been looked up, since both are made visible
		// together.
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Matches the "0:00" used when the service reports no position.
		setCurrentTime("0:00");
	}

	void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	void updateModeIndicators() {
		// Both indicators are drawn from the stored preferences, so they match what
		// getPlaylistMode and getRepeatMode return rather than the playlist's own modes.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

    private void showToast(String msg) {
        // Null or empty messages are ignored. One Toast is reused, so successive messages update
        // the same toast.
        if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio122833.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}    	
    }
    
    /**
     * Gets the type name of a ringtone type.
     * @param ringtoneType the type of the ringtone (alarm, notification, or ringtone).
     * @return the ringtone type name.
     */
    private String getRingtoneTypeName(int ringtoneType) {
    	String result = null;
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_ALARM:
    		result = getString(R.string.alarm_sound);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		result = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_RINGTONE:
    		result = getString(R.string.ringtone);
    		break;
    	default:
    		// Only the three RingtoneManager types are accepted, and callers pass nothing else;
    		// any other value throws.
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	return result;
    }
    
	private void setTotalTimeText(String totalTimeStr) {
		// Looked up once and kept; onStop does not clear this view, unlike seekBar and
		// trackTitleView.
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
		    totalTimeView.setText(totalTimeStr);
		}
	}

	/**
	 * Sets the text of the "Current" time label.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * Starts expanding the playlist in the playlist manager and shows the
	 * refresh progress while the background process runs.
	 */
	final void expandPlaylist() {
		// The playlist is handed to the manager through the static setCurrentPlaylist before the
		// service starts. The intent carries only resource ids and flags. The name matches the one
		// built in onCreate.
		Intent expandIntent = new Intent("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122833_PlaylistManager.class);
	    // The builder is given no tracks; the manager fills them from the resource ids sent below.
	    // A null build result sends no request.
	    Playlist playlist1 = new PlaylistBuilder(this)
	    	.setId("Audio122833/playlist_580638_499528_122833")
	    	.setSource(PlaylistSource.AUTOMATIC)
	    	.setPlayOrder(getPlaylistMode())
	    	.setRepeatMode(getRepeatMode())
	    	.setOwner(getClass().getName())
   		    .build();		
	    if (playlist1 != null) {
			Audio122833_PlaylistManager.setCurrentPlaylist(playlist1);
			// Resource ids of the parallel track arrays, which are also used by
			// Playlist.isExpandable and setTracks in onCreate.
			expandIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122833_track_files);
			expandIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122833_track_titles);
			expandIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122833_track_descriptions);
			expandIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122833_track_types);
			expandIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_NAME);
			// The manager is asked to save once it has expanded; PlaylistManagerReceiver itself
			// saves only on PLAYLIST_LOADED.
			expandIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);		
			
			// Display a progress spinner in the action bar while expanding.
			showRefreshProgress();
	    }
	    else {
	    	// The list stays bound to the playlist already held, which may be null.
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	// use existing playlist data if unable to expand the playlist
			bindListAdapter(getListView());
	    }
	}

	/**
	 * Used to set the larger text field, i.e the status between module title
	 * and seek bar.
	 * @param text
	 */
	final void setTrackTitle(String text) {
		// Kept so onSaveInstanceState can restore the status text after rotation.
		statusText = text;
		// Looked up again after onStop or playTrack has nulled the cached view.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
        	// valueOf throws IllegalArgumentException for a stored string that is not a RepeatMode
        	// name; setRepeatMode writes only such names.
        	String repeat = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
        	result = RepeatMode.valueOf(repeat);
        }        
        // Reached only when the preferences are unavailable. The playlist is preferred, then the
        // service, then OFF.
        if (result == null) {
        	result = playlist != null 
        			? playlist.getRepeatMode() 
        			: (audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF);
        }        
        return result;
	}
	
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
        	String mode = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
        	// Same parsing rule as getRepeatMode, with SEQUENTIAL as the default.
        	result = PlayOrder.valueOf(mode);
        }        
        if (result == null) {
        	result = playlist != null 
        			? playlist.getPlayOrder() 
        			: (audioService != null ? audioService.getPlayOrder() : PlayOrder.SEQUENTIAL);
        }
        
        return result;	
	}
	
    private void saveListPosition() {
        // Saves the first visible row and the pixel top of its view, for example row 12 scrolled
        // 30 px up gives 12 and -30. bindListAdapter restores these with setSelectionFromTop.
        int listIndex = getListView().getFirstVisiblePosition();

    	View listItem = getListView().getChildAt(0);
		// An empty list has no child view, so the top offset falls back to 0.
		int listTop = (listItem == null) ? 0 : listItem.getTop();
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor editor = p.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                	// Saved under keys separate from the list position. The state is stored as its
                	// enum name.
                	editor.putString("playerState", playlist.getPlayerState().name());
                    // getCurrentIndex can be -1 when no track is current, and that value is stored
                    // as is.
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }            			
        }        			
    }

	final boolean isPlayingPlaylist() {
		// True whenever the service holds a matching playlist, even when paused or stopped.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;	
	}
	
	private Intent buildShareIntent() {
		String text = "";
		// Text source order: the service's current track, then the playlist's current item, then
		// the themed app name.
		if (audioService != null && audioService.isPrepared()) {
			String trackName = audioService.getNowPlayingText();
			// The "no track" placeholder is never shared as a track name.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}							
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			text = buildListeningText(item);
		}
		if (text.length() == 0) {
			// Example: a prepared service with an empty now-playing text and a current item that
			// shares no location leaves text empty, so the themed app title is used.
			String themeName = ActionBarHelper.getTitle(Audio122833.this, themeId);
			text = getString(R.string.listening_to, themeName);
		}

        // Create the share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		return shareIntent;
	}

	private void showRefreshProgress() {
	    // progressPending lets onCreateOptionsMenu show the spinner once the menu item exists. It
	    // is also saved across rotation.
	    if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);		
			progressPending = false;
	    }
	    else {
	        // Menu item isn't ready yet, but we will need to display it.
			progressPending = true;
	    }
	}
	
	final void hideRefreshProgress() {
	    if (refreshMenuItem != null) {
	    	refreshMenuItem.setActionView(null);
	    }
	    // Cleared even without a menu item, so a later menu creation does not show the spinner
	    // again.
	    progressPending = false;
	}
	
	final void updateSeekBar() {
		// Always looked up again, because onStop nulls seekBar.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled while the service plays another playlist or is unbound.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// setMax is called before setProgress, so the progress is limited by the new
					// duration rather than by the previous track's.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						// The title is taken from the service only after playTrack or onStop has
						// nulled the view; otherwise the existing title is kept.
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// -1 means the service has no position; the bar and label are reset to zero.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					}
					else {
						setTotalTimeText("0:00");						
					}
					// progressUpdater runs after 1 second, only while the service reports that the
					// position is updating.
					if (audioService.isPlaying()) {
						// One delayed run per call; progressUpdater is given this activity at
						// construction.
						seekBar.postDelayed(progressUpdater, 1000L);						
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on every call.
				seekBar.setOnSeekBarChangeListener(new Audio122833SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());							
			}							
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.action.SAVE", null, this, Audio122833_PlaylistManager.class);
	    saveIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", Audio122833.SAVED_PLAYLIST_NAME);
	    // Same static hand-off as expandPlaylist; the manager saves the playlist under
	    // SAVED_PLAYLIST_NAME.
	    Audio122833_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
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

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				AudioService audioService = this.audioService;
				if (audioService != null) {
					// The service is given this playlist first, so TRACK_INDEX refers to it even
					// if the service was on another list.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play starts at the playlist's current index, or 0 when there is no playlist.
					playIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", 
							playlist != null 
							? playlist.getCurrentIndex() 
							: 0);
					playIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (id == R.id.pause) {
				AudioService audioService = this.audioService;
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				AudioService audioService = this.audioService;
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Prev and next go to the service only when it holds this playlist, which also
				// guarantees audioService is non-null. Otherwise only the local selection moves
				// and the list is redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null){
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio122833.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}						
				else {
					Toast.makeText(Audio122833.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) { 
				// Any mode other than SEQUENTIAL toggles to SEQUENTIAL.
				PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					order = PlayOrder.SHUFFLE;
					setPlaylistMode(order, getString(R.string.audio_shuffle_is_on));
				}
				else {
					order = PlayOrder.SEQUENTIAL;
					setPlaylistMode(order, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) { 
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id is the list row given to menu.add in onCreateContextMenu. Adding listOffset
		// turns it into a playlist index.
		int index = item.getItemId(); 
		if (index != -1) {
			// listOffset is never changed in this class, so it stays 0 and the row and playlist
			// index match; for example row 4 gives index 4.
			int contextIndex = listOffset + index;
			AudioService audioService;
			switch (item.getGroupId()) {
			case ID_TRACK_INFO:
				if (playlist != null) {
					// getItem is called without isValidIndex here; onCreateContextMenu checked the
					// index before adding this item.
					AudioItem selectedItem = playlist.getItem(contextIndex);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						gettingTrackInfoItem = selectedItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			// Play and resume both go through playTrack, which starts the track at that index; no
			// separate resume request is sent.
			case ID_PLAY: 
				playTrack(contextIndex);
				break;
			case ID_RESUME: 
				playTrack(contextIndex);
				break;
			case ID_PAUSE:
				audioService = this.audioService;
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					// Pause and stop act only on the current track of a matching playlist.
					// Otherwise nothing happens, but the selection is still reported as handled.
					if (playlist.isCurrentIndex(contextIndex)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case ID_STOP:
				audioService = this.audioService;
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(contextIndex)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
		    case ID_RESET:               	
	    		audioService = this.audioService;
		    	if (audioService != null && playlist != null) {
		    		// Reset stops the track if it's playing, and sets it back to 0.
		    		boolean resetDone = false;
		        	// For the current track, the player also seeks to 0. For any other track, only
		        	// the cached progress is cleared, which needs a bound cache service.
		        	if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextIndex)) {
		        		audioService.notifyPlaylistChanged();
		        		audioService.setAutoPlay(false);
		        		audioService.seekTo(0);
		        		if (cacheService != null) {
		        			// The cached progress is cleared under the item's location, the same
		        			// key used for a track that is not current.
		        			cacheService.setProgress(playlist.getItemUri(contextIndex), 0);
		        		}
		        		resetDone = true;
		        	}
		        	else {
		        		if (cacheService != null) {
		        			cacheService.setProgress(playlist.getItemUri(contextIndex), 0);
		        			resetDone = true;
		        		}
		        	}
					if (resetDone) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
		    	}
		    	break;
			case ID_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(contextIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case ID_NOTIFICATIONSOUND:
				if (notificationEnabled) {
					setAsRingtone(contextIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ID_ALARMSOUND:
				if (alarmEnabled) {
					setAsRingtone(contextIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case ID_SHARE:
				if (contextShareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(contextIndex);
						if (currentItem != null) {
							String text = buildListeningText(currentItem);
							if (text.length() == 0) {
							    // fall back to a generic message
							    String titleName = ActionBarHelper.getTitle(Audio122833.this, themeId);
							    text = getString(R.string.listening_to, titleName);
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(Audio122833.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Audio122833.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
		    case ID_DOWNLOAD_AND_PLAY:
		    	if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(contextIndex);
					if (downloadItem != null) {
						// Items that are not downloadable, and live streams, are skipped. The last
						// argument matches the AUTOPLAY extra sent when the cache service is not
						// bound.
						if (downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
						    if (cacheService != null) {
								// The cached file is played later only if the cache broadcast
								// carries AUTOPLAY true, which AudioCacheServiceReceiver checks.
								cacheService.downloadAudio(downloadItem.getUri(), false, true);
						    }
						    else {
								// Without a bound cache service, the download is requested by
								// starting AudioCacheService with an intent.
								Intent downloadIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", 
										null, 
										getApplicationContext(), 
										AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", downloadItem.getUri());
								downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
								startService(downloadIntent);
						    }
						}
					}
		    	}
		    	break;
		    case ID_DOWNLOAD:
		    	if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(contextIndex);
					if (downloadItem != null) {
						if (downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
						    if (cacheService != null) {
								cacheService.downloadAudio(downloadItem.getUri(), false, false);
						    }
						    else {
								Intent downloadIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), 
										AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", downloadItem.getUri());
								downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
								startService(downloadIntent);
						    }
						}
					}
		    	}
		    	break;
		    case ID_CANCEL_DOWNLOAD:
		    	// Cancelling needs the bound cache service; there is no intent fallback.
		    	if (playlist != null && cacheService != null) {
					AudioItem cancelItem = playlist.getItem(contextIndex);
					if (cancelItem != null) {
						cacheService.cancelDownload(cancelItem.getUri());
					}
		    	}
				break;
		    case ID_DELETE_DOWNLOAD:
		    	if (playlist != null) {
					AudioItem deleteItem = playlist.getItem(contextIndex);
					if (deleteItem != null) {
						if (cacheService != null) {
						    // Unlike cancelling, deletion falls back to a DELETE intent to
						    // AudioCacheService when the cache service is not bound.
						    cacheService.deleteAudio(deleteItem.getUri());
						}
						else {
							Intent deleteIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", 
									null, 
									getApplicationContext(), 
									AudioCacheService.class);
							deleteIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", deleteItem.getUri());
							startService(deleteIntent);
						}
					}
		    	}
		    	break;
			default:	
				// Unknown groups go to the superclass without setting handled.
				return super.onContextItemSelected(item);
			}
			// Every known group reports handled, even when its guard let nothing happen.
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// Playback bar
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own id.
			controlsStub.setInflatedId(-1);
			// inflate replaces the stub in the view hierarchy, so the findViewById calls below
			// find the playback bar's buttons.
			View inflatedView = controlsStub.inflate();
			if (inflatedView == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// If the color string is rejected, the layout's default color is kept.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the default color.
					}
				}
			}
		}
		
		// Both fields are null on a new instance, so the buttons are looked up here and get this
		// activity as their click listener.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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
		
		// Resolved only once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		// Long presses on rows open the context menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122833_background_image);
		}

		boolean showingDlg;
		// Restores the track info dialog state saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			// These keys match the ones onSaveInstanceState writes; a missing key gives false,
			// null or 0.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A track info request still in progress counts as a showing dialog.
			showingDlg = gettingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Shown at once, so the title survives rotation before any service broadcast
				// arrives.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			showingDlg = false;
		}

		// needsRefresh is true only when there is no saved state, so bindListAdapter can autoplay at
		// most once.
		needsRefresh = (savedInstanceState == null);
		// While the manager is already loading or expanding, no new request is started; its
		// broadcast will deliver the playlist.
		if (!Audio122833_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio122833_track_types, 
					R.array.Audio122833_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Normally a saved playlist up to one day old is loaded. Restoring a dialog passes
				// 0 instead.
				loadPlaylist(!showingTrackInfo && !showingDlg ? MILLIS_PER_DAY : 0L);				
			}
			else {
				// A non-expandable playlist is built directly from the resource arrays and bound
				// at once.
				playlist = new PlaylistBuilder(this)
			    	.setId("Audio122833/playlist_580638_499528_122833")
					.setTracks(this, 
							R.array.Audio122833_track_files, 
							R.array.Audio122833_track_titles, 
							R.array.Audio122833_track_descriptions, 
							R.array.Audio122833_track_types)
			    	.setSource(PlaylistSource.AUTOMATIC)
			    	.setPlayOrder(getPlaylistMode())
			    	.setRepeatMode(getRepeatMode())
			    	.setOwner(getClass().getName())
					.build();
				
				bindListAdapter(lv);					
			}
		}
		else {
			// On a fresh start this flag is not in saved state, so it is computed here. After
			// rotation it was restored above.
			if (savedInstanceState == null) {
				// The playlist is being loaded or expanded; find out whether it is expandable.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio122833_track_types, 
						R.array.Audio122833_track_files);	
			}
			
			// Only an expansion in progress shows the spinner; a load in progress shows nothing.
			if (Audio122833_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		WindowHelper.setup(this);
		
		// Remember the current display rotation.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
	    // The cast holds because the menu is registered only for the list view, whose long presses
	    // supply AdapterContextMenuInfo.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu position is relative to the list, so listOffset is added to reach the playlist.
		int contextIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(contextIndex)) {
			AudioItem item = playlist.getItem(contextIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
 				// The row position, not the playlist index, is stored as the item id;
 				// onContextItemSelected adds listOffset back.
 				menu.add(ID_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
			    menu.setHeaderTitle(R.string.audio_context_menu_title);	
			}

			// The ringtone option is only offered on devices with telephony.
			if (ringtoneEnabled && hasTelephony()) {
				// setAsRingtone also rejects the ringtone type on devices without telephony.
				menu.add(ID_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
			    menu.add(ID_NOTIFICATIONSOUND, info.position, 0, R.string.audio_context_menu_notification_sound);				
			}
			if (alarmEnabled) {
			    menu.add(ID_ALARMSOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
    	    if (contextShareEnabled) {
				menu.add(ID_SHARE, info.position, 0, R.string.audio_context_menu_share);
    	    }											    	    
			// Download entries appear only for cacheable items; delete also needs a cached file,
			// and cancel needs a bound cache service reporting DOWNLOADING.
			if (item != null && item.isCacheable()) {
				menu.add(ID_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_cache_listen);
				menu.add(ID_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cache_save);
				if (isCachedFile(item.getUri())) {
					menu.add(ID_DELETE_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cache_delete);
				}
				if (cacheService != null && cacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) {
					menu.add(ID_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			}
			// Play is offered for every valid row, whichever playlist the service holds.
			menu.add(ID_PLAY, info.position, 0, R.string.audio_context_menu_play);
			// Pause, stop and start over act only on the track the service plays from this list.
			if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(contextIndex)) {
				menu.add(ID_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
				menu.add(ID_STOP, info.position, 0, R.string.audio_context_menu_stop);
				menu.add(ID_RESET, info.position, 0, R.string.audio_context_menu_start_over);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_ABOUT:
			result = AboutDialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(this)
			    .setTitle(R.string.track_info_dialog_title)
			    .setView(trackInfoView)
			    .setPositiveButton(android.R.string.ok, new Audio122833DialogClickListener(this))
			    .setOnCancelListener(new Audio122833CancelListener(this))
			    .create();
			break;
		case DIALOG_GET_TRACK_INFO:
			// Indeterminate, since the fetch reports no progress; cancelling it goes to
			// Audio122833DialogCancelListener.
			ProgressDialog dlg = new ProgressDialog(this);
			result = dlg;
		    dlg.setMessage(getString(R.string.getting_track_info));
		    dlg.setIndeterminate(true);
		    dlg.setOnCancelListener(new Audio122833DialogCancelListener(this));
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// Share button
		inflater.inflate(R.menu.audio_list_options_menu, menu);	
		// The share provider gets its history file and current share intent when the menu is
		// built.
		if (shareMenuEnabled) {
		    MenuItem item = menu.findItem(R.id.share);			    
		    if (item != null) {
		        ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
		        if (actionProvider != null) {
		        	actionProvider.setShareHistoryFileName("share_history.xml");
		        	// The share intent is built once, from the track current when the menu is
		        	// created; the menu's own share selection in onOptionsItemSelected builds a
		        	// fresh one.
		        	actionProvider.setShareIntent(buildShareIntent());
		        }
		    }
		}
		else {
			menu.removeItem(R.id.share);
		}		
		
		// Refresh button
		inflater.inflate(R.menu.default_options_menu, menu);
	    // The refresh item reference is kept only when refresh is offered, and a pending spinner
	    // is applied now.
	    if (needRefreshAction) {
			// Kept so showRefreshProgress and hideRefreshProgress can swap its action view later.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}	    	
	    }
	    else {
	        // Menu item is not needed, so we don't set the reference.
	    	refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
	    }		

	    return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		AudioService audioService = this.audioService;
		
 		// Cancels a running track info task and drops the references to the service and the
 		// pending item.
 		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}																	
		
		gettingTrackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			// Avoid memory leak.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int contextIndex = listOffset + position;
    	// Negative indexes are ignored.
    	if (contextIndex >= 0) {
    		playTrack(contextIndex);
    	}
    	
		super.onListItemClick(l, v, position, id);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
				if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getPlaylist().getCurrentIndex() != -1) {
					// Example: service index 7 with listOffset 0 selects row 7.
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
					result = true;
					break;
				}
			}
			// Reached when the check above did not break: no playlist, a different service
			// playlist, or no current index.
			Toast.makeText(Audio122833.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;                
		case R.id.shuffle_mode_on:
			// The shuffle items leave result false, so they are also passed to ActionBarHelper and
			// the superclass.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items need a playlist; without one they stay unhandled and pass on to
			// ActionBarHelper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.refresh:
			// The list position is saved before expanding, so rebinding after PLAYLIST_EXPANDED
			// can restore it.
			saveListPosition();
			expandPlaylist();				  
			result = true;
			break;
		default:
			break;
		}
 		
 		// If result is still false, handle task bar and
 		// other menu selections.
 		if (!result) {
 			result = ActionBarHelper.handleOptionsItem(this, item) ||
 				super.onOptionsItemSelected(item);
 		}
 		
		return result;
    }

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
				
		// Remember current position (closest item).
		saveListPosition();
		// onRetainNonConfigurationInstance sets this flag again, and it runs later during a
		// configuration change.
		retainingInstance = false;	
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional field row, with its heading, line and text, is hidden when that field is
		// empty.
		if (id == DIALOG_TRACK_INFO) {
			// While showingTrackInfo is false, the dialog keeps what it showed last time.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);							
						}
						else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);							
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);							
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);							
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);

							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Posted so that the saved scroll offset is applied after the
								// dialog has laid out.
								sv.post(new Audio122833ScrollRunnable(this, sv));
							}
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}			
				}
			}
		}
		else if (id == DIALOG_GET_TRACK_INFO) {
			// The context menu selection in progress item.
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String baseUrl = item.getUri();
					// Live streams fetch stream metadata, unless the location equals
					// lastBadHtml. In that case empty metadata is posted at once.
					if (differsFromLastHtml(baseUrl)) {
						// Kept set until the result arrives, so onSaveInstanceState can store the
						// pending item across rotation.
						gettingTrackInfoItem = item;
						Audio122833TrackLoadListener finished = new Audio122833TrackLoadListener(this, item);								
						MetadataFetchTask task = new MetadataFetchTask(finished);
						currentTask = task;
						task.execute(new String[]{item.getUri()});						
					}
					else {
						postMetadataUpdate(item, StreamMetadata.empty());
					}
				}
				else {
					gettingTrackInfoItem = item;
					Audio122833TrackInfoListener finished = new Audio122833TrackInfoListener(this, item);								
					// Asset files are read through a file descriptor from the assets. This uses the
					// playlist folder when a playlist is set, and the file name alone otherwise.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(finished);
						currentTask = task;
						try {
							String filename = item.getUri();
							String audioPath = playlist != null ? playlist.getFolder() : null;
							// The asset path is folder + "/" + file when an audio folder is set,
							// for example folder "a" and file "b.mp3" give "a/b.mp3".
							String path = audioPath != null && !"".equals(audioPath) ? audioPath + "/" + filename : filename;
							// openFd throws an IOException for a missing asset or a compressed
							// one; the catch clears the request and posts
							// Audio122833TrackInfoRunnable instead.
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[]{fd});
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new Audio122833TrackInfoRunnable(this, item));
							}
						}
					}
					else {
						// Items that are neither live streams nor assets are read from their
						// location by RemoteMetadataTask.
						RemoteMetadataTask task = new RemoteMetadataTask(finished);
						currentTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			}
			else {
				if (handler != null) {
					// Without a pending item, the failure runnable is posted.
					handler.post(new Audio122833TrackFailedRunnable(this));
				}
			}
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry matching the stored shuffle mode.
		MenuItem item = menu.findItem(R.id.shuffle_mode);	
		if (item != null) {
			SubMenu shuffleMode = item.getSubMenu();
			if (shuffleMode != null) {
				MenuItem modeItem = null;
				PlayOrder order = getPlaylistMode();
				// Every order other than SEQUENTIAL checks the shuffle-on entry.
				if (order == PlayOrder.SEQUENTIAL) {
					modeItem = shuffleMode.findItem(R.id.shuffle_mode_off);
				}
				else {
					modeItem = shuffleMode.findItem(R.id.shuffle_mode_on);
				}
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);	
		if (item != null) {
			SubMenu repeatMode = item.getSubMenu();
			if (repeatMode != null) {
				MenuItem modeItem = null;
				RepeatMode mode = getRepeatMode();

				// Any unknown repeat mode checks the "off" entry.
				switch (mode) {
				case OFF:
					modeItem = repeatMode.findItem(R.id.repeat_mode_off);
					break;
					
				case ONE_TRACK:
					modeItem = repeatMode.findItem(R.id.repeat_mode_single);
					break;
					
				case ALL_TRACKS:
					modeItem = repeatMode.findItem(R.id.repeat_mode_all);
					break;
					
				default:
					modeItem = repeatMode.findItem(R.id.repeat_mode_off);
					break;
				}
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {		
		super.onRestart();
		
		// A playlist that is not expandable was built in onCreate and is kept as it is.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			// An expanded playlist is expanded again, and a saved one is reloaded with a one-day
			// maximum age.
			PlaylistStatus status = Audio122833_PlaylistManager.readStatus(this);						
			// Any other status read back starts no request and keeps the current list.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(MILLIS_PER_DAY);
			}
		}		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, then cleared.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {	
		super.onResume();
		
		if (listState != null) {
			// Cleared after use so a later resume does not apply a stale position.
			getListView().onRestoreInstanceState(listState);
			// Null it out so it isn't reused the next time the activity is shown.
            listState = null;						
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Reset to false in onPause.
		retainingInstance = true;		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in the field, so a resume of this same instance restores the position too.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// Saved only while a request is in progress; onCreate then reads null and does not treat
		// the dialog as showing.
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		// The key LastBad7Html must match the one onCreate reads back.
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				// The scroll offset is saved only while the dialog is showing; otherwise onCreate
				// uses 0.
				trackInfoScrollY = sv.getScrollY();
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
	
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Read on every start, so a changed preference takes effect when the screen comes back.
        streamMode = PodcastPreferences.getPlayerType(this);
		
		// Bind to the audio service unless already bound or binding.
		if (!isBound && !bindRequested) {
			bindRequested = true;
			// Binding uses the same PLAYER_TYPE extra value, 0, as the play button.
			Intent playIntent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Guarded only by serviceBound, which onStop clears after unbinding.
		if (!serviceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

	    if (audioServiceReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
	    	intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Audio122833$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
			    registerReceiver(audioServiceReceiver, intentFilter);
		    }
	    }
	    if (setRingtoneReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    setRingtoneReceiver = new Audio122833$SetRingtoneReceiver(this);
		    if (setRingtoneReceiver != null) {
			    registerReceiver(setRingtoneReceiver, intentFilter);
		    }
	    }
	    
	    if (playlistManagerReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122833.PlaylistManager.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Audio122833$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
			    registerReceiver(playlistManagerReceiver, intentFilter);
		    }
	    }
	    
	    if (audioCacheServiceReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
		    intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioCacheServiceReceiver = new Audio122833$AudioCacheServiceReceiver();
		    // The activity is set before registerReceiver, so no broadcast can reach this receiver
		    // while its activity is null.
		    audioCacheServiceReceiver.activity = this;
		    registerReceiver(audioCacheServiceReceiver, intentFilter);
	    }
	    
	    // Run last, so the seek bar reflects the service once it is already bound.
	    updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	    // An expandable playlist is saved on stop, unless the manager is already saving or
	    // expanding it.
	    if (playlistExpandable && !Audio122833_PlaylistManager.isSavingOrExpanding(this)) {
	    	savePlaylist();
	    }
	    
	    if (pendingTask != null) {
    		// The sync task is cancelled before the cache service is unbound.
    		pendingTask.cancel(true);
    		pendingTask = null;
    	}
	    
		if (isBound) {
			// Both flags are cleared, so onStart binds again next time.
			unbindService(audioConnection);
			isBound = false;
			bindRequested = false;
		}
		if (serviceBound) {
			unbindService(cacheConnection);
			serviceBound = false;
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
	    
	    // Nulled so that the views are looked up again after the next start.
	    trackTitleView = null;
	    seekBar = null;

	    // reset the refresh indicator
	    hideRefreshProgress();
	    
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {		
		AudioService audioService = this.audioService;
	}

}
