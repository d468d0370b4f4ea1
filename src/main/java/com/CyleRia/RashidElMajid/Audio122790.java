/*
 * Shows a playlist built from the app's string-array resources as a list with play, pause,
 * previous, next, shuffle and repeat controls, a seek bar, a share action and per-track context
 * actions for ringtones, caching and track details. Playback runs in a bound AudioService, caching
 * in a bound AudioCacheService, and loading, expanding and saving in the
 * Audio122790_PlaylistManager service; the activity sends them intents or direct calls and hears
 * back through four broadcast receivers that read and write its package-visible fields. onStart
 * binds and registers, onStop saves, unbinds and unregisters, so those links exist only between
 * the two. Shuffle and repeat persist in shared preferences, the list scroll position in activity
 * preferences.
 */
package com.CyleRia.RashidElMajid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import android.os.IBinder;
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
import android.widget.ListAdapter;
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
 * A main activity for the application.
 */
public class Audio122790 extends SherlockListActivity implements View.OnClickListener {

    private static boolean debugEnabled = true;

    /**
     * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
     * home as up on the list screen.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();

    // Preference keys.
    private static final String PREFS_NAME = "com.CyleRia.RashidElMajid.AudioActivity";
    /**
     * Both keys store enum constant names in the PREFS_NAME file; getShuffleMode and getRepeatMode
     * turn them back with valueOf, so only exact constant names may be written here.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    // Dialog constants.
    private static final int DIALOG_ABOUT = 0;
    /**
     * Managed dialog ids: PROGRESS_GETTING_TRACK_INFO is shown first, its onPrepareDialog starts
     * the metadata fetch, and the result replaces it with DIALOG_TRACK_INFO.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int PROGRESS_GETTING_TRACK_INFO = 3;

    // Context menu group IDs.
    private static final int RINGTONE_GROUP_ID = 1;
    /**
     * Context menu group ids pick the action; each added item's id is the list row position, which
     * onContextItemSelected turns back into a playlist index by adding listOffset.
     */
    private static final int NOTIFICATION_GROUP_ID = 2;
    private static final int ALARM_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    private static final int DETAILS_GROUP_ID = 6;
    private static final int CACHE_TRACK_GROUP_ID = 11;
    private static final int START_CACHE_TRACK_GROUP_ID = 12;
    private static final int STOP_CACHE_TRACK_GROUP_ID = 13;
    private static final int PLAY_TRACK_GROUP_ID = 14;
    private static final int PLAY_SELECTED_TRACK_GROUP_ID = 15;
    private static final int PAUSE_TRACK_GROUP_ID = 16;
    private static final int STOP_TRACK_GROUP_ID = 17;
    private static final int RESET_TRACK_GROUP_ID = 18;
    private static final int REMOVE_CACHED_FILE_GROUP_ID = 19;

    // State keys.
    private static final String LIST_STATE_KEY = "listState";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    /**
     * First visible row and its pixel offset, kept in activity preferences by savePositionState
     * and applied by updateListAdapter.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";

    /**
     * Bundle keys for the track info dialog, title and spinner state, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String START_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    // Intent actions and extras.
    private static final String ACTION_START_AUDIO = "com.CyleRia.RashidElMajid.audio.action.START";
    /**
     * Extras for service intents; every PLAYER_TYPE_EXTRA this class puts is 0.
     */
    private static final String TRACK_INDEX_EXTRA = "com.CyleRia.RashidElMajid.extra.TRACK_INDEX";
    private static final String PLAYER_TYPE_EXTRA = "com.CyleRia.RashidElMajid.extra.PLAYER_TYPE";
    private static final String ACTION_DOWNLOAD = "com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD";
    private static final String ACTION_DELETE = "com.CyleRia.RashidElMajid.AudioCache.action.DELETE";
    private static final String FROM_URI_EXTRA = "com.CyleRia.RashidElMajid.extra.FROM_URI";
    private static final String AUTOPLAY_EXTRA = "com.CyleRia.RashidElMajid.extra.AUTOPLAY";
    /**
     * Actions sent to Audio122790_PlaylistManager; its answers come back as the PlaylistManager
     * broadcasts registered in onStart.
     */
    private static final String ACTION_LOAD_PLAYLIST =
        "com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE_PLAYLIST =
        "com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND_PLAYLIST =
        "com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.action.EXPAND";
    private static final String FILENAME_EXTRA = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME";
    /**
     * Milliseconds; loadPlaylist is given either one day or 0.
     */
    private static final String MAX_AGE_EXTRA = "com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * String-array resource ids passed as ints, so the manager reads the track data itself.
     */
    private static final String FILES_RES_ID_EXTRA = "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA =
        "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA =
        "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA =
        "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String AUDIO_ITEM_EXTRA = "com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM";
    private static final String AUDIO_FOLDER_EXTRA = "com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER";
    private static final String RINGTONE_TYPE_EXTRA = "com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE";

    // State variables.
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Stays -1 until onCreate stores ActionBarHelper.getThemeId; the value then goes to the action
     * bar theme and title helpers.
     */
    int lastRotation = -1;
    /**
     * Display rotation read at the end of onCreate; stays -1 when no display is returned.
     */
    private int lastDisplayRotation = -1;

    // UI objects.
    private Toast toast = null;
	/**
	 * View references are found lazily with findViewById and may stay null if the layout lacks the
	 * view; trackTitleView and seekBar are dropped in onStop and looked up again later.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	/**
	 * Package-visible so the receivers and the blink runnable can show, hide and set the current
	 * time.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	private MenuItem refreshMenuItem;
	/**
	 * Replaced on every updateSeekBar call and read by the receivers, which must handle null.
	 */
	SeekBar seekBar;

    // Background AsyncTasks.
    private Audio122790CacheSyncTask infoTask;
    /**
     * The running track info fetch; cancelled when a track info dialog is cancelled or in
     * onDestroy, and cleared by showTrackInfo once a result arrives.
     */
    TrackInfoTask loadTask;

	// Service-related objects.
	AudioService audioService; // the audio player service
    /**
     * Null until cacheConnection connects and again after the service disconnects; callers fall
     * back to intents when it is null.
     */
    AudioCacheService audioCacheService;
	/**
	 * Together with serviceBindRequested this stops onStart from binding twice: the request flag
	 * is set before bindService and cleared on connect or in onStop.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	/**
	 * Set when the bind is issued, not when the connection arrives, and cleared in onStop after
	 * unbinding.
	 */
	boolean cacheServiceConnected;
	boolean cacheReceiverRegistered = false;

	// Broadcast receivers.
	private Audio122790$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Created and registered in onStart and unregistered and nulled in onStop, so null means "not
	 * registered".
	 */
	private Audio122790$SetRingtoneReceiver setRingtoneReceiver;
	private Audio122790$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio122790$AudioCacheServiceReceiver audioCacheServiceReceiver;

    // Context menu and share options.
    private boolean ringtoneEnabled = true;
    /**
     * Each flag gates both the context menu item and the handling of its selection; all start as
     * true.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    // Playlist-related objects.
    Playlist playlist;
    /**
     * Decided in onCreate from the track type and file resources and kept across recreation; it
     * gates the reload in onRestart and the save in onStop.
     */
    private boolean playlistIsExpandable;

    // Posts UI work to the main thread.
    private final Handler handler = new Handler();

    // Indicator for the current time; started when paused, stopped otherwise.
	ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122790BlinkRunnable(this));
	/**
	 * Flipped by each run of Audio122790BlinkRunnable: the current time is shown when true, hidden when false.
	 */
	boolean blinkVisible;

	// Loading tasks.
	TrackInfoTask fetchTask;
	/**
	 * Filled by onSaveInstanceState or onRestoreInstanceState and applied once in onResume, after
	 * which it is cleared.
	 */
	private Parcelable listState; // the state of the list - saved and restored on rotates, etc.
	/**
	 * True only on a fresh create, not after recreation; the autostart check in onServiceConnected
	 * or updateListAdapter, whichever first sees both a playlist and the service, clears it.
	 */
	boolean firstLoad;
	/**
	 * Added to list row positions to get playlist indices; nothing in this class assigns it, so it
	 * stays 0 and row 5 is playlist index 5.
	 */
	private int listOffset;

    // The AudioItem that we're currently retrieving information about, if any.
    AudioItem trackItem;

    // Contents of the track info dialog.
    String trackInfoTitle;
    /**
     * Track info dialog contents, set by setTrackInfo, shown by onPrepareDialog and saved in the
     * bundle so the dialog survives recreation.
     */
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Current track information and needed status variables.
    private View trackInfoView;
    /**
     * Scroll of the dialog's scroll view, captured when the dialog is cancelled or the state is
     * saved and restored after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    private boolean retainingConfig;
    /**
     * When a live stream's address equals this value, hasChangedHtml is false and the track info
     * dialog skips the metadata fetch.
     */
    volatile String lastBad7Html;
    /**
     * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu then
     * shows the spinner and the flag is cleared.
     */
    private boolean startProgressWhenReady;
    /**
     * True for expandable playlists; decides whether the refresh item stays in the options menu.
     */
    private boolean needRefreshAction;

    // Refreshes the seek bar while playing.
    Runnable progressUpdater = new Runnable() {
    	public void run() {
    		updateSeekBar();
    	}
    };

    /**
     * Binding callbacks for the audio service; the connected callback syncs the list and controls
     * and may autostart the first track.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	// Keep a reference to the bound audio service.
        	audioService = (AudioService)((ServiceBinder)service).getService();

    		serviceConnected = true;
    		serviceBindRequested = false;

    		// Bring the list and the playback controls in sync with the service.
	        ListAdapter listAdapter = getListAdapter();
	        if(listAdapter != null) {
		        ((BaseAdapter)listAdapter).notifyDataSetChanged();
	        }
	        updateSeekBar();
	        updateIndicators();

            // On first launch, start playback if the service asks for it.
            if(firstLoad && playlist != null && audioService != null) {
            	boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Autostart plays index 0 when the service has autoplay enabled, or when it is
                // stopped and holds a different playlist; a stopped service already holding this
                // playlist is left alone.
                if(audioService.isAutoPlayEnabled()
                        || (audioService.isStopped() && !isSamePlaylist)) {
                	int index = 0;
                	playTrack(index);
                }
                // Cleared whether or not a track started, so the check runs at most once per fresh
                // launch.
                firstLoad = false;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Dropping the reference makes isPlayingPlaylist false and disables the seek bar on
            // its next update until the service reconnects.
            audioService = null;
            serviceConnected = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
    	public void onServiceConnected(ComponentName className, IBinder service) {
    		// Once the cache service is bound, the cache sync task is started; syncCache needs
    		// this reference to be set.
    		audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    		audioCacheService.playAudio("Audio122790_cache.dat");
    		syncCache();
    	}

    	public void onServiceDisconnected(ComponentName className) {
    		audioCacheService = null;
    	}
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the music controls from their stub.
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {

        	// Do the inflation.
        	musicControlsStub.setLayoutResource(R.layout.music_controls);
        	// With NO_ID the inflated layout keeps the id given in its own XML.
        	musicControlsStub.setInflatedId(View.NO_ID);
        	View musicControls = musicControlsStub.inflate();

        	// If the inflation failed, hide the view stub.
        	if(musicControls == null) {
        		musicControlsStub.setVisibility(View.GONE);
        	} else {
                TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
                if(trackTitle != null) {
                    try {
                        // Enum-free parse of a fixed colour; if ColorParser rejects it the title
                        // keeps its layout colour.
                        int textColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color.
                    }
                }
            }
        }

        // Set up the playback controls.
		if(playButton == null) {
			// This activity handles every control click in onClick; each null check lets a layout
			// leave a control out.
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if(playButton != null) {
			playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null) {
			prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null) {
			nextButton.setOnClickListener(this);
        }
        View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if(indicatorShuffleBox != null) {
        	indicatorShuffleBox.setOnClickListener(this);
        }
        View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if(indicatorRepeatBox != null) {
        	indicatorRepeatBox.setOnClickListener(this);
        }

        // Set up the action bar.
        if(lastRotation == -1) {
        	// Only set while still -1, so later onCreate calls on the same instance keep the first
        	// value.
        	lastRotation = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
       	if(actionBar != null) {
       		ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, lastRotation);
       	}

        ListView listView = getListView();
        // Long-pressing a row then calls onCreateContextMenu.
        registerForContextMenu(listView);

		// Set up the background image.
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null) {
            int backgroundId = R.drawable.audio122790_background_image;
            ImageLoader.loadImage(backgroundImage, getResources(), backgroundId);
        }

        // Restore saved state, if any.
        boolean trackInfoShown = false;
        if(savedInstanceState != null) {

            // Restore the track info dialog state.
        	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
        	lastBad7Html = savedInstanceState.getString(LAST_BAD_7_HTML_KEY);
        	String message = "got mLastBad7Html: " + lastBad7Html;

            // Restore track info dialog data.
            trackItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
        	// A fetch pending at save time forces a fresh playlist load below (maxAge 0).
        	if(trackItem != null) trackInfoShown = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
        	trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if(statusText != null) {
            	// Puts the saved title back on screen; setTrackTitle also stores it in statusText
            	// again.
            	setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);

        } else {
        	// Only a fresh launch may autostart playback, so a rotation does not restart a track.
        	firstLoad = true;
        }

    	// If the playlist manager isn't busy, load or build the playlist here.
        if(!Audio122790_PlaylistManager.isLoadingOrExpanding(this)) {
        	// Decided only when the manager is idle; otherwise its pending answer will supply the
        	// playlist.
        	playlistIsExpandable =
        		Playlist.isExpandable(
        				this,
        				R.array.Audio122790_track_types,
        				R.array.Audio122790_track_files);
        	if(playlistIsExpandable) {
        		needRefreshAction = true;
        		// maxAge is 1000·60·60·24 = 86,400,000 ms, one day, unless a track info dialog was
        		// open or being fetched before recreation, in which case it is 0.
        		long maxAge = ((!showingTrackInfo && !trackInfoShown) ? 1000*60*60*24 : 0);
        		loadPlaylist(maxAge);
        	} else {
                // Init a Playlist object from the hardcoded data in our string resources.
                playlist = new PlaylistBuilder(this).
                	setId("Audio122790/playlist_580638_499528_122790").
                	setTracks(
	                	this,
	                	R.array.Audio122790_track_files,
	                	R.array.Audio122790_track_titles,
	                	R.array.Audio122790_track_descriptions,
	                	R.array.Audio122790_track_types).
	                	setSource(PlaylistSource.AUTOMATIC).
	                	setPlayOrder(getShuffleMode()).
                	setRepeatMode(getRepeatMode()).
                	setOwner(getClass().getName()).
	                	build();

                // Update the display.
                updateListAdapter(listView);
        	}
        } else {
        	// On recreation these flags come from the bundle; on a fresh launch with the manager
        	// busy they are worked out here.
        	if(savedInstanceState == null) {
        		playlistIsExpandable =
        			Playlist.isExpandable(
        					this,
        					R.array.Audio122790_track_types,
        					R.array.Audio122790_track_files);
        		needRefreshAction = playlistIsExpandable;
        	}
        	if(Audio122790_PlaylistManager.isExpanding(this)) {
        		// showProgress defers the spinner until the options menu exists.
        		showProgress();
        	}
        }

        // Set the volume control keys to control the audio stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Prepare the content layout.
        LifecycleHelper.onCreate(
        	this,
        	(LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.setup(this);

        // Save the display rotation.
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    if(display != null) {
		    // Rotation as reported by the default display at creation time.
		    lastDisplayRotation = display.getRotation();
	    }
    }

    /**
     * Creates the PlaylistAdapter on first call and afterwards only swaps its playlist, so any
     * adapter set on this list must be a PlaylistAdapter. It then restores the saved scroll
     * position and runs the one-time autostart check.
     */
    void updateListAdapter(ListView listView) {

        // Create a new adapter if necessary, or update the existing adapter if it
        // has been created already.
        if(listView != null) {
	        if(getListAdapter() == null) {
	            setListAdapter(
	            	new PlaylistAdapter(
	            		this,
	            		playlist,
	            		R.layout.audio_list_row_audio122790));
	        } else {
	        	PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
	            if(listAdapter != null) {
	                listAdapter.setPlaylist(playlist);
	            }
	        }
	
	        // Restore the last saved list scroll position.
	        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if(prefs != null) {
	            // Without saved values the list scrolls to row 0 with no offset.
	            int position = prefs.getInt(LIST_INDEX_KEY, 0);
	            int offset = prefs.getInt(LIST_TOP_KEY, 0);
	            getListView().setSelectionFromTop(position, offset);
	        }
	
	        // On first launch, start playback if the service asks for it.
	        if(firstLoad && playlist != null && audioService != null) {
	        	boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	            if(audioService.isAutoPlayEnabled()
	                    || (audioService.isStopped() && !isSamePlaylist)) {
	            	int index = 0;
	            	playTrack(index);
	            }
	            firstLoad = false;
	        }
        }
    }

    // A label representing the track currently in the playlist.
    String statusText;

    @Override
    public void onBackPressed() {
        // Called before super so the helper runs while the activity is still showing.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    // Create the shared options menu.
	    MenuInflater menuInflater = getSupportMenuInflater();
	    menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the share action provider, or remove the share item.
        if(shareMenuEnabled) {
            // The share text is fixed when the menu is created, so it reflects the track playing
            // at that moment.
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if(shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    shareActionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

	    // Create the default options menu.
	    menuInflater.inflate(R.menu.default_options_menu, menu);

	    // Keep the refresh item if we need it, and show the spinner if it was requested.
        if(needRefreshAction) {
            // The item is kept only for expandable playlists; a spinner requested earlier by
            // showProgress is applied now that the item exists.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(startProgressWhenReady) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
	
	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when a menu item is selected.
	 * 
	 * @param item the menu item selected
	 * 
	 * @return true if handled; false if not
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
        case R.id.stop:

        	if(audioService != null) {
        	    // Stop goes through a service intent with the service's own stop action and
        	    // explicit class.
        	    Intent intent =
        	    	new Intent(
        	    		audioService.getStopAction(),
            	    	null,
            	    	Audio122790.this,
            	    	audioService.getClass());
                startService(intent);
            }

		    handled = true;
		    break;

        case R.id.refresh:
            // The scroll position is saved first because the expanded playlist's updateListAdapter
            // restores it from those preferences.
            savePositionState();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        
        case R.id.shuffle_mode_on:
            // Shuffle choices are not marked handled, so they also reach ActionBarHelper and
            // super.
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        
        case R.id.repeat_mode_off:
            // Repeat choices are ignored and passed on while no playlist exists.
            if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        
        case R.id.repeat_mode_all:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        
        case R.id.repeat_mode_single:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        
        case R.id.goto_current_track:
            // Jumps to the service's current row only when the service is playing this playlist
            // and has a current track; otherwise a toast says there is none.
            if (playlist != null && audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && audioService.getPlaylist().getCurrentIndex() != -1) {
                getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
                handled = true;
                break;
            }
            Toast.makeText(
            	this,
            	R.string.no_current_track,
            	Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        
        // Items not handled here go to ActionBarHelper, then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/** Returns an Intent used to share the current playlist item. */
	private Intent createShareIntent() {
	    // Builds the share text in three tiers: with a prepared service, "listening to" plus the
	    // now playing text and, if the item allows, its address; else the label of the playlist's
	    // current track; else "listening to" plus the app title.
	    String statusText = "";
	    if(audioService != null && audioService.isPrepared()) {
	
	        String nowPlayingText = audioService.getNowPlayingText();
	        if(nowPlayingText != null && nowPlayingText.length() > 0) {
	            // The no_track placeholder is not shared as a title.
	            if(!nowPlayingText.equals(getString(R.string.no_track))) {
	                statusText = getString(R.string.listening_to, nowPlayingText);
	            }
	        }
	
            AudioItem item = audioService.getCurrentItem();
	        if((item != null) && item.shouldShareUri()) {
	            if(statusText.length() > 0) statusText += " ";
	            statusText += item.getUri();
	        }
	    } else {
	        if(playlist != null) {
	            // -1 means no current track, leaving the text empty and the app title fallback in
	            // use.
	            int currentTrack = playlist.getCurrentIndex();
	            if(currentTrack != -1) {
	                AudioItem item = playlist.getCurrentItem();
	                statusText = buildTrackLabel(item);
	            }
	        }
	    }
	
	    if(statusText.length() == 0) {
	        String appName = ActionBarHelper.getTitle(this, lastRotation);
	        statusText = getString(R.string.listening_to, appName);
	    }
	
	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, statusText);
	    return shareIntent;
	}

	// The refresh menu item may not exist yet, in which case the spinner is shown
    // once the options menu is created.
    private void showProgress() {
        // Without the menu item the request is remembered and honoured in onCreateOptionsMenu.
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideProgress() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing the pending request too stops a later menu creation from showing the spinner
        // again.
        startProgressWhenReady = false;
    }

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
		    if(id == R.id.play) {
	            if(audioService != null) {

                    // Hand the current playlist to the audio service.
	                audioService.setPlaylist(playlist);
	                audioService.notifyPlaylistChanged();

	            	// Tell the audio service to start playing.
            	    Intent intent =
            	    	new Intent(
            	    		audioService.getPlayAction(),
                	    	null,
                	    	Audio122790.this,
                	    	audioService.getClass());
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                		TRACK_INDEX_EXTRA,
                		trackIndex);
                    intent.putExtra(
                		PLAYER_TYPE_EXTRA,
                		0);
                    startService(intent);
	            }
		    } else if(id == R.id.pause) {
	            if(audioService != null) {
	            	// Tell the audio service to pause playback.
            	    Intent intent =
            	    	new Intent(
            	    		audioService.getPauseAction(),
                	    	null,
                	    	Audio122790.this,
                	    	audioService.getClass());
                    startService(intent);
	            }
		    } else if(id == R.id.stop) {
	            if(audioService != null) {
	            	// Tell the audio service to stop playback.
            	    Intent intent =
            	    	new Intent(
            	    		audioService.getStopAction(),
                	    	null,
                	    	Audio122790.this,
                	    	audioService.getClass());
                    startService(intent);
	            }
		    } else if(id == R.id.prev) {
                // When the service plays this list, previous goes to the service; otherwise only
                // the local selection moves and the rows are redrawn without starting playback.
                if(isPlayingPlaylist()) {
                    Intent intent =
	                	new Intent(
	                		audioService.getPreviousAction(),
		                	null,
		                	Audio122790.this,
		                	audioService.getClass());
	                startService(intent);
                } else if(playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if(listAdapter != null) listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(
                    	Audio122790.this,
                    	R.string.error_no_playlist,
                    	Toast.LENGTH_LONG).show();
                }
		    } else if(id == R.id.next) {
                // Same split as previous: service intent when playing this list, else a local move
                // with AdvanceMode.MANUAL.
                if(isPlayingPlaylist()) {
                    Intent intent =
	                	new Intent(
	                		audioService.getNextAction(),
		                	null,
		                	Audio122790.this,
		                	audioService.getClass());
	                startService(intent);
                } else if(playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if(listAdapter != null) listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(
                    	Audio122790.this,
                    	R.string.error_no_playlist,
                    	Toast.LENGTH_LONG).show();
                }
		    } else if(id == R.id.indicator_shuffle_box) {
		        // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a confirming toast.
		        if(getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                                   getString(R.string.audio_shuffle_is_on));
		        } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                                   getString(R.string.audio_shuffle_is_off));
		        }
		    } else if(id == R.id.indicator_repeat_box) {
		    	// Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, showing a toast for the new
		    	// mode.
		    	RepeatMode mode = getRepeatMode();
		        switch(mode) {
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
    }

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Row position plus listOffset gives the playlist index; a negative index is ignored.
        int index = listOffset + position;
        if(index >= 0) {
            playTrack(index);
        }
	    super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** Adds a list of context menu items to choose an action to perform on the selected item. */
    @Override
    public void onCreateContextMenu(
    	final ContextMenu menu,
    	View view,
    	ContextMenu.ContextMenuInfo menuInfo) {

    	super.onCreateContextMenu(menu, view, menuInfo);
     
    	// Menu item ids carry the list row, not the playlist index; listOffset is added back when
    	// an item is chosen.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        // No items are added for a row outside the playlist.
        if(playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if(item != null) {
                // A null item still gets the sharing and playback entries, under a generic header.
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                	DETAILS_GROUP_ID,
                	info.position,
                	0,
                	R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && isWifiOnly()) {
                menu.add(
                	RINGTONE_GROUP_ID,
                	info.position,
                	0,
                	R.string.audio_context_menu_ringtone);
            }
            if(notificationEnabled) {
                menu.add(
                	NOTIFICATION_GROUP_ID,
                	info.position,
                	0,
                	R.string.audio_context_menu_notification_sound);
            }
            if(alarmEnabled) {
                menu.add(
                	ALARM_GROUP_ID,
                	info.position,
                	0,
                	R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(
                	SHARE_GROUP_ID,
                	info.position,
                	0,
                	R.string.audio_context_menu_share);
            }
            // Cache entries only for cacheable tracks; delete only when a cached file exists and
            // cancel only while the cache service reports it downloading.
            if(item != null && item.isCacheable()) {
                menu.add(
                	CACHE_TRACK_GROUP_ID,
                	info.position,
                	0,
                	R.string.audio_context_menu_cache_listen);
                menu.add(
                	START_CACHE_TRACK_GROUP_ID,
                	info.position,
                	0,
                	R.string.audio_context_menu_cache_save);
                if(isCached(item.getUri())) {
                    menu.add(
                    	REMOVE_CACHED_FILE_GROUP_ID,
                    	info.position,
                    	0,
                    	R.string.audio_context_menu_cache_delete);
                }
                if(audioCacheService != null && audioCacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) {
                    menu.add(
                    	STOP_CACHE_TRACK_GROUP_ID,
                    	info.position,
                    	0,
                    	R.string.audio_context_menu_cancel_download);
                }
            }
            menu.add(
            	PLAY_TRACK_GROUP_ID,
            	info.position,
            	0,
            	R.string.audio_context_menu_play);
            // Pause, stop and start over act only on the track the service plays from this list.
            if(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(index)) {
                // Pause, stop and start over are added only when the service holds this playlist
                // and the row is its current index.
                menu.add(PAUSE_TRACK_GROUP_ID, info.position, 0, R.string.audio_context_menu_pause);
                menu.add(STOP_TRACK_GROUP_ID, info.position, 0, R.string.audio_context_menu_stop);
                menu.add(RESET_TRACK_GROUP_ID, info.position, 0, R.string.audio_context_menu_start_over);
            }
        }
    }
    
	@Override
    public boolean onContextItemSelected(android.view.MenuItem clickedItem) {
        // Starts as true; unknown groups and id -1 hand the result to the superclass.
        boolean handled = true;

	    int id = clickedItem.getItemId();
	    if(id != -1) {

	        int groupId = clickedItem.getGroupId();
            // Converts the row stored as item id back to a playlist index.
            int position = listOffset + id;

            switch (groupId) {
	        case RINGTONE_GROUP_ID:
	            if(ringtoneEnabled) {
	                setRingtone(position, RingtoneManager.TYPE_RINGTONE);
	            }
	            break;
	        
	        case NOTIFICATION_GROUP_ID:
	            if(notificationEnabled) {
	                setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	            }
	            break;
	        
	        case ALARM_GROUP_ID:
	            if(alarmEnabled) {
	                setRingtone(position, RingtoneManager.TYPE_ALARM);
	            }
	            break;
	        
	        case SHARE_GROUP_ID:
	            if(shareEnabled) {
	                // Shares one row's label, falling back to "listening to" plus the app title
	                // when the label is empty.
	                Intent intent = null;
	                if(playlist != null) {
	                    AudioItem item = playlist.getItem(position);
	                    if(item != null) {
	                        String statusText = buildTrackLabel(item);
	                        if(statusText.length() == 0) {
	                            String appName = ActionBarHelper.getTitle(this, lastRotation);
	                            statusText = getString(R.string.listening_to, appName);
	                        }
	                        intent = new Intent(android.content.Intent.ACTION_SEND);
	                        intent.setType("text/plain");
	                        intent.putExtra(Intent.EXTRA_TEXT, statusText);
	                    } else {
	                        Toast.makeText(
	                            this,
	                            R.string.error_could_not_get_selected_item,
	                            Toast.LENGTH_LONG).show();
	                    }
	                } else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	                if(intent != null) {
	                    startActivity(intent);
	                }
	            }
	            break;
	        
	        case DETAILS_GROUP_ID:
                if(playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if(item != null) {
                    	item.getTrackType().isLiveStream();
            			// onPrepareDialog reads trackItem to decide which fetch to start, so it
            			// must be set before showDialog.
            			trackItem = item;
            			showDialog(PROGRESS_GETTING_TRACK_INFO);
                    }
                }
	            break;

	        case CACHE_TRACK_GROUP_ID:
                if(playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if(item != null && item.isCacheable()) {
                    	// Live streams are not cached, whichever path is taken.
                    	if(!item.getTrackType().isLiveStream()) {
                            if(audioCacheService != null) {
                            	// With the service bound the call is direct; otherwise an
                            	// ACTION_DOWNLOAD intent with AUTOPLAY true is sent, and
                            	// AudioCacheServiceReceiver plays the track when the DOWNLOADED or
                            	// ALREADY_IN_CACHE broadcast carries that flag.
                            	audioCacheService.downloadAudio(item.getUri(), false, true);
                            } else {
                                // Send an intent to download and then play the audio.
                                Context context = getApplicationContext();
                        	    Intent indent =
                        	    	new Intent(
                        	    		ACTION_DOWNLOAD,
                            	    	null,
                                        context,
                                        AudioCacheService.class);
                                indent.putExtra(
                            		FROM_URI_EXTRA,
                            		item.getUri());
                                indent.putExtra(
                            		AUTOPLAY_EXTRA,
                            		true);
                                startService(indent);
                            }
                    	}
                    }
                }
                break;

	        case START_CACHE_TRACK_GROUP_ID:
                if(playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if(item != null && item.isCacheable()) {
                    	if(!item.getTrackType().isLiveStream()) {
                            if(audioCacheService != null) {
                            	// Saves for later: direct call or intent with AUTOPLAY false, so
                            	// the cache receiver does not start playback.
                            	audioCacheService.downloadAudio(item.getUri(), false, false);
                            } else {
                                // Send an intent to download the audio.
                                Context context = getApplicationContext();
                        	    Intent indent =
                        	    	new Intent(
                        	    		ACTION_DOWNLOAD,
                            	    	null,
                                        context,
                                        AudioCacheService.class);
                                indent.putExtra(
                            		FROM_URI_EXTRA,
                            		item.getUri());
                                indent.putExtra(
                            		AUTOPLAY_EXTRA,
                            		false);
                                startService(indent);
                            }
                    	}
                    }
                }
                break;

	        case STOP_CACHE_TRACK_GROUP_ID:
                if(playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if(item != null) {
		                if(audioCacheService != null) {
		                	// Cancelling needs the bound service; there is no intent fallback.
		                	audioCacheService.cancelDownload(item.getUri());
		                }
                    }
                }
                break;

	        case PLAY_TRACK_GROUP_ID:
	            playTrack(position);
	            break;

	        case PLAY_SELECTED_TRACK_GROUP_ID:
	            playTrack(position);
	            break;

            case PAUSE_TRACK_GROUP_ID:
                if(audioService != null) {
                    if(playlist != null) {
                        Playlist audioPlaylist = audioService.getPlaylist();
                        if(playlist.isSamePlaylist(audioPlaylist)) {
                            if(playlist.isCurrentIndex(position)) {
                                // Only the service's current track can be paused from here, and
                                // autoplay is switched off before the pause intent.
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);
                                Intent intent =
                                	new Intent(
                                		audioService.getPauseAction(),
                                		null,
                                		this,
                                		audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case STOP_TRACK_GROUP_ID:
                if(audioService != null) {
                    if(playlist != null) {
                        Playlist audioPlaylist = audioService.getPlaylist();
                        if(playlist.isSamePlaylist(audioPlaylist)) {
                            if(playlist.isCurrentIndex(position)) {
                            	audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);
                                Intent intent =
                                	new Intent(
                                		audioService.getStopAction(),
                                		null,
                                		this,
                                		audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                }
                break;

            case RESET_TRACK_GROUP_ID:
                // Set only when something actually changed, so the rows are redrawn only then.
                boolean trackReset = false;
	            if(audioService != null) {
	                if(playlist != null) {

	                	// If this is the playing track, rewind the player first.
	                    boolean isCurrentTrack = false;
                        Playlist audioPlaylist = audioService.getPlaylist();
                        if(playlist.isSamePlaylist(audioPlaylist)) {
                            if(playlist.isCurrentIndex(position)) {
		                    	audioService.notifyPlaylistChanged();
	                            audioService.setAutoPlay(false);
                            	// The playing track is rewound in the player and its cached
                            	// progress set to 0.
                            	audioService.seekTo(0);
                                if(audioCacheService != null) {
                                    audioCacheService.setProgress(
                                        playlist.getItemUri(position),
                                        0);
                                }
	                        	isCurrentTrack = true;
                            	trackReset = true;
                            }
                        }

                        // Reset the track's progress in the cache.
                        if(!isCurrentTrack) {
                            // Any other track only has its cached progress reset, which needs the
                            // cache service to be bound.
                            if(audioCacheService != null) {
                            	audioCacheService.setProgress(
                            		playlist.getItemUri(position),
                            		0);
                            	trackReset = true;
                            }
                        }

                        // Redraw the list to show the change.
                        if(trackReset) {
		                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
		                    if(listAdapter != null) listAdapter.notifyDataSetChanged();
                        }
	                }
	            }
                break;

            case REMOVE_CACHED_FILE_GROUP_ID:
            	// Removal goes to the bound cache service, or else through an ACTION_DELETE intent
            	// carrying the address.
            	AudioItem item = null;
	            if(playlist != null) {
	            	item = playlist.getItem(position);
	            }
	            if(item != null) {
	                if(audioCacheService != null) {
	                	audioCacheService.deleteAudio(item.getUri());
	                } else {
	                	Intent intent =
	                		new Intent(
	                			ACTION_DELETE,
	                			null,
	                			getApplicationContext(), 
	                			AudioCacheService.class);
	                	intent.putExtra(
	                		FROM_URI_EXTRA,
	                		item.getUri());
		                startService(intent);
	                }
	            }
                break;

		    default:
		    	handled = super.onContextItemSelected(clickedItem);
		    	break;
	        }
	    } else {
	    	handled = super.onContextItemSelected(clickedItem);
	    }
	    return handled;
    }

	/**
	 * Creates the about, track info and track info progress dialogs.
	 * 
	 * @param id the id of the dialog to show
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

	    Dialog dialog = null;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createDialog(this);
            break;

        case DIALOG_TRACK_INFO:
            
            // Inflate the track info view and wrap it in a dialog.
            trackInfoView = LayoutInflater.from(this).
                inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// OK cancels the dialog, so it takes the same cleanup path as back.
                    	dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	// Cancelling records the scroll, stops any fetch and forgets the item, so a
                	// recreated activity does not reopen the dialog.
                	showingTrackInfo = false;
                	if(trackInfoView != null) {
	                    View v = trackInfoView.findViewById(R.id.scrollview);
	                    if(v != null) {
	                    	trackInfoScrollY = v.getScrollY();
	                    }
                	}
                	if(loadTask != null) {
                        loadTask.cancel(true);
		                loadTask = null;
                	}
                	trackItem = null;
                }
            })
                .create();
            break;

        case PROGRESS_GETTING_TRACK_INFO:
    		// Progress dialog shown while metadata loads; cancelling it stops the fetch and drops
    		// the item.
    		ProgressDialog progressDialog = new ProgressDialog(this);
    		dialog = progressDialog;
    		String message = getString(R.string.getting_track_info);
    		progressDialog.setMessage(message);
    		progressDialog.setIndeterminate(true);

    		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        		public void onCancel(DialogInterface dialog) {
                	showingTrackInfo = false;
        			if(loadTask != null) {
        		        loadTask.cancel(true);
        		        loadTask = null;
        			}
    				trackItem = null;
        		}
        	});
        	break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

	    super.onPrepareDialog(id, dialog);

	    if(id == DIALOG_TRACK_INFO) {
            // Runs every time the dialog is shown on the same reused view, so each section's
            // visibility is set both ways from the current fields.
            if(showingTrackInfo && trackInfoView != null) {

                // Set the title text, or a placeholder if there is no title.
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(title != null) {
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        String noTrackTitle = getString(R.string.track_has_no_title);
                        title.setText(noTrackTitle);
                    }
                }
                
                // Set the artist name, or hide that section if there is no artist.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if(artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if(artistLine != null) artistLine.setVisibility(View.GONE);
                    if(artist != null) artist.setVisibility(View.GONE);
                } else {
                    if(artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if(artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                
                // Set the album name, or hide that section if there is no album.
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if(albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if(albumLine != null) albumLine.setVisibility(View.GONE);
                    if(album != null) album.setVisibility(View.GONE);
                } else {
                    if(albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if(album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                
                // Set the year, or hide that section if there is no year.
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if(yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if(yearLine != null) yearLine.setVisibility(View.GONE);
                    if(year != null) year.setVisibility(View.GONE);
                } else {
                    if(yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if(year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }

                // Set the shoutcast text, or hide that section if there is no text.
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcast != null) {
                    	shoutcast.setText(trackInfoShoutcast);
                    	shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if(shoutcast != null) shoutcast.setVisibility(View.GONE);
                }

                // Set the description text, or hide that section if there is no text.
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if(description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        
                        // Restore the saved scroll position once the view is laid out.
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    	if(scrollView != null) {
                           scrollView.post(new Runnable() {
                               public void run() {
                                   scrollView.scrollTo(0, trackInfoScrollY);
                               }
                           });
                    	}
                    }
                } else {
                    if(descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if(description != null) description.setVisibility(View.GONE);
                }
            }
	    } else if(id == PROGRESS_GETTING_TRACK_INFO) {
	    	// The fetch starts from here, each time the progress dialog is shown and trackItem is
	    	// set.
	    	final AudioItem item = trackItem;
	    	if(item != null) {
	    		if(item.getTrackType().isLiveStream()) {

	    			// Query the stream for metadata, unless this address failed before.
		        	if(hasChangedHtml(item.getUri())) {
		        		trackItem = item;
		        	    // The fetch result reaches the activity through the listener, which is
		        	    // given this activity and the item.
		        	    MetadataFetchTask task = new MetadataFetchTask(new ItemErrorListener(this, item));
		        	    loadTask = task;
		        	    task.execute(item.getUri());
		        	} else {
		            	// With empty metadata setTrackInfo shows only the item's title and
		            	// description.
		            	showTrackInfo(item, StreamMetadata.empty());
		        	}
	    		} else {
	    			trackItem = item;
                    ItemInfoListener listener = new ItemInfoListener(this, item);
                    if(item.isAsset()) {
                    	AssetInfoTask task = new AssetInfoTask(listener);
                    	loadTask = task;
                    	try {
                            String url = item.getUri();
                            // Assets sit under the playlist's folder when one is set: folder
                            // "audio" and address "a.mp3" open "audio/a.mp3"; with no folder the
                            // address is opened as is.
                            String playlistPath = (playlist != null ? playlist.getFolder() : null);
                            String assetPath = url;
                            if(playlistPath != null && !"".equals(playlistPath)) {
                                assetPath = playlistPath + "/" + url;
                            }
                    		AssetFileDescriptor assetInfo = getAssets().openFd(assetPath);
                    		task.execute(assetInfo);
                    	} catch (IOException e) {
                    		e.printStackTrace();
                            loadTask = null;
                            trackItem = null;
                            // When the asset cannot be opened, the dialog opens with just the item
                            // title; posting defers the dialog swap until this prepare call
                            // returns.
                            if(handler != null) {
                                handler.post(new Runnable() {
                                    public void run() {
                                    	trackInfoTitle = item.getTitle();
                                    	showingTrackInfo = true;
                                		removeDialog(PROGRESS_GETTING_TRACK_INFO);
                                		showDialog(DIALOG_TRACK_INFO);
                            	    }
                                });
                            }
                    	}
                    } else {
                    	// Items that are neither live streams nor assets are fetched by address.
                    	RemoteMetadataTask task = new RemoteMetadataTask(listener);
                    	loadTask = task;
                    	task.execute(item.getUri());
                    }
	    		}
	    	} else if(handler != null) {
                // Without an item there is nothing to fetch, so the progress dialog is removed
                // once this call has returned.
                handler.post(new Runnable() {
                    public void run() {
                	    removeDialog(PROGRESS_GETTING_TRACK_INFO);
                    }
                });
	    	}
	    }
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	    
		MenuItem shuffleSubmenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleSubmenu != null) {
            SubMenu subMenu = shuffleSubmenu.getSubMenu();
            if (subMenu != null) {
		    	// The checked radio item follows the saved shuffle mode each time the menu is
		    	// shown.
		    	int id =
		    		getShuffleMode() == PlayOrder.SEQUENTIAL
		    		    ? R.id.shuffle_mode_off
		    		    : R.id.shuffle_mode_on;
		        MenuItem menuItem = subMenu.findItem(id);
		        if(menuItem != null) menuItem.setChecked(true);
		    }
		}
        
		MenuItem repeatSubmenu = menu.findItem(R.id.repeat_mode);
        if (repeatSubmenu != null) {
            SubMenu subMenu = repeatSubmenu.getSubMenu();
            if (subMenu != null) {
		        
		    	RepeatMode repeatMode = getRepeatMode();
		    	int id;
		        switch(repeatMode) {
		        case OFF:
		        	id = R.id.repeat_mode_off;
		        	break;

		        case ALL_TRACKS:
		        	id = R.id.repeat_mode_all;
		        	break;

		        case ONE_TRACK:
		        	id = R.id.repeat_mode_single;
		        	break;

		        // Any unexpected mode shows as repeat off.
		        default:
		        	id = R.id.repeat_mode_off;
		        	break;
		        }
		        MenuItem menuItem = subMenu.findItem(id);
		        if(menuItem != null) menuItem.setChecked(true);
		    }
		}
        
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
	    
	    if(playlistIsExpandable) {

            LifecycleHelper.onRestart();

	    	// Ask the playlist manager whether to expand or reload the playlist.
	    	PlaylistStatus status = Audio122790_PlaylistManager.readStatus(this);
	    	// EXPANDED asks for a fresh expansion, SAVED reloads with a one-day maxAge (86,400,000
	    	// ms); other statuses change nothing.
	    	if(status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
	    	} else if(status == PlaylistStatus.SAVED) {
	    		long maxAge = 1000*60*60*24;
	            loadPlaylist(maxAge);
	    	}
	    }
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
	    super.onRestoreInstanceState(state);
	    
        // Kept until onResume, which applies it to the list view.
        listState = state.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list state saved across a configuration change.
		if(listState != null) {
			// Applied once; clearing it keeps a later onResume from jumping back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored in the field as well as the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        if(trackItem != null) {
        	outState.putParcelable(GETTING_TRACK_INFO_KEY, trackItem);
        }

        outState.putString(LAST_BAD_7_HTML_KEY, lastBad7Html);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The scroll is read from the live view only while the dialog is showing; otherwise
        // nothing is stored and onCreate reads 0.
        if(showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if(v != null) {
            	trackInfoScrollY = v.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

        // Save the spinner and refresh button state.
        outState.putBoolean(START_PROGRESS_WHEN_READY_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistIsExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
        super.onStart();
        
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), lastRotation);

        // Read the saved player type.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the AudioService, which starts the service if necessary and keeps it
        // alive until we unbind.
        if(!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
		    Intent intent =
		    	new Intent(
		    		ACTION_START_AUDIO,
			    	null,
			    	this,
			    	AudioService.class);
		    intent.putExtra(
		    	PLAYER_TYPE_EXTRA,
		    	0);
	        // BIND_AUTO_CREATE creates the service if it is not running; audioConnection receives
	        // it.
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Bind to the AudioCacheService too.
        if(!cacheServiceConnected) {
            // Marked before the connection arrives, so a second onStart does not bind again.
            cacheServiceConnected = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Create a broadcast receiver for AudioService change events.
    	if(audioServiceReceiver == null) {
            // Each receiver is created and registered only when null; onStop unregisters and nulls
            // it, so each start registers once.
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio122790$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
    	}
    	
        // Create a receiver for ringtone service events.
        if(setRingtoneReceiver == null) {
	        IntentFilter filter =
	        	new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio122790$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null) {
	    	    registerReceiver(setRingtoneReceiver, filter);
	        }
        }

        // Create a receiver for playlist manager events.
        if(playlistManagerReceiver == null) {
	        IntentFilter filter =
	        	new IntentFilter(
	        		"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction(
	        	"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction(
	        	"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction(
	        	"com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.CyleRia.RashidElMajid.Audio122790.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
            
	        playlistManagerReceiver = new Audio122790$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
	    	    registerReceiver(playlistManagerReceiver, filter);
	        }
        }

        // Create a receiver for cache service events.
        if(audioCacheServiceReceiver == null) {
	        IntentFilter filter =
	        	new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        // This receiver gets the activity by field assignment rather than a constructor, and
	        // must have it before the first broadcast.
	        audioCacheServiceReceiver = new Audio122790$AudioCacheServiceReceiver();
	        audioCacheServiceReceiver.activity = this;
	        registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Before the service connects this just disables the seek bar.
        updateSeekBar();
   }

	@Override
	protected void onPause() {
        LifecycleHelper.onPause(this);
		super.onPause();

	    // Saves the scroll each time the activity leaves the foreground.
	    savePositionState();

	    retainingConfig = false;
	}

	private void savePositionState() {

	    // Stores the first visible row and its top offset: if row 12 is partly scrolled 30 px
	    // above the list top, it saves 12 and -30, which setSelectionFromTop(12, -30) puts back.
	    int position = getListView().getFirstVisiblePosition();
	    int offset = 0;
	    View child = getListView().getChildAt(0);
	    if(child != null) {
	        offset = child.getTop();
	    }
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if(prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if(editor != null) {
	            editor.putInt(LIST_INDEX_KEY, position);
	            editor.putInt(LIST_TOP_KEY, offset);
	            if(playlist != null) {
	            	// Also stores the playlist's player state name and current index.
	            	editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
	            	editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
	            }
	            // commit writes synchronously before onPause returns.
	            editor.commit();
	        }
	    }
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
	    retainingConfig = true;
	    
	    return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onStop() {
        super.onStop(); // Call the superclass implementation.

        // Save the playlist if necessary.
        if(playlistIsExpandable && !(Audio122790_PlaylistManager.isSavingOrExpanding(this))) {
        	savePlaylist();
        }
        
        // If we're still fetching information, cancel that.
        if(infoTask != null) {
            // Stops the cache sync task started by syncCache.
            infoTask.cancel(true);
            infoTask = null;
        }

        // Unbind from the audio service.
        if(serviceConnected) {
            // Bind flags are reset so the next onStart binds again.
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }

        // Unbind from the cache service.
        if(cacheServiceConnected) {
            unbindService(cacheConnection);
            cacheServiceConnected = false;
        }

        // Unregister for events from AudioService.
    	if(audioServiceReceiver != null) {
    	    unregisterReceiver(audioServiceReceiver);
    	    audioServiceReceiver = null;
    	}
    	
        // Unregister for events from SetRingtoneService.
    	if(setRingtoneReceiver != null) {
    	    unregisterReceiver(setRingtoneReceiver);
    	    setRingtoneReceiver = null;
    	}
    	
        // Unregister for events from PlaylistManager.
    	if(playlistManagerReceiver != null) {
    	    unregisterReceiver(playlistManagerReceiver);
    	    playlistManagerReceiver = null;
    	}
    	
        // Unregister for events from AudioCacheService.
    	if(audioCacheServiceReceiver != null) {
    	    unregisterReceiver(audioCacheServiceReceiver);
    	    audioCacheServiceReceiver = null;
    	}
    	
    	// Reset user interface fields.
    	trackTitleView = null;
    	seekBar = null;
    	// Also clears a pending spinner request.
    	hideProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// Cancel any track info task and release references.
		if(loadTask != null) {
			// The fetch is cancelled and references dropped so the finished activity is not held.
			loadTask.cancel(true);
			loadTask = null;
		}
		trackItem = null;
		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
		if(audioService != null) {
			
		}
	}

	/**
	 * True only when the service is bound, a local playlist exists and the service holds the same
	 * playlist.
	 */
	final boolean isPlayingPlaylist() {
		return
			(audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	final void setTrackTitle(String title) {
		// statusText also feeds the saved state and the placeholder checks in the receivers.
		statusText = title;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void setCurrentTime(String time) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if(timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if(timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	// Shows the pause button while this playlist is playing, otherwise the play button.
	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only while playing this playlist; in every other case the play
		// button shows.
		boolean showPause = playing && isPlayingPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void updateSeekBar() {

		// Looked up again on each call, so it follows the current layout.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {

			// If we're playing, show time information and update the progress bar.
	    	if(audioService != null && isPlayingPlaylist()) {
		        seekBar.setEnabled(true);
		        if(audioService.isPrepared()) {
		        	// Maximum, progress and total time all use the service's duration and position
		        	// units; -1 from either shows 0:00.
		        	seekBar.setMax(audioService.getDuration());
		        	if(trackTitleView == null) {
		        		// Sets the title only while no title view has been found; playTrack clears
		        		// that view so the next update refreshes the title.
		        		setTrackTitle(audioService.getNowPlayingText());
		        	}

					// Update the progress bar.
		        	int currentTime = audioService.getPosition();
		        	if(currentTime != -1) {
			        	seekBar.setProgress(currentTime);
			        	setCurrentTime(TimeFormatter.format(currentTime));
		        	} else {
		            	seekBar.setProgress(0);
		            	setCurrentTime("0:00");
		        	}

		        	int totalTime = audioService.getDuration();
		        	if(totalTime != -1) {
		        		setTotalTime(TimeFormatter.format(totalTime));
		        	} else {
		        		setTotalTime("0:00");
		        	}
						
		            if(audioService.isPlaying()) {
		                // Each call while playing posts one more refresh a second later, which
		                // keeps the time moving.
		                seekBar.postDelayed(progressUpdater, 1000);
		            }
				} else {
					seekBar.setProgress(0);
				}

				// Setup a seek bar for the currently playing track.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    		public void onProgressChanged(
		    			SeekBar seekBar,
		    			int progress,
		    			boolean fromUser) {
					    if (fromUser && audioService != null && audioService.isPrepared()) {
					        audioService.seekTo(progress);
					        setCurrentTime(
					        	TimeFormatter.format(audioService.getPosition()));
					    }
					}

					public void onStartTrackingTouch(SeekBar arg0) {
					}

					public void onStopTrackingTouch(SeekBar arg0) {
					}
					
				});

				// Runs for any bound service playing this list, prepared or not.
				updatePlayPauseButtons(audioService.isPlaying());

			} else {
	        	// A service playing some other list, or none, leaves the bar disabled.
	        	seekBar.setEnabled(false);
	        }
		}
	}

    //
    // Build the "listening to" text for a track.
    //
    private String buildTrackLabel(AudioItem item) {

        // Builds the share label: title "Song", album "A", artist "B" and no year give "Song (A,
        // B)"; with the address allowed it becomes "Song (A, B) " followed by the address; a
        // missing title uses the address alone. The result is always wrapped in listening_to, even
        // when empty.
        String statusText;

        if(item != null) {

            statusText = item.getTitle();
            if(statusText != null && statusText.length() > 0) {

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // Append the available details in parentheses.
                if(hasAlbum || hasArtist || hasYear) {
                    String titleInfo = statusText + " (";
                    if(hasAlbum) {
                        titleInfo += album;
                        if(hasArtist) {
                            titleInfo += ", " + artist;
                        }
                        if(hasYear) {
                            titleInfo += ", " + year;
                        }
                    } else if(hasArtist) {
                        titleInfo += artist;
                        if(hasYear) {
                            titleInfo += ", " + year;
                        }
                    } else if(hasYear) {
                        titleInfo += year;
                    }
                    statusText = titleInfo + ")";
                }

                // Append the track's address if it should be shared.
                if(item.shouldShareUri()) {
                     if(statusText.length() > 0) {
                         statusText += " ";
                     }
                     statusText += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if(uri != null && uri.length() > 0) {
                    statusText = item.getUri();
                } else {
                    statusText = "";
                }
            }
        } else {
            statusText = "";
        }
        
        // Prefix string resource.
        return getString(R.string.listening_to, statusText);
    }    

    /** Starts the cache sync task, replacing a run still going. */
    void syncCache() {
        // A run still going is cancelled before a new task is started with this activity attached.
        if(infoTask != null) {
            infoTask.cancel(true);
        }
        infoTask = new Audio122790CacheSyncTask();
        infoTask.activity = this;
        infoTask.execute();
    }

    // Returns whether a cached copy of the given address exists.
    boolean isCached(String uri) {
        // False while the cache service is unbound or the address is empty; otherwise checks the
        // file at the service's path for that address.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getPath(uri)).exists();
    }
    
    boolean hasChangedHtml(String html) {
        // True for any non-null address other than lastBad7Html.
        return (html != null && !html.equals(lastBad7Html));
    }
    
   	// Fills in the track info dialog fields from the item and its stream metadata.
	void setTrackInfo(AudioItem item, StreamMetadata info) {
		// The empty marker is compared by reference. With metadata, the title becomes the item
		// title, two line separators and the song title (or just the item title when the song
		// title is empty), and the shoutcast text lists online status, current and unique
		// listeners, peak, maximum and bitrate, one per line.
		if(info != null && info != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if(info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStreamStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()),
					Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// These three are cleared here, so their dialog sections are hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// Shows the track info dialog once the metadata for the item is known.
	void showTrackInfo(final AudioItem item, final StreamMetadata info) {
		// Fields are cleared at once and the dialog work is posted through the handler, which the
		// activity created on its main thread.
		loadTask = null;
		this.trackItem = null;
		if (handler != null) {
            handler.post(new Runnable() {
			    public void run() {
			    	setTrackInfo(item, info);
			        showingTrackInfo = true;
			    	// The progress dialog is removed before the info dialog is shown.
			    	removeDialog(PROGRESS_GETTING_TRACK_INFO);
			    	showDialog(DIALOG_TRACK_INFO);
			    }
            });
		}
	}

	// Hands the given playlist to the audio service, keeping the service's current track
	// and player state where the playlists match.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Copies the service's current track and player state into newPlaylist before giving it to
		// the service. When the service's list is the local list object, only the state is copied;
		// when it is some other playlist, the method returns without changes.
		if(audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if(audioPlaylist != null) {
				Playlist.prepareComparison();
				// When the service holds another list object that is not the same playlist, the
				// service keeps its own.
				if(!audioPlaylist.equals(playlist)) {
					if(!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if its list item matches the service's
					// current item; otherwise the current item is looked up in the new list by
					// item, then by address, e.g. index 3 whose item differs falls back to that
					// lookup.
					int trackIndex = audioPlaylist.getCurrentIndex();
					if(trackIndex == -1
							|| !AudioItem.isSameItem(audioPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();
						if(track != null) {
							trackIndex = newPlaylist.indexOf(track);
							if(trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(track.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index not found in the new list leaves its own current index unchanged.
					if(newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copied whenever the service holds a list, whether or not an index was carried
				// over.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	// Updates both the shuffle and the repeat indicators from the saved modes.
	void updateIndicators() {
		// Both indicators come from the saved preferences, not from the playlist objects.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

    //
    // Update the shuffle indicator.
    //
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleImageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleImageView != null) {
            switch(mode) {
            case SEQUENTIAL:
                shuffleImageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleImageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleImageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    //
    // Set the shuffle mode, update the playlists, and display a confirmation message.
    //
    private void setShuffleMode(PlayOrder shuffleMode, String statusMsg) {

        if (playlist != null) {
            // The local list is reordered on SHUFFLE; the service's list is shuffled too unless it
            // is that same object, so one list is not shuffled twice.
            playlist.setPlayOrder(shuffleMode);
            if(shuffleMode == PlayOrder.SHUFFLE) {
            	playlist.shuffle();
            }
        }
        
        Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if(audioPlaylist != null) {
            audioPlaylist.setPlayOrder(shuffleMode);
            if(shuffleMode == PlayOrder.SHUFFLE) {
                // The service's playlist is shuffled only when it is not the local list object,
                // which was shuffled above.
                if (playlist == null || !audioPlaylist.equals(playlist)) {
                    audioPlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(shuffleMode);
        
        // Persisted so getShuffleMode returns the new mode on the next start.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
                editor.commit();
            }
        }

        if(statusMsg != null && statusMsg.length() > 0) {
            showToast(statusMsg);
        }
    }

    //
    // Update the repeat indicator.
    //
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatImageView != null) {
            switch(repeatMode) {
            case OFF:
                repeatImageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatImageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatImageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatImageView.setImageDrawable(
                    getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    //
    // Set the repeat mode, update the audio service, and display a confirmation message.
    //
    private void setRepeatMode(RepeatMode repeatMode, String statusMsg) {

        // Update the audio service with the new repeat mode.
        if(audioService != null) {
        	// Repeat goes to both the service and the local list, then is persisted for
        	// getRepeatMode.
        	audioService.setRepeatMode(repeatMode);
        }
    	
    	// Update the Playlist with the new repeat mode.
        if(playlist != null) {
        	playlist.setRepeatMode(repeatMode);
        }
    	
        // Update the repeat indicator.
        updateRepeatIndicator(repeatMode);
        
        // Save the repeat mode in the app's preferences.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }

        // Display a confirmation message, if one is specified.
        if(statusMsg != null && statusMsg.length() > 0) {
            showToast(statusMsg);
        }
    }

    // Reads the saved repeat mode, falling back to the playlist or the audio service.
    final RepeatMode getRepeatMode() {
        // valueOf throws on a stored name that is not a RepeatMode constant; a missing key gives
        // OFF, and the playlist or service fallbacks apply only if no preferences object is
        // returned.
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }
        if(repeatMode == null) {
            if(playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if(audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    // Reads the saved play order, falling back to the playlist or the audio service.
    final PlayOrder getShuffleMode() {
        // Same rule as getRepeatMode: a missing key gives SEQUENTIAL, an unknown name throws.
        PlayOrder shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(prefs != null) {
            shuffleMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
        }
        if(shuffleMode == null) {
            if(playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if(audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

	// True when the device has a phone radio.
	private boolean isWifiOnly() {
	    TelephonyManager phone =
	    	(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    return (phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The playlist is handed over through the manager's static cache before the save intent, since
	 * the intent carries only the file name.
	 */
	final void savePlaylist() {
	    Intent intent =
	    	new Intent(
	    		ACTION_SAVE_PLAYLIST,
	    		null,
	    		this,
	    		Audio122790_PlaylistManager.class);
	    intent.putExtra(
	    	FILENAME_EXTRA,
	    	"Audio122790_playlist.json");
        Audio122790_PlaylistManager.setCachedPlaylist(playlist);
    	startService(intent);
	}
	
    final void expandPlaylist() {

	    // Create objects and flags to be passed to the static playlist manager.
	    Intent intent =
	    	new Intent(
	    		ACTION_EXPAND_PLAYLIST,
	    		null,
	    		getApplicationContext(),
	    		Audio122790_PlaylistManager.class);
	    PlaylistBuilder builder = new PlaylistBuilder(this);

    	// Built without setTracks, with the same id as the static list in onCreate; the manager
    	// fills it from the resource ids below and saves it after expanding.
    	Playlist playlist = builder.setId("Audio122790/playlist_580638_499528_122790").
    		setSource(PlaylistSource.AUTOMATIC).
    		setPlayOrder(getShuffleMode()).
    		setRepeatMode(getRepeatMode()).
    		setOwner(getClass().getName()).
    		build();

	    // Hand the playlist to the playlist manager service for expansion.
	    if(playlist != null) {

	    	Audio122790_PlaylistManager.setCachedPlaylist(playlist);
	    	
            intent.putExtra(
	    		FILES_RES_ID_EXTRA,
	    		R.array.Audio122790_track_files);
            intent.putExtra(
        		TITLES_RES_ID_EXTRA,
        		R.array.Audio122790_track_titles);
            intent.putExtra(
        		DESCRIPTIONS_RES_ID_EXTRA,
        		R.array.Audio122790_track_descriptions);
            intent.putExtra(
            	TRACK_TYPES_RES_ID_EXTRA,
            	R.array.Audio122790_track_types);
            intent.putExtra(
        		FILENAME_EXTRA,
        		"Audio122790_playlist.json");
            intent.putExtra(
            	SAVE_AFTER_EXPANDING_EXTRA,
            	true);
            startService(intent);

			// PlaylistManagerReceiver hides the spinner on PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showProgress();
	
	    } else {
			// If the builder returns no playlist, the current list is redrawn instead.
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).
				show();
	    	updateListAdapter(getListView());
	    }
    }

    /**
     * The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter leading to
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        final String filename = "Audio122790_playlist.json";
	    Intent intent =
	    	new Intent(
	    		ACTION_LOAD_PLAYLIST,
	    		null,
	    		Audio122790.this,
	    		Audio122790_PlaylistManager.class);
        intent.putExtra(
    		FILENAME_EXTRA,
    		filename);
        intent.putExtra(
        	MAX_AGE_EXTRA,
        	maxAge);
        startService(intent);
    }

    private void showToast(String message) {
		if(message != null && message.length() > 0) {
	        // One Toast is reused, so a new message replaces the text of the one already showing
	        // instead of queueing behind it.
	        if(toast == null) {
	        	toast =
	        		Toast.makeText(
	        			this, "",
	                    Toast.LENGTH_SHORT);
	        }
	        if(toast != null) {
		        toast.setText(message);
		        toast.show();
	        }
		}
    }

    /**
     * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
     */
    private String getTypeName(int whichType) {
        String typeName = "";
        switch(whichType) {
        case RingtoneManager.TYPE_RINGTONE:
            typeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeName = getString(R.string.alarm_sound);
            break;
        default:
        	throw new IllegalArgumentException("Invalid type: " + whichType);
        }
        return typeName;
    }

    // Sets the audio as the ringtone, notification or alarm sound.
    private void setRingtone(int position, int whichType) {
    	// Setting a sound needs mounted external storage; otherwise a toast names the sound type.
    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        if(playlist != null) {
                AudioItem item = null;
                if(playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
	            if(item != null) {
	            	// Live streams are refused with a toast naming the sound type.
	            	if(item.getTrackType().isLiveStream()) {
			            Toast.makeText(
			                this,
			                getString(R.string.unable_to_set_live_stream, getTypeName(whichType)),
			                Toast.LENGTH_LONG).
			                show();
	            	} else if(!isWifiOnly() && (whichType == RingtoneManager.TYPE_RINGTONE)) {
			            Toast.makeText(
			                this,
			                R.string.unable_to_set_ringtone_on_wifi,
			                Toast.LENGTH_LONG).
			                show();
	            	} else {
	            		
	            		// Send an intent to set the ringtone.
	            		Intent intent = new Intent(this, SetRingtoneService.class);
	            		// SetRingtoneService gets the item, the playlist folder and the
	            		// RingtoneManager type.
	            		intent.putExtra(AUDIO_ITEM_EXTRA, item);
	            		intent.putExtra(AUDIO_FOLDER_EXTRA, playlist.getFolder());
	            		intent.putExtra(RINGTONE_TYPE_EXTRA, whichType);
	            		startService(intent);
	            	}
	            			
	            } else {
		            Toast.makeText(
		                this,
		                R.string.error_could_not_get_selected_item,
		                Toast.LENGTH_LONG).
		                show();
	            }
	        } else {
	            Toast.makeText(
	                this,
	                R.string.error_no_playlist,
	                Toast.LENGTH_LONG).
	                show();
	        }
    	} else {
            Toast.makeText(
                    this,
                    getString(
	            		R.string.unable_to_set_no_external_storage,
	            	    getTypeName(whichType)),
                    Toast.LENGTH_LONG).
                    show();
    	}
    }

    // Start playback at the specified index in the playlist.
    void playTrack(int position) {
        // position is used both as the playlist index and as the adapter position, so the list
        // adapter must be set before this is called.
        if(playlist != null) playlist.setCurrentIndex(position);
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if(item != null && audioService != null) {

		    audioService.setPlaylist(playlist);
		    audioService.notifyPlaylistChanged();
		    // Autoplay is switched off and the service given this playlist before the play intent
		    // carries the index.
		    audioService.setAutoPlay(false);
		    Intent intent =
		    	new Intent(
		    		audioService.getPlayAction(),
		    		null,
		    		this,
		    		audioService.getClass());
            intent.putExtra(TRACK_INDEX_EXTRA, position);
            startService(intent);

            // Look up the title view again on the next update.
            trackTitleView = null;

	        if(!serviceConnected) {
	            serviceBindRequested = true;
	            // If the service is not bound yet, the same play intent is used to bind, and
	            // onServiceConnected updates the controls.
	            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        } else {
	            updateSeekBar();
	        }
		}
    }
}
