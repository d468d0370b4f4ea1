/*
 * Shows one fixed playlist of tracks described by resource arrays, plays them through a bound
 * AudioService and downloads them through a bound AudioCacheService, sending most commands as
 * started-service intents. The playlist is either built straight from those arrays or, when
 * Playlist.isExpandable says so, loaded or expanded by Audio122781_PlaylistManager, which takes
 * and returns the playlist through its static setPlaylist/getPlaylist and reports back by
 * broadcast. Four receivers, registered in onStart and unregistered in onStop, feed player, cache,
 * playlist-manager and ringtone broadcasts back into this activity's fields and views. Shuffle and
 * repeat modes live in shared preferences and are copied onto the local and service playlists
 * whenever they change.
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

public class Audio122781 extends SherlockListActivity implements View.OnClickListener {
    static boolean autoPlayEnabled = true;

    /**
     * Builds share text for one track: the title, then album, artist and year in parentheses
     * joined by commas in that order when any exist; e.g. title "Intro", album "Live", artist
     * "Band" gives "Intro (Live, Band)", and a title with no extra fields stands alone. If the
     * item asks for its URI to be shared, a space and the URI follow. Without a title the URI is
     * used. The result always goes through the listening_to format string, so a null item still
     * yields that string with an empty argument.
     */
    private String buildListeningText(final AudioItem item) {
        String listeningTo = "";

        if (item != null) {
            final String title = item.getTitle();

            if ((title != null) && (title.length() > 0)) {
                final String album;
                final String artist;
                final String year;
                final boolean hasAlbum;
                final boolean hasArtist;
                final boolean hasYear;

                album = item.getAlbum();
                artist = item.getArtist();
                year = item.getYear();

                hasAlbum = (album != null) && (album.length() > 0);
                hasArtist = (artist != null) && (artist.length() > 0);
                hasYear = (year != null) && (year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    final StringBuilder sb = new StringBuilder();

                    sb.append(title).append(" (");

                    if (hasAlbum) {
                        sb.append(album);

                        if (hasArtist) {
                            sb.append(", ").append(artist);
                        }

                        if (hasYear) {
                            sb.append(", ").append(year);
                        }
                    } else if (hasArtist) {
                        sb.append(artist);

                        if (hasYear) {
                            sb.append(", ").append(year);
                        }
                    } else if (hasYear) {
                        sb.append(year);
                    }

                    sb.append(")");

                    listeningTo = sb.toString();
                } else {
                    listeningTo = title;
                }

                if (item.shouldShareUri()) {
                    if (listeningTo.length() > 0) {
                        listeningTo += " ";
                    }

                    listeningTo += item.getUri();
                }
            } else {
                final String filename = item.getUri();

                if ((filename != null) && (filename.length() > 0)) {
                    listeningTo = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, listeningTo);
    }

    /**
     * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound; type is a
     * RingtoneManager TYPE_ constant. Checks run in order: external storage mounted, playlist
     * present, index valid and item found, not a live stream, and, for ringtones only, a phone
     * radio present; the first failed check shows a long toast and starts nothing. Error toasts
     * name the sound through getSoundTypeLabel, which throws for any type other than the three
     * handled.
     */
    private void setTrackAsSound(final int position, final int type) {
        Intent intent;
        AudioItem audio;
        final String state;

        state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    audio = playlist.getItem(position);
                } else {
                    audio = null;
                }

                if (audio != null) {
                    if (audio.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's folder and the type travel as extras; the
                        // outcome comes back as RINGTONE_SET or ERROR broadcasts, which onStart
                        // registers SetRingtoneReceiver for.
                        intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", audio);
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
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Theme resource id, -1 until onCreate resolves it through ActionBarHelper; also used for the
     * share-text fallback title.
     */
    private int themeId = -1;
    private static HomeUpHelper themeHelper = new HomeUpHelper();

    /**
     * Asks the playlist manager service to load Audio122781_playlist.json, passing maxAgeMillis
     * along; callers pass 0 or 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. Nothing is returned
     * here: the playlist-manager receiver adopts the playlist on PLAYLIST_LOADED and calls
     * expandPlaylist on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFile(final long maxAgeMillis) {
        final Intent intent;

        intent = new Intent("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.action.LOAD", null, this,
                Audio122781_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122781_playlist.json");
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Points the list at the current playlist, creating the PlaylistAdapter on first use and
     * afterwards only swapping its playlist, then scrolls back to the position
     * savePlaybackPosition stored. Does nothing when listView is null. Called from onCreate for a
     * directly built playlist and from the playlist-manager receiver after a load or expand.
     */
    void restorePlaylistAdapter(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122781));
            } else {
                final PlaylistAdapter adapter;

                adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences prefs;
            prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                final int index;
                final int top;

                // Index and top are the first visible row and its pixel offset saved in onPause;
                // both default to 0, the top of the list, on first run.
                index = prefs.getInt(LIST_LOCATION_INDEX, 0);
                top = prefs.getInt(LIST_LOCATION_TOP, 0);

                getListView().setSelectionFromTop(index, top);
            }

            // restoreSelection is true only after a fresh onCreate and is cleared here, so this
            // auto-start runs at most once per activity instance, and only once the service is
            // bound and a playlist exists.
            if (restoreSelection && (playlist != null) && (audioService != null)) {
                final Playlist servicePlaylist;
                final boolean isSame;

                servicePlaylist = audioService.getPlaylist();
                isSame = playlist.isSamePlaylist(servicePlaylist);

                // Starts track 0 when the service reports auto-play enabled, or when it is stopped
                // and holding a different playlist; a stopped service already on this playlist is
                // left alone.
                if (audioService.isAutoPlayEnabled() || (audioService.isStopped() && !isSame)) {
                    playTrackAt(0);
                }

                restoreSelection = false;
            }
        }
    }

    /**
     * Connection for the player service, bound in onStart and in playTrackAt and unbound in onStop
     * while serviceBound is set.
     */
    private ServiceConnection audioServiceConnection = new PlayerConnection(this);

    private ImageView backgroundImage;
    private View trackInfoView;
    /**
     * Track whose details are being fetched for the info dialog; non-null while a fetch is
     * pending. Saved under GETTING_TRACK_INFO and cleared by postTrackInfo, by a failed asset open
     * and by onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * True while the track info dialog is meant to be shown; onPrepareDialog fills the dialog only
     * when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll offset of the info dialog's scroll view, captured in onSaveInstanceState and
     * read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Texts shown by the track info dialog, one per section; a null or empty value hides that
     * section in onPrepareDialog. All are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    TrackInfoTask trackInfoFetchTask;
    /**
     * Value compared with a live stream's URI in isDifferentFromLastHtml; on a match
     * onPrepareDialog skips the network fetch and shows empty metadata. Saved and restored with
     * instance state; volatile makes a write from any thread visible to the main thread.
     */
    volatile String lastBad7Html;
    private boolean retainingConfiguration;
    /**
     * Text last passed to setTrackTitle, kept even when the title view is missing and saved under
     * STATUS_TEXT; the receivers compare it with the no_track string.
     */
    String statusText;
    /**
     * List view scroll state, saved in onSaveInstanceState, picked up in onRestoreInstanceState
     * and applied once in onResume, which then clears it.
     */
    private Parcelable listState;
    /**
     * Whether the options menu keeps its refresh item; set for an expandable playlist.
     */
    private boolean needRefreshAction;
    /**
     * Set when a progress spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows the spinner once the item is created. Saved under
     * START_PROGRESS_WHEN_ACTION_READY.
     */
    private boolean refreshInProgress;
    /**
     * Refresh menu item whose action view becomes the spinner; null when the menu has no refresh
     * item or is not yet created.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cache sync task currently running, replaced by syncCache and cancelled in onStop.
     */
    private CacheSyncTaskLegacy pendingTask;
    TrackInfoTask pendingWork;

    /**
     * Playlist shown by the list; null until built in onCreate or delivered by the playlist
     * manager, so most methods check it first.
     */
    Playlist playlist;
    /**
     * Player type read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Whether the track arrays describe a playlist the manager must expand; it chooses between
     * loading a file and building directly, and gates the manager calls in onRestart and onStop.
     */
    private boolean playlistExpandable;

    /**
     * Ends a track info fetch: clears the task and item markers first, so a later request and
     * onSaveInstanceState see no fetch pending, then posts the result runnable to the main handler
     * so the dialog is updated on the UI thread.
     */
    void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoFetchTask = null;
        trackInfoItem = null;

        if (mainHandler != null) {
            mainHandler.post(new Audio122781PlayTrackRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the info dialog fields for a stream from its metadata. With real metadata the title
     * gains the current song after a blank line, e.g. item title "Radio" and song "Tune" give
     * "Radio", two line separators, "Tune"; the status block lists online or offline, current and
     * unique listeners, peak, maximum and bitrate on five lines. Null metadata, or the object
     * returned by empty(), leaves just the item title and an empty status block.
     */
    void applyStreamInfo(final AudioItem item, final StreamMetadata metadata) {
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            final String separator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // A non-zero stream status counts as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(separator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Streams carry no artist, album or year here, so these are blanked and onPrepareDialog
        // hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    boolean autoPlayPending;
    /**
     * One Toast reused by showToast, created on first use.
     */
    private Toast toast = null;

    AudioService audioService;
    private ServiceConnection cacheServiceConnection = new CacheConnection(this);
    AudioCacheService audioCacheService;

    /**
     * Blinks the elapsed-time text while paused; started by startTimeBlink and stopped by
     * stopTimeBlink.
     */
    ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122781BlinkRunnable(this));
    /**
     * Posted from updateSeekBar to run one second later while the service is playing.
     */
    Runnable positionUpdater = new ProgressRunnable(this);

    /** Starts the cache sync task, replacing a run still going. */
    void syncCache() {
        // Cancelling first keeps at most one sync task started here running; a new task object is
        // created for each run.
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        pendingTask = new CacheSyncTaskLegacy();
        pendingTask.activity = this;
        pendingTask.execute();
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at the
     * service's cache path for it exists; this checks the file system on the calling thread, and
     * onCreateContextMenu uses it to offer deletion.
     */
    boolean isCached(final String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }

    // Hands the loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(final Playlist loadedPlaylist) {
        // Nothing happens without a bound service or a playlist to hand over.
        if ((audioService != null) && (loadedPlaylist != null)) {
            final Playlist serviceList;

            serviceList = audioService.getPlaylist();

            // With no playlist in the service, the loaded list is handed over as it is, with no
            // index or state copied.
            if (serviceList != null) {
                Playlist.prepareComparison();

                // When the service already holds a list equal to the local one, only the player
                // state is copied below.
                if (!serviceList.equals((Object) playlist)) {
                    // A service playing some other playlist is left untouched: returning here
                    // skips the hand-over at the end.
                    if (!serviceList.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }

                    int localIndex;

                    // The service list's current index is kept only if the item there is still the
                    // service's current item; otherwise that item is looked up in the loaded list,
                    // first as an item and then by URI. E.g. if the service is on index 3 but its
                    // current track sits at 5 in the reloaded list, the loaded list's index
                    // becomes 5.
                    localIndex = serviceList.getCurrentIndex();

                    if ((localIndex == -1)
                            || !AudioItem.isSameItem(serviceList.getItem(localIndex), audioService.getCurrentItem())) {
                        final AudioItem localItem;

                        localItem = audioService.getCurrentItem();

                        if (localItem != null) {
                            localIndex = loadedPlaylist.indexOf(localItem);

                            if (localIndex == -1) {
                                localIndex = loadedPlaylist.indexOfUri(localItem.getUri());
                            }
                        } else {
                            localIndex = -1;
                        }
                    }

                    // -1 or an out-of-range index leaves the loaded list's own current index.
                    if (loadedPlaylist.isValidIndex(localIndex)) {
                        loadedPlaylist.setCurrentIndex(localIndex);
                    }
                }

                // The loaded list takes the service's player state.
                loadedPlaylist.setPlayerState(audioService.getState());
            }

            // On every path that reaches here the service receives the loaded list, followed by
            // the change notification.
            audioService.setPlaylist(loadedPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * Shows the shuffle icon for a mode; any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(final PlayOrder mode) {
        final ImageView indicator;

        indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a play order to the local playlist, reshuffling it for SHUFFLE, and to the service's
     * playlist, then persists it and shows toastText when non-empty. The service's list is
     * reshuffled only when it is not equal to the local one, so a list shared by both is not
     * shuffled twice. The mode is stored by name under PLAYLIST_MODE, where getShuffleMode reads
     * it back, so it survives restarts.
     */
    private void setShuffleMode(final PlayOrder mode, final String toastText) {
        Playlist svcPlaylist = null;

        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        svcPlaylist = audioService != null
        ? audioService.getPlaylist()
                : null;

                if (svcPlaylist != null) {
                    svcPlaylist.setPlayOrder(mode);

                    if (mode == PlayOrder.SHUFFLE) {
                        final boolean different = (playlist != null)
                        ? !svcPlaylist.equals(playlist)
                        : true;

                        if (different) {
                            svcPlaylist.shuffle();
                        }
                    }
                }

                updateShuffleIndicator(mode);

                final SharedPreferences prefs;
                prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);

                if (prefs != null) {
                    final SharedPreferences.Editor editor;
                    editor = prefs.edit();

                    if (editor != null) {
                        editor.putString(PLAYLIST_MODE, mode.name());
                        // commit writes the preferences file before returning.
                        editor.commit();
                    }
                }

                if ((toastText != null) && (toastText.length() > 0)) {
                    showToast(toastText);
                }
    }

    /**
     * Shows the repeat icon for a mode; an unrecognised mode shows the off icon.
     */
    private void updateRepeatIndicator(final RepeatMode mode) {
        final ImageView indicator;

        indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the local playlist, updates the icon, stores the
     * mode by name under REPEAT_MODE for getRepeatMode, and shows toastText when non-empty.
     */
    private void setRepeatMode(final RepeatMode mode, final String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        final SharedPreferences prefs;
        prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor;
            editor = prefs.edit();

            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    /**
     * Redraws both icons from the stored modes, not from the playlist's own fields.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * True while the player service is bound; cleared together with bindRequested in onStop after
     * unbinding.
     */
    boolean serviceBound = false;
    /**
     * Set when a bind has been requested, so onStart does not bind again while a request is
     * outstanding; reset in onStop only when serviceBound was set.
     */
    private boolean bindRequested = false;
    /**
     * Set once the cache service bind is requested; onStop unbinds whenever it is set and clears
     * it.
     */
    private boolean cacheBindRequested = false;
    /**
     * Receivers registered in onStart and unregistered and nulled in onStop; null means not
     * registered.
     */
    private Audio122781$AudioServiceReceiver audioServiceReceiver;
    private Audio122781$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio122781$SetRingtoneReceiver setRingtoneReceiver;
    private Audio122781$AudioCacheServiceReceiver cacheServiceReceiver;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Shows pause and hides play only when the player is playing and the service holds this
     * activity's playlist; e.g. while another list plays, this screen shows play. The buttons are
     * looked up lazily and cached.
     */
    void updatePlayPauseButtons(final boolean playerIsPlaying) {
        final boolean showPause;
        final boolean isPlayingThisPlaylist;

        isPlayingThisPlaylist = isPlayingThisPlaylist();

        if (playerIsPlaying && isPlayingThisPlaylist) {
            showPause = true;
        } else {
            showPause = false;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setVisibility(showPause
                    ? View.GONE
                            : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(showPause
                    ? View.VISIBLE
                            : View.GONE);
        }
    }

    /**
     * True when html is non-null and differs from lastBad7Html; a null argument gives false.
     */
    boolean isDifferentFromLastHtml(final String html) {
        return ((html != null) && !html.equals(lastBad7Html));
    }

    /**
     * Starts one playlist index: marks it current locally, hands the whole playlist to the service
     * with auto-play off, and sends the play action with TRACK_INDEX. The list adapter must be
     * set, since its item at position is read, and nothing is sent when that item is null or no
     * service is bound yet.
     */
    void playTrackAt(final int position) {
        AudioItem listItem;
        final ListAdapter adapter;

        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        adapter = getListAdapter();
        listItem = (AudioItem) adapter.getItem(position);

        if ((listItem != null) && (audioService != null)) {
            Intent playIntent;

            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);

            playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", position);

            startService(playIntent);

            // Dropping the cached title view makes the next updateSeekBar look it up again and
            // refresh the title from the service.
            trackTitleView = null;

            // Without a binding the same play intent is used to bind and the seek bar is not
            // refreshed here; when already bound it is refreshed now.
            if (!serviceBound) {
                bindRequested = true;

                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Shows message in the single reused toast by replacing its text; null or empty messages are
     * ignored.
     */
    private void showToast(final String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display label; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(final int soundType) {
        String soundLabel;

        switch (soundType) {
        case RingtoneManager.TYPE_RINGTONE:
            soundLabel = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            soundLabel = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            soundLabel = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return soundLabel;
    }

    private TextView totalTimeView;

    /**
     * Sets the total-time text, finding and caching the view on first use; does nothing when the
     * layout has no such view.
     */
    private void setTotalTimeText(final String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    TextView currentTimeView;

    /**
     * Same lazy lookup as setTotalTimeText, for the elapsed-time text.
     */
    final void setCurrentTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Stops the blink and sets the time view visible again, whatever visibility the blink left;
     * does nothing until the time view has been looked up.
     */
    void stopTimeBlink() {
        if ((timeBlinker != null) && (currentTimeView != null)) {
            timeBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Puts the seek bar and elapsed-time text back to zero, finding the seek bar if needed.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");
    }

    /**
     * Asks the playlist manager to build the playlist anew from the track resource arrays. The
     * source playlist, built from id, source, stored modes and owner, goes into the manager's
     * static slot; the intent carries the four array ids and the file name, with
     * SAVE_AFTER_EXPANDING set so the result is saved. The spinner stays up until the receiver
     * sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        final Intent intent;
        final Playlist sourcePlaylist;

        intent = new Intent("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio122781_PlaylistManager.class);
        sourcePlaylist = new PlaylistBuilder(this)
        .setId(SOURCE_URI)
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();

        if (sourcePlaylist != null) {
            // Stored in the manager's static slot before startService, so it is in place when the
            // intent is delivered.
            Audio122781_PlaylistManager.setPlaylist(sourcePlaylist);

            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio122781_track_files);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio122781_track_titles);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio122781_track_descriptions);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio122781_track_types);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122781_playlist.json");
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressIndicator();
        } else {
            // If the builder returns null, the current playlist stays and the list is reattached
            // to it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restorePlaylistAdapter(getListView());
        }
    }

    /**
     * Id given to both playlists built in this activity, the direct one and the expansion source.
     */
    final static String SOURCE_URI = "Audio122781/playlist_580638_499528_122781";
    /**
     * Keys in the activity's own preferences for the list's first visible row and its top offset.
     */
    final static String LIST_LOCATION_INDEX = "listIndex";
    final static String LIST_LOCATION_TOP = "listTop";
    /**
     * Keys for values saved in the instance-state bundle by onSaveInstanceState and read in
     * onCreate.
     */
    private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
    private final static String LAST_BAD7_HTML = "LastBad7Html";
    private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
    private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private final static String TRACK_INFO_YEAR = "TrackInfoYear";
    private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private final static String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private final static String STATUS_TEXT = "StatusText";
    /**
     * Shared preferences file holding the shuffle (PLAYLIST_MODE) and repeat (REPEAT_MODE) modes
     * by enum name.
     */
    private final static String AUDIO_ACTIVITY_PREFERENCES = "com.CyleRia.RashidElMajid.AudioActivity";
    private final static String PLAYLIST_MODE = "PLAYLIST_MODE";
    private final static String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Switches for context menu entries; each is checked both when the menu is built and when an
     * entry is chosen.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    /**
     * Added to a list position to get a playlist index, and subtracted when scrolling to a
     * playlist index.
     */
    private int indexOffset;
    /**
     * Context menu group ids; onCreateContextMenu uses the row position as the item id, so
     * onContextItemSelected tells the action apart by group.
     */
    private final static int SET_RINGTONE = 1;
    private final static int SET_NOTIFICATION = 2;
    private final static int SET_ALARM = 3;
    private final static int SHARE_TRACK = 4;
    private final static int SHOW_TRACK_INFO = 6;
    private final static int CACHE_AND_PLAY = 11;
    private final static int CACHE_TRACK = 12;
    private final static int STOP_CACHING = 13;
    private final static int PLAY_CURRENT_TRACKLIST = 14;
    private final static int ENQUEUE = 15;
    private final static int PAUSE_TRACK = 16;
    private final static int STOP_TRACK = 17;
    private final static int RESET_CACHE_STATE = 18;
    private static final int REMOVE_FROM_CACHE = 19;
    /**
     * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_FETCH_TRACK_INFO = 3;

    /**
     * True unless TelephonyManager reports PHONE_TYPE_NONE; a missing telephony service counts as
     * a phone, so the ringtone entry stays available.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager;
        final int type;
        final boolean hasTelephony;

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            type = telephonyManager.getPhoneType();
            hasTelephony = (type != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            hasTelephony = true;
        }

        return hasTelephony;
    }

    /**
     * Builds the plain-text ACTION_SEND intent for sharing. A prepared service supplies its
     * now-playing text, skipped when it equals the no_track string, plus the current item's URI
     * when that item asks for it; this may describe a track from another playlist. Otherwise the
     * local playlist's current item is described through buildListeningText. Empty text falls back
     * to listening_to with the action bar title.
     */
    private Intent buildShareIntent() {
        Intent intent;
        String listeningTo;
        final String intentText;

        listeningTo = "";

        if ((audioService != null) && audioService.isPrepared()) {
            final String nowPlaying;
            final AudioItem item;

            nowPlaying = audioService.getNowPlayingText();

            if ((nowPlaying != null) && (nowPlaying.length() > 0)
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, nowPlaying);
            }

            item = audioService.getCurrentItem();

            if ((item != null) && item.shouldShareUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }

                listeningTo += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            listeningTo = buildListeningText(playlist.getCurrentItem());
        }

        intentText = listeningTo.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId))
                : listeningTo;
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, intentText);

        return intent;
    }

    /**
     * Shows the refresh spinner if the menu item exists; otherwise sets refreshInProgress so
     * onCreateOptionsMenu shows it once the menu is built.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Removes the spinner and clears the pending flag, so a later menu creation does not show it
     * again.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Refreshes the seek bar and time texts from the service. The bar is looked up on every call
     * because onStop drops it. It is enabled only while the service holds this playlist; with a
     * prepared track its max becomes the duration, position -1 shows 0 and "0:00", duration -1
     * shows "0:00" total, and while playing positionUpdater is posted to run after 1000 ms. A new
     * SeekListener is attached on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            final boolean isPlayingThisPlaylist;

            isPlayingThisPlaylist = isPlayingThisPlaylist();

            if ((audioService != null) && isPlayingThisPlaylist) {
                int seekPosition;
                final int serviceDuration;

                seekBar.setEnabled(true);

                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // A null title view means playTrackAt or onStop dropped it, so the title is
                    // refreshed from the service here.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    seekPosition = audioService.getPosition();

                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    serviceDuration = audioService.getDuration();

                    if (serviceDuration != -1) {
                        setTotalTimeText(TimeFormatter.format(serviceDuration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Records text in statusText before touching the view, so saved state and the receivers see it
     * even when no title view exists.
     */
    final void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
	        trackTitleView.setText(text);
        }
    }

    private TextView trackTitleView;

    /**
     * Created with the activity, so it posts to the main thread's looper; postTrackInfo and
     * onPrepareDialog use it to deliver dialog updates.
     */
    private final Handler mainHandler = new Handler();

    private int displayRotation = -1;

    boolean blinkVisible = false;

    /**
     * Reads the repeat mode stored under REPEAT_MODE, defaulting to OFF; valueOf throws if the
     * stored text is not a RepeatMode name. Because present preferences always yield a mode, the
     * playlist and service fallbacks below run only if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode;
        final SharedPreferences prefs;

        repeatMode = null;
        prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);

        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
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
     * Same scheme as getRepeatMode for the play order under PLAYLIST_MODE, defaulting to
     * SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode;
        final SharedPreferences prefs;

        shuffleMode = null;
        prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);

        if (prefs != null) {
            shuffleMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Stores the list's scroll position as the first visible row and the pixel top of the first
     * child, e.g. row 12 scrolled 30 px up is saved as 12 and -30, which restorePlaylistAdapter
     * passes to setSelectionFromTop. Also stores the playlist's player state and current index.
     * These go to getPreferences, a file separate from AUDIO_ACTIVITY_PREFERENCES.
     */
    private void savePlaybackPosition() {
        final int index;
        final int top;
        final View v;
        final SharedPreferences prefs;

        index = getListView().getFirstVisiblePosition();
        v = getListView().getChildAt(0);
        // An empty list has no first child, so the offset is 0.
        top = (v == null)
        ? 0
                : v.getTop();
        prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor;
            editor = prefs.edit();

            if (editor != null) {
                editor.putInt(LIST_LOCATION_INDEX, index);
                editor.putInt(LIST_LOCATION_TOP, top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True when a bound service holds a playlist that isSamePlaylist matches with the local one;
     * false without a service or a local playlist. Most controls use it to decide between driving
     * the service and only moving the local list.
     */
    final boolean isPlayingThisPlaylist() {
        boolean b;

        b = false;

        if ((audioService != null) && (playlist != null)) {
            Playlist servicePlaylist;
            servicePlaylist = audioService.getPlaylist();

            if (playlist.isSamePlaylist(servicePlaylist)) {
                b = true;
            }
        }

        return b;
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id;

            id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    Intent playIntent;

                    // Play hands the local playlist to the service before starting at its current
                    // index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();

                    playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX",
                            (playlist != null)
                            ? playlist.getCurrentIndex()
                                    : 0);
                    playIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent;

                    pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent;

                    stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this list, previous and next go to the service; otherwise
                // only the local cursor moves and the list is redrawn, with no playback started.
                if (isPlayingThisPlaylist()) {
                    Intent previousIntent;

                    previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previousIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();

                        final BaseAdapter adapter;

                        adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent;

                    nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);

                        final BaseAdapter adapter;

                        adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                final PlayOrder mode;

                mode = getShuffleMode();

                // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
                if (mode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                final RepeatMode mode;
                mode = getRepeatMode();

                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF on each tap.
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

    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // Acts on a chosen context menu entry: the item id is the row's list position, turned into
        // a playlist index with indexOffset, and the group id names the action. Entries whose
        // switch is off still count as handled. Item id -1 and unknown groups go to the
        // superclass.
        boolean handled = false;
        final int index;

        index = item.getItemId();

        if (index != -1) {
            final int groupId = item.getGroupId();
            final int audioIndex = indexOffset + index;

            switch (groupId) {
            case SET_RINGTONE:
                if (ringtoneMenuEnabled) {
                    setTrackAsSound(audioIndex, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;

            case SET_NOTIFICATION:
                if (notificationMenuEnabled) {
                    setTrackAsSound(audioIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;

            case SET_ALARM:
                if (alarmMenuEnabled) {
                    setTrackAsSound(audioIndex, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            case SHARE_TRACK:
                if (shareMenuEnabled) {
                    Intent intent;

                    if (playlist != null) {
                        final AudioItem track;

                        track = playlist.getItem(audioIndex);

                        if (track != null) {
                            final String listeningTo;
                            final String shareText;

                            listeningTo = buildListeningText(track);
                            shareText = listeningTo.length() == 0
                                    ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId))
                                    : listeningTo;

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                handled = true;
                break;

            case SHOW_TRACK_INFO:
                if (playlist != null) {
                    final AudioItem track;

                    track = playlist.getItem(audioIndex);

                    if (track != null) {
                        track.getTrackType().isLiveStream();
                        // trackInfoItem must be set before showDialog: onPrepareDialog reads it to
                        // choose and start the fetch, and posts an error runnable when it is null.
                        trackInfoItem = track;
                        showDialog(DIALOG_FETCH_TRACK_INFO);
                    }
                }

                handled = true;
                break;

            case CACHE_AND_PLAY:
            	if (playlist != null) {
            		final AudioItem track;

	            	track = playlist.getItem(audioIndex);

	            	// Only cacheable, non-live tracks are downloaded. A bound cache service is
	            	// called directly; otherwise the service is started with the DOWNLOAD action
	            	// and AUTOPLAY true, which the cache receiver checks to play the track once
	            	// DOWNLOADED or ALREADY_IN_CACHE arrives.
	            	if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
				        if (audioCacheService != null) {
				        	audioCacheService.downloadAudio(track.getUri(), false, true);
				        } else {
		            		Intent intent;

			                intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                    intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", track.getUri());
		                    intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
		                    startService(intent);
				        }
	            	}
            	}

            	handled = true;
            	break;

            case CACHE_TRACK:
            	if (playlist != null) {
	            	final AudioItem track;

	            	track = playlist.getItem(audioIndex);

	            	// Same as cache-and-play but with AUTOPLAY false, so the receiver only redraws
	            	// and resyncs.
	            	if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream()) {
				        if (audioCacheService != null) {
				        	audioCacheService.downloadAudio(track.getUri(), false, false);
				        } else {
				        	Intent intent;

			                intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                    intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", track.getUri());
		                    intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
		                    startService(intent);
				        }
	            	}
            	}

            	handled = true;
            	break;

            case STOP_CACHING:
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if ((playlist != null) && (audioCacheService != null)) {
                    final AudioItem track;

                    track = playlist.getItem(audioIndex);

                    if (track != null) {
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }

                handled = true;
                break;

            // Play and enqueue both start the track through playTrackAt.
            case PLAY_CURRENT_TRACKLIST:
                playTrackAt(audioIndex);
                handled = true;
                break;

            case ENQUEUE:
                playTrackAt(audioIndex);
                handled = true;
                break;

            case PAUSE_TRACK:
                // Pause and stop act only when the service holds this playlist and the chosen row
                // is its current track, the same test that added these entries.
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex)) {
                    audioService.notifyPlaylistChanged();
                    audioService.setAutoPlay(false);

                    Intent playIntent;
                    playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
                handled = true;
                break;

            case STOP_TRACK:
                if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex)) {
                    audioService.notifyPlaylistChanged();
                    audioService.setAutoPlay(false);

                    Intent playIntent;
                    playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
                handled = true;
                break;

            case RESET_CACHE_STATE:
            	if (audioService != null && playlist != null) {
            		final boolean inService;
            		final boolean changed;

            		// Start-over on the playing track seeks the service to 0 and resets the cached
            		// progress; on another track only the cached progress is reset, which needs
            		// the bound cache service. The list is redrawn only when something changed.
            		inService = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(audioIndex);

            		if (inService) {
            			audioService.notifyPlaylistChanged();
            			audioService.setAutoPlay(false);

            			audioService.seekTo(0);

		            	if (audioCacheService != null) {
		            		audioCacheService.setProgress(playlist.getItemUri(audioIndex), 0);
		            	}

		            	changed = true;
            		} else if (audioCacheService != null) {
	            		audioCacheService.setProgress(playlist.getItemUri(audioIndex), 0);
	            		changed = true;
            		} else {
            			changed = false;
            		}

            		if (changed) {
                		final BaseAdapter adapter;

		                adapter = (BaseAdapter) getListAdapter();
		                if (adapter != null) {
		                	adapter.notifyDataSetChanged();
		                }
            		}
            	}

            	handled = true;
            	break;

            case REMOVE_FROM_CACHE:
            	if (playlist != null) {
            		final AudioItem track;

            		track = playlist.getItem(audioIndex);

            		if (track != null) {
	            		// Deletes through the bound cache service or, when unbound, by starting it
	            		// with the DELETE action.
	            		if (audioCacheService != null) {
	            			audioCacheService.deleteAudio(track.getUri());
	            		} else {
			            	Intent intent;

			            	intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			            	intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", track.getUri());
			            	startService(intent);
	            		}
            		}
            	}

            	handled = true;
            	break;

            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen, restores instance state and decides how the playlist is obtained: from
     * the manager's file, built directly, or awaited from a manager already at work.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout.
            viewStub.setInflatedId(-1);
            final View inflated = viewStub.inflate();

            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {

            final TextView trackTitleTextView = (TextView) inflated.findViewById(R.id.track_title);

            if (trackTitleTextView != null) {
                try {
                    // A parse failure leaves the default colour.
                    final int color = ColorParser.parseColor("#bebebe");
                    trackTitleTextView.setTextColor(color);
                } catch (final IllegalArgumentException e) {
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

        final ImageButton prev = (ImageButton) findViewById(R.id.prev);

        if (prev != null) {
            prev.setOnClickListener(this);
        }

        final ImageButton next = (ImageButton) findViewById(R.id.next);

        if (next != null) {
            next.setOnClickListener(this);
        }

        View indicatorBox = findViewById(R.id.indicator_shuffle_box);

        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }

        indicatorBox = findViewById(R.id.indicator_repeat_box);

        if (indicatorBox != null) {
            indicatorBox.setOnClickListener(this);
        }

        // Resolved once; a value already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            final boolean homeAsUp;
            final boolean activityName;
            final String keyLayout = "list";

            homeAsUp = false;
            activityName = themeHelper.shouldUseHomeAsUp(this, keyLayout);

            ActionBarHelper.setupActionBar(actionBar, homeAsUp, activityName);

            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            final Resources resources;

            resources = getResources();
            ImageLoader.loadImage(backgroundImage, resources, R.drawable.audio122781_background_image);
        }

        boolean needToRefreshPlaylist;

        needToRefreshPlaylist = false;

        // An open info dialog or a pending fetch at save time sets needToRefreshPlaylist, which
        // makes the file load below pass a maximum age of 0 instead of one day.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);
        	final StringBuilder sb = new StringBuilder();
        	sb.append("got mLastBad7Html: ").append(lastBad7Html);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);

            if (showingTrackInfo || (trackInfoItem != null)) {
                needToRefreshPlaylist = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);

            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        // Only a fresh start, with no saved state, lets restorePlaylistAdapter auto-play once.
        restoreSelection = savedInstanceState == null;

        // With the manager idle, an expandable playlist is requested from the saved file with max
        // age 0 after a dialog restore, otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms; a
        // non-expandable one is built directly from the four arrays with the stored modes and
        // shown at once.
        if (!Audio122781_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio122781_track_types, R.array.Audio122781_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylistFile(needToRefreshPlaylist
                        ? 0
                                : 24 * 60 * 60 * 1000);
            } else {
                playlist = new PlaylistBuilder(this)
                .setId(SOURCE_URI)
                .setTracks(this, R.array.Audio122781_track_files, R.array.Audio122781_track_titles, R.array.Audio122781_track_descriptions, R.array.Audio122781_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                restorePlaylistAdapter(listView);
            }
        } else {
            // While the manager is busy the playlist stays null here and arrives later by
            // broadcast; on a fresh start the refresh action follows expandability, and an
            // expansion in progress shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio122781_track_types, R.array.Audio122781_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio122781_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.setup(this);

        final WindowManager windowService;
        windowService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        final Display display = windowService.getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the context menu for one row, only for a valid playlist index. Ringtone needs
     * telephony; cache entries need a cacheable item, with delete only when the cached file exists
     * and cancel only while the cache service reports DOWNLOADING.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info;
        final int id;
        AudioItem item;

        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the row; that position, not the playlist index, is stored as each
        // entry's item id.
        id = info.position + indexOffset;

        if ((playlist != null) && playlist.isValidIndex(id)) {
            item = playlist.getItem(id);

            if (item != null) {
                final String title;

                title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneMenuEnabled) {
                if (hasTelephony()) {
                    menu.add(SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationMenuEnabled) {
                menu.add(SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
            }

            if ((item != null) && item.isCacheable()) {
                menu.add(CACHE_AND_PLAY, info.position, 0, R.string.audio_context_menu_cache_listen);
                menu.add(CACHE_TRACK, info.position, 0, R.string.audio_context_menu_cache_save);

                if (isCached(item.getUri())) {
                    menu.add(REMOVE_FROM_CACHE, info.position, 0, R.string.audio_context_menu_cache_delete);
                }

                if ((audioCacheService != null) && (audioCacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING)) {
                    menu.add(STOP_CACHING, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
            }

            menu.add(PLAY_CURRENT_TRACKLIST, info.position, 0, R.string.audio_context_menu_play);

            // Pause, stop and start over act only on the track the service plays from this list.
            if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
                menu.add(PAUSE_TRACK, info.position, 0, R.string.audio_context_menu_pause);
                menu.add(STOP_TRACK, info.position, 0, R.string.audio_context_menu_stop);
                menu.add(RESET_CACHE_STATE, info.position, 0, R.string.audio_context_menu_start_over);
            }
        }
    }

    /**
     * Creates a managed dialog once per id; onPrepareDialog fills or restarts it before each
     * showing. The info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
     * can reach its child views.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        ProgressDialog progress;
        final LayoutInflater layoutInflater;

        progress = null;

        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createDialog(this);
            break;

        case DIALOG_TRACK_INFO:
            layoutInflater = LayoutInflater.from(this);
            trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
                    .setOnCancelListener(new DismissListener(this))
                    .create();
            break;

        case DIALOG_FETCH_TRACK_INFO:
            // An indeterminate progress dialog stands for the fetch; cancelling it goes to
            // CancelTaskDialogListener.
            progress = new ProgressDialog(this);

            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new CancelTaskDialogListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates the list menu, then the default menu. The share provider gets the share intent
        // built now, so its text reflects the state at menu creation. The refresh item is kept
        // only when needRefreshAction is set, and a spinner requested earlier is shown on it.
        MenuItem item;
        final MenuInflater inflater;

        inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            item = menu.findItem(R.id.share);

            if (item != null) {
                final ShareActionProvider provider;
                provider = (ShareActionProvider) item.getActionProvider();

                if (provider != null) {
                	provider.setShareHistoryFileName("share_history.xml");
                	provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            item = menu.findItem(R.id.refresh);
            refreshMenuItem = item;

            if (refreshInProgress) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    protected void onDestroy() {
        // Releases what onStop leaves: cancels a running info fetch and drops the service
        // reference and the background drawables. Unbinding and receiver removal happen in onStop,
        // not here.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService playerService;

        playerService = audioService;

        if (trackInfoFetchTask != null) {
            trackInfoFetchTask.cancel(true);
            trackInfoFetchTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row's playlist index; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
        int trackIndex;

        trackIndex = indexOffset + position;

        if (trackIndex >= 0) {
            playTrackAt(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handles options menu items. Shuffle items apply the mode but leave handled false, so
        // ActionBarHelper and the superclass still see them; repeat items count as handled only
        // with a playlist. Unhandled items go to ActionBarHelper first and to the superclass if it
        // declines.
        boolean handled = false;
        RepeatMode newRepeatMode;
        final int itemId;

        Intent intent;

        itemId = item.getItemId();

        switch (itemId) {
        case R.id.stop:
            handled = true;
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            break;

        case R.id.refresh:
            handled = true;
            // The scroll position is saved before the expansion so restorePlaylistAdapter can
            // return to it.
            savePlaybackPosition();
            expandPlaylist();
            break;

        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                newRepeatMode = RepeatMode.OFF;
                setRepeatMode(newRepeatMode, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                newRepeatMode = RepeatMode.ONE_TRACK;
                setRepeatMode(newRepeatMode, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                newRepeatMode = RepeatMode.ALL_TRACKS;
                setRepeatMode(newRepeatMode, null);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            handled = true;
            if (playlist != null) {
                final AudioService playerService = audioService;
                // Scrolls to the service's current index minus indexOffset, the list row; the
                // break skips the no-current-track toast.
                if (playerService != null && playlist.isSamePlaylist(playerService.getPlaylist()) && playerService.getPlaylist().getCurrentIndex() != -1) {
                    getListView().setSelection(playerService.getPlaylist().getCurrentIndex() - indexOffset);
                    break;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        default:
            break;
        }

        if (!handled) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Saves scroll position, player state and current index on every pause.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
        savePlaybackPosition();
        retainingConfiguration = false;
    }

    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Each section, a heading, a divider line and a text, is shown only when its value is
            // non-empty; a missing title shows track_has_no_title instead.
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView textView;
                View headerView;
                View lineView;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                headerView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView;
                        scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Queued so it runs after the description text set here.
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }

                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_FETCH_TRACK_INFO) {
            // Starts the fetch for trackInfoItem along one of three paths, each recording its task
            // in trackInfoFetchTask so onDestroy can cancel it.
            AudioItem item;

            item = trackInfoItem;

            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream whose URI matches lastBad7Html gets empty metadata at once
                    // instead of a network fetch.
                    if (isDifferentFromLastHtml(item.getUri())) {
                        final Audio122781TrackListener listener;
                        final MetadataFetchTask task;

                        trackInfoItem = item;
                        listener = new Audio122781TrackListener(this, item);
                        task = new MetadataFetchTask(listener);
                        trackInfoFetchTask = task;
                        task.execute(new String[] {item.getUri()});
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    final Audio122781TrackInfoListener listener;

                	trackInfoItem = item;
                    listener = new Audio122781TrackInfoListener(this, item);

                    // Asset tracks are opened from the app's assets under the playlist folder,
                    // e.g. folder "audio" and URI "intro.mp3" give "audio/intro.mp3"; with no
                    // folder the URI is used alone.
                    if (item.isAsset()) {
                        final AssetInfoTask task;

                        task = new AssetInfoTask(listener);
                        trackInfoFetchTask = task;

                        try {
                            final String filename;
                            final String directoryName;
                            final String path;

                            filename = item.getUri();
                            directoryName = (playlist != null) ? playlist.getFolder() : null;
                            path = ((directoryName != null) && !"".equals(directoryName))
                                    ? directoryName + "/" + filename
                                    : filename;

                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        } catch (final IOException e) {
                            // If the asset cannot be opened, the fetch markers are cleared as
                            // postTrackInfo would, and Audio122781ShowTrackRunnable is posted
                            // instead of running a task.
                            e.printStackTrace();
                            trackInfoFetchTask = null;
                            trackInfoItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new Audio122781ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        // Other tracks are read remotely by URI.
                        final RemoteMetadataTask task;

                        task = new RemoteMetadataTask(listener);
                        trackInfoFetchTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                }
            } else if (mainHandler != null) {
                // With no item there is nothing to fetch, so an error runnable is posted instead.
                mainHandler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Ticks the shuffle and repeat submenu entries matching the stored modes each time the menu
     * opens; an unknown repeat mode ticks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item;
        SubMenu subMenu;
        PlayOrder shuffleMode;
        RepeatMode repeatMode;
        int subMenuItemId;

        item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            subMenu = item.getSubMenu();

            if (subMenu != null) {
                shuffleMode = getShuffleMode();
                subMenuItemId = (shuffleMode == PlayOrder.SEQUENTIAL)
                ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                        item = subMenu.findItem(subMenuItemId);

                        if (item != null) {
                            item.setChecked(true);
                        }
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null) {
            subMenu = item.getSubMenu();

            if (subMenu != null) {
                repeatMode = getRepeatMode();

                switch (repeatMode) {
                case OFF:
                    subMenuItemId = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK:
                    subMenuItemId = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS:
                    subMenuItemId = R.id.repeat_mode_all;
                    break;

                default:
                    subMenuItemId = R.id.repeat_mode_off;
                    break;
                }

                item = subMenu.findItem(subMenuItemId);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, reacts to the manager's last status: EXPANDED triggers a new
     * expansion, SAVED reloads the file with a one-day maximum age, other statuses do nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
        final PlaylistStatus playlistStatus;

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            playlistStatus = Audio122781_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Applies the list state restored in onRestoreInstanceState once, then clears it so a later
     * resume keeps the user's scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining the instance; onPause clears the flag.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves list state, dialog fields and flags; the pending fetch item is saved only when
        // non-null and the dialog's scroll offset only while it is shown.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putString(LAST_BAD7_HTML, lastBad7Html);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
            final View scrollView;
            scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds both services and registers the four receivers. The player bind runs only when neither
     * bound nor requested, and each receiver only when its field is null; onStop undoes each and
     * resets the fields, so every start registers once. updateSeekBar runs last, once the views
     * are in place.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final Intent intent;

        LifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            // BIND_AUTO_CREATE creates the player service if it is not running.
            intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio122781$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio122781$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio122781$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (cacheServiceReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // This receiver has no constructor argument, so its activity field must be set before
            // registration; onReceive dereferences it.
            cacheServiceReceiver = new Audio122781$AudioCacheServiceReceiver();
            cacheServiceReceiver.activity = this;
            registerReceiver(cacheServiceReceiver, filter);
        }

        updateSeekBar();
    }

    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the cache sync, unbinds, unregisters every receiver and drops cached views so the next
        // start looks them up again.
        super.onStop();

        if (playlistExpandable) {
            if (!Audio122781_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        // The player is unbound only when bound; bindRequested is cleared with it so onStart binds
        // again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheBindRequested) {
            unbindService(cacheServiceConnection);
            cacheBindRequested = false;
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

        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();

        LifecycleHelper.onStop(this);
    }
    /* (non-Javadoc)
	 * @see android.app.Activity
     */
    @Override
    protected void onUserLeaveHint() {
        final AudioService playerService = audioService;
    }

    /**
     * Asks the manager to save the current playlist to Audio122781_playlist.json; the playlist
     * goes through the static setPlaylist, set before the service is started.
     */
    final void savePlaylist() {
        final Intent intent;

        intent = new Intent("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.action.SAVE", null, this,
                Audio122781_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122781_playlist.json");
        Audio122781_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * One-shot flag set in onCreate for a fresh start and cleared after restorePlaylistAdapter's
     * auto-play check.
     */
    boolean restoreSelection;

    /**
     * Seek bar cached by updateSeekBar and resetSeekBar and nulled in onStop; the receivers check
     * it for null.
     */
    SeekBar seekBar;
}
