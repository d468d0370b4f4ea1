/*
 * Shows one fixed set of audio tracks as a list with player controls, and drives playback through
 * the bound AudioService instead of playing audio itself. The playlist is either built at once
 * from the track resource arrays or, when these are expandable, loaded or expanded in the
 * background by Audio122825_PlaylistManager, whose broadcasts install it in the playlist field.
 * onStart binds the audio and cache services and registers four receivers, and onStop unregisters
 * them, may save the playlist and clears cached views. Buttons, list clicks, context-menu entries
 * and options act through startService intents or direct calls on audioService and cacheService.
 * Shuffle and repeat choices live in a private preferences file that takes precedence over the
 * playlist's own modes.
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

/**
 * The suppressed warnings cover deprecated platform calls used below, such as showDialog with
 * onCreateDialog and onPrepareDialog, Resources.getDrawable(int) and View.setBackgroundDrawable.
 */
@SuppressWarnings("deprecation")
public class Audio122825 extends SherlockListActivity implements View.OnClickListener {
	
	static boolean autoPlayEnabled = true;
	
	/**
	 * Created once for the class and shared by all instances; it is only asked whether the action
	 * bar's home button acts as up for the "list" screen.
	 */
	private static HomeUpHelper sThemeHelper;
	
	static {
		sThemeHelper = new HomeUpHelper();
	}
	
	/**
	 * -1 means not resolved yet. onCreate resolves it once through ActionBarHelper, and the value
	 * is then reused for the action bar theme, share texts and onStart's theme update.
	 */
	int themeId = -1;
	
	/**
	 * The file holding the shuffle and repeat preferences shared by the getters and setters below.
	 */
	private final static String PREFERENCES_MODE = "com.CyleRia.RashidElMajid.AudioActivity";
	/**
	 * Keys inside the PREFERENCES_MODE file, each holding an enum constant's name(), for example
	 * "SHUFFLE" or "ALL_TRACKS".
	 */
	private final static String PREFERENCES_MODE_PLAYLIST_MODE = "PLAYLIST_MODE";
	private final static String PREFERENCES_MODE_REPEAT_MODE = "REPEAT_MODE";
	
	// dialog IDs
	private final static int DLG_ABOUT = 0;
	/**
	 * DLG_WAIT is shown from the context menu, and its onPrepareDialog starts the track info
	 * fetch; DLG_TRACK_INFO displays the fields that the fetch fills in.
	 */
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_WAIT = 3;
	
	/**
	 * Sent to the playlist manager with every load, save and expand request, so all three act on
	 * the same file.
	 */
	private static final String PLAYLIST_FILENAME = "Audio122825_playlist.json";
	
	// playlist type
	private PlayerType playerType = PlayerType.STREAM;
	
	// message slot in custom status display
	String statusText;
	
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the shown one instead
	 * of queueing another toast.
	 */
	private Toast toast = null;
	
	// flags to indicate service has been bound, is binding
	boolean bound = false;
	/**
	 * Together with bound, keeps onStart from binding the audio service twice. onStop clears both
	 * flags only when bound was true.
	 */
	private boolean binding = false;
	
	// streaming audio support
	AudioService audioService;
	/**
	 * Passed to bindService in onStart and playTrackAt, and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection22(this);
	
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new Audio122825CacheServiceConnection(this);
	
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds it only while
	 * this is true and then clears it.
	 */
	boolean pendingRestart;
	
	// playlist support
	Playlist playlist;
	
	// rotation and layout
	private int displayRotation = -1;
	/**
	 * Inflated with the DLG_TRACK_INFO dialog. onPrepareDialog fills it, and onSaveInstanceState
	 * reads its scroll position from it.
	 */
	private View trackInfoView;
	
	// options, etc.
	private boolean ringtoneAllowed = true;
	/**
	 * Each flag gates one context-menu entry, both when the menu is built and when the selection
	 * is handled.
	 */
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Chooses between the background manager path and the direct resource build in onCreate. It
	 * also decides whether onRestart reloads and onStop saves, and it is kept across recreation.
	 */
	private boolean playlistExpandable;
	
	// state
	private boolean paused;
	/**
	 * List scroll state saved in onSaveInstanceState and read back in onRestoreInstanceState;
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	
	// refresh action progress
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before the options menu exists, so onCreateOptionsMenu can
	 * show the spinner once refreshItem is found.
	 */
	private boolean progressActive;
	/**
	 * Whether the refresh action is kept in the options menu; it is true only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	
	// track info dialog support
	boolean showingTrackInfo;
	/**
	 * showingTrackInfo and the trackInfo fields below are written to the saved state and read back
	 * in onCreate, so the track info dialog keeps its content across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	TrackInfoTask loadTask;
	
	// messages, etc.
	final private Handler handler = new Handler();
	
	/**
	 * Added to list positions to get playlist indices in clicks and context menus, and subtracted
	 * when scrolling to a playlist index. With offset 0, row 3 is track 3.
	 */
	private int listOffset;
	
	// UI support - seekbar
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	
	// UI support - progress indicator
	ProgressIndicator timeBlinker = new ProgressIndicator(new IndicatorBlinkRunnable(this));
	// blink phase of the current time view while paused
	boolean blinkVisible;
	
	// UI support - title
	private TextView trackTitleView;
	
	// UI support - time fields
	private TextView timeTotal;
	/**
	 * Looked up lazily by setTimeCurrent. The service receiver also reads it, to make it visible
	 * again after the blinking.
	 */
	TextView timeCurrent;
	
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and nulled
	 * after unregistering in onStop, so it is registered at most once per start.
	 */
	private Audio122825$AudioServiceReceiver audioReceiver;
	private Audio122825$SetRingtoneReceiver ringtoneReceiver;
	private Audio122825$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio122825$AudioCacheServiceReceiver cacheReceiver;
	
	// used to update the progress UI as a track plays
	Runnable positionUpdater = new Audio122825ProgressUpdater(this);
	
	// used to fetch the track info
	TrackInfoTask infoTask;
	/**
	 * Saved across recreation. isDifferentHtml compares a live stream's URI with it to decide
	 * whether a new metadata fetch is needed.
	 */
	volatile String lastHtml;
	
	/**
	 * At most one cache state task runs at a time. syncCache cancels the previous one before
	 * starting another, and onStop cancels it.
	 */
	Audio122825CacheStateTask pendingTask;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// The helper is told about the back press before super finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Called when the user clicks a button
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// started
				if (audioService != null) {
					// The service is first given this activity's playlist, so the play intent
					// starts that list at its current index, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();
					Intent svcIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					svcIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					svcIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
					startService(svcIntent);
				}
			} else if (id == R.id.pause) {
				// pause -- may become play again
				if (audioService != null) {
					Intent svcIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(svcIntent);
				}
			} else if (id == R.id.stop) {
				// stop & reset
				if (audioService != null) {
					Intent svcIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svcIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, the service itself steps back. Otherwise only
				// the local playlist cursor moves and the rows are redrawn, and nothing starts
				// playing.
				if (isPlayingPlaylist()) {
					Intent svcIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(svcIntent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				// user pressed next
				if (isPlayingPlaylist()) {
					Intent svcIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(svcIntent);
				} else {
					if (playlist != null) {
						// Manual advance, as opposed to an automatic one at the end of a track.
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// toggle
				PlayOrder mode = getShuffleMode();
				// Any order other than SEQUENTIAL counts as on, so a press switches it back to
				// SEQUENTIAL.
				if (mode == PlayOrder.SEQUENTIAL) {
					// turn on
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// turn off
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// advance to next state
				RepeatMode mode = getRepeatMode();
				// Each press cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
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
	
	/**
	 * Called when the user selects a context menu item
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu uses the row position as the item id and the action as the group id.
		// Adding listOffset turns the id into a playlist index; for example, row 2 with offset 0
		// is track 2.
		boolean handled = true;
		int index = item.getItemId();
		// An id of -1 means no row position, so the item goes to super.
		if (index != -1) {
			// add the offset
			index += listOffset;
			switch (item.getGroupId()) {
			// track info
			case 6:
				{
					// The item is remembered in trackInfoItem and the wait dialog is shown.
					// Preparing that dialog starts the actual fetch.
					if (playlist != null) {
						AudioItem playItem = playlist.getItem(index);
						if (playItem != null) {
							playItem.getTrackType().isLiveStream();
							trackInfoItem = playItem;
							showDialog(DLG_WAIT);
						}
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track at once.
			case 14:
				// play immediately (same as click)
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			case 1:
				// set as ringtone for phone
				if (ringtoneAllowed) {
					// Each sound type is set only while its flag allows it; setAsSound does the
					// storage and track checks.
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					// A text/plain send intent describing the item is started. A missing playlist
					// or item only shows a toast, and nothing is sent.
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(index);
						if (shareItem != null) {
							String text = describeItem(shareItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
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
			case 11:
				// cache audio file and play it
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Items that are not cacheable, and live streams, are skipped silently.
						// With the service bound, the download is asked for directly. Otherwise
						// AudioCacheService is started with a DOWNLOAD intent whose AUTOPLAY extra
						// tells the cache receiver to play the track once it is cached. The last
						// argument of downloadAudio carries the same flag in both groups.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadAudio(audioItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 12:
				// cache audio file
				{
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						// Same as group 11, but with the autoplay flag false, so the file is only
						// cached.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadAudio(audioItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 13:
				{
					// A download can only be cancelled while the cache service is bound; otherwise
					// nothing happens.
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case 16:
				// Pause, and stop below, act only when this list is the service's list and the row
				// is its current track. Autoplay is switched off before the intent is sent.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18:
				// reset the track position
				{
					if (audioService != null && playlist != null) {
						boolean changed = false;
						// For the service's current track, playback seeks to 0 and the stored
						// progress is reset. For any other track, only the stored progress is
						// reset, which needs the cache service. The rows are redrawn only when
						// something was reset.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(index), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case 19:
				// delete the cached file
				{
					// Deletes through the bound cache service, or else by starting it with a
					// DELETE intent that carries the item's URI.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.deleteAudio(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
				}
				break;
			default:
				// Any group this activity did not add goes to super.
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout, controls and action bar are set up first, then the saved state is read, then
		// the playlist is built or requested.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// An inflated id of -1 (View.NO_ID) leaves the inflated controls with the ids from
			// their own layout, which the lookups below rely on.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls != null) {
				TextView statusText = (TextView)controls.findViewById(R.id.track_title);
				if (statusText != null) {
					try {
						// A color the parser rejects is ignored, and the title keeps its default
						// color.
						statusText.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		
		// buttons
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = this.findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// The theme is resolved only while still unset.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// Loaded into the background view; onDestroy clears it again.
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122825_background_image);
		}
		
		boolean hasCurrentTrack = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String text = "got mLastBad7Html: " + lastHtml;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A track info fetch that was pending, or a dialog that was showing, before recreation
			// marks the state as having a current track.
			hasCurrentTrack = trackInfoItem != null || showingTrackInfo;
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
			
			progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// on first create, restore player state
		needsRestore = savedInstanceState == null;
		
		if (!Audio122825_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio122825_track_types, R.array.Audio122825_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Asks the manager for the saved file with a maximum age of 86400000 ms, one day,
				// or with 0 while track info was being fetched or shown.
				loadPlaylist(!showingTrackInfo && !hasCurrentTrack ? 86400000L : 0L);
			} else {
				// A list that cannot be expanded is built at once from the resource arrays, with
				// the stored shuffle and repeat modes, and shown right away.
				playlist = new PlaylistBuilder(this)
				.setId("Audio122825/playlist_580638_499528_122825")
				.setTracks(this, R.array.Audio122825_track_files, R.array.Audio122825_track_titles, R.array.Audio122825_track_descriptions, R.array.Audio122825_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				refreshList(listView);
			}
		} else {
			// The manager is already busy, so no new request is sent. Only a fresh start
			// recomputes the flags, and the spinner shows while an expansion runs.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio122825_track_types, R.array.Audio122825_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio122825_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		
		WindowHelper.setup(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Called when user long presses an item in the list view; offers track info,
	 * ringtone, notification and alarm sound, share and cache entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Item ids are row positions, not playlist indices; onContextItemSelected adds listOffset
		// again. No entries are added for a position outside the playlist.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// add track info menu
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, as reported by hasTelephony.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			if (audioItem != null && audioItem.isCacheable()) {
				menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
				menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
				// Delete is offered only when the cached file exists on disk.
				if (isCachedFile(audioItem.getUri())) {
					menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
				}
			}
			// Cancel is offered only while the cache service reports the item as downloading.
			if (audioItem != null && cacheService != null && cacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING) {
				menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
			}
			menu.add(14, info.position, 0, R.string.audio_context_menu_play);
			// Pause, stop and start over act only on the track the service plays from this list.
			if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
				menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
				menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
				menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
			}
		}
	}
	
	/**
	 * Called to create one of the dialogs for the activity
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Each dialog is created once; onPrepareDialog then updates it on every show.
		switch (id) {
		case DLG_ABOUT:
			dialog = AboutDialogFactory.createDialog(this);
			break;

		case DLG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
			.setOnCancelListener(new DismissFlagListener(this))
			.create();
			break;
		case DLG_WAIT:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio122825CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Creates the options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider receives its intent only when the menu is created, so it carries what
		// was playing at that moment.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable lists. A spinner requested earlier, while
		// refreshItem did not exist yet, is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Called just before the activity is destroyed; cancels the track info task and releases the background image
	 */
	@Override
	protected void onDestroy() {
		// The helper runs before super. Afterwards a running track info task is cancelled and the
		// references to the service and the pending track are dropped.
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// cleanup
		trackInfoItem = null;
		audioService = null;
		
		// Both drawables are removed, so the destroyed view no longer holds the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Plays the clicked item
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// The row position plus listOffset gives the playlist index; a negative index plays
		// nothing.
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * Handles the options menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			break;
		case R.id.refresh:
			// save current position and then expand; the expanded
			// playlist will be loaded after expanding
			savePreferences();
			
			// The list position is saved first. The expanded list arrives later through
			// PLAYLIST_EXPANDED, whose refreshList restores that position.
			expandPlaylist();
			break;
		case R.id.share:
			{
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
			}
			break;
		case R.id.shuffle_mode_on:
			// turn on
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// The shuffle items are changed here but left unhandled, so the action bar helper and
			// super still receive them.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			// turn off
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// Scrolls to the service's current index minus listOffset; for example, current
				// index 5 with offset 0 selects row 5. When the service plays another list or has
				// no current index, a toast is shown instead.
				if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1) {
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			handled = false;
			break;
		}
		// Items not handled here go to the action bar helper first and then to super.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * The activity is being suspended so save the list position
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the list position, player state and current track each time the activity leaves
		// the foreground.
		savePreferences();
		paused = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For artist, album, year, stream details and description, the heading, the divider line
		// and the text are shown together when the value is non-empty, and hidden together
		// otherwise. The title always shows, with a fallback string when it is empty.
		if (id == DLG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// The scroll runnable is posted to the scroll view, so it runs after
							// the current layout pass instead of immediately.
							scroller.post(new Audio122825ScrollToPositionRunnable(this, scroller));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DLG_WAIT) {
			// A live stream fetches stream metadata only when its URI differs from lastHtml;
			// otherwise empty metadata is posted. An asset is read through its asset file
			// descriptor, and any other track through a remote metadata task. Without a pending
			// item, the error runnable is posted.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isDifferentHtml(item.getUri())) {
						trackInfoItem = item;
						Audio122825TrackLoadCallback callback = new Audio122825TrackLoadCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					Audio122825TrackInfoCallback callback = new Audio122825TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						infoTask = task;
						try {
							String fname = item.getUri();
							String dir = playlist != null ? playlist.getFolder() : null;
							// The playlist folder is prefixed when it is set. For example, folder
							// "audio" with file "a.mp3" opens "audio/a.mp3", while an empty folder
							// leaves the name unchanged.
							if (dir != null && !"".equals(dir)) {
								fname = dir + "/" + fname;
							}
							task.execute(getAssets().openFd(fname));
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the task and the pending item are
							// cleared before the track info runnable is posted for the item.
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Audio122825TrackInfoRunnable(this, item));
							}
						}
					} else {
						RemoteMetadataTask task = new RemoteMetadataTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
					
				}
			} else {
				if (handler != null) {
					handler.post(new Audio122825TrackInfoErrorRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Called before display of a menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the current modes. An unknown repeat mode checks
		// the "off" entry.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getShuffleMode();
				item = subMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int resId;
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
				item = subMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Called before starting the activity after it is stopped
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists reload. An EXPANDED status starts a new expansion, and a SAVED
		// status loads the file if it is at most one day old; other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio122825_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// saved playlist is loaded in background
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Restores the saved list state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only kept here; onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * Called before returning control to the user
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		paused = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Called when saving the audio list to restore later
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The keys below match the ones onCreate reads back. trackInfoItem is stored only when
		// non-null, and the scroll offset only while the dialog is showing.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * The activity is starting (again): bind the audio service and register the receivers
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs the lifecycle helper, refreshes the theme, reads the player type, binds the
		// services and registers the receivers, in that order.
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binding is marked as started before bindService, so a second onStart before the
		// connection completes does not bind again.
		if (!bound && !binding) {
			binding = true;
			Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!pendingRestart) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio122825$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio122825$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio122825$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio122825$AudioCacheServiceReceiver();
			// The cache receiver gets its activity through a field after construction, unlike the
			// other receivers.
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		
		// Without a connected service that plays this list, this only disables the seek bar.
		updateSeekBar();
	}
	
	/**
	 * The activity is being stopped; free up resources
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// A save is requested only while the manager is neither loading nor expanding.
		if (playlistExpandable && !Audio122825_PlaylistManager.isLoadingOrExpanding(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		if (bound) {
			unbindService(audioConnection);
			bound = false;
			binding = false;
		}
		// The cache service is unbound only while pendingRestart is set.
		if (pendingRestart) {
			unbindService(cacheConnection);
			pendingRestart = false;
		}
		
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// The cached views are dropped; the setters look them up again the next time they are
		// used.
		trackTitleView = null;
		seekBar = null;
		
		// The spinner is hidden and progressActive is cleared, so a stopped activity does not
		// bring the spinner back.
		hideProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		// nothing to do when the user leaves
		AudioService audioService_ = audioService;
	}
	
	private void savePreferences() {
		// Stores the first visible row and its top pixel offset; for example, row 4 scrolled 12 px
		// up gives listIndex 4 and listTop -12. When there is a playlist, its player state name
		// and current index are stored too, all in one commit to this activity's own preferences.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = view == null ? 0 : view.getTop();
		
		// update the list position preference
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// update the player state and current track
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * Shows the playlist in the list view and restores the saved list position.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The adapter is created once. Later calls only hand it the current playlist.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122825);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the row and pixel offset saved by savePreferences; both default to 0.
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// on first create, start the first track when the service is idle
			// or stopped on another playlist
			if (needsRestore && playlist != null && audioService != null) {
				// Only on a fresh create: the first track starts when the service has autoplay on,
				// or when it is stopped on another list. needsRestore is cleared only once a
				// playlist and a service were both present, so a call without a service retries
				// later.
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isAutoPlayEnabled() || (audioService.isStopped() && !playlistIsCurrent)) {
					playTrackAt(0);
				}
				needsRestore = false;
			}
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist if it is not older than maxAge.
	 */
	private void loadPlaylist(long maxAge) {
		// The manager answers asynchronously with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.action.LOAD", null, this, Audio122825_PlaylistManager.class);
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", Audio122825.PLAYLIST_FILENAME);
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates an implicit intent to share what is currently playing
	 */
	private Intent buildShareIntent() {
		// With a prepared service, the text is the "listening to" line for the now-playing text,
		// unless that is the no-track string, followed by the item's URI when the item allows
		// sharing it. Without one, the playlist's current item is described. Empty text falls back
		// to "listening to" plus the action bar title.
		String text = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				if (!nowPlayingText.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, nowPlayingText);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			text = describeItem(audioItem);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * Displays a spinner in the refresh action widget
	 */
	private void showProgress() {
		// Before the options menu exists, the request is only remembered in progressActive.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}
	
	/**
	 * Hides the spinner in the refresh action widget
	 */
	final void hideProgress() {
		// Clears both the spinner and any remembered request.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressActive = false;
	}
	
	/**
	 * Initializes the SeekBar and other progress-related indicators based on the current state of the audio service.
	 */
	final void updateSeekBar() {
		// The view is looked up on every call, because onStop clears the field. The bar is enabled
		// only while the service plays this list. A prepared track sets the maximum, the progress
		// and both time labels, with -1 shown as 0:00, and schedules positionUpdater after 1000 ms
		// while playing. An unprepared track only resets the progress to 0.
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is refreshed only after the view reference was cleared, by onStop
					// or playTrackAt.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new change listener is installed on every call while the bar is enabled.
				seekBar.setOnSeekBarChangeListener(new Audio122825SeekBarChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * This method saves the playlist using the PlaylistManager. The PlaylistManager may save the playlist
	 * later and using a separate thread.
	 */
	final void savePlaylist() {
		// The playlist is handed over through the manager's static current playlist before the
		// SAVE intent is sent, because the intent carries only the file name.
		Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.action.SAVE", null, this, Audio122825_PlaylistManager.class);
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", Audio122825.PLAYLIST_FILENAME);
		Audio122825_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Builds the "listening to" text for the given item.
	 */
	private String describeItem(AudioItem audioItem) {
		// Builds "title (album, artist, year)" with only the non-empty parts, then appends the URI
		// when the item allows sharing it. For example, title "Song", album "A", no artist, year
		// "1999" and a shareable URI u give "Song (A, 1999) u". Without a title, the URI or "" is
		// used. The result is always wrapped in the listening_to string.
		String title = "";
		if (audioItem != null) {
			title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String genre = audioItem.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				if (hasAlbum || hasArtist || hasGenre) {
					title = title + " (";
					if (hasAlbum) {
						title = title + album;
						if (hasArtist) {
							title = title + ", " + artist;
						}
						if (hasGenre) {
							title = title + ", " + genre;
						}
					} else if (hasArtist) {
						title = title + artist;
						if (hasGenre) {
							title = title + ", " + genre;
						}
					} else if (hasGenre) {
						title = title + genre;
					}
					title = title + ")";
				}
				if (audioItem.shouldShareUri()) {
					if (title.length() > 0) {
						title = title + " ";
					}
					title = title + audioItem.getUri();
				}
			} else {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					title = audioItem.getUri();
				} else {
					title = "";
				}
			}
		}
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * Sets the given playlist item as ringtone, notification or alarm sound.
	 */
	private void setAsSound(int index, int soundType) {
		// make sure external storage is available
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Accepts only the ringtone, notification and alarm types that setAsSound receives, and throws
	 * for any other value.
	 */
	private String getSoundTypeName(int soundType) {
		String soundTypeName;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundTypeName;
	}
	
	/**
	 * Looked up lazily; a layout without the label leaves the text unset.
	 */
	private void setTimeTotal(String s) {
		if (timeTotal == null) {
			timeTotal = (TextView)this.findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(s);
		}
	}
	
	final void setTimeCurrent(String s) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)this.findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(s);
		}
	}
	
	/**
	 * Asynchronously expand the playlist from the track resources. Saves the results to disk.
	 */
	final void expandPlaylist() {
		// A playlist without tracks becomes the manager's current playlist, and the manager fills
		// it from the resource ids in the intent and saves it after expanding. The spinner runs
		// until PLAYLIST_EXPANDED or an expansion error hides it. If the builder returns null, a
		// toast is shown and the existing list is refreshed.
		Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122825.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122825_PlaylistManager.class);
		Playlist thePlaylist = new PlaylistBuilder(this)
		.setId("Audio122825/playlist_580638_499528_122825")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (thePlaylist != null) {
			Audio122825_PlaylistManager.setCurrentPlaylist(thePlaylist);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122825_track_files);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122825_track_titles);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122825_track_descriptions);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122825_track_types);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	final void setTrackTitle(String text) {
		// statusText is kept even without a title view, so onSaveInstanceState can still carry the
		// text.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Get the repeat mode: from SharedPreferences, else from the playlist, the AudioService or the default
	 */
	final RepeatMode getRepeatMode() {
		// The stored name defaults to OFF when absent. A stored name that is not a RepeatMode
		// constant makes valueOf throw. The playlist, service and OFF fallbacks apply only when no
		// preferences object is returned.
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_MODE, Context.MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString(PREFERENCES_MODE_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
	 * Get the shuffle mode: from SharedPreferences, else from the playlist, the AudioService or the default
	 */
	final PlayOrder getShuffleMode() {
		// Same lookup as getRepeatMode, with SEQUENTIAL as the stored default and the same
		// IllegalArgumentException for an unknown name.
		PlayOrder mode = null;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_MODE, Context.MODE_PRIVATE);
		if (preferences != null) {
			mode = PlayOrder.valueOf(preferences.getString(PREFERENCES_MODE_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * True when the audio service is connected and plays this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		AudioService audioService_;
		// The service is read into a local variable once, so the null check and getPlaylist use
		// the same instance.
		return (audioService_= audioService) != null && playlist != null && playlist.isSamePlaylist(audioService_.getPlaylist());
	}
	
	private boolean hasTelephony() {
		final TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE reports none.
		boolean hasPhone = true;
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasPhone = false;
			}
		}
		return hasPhone;
	}
	
	/**
	 * Fills the track info fields from the given stream metadata.
	 */
	void setStreamTrackInfo(AudioItem item, StreamMetadata metadata) {
		// With real metadata, the title gets two line separators and the song title appended, and
		// the stream details become five lines: online or offline status, current and unique
		// listeners, peak, maximum and bitrate. Without metadata, only the item title is used.
		// Artist, album and year are always cleared, so the dialog hides those rows.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
			.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
			.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
			.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
			.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
			.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/** Starts the cache sync task, replacing a run still going. */
	void syncCache() {
		// Cancels a run still going before starting a new one.
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		pendingTask = new Audio122825CacheStateTask();
		pendingTask.activity = this;
		pendingTask.execute();
	}
	
	/**
	 * True when the given item has a cached file.
	 */
	boolean isCachedFile(String uri) {
		// A URI counts as cached only while the cache service is bound and the file at its cache
		// path exists.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the service's current track and player state.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds a list equal to this activity's, only the player state is copied.
		// A list that isSamePlaylist rejects is left alone and nothing is handed over. Otherwise
		// the service's current index is reused if it still points at the playing item, and if
		// not, the playing item is looked up in the new list first as an item, then by URI. For
		// example, index -1 while playing X, with X at 5 in the new list, makes 5 the current
		// index.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}
	
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The task and pending item are cleared first, so a finished fetch is not saved as still
		// pending by onSaveInstanceState.
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Audio122825PlaybackStartRunnable(this, item, metadata));
		}
	}
	
	boolean isDifferentHtml(String html) {
		// A null URI never counts as different, so it starts no fetch.
		return html != null && !html.equals(lastHtml);
	}
	
	void playTrackAt(int index) {
		if (playlist != null) {
			// The adapter must already be set, since its item at the index is read below. The
			// service gets this list, has autoplay switched off and receives a play intent for the
			// index. The title view is dropped, so the next updateSeekBar shows the new title.
			// When the service is not bound, the same intent is used to bind it.
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem)getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio122825.this, audioService.getClass());
			intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!bound) {
				binding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	boolean playlistInitialized = false;
	
	void updateShuffleIndicator(PlayOrder mode) {
		// Any order other than SHUFFLE shows the "off" icon.
		ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
		if (image != null) {
			switch (mode) {
			case SEQUENTIAL:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	private void setShuffleMode(PlayOrder mode, final String text) {
		// The local list is shuffled when shuffle is turned on. The service's list is shuffled
		// separately only when it is not equal to the local list, so an equal list is not shuffled
		// twice. The choice is then shown, stored and, given a non-empty text, toasted; menu calls
		// pass null and show no toast.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !serviceList.equals(playlist) : true)) {
				serviceList.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_MODE, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_MODE_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}
	
	void updateRepeatIndicator(RepeatMode mode) {
		// An unknown mode shows the "off" icon.
		ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (mode) {
			case OFF:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	private void setRepeatMode(RepeatMode mode, final String text) {
		// The mode goes to the service, the playlist, the indicator and the preferences file, then
		// a toast for a non-empty text.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_MODE, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_MODE_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}
	
	void updatePlayPauseButtons(boolean playing) {
		// Playing counts only when the service plays this list. Exactly one of play and pause is
		// visible whenever both buttons exist.
		playing = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	private void showToast(final String text) {
		// Empty or null text shows nothing.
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
	
	/**
	 * True after onCreate() -- when true the playlist should be
	 * restored back to the service; false otherwise.
	 */
	boolean needsRestore;

	/**
	 * Audio item which is currently the source for track info.
	 */
	AudioItem trackInfoItem;
	
}
