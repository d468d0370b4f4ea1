/*
 * Shows one bundled playlist as a list with play, pause, previous, next, shuffle, repeat and a
 * seek bar, and drives playback through the bound AudioService and downloads through
 * AudioCacheService. onCreate either builds the playlist from resource arrays or asks the playlist
 * manager service to load a saved copy, which then arrives through the playlist receiver. onStart
 * binds both services and registers four receivers, and onStop unbinds and unregisters them, so
 * service fields can be null. Shuffle and repeat are stored in shared preferences and pushed to
 * both the local and the service playlist.
 */
package com.CyleRia.RashidElMajid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio122814 extends SherlockListActivity implements View.OnClickListener {
    static boolean autoPlayEnabled = true;
    private static HomeUpHelper styleHelper = new HomeUpHelper();

    /**
     * This is true only for a fresh start without saved state. refreshListAdapter uses it to
     * decide on autoplay and clears it once the service is available.
     */
    boolean initialLoad;
    /**
     * Tells whether the track arrays need expansion by the playlist manager. It chooses load or
     * build in onCreate, and also decides saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * This is set when showRefreshProgress runs before the options menu exists.
     * onCreateOptionsMenu then shows the spinner once refreshItem is found.
     */
    private boolean refreshProgressPending;
    /**
     * Holds the list scroll state taken from the bundle in onRestoreInstanceState. onResume
     * applies it once and then clears it.
     */
    private Parcelable listState;
    private boolean retainingConfig;
    /**
     * The playlist shown by the list. The playlist receiver replaces it, and it stays null until a
     * load or build finishes.
     */
    Playlist playlist;

    /**
     * Stays -1 until onCreate reads the theme id.
     */
    int themeIndex = -1;
    private ImageView backgroundImage;
    /**
     * Added to list positions to get playlist indices, and subtracted when scrolling to the
     * service's current track.
     */
    private int listOffset;
    /**
     * updateSeekBar looks this up again and onStop clears it. The service receiver writes progress
     * into it.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private MenuItem refreshItem;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Holds the running cache sync task. syncCache cancels it before starting another, and onStop
     * cancels it.
     */
    private Audio122814CacheSyncTask loadTask;
    /**
     * A single toast reused by showToast, so repeated mode changes replace its text instead of
     * stacking new toasts.
     */
    private Toast toast = null;

    boolean serviceBound = false;
    /**
     * Marks a player bind request as made, so onStart and playTrack do not call bindService twice.
     * onStop clears it together with serviceBound after unbinding.
     */
    private boolean serviceBinding = false;
    /**
     * True from the bind in onStart until the unbind in onStop.
     */
    private boolean cacheBinding = false;
    private ImageButton playButton, pauseButton;
    /**
     * Stays null until the player service is bound, and is set back to null in onDestroy. The code
     * here checks it before use.
     */
    AudioService audioService;
    AudioCacheService cacheService;

    /**
     * Feature switches checked when the context and options menus are built, and again when an
     * item is picked.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    private Audio122814$PlaylistManagerReceiver playlistReceiver;
    private Audio122814$AudioServiceReceiver audioReceiver;
    private Audio122814$SetRingtoneReceiver ringtoneReceiver;
    private Audio122814$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Created with the activity on its thread, so runnables posted from finished metadata tasks
     * run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * The background task fetching info for the track info dialog. onDestroy cancels it, and
     * postMetadata or an open failure clears it.
     */
    TrackInfoTask infoTask;
    private View trackInfoView;
    TrackInfoTask pendingTask;

    boolean blinkVisible = false;

    private int displayRotation = -1;

    /**
     * The vertical scroll of the info dialog. It is saved in onSaveInstanceState and restored from
     * the bundle.
     */
    int trackInfoScrollY;

    /**
     * The item whose info is being fetched. When it is non-null in a saved bundle, onCreate treats
     * the start as a recreation and loads the playlist with max age 0.
     */
    AudioItem gettingTrackInfo;

    /**
     * Text shown by the track info dialog. setTrackInfo and the bundle fill it, and an empty or
     * null value hides its section in onPrepareDialog.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
            trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * isDifferentHtml compares against this value. A live stream whose URI equals it gets empty
     * metadata without a fetch. It is saved under the bundle key LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Builds the "listening to" text for one item. With a title it gives the title, then in
     * parentheses the year, artist and album (empty ones left out), then the URI if it is
     * shared. Example: title "Song", no year, artist "A", album "B" gives "Song (A, B)".
     * Without a title only the URI is used. A null item or an empty URI passes an empty string to
     * the format.
     */
    private String describeItem(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.getTitle();
            if (result != null && result.length() > 0) {
                String shoutcast = item.getYear();
                String artist = item.getArtist();
                String album = item.getAlbum();
                boolean isShoutcast = shoutcast != null && shoutcast.length() > 0;
                boolean isArtist = artist != null && artist.length() > 0;
                boolean isAlbum = album != null && album.length() > 0;
                if (isShoutcast || isArtist || isAlbum) {
                    result += " (";
                    if (isShoutcast) {
                        result += shoutcast;
                        if (isArtist) {
                            result += ", " + artist;
                        }
                        if (isAlbum) {
                            result += ", " + album;
                        }
                    } else if (isArtist) {
                        result += artist;
                        if (isAlbum) {
                            result += ", " + album;
                        }
                    } else if (isAlbum) {
                        result += album;
                    }
                    result += ")";
                }
                if (item.shouldShareUri()) {
                    // result still starts with the non-empty title at this point, so the single
                    // space separator is always added before the URI.
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            } else {
                String description = item.getUri();
                if (description != null && description.length() > 0) {
                    result = item.getUri();
                } else {
                    result = "";
                }
            }
        }
        return getString(R.string.listening_to, result);
    }

    /**
     * Asks SetRingtoneService to install a playlist item as ringtone, notification or alarm sound.
     * Each failed check shows a long toast instead of starting the service: unmounted external
     * storage, no playlist, an invalid index or null item, a live stream, or a ringtone on a
     * device without telephony.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        // Storage is checked before anything else, so without mounted storage even a missing
        // playlist is reported as a storage problem.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            boolean isLive = false;
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused for every type.
                    isLive = item.getTrackType().isLiveStream();
                    if (isLive) {
                        // ringtoneTypeName throws for types other than the three RingtoneManager
                        // constants, and the context menu passes only those.
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)), Toast.LENGTH_LONG
                        ).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(// no telephony: a ringtone can't be set
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
                        // The playlist folder is sent along with the item, so the service receives
                        // both.
                        setRingtoneIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG
                    ).show();
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                ).show();
            }
        } else {
            Toast.makeText(// no external storage: report to user
                    this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist file. maxAgeMillis is 0
     * from onCreate when recreating or when the info dialog was showing, and 86400000, that is 24
     * hours, otherwise. Audio122814$PlaylistManagerReceiver handles the manager's broadcasts that
     * follow.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.action.LOAD", null,
                this, Audio122814_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122814_playlist.json");
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and otherwise points it at the current playlist, then
     * restores the scroll position saved by saveListPosition. A null list view does nothing.
     */
    void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122814));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Index and top offset default to 0, the top of the list.
                getListView().setSelectionFromTop(index, top);
            }
            if (initialLoad && playlist != null && audioService != null) {
                boolean fromThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this plays track 0 either when the service's
                // autoplay is on, or when the service is stopped and holds a different list. A
                // stopped service already on this list is not restarted.
                if (audioService.isAutoPlayEnabled() || audioService.isStopped() && !fromThisPlaylist) {
                    playTrack(0);
                }
                // This is cleared only when the service was available, so a later call after
                // binding can still autoplay.
                initialLoad = false;
            }
        }
    }

    /**
     * Fills the dialog fields for an item. Non-empty stream metadata appends the current song to
     * the title after a blank line and builds a status block with one line each for online or
     * offline, listeners, peak, max and bitrate. Artist, album and year are always cleared, so
     * their sections are hidden.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // This compares by reference with StreamMetadata.empty(), so an equal but separate empty
        // object still takes the metadata branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Called when a fetch finishes. It first clears the in-flight task and item, so a save after
     * this no longer records a pending fetch. It then hands the result to the handler's thread.
     */
    void postMetadata(AudioItem item, StreamMetadata metadata) {
        infoTask = null;
        gettingTrackInfo = null;
        if (handler != null) {
            handler.post(new Audio122814PlayTrackRunnable(this, item, metadata));
        }
    }

    private void updatePlaylistModeIcon(PlayOrder order) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Any order other than SHUFFLE shows the off icon.
            switch (order) {
                case SEQUENTIAL: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies a play order to the local playlist and then the service's, updates the icon, stores
     * the order under PLAYLIST_MODE and shows the toast if one is given. Choosing SHUFFLE shuffles
     * the lists, while SEQUENTIAL only sets the order without reordering.
     */
    private void setPlaylistMode(PlayOrder order, String toast) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            switch (order) {
                case SHUFFLE: {
                    playlist.shuffle();
                    break;
                }
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            switch (order) {
                case SHUFFLE: {
                    // Skipped when the service holds this very list object, shuffled above. With no
                    // local playlist the service list is always reshuffled.
                    if (playlist == null || !servicePlaylist.equals(playlist)) {
                        servicePlaylist.shuffle();
                    }
                    break;
                }
            }
        }
        updatePlaylistModeIcon(order);
        // This is the store that getPlaylistMode reads, so the choice is kept across restarts.
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                // commit() writes to storage before returning.
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode for repeat: service, local playlist, icon, the
     * REPEAT_MODE preference, then an optional toast. The service gets the mode directly, not
     * through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    void updateModeIcons() {
        updatePlaylistModeIcon(getPlaylistMode());
        updateRepeatIcon(getRepeatMode());
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Playback of a different list counts as not playing, so the play button is shown for it.
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    boolean isCached(String uri) {
        // A URI counts as cached only when the cache service is bound and the file at its cache
        // path exists. An unbound service, a null URI or an empty URI gives false without touching
        // the file system.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /** Starts the cache sync task, replacing a run still going. */
    void syncCache() {
        if (loadTask != null) {
            // cancel(true) lets the old run be interrupted before the new task, which gets the
            // activity before execute, starts.
            loadTask.cancel(true);
        }
        loadTask = new Audio122814CacheSyncTask();
        loadTask.activity = this;
        loadTask.execute();
    }

    boolean isDifferentHtml(String html) {
        // Null never counts as different. While lastBadHtml is null, every non-null string does.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Makes position current in the local playlist, hands that playlist to the service, and starts
     * the service with its play action and TRACK_INDEX. If the service is not bound yet, the same
     * intent is used to bind; otherwise the seek bar is refreshed at once.
     */
    void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);
        // The item is read from the adapter. A null item or an unbound service stops here, with
        // only the playlist index changed.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", position);
            startService(startIntent);
            // Dropping the cached title view makes the next updateSeekBar set the title from the
            // service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Brings the service's playlist in line with a newly loaded one
    void syncServicePlaylist(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareComparison();
                // Nothing is remapped while the service still holds the activity's current list
                // object. A different playlist returns without touching the service, and the same
                // playlist under a new object has its current index recovered.
                if (!serviceList.equals(playlist)) {
                    if (!serviceList.isSamePlaylist(loaded)) {
                        return;
                    }
                    int currentTrackIndex = serviceList.getCurrentIndex();
                    // The index is recomputed when the service list has no current index, or when
                    // its item there no longer matches the service's current item. Lookup is first
                    // by item in the new list, then by URI. Example: index -1 and the playing
                    // item's URI at loaded index 2 gives 2.
                    if (currentTrackIndex == -1 ||
                            !AudioItem.isSameItem(serviceList.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentTrackIndex = loaded.indexOf(serviceItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = loaded.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the loaded list's own index
                    // as it was.
                    if (loaded.isValidIndex(currentTrackIndex)) {
                        loaded.setCurrentIndex(currentTrackIndex);
                    }
                }
                // Also runs in the same-object case, so the loaded list reflects the service's
                // player state.
                loaded.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist, so the service adopts the loaded one.
            audioService.setPlaylist(loaded);
            audioService.notifyPlaylistChanged();
        }
    }

    private ServiceConnection playerConnection = new Audio122814PlaybackConnection(this);

    private ServiceConnection cacheConnection = new Audio122814CacheConnection(this);

    private void showToast(String message) {
        // Null or empty messages show nothing.
        if (message != null && message.length() > 0) {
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
     * Names only the three RingtoneManager types. Any other int throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                result = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                result = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                result = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return result;
    }

    private void setTimeTotal(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    final void setTimeCurrent(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * The bar is looked up if onStop cleared it, and the time label shows 0:00 either way.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    void startTimeBlinking() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    void stopTimeBlinking() {
        // Nothing happens until the time label has been looked up. After stopping, the label is
        // set visible.
        if (timeBlinker != null && timeCurrentView != null) {
            timeBlinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a playlist with this activity's fixed id and current modes but without tracks, and
     * publishes it as the manager's current playlist. It then asks the manager to expand the
     * bundled arrays into it and save the result, and starts the refresh spinner, which the
     * playlist receiver hides on PLAYLIST_EXPANDED or an expansion error.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio122814_PlaylistManager.class);
        Playlist currentPlaylist = new PlaylistBuilder(this)
        .setId("Audio122814/playlist_580638_499528_122814")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
        // If the builder gives null, a toast reports it and the list is redrawn with the existing
        // playlist.
        if (currentPlaylist != null) {
            Audio122814_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122814_track_files);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122814_track_titles);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122814_track_descriptions);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122814_track_types);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122814_playlist.json");
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG
            ).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no-track string,
     * and it is saved in the bundle.
     */
    String statusText;

    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Reads the repeat mode from shared preferences, with OFF as the default. The fallbacks to the
     * playlist, the service and OFF apply only when prefs is null, because getString with a
     * default never yields null here. A stored name must match a RepeatMode constant, since
     * valueOf throws otherwise.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name()
            );
            repeatMode = RepeatMode.valueOf(name);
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
     * Reads the play order from preferences in the same way as getRepeatMode, with SEQUENTIAL as
     * the default. The playlist, service and SEQUENTIAL fallbacks apply only when prefs is null.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString(
                    "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()
            );
            playOrder = PlayOrder.valueOf(name);
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel top, so refreshListAdapter can restore the exact
     * scroll, and, when a playlist exists, its player state and current index. It uses the
     * activity's private preferences, which are separate from the shared file holding the modes.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no first child, so a top of 0 is used.
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    PlayerState state = playlist.getPlayerState();
                    editor.putString("playerState", state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True when the service is bound and holds the same playlist as the one shown. The
        // play/pause state and the prev/next routing depend on it.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means no
        // phone.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text from the service's now-playing text when a track is prepared, and
     * appends the item URI when the item allows sharing it. Without a prepared track it uses
     * describeItem on the playlist's current item. If nothing was found, it falls back to the
     * listening_to string with the action bar title.
     */
    private Intent createShareIntent() {
        AudioItem item;
        String description = "";
        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
               description = getString(R.string.listening_to, new Object[] { trackTitle });
            }
            item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
               if (description.length() > 0) {
                  description += " ";
               }
               description += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }
        if (description.length() == 0) {
            description = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, themeIndex) });
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        return shareIntent;
    }

    /**
     * Without the menu item yet, only the pending flag is set, and onCreateOptionsMenu shows the
     * spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // The pending flag is also cleared, so a menu created afterwards does not show the
        // spinner.
        refreshProgressPending = false;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own id.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                	try {
                		// The title color comes from a fixed hex string, and a parse failure
                		// leaves the layout's color.
                		trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                	} catch (IllegalArgumentException e) { }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeIndex);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(
                    backgroundImage, getResources(),
                    R.drawable.audio122814_background_image
            );
        }

        boolean recreated = false;
        // Restores the dialog, title and menu state saved by onSaveInstanceState. A pending info
        // item marks this start as a recreation.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            lastBadHtml = bundle.getString("LastBad7Html");
            gettingTrackInfo = bundle.getParcelable("GettingTrackInfo");
            if (gettingTrackInfo != null) {
                recreated = true;
            }
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText !=null) {
                setTrackTitle(statusText);
            }
            refreshProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }

        // A fresh start may autoplay in refreshListAdapter, but a recreated activity never does.
        initialLoad = bundle == null;

        // When the manager is not already loading, this chooses between loading a saved, expanded
        // playlist and building one from the arrays.
        if (!Audio122814_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio122814_track_types,
                    R.array.Audio122814_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age 0 when the info dialog was showing or a fetch was pending, otherwise
                // 86400000 ms, that is 24 hours.
                loadPlaylist(
                        showingTrackInfo || recreated ? 0L :
                        86400000L
                );
            } else {
                // Non-expandable arrays become the playlist here, synchronously, and the list is
                // filled at once.
                playlist = new PlaylistBuilder(this)
                .setId("Audio122814/playlist_580638_499528_122814")
                .setTracks(
                        this, R.array.Audio122814_track_files,
                        R.array.Audio122814_track_titles,
                        R.array.Audio122814_track_descriptions,
                        R.array.Audio122814_track_types
                )
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                refreshListAdapter(list);
            }
        } else {
            // A load is already running, so no new request is sent. Only the refresh state is
            // settled, and the spinner is shown if an expansion is in progress.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Audio122814_track_types,
                        R.array.Audio122814_track_files
                );
                needRefreshAction = playlistExpandable;
            } // otherwise these were restored from the bundle
            if (Audio122814_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        WindowHelper.setup(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-row menu. The item id carries the raw list position and the group id picks
     * the action, which onContextItemSelected decodes: 6 info; 1 to 4 ringtone, notification,
     * alarm and share; 11 to 13 and 19 cache actions; 14 play; 16 to 18 pause, stop and start
     * over.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The checks use the playlist index, while the raw position is stored as the item id and
        // the offset is added again on selection.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(Menu.NONE + 6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(Menu.NONE + 1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(Menu.NONE + 2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(Menu.NONE + 3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(Menu.NONE + 4, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
            if (item != null && item.isCacheable()) {
                menu.add(Menu.NONE + 11, info.position, Menu.NONE, R.string.audio_context_menu_cache_listen);
                menu.add(Menu.NONE + 12, info.position, Menu.NONE, R.string.audio_context_menu_cache_save);
                // Delete appears only when the cache file exists, and cancel only while the cache
                // service reports DOWNLOADING.
                if (isCached(item.getUri())) {
                    menu.add(Menu.NONE + 19, info.position, Menu.NONE, R.string.audio_context_menu_cache_delete);
                }
                if (cacheService != null && cacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) {
                    menu.add(Menu.NONE + 13, info.position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                }
            }
            menu.add(Menu.NONE + 14, info.position, Menu.NONE, R.string.audio_context_menu_play);
            // Pause, stop and start over act only on the track the service plays from this list.
            if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position)) {
                menu.add(Menu.NONE + 16, info.position, Menu.NONE, R.string.audio_context_menu_pause);
                menu.add(Menu.NONE + 17, info.position, Menu.NONE, R.string.audio_context_menu_stop);
                menu.add(Menu.NONE + 18, info.position, Menu.NONE, R.string.audio_context_menu_start_over);
            }
        }
    }

    static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * The Activity dialog mechanism creates each id once and reuses it on later showDialog calls,
     * so the per-show content is filled in onPrepareDialog.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT: {
                dialog = AboutDialogFactory.createDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null
                );
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Audio122814TrackInfoOkListener(this))
                .setOnCancelListener(new Audio122814TrackInfoCancelListener(this))
                .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new Audio122814InfoCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider's intent is built now, so its text reflects the playback state at the
        // time the menu is created.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is kept only when refresh is wanted, and a spinner requested earlier is
        // applied now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // A running info fetch is cancelled, and the service and background image references are
        // dropped.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        gettingTrackInfo = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override protected void onListItemClick(ListView list, View view, int position, long idInDb) {
        int trackIndex = position + listOffset;
        // Negative indices are ignored.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, view, position, idInDb);
    }

    @Override public void onClick(View view) {
    	if (view != null) {
        	int viewId = view.getId();
            // Play hands the current playlist to the service and starts it at the playlist's
            // current index, or at 0 when there is no playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.notifyPlaylistChanged();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass())
                    );
                }
            } else if (viewId == R.id.prev) {
                // While the service plays this list, prev and next go to the service. Otherwise
                // they only move the local playlist's current index and redraw, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this, R.string.error_no_playlist, Toast.LENGTH_LONG
                                ).show();
                        }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this, R.string.error_no_playlist, Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle switches from SEQUENTIAL to SHUFFLE, and from any other order to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    @Override public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        // The item id is the list position stored by onCreateContextMenu, and -1 goes to super.
        // Each handled group returns true, while unknown groups go to super.
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            AudioItem audioItem = null;
            switch (item.getGroupId()) {
                case 1: { // ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: { // notification sound
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: { // alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: { // share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                               String description = describeItem(audioItem);
                               if (description.length() == 0) {
                                   description = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, themeIndex) });
                               }
                               shareIntent = new Intent(Intent.ACTION_SEND);
                               shareIntent.setType("text/plain");
                               shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(
                                        this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG
                                ).show();
                            }
                        } else {
                            Toast.makeText(
                                    this, R.string.error_no_playlist, Toast.LENGTH_LONG
                            ).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case 6: { // show track info in dialog
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            gettingTrackInfo = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                // With the cache service bound, the download is requested directly. Otherwise an
                // intent starts the service with the URI and AUTOPLAY set, and the cache receiver
                // plays the track once it is cached. The third argument here matches that extra.
                case 11: { // cache audioItem and start playing when cached
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                String uri = audioItem.getUri();
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", uri);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // This works like group 11, with autoplay false, so the track is only stored.
                case 12: { // cache audioItem but don't start playing when cached
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, false);
                            } else {
                                String uri = audioItem.getUri();
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", uri);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    if (playlist != null && cacheService != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case 14: { // play item
                    playTrack(position);
                    break;
                }
                case 15: {
                    playTrack(position);
                    break;
                }
                // Pause, stop and start over recheck the conditions used when the menu was built,
                // because playback may have changed while the menu was open.
                case 16: { // pause track
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }
                case 17: { // stop track
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }
                // For the service's current track, start over seeks to 0 and resets the cache's
                // stored progress for the row's URI. Other rows only get their cache progress
                // reset, and rows are redrawn only when something changed.
                case 18: { // reset playback position
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: { // remove item from cache
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteAudio(audioItem.getUri());
                            } else {
                                String uri = audioItem.getUri();
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass())
                );
            }
            handled = true;
        } else if (itemId == R.id.refresh) {
            // The scroll position is saved first, so the rebuilt list reopens at the same row.
            saveListPosition();
            expandPlaylist();
            handled = true;
        } else if (itemId == R.id.share) {
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setPlaylistMode(PlayOrder.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            // The repeat items act only when a playlist is loaded, and are otherwise passed on
            // unhandled.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = audioService;
                if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1) {
                    // Scrolls to the service's current index minus listOffset. When there is no
                    // current track, a toast reports it.
                    getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                    return true;
                }
            }
            Toast.makeText(
                    this, R.string.no_current_track, Toast.LENGTH_LONG
            ).show();
            handled = true;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position and current track are saved on each pause, so refreshListAdapter can
        // restore them.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Decides whether onPrepareDialog fills the info view and whether onSaveInstanceState records
     * its scroll.
     */
    boolean showingTrackInfo;

    /**
     * For the info dialog, fills each section and hides the heading, line and text of the empty
     * ones. For the progress dialog, it starts the fetch that matches the item: stream status for
     * live streams, asset file info for bundled assets, and remote metadata otherwise.
     */
    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading, line;
                TextView textView;
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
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
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted rather than run now, so it runs after
                            // the dialog's views are laid out.
                            scrollView.post(new Audio122814ScrollRunnable(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = gettingTrackInfo;
            if (item != null) {
                boolean isLive = item.getTrackType().isLiveStream();
                if (isLive) {
                    String uri = item.getUri();
                    // A live stream whose URI equals lastBadHtml skips the fetch and gets empty
                    // metadata.
                    if (isDifferentHtml(uri)) {
                        gettingTrackInfo = item;
                        Audio122814ErrorListener callback = new Audio122814ErrorListener(this, item);
                        MetadataFetchTask statusTask = new MetadataFetchTask(callback);
                        infoTask = statusTask;
                        statusTask.execute(new String[] { item.getUri() });
                    } else {
                        postMetadata(item, StreamMetadata.empty());
                    }
                } else {
                    gettingTrackInfo = item;
                    Audio122814TrackDetailsCallback callback = new Audio122814TrackDetailsCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String path = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when one is set.
                            // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3". With no
                            // playlist loaded yet, the URI is used as it is.
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new Audio122814ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteMetadataTask metadataTask = new RemoteMetadataTask(callback);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no pending item, an error runnable is posted.
                if (handler != null) {
                    handler.post(new Audio122814TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                // Any order other than SEQUENTIAL checks the shuffle-on entry.
                switch (getPlaylistMode()) {
                    case SEQUENTIAL: {
                        item = subMenu.findItem(R.id.shuffle_mode_off);
                        break;
                    }
                    default: {
                        item = subMenu.findItem(R.id.shuffle_mode_on);
                        break;
                    }
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                    }
                    case ONE_TRACK: {
                        item = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    }
                    case ALL_TRACKS: {
                        item = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    }
                    default: {
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                    }
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override protected void onRestart() {
        super.onRestart();
        // For expandable playlists this picks up where the manager left off. EXPANDED triggers a
        // new expansion and SAVED a reload with a 24-hour max age, while other statuses do
        // nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio122814_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept until onResume, which applies it to the list view.
        listState = bundle.getParcelable("listState");
    }

    @Override protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override public Object onRetainNonConfigurationInstance() {
        // retainingConfig is set here and reset in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate restores, so the keys here must match the ones read there.
     */
    @Override public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        // A pending fetch item makes the next onCreate treat the activity as recreated and reload
        // with max age 0.
        if (gettingTrackInfo != null) {
            bundle.putParcelable(
                    "GettingTrackInfo",
                    gettingTrackInfo
            );
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the info dialog is showing. Otherwise the last
        // stored value is kept in the field but not written to the bundle.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService and AudioCacheService at most once and registers the four receivers.
     * Each receiver is created only when null, because onStop unregisters and nulls it.
     */
    @Override protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true; // prevent nested calls to bindService(...)
            Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
        if (!cacheBinding) {
            cacheBinding = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
            playlistFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
            playlistFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
            playlistFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
            playlistFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio122814$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, playlistFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio122814$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio122814$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The cache receiver gets the activity through its field, and this is done before
            // registering so the first broadcast can use it.
            cacheReceiver = new Audio122814$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        updateSeekBar();
    }

    @Override protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable && !Audio122814_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBinding) {
            unbindService(cacheConnection);
            cacheBinding = false;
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
        // Cached views are dropped so that updateSeekBar and setTrackTitle look them up again on
        // the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Publishes the playlist as the manager's current one before starting the save, because the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122814.PlaylistManager.action.SAVE", null, this,
                Audio122814_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122814_playlist.json");
        Audio122814_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    boolean active;

    final void updateSeekBar() {
        // Looked up on every call because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service plays this list. A -1 from getPosition or
            // getDuration shows 0:00, and while playing, progressUpdater is posted after one
            // second.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeCurrent(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call. The play and pause buttons follow the
                // service's playing flag.
                seekBar.setOnSeekBarChangeListener(new Audio122814SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Drives the blinking of the time label through the blink runnable. startTimeBlinking and
     * stopTimeBlinking start and stop it.
     */
    ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122814BlinkRunnable(this));

    /**
     * Posted on the seek bar one second after each updateSeekBar call while the service is
     * playing.
     */
    Runnable progressUpdater = new Audio122814ProgressUpdater(this);
}
