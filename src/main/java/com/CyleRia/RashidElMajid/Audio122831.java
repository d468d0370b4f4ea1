/*
 * Shows a list of audio tracks built from resource arrays and lets the user play, pause, skip,
 * shuffle, repeat, cache, share and inspect tracks or set them as ringtones. Playback runs in
 * AudioService and caching in AudioCacheService; onStart binds both and registers four receivers
 * that call back into the package-visible fields and methods here, and onStop undoes all of it. An
 * expandable list is loaded, expanded and saved through Audio122831_PlaylistManager, whose static
 * current playlist carries lists both ways. Shuffle and repeat choices persist in shared
 * preferences.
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

public class Audio122831 extends SherlockListActivity implements View.OnClickListener {
    /**
     * File name passed to the playlist manager with every load, save and expand request.
     */
    private static final String PLAYLIST_MANAGER_FILENAME = "Audio122831_playlist.json";
    /**
     * Id given to both the directly built and the expanded playlist, so both versions carry the
     * same id.
     */
    private static final String PLAYLIST_NAME = "Audio122831/playlist_580638_499528_122831";
    /**
     * Preference keys under PREFS_NAME holding the PlayOrder and RepeatMode constant names that
     * setShuffleMode and setRepeatMode write.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_NAME = "com.CyleRia.RashidElMajid.AudioActivity";
    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Delay in milliseconds before updateSeekBar runs the position updater while the service is
     * playing.
     */
    private static final long SEEK_UPDATE_INTERVAL = 1000L;

    /**
     * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    static boolean autoPlayEnabled = true;
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    private View trackInfoView;
    /**
     * The same connection objects are used for every bind and unbind, so unbindService always
     * receives what bindService was given.
     */
    private ServiceConnection audioConnection = new Audio122831PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio122831CacheServiceConnection(this);
    private Audio122831$PlaylistManagerReceiver playlistReceiver;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;

    /*package*/ AudioService audioService;
    /*package*/ AudioCacheService audioCacheService;

    private Audio122831$AudioServiceReceiver audioServiceReceiver;
    private Audio122831$SetRingtoneReceiver ringtoneReceiver;
    private Audio122831$AudioCacheServiceReceiver cacheReceiver;

    /*package*/ Playlist playlist;
    /*package*/ TrackInfoTask listUpdateTask;
    /*package*/ ProgressIndicator timeDisplayTicker;
    /*package*/ Runnable positionUpdater;
    /**
     * Created with the constructing thread's looper, the main thread for an activity, and used to
     * post track info work back to it.
     */
    private final Handler mainHandler = new Handler();

    /*package*/ TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast = null;
    /*package*/ String statusText;
    /*package*/ String trackInfoTitle;
    /*package*/ String trackInfoAlbum;
    /*package*/ String trackInfoArtist;
    /*package*/ String trackInfoYear;
    /*package*/ String trackInfoShoutcast;
    /*package*/ String trackInfoDescription;
    /*package*/ AudioItem pendingTrackItem;
    /*package*/ TrackInfoTask trackInfoLoader;

    /**
     * The running cache sync task, if any; syncCache cancels it before starting another, and
     * onStop cancels it.
     */
    private Audio122831CacheSyncTask metadataTask;
    /*package*/ volatile String lastFetchedHtml;

    /*package*/ int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /*package*/ SeekBar seekBar;
    private int lastRotation = -1;
    /*package*/ boolean firstLaunch;
    /*package*/ boolean serviceConnected = false;
    /*package*/ boolean bindPending;
    private boolean configChanging; // whether configuration is changing
    /**
     * Set when a bind to the audio service is requested; with serviceConnected it stops onStart
     * from requesting a second bind.
     */
    private boolean serviceBinding = false;
    /*package*/ boolean showingTrackInfo;
    /**
     * Whether the track arrays need expansion through the playlist manager; saved with the
     * instance state, and it decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Set when the refresh spinner is requested before the refresh menu item exists;
     * onCreateOptionsMenu shows the spinner once the item is found.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;
    /*package*/ boolean dialogShown = false;
    /**
     * Switches for context and options menu entries; all start true, so every entry they guard is
     * offered.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * Added to adapter positions to get playlist indices and subtracted on the way back; this
     * class never assigns it, so it stays 0.
     */
    private int listOffset; // in case we insert a Label item before playlist items
    /**
     * The options menu's refresh item, or null when the menu has no refresh entry or has not been
     * created yet.
     */
    private MenuItem refreshMenuItem;
    /*package*/ int trackInfoScrollY;

    /**
     * The ticker and the position updater are created once per activity and reused; updateSeekBar
     * posts positionUpdater on the seek bar while playing.
     */
    public Audio122831() {
        timeDisplayTicker = new ProgressIndicator(new Audio122831BlinkRunnable(this));
        positionUpdater = new Audio122831ProgressUpdater(this);
    }

    // Text used when sharing a track: title with artist, album and year.
    private String buildTrackTitle(AudioItem item) {
        String title;
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Details are added only when at least one exists, joined by commas in artist,
                // album, year order; for example title Song, no artist, album Best and year 1999
                // give "Song (Best, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // When the item asks for its URI to be shared, the URI is appended after a space.
                if (item.shouldShareUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.getUri();
                }
            } else {
                // With no title the URI stands in for it, and with neither the text is empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        } else {
            title = "";
        }
        // Whatever title holds is formatted into the listening_to string resource.
        return getString(R.string.listening_to, title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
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
                if (audioService != null) {
                    // Play first hands this activity's list to the service, so pressing play
                    // switches the service to this list even if it held another; the track index
                    // is the list's current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackNum = 0;
                    if (playlist != null) trackNum = playlist.getCurrentIndex();
                    intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", trackNum);
                    intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop are sent as start-service intents carrying the bound service's
                // own action and class; with no service bound the press does nothing.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // prev track
                if (isPlayingPlaylist()) {
                    // When the service plays this list it moves tracks itself; otherwise only the
                    // list's current index moves and the rows are redrawn, without starting
                    // playback.
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // next track
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles: SEQUENTIAL switches to SHUFFLE and any other order
                // switches back to SEQUENTIAL, each announced with a toast.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing each step
                // with a toast.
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
        // Item ids carry the adapter position and group ids the action, as onCreateContextMenu
        // sets them up.
        boolean processed = false;
        int index = item.getItemId();
        if (index != -1) {
            // Adding listOffset turns the adapter position back into a playlist index.
            index += listOffset;
            switch (item.getGroupId()) {
            case 1:
                // Groups 1 to 4 are consumed even when their switch is off, so the superclass
                // never receives them.
                if (ringtoneMenuEnabled) {
                    setItemAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                processed = true;
                break;
            case 2:
                if (notificationMenuEnabled) {
                    setItemAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                processed = true;
                break;
            case 3:
                if (alarmMenuEnabled) {
                    setItemAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                processed = true;
                break;
            case 4:
                if (shareMenuEnabled) {
                    // Share builds a plain-text send intent for the chosen track; a missing
                    // playlist or item shows an error toast and no activity starts.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            String extraText = buildTrackTitle(playlistItem);
                            if (extraText.length() == 0) {
                                extraText = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) startActivity(shareIntent);
                }
                processed = true;
                break;
            case 6:
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null) {
                        playlistItem.getTrackType().isLiveStream();
                        // The chosen item is kept so onPrepareDialog can start fetching its info
                        // when the progress dialog is shown.
                        pendingTrackItem = playlistItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                processed = true;
                break;
            case 11:
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    // Download for listening: only cacheable, non-live items qualify. A bound
                    // cache service is called directly with the last flag true; otherwise the
                    // cache service is started with a DOWNLOAD intent whose AUTOPLAY extra is
                    // true, which the cache receiver checks before playing.
                    if (playlistItem != null && playlistItem.isCacheable()
                            && !playlistItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(playlistItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", playlistItem.getUri());
                            intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                processed = true;
                break;
            // The same request as group 11, with the last flag and the AUTOPLAY extra false.
            case 12:
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null && playlistItem.isCacheable()
                            && !playlistItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(playlistItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", playlistItem.getUri());
                            intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                processed = true;
                break;
            case 13:
                // Cancelling needs the bound cache service; without it the item is consumed and
                // nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null) {
                        audioCacheService.cancelDownload(playlistItem.getUri());
                    }
                }
                processed = true;
                break;
            // Groups 14 and 15 both play the chosen track; onCreateContextMenu adds only group 14.
            case 14:
                playTrackAt(index);
                processed = true;
                break;
            case 15:
                playTrackAt(index);
                processed = true;
                break;
            case 16:
                // Pause and stop act only when the service holds this list and the chosen row is
                // its current track; service autoplay is turned off before the request is sent.
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                processed = true;
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                }
                processed = true;
                break;
            case 18:
                if (audioService != null && playlist != null) {
                    // Start over on the playing track seeks the service to 0 and clears the cache
                    // service's stored progress; on any other row it only clears that progress,
                    // which needs the cache service.
                    boolean listUpdateRequested = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                        listUpdateRequested = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        listUpdateRequested = true;
                    }
                    // Rows are redrawn only when some progress was reset.
                    if (listUpdateRequested) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    }
                }
                processed = true;
                break;
            case 19:
                // Delete goes through the bound cache service, or is sent as a DELETE start intent
                // when none is bound.
                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(index);
                    if (playlistItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteAudio(playlistItem.getUri());
                        } else {
                            Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", playlistItem.getUri());
                            startService(intent);
                        }
                    }
                }
                processed = true;
                break;
            }
        }
        // Unknown groups, and items whose id is -1, fall through to the superclass.
        if (!processed) {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls stub is inflated in place; an inflated id of -1, View.NO_ID, leaves the
        // inflated layout's own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) v.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the layout's default color
                    }
                }
            }
        }

        // attach the listeners to the buttons
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) shuffleBox.setOnClickListener(this);

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) repeatBox.setOnClickListener(this);

        // themeId starts at -1, so the theme is looked up only once per activity instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    Audio122831.homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122831_background_image);
        }

        boolean restoringTrackInfo;
        // After recreation, the track info fields, status text, spinner flag and expandability
        // come back from the keys onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastFetchedHtml = savedInstanceState.getString("LastBad7Html");
            String fetchedHtml = "got mLastBad7Html: " + lastFetchedHtml;
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a fetch was in progress or the info dialog
            // was showing.
            restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle writes statusText back and shows it in the title view.
            if (statusText != null) setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // firstLaunch lets populateList start playback once on a fresh launch.
        firstLaunch = savedInstanceState == null;
        // When the manager is not already loading or expanding, the list is either requested from
        // the saved copy or built directly from the arrays.
        if (!Audio122831_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                       R.array.Audio122831_track_types,
                                       R.array.Audio122831_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist of any age will do while track info is being shown
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ?
                        DateUtils.DAY_IN_MILLIS : 0L;
                // loadPlaylist answers asynchronously with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED,
                // which the playlist receiver registered in onStart handles.
                loadPlaylist(maxAge);
            } else {
                // A non-expandable list is built at once from the arrays with the stored shuffle
                // and repeat choices and shown straight away.
                playlist = new PlaylistBuilder(this)
                    .setId(PLAYLIST_NAME)
                    .setTracks(this,
                       R.array.Audio122831_track_files,
                       R.array.Audio122831_track_titles,
                       R.array.Audio122831_track_descriptions,
                       R.array.Audio122831_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                populateList(lv);
            }
        } else {
            // While the manager is busy, the list arrives later through its broadcast; a fresh
            // launch still works out expandability to decide on the refresh item, while a
            // recreated activity has already restored it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                       R.array.Audio122831_track_types,
                                       R.array.Audio122831_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio122831_PlaylistManager.isExpanding(this)) {
                // restore the refresh progress indicator before receiver starts
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.setup(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) lastRotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Adapter position plus listOffset gives the playlist index; an invalid index adds no
        // entries at all.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem playlistItem = playlist.getItem(index);
            if (playlistItem != null) {
                menu.setHeaderTitle(playlistItem.getTitle());
                // Every entry uses the adapter position as item id and a group number as the
                // action code that onContextItemSelected reads back.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, as reported by isPhoneAvailable.
            if (ringtoneMenuEnabled && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            // Cache entries need a cacheable item; delete appears only when the file exists in the
            // cache, and cancel only while the bound cache service reports the item as
            // downloading.
            if (playlistItem != null && playlistItem.isCacheable()) {
                menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
                menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
                if (isCached(playlistItem.getUri())) {
                    menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
                }
                if (audioCacheService != null && audioCacheService.getStatus(playlistItem.getUri()) == CacheState.DOWNLOADING) {
                    menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            }
            // Play is offered for every valid row, including the one already playing.
            menu.add(14, info.position, 0, R.string.audio_context_menu_play);
            // Pause, stop and start over act only on the track the service plays from this list.
            if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_GETTING_TRACK_INFO:
            // The progress dialog only shows; the fetch itself starts in onPrepareDialog, which
            // runs each time the dialog is shown.
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Cancelling the progress dialog goes through Audio122831TaskCancelListener, which receives this
            // activity.
            progress.setOnCancelListener(new Audio122831TaskCancelListener(this));
            dialog = progress;
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater factory = LayoutInflater.from(this);
            // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll offset.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio122831DialogClickListener(this))
                    .setOnCancelListener(new Audio122831DialogCancelListener(this))
                    .create();
            break;
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets an intent built from the current track at the moment the menu is
        // created.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set; a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService savedService = audioService;
        // A running track info fetch is cancelled and dropped together with its pending item.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        // Only the reference is cleared; unbinding already happened in onStop.
        audioService = null;
        // Release the background drawables so the memory can be freed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // A tap plays the tapped row straight away; negative indices are ignored.
        int index = position + listOffset;
        if (index >= 0) playTrackAt(index);
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = true;
        switch (itemId) {
        case R.id.refresh: // refresh playlist
            // The scroll position is saved before the expansion rebuilds the list.
            savePlaybackState();
            expandPlaylist();
            break;
        case R.id.share:
            startActivity(createShareIntent());
            break;
        // Shuffle items change the order without a toast and still fall through to ActionBarHelper
        // and the superclass.
        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            handled = false;
            break;
        // Repeat items are applied only with a playlist present; without one they fall through.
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
                // Scrolls to the service's current track when the service holds this list and has
                // a current track; otherwise a toast says there is none.
                if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1) {
                    getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass());
                startService(intent);
            }
            break;

        default:
            handled = false;
        }
        if (!handled) {
            // Items not handled here go to ActionBarHelper first and then to the superclass.
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Scroll position, player state and current track are saved to the activity's preferences
        // on every pause.
        savePlaybackState();
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each info row's heading, divider and text are shown only when that field is
            // non-empty; a missing title shows a placeholder text instead of being hidden.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View lineView;
                View view;
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                view = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) view.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) view.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) view.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) view.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
                view = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) view.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Work on the scroll view is posted rather than run now, so it happens
                        // after this preparation returns.
                        if (sv != null) sv.post(new Audio122831ScrollRunnable(this, sv));
                    }
                } else {
                    if (view != null) view.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem pi = pendingTrackItem;
            if (pi != null) {
                // A live stream is fetched only when its URI differs from lastFetchedHtml;
                // otherwise its info is shown at once with empty metadata.
                if (pi.getTrackType().isLiveStream()) {
                    if (isNewHtml(pi.getUri())) {
                        pendingTrackItem = pi;
                        TrackCallback callback =
                                new TrackCallback(this, pi);
                        MetadataFetchTask task =
                                new MetadataFetchTask(callback);
                        trackInfoLoader = task;
                        task.execute(new String[]{pi.getUri()});
                    } else { // reuse the last fetched html
                        showTrackInfo(pi, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = pi;
                    Audio122831TrackInfoCallback callback =
                            new Audio122831TrackInfoCallback(this, pi);
                    // Assets are opened inside the playlist's folder when it has one; folder audio
                    // and uri a.mp3 give audio/a.mp3.
                    if (pi.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoLoader = task;
                        try {
                            String uri = pi.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                uri = audioFolder + "/" + uri;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackItem = null;
                            if (mainHandler != null) mainHandler.post(new Audio122831ShowTrackInfoRunnable(this, pi));
                        }
                    } else {
                        // Other items are fetched by URI in a background task.
                        RemoteMetadataTask task = new RemoteMetadataTask(callback);
                        trackInfoLoader = task;
                        task.execute(new String[]{pi.getUri()});
                    }
                }
            } else {
                // With no pending item, an error runnable is posted to the main thread.
                if (mainHandler != null) mainHandler.post(new Audio122831TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu sub = menuItem.getSubMenu();
            if (sub != null) {
                PlayOrder mode = getShuffleMode();
                // Checks the submenu entry matching the stored order; anything but SEQUENTIAL
                // checks the on entry.
                int itemId = (mode == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                menuItem = sub.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu sub = menuItem.getSubMenu();
            if (sub != null) {
                RepeatMode mode = getRepeatMode();
                // The off entry is checked for any mode other than ONE_TRACK or ALL_TRACKS.
                int itemId = R.id.repeat_mode_off;
                switch (mode) {
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                default:
                    break;
                }
                menuItem = sub.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return: EXPANDED status triggers
        // expandPlaylist, SAVED reloads the saved copy with a one-day limit, and other statuses
        // leave the list as it is.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus ps =
                    Audio122831_PlaylistManager.readStatus(this);
            if (ps == PlaylistStatus.EXPANDED) { // we have an expanded version of playlist ready
                expandPlaylist();
            } else if (ps == PlaylistStatus.SAVED) {
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS; // 1 day
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is restored in onResume().
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            ListView listView = getListView();
            // Applying it once and nulling it keeps later resumes from jumping back to an old
            // position.
            listView.onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        // The list state goes under listState for onRestoreInstanceState; the other keys mirror
        // what onCreate reads back.
        savedListState = listView.onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // The pending item is saved only while a fetch is running; onCreate treats its presence as
        // a track info restore.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastFetchedHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The dialog's scroll offset is captured only while the info dialog is
                    // showing.
                    this.trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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

        playerType = PodcastPreferences.getPlayerType(this);
        // serviceConnected and serviceBinding together keep onStart from requesting a second bind
        // to the audio service.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // bindPending guards the cache bind here, and onStop unbinds the cache service only when
        // it is true.
        if (!bindPending) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // register action broadcast receivers
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only when its field is null, and onStop
            // unregisters and nulls it, so each start pairs with one stop.
            final IntentFilter intentFilter =
                    new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio122831$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter intentFilter =
                    new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio122831$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter intentFilter =
                    new IntentFilter("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio122831$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, intentFilter);
            }
        }
        if (cacheReceiver == null) {
            final IntentFilter intentFilter =
                    new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // The activity field is set before registerReceiver, so no broadcast can reach this
            // receiver while the field is null.
            cacheReceiver = new Audio122831$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            this.registerReceiver(cacheReceiver, intentFilter);
        }

        // The seek bar is refreshed on each start, since onStop cleared its reference.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio122831_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // A sync still running is cancelled so it does not outlive the visible screen.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinding uses the same connection objects, and the flags are reset so the next onStart
        // binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (bindPending) {
            unbindService(cacheConnection);
            bindPending = false;
        }
        // unregister action broadcast receivers
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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
        // View references are dropped so the setters look the views up afresh next time.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /*package*/ void savePlaylist() {
        // The list travels to the manager through its static current playlist, set before the SAVE
        // request starts; the file name says where it is saved.
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.action.SAVE", null,
                this, Audio122831_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILENAME);
        Audio122831_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /*package*/ final void expandPlaylist() {
        // The expand request carries the resource ids of the track arrays and an empty list shell
        // with the stored modes; the manager is told to save after expanding, and the spinner
        // shows until its EXPANDED or error broadcast.
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio122831_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId(PLAYLIST_NAME)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        // A null from the builder is reported with a toast and the current list is redrawn.
        if (newPlaylist != null) {
            Audio122831_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio122831_track_files);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio122831_track_titles);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio122831_track_descriptions);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio122831_track_types);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILENAME);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView list = getListView();
            populateList(list);
        }
    }

    /*package*/ boolean isNewHtml(String html) {
        // True for any non-null value other than the one last stored; null is never new.
        return html != null && !html.equals(lastFetchedHtml);
    }

    /** Starts the cache sync task, replacing a run still going. */
    /*package*/ void syncCache() {
        if (metadataTask != null) {
            metadataTask.cancel(true);
        }
        metadataTask = new Audio122831CacheSyncTask();
        // The task is given the activity through its player field before execute.
        metadataTask.player = this;
        metadataTask.execute();
    }

    /*package*/ boolean isCached(String uri) {
        // Cached means the path the cache service maps the URI to exists on disk; without the
        // service or a non-empty URI the answer is false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /*package*/ boolean isPhoneAvailable() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // If no telephony service, assume app is running on a media player device.
        return (tm == null ||
                (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /*package*/ final boolean isPlayingPlaylist() {
        // Tells whether the bound service holds this activity's list; it says nothing about
        // whether audio is playing.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void loadPlaylist(long maxAgeMillis) {
        // The age limit travels as MAX_AGE_MILLISECS: onCreate passes a day or 0, onRestart a day;
        // the manager answers with a broadcast the playlist receiver handles.
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122831.PlaylistManager.action.LOAD", null,
                this, Audio122831_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_MANAGER_FILENAME);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /*package*/ void populateList(ListView list) {
        // The adapter is created on first use and afterwards only handed the new list, so the
        // activity keeps a single adapter.
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122831));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) adapter.setPlaylist(playlist);
            }

            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                // Restores the position savePlaybackState wrote, defaulting to the top of the
                // list.
                int index = pref.getInt("listIndex", 0);
                int top = pref.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }

            // On a first launch with a bound service, track 0 starts when service autoplay is on,
            // or when the service is stopped and holds another list; firstLaunch is then cleared
            // so this runs once.
            if (firstLaunch && playlist != null && audioService != null) {
                boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isAutoPlayEnabled() ||
                        (audioService.isStopped() && !playlistLoaded)) {
                    playTrackAt(0);
                }
                firstLaunch = false;
            }
        }
    }

    // Hands the new playlist to the service, keeping the service's current track selected.
    /*package*/ void syncServicePlaylist(Playlist newPlaylist) {
        // Without a bound service or a new list nothing happens at all.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // prepareComparison runs before equals on every call here.
                Playlist.prepareComparison();
                // When the service's list differs from the activity's field but is the same
                // playlist as the new one, the service's current track is carried over; a
                // different playlist returns early and leaves the service as it is.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if the item there is the service's
                    // current item; otherwise the current item is looked up in the new list, first
                    // with indexOf and then by URI.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index not valid in the new list, including -1, leaves the new list's
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list takes the service's player state before it replaces the service's
                // list.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no list, in which case the new list is handed over
            // unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /*package*/ void playTrackAt(int trackNum) {
        // The current index is set first, then the item is read from the adapter at the same
        // number, so playlist index and adapter position must match, as they do while listOffset
        // is 0.
        if (playlist != null) playlist.setCurrentIndex(trackNum);
        AudioItem playlistItem = (AudioItem) getListAdapter().getItem(trackNum);
        if (playlistItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // Service autoplay is turned off before the explicit play request.
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", trackNum);
            startService(intent);

            // The title view is looked up again at the next title update.
            trackTitleView = null;
            // If the service is not connected yet, the same play intent is used to bind; otherwise
            // the seek bar is refreshed at once.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setItemAsRingtone(int index, int type) {
        // External storage must be mounted; then live streams, and ringtones on devices without
        // telephony, are refused with a toast naming the sound type.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) { // doesn't work for streams
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() &&
                            type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the RingtoneManager type go to
                        // SetRingtoneService, whose result broadcasts reach the ringtone receiver.
                        Intent intent =
                            new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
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
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setShuffleMode(PlayOrder mode, String msg) {
        // The activity's list is reshuffled every time SHUFFLE is chosen, even if it was already
        // shuffled.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's list gets the same order; it is shuffled on its own only when it is not
        // equal to the activity's list, or there is no activity list.
        Playlist servicePlaylist =
            (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            // Generate new shuffle order if needed
            if (mode == PlayOrder.SHUFFLE &&
                (playlist != null ? !servicePlaylist.equals(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // The order's constant name is stored under PLAYLIST_MODE, where getShuffleMode reads it
        // first; a null or empty message shows no toast.
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void setRepeatMode(RepeatMode mode, String msg) {
        // Applies the mode to the service and the list, updates the indicator and stores the name
        // under REPEAT_MODE for getRepeatMode.
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /*package*/ final void setTimeCurrent(String text) {
        // The view is found lazily and cached; with no such view in the layout the text is
        // dropped.
        if (timeCurrent == null) {
            timeCurrent =
                    (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    private void setTimeTotal(String text) {
        if (timeTotal == null) {
            timeTotal =
                    (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(text);
        }
    }

    /*package*/ final void setTrackTitle(String text) {
        // statusText is kept even when the view is missing, so it reaches onSaveInstanceState and
        // the receivers' placeholder checks.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView =
                    (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    private void showRefreshProgress() {
        // Without the refresh item yet, the request is remembered in progressPending and replayed
        // by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /*package*/ final void hideRefreshProgress() {
        // Clearing progressPending here also cancels a spinner requested before the menu existed.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /*package*/ void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Called when a fetch ends; clearing trackInfoLoader and pendingTrackItem first means
        // onSaveInstanceState no longer saves a pending fetch.
        trackInfoLoader = null;
        pendingTrackItem = null;
        if (mainHandler != null) {
            // must run on the UI thread
            mainHandler.post(new Audio122831PlayTrackRunnable(this, item, metadata));
        }
    }

    /*package*/ void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Real metadata puts the song title under the item title after a blank line and builds a
        // multi-line listener summary; null or StreamMetadata.empty() gives the plain title and no
        // summary.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A nonzero stream status reads as online and zero as offline, followed by current and
            // unique listeners, peak, maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows for this
        // info.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    private String ringtoneTypeName(int type) {
        // Maps the three RingtoneManager types to display names; any other type throws
        // IllegalArgumentException.
        String name;
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // One Toast is created lazily and reused, so a quick second message replaces the text
            // of the first.
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /*package*/ final void updateSeekBar() {
        // The seek bar is always found again, since onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service holds this list; otherwise it is disabled
            // and its values are left alone.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                // With a prepared track the bar's maximum is the duration and its progress the
                // position, in whatever units the service returns; -1 from either shows 0:00.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        String timeString =
                                TimeFormatter.format(seekPosition);
                        setTimeCurrent(timeString);
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String timeString =
                                TimeFormatter.format(duration);
                        setTimeTotal(timeString);
                    } else {
                        setTimeTotal("0:00");
                    }
                    // While playing, positionUpdater runs once after SEEK_UPDATE_INTERVAL.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, SEEK_UPDATE_INTERVAL);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is attached on every update.
                seekBar.setOnSeekBarChangeListener(new Audio122831ProgressSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /*package*/ void updatePlayPauseButtons(boolean isPlaying) {
        // Only show the pause button when this activity's playlist is the one playing.
        isPlaying = isPlaying && isPlayingPlaylist();

        // Exactly one of play and pause is visible when both exist: pause only while this list is
        // playing.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /*package*/ void updateRepeatIndicator(RepeatMode mode) {
        // Any mode outside the three known ones falls back to the off icon.
        ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
        if (image != null) {
            switch (mode) {
            case OFF:
                image.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                image.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                image.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default: // off
                image.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /*package*/ void updateShuffleIndicator(PlayOrder mode) {
        // Any order other than SHUFFLE shows the off icon.
        ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
        if (image != null) {
            switch (mode) {
            case SEQUENTIAL:
                image.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                image.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default: // sequential
                image.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /*package*/ final PlayOrder getShuffleMode() {
        // The preference always yields a name, SEQUENTIAL by default, so the fallbacks to the
        // list, the service and SEQUENTIAL apply only when no preferences object comes back; a
        // stored name that is no PlayOrder constant makes valueOf throw.
        PlayOrder mode = null;
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (pref != null) {
            mode = PlayOrder.valueOf(
                    pref.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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

    /*package*/ final RepeatMode getRepeatMode() {
        // Same lookup as getShuffleMode, defaulting to OFF, and valueOf throws on a stored name
        // that is no RepeatMode constant.
        RepeatMode mode = null;
        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (pref != null) {
            mode = RepeatMode.valueOf(
                    pref.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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

    private void savePlaybackState() {
        // Saves the first visible row and its pixel offset; row 5 scrolled 12 pixels off the top
        // stores 5 and -12, which populateList passes to setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null ? 0 : v.getTop());
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putInt("listIndex", index); // save the list item index
                editor.putInt("listTop", top); // save the list item pixel offset
                // Player state and current index are written only when a list exists.
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    private Intent createShareIntent() {
        // A prepared service supplies the now-playing text, unless it is empty or the no-track
        // placeholder, plus the URI when the item allows sharing it; otherwise the list's current
        // item is described by buildTrackTitle.
        String extraText = "";
        if (audioService != null && audioService.isPrepared()) {
            String t = audioService.getNowPlayingText();
            if (t != null && t.length() > 0 &&
                    !t.equals(getString(R.string.no_track))) {
                extraText = getString(R.string.listening_to, t);
            }
            AudioItem pi = audioService.getCurrentItem();
            if (pi != null && pi.shouldShareUri()) {
                extraText = extraText.length() > 0 ? extraText + " " : extraText;
                extraText = extraText + pi.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            extraText = buildTrackTitle(playlist.getCurrentItem());
        }
        // With nothing else to say, the share text names the action bar title.
        if (extraText.length() == 0) {
            extraText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, extraText);
        return intent;
    }
}
