/*
 * One playlist screen. onCreate wires the controls and builds or requests the playlist. onStart
 * binds AudioService and AudioCacheService and registers receivers, which feed back through
 * package fields such as audioService, cacheService, playlist and seekBar. Clicks, row taps and
 * context-menu groups reach the service by intent or direct call; when the service is on another
 * list, only the local cursor moves. Track info goes through dialog 3, whose prepare step starts a
 * fetch for pendingItem and fills the info fields that dialog 2 shows. onPause and onStop save the
 * scroll position and the playlist and undo every binding.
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
 * Shows one playlist with transport controls. The activity binds to AudioService and registers
 * three broadcast receivers between onStart and onStop. The playlist is built straight from
 * resource arrays, or, when expandable, loaded and expanded through Audio122828_PlaylistManager.
 */
public class Audio122828 extends SherlockListActivity implements View.OnClickListener
{
    static boolean autoPlayEnabled = true;
    
    /**
     * Shared by all instances; used only for the home-as-up decision in onCreate.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();

    /**
     * Name of the shared preferences file that holds the PLAYLIST_MODE and REPEAT_MODE entries.
     * This is separate from getPreferences, which holds the list scroll position and player state.
     */
    static final String STATE_KEY = "com.CyleRia.RashidElMajid.AudioActivity";
    /**
     * -1 means the theme is not resolved yet; onCreate fills it in once and keeps it after that.
     */
    int themeId = -1;
    /**
     * Replaced from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set through the playback connection and nulled in onDestroy; almost every method checks it
     * for null before use.
     */
    AudioService audioService;
    /**
     * Looked up lazily. playTrack and onStop null it so the next lookup finds the current view,
     * and refreshControls sets the title only while it is null.
     */
    private TextView trackTitleView;
    /**
     * Package-visible for the receivers and runnables. onStop drops it, and refreshControls or
     * resetSeekBar find it again.
     */
    SeekBar seekBar;
    /**
     * The current-time view, found lazily by setCurrentTime; it is also the view that blinks while
     * paused.
     */
    TextView blinkView;
    private TextView timeTotalView;
    private Toast toast = null;
    /**
     * serviceBindRequested is set before bindService is called, so onStart and playTrack cannot
     * bind a second time while a connection is pending. onStop clears both flags when it unbinds.
     */
    boolean cacheReady;
    /**
     * Checked in onStart, playTrack and onStop; onStop clears it together with
     * serviceBindRequested when it unbinds.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * True only on a fresh create, not on recreation. The first updateListAdapter that sees a
     * playlist and a service may start track 0, and then clears this flag.
     */
    boolean needsSync;
    /**
     * These five flags are never changed in this class, so they stay true. Each one gates a
     * context-menu or action-bar entry and is checked again when the entry is chosen.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    boolean blinkVisible = false;
    /**
     * Built on the thread that creates the activity, so runnables posted from fetch listeners run
     * on that thread, the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Released in onDestroy so the loaded background image is not kept.
     */
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Held only from onRestoreInstanceState to the next onResume, which applies it once and clears
     * it.
     */
    private Parcelable listState;
    /**
     * Set through the cache connection and null while unbound. The context menu's cache actions
     * then use intents to AudioCacheService instead of direct calls.
     */
    AudioCacheService cacheService;
    private boolean retainingConfig;
    /**
     * Null until onCreateOptionsMenu runs, and always null when the refresh action is not wanted.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item is kept; saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays mark the playlist as expandable. The playlist is then loaded,
     * saved and refreshed through the manager service, not built in place.
     */
    private boolean playlistExpandable;
    /**
     * For an expandable playlist, this stays null until PlaylistManagerReceiver installs the
     * manager's playlist.
     */
    Playlist playlist;
    TrackInfoTask playlistWorker;
    /**
     * Added to adapter row positions to turn them into playlist indices.
     */
    private int listOffset;
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    /**
     * One connection object per instance, so bindService and unbindService get the same object,
     * which unbindService requires.
     */
    private ServiceConnection serviceConnection = new Audio122828PlaybackServiceConnection(this);
    private Audio122828$AudioServiceReceiver audioServiceReceiver;
    private Audio122828$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Same rule as serviceConnection, for the cache service binding.
     */
    private ServiceConnection cacheServiceConnection = new Audio122828CacheServiceConnection(this);
    private Audio122828$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio122828$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * The cache sync currently running. syncCache cancels and replaces it, and onStop cancels it
     * and drops it.
     */
    private CacheRefreshWorker metadataTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills it, and onSaveInstanceState reads
     * its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's text. It is saved in onSaveInstanceState, restored in
     * onCreate, and reset to 0 when new info is shown.
     */
    int scrollY;
    /* package */ ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122828BlinkRunnable(this));
    /**
     * Last title text, or null before any; saved under "StatusText".
     */
    String statusText;
    /* package */ Runnable seekUpdater = new Audio122828ProgressUpdateRunnable(this);
    /**
     * pendingItem and infoLoadTask describe the info fetch behind dialog 3. postMetadata clears
     * both, onDestroy cancels the task, and pendingItem is saved across recreation under
     * "GettingTrackInfo".
     */
    AudioItem pendingItem;
    TrackInfoTask infoLoadTask;
    /**
     * Declared volatile so a value written on one thread is seen by hasNewHtml on another. It is
     * kept across recreation under "LastBad7Html".
     */
    volatile String lastError;
    /* package */ boolean showingTrackInfo;
    /**
     * Filled by applyTrackInfo, shown by onPrepareDialog for dialog 2, and saved and restored with
     * the instance state.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;

    /**
     * Only forwards to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds "Title (album, year, genre) uri" and wraps it in R.string.listening_to. For example,
     * title "Song" with no album, year "1999" and genre "Pop" gives "Song (1999, Pop)". Empty
     * parts are left out along with their commas, and the parentheses appear only if at least one
     * part is present.
     */
    private String describeItem(AudioItem item)
    {
        String text = "";

        if (item != null)
        {
            // A null title fails the check below, so the else branch builds the text from the URI
            // alone.
            text = item.getTitle();
            if (text != null && text.length() > 0)
            {
                String album = item.getAlbum();
                String year = item.getYear();
                // The third part of the parentheses comes from getArtist.
                String genre = item.getArtist();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                boolean hasGenre = (genre != null && genre.length() > 0);

                // For example, album "A" and artist "B" with no year give "A (A, B)" after a title
                // of "A".
                if (hasAlbum || hasYear || hasGenre)
                {
                    text += " (";

                    if (hasAlbum)
                    {
                        text += album;
                        if (hasYear) text += ", " + year;
                        if (hasGenre) text += ", " + genre;
                    }
                    else if (hasYear)
                    {
                        text += year;
                        if (hasGenre) text += ", " + genre;
                    }
                    else if (hasGenre)
                    {
                        text += genre;
                    }

                    text += ")";
                }

                // The URI is added only after a title; without a title the branch below already
                // uses the URI on its own.
                if (item.shouldShareUri())
                {
                    if (text.length() > 0) text += " ";
                    text += item.getUri();
                }
            }
            else
            {
                // With no title and no URI the text is empty, so only the listening_to wrapper
                // remains. A null item gives the same result.
                String s = item.getUri();
                if (s != null && s.length() > 0) text = item.getUri();
                else text = "";
            }
            // end if - else
        }
        // end if

        return getString(R.string.listening_to, text);
    }

    /**
     * Checks run in this order: external storage is mounted, a playlist exists, the index is
     * valid, the track is not a live stream, and a phone is available (ringtone type only). Each
     * failure shows a long toast. On success the item, folder and type go to SetRingtoneService,
     * which answers through SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type)
    {
        // Every failure path ends in a toast and nothing is sent to the service, so at most one
        // SetRingtoneService request comes from each call.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                // An invalid index gives null and the could-not-get-selected-item toast, rather
                // than a call to getItem with that index.
                AudioItem seltected = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
                if (seltected != null)
                {
                    if (seltected.getTrackType().isLiveStream())
                    {
                        // ringtoneTypeName throws IllegalArgumentException for any type other than
                        // the three RingtoneManager constants.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Notification and alarm sounds may be set without telephony; only
                        // TYPE_RINGTONE needs a phone.
                        if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE)
                        {
                            // The AudioItem travels as an intent extra, and onCreate also reads it
                            // back with getParcelable.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", seltected);
                            intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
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
            // The toast names the sound type, so ringtoneTypeName runs here as well and has the
            // same limits on type.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON. The answer arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter triggers expandPlaylist.
     * The file name must match the one used in savePlaylist and expandPlaylist.
     */
    private void loadPlaylist(long maxFileAgeMilliSecs)
    {
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.action.LOAD", null, this, Audio122828_PlaylistManager.class);
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122828_playlist.json");
        // onCreate and onRestart pass 86400000 (24 hours) or 0 as the age limit, sent as a long
        // extra.
        intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAgeMilliSecs);
        startService(intent);
    }

    /**
     * The adapter is created once and later only given the new playlist. The scroll position saved
     * by savePlaybackState is then restored. On a fresh create, playback starts at track 0 only if
     * the service's autoplay setting is on, or it is stopped on a different playlist.
     */
    void updateListAdapter(ListView listView)
    {
        // A null view skips everything, including the scroll restore and the automatic start.
        if (listView != null)
        {
            // Update the adapter
            if (getListAdapter() == null)
            {
                // The first call creates the adapter with the current playlist and the row layout;
                // later calls reuse it.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122828));
            }
            else
            {
                // The adapter is always a PlaylistAdapter, because this class sets no other type.
                PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();
                if (audioAdapter != null) audioAdapter.setPlaylist(playlist);
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null)
            {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);

                // The defaults 0/0 put the list at the top when nothing was saved.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // end if

            // Now that we have a playlist and an adapter to show it, play it.
            if (needsSync && playlist != null && audioService != null)
            {
                // matches is computed before playTrack hands this playlist to the service, so it
                // reflects what the service held before.
                boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());

                // For example, with autoplay off and the service stopped on this same playlist,
                // nothing starts, yet needsSync is still cleared below.
                if (audioService.isAutoPlayEnabled() || (audioService.isStopped() && !matches))
                {
                    playTrack(0);
                }

                // Cleared even when no track was started, so the automatic start is tried at most
                // once per fresh create.
                needsSync = false;
            }
        }
    }

    /**
     * item must not be null, because both branches dereference it. Metadata counts as empty only
     * when it is the StreamMetadata.empty() instance itself, since the comparison is by reference.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            // Five lines follow when the song title is present: title, blank line, song, then the
            // shoutcast block built below. A nonzero stream status counts as online.
            String lineSeparator = System.getProperty("line.separator");
            // getSongTitle must not return null here, because length is called on it. For example,
            // item "Radio" and song "Tune" give "Radio", two line separators, then "Tune".
            if (metadata.getSongTitle().length() > 0)
            {
                // The stream's song title goes after the item title, separated by a blank line.
                infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else
            {
                infoTitle = item.getTitle();
            }

            // Five lines: online/offline status, current and unique listeners, peak listeners, max
            // listeners, and bitrate.
            infoShoutcast = new StringBuilder()
                .append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                .append(lineSeparator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                .toString();
        }
        else
        {
            infoTitle = item.getTitle();
            infoShoutcast = "";
        }

        // Artist, album and year are always cleared, so the info dialog hides those rows for this
        // path.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        infoDescription = item.getDescription();
    }

    /**
     * Clears the pending fetch before posting, so a later dialog 3 starts a new fetch. The result
     * is applied on the handler's thread.
     */
    void postMetadata(AudioItem audioItem, StreamMetadata metadata)
    {
        infoLoadTask = null;
        pendingItem = null;
        // The runnable holds its own item and metadata, so clearing the fields above does not lose
        // the result.
        if (handler != null) handler.post(new Audio122828TrackLoadedRunnable(this, audioItem, metadata));
    }

    private void updateShuffleIndicator(PlayOrder playlistMode)
    {
        // Looked up on every call; a layout without the indicator is skipped.
        ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleView != null)
        {
            switch (playlistMode)
            {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on both the local playlist and the service's playlist. The service's copy is
     * shuffled again only when there is no local playlist or it is not the local playlist
     * itself. The mode is then committed to preferences. The toast appears only for a non-empty
     * message, and the menu path passes null.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(playlistMode);
            // Only a switch to SHUFFLE reshuffles; SEQUENTIAL only changes the order setting.
            if (playlistMode == PlayOrder.SHUFFLE) playlist.shuffle();
        }

        Playlist audioServiceList = (audioService != null) ? audioService.getPlaylist() : null;
        if (audioServiceList != null)
        {
            audioServiceList.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE && (playlist != null ? !audioServiceList.equals(playlist) : true)) audioServiceList.shuffle();
        }

        updateShuffleIndicator(playlistMode);

        SharedPreferences settings = getSharedPreferences(STATE_KEY, MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes before it returns, and getPlaylistMode reads PLAYLIST_MODE from
                // this same file, so later reads see the new mode.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
        // Looked up on every call; any mode that is not listed shows the off icon.
        ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatView != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service and to the local playlist, updates the indicator, and
     * commits REPEAT_MODE. The toast appears only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        // The service gets the repeat mode directly, while setPlaylistMode sets play order on the
        // service's playlist.
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);

        updateRepeatIndicator(repeatMode);

        SharedPreferences settings = getSharedPreferences(STATE_KEY, MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when the argument is true and the
     * service is playing this activity's playlist.
     */
    void updatePlayPauseButtons(boolean isPlayingPlaylist)
    {
        boolean playing = (isPlayingPlaylist && isPlayingOurPlaylist());

        // Both buttons are cached after the first lookup and never looked up again.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            if (playing) playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (playing) pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /** Starts the cache sync task, replacing a run still going. */
    void syncCache()
    {
        if (metadataTask != null) metadataTask.cancel(true);
        metadataTask = new CacheRefreshWorker();
        // The activity is assigned before execute, because the task reads it as soon as it runs.
        metadataTask.activity = this;
        metadataTask.execute();
    }

    /**
     * False for a null or empty URI, when there is no cache service, or when no file exists at the
     * cache path.
     */
    boolean isCached(String uri)
    {
        // Checks the file system on each call, and the context menu calls it for every cacheable
        // row it opens.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * A null value is never treated as new.
     */
    boolean hasNewHtml(String html)
    {
        // For example, with lastError "x", "x" gives false and "y" gives true; with lastError
        // null, any non-null value gives true.
        return (html != null && !html.equals(lastError));
    }

    /**
     * The playlist's current index is set before the adapter item is looked up. The service
     * receives this playlist with autoplay off and a play intent carrying TRACK_INDEX.
     */
    void playTrack(int which)
    {
        if (playlist != null) playlist.setCurrentIndex(which);

        // getListAdapter is called without a null check, so playTrack needs the adapter to exist.
        AudioItem item = (AudioItem)getListAdapter().getItem(which);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            // updateListAdapter reads this same autoplay setting when it decides whether to start
            // track 0 on a fresh create.
            audioService.setAutoPlay(false);

            // The action and the class both come from the bound service, so the play intent goes
            // to the service object already in use.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", which);
            startService(intent);

            // Null out the title so refreshControls() will update it
            trackTitleView = null;

            // The request flag is raised before binding so onStart does not bind again.
            if (!serviceBound)
            {
                serviceBindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                // Already bound, so the seek bar, times and title are refreshed now instead of
                // after a connection.
                refreshControls();
            }
            // end if - else
        }
    }

    /**
     * Moves the service onto newPlaylist. When the service's playlist differs from the current one
     * but matches the new one, the current track is carried over. The service's index is used if
     * it still points at the playing item. Otherwise the item is looked up in newPlaylist, first
     * as an item and then by URI.
     */
    void syncPlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist audioServiceList = audioService.getPlaylist();
            if (audioServiceList != null)
            {
                // Called before the equals and isSamePlaylist comparisons below.
                Playlist.prepareComparison();

                // Compares with the playlist field, which PlaylistManagerReceiver has already set
                // to newPlaylist before calling this method.
                if (!audioServiceList.equals(playlist))
                {
                    // An unrelated new playlist leaves the service on its own playlist.
                    if (!audioServiceList.isSamePlaylist(newPlaylist)) return;

                    int trackIndex = audioServiceList.getCurrentIndex();
                    // For example, a service index of -1, or an index 4 that holds a different
                    // item than the one playing, sends the search to newPlaylist.
                    if (trackIndex == -1 || !AudioItem.isSameItem(audioServiceList.getItem(trackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                        }
                        else
                        {
                            trackIndex = -1;
                        }
                    }

                    // A track not found gives -1, and the index is then left untouched.
                    if (newPlaylist.isValidIndex(trackIndex)) newPlaylist.setCurrentIndex(trackIndex);
                }

                // The player state is copied even when no index was carried over, as long as the
                // early return was not taken.
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Reached when the service has no playlist or the early return was not taken; the
            // service then holds newPlaylist.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of the previous one.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            // Created once with empty text; the real text is set just below, so repeated calls
            // replace the text instead of stacking toasts.
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }

    private void setTimeTotal(String text)
    {
        // Cached after the first lookup, like the other control views.
        if (timeTotalView == null) timeTotalView = (TextView)findViewById(R.id.time_total);
        if (timeTotalView != null) timeTotalView.setText(text);
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType)
    {
        String ringtoneTypeName;

        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeName;
    }

    final void setCurrentTime(String text)
    {
        // Only the text is set here; visibility belongs to the blink, so the blink does not change
        // the text.
        if (blinkView == null) blinkView = (TextView)findViewById(R.id.time_current);
        if (blinkView != null) blinkView.setText(text);
    }

    /**
     * Builds a playlist shell carrying the current modes and hands it to the manager through
     * setCurrentPlaylist. The manager service then expands it from the resource arrays and saves
     * the JSON. PLAYLIST_EXPANDED later swaps the result in and hides the spinner shown here. The
     * name must match the one used in onCreate.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122828_PlaylistManager.class);
        // This local hides the field, so the activity's playlist is untouched until
        // PLAYLIST_EXPANDED installs the manager's result.
        Playlist playlist = new PlaylistBuilder(this).setId("Audio122828/playlist_580638_499528_122828")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (playlist != null)
        {
            Audio122828_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122828_track_files);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122828_track_titles);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122828_track_descriptions);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122828_track_types);
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122828_playlist.json");
            // Saving after the expand writes the JSON file that loadPlaylist reads on later
            // creates and restarts.
            intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgress();
        }
        else
        {
            // When no playlist could be built, the current list is shown as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            updateListAdapter(getListView());
        }
        // end if - else
    }

    /**
     * statusText is kept so it survives recreation and so receivers can compare it with the
     * no_track text.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(text);
    }

    /**
     * The stored value wins. Because the default is OFF, valueOf always gets a name when
     * preferences exist, so the playlist and service fallbacks apply only without preferences. A
     * stored name not in RepeatMode makes valueOf throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;

        SharedPreferences settings = getSharedPreferences(STATE_KEY, MODE_PRIVATE);
        if (settings != null) repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));

        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same rules as getRepeatMode, with SEQUENTIAL as the default. An unknown stored name makes
     * valueOf throw.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playlistMode = null;

        SharedPreferences settings = getSharedPreferences(STATE_KEY, MODE_PRIVATE);
        if (settings != null) playlistMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));

        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlayOrder();
            }
            else
            {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Saves the first visible row and its pixel offset; for example, row 12 scrolled 30 px up
     * saves listIndex 12 and listTop -30. updateListAdapter reads these back. playerState and
     * currentTrack are written only when a playlist exists.
     */
    private void savePlaybackState()
    {
        // The adapter row is saved without listOffset, matching what setSelectionFromTop expects
        // in updateListAdapter.
        int listIndex = getListView().getFirstVisiblePosition();
        View headView = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int listTop = (headView == null) ? 0 : headView.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    // getPlayerState must not be null here, because name is called on it.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // end if

                editor.commit();
            }
        }
        // end if
    }

    /**
     * True only when the service exists and is playing a playlist that matches this activity's.
     */
    final boolean isPlayingOurPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view has been found; otherwise stops the blink and leaves the
     * time visible.
     */
    void stopBlinking()
    {
        if (timeBlinker != null && blinkView != null)
        {
            timeBlinker.stop();
            blinkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE blocks ringtones.
     */
    private boolean hasPhoneService()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes, in order of preference, from: the service's now-playing text (unless it is
     * no_track) plus the URI when the item shows it; the playlist's current track; and finally the
     * activity title.
     */
    private Intent buildShareIntent()
    {
        String shareText = "";

        // An unprepared service falls through to the playlist branch, so the share text then
        // describes the playlist's current track.
        if (audioService != null && audioService.isPrepared())
        {
            String s = audioService.getNowPlayingText();
            if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track)))
            {
                shareText = getString(R.string.listening_to, s);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null)
            {
                if (audioItem.shouldShareUri())
                {
                    // For example, now-playing text "Song" with a shareable URI gives the
                    // listening_to text for "Song", a space, then the URI.
                    if (shareText.length() > 0) shareText += " ";
                    shareText += audioItem.getUri();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            shareText = describeItem(playlist.getCurrentItem());
        }
        // end if - else if

        if (shareText.length() == 0) shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * If the refresh item does not exist yet, the request is remembered. onCreateOptionsMenu
     * replays it, and the flag is also saved across recreation.
     */
    private void showProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    void resetSeekBar()
    {
        // Also used by the Stopped broadcast; the lookup covers the case where onStop dropped the
        // bar.
        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Clears the pending flag too, so the spinner does not come back when the menu is rebuilt.
     */
    final void hideProgress()
    {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * The seek bar is looked up again every time because onStop drops the reference. It is enabled
     * only while the service plays this playlist. A position of -1 shows 0:00. The title is set
     * only when trackTitleView is null, which is why playTrack clears it.
     */
    final void refreshControls()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingOurPlaylist())
            {
                seekBar.setEnabled(true);

                if (audioService.isPrepared())
                {
                    // The duration becomes the bar's maximum, so the progress from getPosition is
                    // in the same units.
                    int maxProgress = audioService.getDuration();
                    seekBar.setMax(maxProgress);
                    if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());

                    int currentPos = audioService.getPosition();
                    if (currentPos != -1)
                    {
                        seekBar.setProgress(currentPos);
                        setCurrentTime(TimeFormatter.format(currentPos));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // end if - else

                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1)
                    {
                        setTimeTotal(TimeFormatter.format(totalDuration));
                    }
                    else
                    {
                        setTimeTotal("0:00");
                    }
                    // end if - else

                    if (audioService.isPlaying())
                    {
                        // Update seek bar as music plays
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // end if - else

                seekBar.setOnSeekBarChangeListener(new Audio122828ProgressSeekListener(this));
                // A new seek listener is set on each refresh, replacing the old one. The buttons
                // follow isPlaying, and our-playlist is already true in this branch.
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                // With no service, or a service on another playlist, the bar stays visible but
                // cannot be dragged.
                seekBar.setEnabled(false);
            }
            // end if - else if
        }
        // end if
    }

    /**
     * The playlist must be handed over through setCurrentPlaylist before the service starts,
     * because the service saves whatever is current.
     */
    final void savePlaylist()
    {
        Intent saveIntent = new Intent("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.action.SAVE", null, this, Audio122828_PlaylistManager.class);
        saveIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122828_playlist.json");
        Audio122828_PlaylistManager.setCurrentPlaylist(playlist); // used for save
        startService(saveIntent);
    }

    void startBlinking()
    {
        if (timeBlinker != null) timeBlinker.start();
    }

    void updateModeIndicators()
    {
        // Both icons come from the stored preferences, which the two getters read first.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    public void onBackPressed()
    {
        // The helper runs before the superclass handles the back press.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the playlist's current index, or 0 without a playlist. Prev and next go through
     * the service only when it is playing this playlist; otherwise they move the local cursor and
     * redraw the list.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.play:
                    if (audioService != null)
                    {
                        // Play always gives this playlist to the service first, so pressing play
                        // moves a service that was on another list onto this one.
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();

                        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        playIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                        playIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                    }
                    // end if

                    break;
                case R.id.pause:
                    if (audioService != null) startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    break;
                case R.id.stop:
                    if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    break;
                case R.id.prev:
                    if (isPlayingOurPlaylist())
                    {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            // No intent is sent on this path, so nothing plays; only the local
                            // cursor moves and the rows are redrawn.
                            playlist.moveToPrevious();

                            BaseAdapter adapterView = (BaseAdapter)getListAdapter();
                            if (adapterView != null) adapterView.notifyDataSetChanged();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        // end if - else
                    }
                    // end if - else

                    break;
                case R.id.next:
                    if (isPlayingOurPlaylist())
                    {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    }
                    else
                    {
                        if (playlist != null)
                        {
                            playlist.moveToNext(AdvanceMode.MANUAL);

                            BaseAdapter adapterView = (BaseAdapter)getListAdapter();
                            if (adapterView != null) adapterView.notifyDataSetChanged();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        // end if - else
                    }
                    // end if - else

                    break;
                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL counts as shuffled, so the click turns
                    // shuffle off.
                    if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
                    {
                        setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else
                    {
                        setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    // end if - else if

                    break;
                // Each click advances the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF.
                case R.id.indicator_repeat_box:
                    // The cycle starts from the stored mode, so it continues across restarts.
                    RepeatMode repeat = getRepeatMode();

                    switch (repeat)
                    {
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

                    break;
                default:
                    break;
            }
            // end switch
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // Calling return true consumes the event.
        // Calling return super.onContextItemSelected(item) passes the event on to
        // the parent. Finally, calling break breaks out of the switch, which
        // returns true at its end.
        int position = item.getItemId();
        // Item ids hold the raw adapter row set in onCreateContextMenu; -1 goes straight to the
        // superclass.
        if (position != -1)
        {
            // For example, with listOffset 2, row 3 becomes playlist index 5.
            position += listOffset;
            switch (item.getGroupId())
            {
                case 1:
                    // Each ringtone group checks its enable flag again before acting.
                    if (ringtoneMenuEnabled) setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    if (notificationMenuEnabled) setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    if (alarmMenuEnabled) setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                case 4:
                    Intent shareIntent = null;
                    if (shareMenuEnabled)
                    {
                        if (playlist != null)
                        {
                            AudioItem selected = playlist.getItem(position);
                            if (selected != null)
                            {
                                String shareText = describeItem(selected);
                                if (shareText.length() == 0) shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
                        // end if - else if
                    }
                    // end if

                    if (shareIntent != null) startActivity(shareIntent);

                    break;
                case 6:
                    if (playlist != null)
                    {
                        AudioItem seltected = playlist.getItem(position);
                        if (seltected != null)
                        {
                            seltected.getTrackType().isLiveStream();
                            // onPrepareDialog for dialog 3 starts the fetch for pendingItem.
                            pendingItem = seltected;
                            showDialog(3);
                        }
                    }
                    // end if

                    break;
                // Download and then play. Live streams and items that cannot be cached are
                // skipped. The cache service is called directly when bound; otherwise it is
                // started with an intent.
                case 11:
                    if (playlist != null)
                    {
                        AudioItem seltected = playlist.getItem(position);
                        if (seltected != null && seltected.isCacheable() && !seltected.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.downloadAudio(seltected.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", seltected.getUri());
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            // end if - else if
                        }
                        // end if
                    }
                    // end if

                    break;
                // Download without autoplay; otherwise the same rules as group 11.
                case 12:
                    if (playlist != null)
                    {
                        AudioItem seltected = playlist.getItem(position);
                        if (seltected != null && seltected.isCacheable() && !seltected.getTrackType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.downloadAudio(seltected.getUri(), false, false);
                            }
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", seltected.getUri());
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                            // end if - else if
                        }
                        // end if
                    }
                    // end if

                    break;
                case 13:
                    // Stop caching
                    if (playlist != null && cacheService != null)
                    {
                        AudioItem seltected = playlist.getItem(position);
                        if (seltected != null) cacheService.cancelDownload(seltected.getUri());
                    }

                    break;
                // Groups 14 and 15 both play the chosen track; the menu built in
                // onCreateContextMenu adds only group 14.
                case 14:
                    // Play now
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause now
                    if (audioService != null && playlist != null)
                    {
                        // Pause acts only when this row is the service's current track on this
                        // playlist, the same test that decides whether the menu offers it.
                        boolean isPlayingTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (isPlayingTrack)
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);

                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                        // end if
                    }
                    // end if

                    break;
                case 17:
                    // Stop now
                    if (audioService != null && playlist != null)
                    {
                        boolean isPlayingTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                        if (isPlayingTrack)
                        {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);

                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                        // end if
                    }
                    // end if

                    break;
                // Restart from zero. The playing track also seeks to 0, and in both cases the
                // cache's saved progress for the URI is reset to 0. The list is redrawn only if
                // something changed.
                case 18:
                    boolean updated = false;
                    // Without a service nothing is reset, even the cache progress of a row that is
                    // not playing.
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean isPlayingTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
                            if (isPlayingTrack)
                            {
                                audioService.notifyPlaylistChanged();
                                audioService.setAutoPlay(false);

                                audioService.seekTo(0);
                                if (cacheService != null)
                                {
                                    cacheService.setProgress(playlist.getItemUri(position), 0);
                                }
                    
                                updated = true;
                            }
                            else if (cacheService != null)
                            {
                                // For example, a row that is not playing keeps the player where it
                                // is, but its saved cache progress goes back to 0 and the list is
                                // redrawn.
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                                updated = true;
                            }
                            // end if
                        }
                        // end if - else
                    }
                    // end if

                    if (updated)
                    {
                        BaseAdapter adapterView = (BaseAdapter)getListAdapter();
                        if (adapterView != null) adapterView.notifyDataSetChanged();
                    }

                    break;
                case 19:
                    // Clear cache
                    if (playlist != null)
                    {
                        AudioItem seltected = playlist.getItem(position);
                        if (seltected != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteAudio(seltected.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", seltected.getUri());
                                startService(intent);
                            }
                            // end if - else
                        }
                        // end if
                    }

                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // end switch

            return true;
        }
        // end if

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            // The controls layout is set at runtime and inflated in place of the stub.
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);

            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // If the colour cannot be parsed, the title keeps its default colour.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {}
                }
            }
        }

        // Control buttons
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        // Play and pause are looked up here and cached; prev, next and the two mode boxes are only
        // given this activity as click listener.
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);
        
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);

        View shuffleBox = (View)findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) shuffleBox.setOnClickListener(this);

        View repeatBox = (View)findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) repeatBox.setOnClickListener(this);
        
        // The theme is resolved once and kept across later calls.
        if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122828_background_image);

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastError = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastError;
            // The pending item is a Parcelable, the same value onSaveInstanceState stores when a
            // fetch is pending.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True while an info fetch was in progress or the info dialog was open before
            // recreation.
            gettingTrackInfo = (pendingItem != null) || showingTrackInfo;

            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Saved text is shown at once; a null text is left for the receivers to fill.
            if (statusText != null) setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // end if

        needsSync = (savedInstanceState == null);

        // If the manager is already loading or expanding, its broadcast will deliver the playlist,
        // so no second request is made.
        if (!Audio122828_PlaylistManager.isLoadingOrExpanding(this))
        {
            // isExpandable is decided from the track types and files arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio122828_track_types, R.array.Audio122828_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A saved playlist up to 86,400,000 ms (24 hours) old is accepted normally. 0 is
                // passed while track info is being fetched or shown.
                boolean trackUrisFresh = !showingTrackInfo && !gettingTrackInfo;

                loadPlaylist((trackUrisFresh) ? 86400000L : 0L);
            }
            else
            {
                // A playlist that is not expandable is built synchronously from the resource
                // arrays and shown at once.
                playlist = new PlaylistBuilder(this).setId("Audio122828/playlist_580638_499528_122828")
                    .setTracks(this,
                        R.array.Audio122828_track_files,
                        R.array.Audio122828_track_titles,
                        R.array.Audio122828_track_descriptions,
                        R.array.Audio122828_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

                // This path fills the adapter at once, so the automatic start can happen here if
                // the service is already connected.
                updateListAdapter(listView);
            }
            // end if - else
        }
        else
        {
            // Sets both flags together. This happens only on a fresh create; otherwise they come
            // from the saved state.
            if (savedInstanceState == null) needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio122828_track_types, R.array.Audio122828_track_files);
            // Shows the spinner again for an expansion that is still running.
            if (Audio122828_PlaylistManager.isExpanding(this)) showProgress();
        }
        // end if - else if

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Volume keys change the music stream while this screen is in front.
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        WindowHelper.setup(this);
        Display defaultDisplay = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) displayRotation = defaultDisplay.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    
        // Context menus are registered only for the list, so menuInfo is always an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // info.position is the raw adapter row. It is stored as the item id, and
        // onContextItemSelected adds the offset again.
        int position = info.position + listOffset;
    
        // With no playlist, or an invalid index, only the superclass's items are added.
        if (playlist != null)
        {
            if (playlist.isValidIndex(position))
            {
                AudioItem item = playlist.getItem(position);
                if (item != null)
                {
                    menu.setHeaderTitle(item.getTitle());
                    // Track info is offered only for a non-null item, and the ringtone entry only
                    // on devices with a phone.
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else
                {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // end if - else
    
                if (ringtoneMenuEnabled && hasPhoneService()) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                if (notificationMenuEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                if (alarmMenuEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                if (shareMenuEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                // Cache entries appear only for cacheable items; delete needs the file on disk,
                // and cancel needs a download in progress.
                if (item != null && item.isCacheable())
                {
                    menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
                    menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
                    if (isCached(item.getUri())) menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
                    if (cacheService != null && cacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING) menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                }
                // end if
                menu.add(14, info.position, 0, R.string.audio_context_menu_play);
                // Pause, stop and start over act only on the track the service plays from this list.
                if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                    menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
                }
            }
            // end if
        }
        // end if
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        // Dialog 0 is About, 2 is track info, and 3 is the progress dialog shown while info loads.
        // The inflated info view is kept for onPrepareDialog.
        switch (id)
        {
            case 0:
                dialog = AboutDialogFactory.createDialog(this);
                break;
            case 2:
                // A new view is inflated whenever dialog 2 is created, replacing the one
                // onPrepareDialog and onSaveInstanceState read.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio122828DialogClickListener(this))
                    .setOnCancelListener(new Audio122828DialogCancelListener(this))
                    .create();
                break;
            case 3:
                // Cancelling this dialog goes to a listener bound to this activity.
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new Audio122828CancelTaskDialogListener(this));

                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
         }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets the share intent as it is when the menu is created.
        if (shareActionEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
                // end if
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        // end if - else

        menuInflater.inflate(R.menu.default_options_menu, menu);
        // Refresh exists only for expandable playlists. A spinner requested before the menu
        // existed is started now.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) showProgress();
        }
        else
        {
            refreshMenuItem = null;
            // Removing the item keeps the refresh action off screens whose playlist cannot be
            // expanded.
            menu.removeItem(R.id.refresh);
        }
        // end if - else

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // The info fetch is cancelled and its references dropped, so no result is delivered to
        // this instance.
        if (infoLoadTask != null)
        {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }

        pendingItem = null;
        // Nulled so later callbacks on this instance, which check the field, do nothing with the
        // service.
        this.audioService = null;

        // The background drawables are released so the image is not held after the activity is
        // destroyed.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // With listOffset 0, tapping row 2 plays track 2.
        int playPosition = position + listOffset;
        // A negative index is ignored.
        if (playPosition >= 0) playTrack(playPosition);

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            case R.id.refresh:
                // Scroll state is saved before expanding, so updateListAdapter restores it once
                // PLAYLIST_EXPANDED arrives.
                savePlaybackState();
                expandPlaylist();

                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so the item is also passed to ActionBarHelper
            // and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            // The repeat items act only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                // end if

                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                // end if

                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                // end if

                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService audioService = this.audioService;
                    // The row is the service's index minus listOffset; for example, index 7 with
                    // offset 2 selects row 5.
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getPlaylist().getCurrentIndex() != -1)
                    {
                        getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
                        handled = true;
                        break;
                    }
                }

                // Reached when there is no playlist, or the service has no current track on it;
                // the break above skips this otherwise.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
            default:
                break;
        }
        // end switch

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        // The helper runs before the superclass pause.
        LifecycleHelper.onPause(this);
        super.onPause();

        // The scroll position is saved on every pause so updateListAdapter can restore it.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
        // Each section's heading, divider and text are hidden when its value is empty. The
        // description's scroll position is restored by a runnable posted after layout.
        case 2: // 2 is "Track info" dialog in this case
            // For example, after applyTrackInfo only title, shoutcast and description can show,
            // because it blanks artist, album and year.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null)
                {
                    // A null or empty title still fills the row, with a placeholder instead of
                    // hiding it.
                    if (infoTitle == null || infoTitle.length() <= 0)
                    {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                    else
                    {
                        titleView.setText(infoTitle);
                    }
                }
                // end if
                
                View headingView1 = (View)trackInfoView.findViewById(R.id.artist_heading);
                View artist_line1 = (View)trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist == null || infoArtist.length() <= 0)
                {
                    if (headingView1 != null) headingView1.setVisibility(View.GONE);
                    if (artist_line1 != null) artist_line1.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }
                else
                {
                    if (headingView1 != null) headingView1.setVisibility(View.VISIBLE);
                    if (artist_line1 != null) artist_line1.setVisibility(View.VISIBLE);

                    if (artistText != null)
                    {
                        artistText.setText(infoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                    // end if
                }
                // end if - else if

                View headingView2 = (View)trackInfoView.findViewById(R.id.album_heading);
                View artist_line2 = (View)trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum == null || infoAlbum.length() <= 0)
                {
                    if (headingView2 != null) headingView2.setVisibility(View.GONE);
                    if (artist_line2 != null) artist_line2.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }
                else
                {
                    if (headingView2 != null) headingView2.setVisibility(View.VISIBLE);
                    if (artist_line2 != null) artist_line2.setVisibility(View.VISIBLE);

                    if (albumText != null)
                    {
                        albumText.setText(infoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                    // end if
                }
                // end if - else if

                View headingView3 = (View)trackInfoView.findViewById(R.id.year_heading);
                View artist_line3 = (View)trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (infoYear == null || infoYear.length() <= 0)
                {
                    if (headingView3 != null) headingView3.setVisibility(View.GONE);
                    if (artist_line3 != null) artist_line3.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }
                else
                {
                    if (headingView3 != null) headingView3.setVisibility(View.VISIBLE);
                    if (artist_line3 != null) artist_line3.setVisibility(View.VISIBLE);

                    if (yearText != null)
                    {
                        yearText.setText(infoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                    // end if
                }
                // end if - else if

                View headingView4 = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                View artist_line4 = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast == null || infoShoutcast.length() <= 0)
                {
                    if (headingView4 != null) headingView4.setVisibility(View.GONE);
                    if (artist_line4 != null) artist_line4.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }
                else
                {
                    if (headingView4 != null) headingView4.setVisibility(View.VISIBLE);
                    if (artist_line4 != null) artist_line4.setVisibility(View.VISIBLE);

                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(infoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                    // end if
                }
                // end if - else if

                View headingView5 = (View)trackInfoView.findViewById(R.id.description_heading);
                View artist_line5 = (View)trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (infoDescription == null || infoDescription.length() <= 0)
                {
                    if (headingView5 != null) headingView5.setVisibility(View.GONE);
                    if (artist_line5 != null) artist_line5.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
                else
                {
                    if (headingView5 != null) headingView5.setVisibility(View.VISIBLE);
                    if (artist_line5 != null) artist_line5.setVisibility(View.VISIBLE);

                    if (descriptionText != null)
                    {
                        descriptionText.setText(infoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        View scrollViewView = (View)trackInfoView.findViewById(R.id.scrollview);
                        ScrollView scrollView = (ScrollView)scrollViewView;
                        if (scrollView != null) scrollView.post(new Audio122828ScrollToPositionRunnable(this, scrollView));
                    }
                    // end if
                }
                // end if - else if
            }
            // end if
            break;
        case 3: // 3 is "getting track info" dialog in this case
            // Live streams fetch metadata only when the URI differs from lastError;
            // otherwise empty metadata is posted at once. Assets are opened from folder/uri inside
            // the assets. Other items are fetched from the URI.
            if (pendingItem != null)
            {
                AudioItem audioItem = pendingItem;

                pendingItem = audioItem;
                if (audioItem.getTrackType().isLiveStream())
                {
                    // For example, if lastError already equals this URI, empty metadata is posted,
                    // and applyTrackInfo then shows only the item's title and description.
                    if (hasNewHtml(audioItem.getUri()))
                    {
                        Audio122828TrackLoadListener listener = new Audio122828TrackLoadListener(this, audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(listener);
                        infoLoadTask = task;
                        // infoLoadTask is set before execute, so cancelling dialog 3 or destroying
                        // the activity can reach the running task.
                        task.execute(audioItem.getUri());
                    }
                    else
                    {
                        postMetadata(audioItem, StreamMetadata.empty());
                    }
                    
                    // end if - else
                }
                else
                {
                    Audio122828TrackInfoCallback taskListener = new Audio122828TrackInfoCallback(this, audioItem);
                    
                    if (audioItem.isAsset())
                    {
                        AssetInfoTask task = new AssetInfoTask(taskListener);
                        infoLoadTask = task;
                        try
                        {
                            String filePath = audioItem.getUri();

                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // With folder "music" and URI "a.mp3", the asset path becomes
                            // "music/a.mp3"; a null or empty folder leaves the URI as it is.
                            if (folder != null && !"".equals(folder)) filePath = folder + "/" + filePath;

                            task.execute(getAssets().openFd(filePath));
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            // When the asset cannot be opened, the fetch state is cleared and a
                            // runnable still posts the item's basic info.
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) handler.post(new Audio122828TrackInfoRunnable(this, audioItem));
                        }
                    }
                    else
                    {
                        RemoteMetadataTask task = new RemoteMetadataTask(taskListener);
                        infoLoadTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
                // end if - else
            }
            else
            {
                // With no pending item, an error runnable is posted instead.
                if (handler != null) handler.post(new ShowTrackInfoErrorRunnable(this));
            }
            // end if - else
            break;
        default:
            break;
        }
        // end switch
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Checks the submenu entries that match the stored shuffle and repeat modes.
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null)
        {
            SubMenu shuffleSubMenu = shuffleMode.getSubMenu();
            if (shuffleSubMenu != null)
            {
                // Any mode other than SEQUENTIAL checks the shuffle-on entry.
                PlayOrder playlistMode = getPlaylistMode();
                MenuItem item = shuffleSubMenu.findItem((playlistMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) item.setChecked(true);
            }
            // end if
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null)
        {
            SubMenu repeatSubMenu = repeatMode.getSubMenu();
            if (repeatSubMenu != null)
            {
                int id;
                RepeatMode repeat = getRepeatMode();

                switch (repeat)
                {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                MenuItem item = repeatSubMenu.findItem(id);
                if (item != null) item.setChecked(true);
            }
            // end if
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed. An expanded but unsaved playlist is expanded
        // again, and a saved one is loaded if under 24 hours old.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            // Any other status leaves the current playlist as it is.
            PlaylistStatus status = Audio122828_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Called only when there is saved state, so the bundle here is never null.
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is applied once in onResume and then cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            // Applied after the adapter may have been set in onCreate, then dropped so the next
            // resume does not apply it again.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Set during a configuration change and reset in onPause.
        retainingConfig = true;
        // Returns whatever the superclass gives; this class keeps no object of its own across the
        // change.
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state is saved from the live view every time, in the field and in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // These keys must match the ones onCreate reads.
        if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
        // lastError is saved even when null, and onCreate then restores null.
        outState.putString("LastBad7Html", lastError);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the info dialog is showing; otherwise onCreate
        // falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The live offset replaces the field, so the saved value is where the user left
                // the text.
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        // end if

        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // The player type is read from preferences on every start, before the service is bound.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds once; a bind already requested or completed is not repeated.
        if (!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // end if
        if (!cacheReady) bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered only after onStop has cleared it, so a repeated
        // onStart never registers one twice.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio122828$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }
        // end if

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio122828$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) registerReceiver(setRingtoneReceiver, filter);
        }
        // end if

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.ERROR");
            
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio122828$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) registerReceiver(playlistManagerReceiver, filter);
        }
        // end if

        if (audioCacheServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor argument, so its activity field is set before it is
            // registered.
            audioCacheServiceReceiver = new Audio122828$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        // end if

        refreshControls();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio122828_PlaylistManager.isSavingOrExpanding(this))
        {
            // Saving here means the next create or restart can load the file instead of expanding
            // again.
            savePlaylist();
        }
        // end if

        if (metadataTask != null)
        {
            // Cancelling means a sync that is still running does not redraw the list after the
            // stop.
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // end if

        if (serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        // end if
        if (cacheReady)
        {
            // cacheReady doubles as the bound flag for the cache service, so onStart binds again
            // after this.
            unbindService(cacheServiceConnection);
            cacheReady = false;
        }
        // end if

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        // end if

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        // end if

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // end if

        if (audioCacheServiceReceiver != null)
        {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // end if

        trackTitleView = null;
        // Dropped view references are found again on the next start by refreshControls and
        // setTrackTitle.
        seekBar = null;
        // The pending flag is cleared too, so a spinner is not brought back when the menu is
        // rebuilt after the stop.
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

}
