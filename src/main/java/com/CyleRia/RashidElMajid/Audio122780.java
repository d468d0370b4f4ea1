/*
 * Shows a fixed audio playlist as a list screen with transport, shuffle and repeat controls, and
 * drives a bound playback service and a bound cache service from it. The playlist is either built
 * straight from resource arrays or loaded and expanded by a separate manager service. The
 * manager's broadcasts, like the playback and cache broadcasts, reach receivers that write back
 * into this activity's package-private fields. onStart binds both services and registers four
 * receivers; onStop saves the list, unbinds and unregisters them. For that reason, every service
 * use here is null-checked.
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

public class Audio122780 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Each receiver is created and registered in onStart, then unregistered and nulled in onStop.
     * A null field means that receiver is not registered.
     */
    private Audio122780$PlaylistManagerReceiver playlistReceiver;
    private Audio122780$AudioServiceReceiver audioReceiver;
    private Audio122780$SetRingtoneReceiver ringtoneReceiver;
    private Audio122780$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Whether the options menu keeps its refresh item. It is set when the playlist is expandable
     * and kept across recreation in the saved state.
     */
    private boolean needsRefreshAction;

    /**
     * True when the resource arrays describe a list the manager must expand. It triggers loading
     * in onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    private PlayerType playerType = PlayerType.STREAM;
    private View trackInfoView;
    /**
     * Both values are written in onSaveInstanceState so the track info dialog can be refilled and
     * scrolled back after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;

    static final int DIALOG_TRACK_INFO = 2;
    /**
     * Set from outside this class. audioService is cleared in onDestroy, and both handles are
     * null-checked before use because a service may not be connected yet.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    boolean ready;
    private Parcelable savedListState;
    private boolean retainingInstance;
    /**
     * At most one cache sync task is kept. syncCache cancels the previous task before starting a
     * new one, and onStop cancels the current one.
     */
    private CacheSyncTask metadataTask;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    static boolean autoPlayEnabled = true;
    /**
     * Dialog ids passed to showDialog. Preparing the progress dialog is what starts a track info
     * fetch.
     */
    static final int DIALOG_PROGRESS = 3;
    private static final int DIALOG_ABOUT = 0;
    /**
     * Context menu entries use these constants as group ids and the row position as item id.
     * onContextItemSelected switches on the group id.
     */
    private static final int CONTEXT_MENU_TRACK_INFO = 6;

    int themeType = -1;
    private final static int CONTEXT_MENU_PLAY = 14;
    private final static int CONTEXT_MENU_REPLAY = 15;
    /**
     * Each flag both decides whether the context menu entry is added and whether its action runs.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean ringtoneEnabled = true;
    private final static int CONTEXT_MENU_SHARE = 4;
    private final static int CONTEXT_MENU_PAUSE = 16;
    /**
     * A single toast is reused, so a quick second message replaces the text of the first rather
     * than queuing a new toast.
     */
    private Toast toast = null;
    /**
     * Holds the menu's refresh entry once the options menu exists. refreshInProgress records a
     * spinner that was requested before then.
     */
    private MenuItem refreshItem;
    private boolean refreshInProgress;
    /**
     * The list shown on this screen. The playback service may hold this same playlist or another
     * one, and isSamePlaylist tells the two apart.
     */
    Playlist playlist;
    TrackInfoTask backgroundTask;
    /**
     * bindRequested keeps onStart from binding the playback service a second time while a bind is
     * requested. cacheBindRequested does the same for the cache service and decides whether onStop
     * unbinds it.
     */
    private boolean bindRequested = false;
    private boolean cacheBindRequested = false;
    private final static int CONTEXT_MENU_RINGTONE = 1;
    private final static int CONTEXT_MENU_NOTIFICATION = 2;
    boolean serviceBound = false;
    private final static int CONTEXT_MENU_ALARM = 3;

    private final static int CONTEXT_MENU_LISTEN = 11;
    private final static int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private TextView trackTitleView;
    /**
     * Posted on the seek bar with a one-second delay by refreshSeekBar while the service is
     * playing.
     */
    Runnable progressRunnable = new SeekBarUpdater(this);
    private final static int CONTEXT_MENU_STOP = 17;
    private final static int CONTEXT_MENU_RESET_POSITION = 18;
    /**
     * True only on a start without saved state. restoreListState clears it after its auto-play
     * check.
     */
    boolean firstLoad;
    /**
     * Contents of the track info dialog. They are filled by setStreamTrackInfo or the info
     * callbacks and saved across recreation.
     */
    String trackInfoArtist;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private final static int CONTEXT_MENU_DOWNLOAD = 12;
    /**
     * Track whose info is being fetched. It is set from the context menu, read when the progress
     * dialog is prepared, and cleared by loadTrackInfo and onDestroy.
     */
    AudioItem pendingItem;
    /**
     * File name the playlist manager uses for both loading and saving this list.
     */
    private final static String PLAYLIST_FILENAME = "Audio122780_playlist.json";
    /**
     * Compared with a live stream's URI in isNewHtml; a URI equal to it skips the metadata fetch.
     * It is saved and restored under the key LastBad7Html.
     */
    volatile String lastHtml;
    /**
     * Started while a track of this list is paused, and stopped on play, prepare and stop.
     */
    ProgressIndicator timeBlinker = new ProgressIndicator(new BlinkRunnable(this));
    SeekBar seekBar = null;
    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    /**
     * Last text passed to setTrackTitle. It is used to test whether the title currently shows the
     * no-track string, and it is saved across recreation.
     */
    String statusText;
    private TextView totalTimeView;
    TextView currentTimeView;
    /**
     * Added to a row position to get a track index. It is never reassigned in this class, so rows
     * and track indexes match.
     */
    private int listOffset = 0;
    private final static int CONTEXT_MENU_DELETE = 19;
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button acts as up.
     */
    private static HomeUpHelper themeManager = new HomeUpHelper();
    /**
     * Created with the activity, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();
    boolean pendingRefresh = false;
    private ImageView backgroundImage;

    /**
     * The running info task. It is cancelled in onDestroy and cleared once its result reaches
     * loadTrackInfo.
     */
    TrackInfoTask pendingTask;
    private int lastRotation = -1;

    /**
     * serviceConnection is used to bind the playback service. playlistConnection is used to bind
     * and unbind the cache service in onStart and onStop.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);

    private ServiceConnection playlistConnection = new Audio122780CacheServiceConnection(this);

    /**
     * Builds the listening-to text for one item. The title is followed by any of artist, album and
     * year in parentheses, joined by commas, and the URI is appended when the item asks for it to
     * be shared. With title Song, artist A, no album and year 1999 the inner text is Song (A,
     * 1999). With no title the URI alone is used, and with neither the format receives an empty
     * string.
     */
    private String buildTrackTitle(AudioItem playItem) {
        String result = "";
        if (playItem != null) {
            result = playItem.getTitle();
            if (result == null || result.length() <= 0) {
                result = playItem.getUri();
                if (result == null || result.length() <= 0) {
                    result = "";
                } else {
                    result = playItem.getUri();
                }
            } else {
                String artist = playItem.getArtist();
                String album = playItem.getAlbum();
                String year = playItem.getYear();
                boolean artistSet = (artist != null) && (artist.length() > 0);
                boolean albumSet = (album != null) && (album.length() > 0);
                boolean yearSet = (year != null) && (year.length() > 0);
                // The first present part opens the parentheses and later ones follow after a
                // comma. For example, only an album and a year give (Album, 2001).
                if (artistSet || albumSet || yearSet) {
                    result += " ";
                    result += "(";
                    if (artistSet) {
                        result += artist;
                        if (albumSet) {
                            result += ", " + album;
                        }
                        if (yearSet) {
                            result += ", " + year;
                        }
                    } else if (albumSet) {
                        result += album;
                        if (yearSet) {
                            result += ", " + year;
                        }
                    } else if (yearSet) {
                        result += year;
                    }
                    result += ")";
                }
                if (playItem.shouldShareUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += playItem.getUri();
                }
            }
        }
        String nowPlaying = getString(R.string.listening_to, result);
        return nowPlaying;
    }

    /**
     * Hands a track to the ringtone service for the given RingtoneManager type. It first checks,
     * in order, for mounted external storage, a playlist, a valid index, and a track that is not a
     * live stream. Each failed check shows its own toast instead.
     */
    private void setAsRingtone(int trackIndex, int mode) {
        final String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(mode)),
                                Toast.LENGTH_LONG).show();
                    } else if (isNonGsmPhone() || (mode != RingtoneManager.TYPE_RINGTONE)) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist folder and the type travel in the intent. The
                        // service's outcome comes back as a broadcast to the ringtone receiver.
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", mode);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(mode)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the list saved under PLAYLIST_FILENAME, passing the
     * maximum age in milliseconds. The outcome is handled by the playlist receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent playlistPopulator = new Intent(
                "com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.action.LOAD", null, this,
                Audio122780_PlaylistManager.class);
        playlistPopulator.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        playlistPopulator.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(playlistPopulator);
    }

    /**
     * Connects the current playlist to the list view, creating the adapter on first use and
     * otherwise swapping its list. It then restores the scroll position that saveListState stored
     * in the activity's preferences.
     */
    void restoreListState(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122780));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh start with the service connected, track 0 starts when the service has
            // auto-play on, or when the service is stopped and holds another list. firstLoad is
            // cleared only inside this block, so a call made before the service connects leaves
            // the check for a later call.
            if (firstLoad && (playlist != null) && (audioService != null)) {
                Playlist audioPlaylist = audioService.getPlaylist();
                boolean playlistsMatch = playlist.isSamePlaylist(audioPlaylist);
                if ((audioService.isAutoPlayEnabled())
                        || ((audioService.isStopped()) && !playlistsMatch)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    // Fills the track info fields for a stream from its metadata.
    void setStreamTrackInfo(AudioItem track, StreamMetadata metadata) {
        // Null and the shared empty instance both mean no stream data, so the title is the track's
        // own and the status block is blank. Otherwise a song title is placed two line breaks
        // under the track title. The status block lists online or offline, current and unique
        // listeners, peak, maximum and bitrate, each on its own line.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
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
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        }
        // These fields are cleared on both branches, so the dialog hides their sections for a
        // stream.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = track.getDescription();
    }

    void loadTrackInfo(AudioItem track, StreamMetadata metadata) {
        // Clears the pending task and item first, marking the fetch as finished. It then posts a
        // runnable with the track and metadata to the handler, so the result is shown on the main
        // thread after this call returns.
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable(this, track, metadata));
        }
    }

    void updateShuffleIndicator(PlayOrder order) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // Any order other than SHUFFLE shows the shuffle-off icon.
            switch (order) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies a play order to this list and to the service's list, stores its name as
     * PLAYLIST_MODE, and shows the message only when it is not empty.
     */
    private void setShuffleMode(PlayOrder newPlayOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(newPlayOrder);
            if (newPlayOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(newPlayOrder);
            if (newPlayOrder == PlayOrder.SHUFFLE) {
                // A service list equal to this one is skipped, so the shuffle already done above
                // is not repeated on it.
                if ((playlist == null) || !servicePlaylist.equals(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(newPlayOrder);
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // getShuffleMode reads this stored name back, so the preference decides the mode
                // shown in menus and indicators.
                editor.putString("PLAYLIST_MODE", newPlayOrder.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }

    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            // Any mode that is not ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Sets the mode on the service and on this list, updates the indicator and stores the name as
     * REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(boolean updateButtons) {
        // Exactly one of play and pause is shown. Pause appears only when the argument is true and
        // the service plays this list, so a playing service on another list still shows play here.
        boolean playing = updateButtons && isPlayingPlaylist();
        // The buttons are looked up only while their fields are still null.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** Starts the cache sync task, replacing a run still going. */
    void syncCache() {
        if (metadataTask != null) {
            // Cancelling with true allows the running task's thread to be interrupted.
            metadataTask.cancel(true);
        }
        metadataTask = new CacheSyncTask();
        // The new task gets this activity before it is executed.
        metadataTask.activity = this;
        metadataTask.execute();
    }

    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is not empty, and a file exists at
        // the cache path the service gives for that URI.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }

    private boolean isNewHtml(String html) {
        // A null value is never new. Any other value is new unless it equals lastHtml.
        boolean result = ((html != null) && !html.equals(lastHtml));
        return result;
    }

    /**
     * Starts playback of one row. The list's current index moves first, the service is given this
     * list with auto-play off, and a play intent carries the index.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        // The item is read from the list adapter, so this needs the adapter that restoreListState
        // installs.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes the next refreshSeekBar reload the title from
            // the service.
            trackTitleView = null;
            // Without a binding the same play intent is also used to bind. With one, the seek bar
            // is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    private void showToast(String message) {
        // Null and empty messages show nothing.
        if (message != null) {
            if (message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException, which also covers the storage and live-stream toasts in
     * setAsRingtone.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    final void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Rebuilds the list from the resource arrays through the playlist manager. A list built with
     * this id, the saved modes and this owner, but with no tracks set, is handed to the manager
     * first. The intent then names the four resource arrays and asks for a save after expanding.
     * The spinner shown here is stopped by the expanded broadcast or by an expansion error.
     */
    final void expandPlaylist() {
        Intent playlistExpander = new Intent(
                "com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio122780_PlaylistManager.class);
        final String activityName = getClass().getName();
        Playlist fallbackPlaylist = new PlaylistBuilder(this)
                .setId("Audio122780/playlist_580638_499528_122780")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(activityName).build();
        if (fallbackPlaylist != null) {
            Audio122780_PlaylistManager.setPlaylist(fallbackPlaylist);
            playlistExpander.putExtra(
                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio122780_track_files);
            playlistExpander.putExtra(
                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio122780_track_titles);
            playlistExpander.putExtra(
                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio122780_track_descriptions);
            playlistExpander.putExtra(
                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio122780_track_types);
            playlistExpander.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            playlistExpander.putExtra(
                    "com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistExpander);
            showRefreshing();
        } else {
            // If the builder returns null, the list view is refreshed with whatever playlist is
            // held now.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            restoreListState(listView);
        }
    }

    final void setTrackTitle(String text) {
        // Stored before the view lookup, so statusText holds the text even when the view is not
        // found, and onSaveInstanceState keeps it.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final RepeatMode getRepeatMode() {
        // Reads the saved REPEAT_MODE name and defaults to OFF when none is stored. valueOf throws
        // IllegalArgumentException for a stored name that is not a constant. The playlist, service
        // and OFF fallbacks run only when no preferences object is returned.
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(modeName);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    final PlayOrder getShuffleMode() {
        // Same lookup as getRepeatMode, for the PLAYLIST_MODE name, defaulting to SEQUENTIAL.
        PlayOrder shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            String order = prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            shuffleMode = PlayOrder.valueOf(order);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getPlayOrder();
                } else {
                    shuffleMode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    /**
     * Records the first visible row and its pixel offset, together with the player state and
     * current track. For example, row 12 scrolled 30 pixels up stores listIndex 12 and listTop
     * -30. restoreListState reads the first two values back.
     */
    private void saveListState() {
        final ListView list = getListView();
        int listIndex = list.getFirstVisiblePosition();
        int listTop;
        View itemView = list.getChildAt(0);
        // With no child views, as for an empty list, the offset is 0.
        if (itemView == null) {
            listTop = 0;
        } else {
            listTop = itemView.getTop();
        }

        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * True when both the service and this list exist and the service's list is the same playlist.
     * Controls use it to choose between commanding the service and moving this list locally.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        if ((audioService != null) && (playlist != null)) {
            Playlist audioPlaylist = audioService.getPlaylist();
            isPlaying = playlist.isSamePlaylist(audioPlaylist);
        }
        return isPlaying;
    }

    /**
     * Returns true when the telephony service is unavailable or reports any phone type other than
     * PHONE_TYPE_NONE. Only a device reporting PHONE_TYPE_NONE gets false.
     */
    private boolean isNonGsmPhone() {
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            final int phoneType = telephonyManager.getPhoneType();
            result = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }

    /**
     * Builds a plain-text send intent. With a prepared service it shares the now-playing text in
     * the listening-to format, unless that text is empty or the no-track string, plus the URI when
     * the item allows it. Otherwise the list's current item goes through buildTrackTitle. If both
     * give nothing, the action bar title is shared.
     */
    private Intent createShareIntent() {

        String songName = "";
        if ((audioService != null) && audioService.isPrepared()) {
            String trackName = audioService.getNowPlayingText();
            if ((trackName != null) && (trackName.length() > 0)
                    && !trackName.equals(getString(R.string.no_track))) {
                songName = getString(R.string.listening_to, trackName);
            }
            AudioItem playItem = audioService.getCurrentItem();
            if ((playItem != null) && playItem.shouldShareUri()) {
                if (songName.length() > 0) {
                    songName += " ";
                }
                songName += playItem.getUri();
            }
        } else {
            if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                AudioItem item = playlist.getCurrentItem();
                songName = buildTrackTitle(item);
            }
        }
        if (songName.length() == 0) {
            songName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeType));
        }

        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, songName);
        return result;

    }

    /**
     * Puts a progress view on the refresh item. Before the options menu exists, it only sets
     * refreshInProgress, and onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshing() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // The flag is cleared too, so a spinner requested before the menu existed is not shown
        // once the work is done.
        refreshInProgress = false;
    }

    /**
     * Brings the seek bar in line with the service. The bar is disabled unless the service plays
     * this list. When the service is prepared, the maximum, position and both time texts come from
     * it, and -1 shows as 0:00. It is called after binding, on play and on state changes.
     */
    final void refreshSeekBar() {
        // The bar is looked up again on every call, since onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
        } else if ((audioService == null) || !isPlayingPlaylist()) {
            seekBar.setEnabled(false);
        } else {
            seekBar.setEnabled(true);
            if (audioService.isPrepared()) {
                int duration = audioService.getDuration();
                seekBar.setMax(duration);

                // A null view means playTrack or onStop cleared it, so the title is reloaded from
                // the service's now-playing text.
                if (trackTitleView == null) {
                    String trackName = audioService.getNowPlayingText();
                    setTrackTitle(trackName);
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int totalDuration = audioService.getDuration();
                if (totalDuration != -1) {
                    setTotalTime(TimeFormatter.format(totalDuration));
                } else {
                    setTotalTime("0:00");
                }

                boolean canSeek = audioService.isPlaying();
                // The updater is scheduled only while the service is playing.
                if (canSeek) {
                    final int updateMillis = 1000;
                    seekBar.postDelayed(progressRunnable, updateMillis);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new change listener is installed on every call.
            seekBar.setOnSeekBarChangeListener(new Audio122780SeekBarListener(this));
            boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }

    /**
     * Hands this list to the manager through its static holder before starting the save, since the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent playlistService = new Intent(
                "com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.action.SAVE", null, this,
                Audio122780_PlaylistManager.class);
        playlistService.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio122780_PlaylistManager.setPlaylist(playlist);
        startService(playlistService);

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
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Play resumes at the list's current index, or at 0 when there is no list.
                    int startIndex = 0;
                    if (playlist != null) {
                        startIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", startIndex);
                    intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service when it plays this list. Otherwise only this
                // list's cursor moves and the rows are redrawn, without starting playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Each tap flips between sequential and shuffle, with a toast naming the new
                // state.
                PlayOrder playOrder = getShuffleMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Each tap steps the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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

    /**
     * The group id picks the action, and the item id is the row position that onCreateContextMenu
     * set. An id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean itemProcessed = false;
        final int itemId = item.getItemId();
        if (itemId != -1) {
            itemProcessed = true;
            int groupId = item.getGroupId();
            // With listOffset at 0, row 4 maps to track index 4.
            int trackIndex = listOffset + itemId;
            switch (groupId) {
                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case CONTEXT_MENU_SHARE: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(trackIndex);
                            if (item2 != null) {
                                String songName = buildTrackTitle(item2);
                                if (songName.length() == 0) {
                                    songName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeType));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, songName);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
                break;
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem tagItem = playlist.getItem(trackIndex);
                        if (tagItem != null) {
                            // Both saving and listening need a cacheable item that is not a live
                            // stream. The bound cache service is called directly; otherwise an
                            // intent starts the service, with AUTOPLAY false so nothing plays when
                            // the download ends.
                            if (tagItem.isCacheable()) {
                                boolean isLiveStream = tagItem.getTrackType().isLiveStream();
                                if (!isLiveStream) {
                                    if (audioCacheService != null) {
                                        audioCacheService.downloadAudio(tagItem.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", tagItem.getUri());
                                        intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_LISTEN:
                    if (playlist != null) {
                        AudioItem tagItem = playlist.getItem(trackIndex);
                        if (tagItem != null) {
                            if (tagItem.isCacheable()) {
                                boolean isLiveStream = tagItem.getTrackType().isLiveStream();
                                if (!isLiveStream) {
                                    if (audioCacheService != null) {
                                        // Listening passes true as the last argument, and AUTOPLAY
                                        // true in the intent, so the cache receiver can play the
                                        // track once it is downloaded or already cached.
                                        audioCacheService.downloadAudio(tagItem.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", tagItem.getUri());
                                        intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem tagItem = playlist.getItem(trackIndex);
                        if (tagItem != null) {
                            audioCacheService.cancelDownload(tagItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_MENU_PLAY:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_MENU_REPLAY:
                    playTrack(trackIndex);
                    break;
                // Stop, pause and start over act only when the service plays this list and this
                // row is its current track, the same test that decides whether onCreateContextMenu
                // offers them.
                case CONTEXT_MENU_STOP:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean isCurrentTrack = false;
                            if (playlistsMatch && playlist.isCurrentIndex(trackIndex)) {
                                isCurrentTrack = true;
                            }
                            if (isCurrentTrack) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_RESET_POSITION:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean changed = false;
                            if (playlistsMatch && playlist.isCurrentIndex(trackIndex)) {
                                changed = true;
                            }
                            if (changed) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);
                                // Seeking to 0 restarts the current track in the service.
                                final int pausePosition = 0;
                                audioService.seekTo(pausePosition);
                            }
                            // The cached resume position is reset for this row whenever the cache
                            // service is bound, even when the row is not playing, and the rows are
                            // redrawn.
                            if (audioCacheService != null) {
                                final int resumePosition = 0;
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), resumePosition);
                                changed = true;
                            }
                            if (changed) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DELETE:
                    if (playlist != null) {
                        AudioItem tagItem = playlist.getItem(trackIndex);
                        if (tagItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(tagItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", tagItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_PAUSE:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                            boolean isCurrentTrack = false;
                            if (playlistsMatch && playlist.isCurrentIndex(trackIndex)) {
                                isCurrentTrack = true;
                            }
                            if (isCurrentTrack) {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The progress dialog shown next starts the info fetch for this item
                            // when it is prepared.
                            pendingItem = audioItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                default:
                    itemProcessed = false;
                    break;
            }
        }
        if (!itemProcessed) {
            itemProcessed = super.onContextItemSelected(item);
        }
        return itemProcessed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The controls stub is inflated with the music controls layout. If the inflate returns
        // nothing, the stub is hidden.
        View controlsStub = findViewById(R.id.music_controls);
        if (controlsStub != null) {
            ViewStub stub = (ViewStub) controlsStub;
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        int textColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                        // Invalid color, ignore exception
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
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        if (themeType == -1) {
            themeType = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean hasDropDown = false;
            ActionBarHelper.setupActionBar(actionBar, hasDropDown, themeManager.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeType);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122780_background_image);
        }

        boolean gettingInfo = false;
        // Restores the fields that onSaveInstanceState wrote, including a track info fetch that
        // was still pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            {
                String message = "got mLastBad7Html: " + lastHtml;
            }
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingInfo = true;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        firstLoad = savedInstanceState == null;

        // When the manager is idle, an expandable list is loaded from its file, accepting a copy
        // up to 86,400,000 ms (24 hours) old. It passes 0 instead when track info is shown or
        // pending. A plain list is built from the resource arrays and shown at once.
        if (!Audio122780_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio122780_track_types,
                    R.array.Audio122780_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                boolean trackInfoPending = showingTrackInfo || gettingInfo;
                long maxAgeMillis = 86400000;
                if (trackInfoPending) {
                    maxAgeMillis = 0;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setId("Audio122780/playlist_580638_499528_122780")
                        .setTracks(this, R.array.Audio122780_track_files,
                                R.array.Audio122780_track_titles,
                                R.array.Audio122780_track_descriptions,
                                R.array.Audio122780_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                restoreListState(listView);
            }
        } else {
            // While the manager is busy the list is left to the playlist receiver. Only a fresh
            // start recomputes the flags, since recreation already restored them, and a running
            // expansion shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio122780_track_types,
                        R.array.Audio122780_track_files);
                needsRefreshAction = playlistExpandable;
            }
            if (Audio122780_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        // Hardware volume keys control the music stream on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.setup(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = listOffset + info.position;
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                boolean canSetRingtone = isNonGsmPhone();
                if (canSetRingtone) {
                    menu.add(CONTEXT_MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
            if (item != null && item.isCacheable()) {
                menu.add(CONTEXT_MENU_LISTEN, info.position, 0, R.string.audio_context_menu_cache_listen);
                menu.add(CONTEXT_MENU_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cache_save);
                if (isCached(item.getUri())) {
                    menu.add(CONTEXT_MENU_DELETE, info.position, 0, R.string.audio_context_menu_cache_delete);
                }
                if (audioCacheService != null && audioCacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) {
                    menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            }
            menu.add(CONTEXT_MENU_PLAY, info.position, 0, R.string.audio_context_menu_play);
            // Pause, stop and start over act only on the track the service plays from this list.
            if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(trackIndex)) {
                menu.add(CONTEXT_MENU_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                menu.add(CONTEXT_MENU_STOP, info.position, 0, R.string.audio_context_menu_stop);
                menu.add(CONTEXT_MENU_RESET_POSITION, info.position, 0, R.string.audio_context_menu_start_over);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio122780OnClickResetListener(this))
                        .setOnCancelListener(new Audio122780OnCancelResetListener(this))
                        .create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog is handled by CancelTaskListener.
                pd.setOnCancelListener(new CancelTaskListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider share = (ShareActionProvider) shareMenuItem.getActionProvider();
                if (share != null) {
                    final String shareHistoryFileName = "share_history.xml";
                    share.setShareHistoryFileName(shareHistoryFileName);
                    Intent shareIntent = createShareIntent();
                    share.setShareIntent(shareIntent);
                }

            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needsRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        final boolean showMenu = super.onCreateOptionsMenu(menu);
        return showMenu;
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = listOffset + position;
        // A tap plays the track at the tapped row.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        final int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (this.audioService != null) {
                Intent intent = new Intent(
                        this.audioService.getStopAction(), null,
                        this, this.audioService.getClass());
                startService(intent);
            }
            processed = true;
        } else if (itemId == R.id.refresh) {
            // The scroll position is saved first so restoreListState can return to it after the
            // expansion.
            saveListState();
            expandPlaylist();
            processed = true;
        } else if (itemId == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);
            processed = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            // The shuffle items leave processed false, so they also reach ActionBarHelper and the
            // superclass.
            setShuffleMode(PlayOrder.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            // Repeat items do nothing without a playlist and then fall through to the helpers.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                processed = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                processed = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                processed = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = this.audioService;
                // Scrolls to the service's current track when the service plays this list and has
                // a current index, converting the track index back to a row. Otherwise a toast
                // says there is none; a duration of 1 equals Toast.LENGTH_LONG.
                if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1) {
                    getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                    return true;
                }
            }
            final int duration = 1;
            Toast.makeText(this, R.string.no_current_track, duration).show();
            processed = true;
        }

        if (!processed) {
            processed = ActionBarHelper.handleOptionsItem(this, item)
                    || super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    protected void onPause() {
        // Each pause stores the scroll position and current track in the activity's preferences.
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListState();
        retainingInstance = false;

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title shows a fixed placeholder rather than hiding the section.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                final int visible = View.VISIBLE;
                final int gone = View.GONE;
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(visible);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(visible);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(visible);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(gone);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(gone);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(gone);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(visible);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(visible);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(visible);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(gone);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(gone);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(gone);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(visible);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(visible);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(visible);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(gone);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(gone);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(gone);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(visible);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(visible);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(visible);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(gone);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(gone);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(gone);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(visible);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(visible);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(visible);
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            scroller.post(new Audio122780ScrollToPositionRunnable(this, scroller));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(gone);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(gone);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(gone);
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            AudioItem pendingTrack = pendingItem;
            if (pendingTrack != null) {
                // Live streams fetch stream metadata only when isNewHtml finds the URI differs
                // from lastHtml. Otherwise empty metadata is shown at once.
                if (pendingTrack.getTrackType().isLiveStream()) {
                    if (isNewHtml(pendingTrack.getUri())) {
                        pendingItem = pendingTrack;
                        Audio122780TrackResolveListener resolveListener = new Audio122780TrackResolveListener(this, pendingTrack);
                        MetadataFetchTask fetchTask = new MetadataFetchTask(resolveListener);
                        pendingTask = fetchTask;
                        String url = pendingTrack.getUri();
                        String[] params = new String[]{url};
                        fetchTask.execute(params);
                    } else {
                        StreamMetadata streamData = StreamMetadata.empty();
                        loadTrackInfo(pendingTrack, streamData);
                    }
                } else {
                    pendingItem = pendingTrack;
                    Audio122780TrackInfoCallback infoListener = new Audio122780TrackInfoCallback(this, pendingTrack);
                    // Asset tracks read their tags through a file descriptor, resolved under the
                    // playlist folder when one is set; for example, folder audio and file a.mp3
                    // give audio/a.mp3. Other tracks fetch remote metadata by URI.
                    boolean fromAssets = pendingTrack.isAsset();
                    if (fromAssets) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                        pendingTask = assetTask;
                        try {
                            String fileName = pendingTrack.getUri();
                            String filePath = (playlist != null) ? playlist.getFolder() : null;
                            String assetFileName = fileName;
                            if ((filePath != null) && !"".equals(filePath)) {
                                assetFileName = filePath + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetFileName);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Audio122780ShowTrackInfoRunnable(this, pendingTrack));
                            }
                        }
                    } else {
                        RemoteMetadataTask remoteTask = new RemoteMetadataTask(infoListener);
                        pendingTask = remoteTask;
                        String contentUrl = pendingTrack.getUri();
                        String[] params = new String[]{contentUrl};
                        remoteTask.execute(params);
                    }
                }
            } else {
                // With no pending item, the error runnable is posted instead.
                if (handler != null) {
                    handler.post(new Audio122780ShowTrackErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showMenu = true;
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                int checkedItemId;
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    checkedItemId = R.id.shuffle_mode_off;
                } else {
                    checkedItemId = R.id.shuffle_mode_on;
                }
                MenuItem checkedItem = shuffleMenu.findItem(checkedItemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int checkedItemId;
                switch (repeatMode) {
                    case ONE_TRACK:
                        checkedItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedItemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        checkedItemId = R.id.repeat_mode_off;

                }
                MenuItem checkedItem = repeatMenu.findItem(checkedItemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        final boolean showOptionsMenu = super.onPrepareOptionsMenu(menu);
        return showOptionsMenu && showMenu;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable list, an expanded status starts a new expansion, and a saved status
        // reloads the file with the 24-hour age limit.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio122780_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list's scroll state is held until onResume applies it, then dropped.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
                if (trackInfoScrollView != null) {
                    trackInfoScrollY = trackInfoScrollView.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        {
            savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
            savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
            savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
            savedInstanceState.putString("TrackInfoYear", trackInfoYear);
            savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
            savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        }
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the playback service with a start intent and binds the cache service, registers
        // the four receivers with their action filters, and refreshes the seek bar. Each step is
        // guarded so a repeated onStart neither binds nor registers twice.
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeType);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            int flags = Context.BIND_AUTO_CREATE;
            bindService(intent, serviceConnection, flags);
        }
        if (!cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            final String stateChanged = "com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED";
            final String nowPlayingTextChanged = "com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED";
            final String positionChanged = "com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED";
            final String trackChanged = "com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED";
            final String error = "com.CyleRia.RashidElMajid.broadcast.ERROR";
            IntentFilter filter = new IntentFilter(stateChanged);
            filter.addAction(nowPlayingTextChanged);
            filter.addAction(positionChanged);
            filter.addAction(trackChanged);
            filter.addAction(error);
            // Every filter here also adds CATEGORY_DEFAULT.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio122780$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final String ringtoneSet = "com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET";
            final String error = "com.CyleRia.RashidElMajid.SetRingtoneService.ERROR";
            IntentFilter filter = new IntentFilter(ringtoneSet);
            filter.addAction(error);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio122780$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final String playlistLoaded = "com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.PLAYLIST_LOADED";
            final String playlistNotLoaded = "com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            final String playlistSaved = "com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.PLAYLIST_SAVED";
            final String playlistExpanded = "com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            final String error = "com.CyleRia.RashidElMajid.Audio122780.PlaylistManager.broadcast.ERROR";
            IntentFilter filter = new IntentFilter(playlistLoaded);
            filter.addAction(playlistNotLoaded);
            filter.addAction(playlistSaved);
            filter.addAction(playlistExpanded);
            filter.addAction(error);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio122780$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The cache receiver takes no constructor argument, so its host is set before it is
            // registered and can receive anything.
            cacheReceiver = new Audio122780$AudioCacheServiceReceiver();
            cacheReceiver.host = this;
            registerReceiver(cacheReceiver, filter);
        }

        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable list unless the manager is already saving or expanding it. It then
        // cancels the sync task and unbinds and unregisters what onStart set up.
        super.onStop();
        if (playlistExpandable) {
            boolean processing = Audio122780_PlaylistManager.isSavingOrExpanding(this);
            if (!processing) {
                savePlaylist();
            }
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBindRequested) {
            unbindService(playlistConnection);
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

        // The cached views are dropped so the next refreshSeekBar and setTrackTitle look them up
        // again and reload the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
