/*
 * Drives one fixed playlist screen. onCreate builds the controls and gets the playlist, either
 * through Audio122826_PlaylistManager broadcasts or straight from resources. onStart binds
 * AudioService and AudioCacheService and registers four receivers, and onStop undoes this. The
 * playlist field is handed to the service by playTrackAt, the play button and syncServicePlaylist,
 * and the receivers mirror the service's broadcasts onto the buttons, seek bar and title. Track
 * info is requested from the context menu, fetched when the load dialog is prepared, and shown
 * from the info fields, which survive recreation through the saved state.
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
import android.content.res.Resources;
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
 * List screen for one fixed playlist built from the Audio122826_* resource arrays. Playback runs
 * in AudioService, which this activity binds in onStart and unbinds in onStop. The list, seek bar
 * and buttons mirror the service only while it plays this activity's playlist (see
 * isPlayingPlaylist).
 */
public class Audio122826 extends SherlockListActivity implements View.OnClickListener {
    // Context menu groups.
    private static final int RINGTONE_MENU_GROUP_ID = 1;
    /**
     * Each group id is the switch key in onContextItemSelected, while every menu item's own id is
     * the row position it was built for. One menu can therefore carry the same item id under
     * several groups.
     */
    private static final int NOTIFICATION_MENU_GROUP_ID = 2;
    private static final int ALARM_MENU_GROUP_ID = 3;
    private static final int SHARE_MENU_GROUP_ID = 4;
    private static final int TRACK_INFO_MENU_GROUP_ID = 6;
    private static final int FORCE_DOWNLOAD_AND_AUTO_PLAY_MENU_GROUP_ID = 11;
    private static final int FORCE_DOWNLOAD_AND_PLAY_LATER_MENU_GROUP_ID = 12;
    private static final int CACHE_MENU_GROUP_ID = 13;
    private static final int PLAY_TRACK_MENU_GROUP_ID = 14;
    private static final int PLAY_AS_CURRENT_MENU_GROUP_ID = 15;
    private static final int PAUSE_TRACK_GROUP_ID = 16;
    private static final int STOP_TRACK_GROUP_ID = 17;
    private static final int RESET_TRACK_GROUP_ID = 18;
    private static final int DELETE_MENU_GROUP_ID = 19;

    // Dialog ids.
    private static final int DIALOG_ABOUT = 0;
    /**
     * DIALOG_TRACK_INFO_LOAD_ID shows a spinner while metadata is fetched. DIALOG_TRACK_INFO shows
     * the info fields. Both are managed dialogs, so their views are built once and refilled in
     * onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_LOAD_ID = 3;

    /**
     * Preference file that holds the shuffle and repeat modes by enum name. List position is kept
     * elsewhere, in the activity's own getPreferences(0) file.
     */
    private static final String audioPrefsName = "com.CyleRia.RashidElMajid.AudioActivity";
    /**
     * Both keys hold enum constant names. setPlaylistMode and setRepeatMode write them, and
     * getPlaylistMode and getRepeatMode read them back with valueOf, so a stored name must match a
     * constant exactly. Renaming a constant makes valueOf throw for values already stored.
     */
    private static final String playlistModeKey = "PLAYLIST_MODE";
    private static final String repeatModeKey = "REPEAT_MODE";

    // Saved instance state keys.
    private static final String KEY_LIST_STATE = "listState";
    /**
     * The Bundle keys below are read back in onCreate, except KEY_LIST_STATE, which
     * onRestoreInstanceState reads.
     */
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    /**
     * Less obvious keys: KEY_GETTING_TRACK_INFO holds pendingTrack, KEY_LAST_BAD_HTML holds
     * lastHtml, and KEY_START_PROGRESS_WHEN_ACTION_READY holds spinnerPending. The TRACK_INFO keys
     * hold the info fields and scrollY.
     */
    private static final String KEY_LAST_BAD_HTML = "LastBad7Html";
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";

    static boolean autoPlayEnabled = true;
    /**
     * Shared by every instance of the activity. onCreate asks it whether the action bar should
     * show home as up for the "list" screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    /**
     * Cancelled with interruption in onStop and then cleared.
     */
    private CacheUpdateTask infoTask;
    /**
     * Title view, found lazily by setTrackTitle. A null value also acts as a signal: updateSeekBar
     * copies the service's now-playing text into the title only then, which is why playTrackAt and
     * onStop clear it.
     */
    private TextView trackTitleView;
    /**
     * Inflated once in onCreateDialog for the info dialog. onPrepareDialog fills its text views
     * and onSaveInstanceState reads its scroll offset, and both skip it while it is null.
     */
    private View trackInfoView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundView;
    /**
     * Current-time label, found lazily by setTimeCurrent. The service receiver makes it visible
     * whenever it stops timeBlinker. indicatorOn tracks its blink phase while paused.
     */
    TextView indicator;
    private TextView totalTimeView;
    /**
     * -1 means not yet resolved. The resolved id goes to ActionBarHelper for applying the theme,
     * for updateTheme in onStart and for the title used in fallback share texts.
     */
    int themeId = -1;
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Reference to AudioService, cleared in onDestroy. It can be null at any UI callback, so every
     * use below checks it first, directly or through isPlayingPlaylist, which is false while it is
     * null.
     */
    AudioService audioService;
    /**
     * Each receiver field is non-null exactly while that receiver is registered, between onStart
     * and onStop; the null checks in onStart keep a receiver from being registered twice.
     */
    private Audio122826$PlaylistManagerReceiver playlistReceiver;
    private Audio122826$AudioServiceReceiver audioReceiver;
    private Audio122826$SetRingtoneReceiver ringtoneReceiver;
    private Audio122826$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Package-visible because the receivers read and write it. onStop sets it to null, and
     * updateSeekBar or a Stopped broadcast looks it up again.
     */
    SeekBar seekBar;
    /**
     * bound reflects an established connection. bindRequested is set as soon as bindService
     * is called, so onStart does not bind a second time before the connection callback arrives.
     * onStop resets both.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    /**
     * These flags start true and are not changed in this class. onCreateContextMenu uses them to
     * decide which items to add, and onContextItemSelected checks them again before acting.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    boolean keepScreenOn = false;
    /**
     * Created on the thread that builds the activity, so runnables posted to it, such as
     * track-info results and the failure runnable, run on that thread, where views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded once in onCreate.
     */
    private int screenRotation = -1;
    /**
     * Holds the ListView's own saved state (scroll and selection). This is separate from the
     * listIndex and listTop preferences that refreshListAdapter applies.
     */
    private Parcelable listState;
    /**
     * Added to every list row position to get a playlist index. It is never assigned in this
     * class, so it stays 0 and the row position equals the playlist index.
     */
    private int listOffset;
    /**
     * True when the resource arrays make the playlist expandable. It chooses between loading and
     * building in onCreate, allows saving in onStop and reloading in onRestart, and is kept across
     * recreation.
     */
    private boolean playlistExpandable;
    /**
     * True only for a fresh start (no saved state). refreshListAdapter may then start track 0
     * once, and it clears the flag.
     */
    boolean needsRestore;
    /**
     * The refresh menu item. It is null before onCreateOptionsMenu runs and whenever the playlist
     * is not expandable, and both spinner methods check for that.
     */
    private MenuItem refreshItem;
    /**
     * Set when the refresh spinner was requested before the options menu existed;
     * onCreateOptionsMenu applies it. Saved across recreation.
     */
    private boolean spinnerPending;
    /**
     * Decides whether the refresh menu item is kept. Only expandable playlists get one.
     */
    private boolean needRefreshAction;
    /**
     * Whether the info dialog should be filled. onPrepareDialog fills it only when this is set,
     * onSaveInstanceState stores it together with the scroll offset, and onCreate uses it to load
     * the playlist with a max age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Track whose info is being loaded. It is saved while non-null, so a recreated activity knows
     * a track-info request was in progress.
     */
    AudioItem pendingTrack;
    /**
     * Compared with a live-stream URI in isNewTrack; a match skips the metadata fetch. Kept across
     * recreation.
     */
    volatile String lastHtml;
    /**
     * The track-info fetch started in onPrepareDialog for the load dialog. postTrackInfo clears it
     * when a result arrives, and onDestroy cancels it with interruption.
     */
    TrackInfoTask infoLoadTask;
    TrackInfoTask listTask;
    /**
     * Track-info texts shown by onPrepareDialog. A null or empty value hides that section, and a
     * missing title shows track_has_no_title instead.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Scroll offset of the info dialog. It is taken when state is saved while the dialog shows,
     * and onCreate restores it with 0 as the default.
     */
    int scrollY;
    /**
     * Set when the activity is retained for a configuration change, and reset in every onPause.
     */
    private boolean retainingConfig;
    /**
     * Last text passed to setTrackTitle; null until the first call. The service receiver compares
     * it with the no_track string to decide whether a stopped player clears the title.
     */
    String statusText;
    /**
     * One connection object each for both services, so unbindService in onStop receives the same
     * object that bindService was given.
     */
    private ServiceConnection audioConnection = new Audio122826PlaybackServiceConnection(this);
    AudioCacheService cacheService;
    /**
     * Guards the cache binding. onStart binds the cache service only while this is false, and
     * onStop unbinds and resets it only while it is true.
     */
    boolean pendingRestart;
    private ServiceConnection cacheConnection = new Audio122826CacheServiceConnection(this);
    /**
     * Drives blinking of the current-time view. The service receiver starts it on pause and stops
     * it on prepare, play and stop.
     */
    ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122826IndicatorBlinkRunnable(this));
    /**
     * Blink phase of the current-time view, flipped by Audio122826IndicatorBlinkRunnable.
     */
    boolean indicatorOn;
    /**
     * Posted on the seek bar one second after updateSeekBar runs, and only while the service is
     * playing.
     */
    Runnable positionUpdater = new Audio122826ProgressUpdater(this);

    /**
     * Builds the share line for one item. With title "Song", year "T", no album and artist
     * "A", the message is "Song (T, A)", followed by a space and the URI when the item has a
     * sharable URI. With an empty title only the URI is used, or "" when that is empty too.
     * A null item also gives "". The result always goes through R.string.listening_to.
     */
    private String describeTrack(final AudioItem audioItem) {
        String message = "";
        if (audioItem != null) {
            message = audioItem.getTitle();
            if (message != null && message.length() > 0) {
                final String title = audioItem.getYear();
                final String album = audioItem.getAlbum();
                final String artist = audioItem.getArtist();
                final boolean hasTitle = title != null && title.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final String and = ", ";
                // Parentheses appear only when at least one of year, album or artist is
                // non-empty. The fields are always in the order year, album, artist.
                if (hasTitle || hasAlbum || hasArtist) {
                    // Example: no year, album "B" and artist "A" give "Song (B, A)"; only an
                    // artist gives "Song (A)"; none of the three gives "Song" with no parentheses.
                    message += " (";
                    if (hasTitle) {
                        message += title;
                        if (hasAlbum) {
                            message += and + album;
                        }
                        if (hasArtist) {
                            message += and + artist;
                        }
                    } else if (hasAlbum) {
                        message += album;
                        if (hasArtist) {
                            message += and + artist;
                        }
                    } else if (hasArtist) {
                        message += artist;
                    }
                    message += ")";
                }
                if (audioItem.shouldShareUri()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += audioItem.getUri();
                }
            } else {
                message = audioItem.getUri();
                if (message != null && message.length() > 0) {
                    message = audioItem.getUri();
                } else {
                    // A null or empty URI becomes "", so listening_to gets an empty argument
                    // rather than null.
                    message = "";
                }
            }
        }
        return getString(R.string.listening_to, message);
    }

    /**
     * Sets the item at playlist index pos as the ringtone, notification or alarm sound. types is a
     * RingtoneManager type constant and also supplies the name shown in the error toasts.
     */
    private void setTrackAsSound(final int pos, final int types) {
        // Checks run in this order: external storage mounted, playlist present, valid item, not a
        // live stream, and telephony (for TYPE_RINGTONE only). Each failure shows a long toast and
        // starts nothing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An index outside the playlist gives null, so it takes the
                // error_could_not_get_selected_item path, the same as a missing item.
                final AudioItem audioItem = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
                if (audioItem != null) {
                    // Live streams are refused for all three sound types.
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(types)
                        ), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && types == RingtoneManager.TYPE_RINGTONE) {
                        // Example: a device without telephony can still set a notification or
                        // alarm sound; only TYPE_RINGTONE is refused.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The work runs in SetRingtoneService. Its RINGTONE_SET or ERROR broadcast
                        // reaches Audio122826$SetRingtoneReceiver, which is registered in onStart.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item travels as a Parcelable extra, together with the playlist
                        // folder and the RingtoneManager type.
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", types);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for any type other than alarm, notification or ringtone,
            // so types must be one of those three.
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(types)
            ), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio122826_PlaylistManager to load the playlist saved as Audio122826_playlist.json.
     * The answer arrives at Audio122826$PlaylistManagerReceiver as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMilliSecs) {
        final String action = "com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.action.LOAD";
        final Intent intent = new Intent(action, null, this, Audio122826_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122826_playlist.json");
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
        startService(intent);
    }

    /**
     * Installs the playlist in the list, restores the saved scroll position and, on a fresh start
     * only, may start playback. Does nothing when lv is null.
     */
    void refreshListAdapter(final ListView lv) {
        if (lv != null) {
            final ListAdapter adapter = getListAdapter();
            // The first call creates the adapter. Later calls only swap the playlist into it,
            // which relies on the adapter being a PlaylistAdapter.
            if (adapter == null) {
                // The new adapter gets the per-activity row layout and the current playlist, which
                // is null when no playlist could be built. Later calls only swap the playlist in.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122826));
            } else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // Position written by saveListPosition: the first visible row and its top offset in
            // pixels. Both are 0 when nothing was saved.
            final SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);
                // Example: with listIndex 12 and listTop -20 saved, row 12 is placed 20 pixels
                // above the top edge. This runs on every call, so a refreshed playlist reopens
                // where the list was last saved, not at the top.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Auto-plays track 0 when the service's autoplay is on or it is stopped on another
            // playlist. needsRestore is cleared whether or
            // not playback started, so this runs at most once per fresh start.
            if (needsRestore && playlist != null && audioService != null) {
                final Playlist audioPlaylist = audioService.getPlaylist();
                final boolean isOurPlaylist = playlist.isSamePlaylist(audioPlaylist);
                // Example: with autoplay off and the service stopped on this same playlist,
                // playback is left alone. If the service is stopped on another playlist, track 0
                // of this one starts.
                if (audioService.isAutoPlayEnabled() || (audioService.isStopped() && !isOurPlaylist)) {
                    playTrackAt(0);
                }
                needsRestore = false;
            }
        }
    }

    /**
     * Fills the track-info fields for a live stream. metadata is compared with
     * StreamMetadata.empty() by identity, so only that shared instance counts as no data. Artist,
     * album and year are always blanked so that onPrepareDialog hides their rows.
     */
    void applyTrackMetadata(final AudioItem item, final StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The platform line separator joins both the title lines and the five status lines.
            final String lineSeparator = System.getProperty("line.separator");
            // With a stream title, the title field is the display name, a blank line, then the
            // stream title.
            if (metadata.getSongTitle().length() > 0) {
                infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                infoTitle = item.getTitle();
            }
            // Five lines: online or offline (any non-zero status counts as online), current and
            // unique listeners, peak listeners, max listeners, and bitrate.
            infoShoutcast = new StringBuilder()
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
        } else {
            infoTitle = item.getTitle();
            infoShoutcast = "";
        }
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        // The description always comes from the item, even when stream metadata was fetched.
        infoDescription = item.getDescription();
    }

    /**
     * Clears the load task and the pending track before posting, so onSaveInstanceState no longer
     * saves the request. The info is then shown on the main thread through handler.
     */
    void postTrackInfo(final AudioItem item, final StreamMetadata track) {
        infoLoadTask = null;
        pendingTrack = null;
        if (handler != null) {
            // Posting defers the dialog work to the thread that created the handler, the same one
            // the activity runs on.
            handler.post(new Audio122826PlayTrackRunnable(this, item, track));
        }
    }

    /**
     * Any order other than SHUFFLE shows the "off" icon. Does nothing if the icon view is absent.
     */
    void updateShuffleIcon(final PlayOrder playlistMode) {
        final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to this activity's playlist and to the service's playlist, updates the
     * icon, persists the mode name with a synchronous commit, and shows msg as a toast when it is
     * non-empty.
     */
    private void setPlaylistMode(final PlayOrder mode, final String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Each switch to SHUFFLE reshuffles the local playlist, so turning shuffle off and
                // on again gives a new order.
                playlist.shuffle();
            }
        }
        final Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service playlist is reshuffled only when its order differs from the local
                // one, or when there is no local playlist. This avoids a second shuffle when the
                // service already holds the same order, for example the same playlist object
                // shuffled just above.
                if (playlist != null ? !audioPlaylist.equals(playlist) : true) {
                    audioPlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);
        final SharedPreferences prefs = getSharedPreferences(audioPrefsName, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(playlistModeKey, mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * ONE_TRACK and ALL_TRACKS have their own icons; anything else shows "off".
     */
    void updateRepeatIcon(final RepeatMode mode) {
        final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode: service, local playlist, icon, persisted name, then an
     * optional toast.
     */
    private void setRepeatMode(final RepeatMode mode, final String msg) {
        if (audioService != null) {
            // Unlike shuffle, repeat reaches the service through its own setRepeatMode, not
            // through the service's playlist, and nothing is reshuffled.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        final SharedPreferences prefs = getSharedPreferences(audioPrefsName, 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(repeatModeKey, mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and the
     * service plays this activity's playlist; while another playlist plays, play is shown. Buttons
     * are looked up lazily.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean showPause = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Starts the cache sync task, replacing a run still going. */
    void syncCache() {
        if (infoTask != null) {
            infoTask.cancel(true);
        }
        infoTask = new CacheUpdateTask();
        // The activity is handed over through a field before execute, so the task has it from its
        // first step.
        infoTask.activity = this;
        infoTask.execute();
    }

    /**
     * False without a bound cache service or with a null or empty URI. Otherwise true only if the
     * cache file exists on disk.
     */
    boolean isCached(final String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * A null URL never counts as new. Otherwise a URL is new when it differs from lastHtml.
     */
    boolean isNewTrack(final String url) {
        // Example: with lastHtml null, every non-null URL is new. Once lastHtml holds a stream
        // URI, that URI is no longer new and onPrepareDialog posts empty metadata for it instead
        // of fetching.
        return url != null && !url.equals(lastHtml);
    }

    /**
     * Starts playback at playlist index pos. The local current index is set first, then the
     * service receives this playlist and a play intent carrying the index. Nothing is sent while
     * audioService is null.
     */
    void playTrackAt(final int pos) {
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }
        // The item comes from the list adapter, so the adapter must already be set. A null item
        // sends nothing to the service, although the local current index has already moved to pos.
        final AudioItem currentAudioItem = (AudioItem) getListAdapter().getItem(pos);
        if (currentAudioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                // Every setPlaylist in this class is followed by notifyPlaylistChanged, so the
                // service learns of the list before the play intent is sent.
                audioService.notifyPlaylistChanged();
                // Explicit playback turns auto-resume off.
                audioService.setAutoPlay(false);

                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // TRACK_INDEX carries the same pos that was set as current above, so the service
                // and the local playlist agree on the index.
                intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", pos);
                startService(intent);
                // Clearing the cached title view makes the next updateSeekBar copy the service's
                // now-playing text into the title.
                trackTitleView = null;
                // Binds again if the connection has dropped; otherwise refreshes the seek bar
                // straight away.
                if (!bound) {
                    bindRequested = true;
                    // The play intent is reused as the bind intent. BIND_AUTO_CREATE creates the
                    // service if needed, and bindRequested keeps onStart from binding again in the
                    // meantime.
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Brings the service's playlist in line with a freshly loaded or expanded one.
    void syncServicePlaylist(final Playlist newPlaylist) {
        // When the service's playlist differs in content from the playlist field but has the same
        // identity as newPlaylist, the service's position is carried over. The order tried is: the
        // service's own index if it still points at the item being played, then that item's index
        // in newPlaylist, then the index of its URI. An index of -1 or one out of range leaves
        // newPlaylist's index as it was. A service playing another playlist is not touched at all.
        if (audioService != null && newPlaylist != null) {
            final Playlist theAudioPlaylist = audioService.getPlaylist();
            if (theAudioPlaylist != null) {
                Playlist.prepareComparison();
                // Compares against the playlist field; both callers pass that same field as
                // newPlaylist.
                if (!theAudioPlaylist.equals(playlist)) {
                    // The service plays another playlist: leave it alone.
                    if (!theAudioPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Find the item the service is on in the new playlist.
                    int currentTrack = theAudioPlaylist.getCurrentIndex();
                    // Example: the service is at index 4 on item X. If index 4 of its playlist
                    // still holds X, 4 is copied. Otherwise X is looked up in newPlaylist, by item
                    // and then by URI, and if it is found at 2, index 2 is used.
                    final boolean serviceOnCorrectItem = currentTrack != -1 && AudioItem.isSameItem(
                            theAudioPlaylist.getItem(currentTrack), audioService.getCurrentItem());
                    if (!serviceOnCorrectItem) {
                        final AudioItem currentStreamItem = audioService.getCurrentItem();
                        if (currentStreamItem != null) {
                            currentTrack = newPlaylist.indexOf(currentStreamItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentStreamItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The player state is copied whenever the service has a playlist, even when the
                // content matched.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist at all.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Reuses one Toast, so repeated toggles replace the text instead of queueing more toasts. Null
     * or empty messages are ignored.
     */
    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Finds the total-time label lazily and sets its text; nothing happens when the layout has no
     * such view.
     */
    private void setTotalTime(final String total) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(total);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        String typeName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Same lazy lookup as setTotalTime for the current-time label, which is kept in indicator. The
     * receivers and position updates pass formatted positions or "0:00".
     */
    final void setTimeCurrent(final String current) {
        if (indicator == null) {
            indicator = (TextView) findViewById(R.id.time_current);
        }
        if (indicator != null) {
            indicator.setText(current);
        }
    }

    /**
     * Rebuilds the playlist from the Audio122826_* resource arrays. A playlist with the fixed id,
     * the source and the stored modes, but no tracks set here, is handed over through
     * setCurrentPlaylist before the service starts. The manager saves to the JSON file afterwards
     * and answers with PLAYLIST_EXPANDED, or with ERROR and status ERROR_EXPANDING; both hide the
     * spinner.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio122826_PlaylistManager.class);
        // Uses the same id string that onCreate gives the playlist it builds directly.
        final Playlist tempList = new PlaylistBuilder(this)
                .setId("Audio122826/playlist_580638_499528_122826")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                .build();
        if (tempList != null) {
            Audio122826_PlaylistManager.setCurrentPlaylist(tempList);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122826_track_files);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122826_track_titles);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122826_track_descriptions);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122826_track_types);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122826_playlist.json");
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Runs after startService. The spinner shows at once, or waits in spinnerPending until
            // the options menu exists, and the receiver hides it when the manager answers.
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If no playlist could be built, the list is still refreshed with the current playlist
            // field, which may be null.
            refreshListAdapter(getListView());
        }
    }

    /**
     * Also records the text in statusText, which is saved and restored so the title survives
     * recreation.
     */
    final void setTrackTitle(final String msg) {
        statusText = msg;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(msg);
        }
    }

    /**
     * The stored name wins, with OFF as the default when nothing is stored. valueOf never returns
     * null, so the fallbacks below are used only when prefs is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences prefs = getSharedPreferences(audioPrefsName, 0);
        if (prefs != null) {
            final String repeatModeName = prefs.getString(repeatModeKey, RepeatMode.OFF.name());
            // A stored name that is not a RepeatMode constant makes valueOf throw
            // IllegalArgumentException, so only names written by setRepeatMode belong under this
            // key.
            repeatMode = RepeatMode.valueOf(repeatModeName);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        final SharedPreferences prefs = getSharedPreferences(audioPrefsName, 0);
        if (prefs != null) {
            final String playlistModeName = prefs.getString(playlistModeKey, PlayOrder.SEQUENTIAL.name());
            // The same holds for playlistModeKey, which must hold a PlayOrder name as written by
            // setPlaylistMode.
            playlistMode = PlayOrder.valueOf(playlistModeName);
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its top offset (0 if no row is laid out), plus the player
     * state and current index when a playlist exists. Called on every onPause and before a
     * refresh.
     */
    private void saveListPosition() {
        final int listIndex = getListView().getFirstVisiblePosition();

        final View v = getListView().getChildAt(0);
        // Example: first visible row 12, scrolled 20 pixels above the list top, stores listIndex
        // 12 and listTop -20. refreshListAdapter later calls setSelectionFromTop(12, -20) to put
        // that row back in the same spot.
        final int listTop = v == null ? 0 : v.getTop();
        final SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and a local playlist exist and they are the same playlist.
     * Most UI updates driven by the service depend on this.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A device without a TelephonyManager is treated as having telephony. Only PHONE_TYPE_NONE
     * counts as none.
     */
    private boolean hasTelephony() {
        final boolean hasTelephony;
        final TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Example: a device whose TelephonyManager reports PHONE_TYPE_NONE gives false. The
        // ringtone entry then leaves the context menu and setTrackAsSound refuses TYPE_RINGTONE;
        // any other phone type gives true.
        hasTelephony = telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasTelephony;
    }

    /**
     * When the service is prepared, the share text is its now-playing text, skipped if it equals
     * the "no track" string, plus the current item's URI when sharable. Only when the service is
     * not prepared is the local current item described. An empty result falls back to "listening
     * to" with the action-bar title.
     */
    private Intent createShareIntent() {
        String msg = "";
        if (audioService != null && audioService.isPrepared()) {
            final String streamTitle = audioService.getNowPlayingText();
            if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
                // Example: now-playing text "Song" and a sharable URI u give the listening_to text
                // for "Song", a space, then u. An empty now-playing text gives u alone.
                msg = getString(R.string.listening_to, streamTitle);
            }
            final AudioItem currentAudioItem = audioService.getCurrentItem();
            if (currentAudioItem != null && currentAudioItem.shouldShareUri()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += currentAudioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Without a prepared service, the playlist's current item is described, such as "Song
            // (T, A)" inside listening_to. A current index of -1 skips this and falls back to the
            // title.
            msg = describeTrack(playlist.getCurrentItem());
        }
        if (msg.length() == 0) {
            final String title = ActionBarHelper.getTitle(this, themeId);
            msg = getString(R.string.listening_to, title);
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu runs there is no refresh item, so the request is remembered in
     * spinnerPending and applied there.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            // The indeterminate progress layout replaces the refresh item's icon until
            // hideRefreshSpinner sets the action view back to null.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            spinnerPending = false;
        } else {
            spinnerPending = true;
        }
    }

    /**
     * Always clears the pending flag, even when there is no menu item.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        spinnerPending = false;
    }

    /**
     * Looks up the seek bar again on each call because onStop drops it. The bar is enabled only
     * while the service plays this playlist. Max and progress then come from the service, and a
     * position or duration of -1 shows "0:00". positionUpdater is scheduled one second later only
     * while playing. When the service is not prepared, progress is 0.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        // The now-playing text is copied only when the title view is not cached,
                        // as after playTrackAt or onStop, so a title set by a receiver is not
                        // overwritten on every call.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int current = audioService.getPosition();
                    if (current != -1) {
                        seekBar.setProgress(current);
                        setTimeCurrent(TimeFormatter.format(current));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    final int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTime(TimeFormatter.format(total));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Posted on the seek bar, so the update runs on the view's thread 1000 ms
                        // later. Nothing is scheduled while paused or stopped.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on every call.
                seekBar.setOnSeekBarChangeListener(new Audio122826ProgressSeekListener(this));
                // The buttons follow isPlaying only in this branch, where the service holds this
                // playlist.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // A disabled bar takes no drags while the service holds another playlist or none.
                // Its listener and progress stay as they were.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is handed to the manager statically before the save request is sent. The
     * manager writes Audio122826_playlist.json and answers with PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.action.SAVE", null, this,
                Audio122826_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122826_playlist.json");
        Audio122826_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play, pause and stop reach the service through
     * start intents built from its own action names and class. Prev and next depend on whether
     * this playlist is playing, and the shuffle and repeat boxes cycle the stored modes.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int viewId = view.getId();
            // Play hands this playlist to the service first, so it always switches the service to
            // this list. It resumes at the local current index, or at 0 without a playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE is sent as 0 here, as in onStart's bind intent.
                    intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go to the service whatever playlist it is playing, unlike
                    // prev and next.
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // While the service plays this list, prev and next go to the service. Otherwise
                // they only move the local current index and redraw the rows, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                final PlayOrder mode = getPlaylistMode();
                // Any order other than SEQUENTIAL counts as shuffle on, so a click always lands on
                // SHUFFLE or SEQUENTIAL.
                if (mode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                final RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. A mode outside these
                // three is left unchanged.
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
                }
            }
        }
    }

    /**
     * Runs the action chosen from a row's context menu. Most groups read the item at pos from the
     * playlist, then start a service, call a bound service directly or show a toast. Returning
     * true tells the framework the selection was consumed.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean processed = false;
        // The item id is the row position stored by onCreateContextMenu, and adding listOffset
        // gives the playlist index. An id of -1 is passed to the superclass untouched.
        final int index = item.getItemId();
        if (index != -1) {
            processed = true;
            final int pos = listOffset + index;
            switch (item.getGroupId()) {
                case RINGTONE_MENU_GROUP_ID:
                    // The enabled flags are checked again here, not only when the menu was built.
                    if (ringtoneMenuEnabled) {
                        setTrackAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_MENU_GROUP_ID:
                    if (notificationMenuEnabled) {
                        setTrackAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_MENU_GROUP_ID:
                    if (alarmMenuEnabled) {
                        setTrackAsSound(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_MENU_GROUP_ID:
                    if (shareMenuEnabled) {
                        String msg = "";
                        Intent intent = null;
                        // The chooser starts only when an item was found. A missing playlist or
                        // item shows a toast instead.
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                msg = describeTrack(audioItem);
                                if (msg.length() == 0) {
                                    final String title = ActionBarHelper.getTitle(Audio122826.this, themeId);
                                    msg = getString(R.string.listening_to, title);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            // startActivity opens the ACTION_SEND intent directly, not through
                            // Intent.createChooser.
                            startActivity(intent);
                        }
                    }
                    break;
                case TRACK_INFO_MENU_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // onPrepareDialog reads pendingTrack for the load dialog, so it must
                            // be set before showDialog.
                            pendingTrack = audioItem;
                            showDialog(DIALOG_TRACK_INFO_LOAD_ID);
                        }
                    }
                    break;
                case PLAY_TRACK_MENU_GROUP_ID:
                    playTrackAt(pos);
                    break;
                // Play and play-as-current both go through playTrackAt, so they act the same.
                case PLAY_AS_CURRENT_MENU_GROUP_ID:
                    playTrackAt(pos);
                    break;
                case PAUSE_TRACK_GROUP_ID:
                    // Pause and stop act only when the row is the service's current track in this
                    // playlist; otherwise nothing happens.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(pos)) {
                            // As in playTrackAt, the service is notified and auto-play turned off
                            // before the intent is sent, so an explicit pause also ends
                            // auto-resume.
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case STOP_TRACK_GROUP_ID:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(pos)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case RESET_TRACK_GROUP_ID:
                    // Resetting the current track of this playlist seeks the service to 0 and
                    // clears the cached saved position. Any other row only clears its saved
                    // position, which needs the cache service. The list is redrawn only when
                    // something was reset.
                    if (audioService != null && playlist != null) {
                        boolean reset = false;
                        String url;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                url = playlist.getItemUri(pos);
                                cacheService.setProgress(url, 0);
                            }
                            reset = true;
                        } else if (cacheService != null) {
                            url = playlist.getItemUri(pos);
                            cacheService.setProgress(url, 0);
                            reset = true;
                        }
                        if (reset) {
                            final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE_MENU_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            // A bound cache service is called directly. Otherwise the service is
                            // started with a DELETE intent carrying the URI.
                            if (cacheService != null) {
                                // The bound service is called directly when there is one. The menu
                                // offers delete only for cacheable items whose cache file exists.
                                cacheService.deleteAudio(audioItem.getUri());
                            } else {
                                Intent intent;
                                intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case FORCE_DOWNLOAD_AND_PLAY_LATER_MENU_GROUP_ID:
                    // Play-later and auto-play downloads differ only in the autoplay flag (third
                    // argument or AUTOPLAY extra). Live streams and items that are not cacheable
                    // are skipped.
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(pos);
                        // The menu offers these entries only for cacheable items. The checks here
                        // repeat that and also exclude live streams.
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.downloadAudio(audioItem.getUri(), false, false);
                                } else {
                                    // Without a bound cache service the download is requested by
                                    // intent. The cache receiver plays a finished download only
                                    // when its broadcast carries AUTOPLAY true.
                                    final Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case FORCE_DOWNLOAD_AND_AUTO_PLAY_MENU_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.downloadAudio(audioItem.getUri(), false, true);
                                } else {
                                    final Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case CACHE_MENU_GROUP_ID:
                    // Caching needs a bound cache service; there is no intent fallback here.
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            // This group cancels a download. onCreateContextMenu adds it only
                            // while getStatus reports DOWNLOADING, and a bound service is needed
                            // again here.
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                default:
                    processed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    /**
     * The views come first so that setTrackTitle in the restore step finds the title view. The
     * playlist comes last because refreshListAdapter needs the list view and the needsRestore flag
     * set just before it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Order: layout and controls, action bar, background, saved state, then the playlist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            final View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) v.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A colour that cannot be parsed leaves the title in its default colour.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        ; // skip it.
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            // This activity listens to all six controls; onClick tells them apart by view id.
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // themeId stays -1 until it is resolved, and it is resolved once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView lv = getListView();
        // Registering the list routes long presses on rows to onCreateContextMenu.
        registerForContextMenu(lv);
        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null) {
            final Resources resources = getResources();
            // ImageLoader loads the background drawable into backgroundView, and onDestroy
            // releases it.
            ImageLoader.loadImage(backgroundView, resources, R.drawable.audio122826_background_image);
        }
        boolean tryShowInfo = false;
        // Restores the track-info and status state. A saved pendingTrack means a track-info load
        // was in progress, so tryShowInfo is set.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(KEY_LAST_BAD_HTML);
            final String lastHtmlMessage = "got mLastBad7Html: " + lastHtml;
            pendingTrack = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            if (pendingTrack != null) {
                // tryShowInfo is only used below, where it forces a max age of 0 for the playlist
                // load.
                tryShowInfo = true;
            }
            infoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            infoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            infoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            infoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            infoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            infoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            scrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // spinnerPending is restored so that onCreateOptionsMenu shows a spinner requested
            // before recreation.
            spinnerPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        // Only a fresh start may auto-play (see refreshListAdapter).
        needsRestore = savedInstanceState == null;
        // When the manager is idle, an expandable playlist is loaded from the JSON file, and any
        // other playlist is built directly from resources and shown at once.
        if (!Audio122826_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio122826_track_types, R.array.Audio122826_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 instead of 86400000 ms (24 hours) is passed while track info is
                // showing or was pending.
                final long maxAgeMillis = showingTrackInfo || tryShowInfo ? 0 : 86400000L;
                loadPlaylist(maxAgeMillis);
            } else {
                // A playlist that is not expandable is built in full from the four resource arrays
                // here, so no manager round trip and no spinner are involved.
                playlist = new PlaylistBuilder(this)
                        .setId("Audio122826/playlist_580638_499528_122826")
                        .setTracks(this, R.array.Audio122826_track_files, R.array.Audio122826_track_titles,
                                R.array.Audio122826_track_descriptions, R.array.Audio122826_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                // refreshListAdapter creates the adapter now. Its auto-play step also needs
                // audioService, so while that is null nothing plays from here.
                refreshListAdapter(lv);
            }
        } else {
            // While the manager is busy, its broadcast supplies the playlist. After recreation
            // these flags came from the saved state, so they are recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio122826_track_types, R.array.Audio122826_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio122826_PlaylistManager.isExpanding(this)) {
                // An activity recreated during expansion shows the spinner again; the receiver
                // hides it when the manager answers.
                showRefreshSpinner();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);
        //noinspection ConstantConditions
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // getRotation returns one of the Surface.ROTATION_* constants.
            screenRotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu for a long-pressed row. Every item uses its action's group and the
     * row position as its id, so onContextItemSelected can recover both. Which items appear
     * depends on the item, the enabled flags, the cache state and whether the service is playing
     * this row.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int pos = listOffset + info.position;
        // Rows that are not a valid playlist index get no items at all, only what the superclass
        // added.
        if (playlist != null && playlist.isValidIndex(pos)) {
            final AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(TRACK_INFO_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                // A null item gets the generic header and loses the track-info and cache entries.
                // It keeps the sound, share and play entries.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, checked each time the menu opens.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(RINGTONE_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(NOTIFICATION_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(ALARM_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(SHARE_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
            }
            if (audioItem != null && audioItem.isCacheable()) {
                menu.add(FORCE_DOWNLOAD_AND_AUTO_PLAY_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_cache_listen);
                menu.add(FORCE_DOWNLOAD_AND_PLAY_LATER_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_cache_save);
                // isCached checks for the cache file on disk, so delete appears only when that
                // file exists.
                if (isCached(audioItem.getUri())) {
                    menu.add(DELETE_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_cache_delete);
                }
            }
            // Cancel download appears only while the bound cache service reports DOWNLOADING for
            // the URI. Without a bound cache service it never appears.
            if (audioItem != null && cacheService != null && cacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING) {
                menu.add(CACHE_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_cancel_download);
            }
            // Play is offered for every valid row.
            menu.add(PLAY_TRACK_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_play);
            // Pause, stop and start over act only on the track the service plays from this list.
            if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                menu.add(PAUSE_TRACK_GROUP_ID, info.position, 0, R.string.audio_context_menu_pause);
                menu.add(STOP_TRACK_GROUP_ID, info.position, 0, R.string.audio_context_menu_stop);
                menu.add(RESET_TRACK_GROUP_ID, info.position, 0, R.string.audio_context_menu_start_over);
            }
        }
    }

    /**
     * Creates each managed dialog once per id: the about dialog from AboutDialogFactory, the info
     * dialog around the inflated audio_track_info layout, and the load dialog as an indeterminate
     * spinner. Their contents are set later in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        LayoutInflater inflater;
        AlertDialog.Builder builder;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                // Keeping the inflated view in trackInfoView lets onPrepareDialog and
                // onSaveInstanceState reach its text views and scroll view after creation.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                        .setOnCancelListener(new DismissCancelListener(this));
                dialog = builder.create();
                break;
            case DIALOG_TRACK_INFO_LOAD_ID:
                final ProgressDialog progDialog = new ProgressDialog(this);
                dialog = progDialog;
                progDialog.setMessage(getString(R.string.getting_track_info));
                progDialog.setIndeterminate(true);
                progDialog.setOnCancelListener(new CancelLoadListener(this));
                break;
            default:
                // Unknown ids go to the superclass, whose default returns null.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    // The history file lets the provider rank the share targets used most
                    // recently.
                    sap.setShareHistoryFileName("share_history.xml");
                    // The provider's intent is built once here, from the playback state at the
                    // moment the menu is created.
                    final Intent intent = createShareIntent();
                    sap.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // Default items are inflated after the list menu, so the refresh item is looked up once
        // both are in place.
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. A spinner requested earlier is
        // applied now that the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (spinnerPending) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending track-info fetch, drops the service reference and clears the background
     * image. Unbinding and the receivers are handled in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService theService = audioService;
        if (infoLoadTask != null) {
            // Cancelling the fetch and clearing pendingTrack leaves no track-info request tied to
            // the destroyed activity.
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (backgroundView != null) {
            // Both the image and the background drawable are removed from the view before the
            // reference itself is cleared.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        // Example: row 5 with listOffset 0 plays playlist index 5.
        final int index = listOffset + position;
        // Negative indexes are ignored.
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }


    /**
     * Stop, refresh, share and go-to-current always count as handled. Anything left unhandled is
     * passed on at the end.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent whatever playlist the service plays, as with the stop button.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first so refreshListAdapter can restore it once the
                // expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                final Intent intent = createShareIntent();
                // Unlike the share provider in the action bar, this builds the share intent from
                // the state at the moment of the click.
                startActivity(intent);
                handled = true;
                break;
            // These two cases leave handled false, so ActionBarHelper and the superclass also see
            // the item.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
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
                    final AudioService theService = audioService;
                    if (theService != null && playlist.isSamePlaylist(theService.getPlaylist()) && theService.getPlaylist().getCurrentIndex() != -1) {
                        // The row is the service's current index minus listOffset, which turns the
                        // playlist index back into a list position; with offset 0, index 7 selects
                        // row 7.
                        getListView().setSelection(theService.getPlaylist().getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }
                // Reached with no playlist, no service, another playlist in the service or no
                // current index.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            // Unhandled items go to ActionBarHelper first, and to the superclass only if the
            // helper returns false.
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause so refreshListAdapter can restore it.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Fills the dialogs each time they are shown. For the info dialog every section follows the
     * same visibility rule. For the load dialog it starts the fetch that fits the pending item:
     * stream metadata for live streams, asset info for assets, remote info otherwise.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Nothing is written until showingTrackInfo is set and the view exists; otherwise the
            // dialog keeps the text it had.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title text, so the title row
                    // never disappears.
                    if (infoTitle != null && infoTitle.length() > 0) {
                        titleText.setText(infoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Every section uses the same rule: a non-empty value shows the heading, the
                // divider line and the text, and null or empty hides all three. Example:
                // infoArtist "" hides the artist rows, as applyTrackMetadata always leaves it.
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(infoArtist);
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
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(infoAlbum);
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
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(infoYear);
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
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                // In this class only applyTrackMetadata puts text into infoShoutcast, apart from
                // restoring it in onCreate.
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(infoShoutcast);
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
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // The saved scroll offset is applied by a posted runnable, after the
                            // description text is set and laid out.
                            sv.post(new ScrollToRunnable(this, sv));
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
        } else if (id == DIALOG_TRACK_INFO_LOAD_ID) {
            // The load dialog starts a fetch each time it is shown, for the item the context menu
            // placed in pendingTrack.
            final AudioItem item = pendingTrack;
            if (item != null) {
                // For a live stream, metadata is fetched only when the URI differs from lastHtml;
                // otherwise empty metadata is posted at once.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewTrack(item.getUri())) {
                        // Set again so that onSaveInstanceState keeps the request until
                        // postTrackInfo clears it.
                        pendingTrack = item;
                        final AudioLoadListener3 callback = new AudioLoadListener3(this, item);
                        final MetadataFetchTask task = new MetadataFetchTask(callback);
                        infoLoadTask = task;
                        //noinspection unchecked
                        task.execute(item.getUri());
                    } else {
                        // StreamMetadata.empty() is the shared instance that applyTrackMetadata
                        // treats as no data, so the info shows without Shoutcast details.
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrack = item;
                    final Audio122826TrackInfoCallback callback = new Audio122826TrackInfoCallback(this, item);
                    // Asset paths are prefixed with the playlist folder when it is non-empty:
                    // folder "audio" and URI "a.mp3" give "audio/a.mp3".
                    if (item.isAsset()) {
                        // Assets are opened here on the calling thread and the task gets the file
                        // descriptor; any other URI goes to RemoteMetadataTask as a string.
                        final AssetInfoTask task = new AssetInfoTask(callback);
                        infoLoadTask = task;
                        try {
                            String assetFilename = item.getUri();
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                assetFilename = folder + "/" + assetFilename;
                            }
                            //noinspection unchecked
                            task.execute(getAssets().openFd(assetFilename));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the request is cleared and the info
                            // is shown from the item alone.
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                final Audio122826ShowTrackInfoTask showTrackInfoTask = new Audio122826ShowTrackInfoTask(this, item);
                                handler.post(showTrackInfoTask);
                            }
                        }
                    } else {
                        final RemoteMetadataTask task = new RemoteMetadataTask(callback);
                        infoLoadTask = task;
                        //noinspection unchecked
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With nothing pending, a failure runnable is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoFailureRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Checks the submenu entries that match the stored modes each time the menu is shown.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final PlayOrder mode = getPlaylistMode();
                final MenuItem off = subMenu.findItem(R.id.shuffle_mode_off);
                final MenuItem on = subMenu.findItem(R.id.shuffle_mode_on);
                // Any order other than SEQUENTIAL checks the "on" item.
                item = mode == PlayOrder.SEQUENTIAL ? off : on;
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            final SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                final RepeatMode mode = getRepeatMode();
                int itemId = 0;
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
                item = subMenu.findItem(itemId);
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
        // Only expandable playlists react. EXPANDED status triggers another expansion, and SAVED a
        // reload that accepts files up to 86400000 ms (24 hours) old. Other statuses do nothing.
        if (playlistExpandable) {
            // LifecycleHelper.onRestart runs only for expandable playlists.
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Audio122826_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied and cleared in onResume.
        listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // The ListView restores its own scroll and selection from the parcel once, then the
            // field is cleared.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Reset again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved track info is written even when no dialog is showing. The scroll offset is
        // written only while the info dialog is showing.
        listState = getListView().onSaveInstanceState();
        // listState is also kept in the field, so if the activity resumes without being recreated,
        // onResume applies this same state again.
        outState.putParcelable(KEY_LIST_STATE, listState);
        if (pendingTrack != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrack);
        }
        outState.putString(KEY_LAST_BAD_HTML, lastHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                // Example: a dialog scrolled down 120 pixels stores 120. onCreate restores it into
                // scrollY, and the scroll runnable posted in onPrepareDialog applies it.
                scrollY = sv.getScrollY();
                outState.putInt(KEY_TRACK_INFO_SCROLL_Y, scrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, infoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, infoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, infoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, infoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, infoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, infoDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, spinnerPending);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    /**
     * Runs each time the activity becomes visible: it binds the services, registers the receivers
     * and brings the seek bar in line. onStop undoes each step, so anything added here needs a
     * matching removal there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // Read again on every start, so a changed preference applies after returning to the
        // screen.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds at most once per start; onStop clears both flags.
        if (!bound && !bindRequested) {
            bindRequested = true;
            // The START action with PLAYER_TYPE 0 serves as the bind intent; BIND_AUTO_CREATE
            // creates the service when it is not running.
            final Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!pendingRestart) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered once here and unregistered in onStop, so broadcasts reach
        // the activity only between onStart and onStop.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio122826$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio122826$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122826.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio122826$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver gets its activity through a field, not a constructor, so the field is
            // set before it is registered.
            cacheReceiver = new Audio122826$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        // Brings the seek bar in line with whatever the service is doing.
        updateSeekBar();
    }

    /**
     * Undoes onStart. The playlist may be saved, the cache task stopped, both services unbound,
     * the receivers unregistered and the cached views dropped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio122826_PlaylistManager.isSavingOrExpanding(this)) {
            // savePlaylist hands the current playlist, with its order and current index, to the
            // manager for the JSON file.
            savePlaylist();
        }
        if (infoTask != null) {
            infoTask.cancel(true /* stop now */);
            infoTask = null;
        }
        if (bound) {
            // Unbinds with the same connection object that was bound and clears both flags, so the
            // next onStart binds again. The cache connection follows pendingRestart below.
            unbindService(audioConnection);
            bound = false;
            bindRequested = false;
        }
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Cached views are dropped so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        // hideRefreshSpinner also clears spinnerPending. After a restart, onRestart may ask for
        // the spinner again through expandPlaylist.
        hideRefreshSpinner();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService theService = audioService;
    }

}
