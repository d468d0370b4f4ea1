/*
 * Shows one fixed playlist and drives playback through AudioService. onCreate either builds the
 * list directly or asks Audio122783_PlaylistManager to load or expand it, with the result
 * delivered to PlaylistManagerReceiver. onStart binds the player and cache services and registers
 * four receivers, and onStop saves, unbinds and unregisters them. Clicks, context entries and
 * options send intents to the service, broadcasts from it update the seek bar, buttons and title,
 * and shuffle and repeat modes live in shared preferences and are pushed to both the local and the
 * service playlist.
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
 * The list screen for one fixed playlist. It binds to AudioService for playback and listens for
 * broadcasts from the player, the ringtone service and the playlist manager. Track-info dialog
 * state is carried across recreation through the saved bundle.
 */
public class Audio122783 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlayEnabled = true;
	
	/**
	 * Name given to every playlist this screen builds: the static one in onCreate and the one
	 * handed to the playlist manager in expandPlaylist.
	 */
	private static final String PLAYLIST_NAME = "Audio122783/playlist_580638_499528_122783";
	/**
	 * File the playlist manager loads from and saves to. loadPlaylist, expandPlaylist and
	 * savePlaylist must all pass this same name.
	 */
	private static final String SAVED_PLAYLIST_FILE = "Audio122783_playlist.json";
	
	/**
	 * Ids for showDialog; onCreateDialog reserves 0 for the about dialog, so these must differ
	 * from 0 and from each other.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	private static HomeUpHelper themeHelper = new HomeUpHelper();
	
	/**
	 * Inflated once in onCreateDialog; onPrepareDialog fills its children and onSaveInstanceState
	 * reads the scroll offset from it.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info text, written in onSaveInstanceState while the dialog shows
	 * and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * True while the track-info dialog is meant to show filled fields. onPrepareDialog applies the
	 * fields only when it is set, and onCreate uses it to pass a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Track-info fields shown by the dialog; applyMetadata fills them, and the bundle carries them
	 * across recreation so a reopened dialog shows the same text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Null until the player connection reports and again after onDestroy. onStop unbinds but keeps
	 * the reference, so callers check for null before use.
	 */
	AudioService audioService;
	
	/**
	 * Each receiver is non-null exactly while it is registered.
	 */
	private Audio122783$SetRingtoneReceiver ringtoneReceiver;
	private Audio122783$PlaylistManagerReceiver playlistReceiver;
	private Audio122783$AudioServiceReceiver audioReceiver;
	private Audio122783$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The list the adapter shows. PlaylistManagerReceiver replaces it when a list arrives, so code
	 * reads the field each time instead of keeping a copy.
	 */
	Playlist playlist;
	/**
	 * List-view scroll state from the bundle, applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * Whether the track arrays need the playlist manager. It chooses between the direct build and
	 * load or expand in onCreate, and makes onStop save the list.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh start; refreshList clears it once the playlist and the service both
	 * exist.
	 */
	boolean needsSync;
	/**
	 * Index handed to ActionBarHelper. -1 means not yet resolved, so onCreate fetches it only in
	 * that case.
	 */
	int activeIndex = -1;
	
	/**
	 * The refresh menu item, or null when the menu has none; the spinner is shown by replacing its
	 * action view.
	 */
	private MenuItem refreshItem;
	private PlayerType streamType = PlayerType.STREAM;
	private boolean retainingConfig;
	private Toast toast = null;
	private boolean startProgress;
	/**
	 * Whether the menu offers refresh; onCreateOptionsMenu removes the item when it is false.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to list-view positions to turn them into playlist indexes, in the context menu and in
	 * item clicks.
	 */
	private int listOffset;

	/**
	 * Shared with the blink runnable and the service receiver; setCurrentTime looks it up on first
	 * use.
	 */
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	
	/**
	 * Last text given to setTrackTitle. It is saved in the bundle and compared with the no_track
	 * placeholder by the service receiver.
	 */
	String statusText;
	/**
	 * Set by the player connection; onStop unbinds the player only while it is true.
	 */
	boolean bound = false;
	/**
	 * Set as soon as bindService is called, so onStart does not bind a second time before the
	 * connection sets bound. It is cleared together with bound in onStop.
	 */
	private boolean bindRequested = false;
	/**
	 * Set when the cache bind is requested and cleared when onStop unbinds, so each start binds
	 * the cache service once.
	 */
	private boolean cacheBindRequested = false;
	/**
	 * These switches are private and never reassigned here, so every menu entry they guard is
	 * always offered.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Visibility the blink runnable applies next; it flips on each run.
	 */
	boolean blinkVisible = false;
	
	/**
	 * Created on the thread that builds the activity, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	
	private int rotation = -1;
	
	/**
	 * Used by bindService in onStart and playTrack and by unbindService in onStop; the same object
	 * must go to both.
	 */
	private ServiceConnection playerConnection = new Audio122783PlayerConnection(this);
	
	private ServiceConnection managerConnection = new Audio122783CacheConnection(this);

	SeekBar seekBar;
	/**
	 * Started when the player is paused and stopped by the receivers in the other states.
	 */
	ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122783BlinkRunnable(this));
	
	/**
	 * Posted one second ahead by updateSeekBar while the service plays.
	 */
	Runnable seekUpdater = new Audio122783SeekUpdateRunnable(this);
	
	/**
	 * Null until the cache connection reports. Until then, cache entries fall back to intents or
	 * do nothing, and isTrackCached returns false.
	 */
	AudioCacheService cacheService;
	
	/**
	 * The running track-info lookup, kept so onDestroy can cancel it; postMetadata and the asset
	 * error path clear it.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Holds the running cache sync task; syncCache cancels and replaces it, and onStop cancels it.
	 */
	private Audio122783CacheSyncTask trackInfoLoader;
	/**
	 * Item whose track info is being fetched; saved in the bundle so a recreated screen knows a
	 * lookup was running.
	 */
	AudioItem pendingItem;
	/**
	 * Compared with a stream uri in isDifferentTrack. When they are equal, no metadata fetch is
	 * made and empty metadata is shown. The value is kept in the saved instance state.
	 */
	volatile String lastBadHtml;
	boolean playerAttached;
	TrackInfoTask pendingOperation;
	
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
	 * Routes the control buttons and indicator boxes by view id. Play, pause and stop go to the
	 * service only while it is bound. Prev and next go to it while it holds this playlist, and
	 * otherwise only move the local current index.
	 */
	@Override
	public void onClick(View v) {
		if (null == v) {
			return;
		}
		
		int id = v.getId();
		
		if (id == R.id.play) {
			if (audioService != null) {
				// The service gets this playlist before the start intent, so the TRACK_INDEX extra
				// refers to it.
				audioService.setPlaylist(playlist);
				int trackIndex = 0;
				audioService.notifyPlaylistChanged();
				// The intent names the running service's own class and its play action.
				Intent startIntent =
						new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				
				if (playlist != null) {
					// Play starts from the playlist's current index, or from 0 when there is no
					// playlist.
					trackIndex = playlist.getCurrentIndex();
				} else {
					trackIndex = 0;
				}
				
				startIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", trackIndex);
				// PLAYER_TYPE 0 is the same value onStart binds with.
				startIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
				startService(startIntent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent =
						new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent =
						new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingThisPlaylist()) {
				Intent prevIntent =
					new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(prevIntent);
			} else {
				// Without the service on this list, only the highlighted row moves; nothing starts
				// playing.
				if (playlist != null) {
					playlist.moveToPrevious();
					@SuppressWarnings("unchecked")
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (null != adapter) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingThisPlaylist()) {
				Intent nextIntent =
					new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(nextIntent);
			} else {
			  	if (playlist != null) {
			   		playlist.moveToNext(AdvanceMode.MANUAL);
			   		@SuppressWarnings("unchecked")
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
			   		if (null != adapter) {
			    		adapter.notifyDataSetChanged();
			   		}
			  	} else {
			   		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			  	}
			}
		} else if (id == R.id.indicator_shuffle_box) {
     		// Toggle. Any mode other than SEQUENTIAL counts as on, so a press turns shuffle off.
     		if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
      			setShuffleMode(PlayOrder.SHUFFLE,
      				getString(R.string.audio_shuffle_is_on));
     		} else {
      			setShuffleMode(PlayOrder.SEQUENTIAL,
      				getString(R.string.audio_shuffle_is_off));
     		}
   		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();
			
			// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
			switch (mode) {
			case OFF:
	      		setRepeatMode(RepeatMode.ONE_TRACK,
	      			getString(R.string.repeating_current_song));
				break;
				
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS,
					getString(R.string.repeating_all_songs));
				break;
				
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF,
					getString(R.string.repeat_is_off));
				break;
					
			default:
				break;
			}
		}
	}

	/**
	 * Each context entry carries the row position as item id and the action as group id, as added
	 * in onCreateContextMenu. Group 6 opens the track-info progress dialog, 1 to 4 set a sound or
	 * share, and 11 to 13 and 19 manage the cache. Groups 14 and 15 play, and 16 to 18 act on the
	 * current track.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		Intent shareIntent = null;
   		AudioItem selectedItem = null;
   		String shareMessage = "";
   		int position = -1;
   		int offset = -1;
   		
		switch (item.getItemId()) {
   		// Id -1 carries no position, so it goes straight to the superclass.
   		case -1:
   			handled = super.onContextItemSelected(item);
   			break;
   			
   		default:
   			// Playlist index = listOffset + item id. For example, row 3 with an offset of 0 gives
   			// index 3.
   			offset = item.getItemId();
   			position = listOffset + offset;
   			
   			switch (item.getGroupId()) {
   			case 1:
   				// setAsSound itself checks storage, the item and phone support, and reports each
   				// failure as a toast.
   				if (ringtoneEnabled) {
   					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
   				}
   				
   				// Reported as handled even when the feature flag is off, so the superclass never
   				// sees these groups.
   				handled = true;
   				break;
   				
   			case 2:
   				if (notificationEnabled) {
   					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
   				}
   				
   				handled = true;
   				break;
   				
   			case 3:
   				if (alarmEnabled) {
   					setAsSound(position, RingtoneManager.TYPE_ALARM);
   				}
   				
   				handled = true;
   				break;
   				
   			case 4:
   				if (shareEnabled) {
   					if (playlist != null) {
   						selectedItem = playlist.getItem(position);
   						if (selectedItem != null) {
   							shareMessage = getTrackDescription(selectedItem);
   							if (shareMessage.length() == 0) {
   								shareMessage = getString(R.string.listening_to,
   									ActionBarHelper.getTitle(this, this.activeIndex));
   							}
   							
   							// A plain-text ACTION_SEND lets the user pick any app that accepts
   							// shared text.
   							shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
   							shareIntent.setType("text/plain");
   							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
   								shareMessage);
   						} else {
   							Toast.makeText(this, R.string.error_could_not_get_selected_item,
   								Toast.LENGTH_LONG).show();
   						}
   					} else {
   						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
   					}
   					
   					if (shareIntent != null) {
   						startActivity(shareIntent);
   					}
   				}
				
   				handled = true;
   				break;
   				
   			case 6:
   				selectedItem = null;
   				if (playlist != null) {
   					selectedItem = playlist.getItem(position);
   					if (selectedItem != null) {
   	    				selectedItem.getTrackType().isLiveStream();
   	    				
   	    				// Kept so the progress dialog's onPrepareDialog knows which item to look
   	    				// up. It is also saved if the activity is recreated in the meantime.
   	    				pendingItem = selectedItem;
   	    				showDialog(GETTING_TRACK_INFO_DIALOG);
   					}
   				}
   				
   				handled = true;
   				break;
   				
   			case 11:
   				selectedItem = null;
   				if (playlist != null) {
   					selectedItem = playlist.getItem(position);
   					// Downloads apply only to downloadable, non-live items. Without a bound cache
   					// service, the request is sent to the service as an intent. Groups 11 and 12
   					// differ only in the autoplay flag.
   					if (selectedItem != null && selectedItem.isCacheable()) {
   						if (!selectedItem.getTrackType().isLiveStream()) {
   							if (cacheService != null) {
   								cacheService.downloadAudio(selectedItem.getUri(), false, true);
   							} else {
   								Intent downloadIntent = new Intent(
   									"com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD",
   							    	null, getApplicationContext(),
   							    	AudioCacheService.class);
   								downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI",
   									selectedItem.getUri());
   								// AudioCacheServiceReceiver plays the track by uri when DOWNLOADED
   								// or ALREADY_IN_CACHE arrives with this extra set.
   								downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY",
   									true);
   								startService(downloadIntent);
   							}
   						}
   					}
   				}
   				
   				handled = true;
   				break;
   				
   			case 12:
   				selectedItem = null;
   				if (playlist != null) {
   					selectedItem = playlist.getItem(position);
   					if (selectedItem != null && selectedItem.isCacheable()) {
   						if (!selectedItem.getTrackType().isLiveStream()) {
   							if (cacheService != null) {
   								cacheService.downloadAudio(selectedItem.getUri(), false, false);
   							} else {
   								Intent downloadIntent = new Intent(
   									"com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD",
   							    	null, getApplicationContext(),
   							    	AudioCacheService.class);
   								downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI",
   									selectedItem.getUri());
   								downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY",
   									false);
   								startService(downloadIntent);
   							}
   						}
   					}
   				}
   				
   				handled = true;
   				break;
   				
   			case 13:
   				selectedItem = null;
   				// Cancelling needs the bound service; unlike download and delete, there is no
   				// intent fallback.
   				if (playlist != null && cacheService != null) {
   					selectedItem = playlist.getItem(position);
   					if (selectedItem != null) {
   						cacheService.cancelDownload(selectedItem.getUri());
   					}
   				}
   				
   				handled = true;
   				break;
   				
   			case 14:
   				// Groups 14 and 15 both play the track at position; only 14 is added by
   				// onCreateContextMenu.
   				playTrack(position);
   				
   				handled = true;
   				break;
   				
   			case 15:
   				playTrack(position);
   				
   				handled = true;
   				break;
   				
   			case 16:
   				if (audioService != null) {
	   				if (playlist != null) {
	   					boolean resetPosition = false;
	   					
	   					// Acts only when the service holds this same playlist and this position is
	   					// its current index. Otherwise nothing is sent.
	   					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
	   						if (playlist.isCurrentIndex(position)) {
	   							resetPosition = true;
	   						}
	   					}
	   					
	   					if (resetPosition) {
	   						audioService.notifyPlaylistChanged();
	   						audioService.setAutoPlay(false);
	   						Intent pauseIntent =
	   								new Intent(audioService.getPauseAction(), null, this,
	   								audioService.getClass());
	   						startService(pauseIntent);
	   					}
	   				}
   				}
   				
   				handled = true;
   				break;
   				
   			case 17:
   				if (audioService != null) {
   					if (playlist != null) {
   						boolean resetPosition = false;
   						
   						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
   							if (playlist.isCurrentIndex(position)) {
   								resetPosition = true;
   							}
   						}
   						
   						if (resetPosition) {
   							audioService.notifyPlaylistChanged();
   							audioService.setAutoPlay(false);
   							Intent stopIntent =
   									new Intent(audioService.getStopAction(), null, this,
   									audioService.getClass());
   							startService(stopIntent);
   						}
   					}
   				}
   				
   				handled = true;
   				break;
   				
   			case 18:
   				if (audioService != null) {
   					boolean update = false;
   					
   					if (playlist != null) {
   						boolean reset = false;
	   					
   						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
   							if (playlist.isCurrentIndex(position)) {
   								reset = true;
   							}
   						}
   						
	   					// For the current track, the player also seeks to 0. Other tracks only
	   					// have their saved position reset, and that needs the cache service.
	   					if (reset) {
	   						audioService.notifyPlaylistChanged();
	   						audioService.setAutoPlay(false);
	   						// For example, with the service playing this list at index 5, start
	   						// over on row 5 seeks to 0; on row 2 only the stored progress of track
	   						// 2 is reset.
	   						audioService.seekTo(0);
	   						if (cacheService != null) {
	   							cacheService.setProgress(playlist.getItemUri(position), 0);
	   						}
	   						update = true;
	   					} else {
	   						if (cacheService != null) {
	   							cacheService.setProgress(playlist.getItemUri(position), 0);
	   							update = true;
	   						}
	   					}
   					}
   					
   					// The list is redrawn only when a position was actually reset.
   					if (update) {
	   					@SuppressWarnings("unchecked")
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
	   					if (null != adapter) {
	    					adapter.notifyDataSetChanged();
	   					}
   					}
   				}
   				
   				handled = true;
   				break;
   				
   			case 19:
   				selectedItem = null;
   				if (playlist != null) {
   					selectedItem = playlist.getItem(position);
   					if (selectedItem != null) {
   						if (cacheService != null) {
   							// Deleting works either way, like downloads: directly through the
   							// bound service, or by an intent that starts it.
   							cacheService.deleteAudio(selectedItem.getUri());
   						} else {
   							Intent deleteIntent = new Intent(
   								"com.CyleRia.RashidElMajid.AudioCache.action.DELETE",
   						    	null, getApplicationContext(),
   						    	AudioCacheService.class);
   							deleteIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI",
   								selectedItem.getUri());
   							startService(deleteIntent);
   						}
   					}
   				}
   				
   				handled = true;
   				break;
   				
   			default:
   				// Unknown groups go to the superclass, which decides handled.
   				handled = super.onContextItemSelected(item);
   				break;
   			}   		
		}
		
		return handled;
	}

	/**
	 * Builds the screen in this order: layout and controls, action bar, restored dialog state,
	 * then the playlist. The playlist step comes last because refreshList and the load max age
	 * depend on needsSync and on the track-info flags restored above.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls are inflated into the stub's place. A stub can be inflated only once, which
		// holds here since this runs while the layout is first built.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated root keeps the id from its own layout file.
			stub.setInflatedId(View.NO_ID + 0);
			View stubView = stub.inflate();
			
			if (null == stubView) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)
					stubView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// If parsing fails, the title keeps its default colour.
						trackTitleView.setTextColor(
    					ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		
		// The buttons are cached in fields. updatePlayPauseButtons looks them up again while they
		// are still null.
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

		// Prev and next are not cached, since only onClick needs their ids.
		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		
		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		
    	View box = findViewById(R.id.indicator_shuffle_box);
    	if (box != null) {
     		box.setOnClickListener(this);
    	}
    	
    	box = findViewById(R.id.indicator_repeat_box);
    	if (box != null) {
     		box.setOnClickListener(this);
    	}
    	
    	if (this.activeIndex == -1) {
			this.activeIndex = ActionBarHelper.getThemeId(this);
    	}
    	
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
				themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.activeIndex);
		}
		
   		ListView listView = getListView();
   		// Long presses on rows then open onCreateContextMenu.
   		registerForContextMenu(listView);
   		
   		backgroundImage = (ImageView) findViewById(R.id.background_image);
   		if (backgroundImage != null) {
   			ImageLoader.loadImage(backgroundImage, getResources(),
   				R.drawable.audio122783_background_image);
   		}
   		
   		// True when a track-info lookup or the track-info dialog was active before recreation. In
   		// that case the saved playlist is requested with a max age of 0.
   		boolean restoreInfo = false;
   		
   		if (savedInstanceState != null) {
   			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
   			// The key LastBad7Html must match the one onSaveInstanceState writes.
   			lastBadHtml = savedInstanceState.getString("LastBad7Html");

   			String temp = "got mLastBad7Html: " + lastBadHtml;
   			
   			// Non-null only if a lookup was running when the state was saved; the item is
   			// restored, but no task is started here.
   			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
   			
   			if (pendingItem != null) {
   				restoreInfo = true;
   			} else {
   				restoreInfo = showingTrackInfo;
   			}
   			
   			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt(
				"TrackInfoScrollY", 0);
			
			// setTrackTitle stores the text in statusText again and shows it once the title view
			// is found.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			startProgress = savedInstanceState.getBoolean(
				"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			
		} else {
			restoreInfo = false;
		}
   		
		// Only a fresh start syncs with the player. refreshList may then resume or autostart
		// playback once; a recreated activity must not restart it.
		needsSync = savedInstanceState == null;
		
		// If the manager is already loading, its broadcast will deliver the playlist. Only the
		// refresh flag and the spinner are restored here.
		if (!Audio122783_PlaylistManager.isLoading(this)) {
			// Decided from the track type and file arrays rather than from saved state.
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio122783_track_types, R.array.Audio122783_track_files);
	   		
			if (playlistExpandable) {
    			needRefreshAction = true;
    			// Max age passed to the manager: 86400000 ms is 24 hours. It drops to 0 while
    			// track info is being restored.
    			long maxAge = 86400000L;
    			if (showingTrackInfo || restoreInfo) {
    				maxAge = 0;
    			}
    			
    			loadPlaylist(maxAge);
	   		} else {
    			// A non-expandable playlist is built at once from the resource arrays and shown
    			// without the manager.
    			playlist = new PlaylistBuilder(this).setId(PLAYLIST_NAME).setTracks(this,
    				R.array.Audio122783_track_files,
    				R.array.Audio122783_track_titles,
    				R.array.Audio122783_track_descriptions,
    				R.array.Audio122783_track_types).setSource(
    				PlaylistSource.AUTOMATIC).setPlayOrder(
    				getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(
    				this.getClass().getName()).build();
    			// The adapter is created here the first time; needsSync may also start playback if
    			// the service is already connected.
    			refreshList(listView);
	   		}
		} else {
			// A recreated screen keeps playlistExpandable and needRefreshAction from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio122783_track_types, R.array.Audio122783_track_files);
				// On a fresh start during a load, the refresh action is offered only for an
				// expandable list.
				needRefreshAction = playlistExpandable;
			}
			
			// A load that is not an expansion shows no spinner.
			if (Audio122783_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}
		
		// Hardware volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout)
			findViewById(R.id.contentLayout));
		
        WindowHelper.setup(this);
		
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {
        	// Rotation stays -1 when no display is available.
        	rotation = display.getRotation();
        }
	}
	
	/**
	 * Adds one entry per available action for the long-pressed row, with the action as group id.
	 * For example, row 5 with listOffset 0 checks playlist index 5 and adds every entry with item
	 * id 5.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		String headerTitle;
		int position = -1;
		
		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries carry info.position, not the playlist index, so onContextItemSelected adds
		// listOffset itself.
		position = info.position + listOffset;
		// An invalid position gets no header and no entries.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
		
			if (selectedItem != null) {
				headerTitle = selectedItem.getTitle();
				menu.setHeaderTitle(headerTitle);
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				headerTitle = getString(R.string.audio_context_menu_title);
				menu.setHeaderTitle(headerTitle);
			}
			
			// The ringtone entry appears only when isPhoneSupported is true. A missing
			// TelephonyManager also counts as supported.
			if (ringtoneEnabled && isPhoneSupported()) {
				menu.add(1, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
			}
			// Download entries need a cacheable item; delete also needs the file on disk, and
			// cancel needs a download in progress.
			if (selectedItem != null && selectedItem.isCacheable()) {
				menu.add(11, info.position, 0,
					R.string.audio_context_menu_cache_listen);
				menu.add(12, info.position, 0,
					R.string.audio_context_menu_cache_save);
				if (isTrackCached(selectedItem.getUri())) {
					menu.add(19, info.position, 0,
						R.string.audio_context_menu_cache_delete);
				}
				if (cacheService != null
						&& cacheService.getStatus(selectedItem.getUri()) == CacheState.DOWNLOADING) {
					menu.add(13, info.position, 0,
						R.string.audio_context_menu_cancel_download);
				}
			}
			// Play is offered for every valid position.
			menu.add(14, info.position, 0,
				R.string.audio_context_menu_play);
			// Pause, stop and start over act only on the track the service plays from this list.
			if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position)) {
				menu.add(16, info.position, 0,
					R.string.audio_context_menu_pause);
				menu.add(17, info.position, 0,
					R.string.audio_context_menu_stop);
				menu.add(18, info.position, 0,
					R.string.audio_context_menu_start_over);
			}
		}
	}
	
	/**
	 * Managed dialogs are created once per id and reused, so content that changes between showings
	 * is applied in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		Dialog dialog;
		
		switch (id) {
		
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater =
					LayoutInflater.from(this);

			// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
			// children.
			trackInfoView =
					inflater.inflate(
							R.layout.audio_track_info,
							null);
			
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new Audio122783OkClickListener(this));
			builder.setOnCancelListener(new Audio122783DialogCancelListener(this));

			dialog = builder.create();
			break;
			
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(getString(R.string.getting_track_info));
			// Indeterminate: the dialog shows a spinner with no percentage.
			progressDlg.setIndeterminate(true);
			progressDlg.setOnCancelListener(new Audio122783ProgressCancelListener(this));
			dialog = progressDlg;
			break;
			
		// Id 0 is the about dialog.
		case 0:
			dialog = AboutDialogFactory.createDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return (dialog);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();

		mi.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
			 	ShareActionProvider provider = (ShareActionProvider)
			 			item.getActionProvider();
			 	if (provider != null) {
			 		provider.setShareHistoryFileName("share_history.xml");
			 		// The share intent is built when the menu is created, so it describes the
			 		// track at that moment.
			 		provider.setShareIntent(createShareIntent());
			 	}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Default items are inflated after this screen's items, so they follow them in the menu.
		mi.inflate(R.menu.default_options_menu, menu);
		
		boolean showRefreshAction = needRefreshAction;
		// refreshItem is remembered so the spinner can replace it. A spinner requested before the
		// menu existed (startProgress) is shown now.
		if (showRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgress) {
				showProgressSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Releases what the screen still holds: the lookup task, its item, the service reference and
	 * the background image.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		AudioService doomedService = audioService;
		
		if (pendingTask != null) {
			// A running track-info task is cancelled and dropped, together with its item.
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		pendingItem = null;
		// Receivers and bindings are released in onStop, so only the reference is dropped here.
		audioService = null;
		
		if (backgroundImage != null) {
			// Both drawables are detached so the view no longer references the background image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Adapter position plus listOffset gives the playlist index. Negative results are ignored.
		int index = position + listOffset;
		
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * This screen's entries are tried first; anything left unhandled goes to ActionBarHelper and
	 * then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent =
						new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			
			handled = true;
			break;
			
		case R.id.refresh:
			// The scroll position is saved before expanding, so refreshList can restore it when
			// the new list arrives.
			saveListState();
			expandPlaylist();
			
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			
			handled = true;
			break;
			
		// The shuffle entries leave handled false, so they still reach ActionBarHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
			
		// The repeat entries count as handled only when a playlist exists.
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
				if (currentService != null && playlist.isSamePlaylist(currentService.getPlaylist()) && currentService.getPlaylist().getCurrentIndex() != -1) {
					// The service's current index becomes a list position by subtracting
					// listOffset; for example, index 7 with an offset of 0 selects row 7.
					getListView().setSelection(currentService.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			
			// Reached when there is no playlist, no service, another playlist in the service, or
			// no current index.
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			
			handled = true;
			break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return (handled);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		// The scroll position is written to preferences on every pause; refreshList reads it back.
		saveListState();
		
		retainingConfig = false;
	}

	/**
	 * For the info dialog, fills the title and shows or hides each of the five detail sections.
	 * For the progress dialog, starts the lookup for pendingItem: stream metadata for live
	 * streams, asset info for assets and remote metadata otherwise, each with a callback bound to
	 * this activity and the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {
			// The fields are applied only while showingTrackInfo is set; otherwise the dialog
			// keeps its previous content.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView) trackInfoView.findViewById(
					R.id.title_text);
				
				if (tv != null) {
					// An empty title falls back to a placeholder, while the other empty fields are
					// hidden instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Each section has a heading, a divider line and a text, which are shown or hidden
				// together.
				View headerView = trackInfoView.findViewById(
					R.id.artist_heading);
				
				View headerLine = trackInfoView.findViewById(
					R.id.artist_line);
				
				tv = (TextView) trackInfoView.findViewById(
					R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				headerView = trackInfoView.findViewById(
					R.id.album_heading);
				
				headerLine = trackInfoView.findViewById(
					R.id.album_line);
				
				tv = (TextView) trackInfoView.findViewById(
					R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				headerView = trackInfoView.findViewById(
					R.id.year_heading);
				
				headerLine = trackInfoView.findViewById(
					R.id.year_line);
				
				tv = (TextView) trackInfoView.findViewById(
					R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				headerView = trackInfoView.findViewById(
					R.id.shoutcast_heading);
				
				headerLine = trackInfoView.findViewById(
					R.id.shoutcast_line);
				
				tv = (TextView) trackInfoView.findViewById(
					R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				headerView = trackInfoView.findViewById(
					R.id.description_heading);
				
				headerLine = trackInfoView.findViewById(
					R.id.description_line);
				
				tv = (TextView) trackInfoView.findViewById(
					R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (null != sv) {
							// The scroll runnable is posted so it runs after the view has laid out
							// the new description.
							sv.post(new Audio122783ScrollRunnable(this, sv));
						}
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (headerLine != null) {
						headerLine.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			String path;
			String filename;
			String dirname;
			AudioItem item = pendingItem;
			
			if (item != null) {
				// A live stream gets a metadata fetch unless its uri equals lastBadHtml. In that
				// case empty metadata is posted at once.
				if (item.getTrackType().isLiveStream()) {
					if (isDifferentTrack(item.getUri())) {
						pendingItem = item;
						
						Audio122783StreamInfoCallback callback = new Audio122783StreamInfoCallback(this,
							item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						// Stored so onDestroy can cancel it.
						pendingTask = task;
						
						path = item.getUri();
						
						task.execute(new String[] { path });
					} else {
						// postMetadata clears the pending task and item, so nothing remains to be
						// saved.
						postMetadata(item,
							StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					
					Audio122783LoadCallback callback = new Audio122783LoadCallback(this,
						item);
					
					// Assets are opened under the playlist folder when one is set. For example,
					// folder "audio" and file "a.mp3" open "audio/a.mp3".
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						pendingTask = task;
						try {
							filename = item.getUri();
							dirname = playlist != null ? playlist.getFolder() : null;
							
							if (dirname != null && !"".equals(dirname)) {
								// Prepend asset path with directory from
								// audio list
								filename = dirname + "/" + filename;
							}
							
							// openFd throws an IOException for a missing asset and also for one
							// stored compressed; both end in the catch below.
							AssetFileDescriptor afd = getAssets().openFd(filename);

							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// The pending state is cleared before the error is posted, so a later
							// save does not record a lookup that will never finish.
							e.printStackTrace();
							
							pendingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio122783ShowErrorRunnable(this,
									item));
							}
						}
					} else {
						// Items that are neither live streams nor assets are looked up by uri in
						// the background.
						RemoteMetadataTask task = new RemoteMetadataTask(callback);
						pendingTask = task;
						path = item.getUri();
						
						task.execute(new String[] { path });
					}
				}
			} else {
				// No item to look up: a message is posted instead of starting a task.
				if (handler != null) {
					handler.post(new Audio122783ShowNoTrackRunnable(this));
				}
			}
	   	}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				item = submenu.findItem(getShuffleMode() ==
					PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off :
						R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				// Get repeat state
				RepeatMode mode = getRepeatMode();
				
				int resId = R.id.repeat_mode_off;
				
				switch (mode) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
					
				default:
					resId = R.id.repeat_mode_off;
					break;
				}
				
				item = submenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only an expandable list is refreshed on restart, according to the manager's last status.
		// Expanded lists are expanded again and saved ones are reloaded with the 24-hour max age;
		// any other status changes nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus pStatus = Audio122783_PlaylistManager.readStatus(this);
			
			if (pStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (pStatus == PlaylistStatus.SAVED) {
				long maxAge = 86400000L;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume applies it to the list view and clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
		  	getListView().onRestoreInstanceState(listState);
		  	listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return (super.onRetainNonConfigurationInstance());
	}

	/**
	 * Writes the fields onCreate reads back; each key must match the one used there.
	 */
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		super.onSaveInstanceState(outstate);
		
		// Also kept in listState, so onResume applies it if this same instance resumes.
		listState = getListView().onSaveInstanceState();
		outstate.putParcelable("listState", listState);
		
		// pendingItem is written only while a lookup is running. Finding it on restore sets
		// restoreInfo in onCreate.
		if (pendingItem != null) {
		   	outstate.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outstate.putString("LastBad7Html", lastBadHtml);
		outstate.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(
				R.id.scrollview);
			
			if (scrollView != null) {
				// The scroll offset is saved only while the dialog is showing; otherwise onCreate
				// reads the default of 0.
				trackInfoScrollY = scrollView.getScrollY();
				outstate.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outstate.putString("TrackInfoTitle", trackInfoTitle);
		outstate.putString("TrackInfoAlbum", trackInfoAlbum);
		outstate.putString("TrackInfoArtist", trackInfoArtist);
		outstate.putString("TrackInfoYear", trackInfoYear);
		outstate.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outstate.putString("TrackInfoDescription", trackInfoDescription);
		outstate.putBoolean("StartProgressWhenActionReady", startProgress);
		outstate.putBoolean("NeedRefreshAction", needRefreshAction);
		outstate.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outstate.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the receivers that onStop releases.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
      	ActionBarHelper.updateTheme(this.getSupportActionBar(),
        		this.activeIndex);
      	
      	streamType = PodcastPreferences.getPlayerType(this);
      	
       	// The service is bound, not started, here. bindRequested stops a second bind before the
       	// connection reports back.
       	if (!bound && !bindRequested) {
      		bindRequested = true;
			Intent startIntent =
					new Intent("com.CyleRia.RashidElMajid.audio.action.START",
					null, this, AudioService.class);
			startIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
      		bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
      	}
      	if (!cacheBindRequested) {
      		cacheBindRequested = true;
      		// The cache service is bound with a plain intent and no start action.
      		bindService(new Intent(this, AudioCacheService.class), managerConnection, Context.BIND_AUTO_CREATE);
      	}
       	
    	// Receivers are registered on each start and unregistered in onStop. The null checks stop
    	// a double registration.
    	if (audioReceiver == null) {
    		IntentFilter intentFilter =
    				new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
    		// TRACK_CHANGED is registered, but AudioServiceReceiver has no branch for it.
    		intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		
    		audioReceiver =
       				new Audio122783$AudioServiceReceiver(this);
    		if (audioReceiver != null) {
    			registerReceiver(audioReceiver, intentFilter);
    		}
    	}
    		
    	if (ringtoneReceiver == null) {
    		IntentFilter intentFilter =
    			new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		
    		ringtoneReceiver =
     			new Audio122783$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, intentFilter);
    		}
    	}
    		
    	if (playlistReceiver == null) {
    		IntentFilter intentFilter =
    			new IntentFilter(
    			"com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		
    		playlistReceiver =
     			new Audio122783$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, intentFilter);
    		}
    	}
    	
    	if (cacheReceiver == null) {
    		IntentFilter intentFilter =
    			new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
    		intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
    		// DELETED redraws the rows and restarts the cache sync; it never triggers playback.
    		intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		
    		// This receiver takes no constructor argument, so activity is set before registering;
    		// onReceive would fail without it.
    		cacheReceiver = new Audio122783$AudioCacheServiceReceiver();
    		cacheReceiver.activity = this;
    		registerReceiver(cacheReceiver, intentFilter);
    	}
    	
   		// If the service has not connected yet, this leaves the seek bar disabled.
   		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Expandable playlists are saved on stop, unless the manager is already saving.
		if (playlistExpandable && !Audio122783_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		
		// Only a binding the connection has reported is unbound here.
		if (bound) {
			unbindService(playerConnection);
			bound = false;
			bindRequested = false;
		}
		// The cache binding is undone whenever it was requested, whether or not it connected.
		if (cacheBindRequested) {
			unbindService(managerConnection);
			cacheBindRequested = false;
		}
		
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// These references are cleared so the next updateSeekBar and setTrackTitle look the views
		// up again.
		trackTitleView = null;
		seekBar = null;
		
		// Clears startProgress too, so onCreateOptionsMenu does not bring the spinner back.
		hideProgressSpinner();
		
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * Builds "title (album, year, artist)" from the non-empty parts, optionally followed by the
	 * uri, wrapped in the listening_to string. For example, title "T", year "Y", artist "A" and no
	 * album give "T (Y, A)".
	 */
	private String getTrackDescription(AudioItem item) {
		String description = "";
		
		if (item != null) {
			if (item.getTitle() != null && item.getTitle().length() > 0) {
				description = item.getTitle();
				
				String album = item.getAlbum();
				String year = item.getYear();
				String artist = item.getArtist();
				
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				
				// ", " goes before a part only when an earlier part exists. For example, title "T"
				// with only artist "A" gives "T (A)", and a title with no parts stays "T".
				if (hasAlbum || hasYear || hasArtist) {
					description += " (";
					
					if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
						if (hasArtist) {
							description += ", " + artist;
						}
					} else {
						if (hasYear) {
							description += year;
							if (hasArtist) {
								description += ", " + artist;
							}
						} else {
							if (hasArtist) {
								description += artist;
							}
						}
					}
					description += ")";
				}
				
				// The uri is added only when the item allows link sharing.
				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else if (item.getUri() != null && item.getUri().length() > 0) {
				description = item.getUri();
			}
		}
		
		// An item with neither title nor uri still gets the listening_to text wrapped around an
		// empty description.
		description = getString(R.string.listening_to, description);
		
		return (description);
	}
	
	/**
	 * Asks the manager to load the saved playlist file. The result arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent =
				new Intent("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.action.LOAD", null, this,
				Audio122783_PlaylistManager.class);
		String savedPlaylistFile = SAVED_PLAYLIST_FILE;
		loadIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
			savedPlaylistFile);
		// maxAge is passed on unchanged: onCreate and onRestart use 24 hours, or 0 while track
		// info is being restored.
		loadIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		
		startService(loadIntent);
	}
	
	/**
	 * Creates the adapter on the first call and swaps the playlist into it on later calls. It then
	 * restores the saved scroll position and, on a fresh start, syncs once with the player.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
 				// The adapter is created only once; later lists go through setPlaylist, so the
 				// list view keeps its adapter.
 				setListAdapter(new PlaylistAdapter(this, playlist,
 					R.layout.audio_list_row_audio122783));
 			} else {
 				@SuppressWarnings("unchecked")
				PlaylistAdapter adapter =
 					(PlaylistAdapter) getListAdapter();
 				if (adapter != null) {
 					adapter.setPlaylist(playlist);
 				}
 			}
			
			int index = -1;
			int top = -1;
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 leave the list at the top when nothing was saved.
				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				// The position comes from preferences written by saveListState, not from the
				// bundle.
				lv.setSelectionFromTop(index, top);
			}
			
			// needsSync is cleared only once both the playlist and the service exist. A call made
			// before the service connects is therefore retried on the next refresh.
			if (needsSync) {
				if (playlist != null && audioService != null) {
					boolean playingThisPlaylist =
						playlist.isSamePlaylist(audioService.getPlaylist());
					// A pending resume always starts track 0. Autostart starts it only when the
					// service is not already on this playlist.
					if (audioService.isAutoPlayEnabled()) {
						// For example, with autoplay off and a stopped service on another list,
						// track 0 starts; with the service stopped on this list, nothing starts.
						playTrack(0);
					} else {
						if (audioService.isStopped()) {
							if (!playingThisPlaylist) {
								playTrack(0);
							}
						}
					}
					
					needsSync = false;
				}
			}
		}
	}
	
	/**
	 * Fills the track-info fields from stream metadata. Album, artist and year are always cleared;
	 * the description always comes from the item.
	 */
	void applyMetadata(AudioItem item,
			StreamMetadata metadata) {
		
		// Compared by reference with StreamMetadata.empty(), so only that object, or null, takes
		// the else branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSep = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The song title goes two line breaks below the item title.
				trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			// A non-zero stream status reads as online. Each statistic is on its own line, with
			// the bitrate last.
			trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) :
				getString(R.string.metadata_status_offline)) + lineSep;
			trackInfoShoutcast += getString(R.string.metadata_current_listeners,
				metadata.getCurrentListeners(),
				metadata.getUniqueListeners()) + lineSep;
			trackInfoShoutcast += getString(R.string.metadata_peak_listeners,
				metadata.getPeakListeners()) + lineSep;
			trackInfoShoutcast += getString(R.string.metadata_max_listeners,
				metadata.getMaxListeners()) + lineSep;
			trackInfoShoutcast += getString(R.string.metadata_bitrate,
				metadata.getBitrate());
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		trackInfoAlbum = "";
		trackInfoArtist = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the pending lookup, then applies the result through the handler, on the thread that
	 * created the activity.
	 */
	void postMetadata(AudioItem item, StreamMetadata metadata) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Audio122783ShowStreamInfoRunnable(this, item, metadata));
		}
	}
	
	/**
	 * Hands newList to the service. When the service holds the same playlist as newList but not
	 * the local list object, the current index is carried over. It is taken from the service
	 * list if that still points at the playing item; otherwise it is found in newList by item,
	 * then by uri.
	 */
	void syncPlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist serviceList = audioService.getPlaylist();
			
			if (serviceList != null) {
				Playlist.prepareComparison();
				
				// When the service list equals the local one, no index is carried over; only the
				// player state is copied.
				if (!serviceList.equals(playlist)) {
					if (!serviceList.isSamePlaylist(newList)) {
						// A service list for a different playlist is left alone: newList is not
						// handed over.
						return;
					}
					
					int index = serviceList.getCurrentIndex();
					// The service index is kept only while its item is the one the service reports
					// as current. For example, if the item at service index 4 is not current and
					// the current one is at 2 in newList, newList gets index 2.
					if (index == -1 || !AudioItem.isSameItem(serviceList.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newList.indexOf(current);
							if (index == -1) {
								index = newList.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					// An index of -1 or out of range leaves newList's own current index.
					if (newList.isValidIndex(index)) {
						newList.setCurrentIndex(index);
					}
				}
				
				// newList takes the player state whenever the service already had a list.
				newList.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newList);
			audioService.notifyPlaylistChanged();
		}
	}
	
	/**
	 * Applies the order to both the local and the service list, then persists it and updates the
	 * indicator. The service list is reshuffled only when its order is not the same as the local
	 * one.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
	  
	 	if (playlist != null) {
	  		playlist.setPlayOrder(mode);
	  		if (mode == PlayOrder.SHUFFLE) {
	   			playlist.shuffle();
	  		}
	 	}

	 	if (audioService != null) {
	  		Playlist audioList = audioService.getPlaylist();
		  
	  		if (audioList != null) {
	   			audioList.setPlayOrder(mode);
	   
	   			if (mode == PlayOrder.SHUFFLE) {
	    			// With no local list, the service list is always reshuffled; a service list
	    			// equal to the local one is not shuffled a second time.
	    			boolean reset = playlist != null ? !audioList.equals(playlist) : true;
	    			if (reset) {
	     				audioList.shuffle();
	    			}
	   			}
	  		}
	 	}

	 	updateShuffleIndicator(mode);
	  	SharedPreferences prefs = getSharedPreferences(
	   		"com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
	  	if (prefs != null) {
	   		SharedPreferences.Editor editor = prefs.edit();

	   		if (editor != null) {
	    		// Stored by enum name and parsed back with valueOf, so renaming a constant makes
	    		// stored values throw.
	    		editor.putString("PLAYLIST_MODE",
	    			mode.name());
	    		// commit writes synchronously, so a getShuffleMode call right after reads the new
	    		// value.
	    		editor.commit();
	   		}
	  	}

	 	if (message != null && message.length() > 0) {
	  		showToast(message);
	 	}
	}
	
	void updateShuffleIndicator(PlayOrder mode) {
		// Looked up on every call; any mode other than SHUFFLE shows the off icon.
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (view != null) {	
			switch (mode) {
	        case SEQUENTIAL:
	        	view.setImageDrawable(getResources().getDrawable(
	    			R.drawable.ic_indicator_shuffle_off));
	        	break;
	        
	        case SHUFFLE:
	        	view.setImageDrawable(getResources().getDrawable(
	    			R.drawable.ic_indicator_shuffle_on));
	        	break;
	        
	        default:
	        	view.setImageDrawable(getResources().getDrawable(
	    			R.drawable.ic_indicator_shuffle_off));
	        	break;
			}
		}
	}
	
	void updateRepeatIndicator(RepeatMode mode) {
		// Looked up on every call; a mode outside the three shows the off icon.
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (view != null) {
			switch (mode) {
			case OFF:
	        	view.setImageDrawable(getResources().getDrawable(
	    			R.drawable.ic_indicator_repeat_off));
	        	break;
	        	
	         
	        case ONE_TRACK:
	        	view.setImageDrawable(getResources().getDrawable(
		    		R.drawable.ic_indicator_repeat_one));
	        	break;
		        
			case ALL_TRACKS:
	        	view.setImageDrawable(getResources().getDrawable(
		    		R.drawable.ic_indicator_repeat_all));
	        	break;
		        
		    default:
		       	view.setImageDrawable(getResources().getDrawable(
		    		R.drawable.ic_indicator_repeat_off));
		       	break;
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the local list, persists it under REPEAT_MODE, and
	 * updates the indicator.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
	  	if (audioService != null) {
	   		// Unlike shuffle, the service is told through its own setRepeatMode rather than
	   		// through its playlist.
	   		audioService.setRepeatMode(mode);
	  	}

	  	if (playlist != null) {
	   		playlist.setRepeatMode(mode);
	  	}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences(
	   		"com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
	  	if (prefs != null) {
	   		SharedPreferences.Editor editor = prefs.edit();
	   		
	   		if (editor != null) {
	    		editor.putString(
	    			"REPEAT_MODE", mode.name());
	    		editor.commit();
	   		}
	  	}

	 	if (message != null && message.length() > 0) {
	  		showToast(message);
	 	}
	}
	
	/** Starts the cache sync task, replacing a run still going. */
	void syncCache() {
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
		}
		trackInfoLoader = new Audio122783CacheSyncTask();
		trackInfoLoader.activity = this;
		// Started without parameters; the task takes what it needs from the activity field set
		// just before.
		trackInfoLoader.execute();
	}
	
	/**
	 * True only when the cache service is bound, the uri is non-empty and its cache file exists.
	 */
	boolean isTrackCached(String uri) {
		// A file removed from disk makes this false even while the cache service still lists the
		// uri.
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getPath(uri)).exists();
	}
	
	private boolean isPhoneSupported() {
		boolean supported = false;
		
		TelephonyManager tMgr =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// Only PHONE_TYPE_NONE reports false; a missing TelephonyManager counts as supported.
		if (tMgr == null || tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			supported = true;
		}
		
		return supported;
	}
	
	/**
	 * offset is used both as the playlist index and as the adapter position, so the two must line
	 * up.
	 */
	void playTrack(int offset) {
		if (playlist != null) {
			// The same list object goes to the service below, so the service sees this current
			// index.
			playlist.setCurrentIndex(offset);
		}
		// getListAdapter is not checked for null, so this needs the adapter that refreshList
		// creates.
		AudioItem item = (AudioItem) getListAdapter().getItem(offset);
		
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setAutoPlay(false);
				Intent startIntent =
						new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				startIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX",
					offset);
				startService(startIntent);
				
				// Dropped so updateSeekBar takes the title from the service again.
				trackTitleView = null;
				
				// When not yet bound, the same intent is bound. The seek bar is refreshed once the
				// connection exists.
				if (!bound) {
					bindRequested = true;
					bindService(
						startIntent,
						playerConnection,
						Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Prefers the service's now-playing text, skipping the no_track placeholder, plus the uri when
	 * sharing is allowed. Without a prepared service, it uses the playlist's current item; the
	 * final fallback is the screen title.
	 */
	private Intent createShareIntent() {
		String shareMessage = "";

			// A prepared service is used even when it plays another playlist.
			if (audioService != null && audioService.isPrepared()) {
 				String trackTitle = audioService.getNowPlayingText();
 				if (trackTitle != null && trackTitle.length() > 0 &&
   						!trackTitle.equals(this.getString(R.string.no_track))) {
   					shareMessage = getString(R.string.listening_to, trackTitle);
 				}
 	  
   				AudioItem item = audioService.getCurrentItem();
   				if (item != null) {
   					boolean linkTrack = item.shouldShareUri();
          
   					if (linkTrack) {
    					if (shareMessage.length() > 0) {
    						shareMessage += " ";
    					}
    					shareMessage += item.getUri();
    				}
 				}
   			} else {
   				if (playlist != null && playlist.getCurrentIndex() != -1) {
   					shareMessage = getTrackDescription(playlist.getCurrentItem());
   				}
   			}

			if (shareMessage.length() == 0) {
 				shareMessage = getString(
   					R.string.listening_to, ActionBarHelper.getTitle(this,
   					this.activeIndex));
			}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(
			android.content.Intent.EXTRA_TEXT, shareMessage);

		return shareIntent;
	}
	
	/**
	 * False when either the service or the playlist is absent.
	 */
	boolean isPlayingThisPlaylist() {
		boolean playing = false;

	 	// Playlists are compared, not playback state, so a stopped service holding this list also
	 	// counts.
	 	if (audioService != null && playlist != null) {
	  		playing =
	    		playlist.isSamePlaylist(audioService.getPlaylist());
	 	}

	 	return (playing);
	}
	 
	/**
	 * If the refresh item does not exist yet, the request is kept in startProgress and shown by
	 * onCreateOptionsMenu.
	 */
	private void showProgressSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgress = false;
		} else {
			startProgress = true;
		}
	}
	
	/**
	 * Always clears startProgress, so a spinner requested before the menu existed is dropped too.
	 */
	void hideProgressSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		startProgress = false;
	}
	
	/**
	 * Looks the bar up again on each call. It is enabled only while the service is on this
	 * playlist, and its range is the service's duration.
	 */
	void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				int position = -1;
				int duration = -1;
			
				seekBar.setEnabled(true);
			
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					
					// The title is taken from the service only while trackTitleView is null, which
					// playTrack and onStop arrange.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
				  
					position = audioService.getPosition();
					// A position of -1 shows as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						// While playing, seekUpdater runs again 1000 ms later.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				// Set on every call, replacing the previous listener.
				seekBar.setOnSeekBarChangeListener(new Audio122783SeekBarListener(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Pause is shown only when playing and the service is on this playlist; otherwise play is
	 * shown.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// For example, playing true while the service plays another list shows play, not pause.
		boolean isCurrentTrack = false;
		
		if (playing) {
			isCurrentTrack = isPlayingThisPlaylist();
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrentTrack) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isCurrentTrack) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Accepts only the three RingtoneManager types; any other value throws.
	 */
	private String getSoundTypeName(int soundType) {
		String name = "";

		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
		 	name = getString(R.string.ringtone);
		 	break;

		case RingtoneManager.TYPE_NOTIFICATION:
		 	name = getString(R.string.notification_sound);
		 	break;

		case RingtoneManager.TYPE_ALARM:
		 	name = getString(R.string.alarm_sound);
		 	break;
   		
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}

		return (name);
	}
	
	/**
	 * Requires mounted external storage and a non-live item. Ringtones also need phone support;
	 * notification and alarm sounds do not. SetRingtoneService does the work, and its result
	 * arrives in SetRingtoneReceiver.
	 */
	private void setAsSound(int offset, int soundType) {
		String externalState = Environment.getExternalStorageState();
  
		if (Environment.MEDIA_MOUNTED.equals(externalState)) {
   			AudioItem selectedItem = null;
   			if (playlist != null) {
   				if (playlist.isValidIndex(offset)) {
   					selectedItem = playlist.getItem(offset);
   				}
   				
   				if (selectedItem != null) {
   					if (!selectedItem.getTrackType().isLiveStream()) {
   						// For example, on a device whose phone type is NONE, a notification sound
   						// is set but a ringtone shows the toast.
   						if (isPhoneSupported() || soundType != RingtoneManager.TYPE_RINGTONE) {
       						Intent intent = new Intent(this, SetRingtoneService.class);
       
       						intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", selectedItem);
       						intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
       						intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", soundType);
             				startService(intent);
     					} else {
      						Toast.makeText(this,
      							R.string.unable_to_set_ringtone_on_wifi,
      							Toast.LENGTH_LONG).show();
     					}
   					} else {
   						Toast.makeText(this,
   							getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
   					}
				} else {
   					Toast.makeText(this,
   						R.string.error_could_not_get_selected_item,
   						Toast.LENGTH_LONG).show();
				}
   			} else {
   				Toast.makeText(this,
   					R.string.error_no_playlist,
   					Toast.LENGTH_LONG).show();
   			}
		} else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), 
				Toast.LENGTH_LONG).show();
		}
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
		 	// One Toast is reused, so quick repeated messages replace its text rather than
		 	// queueing.
		 	if (toast == null) {
		  		toast = Toast.makeText(this, (CharSequence) "", Toast.LENGTH_SHORT);
		 	}

		 	if (toast != null) {
		  		toast.setText(message);
		  		toast.show();
		 	}
		}
	}
	
	/**
	 * True only for a non-null uri that differs from lastBadHtml, which is the case where
	 * onPrepareDialog starts a fetch.
	 */
	private boolean isDifferentTrack(String trackName) {
		boolean differentTrack = false;
		
		// A null uri counts as the same track, so no fetch is made.
		if (trackName != null) {
			if (!trackName.equals(lastBadHtml)) {
				differentTrack = true;
			}
		}
		
		return (differentTrack);
	}
	
	void setTrackTitle(String trackTitle) {
		// statusText is updated even when no view exists, so it can be saved and restored.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	private void setTotalTime(String totalTime) {
		// Looked up once and then kept, like the other time and title views.
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}
	
	void setCurrentTime(String currentTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}
	}
	
	/**
	 * The playlist is built without tracks and handed to the manager through a static field before
	 * the start intent. The manager fills it from the arrays and saves it; the result arrives as
	 * PLAYLIST_EXPANDED or ERROR.
	 */
	void expandPlaylist() {
		Intent managerIntent =
				new Intent("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio122783_PlaylistManager.class);
	 
		// Built with the same id, source, modes and owner as the direct build in onCreate, but
		// without tracks.
		PlaylistBuilder builder = new PlaylistBuilder(this).setId(PLAYLIST_NAME).setSource(
			PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(
	  		getRepeatMode()).setOwner(getClass().getName());
		
		Playlist autoList = builder.build();

		if (autoList != null) {
			Audio122783_PlaylistManager.setCurrentPlaylist(autoList);
      
			managerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio122783_track_files);
			managerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio122783_track_titles);
			managerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio122783_track_descriptions);
			managerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio122783_track_types);
			managerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILE);
			managerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	      
			startService(managerIntent);
			
			// The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
			showProgressSpinner();
		} else {
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			// If no playlist could be built, the current list is redrawn.
			refreshList(getListView());
		}
	}
	
   	/**
   	 * The stored preference takes precedence over the list and the service.
   	 */
   	RepeatMode getRepeatMode() {
   	  	RepeatMode mode = null;
   		SharedPreferences prefs = getSharedPreferences(
   			"com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);

   	  	if (prefs != null) {
   	  		// Defaults to OFF. valueOf never returns null and throws on an unknown name, so the
   	  		// fallbacks below apply only when prefs is null.
   	  		mode = RepeatMode.valueOf(
   	  			prefs.getString("REPEAT_MODE",
   	  				RepeatMode.OFF.name()));
   	  	}

   	  	if (mode == null) {
   	  		if (playlist != null) {
   	  			mode = playlist.getRepeatMode();
   	  		} else {
   	  			if (audioService != null) {
   	  				mode = audioService.getRepeatMode();
   	  			} else {
   	  				mode = RepeatMode.OFF;
   	  			}
   	  		}
   	  	}

   	  	return (mode);
   	}
   	
   	PlayOrder getShuffleMode() {
	 	// Get playlist order
	 	PlayOrder mode = null;
	  	SharedPreferences prefs = getSharedPreferences(
	   		"com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
	  	if (prefs != null) {
	   		// Defaults to SEQUENTIAL. As with repeat, the fallbacks below apply only when prefs is
	   		// null.
	   		mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
	   			PlayOrder.SEQUENTIAL.name()));
	  	}

	  	if (mode == null) {
	  		if (playlist != null) {
	   			mode = playlist.getPlayOrder();
	  		} else {
	   			if (audioService != null) {
	    			mode = audioService.getPlayOrder();
	   			} else {
	    			mode = PlayOrder.SEQUENTIAL;
	   			}
	  		}
	 	}

	 	return (mode);
	}
   	
   	/**
   	 * Writes the scroll position that refreshList reads back, plus the playlist's player state and
   	 * current index.
   	 */
   	private void saveListState() {
		int savedIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		// Index of the first visible row, plus the pixel offset of its top. A row scrolled half
		// out of view gives a negative offset.
		int savedPosition = firstView == null ? 0 : firstView.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", savedIndex);
				editor.putInt("listTop", savedPosition);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
						
				editor.commit();
			}
		}
	}
   	
   	/**
   	 * The playlist goes to the manager through a static field set before the start intent; the
   	 * intent carries only the file name.
   	 */
   	void savePlaylist() {
		Intent managerIntent =
			new Intent("com.CyleRia.RashidElMajid.Audio122783.PlaylistManager.action.SAVE",
   				null, this, Audio122783_PlaylistManager.class);
		String savedPlaylistFile = SAVED_PLAYLIST_FILE;
		managerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
			savedPlaylistFile);
		Audio122783_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(managerIntent);
   	}
}
