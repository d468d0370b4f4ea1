/*
 * Playlist screen for one fixed set of tracks. It either builds the playlist straight from
 * resource arrays or, when the tracks are expandable, has a playlist manager service load or
 * expand it, then shows it in a list. Playback is controlled by sending intents to a bound
 * AudioService, while broadcast receivers feed state back into the controls. A bound cache service
 * downloads and deletes tracks for the context menu, which also offers ringtone, share and track
 * info actions. Bindings and receivers are set up in onStart and released in onStop, and track
 * info is fetched by background tasks shown in dialogs 2 and 3.
 */
package com.CyleRia.RashidElMajid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class Audio122788 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Id given to the fixed list in onCreate and to the expanded list in expandPlaylist, so both
	 * are built with the same identity.
	 */
	private static final String PLAYLIST_ID = "Audio122788/playlist_580638_499528_122788";
	/**
	 * The four track resource arrays always travel together, to the builder in onCreate, to
	 * Playlist.isExpandable and to the manager's expand request.
	 */
	private static final int TRACKS_ARRAY = R.array.Audio122788_track_files;
	private static final int TITLES_ARRAY = R.array.Audio122788_track_titles;
	private static final int DESCRIPTIONS_ARRAY = R.array.Audio122788_track_descriptions;
	private static final int TRACK_TYPES_ARRAY = R.array.Audio122788_track_types;
	/**
	 * The playlist manager loads from and saves to this file for every load, save and expand
	 * request made here.
	 */
	private static final String PLAYLIST_FILENAME = "Audio122788_playlist.json";

	/**
	 * One day in milliseconds (24 × 60 × 60 × 1000 = 86400000), sent as the maximum age of a saved
	 * playlist file when loading.
	 */
	private static final long ONE_DAY = 86400000;

	/**
	 * Dialog ids for onCreateDialog and onPrepareDialog: 0 is the about dialog, 2 the track info
	 * dialog and 3 the spinner shown while info is fetched.
	 */
	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate. Renaming one means the saved value
	 * is no longer found on the next restore.
	 */
	private static final String KEY_TRACK_INFO_DIALOG = "ShowingTrackInfo";

	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";

	private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";

	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";

	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";

	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";

	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";

	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";

	private static final String KEY_NEEDS_REFRESH = "NeedRefreshAction";

	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

	private static final String KEY_STATUS_TEXT = "StatusText";

	private static final String KEY_LIST_STATE = "listState";

	/**
	 * Static and package visible, so it is one value shared by all instances.
	 */
	static boolean autoPlayEnabled = true;

	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private Audio122788$PlaylistManagerReceiver playlistReceiver;

	private CacheStatusTask cacheRefreshTask;

	private View trackInfoView;

	/**
	 * Track info dialog contents. fillTrackInfo fills them, onPrepareDialog shows them, and they
	 * are written to the bundle on save and read back in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched. It is saved under KEY_GETTING_TRACK_INFO, and a restored
	 * non-null value marks a fetch as pending in onCreate.
	 */
	AudioItem trackInfoItem;

	/**
	 * Running info task. onPrepareDialog sets it, postTrackInfo clears it, and onDestroy cancels
	 * it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * isDifferent compares it against a live stream's URI, and an equal value skips a new metadata
	 * fetch. Because the field is volatile, a write from another thread is seen by the UI thread.
	 */
	volatile String lastHtml;

	/**
	 * True when the tracks can be expanded through the playlist manager. It selects the load and
	 * expand path over building the list directly, and it gates the save in onStop and the reload
	 * in onRestart.
	 */
	private boolean playlistIsExpandable;

	/**
	 * True only after a fresh start. refreshList may start track 0 once while it is set, and it
	 * clears the flag once a service is available.
	 */
	boolean scrollToCurrentTrack;

	private boolean retainingInstance;

	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;

	/**
	 * Refresh action item. It is non-null only while the built menu contains it.
	 */
	private MenuItem refreshItem;

	/**
	 * Records a spinner request made before the menu existed. onCreateOptionsMenu shows the
	 * spinner once the refresh item is found, and the flag is saved across restarts.
	 */
	private boolean refreshProgressPending;

	/**
	 * Whether the refresh item stays in the options menu. It follows playlistIsExpandable.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog is meant to show. onPrepareDialog fills the dialog only
	 * when this is set, and the value is saved so it survives recreation.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to get playlist indexes, and subtracted to go back. It keeps its
	 * default of 0 in this class.
	 */
	private int listOffset;

	/**
	 * Playlist shown in the list. It is replaced by built, loaded and expanded lists and handed to
	 * the service whenever playback is requested.
	 */
	Playlist playlist;

	TrackInfoTask loadTask;

	/**
	 * updateSeekBar looks it up again and onStop clears it, so it is null while the activity is
	 * stopped.
	 */
	SeekBar seekBar;

	TextView timeCurrent;

	boolean blinkVisible;

	private TextView timeTotalView;

	private TextView titleView;

	private ImageView backgroundView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Last text given to setTrackTitle. It is saved across restarts, and the receivers compare it
	 * with the no_track string.
	 */
	String statusText;

	/**
	 * Playback service set by the playback connection and nulled in onDestroy. The code checks it
	 * for null before use.
	 */
	AudioService audioService;

	private Audio122788$AudioServiceReceiver audioServiceReceiver;

	/**
	 * True while the cache service binding has been requested. It guards the bind in onStart and
	 * the unbind in onStop, so each happens once per start.
	 */
	boolean hasPlayer;

	AudioCacheService cacheService;

	boolean serviceBound;

	private Audio122788$SetRingtoneReceiver ringtoneReceiver;

	private Audio122788$AudioCacheServiceReceiver cacheReceiver;

	int themeId = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * bound and serviceBinding keep onStart from requesting a second playback bind. onStop unbinds
	 * only when bound is true.
	 */
	boolean bound = false;

	private boolean serviceBinding = false;

	/**
	 * Switches for the context menu actions. Each is checked both when the menu is built and again
	 * when an item is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	/**
	 * When false, the share action is removed from the options menu instead of being set up.
	 */
	private boolean shareMenuEnabled = true;

	boolean loading = false;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation read once in onCreate. It stays -1 if no default display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Each connection is made once per instance, so the same object goes to bindService and later
	 * to unbindService.
	 */
	private ServiceConnection playbackConnection = new Audio122788PlaybackServiceConnection(this);
	
	private ServiceConnection cacheConnection = new Audio122788CacheServiceConnection(this);

	/**
	 * Blinks the current time while paused. startProgressBlink and stopProgressBlink start and
	 * stop it.
	 */
	ProgressIndicator progressIndicator = 
			new ProgressIndicator(new Audio122788BlinkRunnable(this));

	Runnable progressUpdater = new Audio122788ProgressRunnable(this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			int layoutId = R.layout.music_controls;
			stub.setLayoutResource(layoutId);
			// An inflated id of -1 keeps the inflated layout's own ids, so the play, pause and
			// other buttons are found by their layout ids below.
			stub.setInflatedId(-1);
			
			View view = stub.inflate();
			if (view == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					// A colour that fails to parse keeps the layout's colour instead of aborting
					// creation.
					try
					{
						int track_title_text = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(track_title_text);
					}
					catch (IllegalArgumentException e)
					{
						//	ignore
					}
				}
			}
		}

		// Each button is looked up only while its field is empty. updatePlayPauseButtons uses the
		// same lazy lookup, so either may fill the field first.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null)
		{
			shuffleButton.setOnClickListener(this);
		}
		
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null)
		{
			repeatButton.setOnClickListener(this);
		}

		// themeId stays -1 until it is first read here, so the theme is fetched once per instance
		// and reused by onStart and the share fallback.
		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			boolean showAsUp =  homeUpHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, showAsUp);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null)
		{
			ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio122788_background_image);
		}

		// Records whether the info dialog or a fetch was in progress before recreation. A true
		// value changes the load request's maximum age below to 0.
		boolean gettingTrackInfo = false;
		
		if (savedInstanceState != null)
		{
			//	Restore last track info dialog
			showingTrackInfo = savedInstanceState.getBoolean(KEY_TRACK_INFO_DIALOG);
			// A showing info dialog also counts as getting info for the load decision.
			gettingTrackInfo = showingTrackInfo;
			lastHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if (trackInfoItem != null)
			{
				gettingTrackInfo = true;
			}
			
			//	Restore track data
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

			//	Restore status text
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null)
			{
				// Restoring the status text also puts it back into the title view.
				setTrackTitle(statusText);
			}
			
			//	Restore refresh action item data.
			refreshProgressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(KEY_NEEDS_REFRESH);
			playlistIsExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}
		
		// Only a fresh start may auto-start track 0 in refreshList; a restore keeps what was
		// playing.
		scrollToCurrentTrack = savedInstanceState == null;
		
		// An idle manager means this screen decides between requesting a load of the expandable
		// list and building a fixed one. A busy manager's outcome arrives through the playlist
		// receiver instead.
		if (Audio122788_PlaylistManager.isLoadingOrExpanding(this) == false)
		{
			//	Is the current playlist in the media folder?
			playlistIsExpandable = Playlist.isExpandable(this, TRACK_TYPES_ARRAY, TRACKS_ARRAY);
			if (playlistIsExpandable)
			{
				//	Need refresh action.
				needRefreshAction = true;
				
				//	Request current playlist file.
				boolean loadPlaylist = showingTrackInfo == false && gettingTrackInfo == false;
				// Example: a fresh start with no dialog asks for a file at most 86400000 ms old,
				// while a restore with the info dialog open asks with a maximum age of 0.
				requestLoad((loadPlaylist) ? ONE_DAY : 0);
			}
			else
			{
				// The fixed list is built straight from the resource arrays with the saved play
				// order and repeat mode, owned by this class name, then shown at once.
				PlaylistBuilder builder;
				
				builder = new PlaylistBuilder(this);
				Playlist playlist = builder.setId(PLAYLIST_ID)
						.setTracks(this, TRACKS_ARRAY, TITLES_ARRAY, DESCRIPTIONS_ARRAY, TRACK_TYPES_ARRAY)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlayOrder())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				
				this.playlist = playlist;
				refreshList(listView);
			}
		}
		else
		{
			//	Is the current playlist in the media folder?
			if (savedInstanceState == null)
			{
				// Only a fresh start recomputes these flags. A restore keeps the values read from
				// the bundle above.
				playlistIsExpandable = Playlist.isExpandable(this, TRACK_TYPES_ARRAY, TRACKS_ARRAY);
				needRefreshAction = playlistIsExpandable;
			}
			
			// An expansion in flight shows the refresh spinner, or marks it pending until the menu
			// exists.
			if (Audio122788_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		WindowHelper.setup(this);

		//	Remember the display rotation.
		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null)
		{
			displayRotation = defaultDisplay.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Every added item uses info.position as its item id and a group id for its action.
		// onContextItemSelected adds listOffset back and switches on the group.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		//	The position of the selected item plus offset.
		int itemPosition = info.position + listOffset;
		
		boolean isInPlaylist = 
			playlist != null && playlist.isValidIndex(itemPosition);
		if (isInPlaylist)
		{
			//	If it is a valid selection,
			//	then add the context items to the list.
			AudioItem selectedItem = null;
			selectedItem = playlist.getItem(itemPosition);

			// Track info is offered only for a real item, and a null item gets the generic header.
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone action needs telephony, and hasPhoneService also returns true when no
			// TelephonyManager is available.
			if (ringtoneEnabled && hasPhoneService())
			{
				String context_menu_ringtone = getString(R.string.audio_context_menu_ringtone);
				menu.add(1, info.position, 0, context_menu_ringtone);
			}
			
			if (notificationEnabled)
			{
				String notification_ringtone = getString(R.string.audio_context_menu_notification_sound);
				menu.add(2, info.position, 0, notification_ringtone);
			}
			
			if (alarmEnabled)
			{
				String context_menu_alarm = getString(R.string.audio_context_menu_alarm_sound);
				menu.add(3, info.position, 0, context_menu_alarm);
			}
			
			if (shareEnabled)
			{
				String context_menu_share = getString(R.string.audio_context_menu_share);
				menu.add(4, info.position, 0, context_menu_share);
			}
			
			// Cache actions appear only for cacheable items. Delete is added only when the cached
			// file exists, and cancel only while the cache service reports DOWNLOADING for that
			// URI.
			if (selectedItem != null && selectedItem.isCacheable())
			{
				menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
				menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
				if (isCached(selectedItem.getUri()))
					menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
				if (cacheService != null && cacheService.getStatus(selectedItem.getUri()) == CacheState.DOWNLOADING)
					menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
			}
			
			menu.add(14, info.position, 0, R.string.audio_context_menu_play);
			//	Pause, stop and start over act only on the track the service plays from this list.
			if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(itemPosition))
			{
				menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
				menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
				menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled)
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			
			//	Set up ShareActionProvider's default share intent.
			if (shareMenuItem != null)
			{
				ShareActionProvider shareActionProvider = 
					(ShareActionProvider) shareMenuItem.getActionProvider();
					
				if (shareActionProvider != null)
				{
					// The share provider keeps its history in this file and starts with an intent
					// that describes the current track.
					String file = "share_history.xml";
					shareActionProvider.setShareHistoryFileName(file);
					
					Intent intent = createShareIntent();
					shareActionProvider.setShareIntent(intent);
				}
			}
		}
		else
		{
			//	Prevent Share action item from appearing on the menu.
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		//	Keep a reference to the refresh item when it is needed.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is applied now that the refresh item is
			// known.
			if (refreshProgressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			// Clearing the field keeps showRefreshProgress from touching an item that has just
			// been removed; it only records a pending request.
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Submenu checks follow getPlayOrder and getRepeatMode, which read the saved preferences
		// before the playlist.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null)
			{
				MenuItem checkedItem = subMenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null)
					checkedItem.setChecked(true);
			}
		}
		
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int checkedId;
				switch (repeatMode)
				{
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
				
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null)
					checkedItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		final AudioService audioService = this.audioService;
		
		// The info task and its item are dropped here, so neither outlives the activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;

		// Unbinding is done in onStop, and here only the reference is cleared.
		this.audioService = null;
		
		if (backgroundView != null)
		{
			// Clearing both the image and the background releases the view's hold on the loaded
			// background drawable.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long id)
	{
		//	Add the offset to get to the list index.
		int index = listOffset + position;

		// Negative indexes are ignored. With listOffset 0, a list position maps straight to the
		// track index.
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(listView, itemView, position, id);
	}

	/**
	 * True only when a service is bound and its playlist is the same playlist as the activity's.
	 * The receivers, the buttons and updateSeekBar use it to ignore other lists.
	 */
	final boolean isPlaylistPlaying()
	{
		boolean result = 
			audioService != null && 
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
		return result;
	}

	/**
	 * Makes index current, hands the whole playlist to the service and asks it to play that track
	 * through a start intent, binding first if not yet bound.
	 */
	void playTrack(final int index)
	{
		//	Set playlist's current track index
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		
		//	Get the track at the given index
		AudioItem itemAtIndex = (AudioItem) getListAdapter().getItem(index);
			
		// The item comes from the adapter, not the playlist. A null item or a missing service
		// stops here after the playlist index was already set.
		if (itemAtIndex != null && audioService != null)
		{
			//	Set tracks (list of assets).
			audioService.setPlaylist(playlist);

			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);

			String action = audioService.getPlayAction();
			Class<?> cls = audioService.getClass();
			// The intent uses the service's own play action and class and carries the index as
			// TRACK_INDEX. Auto play was switched off just before, so only this request starts
			// playback.
			Intent playIntent = 
					new Intent(action, null, this, cls);
			playIntent.putExtra
				("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", index);
			
			startService(playIntent);

			// Clearing titleView makes updateSeekBar set the now playing text again, and the next
			// setTrackTitle looks the view up afresh.
			titleView = null;

			// An unbound activity binds with the same intent, and its connection syncs the bar
			// later. Otherwise the seek bar is refreshed at once.
			if (bound == false)
			{
				serviceBinding = true;
				bindService(playIntent, playbackConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	/**
	 * Syncs the seek bar, times and title with the playing track.
	 */
	final void updateSeekBar()
	{
		//	Make seek bar active
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The bar is looked up on every call, because onStop nulls the field.
		if (seekBar != null)
		{
			AudioService audioService = this.audioService;
			
			// The bar is enabled only for this activity's own playlist. A service playing another
			// list, or no service, leaves it disabled.
			if (audioService != null && isPlaylistPlaying())
			{
				seekBar.setEnabled(true);

				// Duration and position are read only after the service is prepared. Before that
				// the bar is reset to 0, but the listener and buttons are still set up.
				if (audioService.isPrepared())
				{
					seekBar.setMax(audioService.getDuration());
					
					if (titleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int position = audioService.getPosition();
					// A position of -1 is shown as 0 and 0:00. The same rule applies to a duration
					// of -1 for the total label.
					if (position != -1)
					{
						seekBar.setProgress(position);
						String time = TimeFormatter.format(position);
						setTimeCurrent(time);
					}
					else
					{
						seekBar.setProgress(0);
						String time = "0:00";
						setTimeCurrent(time);
					}

					final int toTime = audioService.getDuration();
					if (toTime != -1)
					{
						String time = TimeFormatter.format(toTime);
						setTimeTotal(time);
					}
					else
					{
						String time = "0:00";
						setTimeTotal(time);
					}
					
					boolean playing = audioService.isPlaying();
					if (playing)
					{
						// Starts the one-second progressUpdater chain while playing. It keeps
						// reposting itself until playback stops.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new Audio122788SeekBarListener(this));

				boolean playing = audioService.isPlaying();
				updatePlayPauseButtons(playing);
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Creates the adapter on first use or swaps its playlist, restores the saved scroll position,
	 * and on a fresh start may begin playing track 0.
	 */
	void refreshList(final ListView listView)
	{
		//	The list view might have been destroyed in the meantime.
		if (listView != null)
		{
			//	Set up list adapter.
			if (getListAdapter() == null)
			{
				//	Set up list adapter.
				PlaylistAdapter plAdapter;
				int rowLayoutId = R.layout.audio_list_row_audio122788;
				
				plAdapter = new PlaylistAdapter
					(this, playlist, rowLayoutId);
				setListAdapter(plAdapter);
			}
			else
			{
				//	Update the playlist data in the adapter
				PlaylistAdapter plAdapter;
				plAdapter = (PlaylistAdapter) getListAdapter();
				if (plAdapter != null)
					plAdapter.setPlaylist(playlist);
			}
	
			SharedPreferences savedPrefs = getPreferences(Context.MODE_PRIVATE);
			if (savedPrefs != null)
			{
				// Example: a saved listIndex of 5 and listTop of -12 place row 5 twelve pixels
				// above the top edge of the list.
				int listIndex = savedPrefs.getInt("listIndex", 0);
				int listTop = savedPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			//	Start playing the first track on the playlist.
			if (scrollToCurrentTrack && playlist != null)
			{
				// Without a service the flag stays set, so a later call after binding can still
				// act on it.
				final AudioService audioService = this.audioService;
				if (audioService != null)
				{
					boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
					// && binds tighter than ||. Play starts when auto play is on, or when the
					// service is stopped and not already holding this list.
					if (audioService.isAutoPlayEnabled() || audioService.isStopped() && !playing)
					{
						playTrack(0);
					}
					scrollToCurrentTrack = false;
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		super.onRestoreInstanceState(inState);
		// Stored rather than applied here. onResume restores it onto the list and clears it.
		listState = inState.getParcelable(KEY_LIST_STATE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (listState != null)
		{
			final ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistIsExpandable)
		{
			LifecycleHelper.onRestart();
			
			// An EXPANDED status re-expands the list, and SAVED reloads a file at most one day
			// old. Any other status does nothing.
			PlaylistStatus status = Audio122788_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else
			if (status == PlaylistStatus.SAVED)
			{
				requestLoad(ONE_DAY);
			}
		}
	}

	void updatePlayPauseButtons(boolean playing)
	{
		// Exactly one of play and pause is shown. Pause appears only when playing is true and the
		// service plays this activity's list.
		boolean showPause = playing && isPlaylistPlaying();
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 * 
	 * @param item - the AudioItem the info belongs to.
	 * @param metadata - the StreamMetadata of the stream, or null.
	 */
	void fillTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// The shared empty instance is compared by reference and handled like null, giving the
		// plain title and no stream text.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0)
			{
				// Example: item 'Radio' with song 'Song A' gives 'Radio', two line separators,
				// then 'Song A'.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			
			// Builds five lines: online or offline from a non-zero stream status, current and
			// unique listeners, peak listeners, maximum listeners and bitrate, each from its
			// string resource.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always blank here; only the title, the stream text and the
		// description carry data.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Posts info about the current track to the handler
	 * to be displayed in the UI as a runnable.
	 * 
	 * @param item - the current AudioItem item.
	 * @param minfo - the current StreamMetadata object.
	 */
	void postTrackInfo
	(AudioItem item, StreamMetadata minfo)
	{
		// Clearing the task and item first means a state save from now on no longer reports a
		// fetch in progress.
		trackInfoTask = null;
		trackInfoItem = null;
		
		if (handler != null)
		{
			handler.post
				(new Audio122788PlayTrackRunnable
						(this, item, minfo));
		}
	}

	/** Starts the cache sync task, replacing a run still going. */
	void syncCache()
	{
		// At most one sync task is kept, and the older one is cancelled before a new one starts.
		if (cacheRefreshTask != null)
			cacheRefreshTask.cancel(true);
		cacheRefreshTask = new CacheStatusTask();
		// The task reaches the activity through this field, which must be set before execute.
		cacheRefreshTask.activity = this;
		cacheRefreshTask.execute();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the service's path for
	 * it exists on disk. An unbound service always gives false.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * A null argument gives false. Otherwise it is true unless the argument equals lastHtml, so a
	 * null lastHtml always counts as different.
	 */
	private boolean isDifferent(String html)
	{
		boolean result = html != null && !html.equals(lastHtml);
		return result;
	}

	/**
	 * Hands the given playlist to the audio service, carrying over
	 * the service's current track and state when both lists match.
	 */
	void syncServicePlaylist(Playlist playlist)
	{
		final AudioService audioService = this.audioService;
		
		if (audioService != null && playlist != null)
		{
			Playlist audioServicePlaylist = audioService.getPlaylist();
			
			if (audioServicePlaylist != null)
			{
				Playlist.prepareComparison();
				
				// When the service's list does not equal the activity's field, a list with another
				// identity ends the method with nothing handed over.
				if (audioServicePlaylist.equals(this.playlist) == false)
				{
					if (audioServicePlaylist.isSamePlaylist(playlist) == false)
						return;
					
					int currentPlaylistItemIndex = 
						audioServicePlaylist.getCurrentIndex();
					
					// The service's own index is kept only if it points at the item the service is
					// playing. Otherwise the playing item is looked up in the new list, first as
					// an item and then by URI.
					if (currentPlaylistItemIndex == -1 ||
						AudioItem.isSameItem
						(audioServicePlaylist.getItem
						 (currentPlaylistItemIndex), 
						audioService.getCurrentItem()) == false)
					{
						AudioItem audioItem = 
							audioService.getCurrentItem();
						
						if (audioItem != null)
						{
							currentPlaylistItemIndex = 
								playlist.indexOf(audioItem);
							
							if (currentPlaylistItemIndex == -1)
							{
								currentPlaylistItemIndex = 
									playlist.indexOfUri(audioItem.getUri());
							}
						}
						else
						{
							currentPlaylistItemIndex = -1;
						}
					}
					
					// Example: if the service plays item 'b' and 'b' sits at index 3 in the
					// refreshed list, index 3 becomes current. A -1 or out of range index leaves
					// the list's index alone.
					if (playlist.isValidIndex(currentPlaylistItemIndex))
					{
						//	Set the current track index in the refreshed playlist.
						playlist.setCurrentIndex(currentPlaylistItemIndex);
					}
				}
				
				// The player state is carried over whenever the service had a list, even an equal
				// one.
				playlist.setPlayerState(audioService.getState());
			}
			
			// Also reached when the service had no list, in which case the new list is handed over
			// unchanged.
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
		}
	}

	private void showToast(String message)
	{
		String text = message;
		
		if (text != null && text.length() > 0)
		{
			// One Toast is created on first use and reused for later messages. Null or empty text
			// shows nothing.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Reads PLAYLIST_MODE from the shared preferences, defaulting to SEQUENTIAL. Only if no
	 * preferences object is returned does it fall back to the playlist, then the service, then
	 * SEQUENTIAL.
	 */
	final PlayOrder getPlayOrder()
	{
		PlayOrder result = null;
		
		SharedPreferences sharedPref = 
				getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
		
		if (sharedPref != null)
		{
			String playOrderName = sharedPref.getString
				("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			// Enum.valueOf throws IllegalArgumentException for a stored name that is not a
			// PlayOrder.
			result = Enum.valueOf(PlayOrder.class, playOrderName);
		}
		
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlayOrder();
			}
			else
			{
				final AudioService audioService = this.audioService;
				if (audioService != null)
				{
					result = audioService.getPlayOrder();
				}
				else
				{
					result = PlayOrder.SEQUENTIAL;
				}
			}
		}
		
		return result;
	}

	/**
	 * Same lookup as getPlayOrder, for REPEAT_MODE with a default of OFF. A stored unknown name
	 * throws in the same way.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;
		
		SharedPreferences sharedPref = 
				getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
		
		if (sharedPref != null)
		{
			String repeatModeName = sharedPref.getString
				("REPEAT_MODE", RepeatMode.OFF.name());
			result = Enum.valueOf(RepeatMode.class, repeatModeName);
		}
		
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getRepeatMode();
			}
			else
			{
				final AudioService audioService = this.audioService;
				
				if (audioService != null)
				{
					result = audioService.getRepeatMode();
				}
				else
				{
					result = RepeatMode.OFF;
				}
			}
		}
		
		return result;
	}

	private void savePreferences()
	{
		final ListView listView = getListView();

		// Example: first visible row 7 whose top edge is 30 pixels above the list stores listIndex
		// 7 and listTop -30, which refreshList restores.
		int listIndex = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int listTop = (v == null)? 0 : v.getTop();
		
		SharedPreferences savedPref = getPreferences(Context.MODE_PRIVATE);
		if (savedPref != null)
		{
			final SharedPreferences.Editor prefEditor = savedPref.edit();

			if (prefEditor != null)
			{	
				//	Save list index and top position
				prefEditor.putInt("listIndex", listIndex);
				prefEditor.putInt("listTop", listTop);
				
				if (playlist != null)
				{
					//	Save playlist's play state
					prefEditor.putString("playerState", playlist.getPlayerState().name());
					
					//	Save playlist's current track.
					int currentTrack = 
							playlist.getCurrentIndex();
					prefEditor.putInt("currentTrack", currentTrack);
				}
				
				// commit writes synchronously, so the values are stored before onPause or the
				// refresh action continues.
				prefEditor.commit();
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, updates the icon, saves it as REPEAT_MODE
	 * and shows the message when it is non-empty.
	 */
	private void setRepeatMode(final RepeatMode mode, String toastMessage)
	{
		final AudioService audioService = this.audioService;
		
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
			
		updateRepeatIcon(mode);

		//	Save the playing mode.
		SharedPreferences sharedPref = 
				getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
		
		if (sharedPref != null)
		{
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			
			if (prefEditor != null)
			{
				prefEditor.putString("REPEAT_MODE", mode.name());
				prefEditor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}
	
	/**
	 * Applies the order to both the activity's and the service's playlist, shuffling each on
	 * SHUFFLE. It then updates the icon and saves PLAYLIST_MODE.
	 */
	private void setPlayOrder(final PlayOrder playOrder, String toastMessage)
	{
		final boolean shuffle = playOrder == PlayOrder.SHUFFLE;

		if (playlist != null)
		{
			playlist.setPlayOrder(playOrder);
			
			if (shuffle)
				playlist.shuffle();
		}
		
		Playlist audioServicePlaylist = null;
		
		final AudioService audioService = this.audioService;
		if (audioService != null)
			audioServicePlaylist = audioService.getPlaylist();
		
		if (audioServicePlaylist != null)
		{
			audioServicePlaylist.setPlayOrder(playOrder);
			
			boolean shuffleNow = shuffle;
			
			if (shuffleNow)
			{
				//	If we are shuffling songs,
				//	we shuffle the AudioService playlist
				//	only if it is different from the existing playlist.
				if (playlist != null)
				{
					// A service list equal to the activity's is not shuffled again; only a
					// different one gets its own shuffle.
					shuffleNow = 
							audioServicePlaylist.equals(playlist) == false;
				}
				
				if (shuffleNow)
					audioServicePlaylist.shuffle();
			}
		}

		updateShuffleIcon(playOrder);

		//	Save the play order.
		SharedPreferences sharedPref = 
				getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
		
		if (sharedPref != null)
		{
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			
			if (prefEditor != null)
			{
				prefEditor.putString("PLAYLIST_MODE", playOrder.name());
				prefEditor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Any value other than SHUFFLE shows the shuffle off icon.
	 */
	private void updateShuffleIcon(PlayOrder playOrder)
	{
		final ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleView != null)
		{
			switch (playOrder)
			{
				case SEQUENTIAL:
					shuffleView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	private void updateRepeatIcon(RepeatMode repeatMode)
	{
		final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (repeatView != null)
		{
			switch (repeatMode)
			{
				case OFF:
					repeatView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatView.setImageDrawable(
						getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Both icons follow the saved preferences through getPlayOrder and getRepeatMode.
	 */
	void updateModeIcons()
	{
		updateShuffleIcon(getPlayOrder());
		updateRepeatIcon(getRepeatMode());
	}

	void stopProgressBlink()
	{
		// Skipped until timeCurrent has been looked up. Otherwise it stops the blink and leaves
		// the label visible, whatever state the blink left it in.
		if (progressIndicator != null && timeCurrent != null)
		{
			progressIndicator.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	void startProgressBlink()
	{
		if (progressIndicator != null)
		{
			progressIndicator.start();
		}
	}

	/**
	 * Works even after onStop cleared the field, by looking the bar up again.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		
		setTimeCurrent("0:00");
	}

	/**
	 * Checks storage, playlist, item, stream type and telephony in that order and shows a toast
	 * for the first failure. Otherwise it hands the item, the playlist folder and the type to
	 * SetRingtoneService.
	 */
	private void setAsRingtone
	(final int index, final int type)
	{
		boolean mountedExternalStorage = 
		Environment.MEDIA_MOUNTED.equals
		(Environment.getExternalStorageState());
		
		if (mountedExternalStorage)
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index))
				{
					audioItem = playlist.getItem(index);
				}

				if (audioItem != null)
				{
					if (audioItem.getTrackType().isLiveStream())
					{
						String typeName = typeName(type);
						String toastMessage = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
					}
					else 
					if (hasPhoneService() == false && type == RingtoneManager.TYPE_RINGTONE)
					{
						// Only the ringtone type needs telephony; notification and alarm sounds go
						// ahead without it.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent ringtoneService = new Intent(this, SetRingtoneService.class);
						ringtoneService.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", audioItem);
						ringtoneService.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneService.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneService);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String typeName = typeName(type);
			String toastMessage = getString(R.string.unable_to_set_no_external_storage, typeName);
			Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone, so only a device reporting
	 * PHONE_TYPE_NONE is treated as having none.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Maps the three RingtoneManager types to display strings; any other type throws
	 * IllegalArgumentException.
	 */
	private String typeName(int type)
	{
		String typeName = null;
		
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				typeName = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				typeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM:
			{
				typeName = getString(R.string.alarm_sound);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		
		return typeName;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// Scroll position, player state and current track are written on every pause.
		savePreferences();
		retainingInstance = false;
	}

	@Override
	public void onClick(final View view)
	{
		if (view != null)
		{
			switch (view.getId())
			{
				// Play hands over the playlist and starts the service at the current index, or 0
				// without a playlist. Without a bound service the click does nothing.
				case R.id.play:
				{
					if (audioService != null)
					{
						//	Set tracks (list of assets).
						audioService.setPlaylist(playlist);
			
						audioService.notifyPlaylistChanged();
			
						int trackIndex = 0;
						if (playlist != null)
							trackIndex = playlist.getCurrentIndex();
						
						String action = audioService.getPlayAction();
						Class<?> cls = audioService.getClass();
						Intent playIntent = 
								new Intent(action, null, this, cls);
						playIntent.putExtra
							("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra
							("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
						
						startService(playIntent);
					}

					break;
				}
				case R.id.pause:
				{
					if (audioService != null)
					{
						String action = audioService.getPauseAction();
						Class<?> cls = audioService.getClass();
						Intent pauseIntent = 
								new Intent(action, null, this, cls);
						
						startService(pauseIntent);
					}
					break;
				}
				case R.id.stop:
				{
					if (audioService != null)
					{
						String action = audioService.getStopAction();
						Class<?> cls = audioService.getClass();
						Intent stopIntent = 
								new Intent(action, null, this, cls);

						startService(stopIntent);
					}
					
					break;
				}
				// When this list is playing, prev is sent to the service. Otherwise only the local
				// current index moves and the rows redraw, without starting playback; next works
				// the same way.
				case R.id.prev:
				{
					if (isPlaylistPlaying())
					{
						String action = audioService.getPreviousAction();
						Class<?> cls = audioService.getClass();
						Intent prevIntent = 
								new Intent(action, null, this, cls);

						startService(prevIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.moveToPrevious();

							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null)
								listAdapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				case R.id.next:
				{
					if (isPlaylistPlaying())
					{
						String action = audioService.getNextAction();
						Class<?> cls = audioService.getClass();
						Intent nextIntent = 
								new Intent(action, null, this, cls);

						startService(nextIntent);
					}
					else
					{
						if (playlist != null)
						{
							playlist.moveToNext(AdvanceMode.MANUAL);

							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null)
								listAdapter.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE based on the saved order
				// and shows a toast for the new state.
				case R.id.indicator_shuffle_box:
				{
					final PlayOrder playOrder = getPlayOrder();
					
					if (playOrder == PlayOrder.SEQUENTIAL)
					{
						final String message = getString(R.string.audio_shuffle_is_on);
						setPlayOrder(PlayOrder.SHUFFLE, message);
					}
					else
					{
						final String message = getString(R.string.audio_shuffle_is_off);
						setPlayOrder(PlayOrder.SEQUENTIAL, message);
					}
					
					break;
				}
				case R.id.indicator_repeat_box:
				{
					//	Get repeat mode.
					RepeatMode repeat = getRepeatMode();
					
					// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
					// toast at each step.
					switch (repeat)
					{ 
						case OFF:
						{
							final String message = getString(R.string.repeating_current_song);
							setRepeatMode(RepeatMode.ONE_TRACK, message);
							break;
						}
						case ONE_TRACK:
						{
							final String message = getString(R.string.repeating_all_songs);
							setRepeatMode(RepeatMode.ALL_TRACKS, message);
							break;
						}
						case ALL_TRACKS:
						{
							final String message = getString(R.string.repeat_is_off);
							setRepeatMode(RepeatMode.OFF, message);
							break;
						}
						
						default:
						{
							break;
						}
					}
					break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// True means the item was handled here. False lets ActionBarHelper and then the superclass
		// try the item.
		boolean haveChanges = true;

		switch (item.getItemId())
		{
			case R.id.goto_current_track:
			{
				if (playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& audioService.getPlaylist().getCurrentIndex() != -1) {
					// Subtracting listOffset turns the service's playlist index into a list
					// position.
					getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
					break;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			case R.id.share:
			{
				//	(Re)set the share intent.
				Intent intent = createShareIntent();
				startActivity(intent);
	
				break;
			}
			case R.id.shuffle_mode_on:
			{
				// The shuffle submenu items still report false, so the helper and the superclass
				// also see them.
				setPlayOrder(PlayOrder.SHUFFLE, null);
				haveChanges = false;

				break;
			}
			case R.id.shuffle_mode_off:
			{
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				
				haveChanges = false;

				break;
			}
			case R.id.repeat_mode_off:
			{
				// Repeat changes need a playlist; without one the item counts as unhandled.
				if (playlist != null)
					setRepeatMode(RepeatMode.OFF, null);
				else
					haveChanges = false; 

				break;
			}
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				else
					haveChanges = false; 

				break;
			}
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				else
					haveChanges = false; 

				break;
			}
			case R.id.stop:
			{
				final AudioService audioService = this.audioService;
				if (audioService != null)
				{
					String action = audioService.getStopAction();
					Class<?> cls = audioService.getClass();

					Intent stopIntent = 
							new Intent(action, null, this, cls);

					startService(stopIntent);
				}
				break;
			}
			case R.id.refresh:
			{
				// The scroll position is saved before the list is expanded and replaced.
				savePreferences();
				expandPlaylist();
				break;
			}
			default:
			{
				haveChanges = false;
				break;
			}
		}

		boolean result = haveChanges;
		
		if (result || ActionBarHelper.handleOptionsItem(this, item))
		{
			return true;
		}
		
		result = super.onOptionsItemSelected(item);
		return result;
	}
	
	final void setTrackTitle(String text)
	{
		// statusText is updated even when no title view exists, so it is still saved and compared
		// by the receivers.
		statusText = text;
		
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		
		if (titleView != null)
			titleView.setText(text);
	}
	
	final void setTimeCurrent(String text)
	{
		if (timeCurrent == null)
			timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null)
			timeCurrent.setText(text);
	}
	
	private void setTimeTotal(String text)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	/**
	 * Builds a text/plain share intent. It uses the now playing text plus a shareable URI when the
	 * service is prepared, otherwise a description of the playlist's current item. As a last
	 * resort it uses a listening_to line with the app title.
	 */
	private Intent createShareIntent()
	{
		String extraText = "";
		
		final AudioService audioService = this.audioService;
		
		if (audioService != null && audioService.isPrepared())
		{
			String trackTitle = audioService.getNowPlayingText();
			
			// The no_track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && trackTitle.equals(getString(R.string.no_track)) == false)
				extraText = getString(R.string.listening_to, trackTitle);
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri())
			{
				if (extraText.length() > 0)
					extraText = extraText + " ";

				extraText = extraText + audioItem.getUri();
			}
		}
		else 
		if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem audioItem = playlist.getCurrentItem();
			extraText = describeItem(audioItem);
		}
		
		if (extraText.length() == 0)
		{
			String applicationName = ActionBarHelper.getTitle(this, themeId);
			extraText = getString(R.string.listening_to, applicationName);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, extraText);

		return intent;
	}

	/**
	 * Example: title 'Song', album 'LP', no artist and year '1999' give 'Song (LP, 1999)', plus
	 * the URI when the item shares it, all wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem audioItem)
	{
		String text = "";
		
		if (audioItem != null)
		{
			String title = audioItem.getTitle();
	
			if (title != null && title.length() > 0)
			{
				text  = title;
	
				String tagAlbum = audioItem.getAlbum();
				String tagArtist = audioItem.getArtist();
				String tagYear = audioItem.getYear();
				boolean hasAlbum = tagAlbum != null && 
						tagAlbum.length() > 0;
				
				boolean hasArtist = tagArtist != null && 
						tagArtist.length() > 0;
				
				boolean hasYear = tagYear != null && 
						tagYear.length() > 0;
				
				if (hasAlbum || hasArtist || hasYear)
				{
					text = text + " (";

					if (hasAlbum)
					{
						text = text + tagAlbum;
						
						if (hasArtist)
						{
							text = text + ", " + tagArtist;
							
							if (hasYear)
							{
								text = text + ", " + tagYear;
							}
						}
						else
						if (hasYear)
						{
							text = text + ", " + tagYear;
						}
					}
					else
					if (hasArtist)
					{
						text = text + tagArtist;
						
						if (hasYear)
						{
							text = text + ", " + tagYear;
						}
					}
					else
					if (hasYear)
					{
						text = text + tagYear;
					}

					text = text + ")";
				}

				//
				//	Append the item's URI when it is a web link.
				//
				if (audioItem.shouldShareUri())
				{
					if (text.length() > 0)
						text = text + " ";

					text = text + audioItem.getUri();
				}
			}
			else
			{
				// Without a title the URI is used alone. An item with neither still yields the
				// listening_to string around an empty text.
				title = audioItem.getUri();
	
				if (title != null && title.length() > 0)
				{
					text = audioItem.getUri();
				}
			}
		}
		
		text = getString(R.string.listening_to, text);
		
		return text;
	}

	final void savePlaylist()
	{
		Intent intent;

		intent = new Intent
			("com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.action.SAVE", null, this, Audio122788_PlaylistManager.class);
		intent.putExtra
			("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		
		// The list is handed over through the manager's static current playlist before the save
		// starts, because the intent carries only the file name.
		Audio122788_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	final void expandPlaylist()
	{
		Intent intent;
		
		intent = new Intent("com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122788_PlaylistManager.class);
		PlayOrder playOrder = getPlayOrder();
		RepeatMode repeatMode = getRepeatMode();
		PlaylistBuilder builder = new PlaylistBuilder(this);
		String tag = this.getClass().getName();
		// The builder gets no tracks here, and the resource arrays travel in the intent instead.
		Playlist playlist = 
				builder.setId(PLAYLIST_ID)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(playOrder)
					.setRepeatMode(repeatMode)
					.setOwner(tag)
					.build();

		if (playlist != null)
		{
			Audio122788_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra
				("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", TRACKS_ARRAY);
			intent.putExtra
				("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", TITLES_ARRAY);
			intent.putExtra
				("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", DESCRIPTIONS_ARRAY);
			intent.putExtra
				("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", TRACK_TYPES_ARRAY);
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// The manager is asked to save the expanded list to PLAYLIST_FILENAME, and the
			// receiver's expanded branch does not save it again.
			intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showRefreshProgress();
		}
		else
		{
			// A null build shows a toast and redraws the list from whatever playlist is current.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			ListView listView = getListView();
			refreshList(listView);
		}
	}
	
	/**
	 * Sends maxAge as MAX_AGE_MILLISECS together with the file name; callers pass ONE_DAY or 0.
	 */
	private void requestLoad(long maxAge)
	{
		Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.action.LOAD", null, this, Audio122788_PlaylistManager.class);
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		
		startService(intent);
	}
	
	/**
	 * Swaps the refresh item for an indeterminate spinner. When the menu is not built yet, it
	 * records the request in refreshProgressPending instead.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
		{
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		// The pending flag is cleared even without an item, so a later menu build shows no
		// spinner.
		refreshProgressPending = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		final AudioService audioService = this.audioService;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);

		//	Bind the music service to the current activity.
		if (!bound && 
				!serviceBinding)
		{
			// serviceBinding blocks another bind while one is pending. onStop resets it only when
			// bound is true.
			serviceBinding = true;
			String action = 
				"com.CyleRia.RashidElMajid.audio.action.START";
			Intent playbackIntent = 
					new Intent(action, null, this, AudioService.class);
			
			playbackIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
			
			bindService
				(playbackIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		
		//	Bind the cache service too.
		if (!hasPlayer)
		{
			// hasPlayer tracks the cache binding, so onStop unbinds it exactly once.
			hasPlayer = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null. onStop unregisters it and
		// nulls the field, so registrations and unregistrations stay paired.
		if (audioServiceReceiver == null)
		{
			IntentFilter audioServiceFilter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio122788$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio122788$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		
		if (playlistReceiver == null)
		{
			IntentFilter playlistFilter = 
				new IntentFilter("com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.CyleRia.RashidElMajid.Audio122788.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio122788$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistFilter);
		}
		
		if (cacheReceiver == null)
		{
			IntentFilter cacheFilter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			// The cache receiver takes no constructor argument, so its activity field is set
			// before it is registered.
			cacheReceiver = new Audio122788$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}
		
		// Runs last, after the receivers are registered. If the service is not connected yet, the
		// bar stays disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Only an expandable list is written back on stop; a fixed built list is never saved.
		if (playlistIsExpandable)
		{
			//	Don't interfere with a save or expansion in progress.
			if (Audio122788_PlaylistManager.isSavingOrExpanding(this) == false)
				savePlaylist();
		}
		
		if (cacheRefreshTask != null)
		{
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// bound is reset along with serviceBinding, so the next onStart binds again.
		if (bound)
		{
			unbindService(playbackConnection);
			bound = false;
			serviceBinding = false;
		}
		
		if (hasPlayer)
		{
			unbindService(cacheConnection);
			hasPlayer = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The cached views are dropped, so they are looked up again after the next start.
		titleView = null;
		seekBar = null;
		
		//	Hide ongoing progress action item.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The item id holds the list position set in onCreateContextMenu, and the group id picks
		// the action.
		int itemId = item.getItemId();
		if (itemId != -1)
		{
			//	The position of the selected item plus offset.
			int position = listOffset + itemId;
			
			switch (item.getGroupId())
			{
				case 1:
				{
					if (ringtoneEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2:
				{
					if (notificationEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3:
				{
					if (alarmEnabled)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4:
				{
					// The chosen item is described by describeItem. Only a built intent is
					// started, so a missing playlist or item ends after its toast.
					if (shareEnabled)
					{
						Intent intent = null;
		
						if (playlist != null)
						{
							AudioItem listItem = playlist.getItem(position);
							
							if (listItem != null)
							{
								String extraText = describeItem(listItem);
		
								if (extraText.length() == 0)
								{
									String applicationName = ActionBarHelper.getTitle(this, themeId);
									extraText = getString(R.string.listening_to, applicationName);
								}
		
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, extraText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (intent != null)
							startActivity(intent);
					}
		
					break;
				}
				case 15:
				{
					playTrack(position);
					break;
				}
				// Stores the item and opens the progress dialog. onPrepareDialog then starts the
				// matching fetch.
				case 6:
				{
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							selectedItem.getTrackType().isLiveStream();
							trackInfoItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}
				// Pause, stop and start over act only when the item is the current track of the
				// list the service plays; any other position does nothing.
				case 16:
				{
					if (audioService != null && playlist != null)
					{
						boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
						if (playing && playlist.isCurrentIndex(position))
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							
							String action = audioService.getPauseAction();
							Class<?> cls = audioService.getClass();
							Intent intent = 
									new Intent(action, null, this, cls);
							startService(intent);
						}
					}
					break;
				}
				case 17:
				{
					if (audioService != null && playlist != null)
					{
						boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
						if (playing && playlist.isCurrentIndex(position))
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							
							String action = audioService.getStopAction();
							Class<?> cls = audioService.getClass();
							Intent intent = 
									new Intent(action, null, this, cls);
							startService(intent);
						}
					}
					break;
				}
				case 18:
				{
					//	Is item currently playing?
					if (audioService != null && playlist != null)
					{
						boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
						boolean playNow = playing && playlist.isCurrentIndex(position);

						// Start over seeks a playing item to 0 and resets its cached progress. A
						// non-playing item only has its cached progress reset, and nothing happens
						// without a cache service.
						boolean refresh = false;
						
						//	If item is playing, abort currently playing media item.
						if (playNow)
						{
							audioService.notifyPlaylistChanged();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItemUri(position), 0);
							}
							refresh = true;
						}
						else
						if (cacheService != null)
						{
							cacheService.setProgress(playlist.getItemUri(position), 0);
							refresh = true;
						}
						
						if (refresh)
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				// Cache and listen never caches live streams. With the service bound the download
				// is requested directly; otherwise a DOWNLOAD intent goes out with AUTOPLAY true,
				// which the cache receiver uses to start playback.
				case 11:
				{
					if (playlist != null)
					{
						AudioItem audioItem = null;
						audioItem = playlist.getItem(position);

						if (audioItem != null && audioItem.isCacheable() && audioItem.getTrackType().isLiveStream() == false)
						{
							if (cacheService != null)
							{
								cacheService.downloadAudio(audioItem.getUri(), false, true);
							}
							else
							{
								Context context = getApplicationContext();
								String commandName = "com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD";
								Intent download;
								download = new Intent
									(commandName , null, context, AudioCacheService.class);
								download.putExtra
									("com.CyleRia.RashidElMajid.extra.FROM_URI", 
										audioItem.getUri());
								download.putExtra
									("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
								startService(download);
							}
						}
					}
					break;
				}
				// Cache and save follows the same path with autoplay off.
				case 12:
				{
					if (playlist != null)
					{
						AudioItem audioItem = null;
						audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && audioItem.getTrackType().isLiveStream() == false)
						{
							if (cacheService != null)
							{
								cacheService.downloadAudio(audioItem.getUri(), false, false);
							}
							else
							{
								Context context = getApplicationContext();
								String commandName = "com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD";
								Intent download;
								download = new Intent
									(commandName , null, context, AudioCacheService.class);
								download.putExtra
									("com.CyleRia.RashidElMajid.extra.FROM_URI", 
										audioItem.getUri());
								download.putExtra
									("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
								startService(download);
							}
						}
					}
					break;
				}
				// Cancelling needs a bound cache service; there is no intent path.
				case 13:
				{
					if (playlist != null && cacheService != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				// Delete goes through the bound service, or through a DELETE intent when the
				// service is not bound.
				case 19:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (cacheService != null)
							{
								cacheService.deleteAudio(audioItem.getUri());
							}
							else
							{
								Context context = getApplicationContext();
								String commandName = "com.CyleRia.RashidElMajid.AudioCache.action.DELETE";
								Intent deleteIntent = new Intent(commandName, null, context, AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				}
				case 14:
				{
					playTrack(position);
					break;
				}
				// Unknown groups go to the superclass, and every handled group returns true.
				default:
				{
					return super.onContextItemSelected(item);
				}
			}
			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int itemId)
	{
		Dialog dialog;
		
		switch (itemId)
		{
			case DIALOG_ABOUT:
			{
				dialog = AboutDialogFactory.createDialog(this);
				break;
			}
			
			// The inflated view is kept in trackInfoView, so onPrepareDialog and
			// onSaveInstanceState can reach its fields and its scroll view.
			case DIALOG_TRACK_INFO:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				String dialogTitle = getString(R.string.track_info_dialog_title);
				int layoutId = R.layout.audio_track_info;
				
				trackInfoView = inflater.inflate(layoutId, null);
				
				DialogInterface.OnClickListener positiveClickListener = new ClearLoadingOnClick(this);
				DialogInterface.OnCancelListener cancelListener = new ClearLoadingOnCancel(this);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(dialogTitle)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, positiveClickListener)
					.setOnCancelListener(cancelListener);
				
				dialog = builder.create();
				break;
			}
			
			case DIALOG_GETTING_TRACK_INFO:
			{
				String message = getString(R.string.getting_track_info);

				// An indeterminate spinner whose cancel runs CancelLoadOnCancel.
				ProgressDialog progressDialog = new ProgressDialog(this);
				
				dialog = progressDialog;
				
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadOnCancel(this));
				break;
			}
			
			default:
			{
				dialog = super.onCreateDialog(itemId);
				break;
			}
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int itemId, Dialog dialog)
	{
		super.onPrepareDialog(itemId, dialog);
		
		if (itemId == DIALOG_TRACK_INFO)
		{
			// The info fields are applied only while showingTrackInfo is set and the view exists.
			// An empty title falls back to the track_has_no_title string.
			if (showingTrackInfo && trackInfoView != null)
			{
				//
				// Set up the values for the current track info.
				//
				TextView txtView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (txtView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						txtView.setText(trackInfoTitle);
					else
						txtView.setText(getString(R.string.track_has_no_title));
				}
				
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				txtView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each optional section shows its heading, line and text only when its value is
				// non-empty, and hides all three otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (txtView != null)
					{
						txtView.setText(trackInfoArtist);
						txtView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (txtView != null)
						txtView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				txtView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (txtView != null)
					{
						txtView.setText(trackInfoAlbum);
						txtView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (txtView != null)
						txtView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				txtView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (txtView != null)
					{
						txtView.setText(trackInfoYear);
						txtView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (txtView != null)
						txtView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				txtView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (txtView != null)
					{
						txtView.setText(trackInfoShoutcast);
						txtView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (txtView != null)
						txtView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				txtView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (headingView != null)
						headingView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (txtView != null)
					{
						txtView.setText(trackInfoDescription);
						txtView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted to the scroll view's queue, so it runs after this preparation
							// returns.
							scrollView.post(new ScrollToPositionTask(this, scrollView));
						}
					}
				}
				else
				{
					if (headingView != null)
						headingView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (txtView != null)
						txtView.setVisibility(View.GONE);
				}
			}
		}
		else 
		if (itemId == DIALOG_GETTING_TRACK_INFO)
		{
			final AudioItem[] selectedItem = new AudioItem[]{trackInfoItem};
			
			// With no stored item, the error runnable is posted instead of a fetch. A live stream
			// fetches metadata only when isDifferent reports a new URI.
			if (selectedItem[0] != null)
			{
				//	Is the current feed a live stream?
				if (selectedItem[0].getTrackType().isLiveStream())
				{
					//	Did the stream change? If not, then don't load its info again.
					if (isDifferent(selectedItem[0].getUri()))
					{
						trackInfoItem = selectedItem[0];

						Audio122788LoadListener audioLoadListener = 
								new Audio122788LoadListener(this, selectedItem[0]);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask
								(audioLoadListener);
						trackInfoTask = metadataFetchTask;
						metadataFetchTask.execute(new String[]{selectedItem[0].getUri()});
					}
					else
					{
						// An unchanged stream skips the fetch and posts empty metadata, which
						// fillTrackInfo treats like none.
						StreamMetadata minfo = 
								StreamMetadata.empty();
						postTrackInfo
							(selectedItem[0], minfo);
					}
				}
				else
				{
					trackInfoItem = selectedItem[0];

					Audio122788TrackInfoCallback callback = 
							new Audio122788TrackInfoCallback(this, selectedItem[0]);
				
					// Assets are read through a file descriptor opened from the playlist folder.
					// Other items go to RemoteMetadataTask with their URI.
					if (selectedItem[0].isAsset())
					{
						AssetInfoTask assetInfoTask = new AssetInfoTask
								(callback);
						trackInfoTask = assetInfoTask;
	
						try
						{
							String trackName = selectedItem[0].getUri();
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							
							// Example: folder 'music' and URI 'a.mp3' open 'music/a.mp3', while a
							// null or empty folder opens 'a.mp3'.
							if (playlistFolder != null && !"".equals(playlistFolder))
								trackName = playlistFolder + "/" + trackName;
							
							AssetFileDescriptor fd = getAssets().openFd(trackName);
							assetInfoTask.execute(new AssetFileDescriptor[]{fd});
						}
						catch (IOException e)
						{
							e.printStackTrace();
							
							// An asset that cannot be opened clears the fetch state and posts
							// ShowTrackInfoTask with the item instead.
							trackInfoTask = null;
							trackInfoItem = null;
							
							if (handler != null)
							{
								handler.post(new ShowTrackInfoTask(this, selectedItem[0]));
							}
						}
					}
					else
					{
						RemoteMetadataTask remoteMetadataTask = new RemoteMetadataTask(callback);
						trackInfoTask = remoteMetadataTask;
						remoteMetadataTask.execute(new String[]{selectedItem[0].getUri()});
					}
				}
			}
			else
			{
				if (handler != null)
					handler.post(new ShowTrackInfoErrorTask(this));
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, which onResume applies and clears.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(KEY_LIST_STATE, listState);
		
		// The item is saved only during a fetch, and onCreate treats its presence as a fetch in
		// progress.
		if (trackInfoItem != null)
		{
			outState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
		}
		
		outState.putString(KEY_LAST_BAD7_HTML, lastHtml);

		outState.putBoolean(KEY_TRACK_INFO_DIALOG, showingTrackInfo);
		// The scroll offset is taken from the live view only while the dialog is showing.
		// Otherwise no offset is written, and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		//	Save refresh progress pending status.
		outState.putBoolean(KEY_START_PROGRESS_WHEN_READY, refreshProgressPending);

		//	Save need to refresh status.
		outState.putBoolean(KEY_NEEDS_REFRESH, needRefreshAction);
		
		//	Save whether the current playlist is expandable.
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistIsExpandable);

		//	Save status text.
		outState.putString(KEY_STATUS_TEXT, statusText);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Set when a configuration change retains the instance, and reset to false in onPause.
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}
}
