/*
 * Shows a track list for one playlist and uses it to drive a player service, a cache service, a
 * playlist manager service and a ringtone service. onCreate builds the controls, then either asks
 * the playlist manager to load or expand the playlist or builds the playlist directly from
 * resource arrays. onStart binds the player and cache services and registers four broadcast
 * receivers, which call back into the package-visible fields and methods here; onStop undoes both.
 * User actions from list clicks, control buttons and the context and options menus mostly become
 * intents or calls to the services, and the screen changes when their broadcasts come back.
 * Shuffle and repeat modes and the list scroll position are stored in preferences, and the track
 * info dialog state is carried across recreation in the saved instance bundle.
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
 * As the click listener for its own control buttons, the activity handles every button in onClick,
 * told apart by view id.
 */
public class Audio122830 extends SherlockListActivity implements
    View.OnClickListener {

	/**
	 * File name that loadPlaylist, expandPlaylist and savePlaylist all pass to the playlist
	 * manager, so loading, expanding and saving all work on the same file.
	 */
	private static final String savePlaylistFilename = "Audio122830_playlist.json";
    private static final String themeKey = "list";
    private static HomeUpHelper themeProvider = new HomeUpHelper();

    /**
     * Keys for the activity's own preferences, written by saveListPosition; restoreListState reads
     * back the index and top offset.
     */
    private static final String stateListIndexKey = "listIndex";
    private static final String stateListTopKey = "listTop";
    private static final String statePlayerStateKey = "playerState";
    private static final String stateCurrentTrackKey = "currentTrack";

    private static final String trackInfoScrollYKey = "TrackInfoScrollY";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String gettingItemKey = "GettingTrackInfo";
    private static final String lastBadHtmlKey = "LastBad7Html";
    private static final String showingTrackInfoKey = "ShowingTrackInfo";
    private static final String statusTextKey = "StatusText";
    private static final String progressKey = "StartProgressWhenActionReady";
    private static final String refreshMenuKey = "NeedRefreshAction";
    private static final String expandableKey = "PlaylistIsExpandable";
    
    /**
     * Preferences file that holds PLAYLIST_MODE and REPEAT_MODE, written by setShuffleMode and
     * setRepeatMode and read by getShuffleMode and getRepeatMode.
     */
    private static final String sharedPrefsName = "com.CyleRia.RashidElMajid.AudioActivity";

    /**
     * Service references that can be null, so the methods here test them before each use;
     * onDestroy sets audioService to null.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * The playlist shown in the list; the playlist receiver replaces it whenever the manager loads
     * or expands one.
     */
    Playlist playlist;
    /**
     * Texts for the track info dialog, filled by setTrackInfo, shown by onPrepareDialog and
     * carried across recreation in the bundle.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    boolean showingTrackInfo;
    /**
     * onStart binds the cache service only while this is false; onStop unbinds only while it is
     * true, then clears it.
     */
    boolean serviceReady;
    private boolean playlistExpandable;
    private boolean retainingConfig;
    private ImageView backgroundImage;
    private ImageButton playButton, pauseButton;
    /**
     * updateSeekBar posts this to the seek bar one second ahead while the service is playing.
     */
    Runnable positionUpdater;
    SeekBar seekBar;
    TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * The last text passed to setTrackTitle. The receivers compare it with the no_track string,
	 * and it is saved in the bundle so onCreate can show it again.
	 */
	String statusText;
	private TextView trackTitleView;
	private Toast statusToast = null;
	/**
	 * -1 until onCreate asks ActionBarHelper for the theme id; the action bar setup and the share
	 * fallback use it.
	 */
	int themeId = -1;
	private View trackInfoView;
    /**
     * Built in the constructor around the blink runnable. The receivers start it when playback
     * pauses and stop it when the service prepares, plays or stops.
     */
    ProgressIndicator progressIndicator;
    /**
     * Added to list row positions to get playlist indices, and subtracted again when
     * goto_current_track turns an index back into a row.
     */
    private int positionOffset;
    private int lastRotation;
    /**
     * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item.
     * progressRequested remembers a spinner request made before that item existed.
     */
    private boolean needRefreshAction;
    private boolean progressRequested;
    private MenuItem refreshMenuItem;
    /**
     * pendingItem is the track whose info the progress dialog is fetching, and pendingInfoTask is
     * that fetch; showTrackInfo clears both and onDestroy cancels the task.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingInfoTask;
    private PlayerType playerType;
    /**
     * Compared with candidate text by isNewHtml and carried across recreation in the bundle.
     */
    volatile String lastBadHtml;

    /**
     * Each receiver is created and registered in onStart only while its field is null; onStop
     * unregisters it and sets the field back to null.
     */
    boolean refreshPending;
    private Audio122830$AudioServiceReceiver audioReceiver;
    private Audio122830$SetRingtoneReceiver ringtoneReceiver;
    private Audio122830$PlaylistManagerReceiver playlistReceiver;
    private Audio122830$AudioCacheServiceReceiver cacheReceiver;
    /**
     * List scroll state taken in onRestoreInstanceState, applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * True only on a start without a saved bundle; restoreListState uses it once for the auto-play
     * decision and then clears it.
     */
    boolean initialLoad;

    // Features offered in the context and options menus.
    private boolean ringtoneEnabled, notificationEnabled, alarmEnabled, shareEnabled, shareProviderEnabled;
    /**
     * The running cache sync task; syncCache replaces it and onStop cancels and drops it.
     */
    Audio122830CacheSyncTask metadataTask;
    int trackInfoScrollY;
    TrackInfoTask pendingTask;

    /**
     * The same connection objects are passed to bindService and unbindService, which is needed for
     * the unbinds in onStop to match the binds.
     */
    private ServiceConnection audioConnection = new Audio122830PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Audio122830CacheConnection(this);
    /**
     * Created in the constructor, which Android runs on the main thread, so runnables posted
     * through it run on the UI thread.
     */
    private final Handler mainHandler;

    static boolean autoPlayEnabled = true;
    /**
     * serviceBinding stops onStart and playTrack from binding a second time while a bind is under
     * way; onStop clears both flags after unbinding.
     */
    boolean serviceBound = false, serviceBinding = false;
    

    /**
     * Sets the defaults before onCreate runs: the stream player type, every menu feature turned
     * on, no pending refresh, and rotation -1 until onCreate reads the display.
     */
    public Audio122830() {
        this.progressIndicator = new ProgressIndicator(new Audio122830BlinkRunnable(this));

        this.positionUpdater = new Audio122830ProgressUpdater(this);

        this.playerType = PlayerType.STREAM;

        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareProviderEnabled = true;

        refreshPending = false;

        this.mainHandler = new Handler();

        this.lastRotation = -1;
    }

    /**
     * @return The text to display for the played audio item.
     */
    private String getNowPlayingText(AudioItem item) {
        // Builds "title (album, year, artist)" using only the parts that are present, adds the URI
        // when the item asks for it, and wraps the result in listening_to. Example: title Song,
        // album A, year 1999 and an empty artist give Song (A, 1999).
        String msg = "";
        if (item != null) {
            msg = item.getTitle();
            if (msg != null && msg.length() > 0) {
                String album = item.getAlbum();
                String year = item.getYear();
                String shoutcast = item.getArtist();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                boolean hasShoutcast = shoutcast != null && shoutcast.length() > 0;
                // The parentheses appear only when at least one of album, year or the artist value
                // held in shoutcast is non-empty, so a bare title has none.
                boolean hasFields = hasAlbum || hasYear || hasShoutcast;
                if (hasFields) {
                    msg += " (";
                    if (hasAlbum) {
                        msg += album;
                        if (hasYear) {
                            msg += ", " + year;
                        }
                        if (hasShoutcast) {
                            msg += ", " + shoutcast;
                        }                    
                    }
                    else if (hasYear) {
                        msg += year;
                        if (hasShoutcast) {
                            msg += ", " + shoutcast;
                        }                    
                    }
                    else if (hasShoutcast) {
                        msg += shoutcast;
                    } 
                    msg += ")";
                }
                // Items that ask for their URI to be shared get it after one space; the title
                // makes msg non-empty here, so the space is always added.
                if (item.shouldShareUri()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item.getUri();
                }
           }
            else {
                // With no title, the URI takes its place, or an empty string when there is no URI
                // either.
                String defValue = item.getUri();
                if (defValue != null && defValue.length() > 0) {
                    msg = item.getUri();
                }
                else {
                    msg = "";
                }
            }            
        }
        // A null item reaches this line with msg still empty, so listening_to is formatted with an
        // empty argument.
        return getString(R.string.listening_to, msg);
    }

    /**
     * Sets selected the item as a ringtone.
     * @param index The index of the selected item within playlist.
     * @param type Specifies one of the flags {@link RingtoneManager#TYPE_RINGTONE},
     *     {@link RingtoneManager#TYPE_NOTIFICATION} or {@link RingtoneManager#TYPE_ALARM}.
     */
    private void setAsRingtone(int index, int type) {
        // Every refusal is reported by a toast: no mounted external storage, no playlist, an index
        // with no item, a live stream, or a ringtone request on a device without telephony.
        // Otherwise the ringtone service is started.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range index leaves item null, which leads to the could-not-get-item
                // toast below.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getTypeLabel throws for any type other than the three RingtoneManager
                        // constants, so every caller has to pass one of them.
                        String options = getTypeLabel(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, options), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneCapable() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // Only TYPE_RINGTONE needs telephony; notification and alarm sounds still
                        // go ahead on a device without it.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The service gets the item, the playlist folder and the type; the
                        // ringtone receiver registered in onStart listens for its result actions.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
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
            String options = getTypeLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, options), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a background operation to load the playlist file.
     * @param maxAge The number of milliseconds for which the data in the file can be used.
     */
    private void loadPlaylist(long maxAge) {
        // The manager is pointed at the shared playlist file. The playlist receiver handles the
        // outcome: PLAYLIST_LOADED installs the playlist, and PLAYLIST_NOT_LOADED calls
        // expandPlaylist.
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.action.LOAD", null, this, Audio122830_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", savePlaylistFilename);
        // onRestart passes 1000*60*60*24, which is 86,400,000 ms or one day. onCreate passes the
        // same value, or 0 while track info is showing or pending.
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Sets up the list adapter and restores the saved list position.
     * On the initial load this may also start playing the first track.
     * This must be performed after the playlist is populated.
     * @param listView The track list.
     */
    void restoreListState(ListView listView) {
        // Does nothing when there is no list view.
        if (listView != null) {
            // The first call creates the adapter over the playlist and the row layout; later calls
            // only give the existing adapter the current playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122830));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist); 
                }
            }
            // The index and top offset are the ones saveListPosition stored; when nothing is
            // stored both default to 0, which is the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(stateListIndexKey, 0);
                int top = prefs.getInt(stateListTopKey, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-play is decided once per fresh start. Track 0 plays if the service says it
            // should, or if it is stopped and not on this playlist.
            if (initialLoad && playlist != null && audioService != null) {
                // Worked out before playTrack can hand this playlist to the service, so it
                // reflects what the service held before.
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAutoPlayEnabled()
                    || (audioService.isStopped() && !isPlaylistPlaying)) {
                    playTrack(0);
                }
                // Cleared only when the playlist and the service both exist, so a call made before
                // the service binds leaves the auto-play decision for a later call.
                initialLoad = false;
            }
        }            
    }

    /**
     * Clears the pending track info request and posts the result to the main thread.
     * @param item The item the track info belongs to.
     * @param data The stream metadata, if available.
     */
    void showTrackInfo(AudioItem item, StreamMetadata data) {
        // Clearing both first marks the fetch as finished: onDestroy has nothing left to cancel,
        // and onSaveInstanceState stops saving the item.
        pendingInfoTask = null;
        pendingItem = null;
        if (this.mainHandler != null) {
            // Sent through mainHandler, so the dialog work runs on the UI thread whichever thread
            // calls this method.
            this.mainHandler.post(new Audio122830LoadTrackRunnable(this, item, data));
        }
    }

    /**
     * Fills the track info fields from an item and its stream metadata.
     * @param item The item the track info belongs to.
     * @param metadata The stream metadata, if available.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // null and StreamMetadata.empty() both count as no metadata. In that case only the title
        // and description are kept, and the shoutcast text is empty, which hides that section.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // When there is a song title, the dialog title becomes the item title, two line
            // separators, then the song title; for example Station, a blank line, then Song.
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                this.trackInfoTitle = item.getTitle();
            }
            // The shoutcast text has five lines: online or offline (a non-zero stream status means
            // online), current and unique listeners, peak listeners, maximum listeners, and
            // bitrate.
            this.trackInfoShoutcast = new StringBuilder()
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
        }
        else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year end up empty on both paths, so onPrepareDialog hides those three
        // sections.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Update the shuffle indicator icon has the current shuffle mode.
     * @param mode The play order of the playlist.
     */
    void updateShuffleIcon(PlayOrder mode) {
        // Does nothing when the indicator is missing from the layout; any mode other than SHUFFLE
        // shows the off icon.
        ImageView button = (ImageView)findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Updates the shuffle mode for the playlist and service,
     * and optionally displays a toast message. The track list
     * mode is also saved.
     * @param mode The new shuffle mode.
     * @param message A message to display in a toast, if any.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        // Turning shuffle on shuffles the local playlist again each time it is chosen; turning it
        // off only changes the order flag.
        if (this.playlist != null) {
            this.playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        // The service's playlist gets the same mode. When it equals the local playlist it is not
        // shuffled again, so that list is shuffled at most once per call.
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                boolean isCurrent = false;
                if (this.playlist != null) {
                    isCurrent = servicePlaylist.equals(this.playlist);
                }
                if (!isCurrent) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        // Stored as the enum name under PLAYLIST_MODE, so getShuffleMode can read it back with
        // valueOf.
        SharedPreferences prefs = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu callers pass null to skip the toast; the shuffle box in onClick passes a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Update the repeat indicator icons to show the current repeat mode.
     * @param mode The repeat mode to show.
     */
    void updateRepeatIcon(RepeatMode mode) {
        // Does nothing when the indicator is missing; a mode with no case of its own falls back to
        // the off icon.
        ImageView button = (ImageView)findViewById(R.id.indicator_repeat);
        if (button != null) {
            switch (mode) {
                case OFF:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Updates the repeat mode for the service and playlist,
     * and optionally displays a toast. The mode is also saved.
     * @param mode The new repeat playlist mode.
     * @param message A message to display in a toast, if any.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike shuffle, the mode goes to the service itself and to the local playlist, without
        // checking whether the service holds this playlist.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name under REPEAT_MODE, which getRepeatMode reads back.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the show buttons to display either a play or pause button,
     * based on the service and playlist state.
     * @param isPlaying If true, shows the pause button; if false, shows
     *     the play button.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when the caller reports playing and the service holds this playlist.
        // Example: another list playing, or a stopped service, leaves the play button visible
        // here.
        boolean bPlaying = (isPlaying && this.isPlaylistPlaying());

        // The buttons are looked up once and kept; if a view is missing from the layout, it is
        // skipped.
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (bPlaying) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (bPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Starts the cache sync task, replacing a run still going. */
    void syncCache() {
        // The previous run is cancelled first, so this activity has at most one sync task running;
        // every cache broadcast calls this again.
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
        }
        this.metadataTask = new Audio122830CacheSyncTask();
        // The task reaches the activity through its player field. onStop cancels the task and
        // drops it.
        this.metadataTask.player = this;
        this.metadataTask.execute();
    }

    /**
     * Checks whether a cached copy of the specified track exists.
     * @param uri The track's URI.
     * @return true if the cache service is available and the cached file exists.
     */
    boolean isCached(String uri) {
        // A missing cache service or a null or empty URI gives false before the file system is
        // checked; otherwise the cache path for the URI must exist.
        return this.cacheService != null && uri != null && uri.length() > 0
            && new File(this.cacheService.getPath(uri)).exists();
    }

    /**
     * Compares the specified HTML with the last bad HTML for comparison, to see if the HTML from a
     * radio station web page is new.
     * @param html The HTML loaded from a web page.
     * @return true if the specified HTML has not been previously loaded since the last failure, otherwise false.
     */
    boolean isNewHtml(String html) {
        // null is never new. Any other string counts as new unless it equals lastBadHtml, and a
        // null lastBadHtml makes every non-null string new.
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Hands the playlist to the player service and starts the specified track,
     * binding to the service if it is not bound yet.
     * @param trackIndex The index of the selected track.
     */
    void playTrack(int trackIndex) {
        // The current index is set before the service receives the playlist, so the service gets
        // it already pointing at the chosen track.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        // The item is read from the list adapter at the same index, so trackIndex has to be a
        // valid adapter position and an adapter has to exist.
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex); 
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.notifyPlaylistChanged();
            this.audioService.setAutoPlay(false);
            // The play action together with the track index is sent by starting the service. The
            // same intent is used to bind when no binding exists yet.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // fill it with the service's now-playing text.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // When already bound, the seek bar is refreshed at once rather than when a
                // connection arrives.
                updateSeekBar();
            }
        }
    }

    /**
     * Shows a toast message.
     * @param message The text to show.
     */
    private void showToast(String message) {
        // null or empty text is ignored. A single Toast is reused, so a new message replaces the
        // text of the last one instead of creating another.
        if (message != null && message.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText(message);
                this.statusToast.show();
            }
        }
    }

    /**
     * @param type The RingtoneManager type.
     * @return The localized label for the specified type.
     */
    private String getTypeLabel(int type) {
        // Maps each of the three RingtoneManager types to its label; any other value throws
        // IllegalArgumentException, and nothing here catches it.
        String options = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                options = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                options = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                options = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return options;
    }

    /**
     * Sets the total (duration) time text; the label should have been loaded.
     * @param text The text to show.
     */
    private void setTotalTimeText(String text) {
        // The label is looked up once and kept; if the view is missing, the text is dropped.
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    /**
     * Sets the current track time label (x:xx).
     * @param text The text to show.
     */
    final void setCurrentTimeText(String text) {
        // The same lazy lookup as for the total time label; the position broadcasts and
        // updateSeekBar call it on each update.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from the track resources.
     */
    final void expandPlaylist() {
        // The template carries the folder id, the automatic source, the stored modes and this
        // class as owner. The manager gets the four resource arrays and is told to save to the
        // shared file after expanding.
        Intent playlistManagerIntent = new Intent("com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122830_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        String folder = "Audio122830/playlist_580638_499528_122830";
        Playlist template = builder.setId(folder).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (template != null) {
            // Set as the manager's current playlist before the intent starts; the playlist
            // receiver later reads the result back through getCurrentPlaylist.
            Audio122830_PlaylistManager.setCurrentPlaylist(template);
            playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122830_track_files);
            playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122830_track_titles);
            playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122830_track_descriptions);
            playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122830_track_types);
            playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", savePlaylistFilename);
            playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistManagerIntent);
            // The spinner stays on until the receiver handles PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        }
        else {
            // Without a template the old playlist stays in place and the list is rebuilt from it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show(); 
            restoreListState(getListView());
        }
    }

    /**
     * @param text The track title or status text to show.
     */
    final void setTrackTitle(String text) {
        // statusText is updated even when the view is missing, so it can still be saved in the
        // bundle and compared by the receivers.
        statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * @return The current repeat playlist mode.
     */
    final RepeatMode getRepeatMode() {
        // valueOf either returns a constant or throws, so the fallbacks below run only when no
        // preferences object comes back. A stored name that matches no constant throws here.
        RepeatMode result = null;
        SharedPreferences prefs = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (prefs != null) {
            // When nothing is stored yet, the default name OFF is parsed.
            result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null) {
                result = this.audioService.getRepeatMode();
            }
            else {
                result = RepeatMode.OFF;
            }
        } 
        return result;
    }

    /**
     * @return The current shuffle playlist mode.
     */
    final PlayOrder getShuffleMode() {
        // Same scheme as getRepeatMode, using the PLAYLIST_MODE key and a SEQUENTIAL default.
        PlayOrder result = null;
        SharedPreferences prefs = getSharedPreferences(sharedPrefsName, MODE_PRIVATE);
        if (prefs != null) {
            result = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.getPlayOrder();
            }
            else if (this.audioService != null) {
                result = this.audioService.getPlayOrder();
            }
            else {
                result = PlayOrder.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Saves the current player state and show station list position
     * when navigating away from it.
     */
    private void saveListPosition() {
        // Saves the first visible row and how far its top lies from the list top. Example: row 5
        // scrolled up by 20 pixels saves 5 and -20, which restoreListState passes to
        // setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop(); 
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(stateListIndexKey, index);
                editor.putInt(stateListTopKey, top);
                // The player state name and current index are written only when a playlist exists.
                if (this.playlist != null) {
                    editor.putString(statePlayerStateKey, playlist.getPlayerState().name());
                    editor.putInt(stateCurrentTrackKey, playlist.getCurrentIndex());
                }
                // commit writes the values before returning, so they are stored before the
                // activity goes further.
                editor.commit();
            }
        }
    }

    /**
     * @return true if the podcast playlist is playing, otherwise false.
     */
    final boolean isPlaylistPlaying() {
        // True whenever the service holds the same playlist, whatever its player state, so a
        // stopped or paused service still counts. False when there is no service or no playlist.
        boolean playing = audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
        return playing;
    }

    /**
     * @return true if the phone is capable of sending and receiving telephone calls.
     */
    private boolean isPhoneCapable() {
        // A null telephony manager counts as capable; only PHONE_TYPE_NONE counts as having no
        // phone.
        TelephonyManager phone = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * @return a new intent to share the current track, show and station.
     */
	private Intent createShareIntent() {
        // The share text comes from the prepared service first, then from the playlist's current
        // item, and last from the action bar title.
        String msg = "";
        if (audioService != null && audioService.isPrepared()) {
	        msg = audioService.getNowPlayingText();
	        // The no_track text counts as empty, so it is never shared.
	        if (msg != null && msg.length() > 0 && !msg.equals(getString(R.string.no_track))) {
	            msg = getString(R.string.listening_to, msg);
	        }
	        else {
	            msg = "";
	        }
	        AudioItem item = audioService.getCurrentItem();
	        // The URI is added after one space when the current item asks for it to be shared; if
	        // there is no text, the URI stands alone.
	        if (item != null && item.shouldShareUri()) {
	            if (msg.length() > 0) {
	                msg += " ";
	            }
	            msg += item.getUri();
	        }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            msg = getNowPlayingText(playlist.getCurrentItem());
        }

        // A message that is still empty falls back to listening_to filled with the action bar
        // title.
        if (msg.length() == 0) {
            String actionBarTitle = ActionBarHelper.getTitle(this, themeId);
            msg = getString(R.string.listening_to, actionBarTitle);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
	}

    /**
     * Turns on the refresh progress indicator.
     */
    private void showRefreshProgress() {
        // If the options menu is not built yet, the request is kept in progressRequested, and
        // onCreateOptionsMenu calls this again once the refresh item exists.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressRequested = false;
        }
        else {
            this.progressRequested = true;
        }
    }

    /**
     * Turns off the refresh progress indicator.
     */
    final void hideRefreshProgress() {
        // Also withdraws any request made before the menu existed, so a later menu build does not
        // start the spinner.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressRequested = false;
    }

    /**
     * Updates the show seek bar to match the state of the playlist and service,
     * and resets the position updater.
     */
    final void updateSeekBar() {
        // Looked up on every call, because onStop sets the kept reference to null.
        this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // The bar is enabled only while the service holds this playlist; otherwise it is
            // disabled and its progress is left as it was.
            if (audioService != null && isPlaylistPlaying()) {
                this.seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The bar's maximum is the service's duration, and progress uses the service's
                    // position, so the thumb shows how far into the track playback is.
                    this.seekBar.setMax(audioService.getDuration());
                    // The title is filled only when the kept title view was dropped, as playTrack
                    // and onStop do.
                    if (this.trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // -1 from the service means there is no position yet, shown as 0 and 0:00; a
                    // duration of -1 is handled the same way below.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    position = audioService.getDuration();
                    if (position != -1) {
                        setTotalTimeText(TimeFormatter.format(position));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Every call made while playing posts the position updater again, one
                        // second ahead.
                        this.seekBar.postDelayed(this.positionUpdater, 1000);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                // A new seek listener is attached on every enabled update; the play/pause buttons
                // then follow the service's own playing flag.
                this.seekBar.setOnSeekBarChangeListener(new Audio122830SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves the playlist so it can be reloaded later (after being expanded),
     * even if the service has been killed.
     */
    final void savePlaylist() {
        // The playlist is handed over by setting the manager's current playlist rather than as an
        // extra, just before the SAVE intent starts.
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.action.SAVE", null, this, Audio122830_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", savePlaylistFilename);
        Audio122830_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling runs.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // A null view is ignored; each branch is picked by view id.
        if (v == null) {
            return;
        }

        int id = v.getId();
        // Play hands this playlist to the service and asks it to play the playlist's current
        // index, or index 0 without a playlist. Without a service nothing happens.
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.notifyPlaylistChanged();
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, this.audioService.getClass());
                serviceIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", (this.playlist != null)
                    ? this.playlist.getCurrentIndex() : 0);
                serviceIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);
            }
        }
        else if (id == R.id.pause) {
            // Pause, and stop below, go straight to the service as action intents; without a
            // service they do nothing.
            if (this.audioService != null) {
                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, this.audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(serviceIntent);
            }
        }
        else if (id == R.id.prev) {
            // While the service plays this playlist, previous and next are sent to the service.
            // Otherwise only the local cursor moves and the rows redraw, without starting
            // playback.
            if (isPlaylistPlaying()) {
                Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, this.audioService.getClass());
                startService(serviceIntent);
            }
            else if (this.playlist != null) {
                this.playlist.moveToPrevious();
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (isPlaylistPlaying()) {
                Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, this.audioService.getClass());
                startService(serviceIntent);
            }
            else if (this.playlist != null) {
                this.playlist.moveToNext(AdvanceMode.MANUAL);
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // The shuffle box switches between SEQUENTIAL and SHUFFLE based on the stored mode,
            // and shows a toast each time.
            if (this.getShuffleMode() == PlayOrder.SEQUENTIAL) {
                this.setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                this.setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            RepeatMode mode = this.getRepeatMode();
            // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, showing a toast
            // for each new mode.
            switch (mode) {
                case OFF:
                    this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * Handles the selection of an item from the track list's context menu.
     * @param item The context menu item selected by the user.
     * @return true if the context menu selection was handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the raw row position set in onCreateContextMenu, and the group id
        // picks the action, so these group numbers must match the menu.add calls there. Example:
        // group 11 on row 2 with positionOffset 0 caches and plays playlist item 2.
        boolean result = true;
        int position = item.getItemId();
        // An id of -1 stands for no row, so the item goes to the superclass.
        if (position != -1) {
            position += positionOffset;
            switch (item.getGroupId()) {
                // Group 14 is the play entry; group 15 is handled the same way.
                case 14:
                case 15:
                    playTrack(position);
                    break;
                case 13:
                    // Cancelling a download needs both the playlist and the bound cache service,
                    // and uses the row's URI.
                    if (this.playlist != null && this.cacheService != null) {
                        AudioItem actionItem = this.playlist.getItem(position);
                        if (actionItem != null) {
                            this.cacheService.cancelDownload(actionItem.getUri());
                        }
                    }
                    break;
                // Save to cache skips live streams and items that are not cacheable. It calls the
                // bound cache service directly, or starts a DOWNLOAD intent with AUTOPLAY false
                // when the service is not bound.
                case 12:
                    if (this.playlist != null) {
                        AudioItem cacheItem = this.playlist.getItem(position);
                        if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.downloadAudio(cacheItem.getUri(), false, false);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", cacheItem.getUri());
                                cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Same as saving, but with auto-play on; the cache receiver plays a track when a
                // DOWNLOADED or ALREADY_IN_CACHE broadcast carries AUTOPLAY true.
                case 11:
                    if (this.playlist != null) {
                        AudioItem cacheItem = this.playlist.getItem(position);
                        if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.downloadAudio(cacheItem.getUri(), false, true);
                            }
                            else {
                                Intent cacheIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", cacheItem.getUri());
                                cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Deleting from the cache goes through the bound service, or through a DELETE
                // intent with the URI when the service is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem deleteItem = this.playlist.getItem(position);
                        if (deleteItem != null) {
                            if (this.cacheService != null) {
                                this.cacheService.deleteAudio(deleteItem.getUri());
                            }
                            else {
                                Intent cacheIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", deleteItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                // Start over seeks to 0 when the service is playing this row from this playlist,
                // and resets the row's cache progress to 0 when the cache service is bound. The
                // rows redraw if either step happened.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean notify = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.notifyPlaylistChanged();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            notify = true;
                        }
                        if (this.cacheService != null) {
                            this.cacheService.setProgress(this.playlist.getItemUri(position), 0);
                            notify = true;
                        }
                        if (notify) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }                            
                    }
                    break;
                // Stop, and pause below, act only on the row the service is playing from this
                // playlist, which is the same test onCreateContextMenu uses before offering them.
                case 17:
                    if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(position)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                case 16:
                    if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                        && this.playlist.isCurrentIndex(position)) {
                        this.audioService.notifyPlaylistChanged();
                        this.audioService.setAutoPlay(false);
                        Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(serviceIntent);
                    }
                    break;
                // Track info stores the row's item and shows the progress dialog; its
                // onPrepareDialog starts the fetch.
                case 6:
                    if (this.playlist != null) {
                        AudioItem infoItem = this.playlist.getItem(position);
                        if (infoItem != null) {
                            infoItem.getTrackType().isLiveStream();
                            this.pendingItem = infoItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                // Share builds the text for the row's item with getNowPlayingText and sends it as
                // plain text with ACTION_SEND; a missing playlist or item gives a toast instead.
                case 4:
                    if (this.shareEnabled) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            AudioItem shareItem = this.playlist.getItem(position);
                            if (shareItem != null) {
                                String msg = getNowPlayingText(shareItem);
                                if (msg.length() == 0) {
                                    String actionBarTitle = ActionBarHelper.getTitle(this, this.themeId);
                                    msg = getString(R.string.listening_to, actionBarTitle);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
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
                // Groups 3, 2 and 1 set the row as alarm, notification or ringtone sound, each
                // only while that feature is enabled.
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Set up the user interface for this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        // The music controls come from a stub. If inflating returns no view, the stub is hidden;
        // otherwise the title text gets its color.
        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(ViewStub.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                        // Keep the default color if the value cannot be parsed.
                    }
                }
            }
        }

        // The control buttons and the two indicator boxes all use this activity as click listener;
        // onClick tells them apart by id.
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View buttonView = findViewById(R.id.indicator_shuffle_box);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }
        buttonView = findViewById(R.id.indicator_repeat_box);
        if (buttonView != null) {
            buttonView.setOnClickListener(this);
        }

        // Get the theme id.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        // Set up the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(this, themeKey));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listview = getListView();
        // A long press on a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listview);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.audio122830_background_image);
        }

        // A saved bundle means the activity is being recreated: track info state, status text and
        // menu flags come back. Without a bundle it is a fresh start, and initialLoad allows the
        // one-time auto-play.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean(showingTrackInfoKey);
            this.lastBadHtml = savedInstanceState.getString(lastBadHtmlKey);
            String dummy = "got mLastBad7Html: " + this.lastBadHtml;
            this.pendingItem = savedInstanceState.getParcelable(gettingItemKey);
            this.trackInfoTitle = savedInstanceState.getString(trackInfoTitleKey);
            this.trackInfoAlbum = savedInstanceState.getString(trackInfoAlbumKey);
            this.trackInfoArtist = savedInstanceState.getString(trackInfoArtistKey);
            this.trackInfoYear = savedInstanceState.getString(trackInfoYearKey);
            this.trackInfoShoutcast = savedInstanceState.getString(trackInfoShoutcastKey);
            this.trackInfoDescription = savedInstanceState.getString(trackInfoDescriptionKey);
            this.trackInfoScrollY = savedInstanceState.getInt(trackInfoScrollYKey, 0);
            this.statusText = savedInstanceState.getString(statusTextKey);
            if (this.statusText != null) {
                // The saved title is shown at once, before any service broadcast arrives.
                setTrackTitle(statusText);
            }
            this.progressRequested = savedInstanceState.getBoolean(progressKey);
            this.needRefreshAction = savedInstanceState.getBoolean(refreshMenuKey);
            this.playlistExpandable = savedInstanceState.getBoolean(expandableKey);
        }
        else {
            this.initialLoad = true;
        }

        // Display the track list.
        if (!Audio122830_PlaylistManager.isLoadingOrExpanding(this)) {
            // While the manager is idle, an expandable playlist is loaded from the saved file, and
            // a fixed playlist is built at once from the four resource arrays.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio122830_track_types, R.array.Audio122830_track_files);
            // 1000*60*60*24 is 86,400,000 ms. The 0 case covers recreation with the track info
            // dialog showing or a fetch pending.
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Accept a saved playlist up to a day old, unless track info is being shown.
                loadPlaylist((!this.showingTrackInfo && this.pendingItem == null) ? 1000 * 60 * 60 * 24 : 0);
            }
            else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                this.playlist = builder.setId("Audio122830/playlist_580638_499528_122830").setTracks(this, R.array.Audio122830_track_files,
                    R.array.Audio122830_track_titles, R.array.Audio122830_track_descriptions, R.array.Audio122830_track_types)
                    .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                // Restore the previous show station list position.
                restoreListState(listview);
            }
        }
        else {
            // While the manager is busy, its broadcast will deliver the playlist; a fresh start
            // still works out whether the refresh item is needed.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio122830_track_types, R.array.Audio122830_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio122830_PlaylistManager.isExpanding(this)) {
                // If the action buttons are not created yet, flag them
                // to display the progress indicator after they are created.
                showRefreshProgress();
            }
        }

        // Set the hardware volume buttons to control show volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Creates the context menu to long-click items in the track list.
     * @param menu The context menu as it is first shown to the user.
     * @param v The view for which the context menu is handled.
     * @param menuInfo Extra information.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Every entry uses the raw row position as its id and the action as its group;
        // onContextItemSelected adds positionOffset again.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + positionOffset;
        if (this.playlist != null) {
            // Rows outside the playlist get no entries at all.
            if (this.playlist.isValidIndex(position)) {
                AudioItem item = this.playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry is offered only on a device with telephony, and setAsRingtone
                // checks this again when it runs.
                if (ringtoneEnabled && isPhoneCapable()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
                // Cache entries appear only for cacheable items. Delete appears only when the
                // cached file exists, and cancel only while the cache service reports DOWNLOADING.
                if (item != null && item.isCacheable()) {
                    menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
                    menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
                    if (isCached(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
                    }
                    if (this.cacheService != null && this.cacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                }
                menu.add(14, info.position, 0, R.string.audio_context_menu_play);
                // Pause, stop and start over act only on the track the service plays from this list.
                if (this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                    && this.playlist.isCurrentIndex(position)) {
                    menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                    menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each managed dialog is built once here, and onPrepareDialog fills it every time
        // showDialog shows it.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its text views and scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio122830CancelClick(this))
                    .setOnCancelListener(new Audio122830DismissListener(this))
                    .create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));  
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio122830CancelListener(this));
                dialog = progressDialog;
                break;
            case DIALOG_ABOUT: 
                dialog = AboutDialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider's intent is computed when the menu is built, so it describes the
        // track playing at that moment.
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (this.shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when a refresh action is needed; a spinner request made
        // earlier is applied now that the item exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressRequested) {
                showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Cancels a running track info fetch, drops the pending item and the service reference,
        // and releases the background image drawables.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService service = this.audioService;
        if (this.pendingInfoTask != null) {
            this.pendingInfoTask.cancel(true);
            this.pendingInfoTask = null;
        }
        if (this.pendingItem != null) {
            this.pendingItem = null;
        }
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Plays the track that was selected in the list.
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position plus positionOffset gives the track index; a negative result is
        // ignored.
        int trackIndex = position + Audio122830.this.positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        int itemId = item.getItemId();
        // Stop sends the stop action when a service exists and counts as handled either way.
        if (itemId == R.id.stop) {
            if (this.audioService != null) {
                Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(intent);
            }
            result = true;
        }
        else if (itemId == R.id.refresh) {
            // Refresh saves the list position first, then expands the playlist again from
            // resources.
            saveListPosition();
            this.expandPlaylist();
            result = true;
        }
        else if (itemId == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);
            result = true;
        }
        else if (itemId == R.id.shuffle_mode_on) {
            // The shuffle entries leave result false, so they also go on to ActionBarHelper and
            // the superclass below.
            setShuffleMode(PlayOrder.SHUFFLE, null);
        }
        else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        }
        else if (itemId == R.id.repeat_mode_off) {
            // The repeat entries act, and count as handled, only when a playlist exists.
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
        }
        else if (itemId == R.id.repeat_mode_single) {
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
        }
        else if (itemId == R.id.repeat_mode_all) {
            if (this.playlist != null) {
                this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
        }
        else if (itemId == R.id.goto_current_track) {
            if (this.playlist != null) {
                AudioService service = this.audioService;
                // Selects the row of the service's current index when the service holds this
                // playlist. Example: index 7 with offset 0 selects row 7. Otherwise a toast says
                // there is no current track.
                if (service != null && this.playlist.isSamePlaylist(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1) {
                    getListView().setSelection(service.getPlaylist().getCurrentIndex() - this.positionOffset);
                    return true;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
        }
        // The theme helper provides additional options.
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Saves the list position when the activity is paused.
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // The list position is saved on every pause, so restoreListState can return to it later.
        LifecycleHelper.onPause(this);

        super.onPause();

        saveListPosition();
        this.retainingConfig = false;
    }

    /**
     * Initializes the track information dialog.
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs every time a managed dialog is shown, so the dialog always shows the latest fields
        // and starts a new fetch.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each of the five sections shows its heading, rule and text when its field is
            // non-empty, and hides all three otherwise.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleTextView.setText(this.trackInfoTitle);
                    }
                    else {
                        // An empty title shows the track_has_no_title text instead of hiding the
                        // title row.
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View lineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.album_heading);
                lineView = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.year_heading);
                lineView = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = this.trackInfoView.findViewById(R.id.description_heading);
                lineView = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio122830ScrollRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_PROGRESS) {
            // The progress dialog starts the fetch for pendingItem; without a pending item it
            // posts the error runnable.
            if (this.pendingItem != null) {
                AudioItem item = this.pendingItem;
                // A live stream fetches stream metadata from its URI when isNewHtml accepts that
                // URI; otherwise empty metadata is shown at once.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        this.pendingItem = item;
                        Audio122830ItemCallback callback = new Audio122830ItemCallback(this, item);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
                        this.pendingInfoTask = fetchTask;
                        fetchTask.execute(item.getUri());
                    }
                    else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    this.pendingItem = item;
                    Audio122830MetadataCallback callback = new Audio122830MetadataCallback(this, item);
                    // Asset tracks read their info from a file descriptor opened in the app's
                    // assets; other tracks fetch remote metadata from the URI.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        this.pendingInfoTask = task;
                        try {
                            String filename = item.getUri();
                            // Example: folder "A" and URI "b.mp3" open "A/b.mp3". A missing
                            // playlist or a null or empty folder uses the URI as it is.
                            String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            // openFd throws IOException when the asset cannot be opened; the catch
                            // below handles that case.
                            task.execute(getAssets().openFd(filename));
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            // On failure the pending state is cleared before the prepare runnable
                            // is posted, so no fetch is left recorded as running.
                            this.pendingInfoTask = null;
                            this.pendingItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new Audio122830PrepareTask(this, item));
                            }
                        }
                    }
                    else {
                        RemoteMetadataTask task = new RemoteMetadataTask(callback);
                        this.pendingInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else {
                if (this.mainHandler != null) {
                    this.mainHandler.post(new Audio122830TrackInfoError(this));
                }
            }
        }
    }

    /**
     * Sets the current playlist mode.
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is shown, the submenu entries that match the stored shuffle and
        // repeat modes are checked.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                int itemId = (this.getShuffleMode() == PlayOrder.SEQUENTIAL)
                    ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                int itemId = R.id.repeat_mode_off;
                RepeatMode mode = this.getRepeatMode();
                switch (mode) {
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
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Re-expands or reloads an expandable playlist when the user navigates back to this activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. An EXPANDED status expands again, and SAVED
        // reloads the file, accepting data up to a day old (86,400,000 ms); any other status does
        // nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio122830_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    /**
     * Restores the state of the show station list.
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it to the list view.
        this.listState = state.getParcelable("listState");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the current scroll position.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is under way; the next onPause clears the mark.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the state of the show station list.
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list scroll state is saved under listState, and onRestoreInstanceState reads it
        // back.
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        // pendingItem is written only when set, so onCreate reads null otherwise.
        if (this.pendingItem != null) {
            outState.putParcelable(gettingItemKey, this.pendingItem);
        }
        outState.putString(lastBadHtmlKey, this.lastBadHtml);
        outState.putBoolean(showingTrackInfoKey, this.showingTrackInfo);
        // The scroll offset is read only while track info is showing; otherwise the key is left
        // out of the bundle and onCreate reads the default 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt(trackInfoScrollYKey, this.trackInfoScrollY);
            }
        }
        outState.putString(trackInfoTitleKey, this.trackInfoTitle);
        outState.putString(trackInfoAlbumKey, this.trackInfoAlbum);
        outState.putString(trackInfoArtistKey, this.trackInfoArtist);
        outState.putString(trackInfoYearKey, this.trackInfoYear);
        outState.putString(trackInfoShoutcastKey, this.trackInfoShoutcast);
        outState.putString(trackInfoDescriptionKey, this.trackInfoDescription);
        outState.putBoolean(progressKey, this.progressRequested);
        outState.putBoolean(refreshMenuKey, this.needRefreshAction);
        outState.putBoolean(expandableKey, this.playlistExpandable);
        outState.putString(statusTextKey, this.statusText);
    }

    /**
     * Binds to the player service and registers the broadcast receivers.
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding is set before bindService, so a later onStart does not bind again while
        // the first bind is pending.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.serviceReady) {
            // The cache service is bound each time onStart runs while serviceReady is false.
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null, which onStop
        // ensures.
        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
            // Every filter also matches the default category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Audio122830$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, filter); 
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Audio122830$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
            filter.addAction("com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122830.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Audio122830$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, filter);
            }
        }
        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The cache receiver has no constructor that takes the activity, so its activity field
            // is set before registration; its onReceive reads that field at once.
            this.cacheReceiver = new Audio122830$AudioCacheServiceReceiver();
            this.cacheReceiver.activity = this;
            registerReceiver(this.cacheReceiver, filter);
        }
        // Brings the seek bar up to date with the service as the activity becomes visible.
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist, unbinds from the player service and unregisters the receivers.
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (this.playlistExpandable && !Audio122830_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        // Unbinding resets both bind flags, so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.serviceReady) {
            unbindService(this.cacheConnection);
            this.serviceReady = false;
        }
        // Each receiver is unregistered and set to null, so the next onStart registers a new one.
        if (this.audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.cacheReceiver != null) {
            unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        // The kept title view and seek bar are dropped; setTrackTitle and updateSeekBar look them
        // up again.
        if (this.trackTitleView != null) {
            this.trackTitleView = null;
        }
        if (this.seekBar != null) {
            this.seekBar = null;
        }
        // Turns off any refresh spinner and withdraws any pending spinner request.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Bundle keys for the track info dialog fields, written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String trackInfoTitleKey = "TrackInfoTitle";
    private static final String trackInfoAlbumKey = "TrackInfoAlbum";
    private static final String trackInfoArtistKey = "TrackInfoArtist";
    private static final String trackInfoYearKey = "TrackInfoYear";
    private static final String trackInfoShoutcastKey = "TrackInfoShoutcast";
    private static final String trackInfoDescriptionKey = "TrackInfoDescription";
    
    /**
     * Ids of the managed dialogs passed to showDialog. Each must be distinct for onCreateDialog
     * and onPrepareDialog to tell them apart.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_PROGRESS = 3;
    private static final int DIALOG_TRACK_INFO = 2;

}
