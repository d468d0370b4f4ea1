/*
 * Drives a playlist screen for tracks declared in resource arrays. It builds or loads the
 * playlist, shows it in a list, and sends play, pause, stop, skip and cache commands to a player
 * service and a cache service. onStart binds both services and registers four receivers that
 * update the controls, and onStop undoes this, so code that touches the service fields checks them
 * for null first. Expandable playlists go through Audio122815_PlaylistManager, which answers by
 * broadcast. Shuffle and repeat choices are kept in shared preferences and pushed onto both the
 * activity's and the service's playlist.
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

public class Audio122815 extends SherlockListActivity implements View.OnClickListener {
	
    /**
     * List view scroll state captured in onSaveInstanceState, applied once in onResume and then
     * cleared.
     */
    private Parcelable listState;
    /**
     * Added to a list position to get a playlist index, and subtracted when scrolling back to the
     * current track.
     */
    private int listOffset;
    /**
     * True on a fresh launch. The first updateListAdapter call that finds both a playlist and a
     * service may start track 0 and then clears it.
     */
    boolean refreshPending;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and carried
     * across recreation.
     */
    private boolean refreshNeeded;
    /**
     * Refresh item found in onCreateOptionsMenu, whose action view shows expansion progress; null
     * while the menu lacks that item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request made before the refresh item existed, so onCreateOptionsMenu can
     * show it later.
     */
    private boolean progressRequested;
    /**
     * Whether the playlist is expanded by the playlist manager; it gates saving in onStop and
     * re-syncing in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Feature switches for the context and options menu entries; all start enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean shareMenuVisible = true;
	static boolean autoPlayEnabled = true;
	boolean blinkVisible = false;
	
    /**
     * Saved and restored with the instance; onPrepareDialog fills the info dialog only while it is
     * set.
     */
    boolean showingTrackInfo;
    /**
     * Set when the instance is retained across a configuration change and cleared again in
     * onPause.
     */
    private boolean retainingInstance;
    private View trackInfoView;
    /**
     * Text for the track info dialog, set by applyStreamMetadata and kept in the saved state so
     * the dialog survives recreation. A null or empty field hides its section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog's scroll view, saved in onSaveInstanceState.
     */
    int trackInfoScrollY;
	/**
	 * Running metadata fetch, if any; showTrackInfo clears it and onDestroy cancels it.
	 */
	TrackInfoTask pendingMetadataTask;
    /**
     * Item whose info is being fetched. It is saved with the instance, so a recreated activity
     * starts the fetch again.
     */
    AudioItem pendingTrackItem;
    /**
     * Cache sync task; syncCache replaces it and onStop cancels it.
     */
    private Audio122815CacheSyncTask trackInfoTask;
	/**
	 * A metadata URL that hasNewMetadata treats as already known, so no fetch starts for it. Being
	 * volatile, writes from other threads are visible here.
	 */
	volatile String lastBadHtml;
    /**
     * The activity's playlist. It is null until built or loaded, and the playlist manager receiver
     * replaces it.
     */
    Playlist playlist;
    LoadTask2 pendingPlaylistLoader;
    
    /**
     * Created during field initialisation on the thread that builds the activity, so runnables
     * posted to it run on that thread.
     */
    private final Handler handler = new Handler();
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	/**
	 * Display rotation read at the end of onCreate; -1 before that.
	 */
	private int rotation = -1;
	
    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection playerConnection = new Audio122815PlayerConnection(this);
    private ServiceConnection cacheConnection = new Audio122815CacheConnection(this);
    AudioService audioService;
    /**
     * Tracks the cache service binding, not the player one: onStart sets it before binding
     * cacheConnection and onStop clears it after unbinding.
     */
    boolean playerConnected;
    AudioCacheService audioCacheService;
    /**
     * Guards unbinding the player connection in onStop.
     */
    boolean serviceBound = false;

	/**
	 * Created and registered in onStart, then unregistered and nulled in onStop; null means not
	 * registered.
	 */
	private Audio122815$AudioServiceReceiver audioServiceReceiver;
    private Audio122815$SetRingtoneReceiver setRingtoneReceiver;
    private Audio122815$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio122815$AudioCacheServiceReceiver audioCacheServiceReceiver;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView;
    SeekBar seekBar;
    private TextView trackTitleView;
    /**
     * A single Toast reused by showToast, so a new message replaces the one on screen.
     */
    private Toast toast = null;
    /**
     * Last text given to setTrackTitle; receivers compare it with no_track to decide whether to
     * blank the title.
     */
    String statusText;
    
    /**
     * Set when a bind to the player starts so onStart does not bind twice; cleared together with
     * serviceBound in onStop.
     */
    private boolean bindRequested = false;
	/**
	 * Theme id resolved in onCreate; -1 until then.
	 */
	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;

    /**
     * Posted on the seek bar one second later by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new Audio122815ProgressRunnable(this);
    /**
     * Blinks the current-time view while playback is paused; started by startBlinking and stopped
     * by stopBlinking.
     */
    ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122815BlinkRunnable(this));

    /**
     * Builds the share text "Title (album, artist, year) uri", leaving out empty parts, and
     * wraps it in the listening_to string. Example: title "Song", no album, artist "Ann" and
     * year "Bo" give "Song (Ann, Bo)". Without a title only the URI is used. A null item
     * formats an empty description.
     */
    private String describeItem(AudioItem audioItem) {
    	String description = "";
    	if (audioItem != null) {
    		description = audioItem.getTitle();
    		if ((description != null) && (description.length() > 0)) {
    			String albumName = audioItem.getAlbum();
    			String artistName = audioItem.getArtist();
    			String composerName = audioItem.getYear();
    			boolean haveAlbum = ((albumName != null) && (albumName.length() > 0));
    			boolean haveArtist = ((artistName != null) && (artistName.length() > 0));
    			boolean haveComposer = ((composerName != null) && (composerName.length() > 0));
    			if (haveAlbum || haveArtist || haveComposer) {
    				description += " (";
    				if (haveAlbum) {
    					description += albumName;
    					if (haveArtist) {
    						description += ", " + artistName;
    					}
    					if (haveComposer) {
    						description += ", " + composerName;
    					}
    				}
    				else if (haveArtist) {
    					description += artistName;
    					if (haveComposer) {
    						description += ", " + composerName;
    					}
    				}
    				else if (haveComposer) {
    					description += composerName;
    				}
    				description += ")";
    			}
	    		if (audioItem.shouldShareUri()) {
	    			if (description.length() > 0) {
	    				description += " ";
	    			}
	    			description += audioItem.getUri();
	    		}
    		}
    		else {
    			String uri = audioItem.getUri();
    			if ((uri != null) && (uri.length() > 0)) {
    				description = audioItem.getUri();
    			}
    			else {
    				description = "";
    			}
    		}
    	}
    	// The item text fills the single argument of the listening_to format string.
    	description = getString(R.string.listening_to, description);
    	return description;
    }
    
    /**
     * Asks SetRingtoneService to install the item at position as a ringtone, notification or alarm
     * sound, passing the item, the playlist folder and the type. Each failed precondition shows
     * its own toast instead: storage not mounted, no playlist, position out of range, a live
     * stream, or a ringtone on a device without telephony. type must be one of the three
     * RingtoneManager types, or getTypeLabel throws on the error paths.
     */
    private void setRingtoneFromItem(int position, int type) {
    	String storageState = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(storageState)) {
	    	if (playlist != null) {
	    		AudioItem audioItem = null;
	    		if (playlist.isValidIndex(position)) {
	    			audioItem = playlist.getItem(position);
	    		}
	    		if (audioItem != null) {
	        		if (! audioItem.getTrackType().isLiveStream()) {
	        			// Notification and alarm sounds may be set on any device; only the
	        			// ringtone type requires telephony.
	        			if (hasTelephony()  ||  (type != RingtoneManager.TYPE_RINGTONE)) {
			    			Intent intent = new Intent(this, SetRingtoneService.class);
			    			intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", audioItem);
			    			intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    			intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
			    			startService(intent);
	        			}
	        			else {
	    	    			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	        			}
	        		}
	        		else {
	        			String typeString = getTypeLabel(type);
	        			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();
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
			String typeString = getTypeLabel(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Starts the manager's LOAD action for the saved JSON file with a maximum age in milliseconds.
     * The playlist manager receiver handles the answer, and a NOT_LOADED answer leads to
     * expanding.
     */
    private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.action.LOAD",
    			null, this, Audio122815_PlaylistManager.class);
    	intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122815_playlist.json");
    	intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
    }
    
	/**
	 * Shows playlist in lv. The first call creates a PlaylistAdapter and later calls swap the
	 * playlist into the existing one. It then scrolls to the row and pixel offset saved by
	 * savePlaybackState, and on a fresh launch it may start track 0 once. A null lv does nothing.
	 */
	void updateListAdapter(ListView lv) {
		// Restore place in list.
		if (lv != null) {
			PlaylistAdapter playlistAdapter = null;
			if (getListAdapter() == null) {
				playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122815);
	            setListAdapter(playlistAdapter);
			} else {
				// Any adapter already on this list is assumed to be a PlaylistAdapter.
				playlistAdapter = (PlaylistAdapter) getListAdapter();
	            if (playlistAdapter != null) {
	            	playlistAdapter.setPlaylist(playlist);
	            }
			}
			if (playlistAdapter != null) {
	            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	            if (prefs != null) {
	                // Defaults of 0 put a list never scrolled before at the top.
	                int listIndex = prefs.getInt("listIndex", 0);
	                int listTop = prefs.getInt("listTop", 0);
	                ListView listView = getListView();
	                listView.setSelectionFromTop(listIndex, listTop);
	            }
			}
			if (refreshPending && (playlist != null) && (audioService != null)) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// With auto-play off, a service already playing this same list is left alone, so
				// its current track is not restarted.
				if (audioService.isAutoPlayEnabled()  ||  (audioService.isStopped() && ! playingPlaylist)) {
					// Example: with auto-play off, a stopped service holding a different list
					// starts track 0, while a stopped service holding this same list is left
					// alone.
					playTrack(0);
				}
				// Cleared only once playlist and service are both present, so a call made without
				// one of them leaves the auto-start pending for a later call.
				refreshPending = false;
			}
		}
	}

    /**
     * Stores the first visible row and its top offset in pixels, plus the playlist's player state
     * and current index, in the activity's private preferences. updateListAdapter reads the two
     * scroll values back.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View c = getListView().getChildAt(0);
        // An empty list has no child 0, so an offset of 0 is stored.
        int top = (c == null) ? 0 : c.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
		        prefsEditor.putInt("listIndex", listIndex);
		        prefsEditor.putInt("listTop", top);
		        if (playlist != null) {
		        	prefsEditor.putString("playerState", playlist.getPlayerState().name());
		        	prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
		        // commit writes synchronously before returning.
		        prefsEditor.commit();
			}
		}
    }

    /**
     * Clears the pending fetch state, so onSaveInstanceState no longer stores the item. It then
     * posts the display work to the handler, which runs it on the thread that created the
     * activity.
     */
    void showTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
    	pendingMetadataTask = null;
    	pendingTrackItem = null;
    	if (handler != null) {
    		handler.post(new Audio122815TrackInfoRunnable(this, audioItem, streamMetadata));
    	}
    }

    // Fill the track info fields from the item and its stream metadata.
    void applyStreamMetadata(AudioItem audioItem, StreamMetadata streamMetadata) {
    	// Metadata is used only when it is non-null and is not the shared empty instance, compared
    	// by reference. Example: title "Radio" with song "Hit" gives "Radio", two line separators,
    	// then "Hit".
    	if ((streamMetadata != null) && (streamMetadata != StreamMetadata.empty())) {
    		String lineSeparator = System.getProperty("line.separator");
    		if (streamMetadata.getSongTitle().length() > 0) {
    			trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
    		}
    		else {
    			trackInfoTitle = audioItem.getTitle();
    		}
    		// Five lines: online or offline (any non-zero status counts as online), current and
    		// unique listeners, peak listeners, maximum listeners and bitrate.
    		trackInfoShoutcast = new StringBuilder()
    				.append(streamMetadata.getStreamStatus() != 0
    						? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(streamMetadata.getCurrentListeners()),
    						Integer.valueOf(streamMetadata.getUniqueListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(streamMetadata.getPeakListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(streamMetadata.getMaxListeners())))
    				.append(lineSeparator)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(streamMetadata.getBitrate())))
    				.toString();
    	}
    	else {
    		trackInfoTitle = audioItem.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are blanked, so onPrepareDialog hides those sections; title,
    	// stream info and description are the only sections filled here.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = audioItem.getDescription();
    }
	
	/**
	 * Shows shuffle on only for SHUFFLE, and off for any other order. A missing indicator view is
	 * skipped, and a null mode throws from the switch.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView ivShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (ivShuffle != null) {
			switch (playlistMode) {
				case SEQUENTIAL:
					ivShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					ivShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					ivShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the order to the activity's playlist and to the service's playlist, reshuffling on
	 * SHUFFLE. It then updates the icon, stores PLAYLIST_MODE for getPlaylistMode, and shows msg
	 * as a toast when it is non-empty.
	 */
	private void setShuffleMode(PlayOrder playlistMode, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playerPlaylist = null;
		if (audioService != null) {
			playerPlaylist = audioService.getPlaylist();
		}
		if (playerPlaylist != null) {
			playerPlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service list is reshuffled only when there is no activity list or when it is
				// not the activity's own list object, which was shuffled above.
				if ((playlist == null)  ||  ! playerPlaylist.equals(playlist)) {
					playerPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);

		// Remember user preference.
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
				prefsEditor.commit();
			}
		}

		// Show message (optional).
		if ((msg != null)  &&  (msg.length() > 0)) {
			showToast(msg);
		}
	}

	private void updateRepeatIndicator(RepeatMode playlistMode) {
		ImageView ivRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (ivRepeat != null) {
			switch (playlistMode) {
				case OFF:
					ivRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					ivRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					ivRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					ivRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity's playlist, updates the icon, stores
	 * REPEAT_MODE for getRepeatMode, and shows msg as a toast when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		// Remember user preference.
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		// Show message (optional).
		if ((msg != null)  &&  (msg.length() > 0)) {
			showToast(msg);
		}
	}

	/**
	 * Pause shows and play hides only when isPlaying is true and the service plays this activity's
	 * list; otherwise play shows and pause hides. Both buttons are looked up on first use and
	 * cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		// If playing a different list make the "Play" button visible.
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// If playing make the "Pause" button visible.
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, uri is non-empty and the file at the cache path
	 * for uri exists.
	 */
	boolean isCachedLocally(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
				new File(audioCacheService.getPath(uri)).exists();
	}

	/** Starts the cache sync task, replacing a run still going. */
	void syncCache() {
		if (trackInfoTask != null) {
			// Passing true may interrupt the old task's thread if it is running.
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new Audio122815CacheSyncTask();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	/**
	 * True for any non-null URL other than lastBadHtml. Example: when lastBadHtml equals the URL
	 * it returns false, and onPrepareDialog shows empty stream info instead of fetching.
	 */
	boolean hasNewMetadata(String metadataUrl) {
		boolean hasNewMetadata = ((metadataUrl != null)  &&
				! metadataUrl.equals(lastBadHtml));
		return hasNewMetadata;
	}

	/**
	 * Makes index current, hands the playlist to the service and starts its play action for that
	 * index. If the player service is not bound it also binds; otherwise it refreshes the seek
	 * bar. Without a service or an adapter item nothing is sent, though the playlist's current
	 * index is still set.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Requires a list adapter; with none set this throws NullPointerException.
		AudioItem listItem = (AudioItem) getListAdapter().getItem(index);
		if ((listItem != null)  &&  (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes the next updateSeekBar with a prepared service
			// rewrite the title from the now-playing text, since it does that only while this is
			// null.
			trackTitleView = null;
			// The bind uses the play intent to reach the service, and bindRequested stops onStart
			// from binding again.
			if (! serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

    private void showToast(String msg) {
    	if ((msg != null)  &&  (msg.length() > 0)) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(msg);
    			toast.show();
    		}
    	}
    }

	private void setTotalTime(String formattedTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(formattedTime);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label string; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}
    
    /**
     * Looks up and caches the current-time view on first use, and does nothing if the layout has
     * none.
     */
    final void setCurrentTime(String formattedTime) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(formattedTime);
    	}
    }

    // Expand playlist asynchronously.
    final void expandPlaylist() {
        // The intent targets the application context and the manager service class.
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio122815_PlaylistManager.class);

        // Set up everything the playlist manager will need to create the playlist.
        Playlist playlist = new PlaylistBuilder(this)
        	.setId("Audio122815/" + "playlist_580638_499528_1228" + "15")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        // The new playlist shell reaches the manager through its static slot, while the intent
        // carries only the resource array ids and the same file name that loadPlaylist and
        // savePlaylist use. If no playlist can be built, the current list stays shown.
        if (playlist != null) {
            Audio122815_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122815_track_files);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122815_track_titles);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122815_track_descriptions);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122815_track_types);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122815_playlist.json");
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner now or, if the refresh item does not exist yet, once
            // onCreateOptionsMenu runs; the receiver hides it on EXPANDED or an expansion error.
            showExpandProgress();
        }
        // If we can't even create a playlist keep showing the current one.
        else {
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String trackTitle) {
    	// statusText is updated even when the view is missing, so the receivers compare against
    	// the last requested title.
    	statusText = trackTitle;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
    }

	/**
	 * Reads REPEAT_MODE from shared preferences, using OFF when the key is absent; a stored name
	 * that is not a constant makes valueOf throw. With no preferences object it falls back to the
	 * playlist's mode, then the service's, then OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeString = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeString);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Reads PLAYLIST_MODE the same way, using SEQUENTIAL when the key is absent. With no
	 * preferences object it falls back to the playlist's order, then the service's, then
	 * SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(
                "com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeString = prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			playlistMode = PlayOrder.valueOf(modeString);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			}
			else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

    /**
     * True only when both service and playlist exist and the service's list is the same playlist
     * by isSamePlaylist. The receivers, buttons and seek bar key off this.
     */
    final boolean isPlayingPlaylist() {
    	boolean result = (audioService != null) && (playlist != null) &&
    			playlist.isSamePlaylist(audioService.getPlaylist());
		return result;
    }

    /**
     * Looks the seek bar up again on each call. When the service plays this list, it enables the
     * bar, syncs maximum, position, current and total time, and while playing schedules
     * progressUpdater one second later. It also installs a new listener and refreshes play and
     * pause. With no service or another list, the bar is disabled.
     */
    final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
    		if ((audioService != null) && isPlayingPlaylist()) {
    			seekBar.setEnabled(true);
    			if (audioService.isPrepared()) {
    				int durationMsecs = audioService.getDuration();
    				seekBar.setMax(durationMsecs);
    				if (trackTitleView == null) {
    					setTrackTitle(audioService.getNowPlayingText());
    				}
    				int playedMsecs = audioService.getPosition();
        			// A value of -1 from getPosition or getDuration is treated as unknown and
        			// shown as 0:00.
        			if (playedMsecs != -1) {
        				seekBar.setProgress(playedMsecs);
        				setCurrentTime(TimeFormatter.format(playedMsecs));
        			}
        			else {
        				seekBar.setProgress(0);
        				setCurrentTime("0:00");
        			}
        			int totalMsecs = audioService.getDuration();
        			if (totalMsecs != -1) {
            			setTotalTime(TimeFormatter.format(totalMsecs));
        			}
        			else {
            			setTotalTime("0:00");
        			}
        			if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
        			}
    			}
    			else {
    				seekBar.setProgress(0);
    			}
    			seekBar.setOnSeekBarChangeListener(new Audio122815SeekBarListener(this));
    			updatePlayPauseButtons(audioService.isPlaying());
    		}
    		else {
    			seekBar.setEnabled(false);
    		}
    	}
    }
    
	/**
	 * Treats the device as a phone unless a TelephonyManager exists and reports PHONE_TYPE_NONE; a
	 * missing manager also counts as a phone.
	 */
	private boolean hasTelephony() {
		boolean isPhone = false;
    	TelephonyManager telephonyMgr = (TelephonyManager)
    			getSystemService(Context.TELEPHONY_SERVICE);
    	if ((telephonyMgr == null)  ||
    			(telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
    		isPhone = true;
    	}
		return isPhone;
	}
	
	/**
	 * Play hands the activity's playlist to the service and plays its current index, or 0 without
	 * a playlist; pause and stop send the service's actions. Prev and next go through the service
	 * when it plays this list; otherwise they only move the playlist's index and redraw. The
	 * shuffle box toggles the order, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back
	 * to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
	    			Intent intent = new Intent(audioService.getPlayAction(),
	    					null, this, audioService.getClass());
	    			intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX",
	    					(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
	    			startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
	    			Intent intent = new Intent(audioService.getPauseAction(),
	    					null, this, audioService.getClass());
	    			startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
	    			Intent intent = new Intent(audioService.getStopAction(),
	    					null, this, audioService.getClass());
	    			startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// isPlayingPlaylist being true means audioService is non-null here.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else {
					// Move track index back but don't actually play yet.
					if (playlist != null) {
						playlist.moveToPrevious();
						// Refresh the list to show the new selection.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				else {
					// Move track index forward but don't actually play yet.
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						// Refresh the list to show the new selection.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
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
	 * Each menu item carries its action in the group id and the list position in the item id, both
	 * set in onCreateContextMenu. listOffset turns the position into a playlist index. Handled
	 * groups return true even when a switch or precondition leaves nothing done; unknown groups
	 * and id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean selected;
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Example: with listOffset 0, a long press on the third row gives item id 2 and
			// playlist index 2.
			int position = listOffset + itemId;
			switch(item.getGroupId()) {
				case 1: // set ringtone
					if (ringtoneEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // set notification sound
					if (notificationEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // set alarm sound
					if (alarmEnabled) {
						setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // share
					if (shareContextEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
								String shareMsg = describeItem(audioItem);
								// Falls back to the action bar title when describeItem yields
								// nothing.
								if ((shareMsg == null) || (shareMsg.length() == 0)) {
									shareMsg = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6: // track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Must be set before showDialog, because onPrepareDialog reads it to
							// start the fetch.
							pendingTrackItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case 11: // download and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) &&
								audioItem.isCacheable() && ! audioItem.getTrackType().isLiveStream()) {
							// With the cache service bound the download is requested directly.
							// Otherwise a DOWNLOAD intent starts the service with AUTOPLAY true,
							// so the cache receiver plays the track once it is cached.
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12: // download without playing
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) &&
								audioItem.isCacheable() && ! audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadAudio(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13: // cancel the download
					// Cancelling needs the bound cache service. Without it nothing happens.
					if ((playlist != null)  &&  (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Plays the selected row's track.
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16: // pause
					if ((audioService != null) && (playlist != null) &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						// Acts only when the row is the current track of the list the service is
						// playing; onCreateContextMenu offers pause, stop and start over only in
						// that case.
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
		    			startService(intent);
					}
					break;
				case 17: // stop
					if ((audioService != null) && (playlist != null) &&
							playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(position)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
		    			startService(intent);
					}
					break;
				case 18: // restart from the beginning
					// For the playing track it seeks to 0 and resets the cached progress. For
					// another track it resets only the cached progress, which needs the cache
					// service. The rows are redrawn only when something changed.
					if ((audioService != null) && (playlist != null)) {
						boolean updatePlaylist;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
								playlist.isCurrentIndex(position)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(position), 0);
							}
							updatePlaylist = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
							updatePlaylist = true;
						}
						else {
							updatePlaylist = false;
						}
        				if (updatePlaylist) {
        					BaseAdapter adapter = (BaseAdapter) getListAdapter();
        					if (adapter != null) {
        						adapter.notifyDataSetChanged();
        					}
        				}
					}
					break;
				case 19: // delete cached file
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteAudio(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			selected = true;
		}
		else {
			selected = super.onContextItemSelected(item);
		}
		return selected;
	}

	/**
	 * Builds the UI, wires the controls, restores the dialog and title state, and then gets a
	 * playlist. A non-expandable playlist is built straight from resource arrays and shown. An
	 * expandable one is requested from the playlist manager unless a load is already running, in
	 * which case the manager's broadcast supplies it. Binding and receivers wait for onStart.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
        	musicControls.setLayoutResource(R.layout.music_controls);
        	// -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
        	musicControls.setInflatedId(-1);
	        View view = musicControls.inflate();
	        if (view != null) {
	        	TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
			    if (trackTitle != null) {
			    	try {
				       	// An unparsable colour leaves the default text colour.
				       	trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
			    	} catch (IllegalArgumentException ex) {
			    		// ignore
			    	}
			    }
	        }
	        else {
	        	// If inflation yields no view, the stub is hidden.
	        	musicControls.setVisibility(View.GONE);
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

        View ibShuffle = findViewById(R.id.indicator_shuffle_box);
        if (ibShuffle != null) {
        	ibShuffle.setOnClickListener(this);
        }
		
        View ibRepeat = findViewById(R.id.indicator_repeat_box);
        if (ibRepeat != null) {
        	ibRepeat.setOnClickListener(this);
        }
		
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

        ListView lv = getListView();
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage,
	            getResources(), R.drawable.audio122815_background_image);
        }
        
        // True when the info dialog was showing or a fetch was pending; the load below then uses a
        // maximum age of 0 instead of 24 hours.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	restoringTrackInfo = showingTrackInfo || (pendingTrackItem != null);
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
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh launch may auto-start track 0 in updateListAdapter.
        refreshPending = savedInstanceState == null;
        
		if (! Audio122815_PlaylistManager.isLoading(this)) {
    		playlistExpandable = Playlist.isExpandable(this,
    				R.array.Audio122815_track_types,
    				R.array.Audio122815_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// 86400000 milliseconds is 24 hours.
				loadPlaylist(restoringTrackInfo ? 0L : 86400000L);
			}
			else {
				playlist = new PlaylistBuilder(this)
				    .setId("Audio122815/" + "playlist_580638_499528_1228" + "15")
				    .setTracks(this,
				    		R.array.Audio122815_track_files,
				            R.array.Audio122815_track_titles,
				            R.array.Audio122815_track_descriptions,
				            R.array.Audio122815_track_types)
				    .setSource(PlaylistSource.AUTOMATIC)
				    .setPlayOrder(getPlaylistMode())
				    .setRepeatMode(getRepeatMode())
				    .setOwner(getClass().getName())
				    .build();
	    		updateListAdapter(lv);
			}
		}
		else {
			// On a fresh launch during a running load, the expandable and refresh flags are
			// recomputed from the resources; a recreated activity keeps its saved flags.
			if (savedInstanceState == null) {
				refreshNeeded = playlistExpandable =
					Playlist.isExpandable(this,
		    				R.array.Audio122815_track_types,
		    				R.array.Audio122815_track_files);
			}
	        if (Audio122815_PlaylistManager.isExpanding(this)) {
	        	showExpandProgress();
	        }
		}
        
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this,
        		(LinearLayout) this.findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
    }

	/**
	 * Builds the menu for a long-pressed row, using the action as the group and the row position
	 * as the item id, which onContextItemSelected reads back. Nothing is added for positions
	 * outside the playlist. Cache entries appear only for cacheable items: delete when the file is
	 * cached, and cancel while a download is running.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = listOffset + info.position;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled  &&  hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			if ((audioItem != null) && audioItem.isCacheable()) {
				menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
				menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
				if (isCachedLocally(audioItem.getUri())) {
					menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
				}
				if ((audioCacheService != null) && (audioCacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING)) {
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
				}
			}
			menu.add(14, info.position, 0, R.string.audio_context_menu_play);
			// Pause, stop and start over act only on the track the service plays from this list.
			if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position)) {
				menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
				menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
				menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
			}
		}
	}

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	protected static final int DIALOG_TRACK_INFO = 2;
	protected static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Activity calls this once per id and then reuses the dialog, calling onPrepareDialog before
	 * each showing. The info view is kept in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach its children.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        	case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createDialog(this);
		        break;
            case DIALOG_TRACK_INFO:
            	LayoutInflater inflater = LayoutInflater.from(this);
	    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	    		dialog = new AlertDialog.Builder(this)
	    			.setTitle(R.string.track_info_dialog_title)
	    			.setView(trackInfoView)
	    			.setPositiveButton(android.R.string.ok, new Audio122815TrackInfoOkListener(this))
	    			.setOnCancelListener(new Audio122815TrackInfoCancelListener(this))
	    			.create();
            	break;
	        case DIALOG_GETTING_TRACK_INFO:
	        	ProgressDialog progressDialog = new ProgressDialog(this);
	            progressDialog.setMessage(getString(R.string.getting_track_info));
	            progressDialog.setIndeterminate(true);
	            progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
	            dialog = (Dialog) progressDialog;
	        	break;
	        default:
	        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

	/**
	 * Inflates the list menu and then the default menu. The share provider gets an intent built
	 * from the current track when the menu is created. The refresh item stays only when
	 * refreshNeeded is set, and a progress request made before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)
						shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressRequested) {
        		showExpandProgress();
        	}
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Uses the service's now-playing text when it has a prepared track (skipping no_track), plus
	 * the current item's URI if it may be shared. Otherwise it describes the playlist's current
	 * item, and with nothing else it uses the action bar title. Example: no service and a current
	 * item "Song" with only artist "Ann" give listening_to applied to "Song (Ann)".
	 */
	private Intent createShareIntent() {
		String shareMsg = "";
		if ((audioService != null) && audioService.isPrepared()) {
			String trackName = audioService.getNowPlayingText();
			if ((trackName != null) && (trackName.length() > 0) &&
					! trackName.equals(getString(R.string.no_track))) {
				shareMsg = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && (audioItem.shouldShareUri())) {
				if (shareMsg.length() > 0) {
					shareMsg += " ";
				}
				shareMsg += audioItem.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem audioItem = playlist.getCurrentItem();
			shareMsg = describeItem(audioItem);
		}
		if (shareMsg.length() == 0) {
			shareMsg = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
		return intent;
	}

	/**
	 * Cancels a pending metadata fetch, drops the service reference and clears the background
	 * image's drawables.
	 */
	@Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (pendingMetadataTask != null) {
        	pendingMetadataTask.cancel(true);
        	pendingMetadataTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }

	/**
	 * Plays the tapped row, mapped to a playlist index through listOffset; a negative index is
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * The shuffle items change the mode but leave consumed false, so ActionBarHelper and the
	 * superclass still see them. The repeat items count as consumed only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
			case R.id.stop:
		        if (audioService != null) {
	    			Intent intent = new Intent(audioService.getStopAction(),
	    					null, this, audioService.getClass());
	    			startService(intent);
		        }
				consumed = true;
				break;
			case R.id.refresh:
				// Saving the scroll position first lets updateListAdapter restore it when the
				// expanded list arrives.
				savePlaybackState();
				expandPlaylist();
				consumed = true;
				break;
			case R.id.share:
	            startActivity(createShareIntent());
				consumed = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.getPlaylist().getCurrentIndex() != -1) {
					// Turns the service's playlist index back into a list row by subtracting
					// listOffset.
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
					consumed = true;
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
		}
		if (! consumed) {
			consumed = ActionBarHelper.handleOptionsItem(this, item);
			if (!consumed) {
				consumed = super.onOptionsItemSelected(item);
			}
		}
		return consumed;
	}

	/**
	 * Stores the scroll position and player state whenever the activity pauses.
	 */
	@Override
    protected void onPause() {
    	LifecycleHelper.onPause(this);
    	super.onPause();
    	savePlaybackState();
    	retainingInstance = false;
    }

	/**
	 * For the info dialog, fills each section from the trackInfo fields, hiding the heading, line
	 * and text of any section whose value is null or empty; a missing title shows
	 * track_has_no_title. For the progress dialog, starts a fetch for pendingTrackItem: stream
	 * metadata for live streams not matching lastBadHtml, asset info for bundled assets, and
	 * remote metadata otherwise. Results come back through the callbacks given to each task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo  &&  (trackInfoView != null)) {
        		TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        		if (titleView != null) {
        			if ((trackInfoTitle != null) &&
        					(trackInfoTitle.length() > 0)) {
        				titleView.setText(trackInfoTitle);
        			}
        			else {
        				titleView.setText(getString(R.string.track_has_no_title));
        			}
        		}
        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
        		TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			if ((trackInfoArtist != null) &&
    					(trackInfoArtist.length() > 0)) {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.VISIBLE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.VISIBLE);
    				}
    				if (artistView != null) {
    					artistView.setText(trackInfoArtist);
    					artistView.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.GONE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.GONE);
    				}
    				if (artistView != null) {
    					artistView.setVisibility(View.GONE);
    				}
    			}
        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
        		TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
    			if ((trackInfoAlbum != null) &&
    					(trackInfoAlbum.length() > 0)) {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.VISIBLE);
        			}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.VISIBLE);
        			}
    				if (albumView != null) {
    					albumView.setText(trackInfoAlbum);
    					albumView.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.GONE);
        			}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.GONE);
        			}
    				if (albumView != null) {
    					albumView.setVisibility(View.GONE);
    				}
    			}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) &&
						(trackInfoYear.length() > 0)) {
        			if (yearHeading != null) {
        				yearHeading.setVisibility(View.VISIBLE);
        			}
        			if (yearLine != null) {
        				yearLine.setVisibility(View.VISIBLE);
        			}
    				if (yearView != null) {
    					yearView.setText(trackInfoYear);
    					yearView.setVisibility(View.VISIBLE);
    				}
				}
				else {
        			if (yearHeading != null) {
        				yearHeading.setVisibility(View.GONE);
        			}
        			if (yearLine != null) {
        				yearLine.setVisibility(View.GONE);
        			}
    				if (yearView != null) {
    					yearView.setVisibility(View.GONE);
    				}
    			}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) &&
						(trackInfoShoutcast.length() > 0)) {
        			if (shoutcastHeading != null) {
        				shoutcastHeading.setVisibility(View.VISIBLE);
        			}
        			if (shoutcastLine != null) {
        				shoutcastLine.setVisibility(View.VISIBLE);
        			}
    				if (shoutcastView != null) {
    					shoutcastView.setText(trackInfoShoutcast);
    					shoutcastView.setVisibility(View.VISIBLE);
    				}
				}
				else {
        			if (shoutcastHeading != null) {
        				shoutcastHeading.setVisibility(View.GONE);
        			}
        			if (shoutcastLine != null) {
        				shoutcastLine.setVisibility(View.GONE);
        			}
    				if (shoutcastView != null) {
    					shoutcastView.setVisibility(View.GONE);
    				}
    			}
        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
        		TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if ((trackInfoDescription != null) &&
    					(trackInfoDescription.length() > 0)) {
        			if (descriptionHeading != null) {
        				descriptionHeading.setVisibility(View.VISIBLE);
        			}
        			if (descriptionLine != null) {
        				descriptionLine.setVisibility(View.VISIBLE);
        			}
    				if (descriptionView != null) {
    					descriptionView.setText(trackInfoDescription);
    					descriptionView.setVisibility(View.VISIBLE);
    					final ScrollView scrollView = (ScrollView)
    							trackInfoView.findViewById(R.id.scrollview);
    					if (scrollView != null) {
    						scrollView.post(new Audio122815ScrollRunnable(this, scrollView));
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
    				if (descriptionView != null) {
    					descriptionView.setVisibility(View.GONE);
    				}
    			}

			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = pendingTrackItem;
    		if (audioItem != null) {
    			if (audioItem.getTrackType().isLiveStream()) {
                	// Fetch stream metadata.
                    if (hasNewMetadata(audioItem.getUri())) {
                    	pendingTrackItem = audioItem;
                    	StreamMetadataCallback callback = new StreamMetadataCallback(this, audioItem);
                        // Create new task for each call.
                        MetadataFetchTask fetcher = new MetadataFetchTask(callback);
                    	pendingMetadataTask = fetcher;
                    	fetcher.execute(audioItem.getUri());
                    }
                    else {
                    	showTrackInfo(audioItem, StreamMetadata.empty());
                    }
    			}
    			else {
    				// Extract local track info.
    				pendingTrackItem = audioItem;
                	LocalMetadataCallback callback = new LocalMetadataCallback(this, audioItem);
            		if (audioItem.isAsset()) {
                        // Create new task for each call.
                		AssetInfoTask fetcher = new AssetInfoTask(callback);
                    	pendingMetadataTask = fetcher;
                    	try {
                    		String uri = audioItem.getUri();
                    		String folder = (playlist != null) ? playlist.getFolder() : null;
                    		if ((folder != null) && ! "".equals(folder)) {
                    			// Asset paths are relative to the playlist folder when it is set;
                    			// for example, folder "a" and uri "b.mp3" open "a/b.mp3".
                    			uri = folder + "/" + uri;
                    		}
	                		fetcher.execute(getAssets().openFd(uri));
	                	} catch (IOException ex) {
	                    	ex.printStackTrace();
	                    	pendingMetadataTask = null;
	                    	pendingTrackItem = null;
	                    	if (handler != null) {
	                    		handler.post(new MetadataErrorRunnable(this, audioItem));
	                    	}
	                	}
                	}
                	else {
                        // Create new task for each call.
                		RemoteMetadataTask fetcher = new RemoteMetadataTask(callback);
                    	pendingMetadataTask = fetcher;
                    	fetcher.execute(audioItem.getUri());
                	}
                }
    		}
    		else {
    			// No audio item. Show empty track info.
            	if (handler != null) {
            		// Without a pending item the dialog is filled with empty track info.
            		handler.post(new EmptyTrackInfoRunnable(this));
            	}
    		}
		}
	}

    /**
     * Checks the submenu entries that match the stored shuffle and repeat preferences each time
     * the menu is shown.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
    	if (modeItem != null) {
    		SubMenu subMenu = modeItem.getSubMenu();
    		if (subMenu != null) {
        		int itemId = R.id.shuffle_mode_on;
    			if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
        			itemId = R.id.shuffle_mode_off;
    			}
        		MenuItem modeTypeItem = subMenu.findItem(itemId);
        		if (modeTypeItem != null) {
        			modeTypeItem.setChecked(true);
        		}
    		}
    	}
    	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    	if (repeatItem != null) {
    		SubMenu subMenu = repeatItem.getSubMenu();
    		if (subMenu != null) {
        		int itemId;
        		RepeatMode repeatMode = getRepeatMode();
        		switch (repeatMode) {
    				case OFF:
        				itemId = R.id.repeat_mode_off;
        				break;
        			case ONE_TRACK:
        				itemId = R.id.repeat_mode_single;
        				break;
        			case ALL_TRACKS:
        				itemId = R.id.repeat_mode_all;
        				break;
        			default:
        				itemId = R.id.repeat_mode_off;
        				break;
    			}
        		MenuItem repeatTypeItem = subMenu.findItem(itemId);
        		if (repeatTypeItem != null) {
        			repeatTypeItem.setChecked(true);
        		}
    		}
    	}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, a restart re-syncs with the manager: an EXPANDED status expands
	 * again, and SAVED reloads with a 24-hour maximum age.
	 */
	@Override
    protected void onRestart() {
    	super.onRestart();
    	if (playlistExpandable) {
    		LifecycleHelper.onRestart();
    		PlaylistStatus status = Audio122815_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(86400000L);
    		}
    	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it once the list view is in place.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore list state.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

	/**
	 * Marks the instance as retained across a configuration change; onPause clears the mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
	    retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the info dialog contents and scroll offset, the pending fetch
	 * item, the menu flags and the title. onCreate and onRestoreInstanceState read the same keys
	 * back, so key names must stay in step.
	 */
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
        	View sv = trackInfoView.findViewById(R.id.scrollview);
        	if (sv != null) {
        		trackInfoScrollY = sv.getScrollY();
        		savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressRequested);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

	/**
	 * Binds the player service unless it is bound or a bind was already requested, binds the cache
	 * service, and registers each of the four receivers that is not yet registered; onStop undoes
	 * all of it. The cache receiver gets the activity through a field instead of a constructor.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType =
				PodcastPreferences.getPlayerType(this);
		if (! serviceBound  &&  ! bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START",
	            	null, this, AudioService.class);
			intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (! playerConnected) {
			playerConnected = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Start listening for player notifications.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
	    			"com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
	    	intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
	    	intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio122815$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, intentFilter);
	    	}
		}
		
		// Listen for ringtone set notifications.
		if (setRingtoneReceiver == null) {
	    	IntentFilter intentFilter = new IntentFilter(
	    			"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio122815$SetRingtoneReceiver(this);
	    	if (setRingtoneReceiver != null) {
	    		registerReceiver(setRingtoneReceiver, intentFilter);
	    	}
		}
		
		
		// Listen for playlist manager notifications.
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
			        "com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver =
			        new Audio122815$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
			    registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// Listen for cache service notifications.
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
			        "com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio122815$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}
		
		// Syncs the seek bar now; with no service yet it is disabled until a later call.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless a save is running, cancels the cache sync task, unbinds
	 * the services that are bound and unregisters the receivers. It then drops the cached title
	 * view and seek bar so setTrackTitle and updateSeekBar look them up again, and hides the
	 * refresh progress.
	 */
	@Override
	protected void onStop() {
		super.onStop();
    	if (playlistExpandable && ! Audio122815_PlaylistManager.isSaving(this)) {
    		savePlaylist();
    	}
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (playerConnected) {
            unbindService(cacheConnection);
            playerConnected = false;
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
    	hideExpandProgress();

        LifecycleHelper.onStop(this);
	}

    @Override
    protected void onUserLeaveHint() {
    }

	/**
	 * Puts playlist in the manager's static slot and starts a SAVE to the same JSON file that
	 * loadPlaylist reads.
	 */
	final void savePlaylist() {
    	Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122815.PlaylistManager.action.SAVE",
                null, this, Audio122815_PlaylistManager.class);
    	intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122815_playlist.json");
    	Audio122815_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}

    // Hand the new playlist to the player service, keeping its current track.
    void syncServicePlaylist(Playlist newPlaylist) {
    	// Does nothing without a service or a new list.
    	if ((audioService != null) && (newPlaylist != null)) {
    		Playlist servicePlaylist = audioService.getPlaylist();
    		if (servicePlaylist != null) {
    			Playlist.prepareComparison();
    			// When the service holds a list other than this activity's own instance, and that
    			// list is not the same playlist as the new one, the service keeps its list untouched.
    			if (! servicePlaylist.equals(playlist)) {
    				if (! servicePlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				// The service's index is kept only if its item is still the service's current
    				// item. Otherwise the current item is looked up in the new list, first by item
    				// and then by URI. Example: service index 3 no longer holds the playing item,
    				// which sits at 5 in the new list, so the new list's index becomes 5.
    				int trackNum = servicePlaylist.getCurrentIndex();
    				if ((trackNum == -1) ||
    						! AudioItem.isSameItem(servicePlaylist.getItem(trackNum),
    								audioService.getCurrentItem())) {
    					AudioItem currentAudioItem = audioService.getCurrentItem();
    					if (currentAudioItem != null) {
    						trackNum = newPlaylist.indexOf(currentAudioItem);
    						if (trackNum == -1) {
    							trackNum = newPlaylist.indexOfUri(currentAudioItem.getUri());
    						}
    					}
    					else {
    						trackNum = -1;
    					}
    				}
    				// An index of -1 or one outside the new list leaves the new list's own current
    				// index unchanged.
    				if (newPlaylist.isValidIndex(trackNum)) {
    					newPlaylist.setCurrentIndex(trackNum);
    				}
    			}
    			// This also runs when the service holds the activity's own list object, so the new
    			// list always takes the service's state when the service has a list.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		// A service with no list receives the new one directly.
    		audioService.setPlaylist(newPlaylist);
    		audioService.notifyPlaylistChanged();
    	}
    }

    /**
     * Redraws both indicators from the stored preferences.
     */
    void updateModeIndicators() {
    	updateShuffleIndicator(getPlaylistMode());
    	updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Needs the cached current-time view: before setCurrentTime has found it this does nothing.
     * Otherwise it stops the blink and forces the time visible, so it does not stay hidden
     * mid-blink.
     */
    void stopBlinking() {
    	if ((timeBlinker != null) && (currentTimeView != null)) {
    		timeBlinker.stop();
    		currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    void startBlinking() {
    	if (timeBlinker != null) {
    		timeBlinker.start();
    	}
    }

    /**
     * Zeroes the seek bar and shows 0:00, looking the bar up if it is not cached.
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

    /**
     * Shows an indeterminate spinner in the refresh item, or records the request for
     * onCreateOptionsMenu while that item does not exist.
     */
    private void showExpandProgress() {
    	if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressRequested = false;
    	}
    	else {
    		progressRequested = true;
    	}
    }

    /**
     * Removes the spinner and also drops any request still waiting for the menu.
     */
    final void hideExpandProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
		progressRequested = false;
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

}
