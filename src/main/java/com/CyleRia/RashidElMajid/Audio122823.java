/*
 * Hosts a playlist screen: it builds or loads a list of audio tracks, shows them with play, pause,
 * previous, next, shuffle and repeat controls, and drives a bound playback service by sending it
 * intents. onStart binds the playback and cache services and registers four broadcast receivers,
 * which call back into the package-visible fields and static helpers here. onStop saves an
 * expandable playlist, cancels the cache sync, unbinds both services and unregisters the
 * receivers. Shuffle and repeat modes live in named shared preferences and are read back through
 * getShuffleMode and getRepeatMode, which check the stored value before any fallback. Per-track
 * actions come from a context menu, and a three-dialog flow fetches and shows track metadata.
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

public class Audio122823 extends SherlockListActivity implements View.OnClickListener
{
  static boolean autoPlayEnabled = true;
  private static HomeUpHelper themeHelper = new HomeUpHelper();

  /** Theme ID used for the action bar. */
  int themeId = -1;

  /**
   * Cache sync task started by syncCache. A new call cancels the old task first, and onStop
   * cancels it and drops the reference.
   */
  private Audio122823CacheRefreshTask metadataTask;

  /**
   * The activity's playlist. It stays null until built in onCreate or delivered by the playlist
   * manager, so most users check it for null.
   */
  Playlist playlist;

  private ImageButton playButton;
  private ImageButton pauseButton;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageView backgroundImage;

  /** Preferred player type. */
  private PlayerType playerType = PlayerType.STREAM;
  /**
   * True when the resource arrays describe an expandable playlist. The playlist then comes
   * asynchronously from the manager service, is reloaded or re-expanded on restart and is saved on
   * stop.
   */
  private boolean playlistExpandable;

  /** Reused toast so that new messages replace older ones. */
  private Toast toast = null;

  /**
   * Every use checks this for null; onDestroy clears it without stopping playback.
   */
  AudioService audioService = null;
  private Audio122823$AudioServiceReceiver audioServiceReceiver;
  private Audio122823$SetRingtoneReceiver setRingtoneReceiver;
  private Audio122823$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio122823$AudioCacheServiceReceiver audioCacheServiceReceiver;
  AudioCacheService audioCacheService;
  /**
   * playTrack reads serviceConnected to decide whether it must bind. serviceStarted stops onStart
   * from binding twice, and onStop clears both flags after unbinding.
   */
  boolean serviceConnected = false;
  private boolean serviceStarted = false;
  private boolean retainingConfiguration;
  /**
   * List scroll state saved in onSaveInstanceState, read back in onRestoreInstanceState and
   * applied once in onResume.
   */
  private Parcelable listState;
  /**
   * Added to a row position to get a playlist index, and subtracted when a playlist index is
   * turned back into a row to select.
   */
  private int listOffset;
  /**
   * Last text given to setStatusText. The receivers compare it with the no-track string, and it is
   * saved so it survives recreation.
   */
  String statusText;

  /**
   * Blinks the current-time view while playback is paused; the blink runnable is given this
   * activity.
   */
  ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122823BlinkRunnable(this));

  /** Default behavior. */
  private boolean ringtoneEnabled = true;
  /**
   * Together with ringtoneEnabled these start true and are never reassigned in this class. Each
   * gates a context menu entry and its handler; shareMenuEnabled also decides whether the share
   * action stays in the options menu.
   */
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;

  // Options menu
  private MenuItem refreshItem;
  /**
   * Set when progress should show but the refresh menu item does not exist yet, so
   * onCreateOptionsMenu can show it later; it is also saved across recreation.
   */
  private boolean refreshInProgress;
  /**
   * Keeps the refresh item in the options menu; it is set only when the playlist is expandable.
   */
  private boolean needRefreshAction;
  /**
   * View inflated for the track info dialog (id 2) and filled in by onPrepareDialog.
   */
  private View trackInfoView;
  /**
   * Metadata task for the pending item; onDestroy cancels it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Saved and restored with the instance state and compared by differsFromLastHtml. Being
   * volatile, a write from another thread becomes visible to the UI thread.
   */
  volatile String lastHtml;
  /**
   * Guards the cache service binding: onStart binds while it is false, and onStop unbinds and
   * clears it when it is true.
   */
  boolean ready;
  /**
   * True while the track info dialog should show its contents. When it is restored as true,
   * onCreate loads the playlist with a maximum age of 0.
   */
  boolean showingTrackInfo;
  /**
   * Item whose info is being fetched. It is saved in the bundle so a recreated activity can resume
   * the fetch, and cleared when a result is posted and in onDestroy.
   */
  AudioItem pendingItem;
  /**
   * The track info fields are shown by onPrepareDialog for dialog 2; a null or empty value hides
   * the matching section.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the track info dialog. It is saved only while the dialog shows, so it
   * restores as 0 otherwise.
   */
  int trackInfoScrollY;
  /**
   * True only when the activity starts without saved state. bindListAdapter uses it once to decide
   * on autoplay and then clears it.
   */
  boolean firstLoad;
  TrackInfoTask pendingOperation;

  boolean blinkVisible = false;
  /**
   * Handler to scope all UI updates to UI thread.
   */
  private final Handler uiHandler = new Handler();

  private int lastRotation = -1;

  /** Connection to the playback service. */
  private ServiceConnection serviceConnection = new Audio122823PlaybackServiceConnection(this);

  /** Connection to the audio cache service. */
  private ServiceConnection cacheServiceConnection = new Audio122823CacheServiceConnection(this);

  /** Periodically refreshes the seek bar while playing. */
  Runnable seekBarUpdater = new Audio122823ProgressUpdateRunnable(this);

  static String formatTime(int time)
  {
    return TimeFormatter.format(time);
  }

  /**
   * Builds share text for one item and wraps it in the listening_to string. The item's title comes
   * first, then its year, album and artist in brackets, then its URI when the item allows sharing
   * it. Without a title, only the URI is used.
   */
  private String describeItem(AudioItem item)
  {
    // Example: title "Song", year "Y", no album and artist "A" give "Song (Y, A)". A space
    // and the URI follow when the item shares its URI. A null item formats an empty string.
    String desc = "";

    if (item != null)
    {
      desc = item.getTitle();
      if (desc != null && desc.length() > 0)
      {
        // The local named title holds the year. The bracket lists year, album and artist in that
        // order and skips empty ones, so an item with only album "B" and artist "A" gets " (B,
        // A)".
        String title = item.getYear();
        String album = item.getAlbum();
        String artist = item.getArtist();
        boolean haveTitle = title != null && title.length() > 0;
        boolean haveAlbum = album != null && album.length() > 0;
        boolean haveArtist = artist != null && artist.length() > 0;
        if (haveTitle || haveAlbum || haveArtist)
        {
          desc += " (";

          if (haveTitle)
          {
            desc += title;
            if (haveAlbum)
            {
              desc += ", " + album;
            }
            if (haveArtist)
            {
              desc += ", " + artist;
            }
          } else if (haveAlbum)
          {
            desc += album;
            if (haveArtist)
            {
              desc += ", " + artist;
            }
          } else if (haveArtist)
          {
            desc += artist;
          }

          desc += ")";
        }

        // The URI is appended only in the titled branch; the untitled branch already uses the URI
        // as its whole text.
        if (item.shouldShareUri())
        {
          if (desc.length() > 0)
          {
            desc += " ";
          }
          desc += item.getUri();
        }
      } else
      {
        // A null or empty URI becomes empty text here, and the share-URI flag is not checked on
        // this path.
        desc = item.getUri();
        if (desc == null || desc.length() <= 0)
        {
          desc = "";
        } else
        {
          desc = item.getUri();
        }
      }
    }

    // Every result, including the one for a null item, goes through the listening_to format
    // string.
    desc = getString(R.string.listening_to, desc);

    return desc;
  }

  /**
   * Sets the selected track as the indicated sound.
   * 
   * @param [in] index - the index of the item selected by the user
   * @param [in] type - the type of sound
   */
  private void setAsSound(int index, int type)
  {
    // Checks run in order: external storage mounted, playlist present, index valid, then item
    // type. Each failure shows a long toast and sends nothing to the service.
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state))
    {
      if (playlist != null)
      {
        AudioItem item = null;

        // An out-of-range index leaves item null, which is reported as a failure to read the
        // selected item.
        if (playlist.isValidIndex(index))
        {
          item = playlist.getItem(index);
        }

        if (item != null)
        {
          // Live streams cannot become a sound. The message names the sound type, so a type other
          // than alarm, notification or ringtone would throw in getSoundTypeName.
          if (item.getTrackType().isLiveStream())
          {
            CharSequence text = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
          } else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE)
          {
            int resId = R.string.unable_to_set_ringtone_on_wifi;
            Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
          } else
          {
            // The service gets the item, the playlist folder and the RingtoneManager type, and it
            // answers with the broadcasts that SetRingtoneReceiver listens for.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        } else
        {
          int resId = R.string.error_could_not_get_selected_item;
          Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        }
      } else
      {
        int resId = R.string.error_no_playlist;
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
      }
    } else
    {
      // Device has no external storage
      CharSequence text = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
      Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager service to load the saved playlist.
   * 
   * @param [in] maxAgeMS - the max acceptable age in ms
   */
  private void loadPlaylistIfStale(long maxAgeMS)
  {
    // Asks for the saved JSON file with a maximum age. Audio122823$PlaylistManagerReceiver takes
    // the result: it adopts a loaded playlist or falls back to expandPlaylist.
    Intent playlistManagerIntent = new Intent("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.action.LOAD", null,
        this, Audio122823_PlaylistManager.class);
    playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122823_playlist.json");
    playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
    startService(playlistManagerIntent);
  }

  /**
   * Installs the playlist adapter once and afterwards only swaps its playlist. It then restores
   * the saved scroll position and may start playback on the first load. A null list view makes the
   * call do nothing.
   */
  private void bindListAdapter(ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122823);
        setListAdapter(adapter);
      } else
      {
        // The cast relies on the existing adapter having been installed by the branch above as a
        // PlaylistAdapter.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }

      // Restore saved list position
      SharedPreferences sp = getPreferences(MODE_PRIVATE);
      if (sp != null)
      {
        // These values are written by saveListPosition; the defaults 0 and 0 put the first row at
        // the top.
        int listIndex = sp.getInt("listIndex", 0);
        int listTop = sp.getInt("listTop", 0);

        getListView().setSelectionFromTop(listIndex, listTop);
      }

      // Both the playlist and the bound service are needed. If either is missing, firstLoad stays
      // true and a later call gets another chance to autoplay.
      if (firstLoad && playlist != null && audioService != null)
      {
        Playlist audioServicePlaylist = audioService.getPlaylist();
        // For example, a stopped service that holds another screen's playlist gives isStopped true
        // and shouldAutoplay false, so track 0 starts.
        boolean shouldAutoplay = playlist.isSamePlaylist(audioServicePlaylist);
        // Autoplay if the service's autoplay setting is on, or if it is stopped and not already on
        // this one.
        if (audioService.isAutoPlayEnabled() || (audioService.isStopped() && !shouldAutoplay))
        {
          this.playTrack(0);
        }
        firstLoad = false;
      }
    }
  }

  /**
   * Static entry point that lets the playlist manager receiver rebind the list.
   */
  static void updateListAdapter(Audio122823 activity, ListView listView)
  {
    activity.bindListAdapter(listView);
  }

  /**
   * Fills the track info fields from the indicated item and stream metadata.
   */
  static void setTrackInfo(Audio122823 activity, AudioItem item, StreamMetadata data)
  {
    // Uses a reference comparison against the value empty() returns. Both branches read item, so
    // item must not be null.
    if (data != null && data != StreamMetadata.empty())
    {
      String lineSeparator = System.getProperty("line.separator");
      if (data.getSongTitle().length() > 0)
      {
        // A non-empty song title follows a blank line; item "Station" with song "Tune" gives
        // "Station", two line separators, then "Tune".
        activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + data.getSongTitle();
      } else
      {
        activity.trackInfoTitle = item.getTitle();
      }
      // Five lines: online or offline from a non-zero stream status, then current and unique
      // listeners, peak listeners, maximum listeners and bitrate, each formatted by a string
      // resource.
      activity.trackInfoShoutcast = new StringBuilder()
          .append(data.getStreamStatus() != 0 ? activity.getString(R.string.metadata_status_online)
              : activity.getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_current_listeners,
              Integer.valueOf(data.getCurrentListeners()), Integer.valueOf(data.getUniqueListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(data.getPeakListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(data.getMaxListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(data.getBitrate()))).toString();
    } else
    {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    // Artist, album and year are always blanked, so onPrepareDialog hides those sections; the
    // description comes from the item in both branches.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
  }

  /**
   * <p>
   * Updates the track info dialog with the indicated data on the UI thread.
   * </p>
   * 
   * @param item Item with data
   * @param data Data to populate dialog
   */
  private void updateTrackInfo(AudioItem item, StreamMetadata data)
  {
    // The task and pending item are cleared before the result is posted, so the fetch no longer
    // counts as pending by the time the dialog updates.
    trackInfoTask = null;
    pendingItem = null;

    if (uiHandler != null)
    {
      // This ensures that the following functions run on the UI thread
      uiHandler.post(new Audio122823TrackInfoRunnable(this, item, data));
    }
  }

  /**
   * <p>
   * Updates the indicator to show current shuffle status.
   * </p>
   * 
   * @param order order to use for playback
   */
  private void updateShuffleIndicator(PlayOrder order)
  {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

    if (indicator != null)
    {
      // Any order other than SHUFFLE shows the off icon.
      switch (order)
      {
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
   * <p>
   * Sets the play order for playback.
   * </p>
   * 
   * @param order order to use for playback
   * @param message message to display to user
   */
  private void setPlaylistMode(PlayOrder order, String message)
  {
    // Set the playback mode for this activity's playlist
    if (playlist != null)
    {
      // Choosing shuffle regenerates the order every time, even when shuffle was already on.
      playlist.setPlayOrder(order);

      if (order == PlayOrder.SHUFFLE)
      {
        playlist.shuffle();
      }
    }

    // Also change the mode for the service's playlist
    Playlist otherPlaylist = null;
    if (audioService != null)
    {
      otherPlaylist = audioService.getPlaylist();
    }

    if (otherPlaylist != null)
    {
      // The service's playlist can be a different object, so its order is set separately. A null
      // activity playlist also reshuffles the service's list.
      otherPlaylist.setPlayOrder(order);

      if (order == PlayOrder.SHUFFLE)
      {
        // Make sure that both playlists are using the same shuffle order. If
        // the objects are equal, we don't have to do anything because both
        // have the same order internally.
        if (playlist != null ? !otherPlaylist.equals(playlist) : true)
        {
          otherPlaylist.shuffle();
        }
      }
    }

    updateShuffleIndicator(order);

    // Remember the mode in shared preferences
    SharedPreferences sp = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
    if (sp != null)
    {
      SharedPreferences.Editor spe = sp.edit();
      if (spe != null)
      {
        spe.putString("PLAYLIST_MODE", order.name());
        spe.commit();
      }
    }

    // Menu callers pass null, so only a tap on the indicator shows a toast.
    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  /**
   * <p>
   * Updates the indicator to show current repeat status.
   * </p>
   * 
   * @param mode repeat mode to use for playback
   */
  private void updateRepeatIndicator(RepeatMode mode)
  {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

    if (indicator != null)
    {
      // Any mode outside the three known ones shows the off icon.
      switch (mode)
      {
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
   * <p>
   * Sets the repeat mode for playback.
   * </p>
   * 
   * @param mode repeat mode to use for playback
   * @param message message to display to user
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    // Repeat mode is set on the service itself, while play order is set on the service's playlist.
    if (audioService != null)
    {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null)
    {
      playlist.setRepeatMode(mode);
    }

    updateRepeatIndicator(mode);

    // Remember the mode in shared preferences
    SharedPreferences sp = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
    if (sp != null)
    {
      SharedPreferences.Editor spe = sp.edit();
      if (spe != null)
      {
        // Stored as the enum name under REPEAT_MODE and read back with valueOf, so the constant
        // names must stay stable.
        spe.putString("REPEAT_MODE", mode.name());
        spe.commit();
      }
    }

    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  /**
   * <p>
   * Updates UI appropriately for current play/pause state.
   * </p>
   * 
   * @param isPlaying flag indicating that playing started
   */
  private void updatePlayPauseButtons(boolean isPlaying)
  {
    // Pause is shown only when the caller reports playing and the service holds this playlist;
    // otherwise play is shown. Either button is looked up when its field is still null.
    boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null)
    {
      if (isPlayingPlaylist)
      {
        playButton.setVisibility(View.GONE);
      } else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      if (isPlayingPlaylist)
      {
        pauseButton.setVisibility(View.VISIBLE);
      } else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /** Debug logging switch. */
  static boolean shouldLogPlayback()
  {
    return true;
  }

  /** Starts the cache sync task, replacing a run still going. */
  void syncCache()
  {
    // The previous run is cancelled before a new one starts, so this field refers to at most one
    // task at a time; the new task gets this activity before execute.
    if (metadataTask != null)
    {
      metadataTask.cancel(true);
    }
    metadataTask = new Audio122823CacheRefreshTask();
    metadataTask.activity = this;
    metadataTask.execute();
  }

  /**
   * True only with a bound cache service, a non-empty URI and an existing file at the cache path
   * for that URI. It decides whether the delete entry is offered.
   */
  static boolean isTrackCached(Audio122823 activity, String uri)
  {
    return activity.audioCacheService != null && uri != null && uri.length() > 0
        && new File(activity.audioCacheService.getPath(uri)).exists();
  }

  /**
   * <p>
   * Returns true if the indicated HTML differs from the last HTML recorded.
   * </p>
   * 
   * @param html HTML to examine
   * @return true if the HTML has changed
   */
  private boolean differsFromLastHtml(String html)
  {
    // A null html never differs, and any non-null html differs from a null lastHtml.
    boolean differs = html != null && !html.equals(lastHtml);

    return differs;
  }

  /**
   * 
   * <p>
   * Plays the indicated playlist track.
   * </p>
   * 
   * @param [in] index - index of the track to play
   */
  void playTrack(int index)
  {
    if (playlist != null)
    {
      // The index is set on the playlist first, so the service receives a playlist that already
      // points at the chosen track.
      playlist.setCurrentIndex(index);
    }

    ListAdapter adapter = getListAdapter();
    // The list adapter must already be set, because the item is read through it.
    AudioItem item = (AudioItem) adapter.getItem(index);
    if (item != null)
    {
      // Start the playback service if necessary
      if (audioService != null)
      {
        // The service gets this playlist and has autoplay switched off before the explicit play
        // request is sent.
        audioService.setPlaylist(playlist);
        audioService.notifyPlaylistChanged();
        audioService.setAutoPlay(false);

        // The play action and the service class come from the bound service; TRACK_INDEX tells it
        // which entry to play.
        Intent intent = new Intent(audioService.getPlayAction(), null, Audio122823.this, audioService.getClass());
        intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", index);
        startService(intent);

        // clear any status text from a previous playback so it can be updated
        if (trackTitleView != null)
        {
          // Clearing the cached view makes updateSeekBar fetch the now-playing text from the
          // service again.
          trackTitleView = null;
        }

        // If the service is not yet connected, the same intent is used to bind; otherwise the seek
        // bar is refreshed at once.
        if (!serviceConnected)
        {
          serviceStarted = true;
          bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else
        {
          updateSeekBar();
        }
      }
    }
  }

  static void postTrackInfo(Audio122823 activity, AudioItem item, StreamMetadata data)
  {
    activity.updateTrackInfo(item, data);
  }

  /**
   * Hands the new playlist to the service, keeping the current track index in
   * step with the service's playlist.
   */
  static void syncServicePlaylist(Audio122823 activity, Playlist newPlaylist)
  {
    // At both call sites newPlaylist is activity.playlist. The identity check therefore compares
    // the service's playlist with the new one.
    if (activity.audioService != null && newPlaylist != null)
    {
      Playlist oldPlaylist = activity.audioService.getPlaylist();
      if (oldPlaylist != null)
      {
        Playlist.prepareComparison();
        // When it is the same object, no index is carried over and only the player state is copied.
        if (!oldPlaylist.equals(activity.playlist))
        {
          // A service busy with a different playlist is left alone: the early return skips
          // setPlaylist, so it keeps its own list.
          if (!oldPlaylist.isSamePlaylist(newPlaylist))
          {
            return;
          }
          // The service's index is kept while it still points at the service's current item.
          // Otherwise that item is looked up in the new playlist, first as an item and then by
          // URI; a reload that moved the track from index 2 to 5 yields 5.
          int index = oldPlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.isSameItem(oldPlaylist.getItem(index), activity.audioService.getCurrentItem()))
          {
            // get the current item so that we'll know
            // which index to give the new playlist
            AudioItem serviceItem = activity.audioService.getCurrentItem();
            if (serviceItem != null)
            {
              index = newPlaylist.indexOf(serviceItem);
              if (index == -1)
              {
                // try by URI instead
                index = newPlaylist.indexOfUri(serviceItem.getUri());
              }
            } else
            {
              index = -1;
            }
          }
          // An index of -1 or out of range leaves the new playlist's own index unchanged.
          if (newPlaylist.isValidIndex(index))
          {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The player state is copied whenever the service had a playlist, so the list rows match
        // what the service is doing.
        newPlaylist.setPlayerState(activity.audioService.getState());
      }
      // When the service had no playlist, the new one is simply handed over.
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.notifyPlaylistChanged();
    }
  }

  static void showPlayPause(Audio122823 activity, boolean isPlaying)
  {
    activity.updatePlayPauseButtons(isPlaying);
  }

  /**
   * 
   * <p>
   * Displays a toast for the indicated message. Does nothing if the indicated
   * message is null or empty.
   * </p>
   * 
   * @param [in] message - message to display as toast
   */
  private void showToast(String message)
  {
    if (message != null && message.length() > 0)
    {
      // A single Toast is reused, so a new message replaces the text of the one on screen instead
      // of queuing behind it.
      if (toast == null)
      {
        toast = Toast.makeText(Audio122823.this, "", Toast.LENGTH_SHORT);
      }

      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /** Debug logging switch. */
  static boolean shouldLogPosition()
  {
    return false;
  }

  static boolean isNewHtml(Audio122823 activity, String html)
  {
    return activity.differsFromLastHtml(html);
  }

  /**
   * Builds a human-readable description of the indicated sound type.
   * 
   * @param type (IN) type of sound (one of the constants from
   *          {@link RingtoneManager RingtoneManager})
   * @return human-readable description of the indicated sound type
   * @throws IllegalArgumentException the indicated type is invalid/unknown
   */
  private String getSoundTypeName(int type)
  {
    String name = null;

    // Only the three RingtoneManager types are accepted; callers must not pass any other value.
    switch (type)
    {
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

  /**
   * <p>
   * Displays the indicated total time for the current track.
   * </p>
   * 
   * @param totalTime total time for the current track
   */
  private void setTotalTime(String totalTime)
  {
    // Looked up on first use and kept afterwards.
    if (totalTimeView == null)
    {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }

    if (totalTimeView != null)
    {
      totalTimeView.setText(totalTime);
    }
  }

  /** Debug logging switch. */
  static boolean shouldLogStatusText()
  {
    return true;
  }

  static int resetTrackInfoScroll(Audio122823 activity)
  {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * <p>
   * Displays the indicated current playback time.
   * </p>
   * 
   * @param currentTime current playback time
   */
  final void setCurrentTime(String currentTime)
  {
    // Looked up on first use; onStop does not clear this view, while it does clear seekBar and
    // trackTitleView.
    if (currentTimeView == null)
    {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }

    if (currentTimeView != null)
    {
      currentTimeView.setText(currentTime);
    }
  }

  /** Debug logging switch. */
  static boolean shouldLogServiceEvents()
  {
    return false;
  }

  static AudioItem clearPendingItem(Audio122823 activity)
  {
    activity.pendingItem = null;
    return null;
  }

  /**
   * Asks the playlist manager service to expand the playlist.
   */
  final void expandPlaylist()
  {
    // Builds an empty expandable playlist and sends the manager the resource ids from which to
    // fill it. The result arrives as PLAYLIST_EXPANDED or as an error in the playlist manager
    // receiver.
    Intent playlistManagerIntent = new Intent("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio122823_PlaylistManager.class);
    // The builder gets the same id, modes and owner as the playlist built in onCreate, but no
    // setTracks; the track data reaches the manager only as resource array ids.
    Playlist expandable = new PlaylistBuilder(this).setId("Audio122823/playlist_580638_499528_122823")
        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName()).build();
    if (expandable != null)
    {
      // Registered as the manager's current playlist before the request starts, which is what the
      // receiver reads back through getCurrentPlaylist.
      Audio122823_PlaylistManager.setCurrentPlaylist(expandable);
      playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audio122823_track_files);
      playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audio122823_track_titles);
      playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audio122823_track_descriptions);
      playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio122823_track_types);
      playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122823_playlist.json");
      // The expanded result is saved to the same JSON file that loadPlaylistIfStale reads.
      playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(playlistManagerIntent);
      // Progress stays up until the receiver handles PLAYLIST_EXPANDED or an ERROR_EXPANDING
      // status.
      showRefreshProgress();
    } else
    {
      // If the builder yields null, the list is rebound with whatever playlist the activity
      // already has.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindListAdapter(getListView());
    }
  }

  /**
   * Displays the indicated status text in the track title view.
   */
  final void setStatusText(String text)
  {
    // The text is stored even when the view cannot be found, so it is still saved with the
    // instance state.
    statusText = text;
    if (trackTitleView == null)
    {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }

    if (trackTitleView != null)
    {
      trackTitleView.setText(text);
    }
  }

  /**
   * Returns the saved repeat mode, falling back to the playlist, the service
   * or OFF.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode mode = null;
    SharedPreferences sp = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
    if (sp != null)
    {
      // The stored name is read with OFF as the default. The fallbacks below therefore run only
      // when no preferences object is returned, and a stored name that is not a RepeatMode
      // constant throws.
      mode = RepeatMode.valueOf(sp.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    if (mode == null)
    {
      if (playlist != null)
      {
        mode = playlist.getRepeatMode();
      } else if (audioService != null)
      {
        mode = audioService.getRepeatMode();
      } else
      {
        mode = RepeatMode.OFF;
      }
    }

    return mode;
  }

  static TrackInfoTask clearTrackInfoTask(Audio122823 activity)
  {
    activity.trackInfoTask = null;
    return null;
  }

  /**
   * Returns the saved play order, falling back to the playlist, the service
   * or SEQUENTIAL.
   */
  final PlayOrder getShuffleMode()
  {
    PlayOrder order = null;
    SharedPreferences sp = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);
    if (sp != null)
    {
      // Like getRepeatMode, this defaults to SEQUENTIAL and reaches the playlist or service
      // fallback only without a preferences object.
      order = PlayOrder.valueOf(sp.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    if (order == null)
    {
      if (playlist != null)
      {
        order = playlist.getPlayOrder();
      } else if (audioService != null)
      {
        order = audioService.getPlayOrder();
      } else
      {
        order = PlayOrder.SEQUENTIAL;
      }
    }

    return order;
  }

  /**
   * Saves the list position and playlist state in the activity preferences.
   */
  private void saveListPosition()
  {
    int firstVisiblePosition = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    // The first visible row plus its top offset lets bindListAdapter restore the same pixel
    // position; an empty list saves a top of 0.
    int top = firstChild == null ? 0 : firstChild.getTop();
    // List position goes to this activity's own preferences, separate from the named file that
    // holds shuffle and repeat modes.
    SharedPreferences sp = getPreferences(MODE_PRIVATE);
    if (sp != null)
    {
      SharedPreferences.Editor spe = sp.edit();
      if (spe != null)
      {
        spe.putInt("listIndex", firstVisiblePosition);
        spe.putInt("listTop", top);
        if (playlist != null)
        {
          // The player state name and current index are saved along with the position.
          spe.putString("playerState", playlist.getPlayerState().name());
          spe.putInt("currentTrack", playlist.getCurrentIndex());
        }
        spe.commit();
      }
    }
  }

  /**
   * Returns true if the service is using this activity's playlist.
   */
  final boolean isPlayingPlaylist()
  {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  static void stopTimeBlink(Audio122823 activity)
  {
    // After stopping, the time view is forced visible whatever state the blink left it in.
    if (activity.timeBlinker != null && activity.currentTimeView != null)
    {
      activity.timeBlinker.stop();
      activity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns true unless the device reports that it has no phone radio.
   */
  private boolean isPhoneIdle()
  {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager also counts as true.
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Builds the intent used to share what is currently playing.
   */
  private Intent buildShareIntent()
  {
    String text = "";
    // A prepared service supplies the now-playing text, unless it equals the no-track string, plus
    // its current item's URI when that item allows sharing. This branch does not check whose
    // playlist the service is playing.
    if (audioService != null && audioService.isPrepared())
    {
      String nowPlaying = audioService.getNowPlayingText();
      if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
      {
        text = getString(R.string.listening_to, nowPlaying);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.shouldShareUri())
      {
        if (text.length() > 0)
        {
          text += " ";
        }
        text += item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1)
    {
      text = describeItem(playlist.getCurrentItem());
    }

    // When nothing produced text, the screen title is shared in the listening_to format.
    String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId))
        : text;
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);
    return intent;
  }

  /**
   * Shows the progress indicator in place of the refresh action, or defers it
   * until the action is available.
   */
  private void showRefreshProgress()
  {
    // Without a refresh item the request is only remembered, and onCreateOptionsMenu calls this
    // again once the item exists.
    if (refreshItem != null)
    {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    } else
    {
      refreshInProgress = true;
    }
  }

  static void resetSeekBar(Audio122823 activity)
  {
    // See if we need to reassociate the seek bar
    if (activity.seekBar == null)
    {
      activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    }
    if (activity.seekBar != null)
    {
      activity.seekBar.setProgress(0);
    }
    activity.setCurrentTime("0:00");
  }

  final void hideRefreshProgress()
  {
    if (refreshItem != null)
    {
      refreshItem.setActionView(null);
    }
    // The deferred flag is cleared too, so a later menu creation does not bring the progress back.
    refreshInProgress = false;
  }

  /**
   * Updates the seek bar, times and buttons from the playback service.
   */
  final void updateSeekBar()
  {
    // The seek bar is looked up on every call because onStop drops the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      // The bar is enabled only while the service plays this playlist; otherwise it is disabled
      // with its progress left as it was.
      if (audioService != null && isPlayingPlaylist())
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          // The maximum is the service's duration, so progress values from the service fit the
          // same scale.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null)
          {
            setStatusText(audioService.getNowPlayingText());
          }

          // A position or duration of -1 is shown as the start, with progress 0 and the zero time
          // text.
          int position = audioService.getPosition();
          if (position != -1)
          {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else
          {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }

          int duration = audioService.getDuration();
          if (duration != -1)
          {
            setTotalTime(TimeFormatter.format(duration));
          } else
          {
            setTotalTime("0:00");
          }

          if (audioService.isPlaying())
          {
            // While playing, seekBarUpdater is posted again to run 1000 ms later.
            seekBar.postDelayed(seekBarUpdater, 1000L);
          }
        } else
        {
          seekBar.setProgress(0);
        }

        // A new listener object is attached on every call.
        seekBar.setOnSeekBarChangeListener(new Audio122823SeekBarListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else
      {
        seekBar.setEnabled(false);
      }
    }
  }

  final void savePlaylist()
  {
    Intent playlistManagerIntent = new Intent("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.action.SAVE", null,
        Audio122823.this, Audio122823_PlaylistManager.class);
    // Only the file name travels in the intent; the playlist to save is set as the manager's
    // current playlist just below.
    playlistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122823_playlist.json");

    // Register this as the current playlist
    Audio122823_PlaylistManager.setCurrentPlaylist(playlist);

    startService(playlistManagerIntent);
  }

  static void startTimeBlink(Audio122823 activity)
  {
    if (activity.timeBlinker != null)
    {
      activity.timeBlinker.start();
    }
  }

  static void updateIndicators(Audio122823 activity)
  {
    activity.updateShuffleIndicator(activity.getShuffleMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  static void playFirstTrack(Audio122823 activity)
  {
    activity.playTrack(0);
  }

  static boolean clearFirstLoad(Audio122823 activity)
  {
    activity.firstLoad = false;
    return false;
  }

  static TrackInfoTask clearPendingOperation(Audio122823 activity)
  {
    activity.pendingOperation = null;
    return null;
  }

  @Override
  protected void onActivityResult(int arg0, int arg1, Intent arg2)
  {
    super.onActivityResult(arg0, arg1, arg2);
  }

  @Override
  public void onBackPressed()
  {

    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View target)
  {
    if (target != null)
    {

      switch (target.getId())
      {
      case R.id.play:
        // Play gives the service this playlist and resumes from the playlist's current index, or
        // from 0 when there is no playlist.
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.notifyPlaylistChanged();

          Intent i = new Intent(audioService.getPlayAction(), null, Audio122823.this, audioService.getClass());
          int index = (playlist != null ? playlist.getCurrentIndex() : 0);
          i.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", index);
          i.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
          startService(i);
        }
        break;

      case R.id.pause:
        if (audioService != null)
        {
          Intent i = new Intent(audioService.getPauseAction(), null, Audio122823.this, audioService.getClass());
          startService(i);
        }
        break;

      case R.id.stop:
        if (audioService != null)
        {
          Intent i = new Intent(audioService.getStopAction(), null, Audio122823.this, audioService.getClass());
          startService(i);
        }
        break;

      case R.id.prev:
        // While the service plays this list, previous and next go to the service. Otherwise they
        // only move the playlist's current index and redraw the rows, without starting playback.
        if (isPlayingPlaylist())
        {
          Intent i = new Intent(audioService.getPreviousAction(), null, Audio122823.this, audioService.getClass());
          startService(i);
        } else if (playlist != null)
        {
          /*
           * No audio playing yet -- just scroll through the list of tracks.
           */
          playlist.moveToPrevious();

          // Force the list to repaint
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        } else
        {
          int resId = R.string.error_no_playlist;
          Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.next:
        if (isPlayingPlaylist())
        {
          Intent i = new Intent(audioService.getNextAction(), null, Audio122823.this, audioService.getClass());
          startService(i);
        } else if (playlist != null)
        {
          /*
           * No audio playing yet -- just scroll through the list of tracks.
           */

          playlist.moveToNext(AdvanceMode.MANUAL);

          // Force the list to repaint
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        } else
        {
          int resId = R.string.error_no_playlist;
          Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.indicator_shuffle_box: // Order indicator
        // Toggles between sequential and shuffle based on the stored mode; SEQUENTIAL becomes
        // SHUFFLE and the shuffle-on toast shows.
        PlayOrder order = getShuffleMode();
        if (order == PlayOrder.SEQUENTIAL)
        {
          order = PlayOrder.SHUFFLE;
          setPlaylistMode(order, getString(R.string.audio_shuffle_is_on));
        } else
        {
          order = PlayOrder.SEQUENTIAL;
          setPlaylistMode(order, getString(R.string.audio_shuffle_is_off));
        }
        break;

      case R.id.indicator_repeat_box: // Repeat indicator
        RepeatMode mode = getRepeatMode();
        // Each tap moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
        switch (mode)
        {
        case OFF:
          mode = RepeatMode.ONE_TRACK;
          setRepeatMode(mode, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          mode = RepeatMode.ALL_TRACKS;
          setRepeatMode(mode, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          mode = RepeatMode.OFF;
          setRepeatMode(mode, getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
        break;
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean processed = false;
    // Item ids carry the row position and group ids the action, both set in onCreateContextMenu;
    // adding the offset turns the position into a playlist index.
    int trackIndex = item.getItemId();
    if (trackIndex != -1)
    {
      processed = true;

      trackIndex += listOffset;

      AudioItem selectedItem = null;
      Intent intent = null;

      int groupId = item.getGroupId();
      switch (groupId)
      {
      case 1: // Ringtone
        if (ringtoneEnabled)
        {
          // setAsSound does its own storage, playlist, index and item checks and shows a toast for
          // each failure.
          setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2: // Notification sound
        if (notificationSoundEnabled)
        {
          setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3: // Alarm sound
        if (alarmSoundEnabled)
        {
          setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4: // Share
        if (shareEnabled)
        {
          if (playlist != null)
          {
            selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null)
            {
              // Share uses the same describeItem text as the share action in the options menu,
              // with the screen title as the fallback.
              String html = describeItem(selectedItem);

              if (html.length() == 0)
              {
                html = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, html);
            } else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          } else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }

          if (intent != null)
          {
            startActivity(intent);
          }
        }
        break;

      case 6: // Track info
        if (playlist != null)
        {
          selectedItem = playlist.getItem(trackIndex);
          if (selectedItem != null)
          {
            selectedItem.getTrackType().isLiveStream();

            // Showing dialog 3 makes onPrepareDialog start the metadata fetch for this item.
            pendingItem = selectedItem;
            showDialog(3);
          }
        }
        break;
      // Cache and download differ only in the last downloadAudio argument and the AUTOPLAY extra.
      // With autoplay, the cache receiver plays the track once DOWNLOADED or ALREADY_IN_CACHE
      // arrives.
      case 11: // Cache
        if (playlist != null)
        {
          selectedItem = playlist.getItem(trackIndex);
          if (selectedItem != null)
          {
            if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
            {
              // Without a bound cache service, the same request goes out as a DOWNLOAD intent
              // carrying the URI.
              if (audioCacheService != null)
              {
                audioCacheService.downloadAudio(selectedItem.getUri(), false, true);
              } else
              {
                intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                    AudioCacheService.class);
                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", selectedItem.getUri());
                intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
        }
        break;
      case 12: // Download
        if (playlist != null)
        {
          selectedItem = playlist.getItem(trackIndex);
          if (selectedItem != null)
          {
            if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
            {
              if (audioCacheService != null)
              {
                audioCacheService.downloadAudio(selectedItem.getUri(), false, false);
              } else
              {
                intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                    AudioCacheService.class);
                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", selectedItem.getUri());
                intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
        }
        break;
      case 13: // Cancel caching
        if (playlist != null)
        {
          // Cancelling needs the bound cache service; without it nothing happens.
          if (audioCacheService != null)
          {
            selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null)
            {
              audioCacheService.cancelDownload(selectedItem.getUri());
            }
          }
        }
        break;
      // Groups 14 and 15 both play the track; onCreateContextMenu adds only 14.
      case 14: // Play
        playTrack(trackIndex);
        break;
      case 15: // Play
        playTrack(trackIndex);
        break;
      case 16: // Pause
        boolean playing = false;

        // Pause and stop act only when the service holds this playlist and the chosen row is its
        // current track, the same test that decides whether those entries are offered.
        if (audioService != null && playlist != null)
        {
          playing = playlist.isSamePlaylist(audioService.getPlaylist());
          if (playing)
          {
            playing = playlist.isCurrentIndex(trackIndex);
          }
        }

        if (playing)
        {
          // Found it! Command the service to pause
          audioService.notifyPlaylistChanged();
          audioService.setAutoPlay(false);

          Intent i = new Intent(audioService.getPauseAction(), null, Audio122823.this, audioService.getClass());
          startService(i);
        }
        break;
      case 17: // Stop
        boolean playingNow = false;

        if (audioService != null && playlist != null)
        {
          playingNow = playlist.isSamePlaylist(audioService.getPlaylist());
          if (playingNow)
          {
            playingNow = playlist.isCurrentIndex(trackIndex);
          }
        }

        if (playingNow)
        {
          // Found it! Command the service to stop
          audioService.notifyPlaylistChanged();
          audioService.setAutoPlay(false);

          Intent i = new Intent(audioService.getStopAction(), null, Audio122823.this, audioService.getClass());
          startService(i);
        }
        break;
      case 18: // Reset the saved position to the start
        // Start over seeks the service to 0 when this row is playing, and resets the cached
        // progress to 0 whenever the cache service is bound. The rows are redrawn only if one of
        // those happened.
        if (audioService != null && playlist != null)
        {
          boolean playPaused = playlist.isSamePlaylist(audioService.getPlaylist())
              && playlist.isCurrentIndex(trackIndex);
          boolean updated = false;

          if (playPaused)
          {
            audioService.notifyPlaylistChanged();
            audioService.setAutoPlay(false);
            audioService.seekTo(0);

            if (audioCacheService != null)
            {
              audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
            }

            updated = true;
          } else if (audioCacheService != null)
          {
            audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);

            updated = true;
          }

          if (updated)
          {
            // Invalidate the view from within the adapter
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19: // Delete
        if (playlist != null)
        {
          selectedItem = playlist.getItem(trackIndex);
          if (selectedItem != null)
          {
            // Deleting works through the bound service or a DELETE intent. The cache receiver also
            // listens for DELETED, redraws the rows and restarts the cache sync.
            if (audioCacheService != null)
            {
              audioCacheService.deleteAudio(selectedItem.getUri());
            } else
            {
              intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(),
                  AudioCacheService.class);
              intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", selectedItem.getUri());
              startService(intent);
            }
          }
        }
        break;
      default:
        // Any other group is passed on to the superclass.
        processed = false;
      }
    }

    if (!processed)
    {
      processed = super.onContextItemSelected(item);
    }
    return processed;
  }

  /**
   * Initializes UI and sets up the playlist.
   */
  @Override()
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null)
    {
      /*
       * Inflate the view stub for music controls.
       */
      stub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id given in their own layout.
      stub.setInflatedId(-1);
      View view = stub.inflate();

      if (view == null)
      {
        stub.setVisibility(View.GONE);
      } else
      {
        /*
         * Color the track title.
         */
        TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
        if (trackTitle != null)
        {
          try
          {
            // A parse failure is ignored and the title keeps its layout colour.
            trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e)
          {
          }
        }
      }
    }

    // Wire up the playback controls
    if (playButton == null)
    {
      // Every control that is found sends its clicks to onClick, which dispatches on the view id.
      playButton = (ImageButton) findViewById(R.id.play);
    }

    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }

    ImageButton ib = (ImageButton) findViewById(R.id.prev);
    if (ib != null)
    {
      ib.setOnClickListener(this);
    }

    ib = (ImageButton) findViewById(R.id.next);
    if (ib != null)
    {
      ib.setOnClickListener(this);
    }

    View view = findViewById(R.id.indicator_shuffle_box);
    if (view != null)
    {
      view.setOnClickListener(this);
    }

    view = findViewById(R.id.indicator_repeat_box);
    if (view != null)
    {
      view.setOnClickListener(this);
    }

    if (themeId == -1)
    {
      // The theme id is resolved once and reused by onStart and the share fallback.
      themeId = ActionBarHelper.getThemeId(this);
    }

    // Set up the action bar
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }

    ListView listView = (ListView) getListView();
    // The context menu on the list carries the per-track actions handled by onContextItemSelected.
    this.registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null)
    {
      ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122823_background_image);
    }

    /*
     * Restore UI state
     */
    boolean havePendingItem = false;
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

      lastHtml = savedInstanceState.getString("LastBad7Html");

      String unused = "got mLastBad7Html: " + lastHtml;

      pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // A pending fetch or an open info dialog needs fresh data, which sets the load maximum age
      // to 0 below.
      havePendingItem = pendingItem != null || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        // Restored text is pushed to the view at once.
        setStatusText(statusText);
      }

      refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // firstLoad is true only on a fresh start, never after recreation with saved state.
    firstLoad = savedInstanceState == null;

    // While the manager is already loading or expanding, no new request is sent and the receiver
    // will deliver the result. Expandability is recomputed only without saved state, because the
    // saved flag is used otherwise.
    if (Audio122823_PlaylistManager.isLoadingOrExpanding(this))
    {
      if (savedInstanceState == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio122823_track_types,
            R.array.Audio122823_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio122823_PlaylistManager.isExpanding(this))
      {
        // Progress is shown only for an expansion, not for a plain load.
        showRefreshProgress();
      }
    } else
    {
      // see if the advanced playlist is available
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio122823_track_types,
          R.array.Audio122823_track_files);
      // Expandable playlists arrive asynchronously from the manager. Others are built right here
      // from the four resource arrays with the stored modes and bound to the list at once.
      if (playlistExpandable)
      {
        needRefreshAction = true;

        // With pending track info the maximum age is 0; otherwise it is one day, 24 × 60 × 60 ×
        // 1000 = 86,400,000 ms.
        long maxAgeMS = showingTrackInfo || havePendingItem ? 0 : 24 * 60 * 60 * 1000;
        loadPlaylistIfStale(maxAgeMS);
      } else
      {
        // Set up the playlist using resource arrays
        playlist = new PlaylistBuilder(this).setId("Audio122823/playlist_580638_499528_122823")
            .setTracks(this, R.array.Audio122823_track_files, R.array.Audio122823_track_titles,
                R.array.Audio122823_track_descriptions, R.array.Audio122823_track_types)
            .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
            .setOwner(Audio122823.this.getClass().getName()).build();

        // Update the adapter behind the list
        bindListAdapter(listView);
      }
    }

    // Volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout topLayout = (LinearLayout) findViewById(R.id.contentLayout);
    LifecycleHelper.onCreate(this, topLayout);

    WindowHelper.setup(this);

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
    {
      lastRotation = display.getRotation();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
   * android.view.View, android.view.ContextMenu.ContextMenuInfo)
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Menu item ids hold the row position, not the playlist index; onContextItemSelected adds the
    // offset back. Entries are added only for a valid index in an existing playlist.
    int trackIndex = adapterMenuInfo.position + listOffset;

    // sanity check
    if (playlist != null && playlist.isValidIndex(trackIndex))
    {
      AudioItem audioItem = playlist.getItem(trackIndex);

      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      } else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry also needs isPhoneIdle, that is, a phone radio or no TelephonyManager.
      if (ringtoneEnabled && isPhoneIdle())
      {
        menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }

      if (notificationSoundEnabled)
      {
        menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }

      if (alarmSoundEnabled)
      {
        menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled)
      {
        menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
      }

      // Cache and save are offered only for cacheable items, and delete only when the cached file
      // exists.
      if (audioItem != null && audioItem.isCacheable())
      {
        menu.add(11, adapterMenuInfo.position, 0, R.string.audio_context_menu_cache_listen);
        menu.add(12, adapterMenuInfo.position, 0, R.string.audio_context_menu_cache_save);
        if (isTrackCached(this, audioItem.getUri()))
        {
          menu.add(19, adapterMenuInfo.position, 0, R.string.audio_context_menu_cache_delete);
        }
      }
      // Cancel download appears only while the cache service reports DOWNLOADING for this URI.
      if (audioItem != null && audioCacheService != null
          && audioCacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING)
      {
        menu.add(13, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
      }
      menu.add(14, adapterMenuInfo.position, 0, R.string.audio_context_menu_play);
      // Pause, stop and start over act only on the track the service plays from this list.
      if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
          && playlist.isCurrentIndex(trackIndex))
      {
        menu.add(16, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
        menu.add(17, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
        menu.add(18, adapterMenuInfo.position, 0, R.string.audio_context_menu_start_over);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // The framework creates each dialog once per id, and onPrepareDialog refills it on every show.
    // Id 2 keeps its inflated view in trackInfoView for that purpose.
    Dialog dialog = null;

    switch (id)
    {
    case 0: // About box
      dialog = AboutDialogFactory.createDialog(this);
      break;
    case 2: // Track info
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new LoadDialogClickListener(this))
          .setOnCancelListener(new LoadDialogCancelListener(this)).create();
      break;
    case 3: // Getting track info
      ProgressDialog dlg = new ProgressDialog(this);
      dialog = dlg;
      dlg.setMessage(getString(R.string.getting_track_info));
      dlg.setIndeterminate(true);
      // Dialog 3 is the progress shown while metadata loads; cancelling it goes to
      // LoadTaskCancelListener.
      dlg.setOnCancelListener(new LoadTaskCancelListener(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }

    return dialog;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu
   * (com.actionbarsherlock .view.Menu)
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // Remove the share item if sharing is disabled
    if (!shareMenuEnabled)
    {
      menu.removeItem(R.id.share);
    } else
    {
      MenuItem share = (MenuItem) menu.findItem(R.id.share);
      if (share != null)
      {
        // Get the menu item's action provider
        ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
        if (provider != null)
        {
          // Set up history interaction
          provider.setShareHistoryFileName("share_history.xml");

          // The share intent is built when the menu is created, so it reflects what was playing at
          // that moment.
          provider.setShareIntent(buildShareIntent());
        }
      }
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item stays only for an expandable playlist, and any progress request deferred
    // earlier is replayed now that the item exists.
    if (needRefreshAction)
    {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshInProgress)
      {
        showRefreshProgress();
      }
    } else
    {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any track info task and releases the background image.
   */
  @Override()
  protected void onDestroy()
  {
    LifecycleHelper.onDestroy(this);

    super.onDestroy();

    /*
     * Playback is not stopped when leaving the activity.
     */
    AudioService service = audioService;

    // A running info task is cancelled and forgotten together with the pending item.
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    pendingItem = null;

    // Disassociate!
    audioService = null;

    if (backgroundImage != null)
    {
      // Both drawables are cleared and the field is dropped so the background image is no longer
      // referenced.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.
   * widget.ListView, android.view.View, int, long)
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    int trackIndex = position + listOffset;
    // A tap plays the tapped track; a negative index is ignored.
    if (trackIndex >= 0)
    {
      playTrack(trackIndex);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Handles options menu selections.
   */
  @SuppressWarnings("deprecation")
  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
  {
    int itemId = item.getItemId();

    boolean eventProcessed = false;
    switch (itemId)
    {
    case R.id.stop:
      if (audioService != null)
      {
        Intent i = new Intent(audioService.getStopAction(), null, Audio122823.this, audioService.getClass());
        startService(i);
      }
      eventProcessed = true;
      break;

    case R.id.refresh:
      // The scroll position is saved first because the expansion rebinds the list, and
      // bindListAdapter restores from the saved values.
      saveListPosition();
      expandPlaylist();
      eventProcessed = true;
      break;

    case R.id.share:
    {
      Intent intent = buildShareIntent();
      startActivity(intent);
    }
      eventProcessed = true;
      break;

    // The shuffle entries leave eventProcessed false, so the item also reaches ActionBarHelper and
    // the superclass.
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlayOrder.SHUFFLE, null);
      break;

    case R.id.shuffle_mode_off:
      setPlaylistMode(PlayOrder.SEQUENTIAL, null);
      break;

    case R.id.repeat_mode_off:
      // The repeat entries act only when a playlist exists; without one the item falls through to
      // the other handlers.
      if (playlist != null)
      {
        RepeatMode mode = RepeatMode.OFF;
        setRepeatMode(mode, null);
        eventProcessed = true;
      }
      break;

    case R.id.repeat_mode_single:
      if (playlist != null)
      {
        RepeatMode mode = RepeatMode.ONE_TRACK;
        setRepeatMode(mode, null);
        eventProcessed = true;
      }
      break;

    case R.id.repeat_mode_all:
      if (playlist != null)
      {
        RepeatMode mode = RepeatMode.ALL_TRACKS;
        setRepeatMode(mode, null);
        eventProcessed = true;
      }
      break;

    case R.id.goto_current_track:
      if (playlist != null)
      {
        AudioService service = audioService;
        // Selects the service's current index minus the offset. When the service plays another
        // list or has no current track, a toast says so instead.
        if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1)
        {
          getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
          eventProcessed = true;
          break;
        }
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      eventProcessed = true;
      break;
    }

    // Short-circuit order: a handled item stops here, then ActionBarHelper gets a chance, then the
    // superclass.
    return eventProcessed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * Saves the list position.
   */
  @Override
  protected void onPause()
  {
    LifecycleHelper.onPause(this);
    super.onPause();
    // The position is saved on every pause, so bindListAdapter can restore it after a refresh or a
    // restart.
    saveListPosition();
    retainingConfiguration = false;
  }

  /**
   * <p>
   * Prepares dialog of indicated type: the track info dialog or the progress
   * dialog shown while track info is being loaded.
   * </p>
   * 
   * @param id ID associated with the particular dialog type
   * @param dialog instance of dialog to prepare for subsequent use
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    // Dialog 2 fills its sections from the trackInfo fields only when showingTrackInfo is set and
    // the view exists.
    if (id == 2)
    {
      // Skip meaningless display
      if (showingTrackInfo && trackInfoView != null)
      {
        // Title
        TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (tv != null)
        {
          // A null or empty title shows the no-title string instead.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0)
          {
            tv.setText(trackInfoTitle);
          } else
          {
            tv.setText(Audio122823.this.getString(R.string.track_has_no_title));
          }
        }

        // Artist (optional)
        View v = trackInfoView.findViewById(R.id.artist_heading);

        View line = trackInfoView.findViewById(R.id.artist_line);

        tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Artist, album, year, Shoutcast and description share one pattern: heading, divider and
        // text are shown together for a non-empty value and all hidden otherwise.
        if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if (v != null)
          {
            v.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(trackInfoArtist);
            tv.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (v != null)
          {
            v.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        // Album (optional)
        v = trackInfoView.findViewById(R.id.album_heading);

        line = trackInfoView.findViewById(R.id.album_line);
        tv = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if (v != null)
          {
            v.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(trackInfoAlbum);
            tv.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (v != null)
          {
            v.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        // Year (optional)
        v = trackInfoView.findViewById(R.id.year_heading);

        line = trackInfoView.findViewById(R.id.year_line);

        tv = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if (v != null)
          {
            v.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(trackInfoYear);
            tv.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (v != null)
          {
            v.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        // Shoutcast sub-header (optional)
        v = trackInfoView.findViewById(R.id.shoutcast_heading);

        line = trackInfoView.findViewById(R.id.shoutcast_line);

        tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if (v != null)
          {
            v.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(trackInfoShoutcast);
            tv.setVisibility(View.VISIBLE);
          }
        } else
        {
          if (v != null)
          {
            v.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        // Description (optional)
        v = trackInfoView.findViewById(R.id.description_heading);

        line = trackInfoView.findViewById(R.id.description_line);

        tv = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if (v != null)
          {
            v.setVisibility(View.VISIBLE);
          }
          if (line != null)
          {
            line.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(trackInfoDescription);
            tv.setVisibility(View.VISIBLE);

            // Scroll to the saved position once the dialog has been laid out.
            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
            {
              sv.post(new Audio122823ScrollToPositionRunnable(this, sv));
            }
          }
        } else
        {
          if (v != null)
          {
            v.setVisibility(View.GONE);
          }
          if (line != null)
          {
            line.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3)
    {
      // Dialog 3 starts the fetch for pendingItem on one of three paths: live stream, asset file
      // or other file.
      AudioItem itemForLoad = pendingItem;

      if (itemForLoad != null)
      {
        if (itemForLoad.getTrackType().isLiveStream())
        {
          // A live stream whose URI is null or equals lastHtml gets empty metadata at once instead
          // of a new fetch.
          if (!differsFromLastHtml(itemForLoad.getUri()))
          {
            updateTrackInfo(itemForLoad, StreamMetadata.empty());

          } else
          {
            // Save the item so that the cancel listener can check for it
            pendingItem = itemForLoad;

            Audio122823TrackLoadListener listener = new Audio122823TrackLoadListener(this, itemForLoad);

            // The listener gets the item, so the result can be matched to the item that was
            // requested.
            MetadataFetchTask task = new MetadataFetchTask(listener);
            trackInfoTask = task;

            task.execute(itemForLoad.getUri());
          }
        } else
        {
          /*
           * This is a file, so the info is queried differently.
           */

          // Save the item so that the cancel listener can check for it
          pendingItem = itemForLoad;

          Audio122823TrackInfoCallback callback = new Audio122823TrackInfoCallback(this, itemForLoad);

          if (itemForLoad.isAsset())
          {
            /*
             * Asset files are a special case.
             */
            AssetInfoTask task = new AssetInfoTask(callback);
            trackInfoTask = task;

            try
            {
              String filename = itemForLoad.getUri();
              // Asset paths get the playlist folder as a prefix when one is set; folder "audio"
              // and file "a.mp3" open "audio/a.mp3".
              String folder = playlist != null ? playlist.getFolder() : null;
              // Have to prepend the asset filenames with any asset directory
              // information
              if (folder != null && !"".equals(folder))
              {
                filename = folder + "/" + filename;
              }

              // openFd throws IOException for an asset it cannot open as a file descriptor, which
              // leads to the catch below.
              AssetFileDescriptor afd = getAssets().openFd(filename);

              task.execute(afd);
            } catch (IOException e)
            {
              // On failure the same clean-up as a cancel runs, and a runnable posted for the item
              // updates the UI on the UI thread.
              e.printStackTrace();

              // Off to a bad start, so do the same thing as in the cancel
              // listener
              trackInfoTask = null;
              pendingItem = null;
              if (uiHandler != null)
              {
                // This ensures that the following functions run on the UI
                // thread
                uiHandler.post(new TrackInfoRunnable4(this, itemForLoad));
              }
            }
          } else
          {
            // Non-asset files have their metadata read by URI in a background task.
            RemoteMetadataTask task = new RemoteMetadataTask(callback);
            trackInfoTask = task;

            task.execute(itemForLoad.getUri());
          }
        }
      } else
      {
        // With no pending item there is nothing to fetch, so an error runnable is posted instead.
        if (uiHandler != null)
        {
          // Post so that it runs after the current lifecycle callback.
          uiHandler.post(new Audio122823TrackInfoErrorRunnable(this));
        }
      }
    }
  }

  /**
   * <p>
   * Prepares the options menu to match the current shuffle and repeat modes.
   * </p>
   * 
   * @param menu menu to update based on current UI state
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Update shuffle mode
    MenuItem subItem = menu.findItem(R.id.shuffle_mode);
    if (subItem != null)
    {
      SubMenu subMenu = subItem.getSubMenu();
      if (subMenu != null)
      {
        PlayOrder order = getShuffleMode();

        // Any order other than SEQUENTIAL checks the shuffle-on entry.
        subItem = subMenu.findItem(order == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (subItem != null)
        {
          subItem.setChecked(true);
        }
      }
    }

    // Update repeat mode
    subItem = menu.findItem(R.id.repeat_mode);
    if (subItem != null)
    {
      SubMenu subMenu = subItem.getSubMenu();
      if (subMenu != null)
      {
        RepeatMode mode = getRepeatMode();

        int resId = 0;

        switch (mode)
        {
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
          // An unknown mode checks the off entry, as the indicator does.
          resId = R.id.repeat_mode_off;
          break;
        }

        subItem = subMenu.findItem(resId);
        if (subItem != null)
        {
          subItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * <p>
   * Called when activity is restarted after previously being stopped.
   * </p>
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    // Re-expand or reload an expandable playlist depending on its status.
    if (playlistExpandable)
    {
      // Only expandable playlists refresh on restart.
      LifecycleHelper.onRestart();

      // An expanded playlist is rebuilt by expanding again, and a saved one is reloaded if older
      // than one day (86,400,000 ms); other statuses do nothing here.
      PlaylistStatus status = Audio122823_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylistIfStale(24 * 60 * 60 * 1000);
      }

    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.actionbarsherlock.app.SherlockListActivity#onRestoreInstanceState
   * (android .os.Bundle)
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Held until onResume applies it once and clears it.
    listState = savedInstanceState.getParcelable("listState");
  }

  /**
   * Restores the list state saved earlier, if any.
   */
  @Override()
  protected void onResume()
  {
    super.onResume();
    // The saved state is applied once and then dropped, so later resumes keep the user's current
    // scroll.
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    LifecycleHelper.onResume(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onRetainNonConfigurationInstance()
   */
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    retainingConfiguration = true;
    return super.onRetainNonConfigurationInstance();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.actionbarsherlock.app.SherlockListActivity#onSaveInstanceState
   * (android.os.Bundle)
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);

    // The list state is also kept in the field, not only in the bundle.
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    // Save the item that we're currently getting info for, if any
    if (pendingItem != null)
    {
      savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
    }

    // Save the last HTML used for stream info
    savedInstanceState.putString("LastBad7Html", lastHtml);

    // Save the visibility of the track info dialog
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // Get the scrolling position, if the dialog is showing
    if (showingTrackInfo && trackInfoView != null)
    {
      // The scroll offset is saved only while the dialog shows; otherwise the key is absent and
      // restores as 0.
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null)
      {
        trackInfoScrollY = sv.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

    savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  /**
   * Binds to the audio service and registers the broadcast receivers.
   */
  @SuppressWarnings("deprecation")
  @Override()
  protected void onStart()
  {
    super.onStart();

    LifecycleHelper.onStart(this);

    ActionBar actionBar = getSupportActionBar();
    ActionBarHelper.updateTheme(actionBar, themeId);

    // Retrieve the preferred player type
    playerType = PodcastPreferences.getPlayerType(this);

    // serviceStarted keeps repeated starts from binding again before the connection is up.
    if (!serviceConnected && !serviceStarted)
    {
      serviceStarted = true;

      Intent serviceIntent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, Audio122823.this,
          AudioService.class);
      serviceIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);

      bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound unless ready is already set.
    if (!ready)
    {
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // Register for intents broadcast by the audio service

    if (audioServiceReceiver == null)
    {
      // Each receiver is created and registered only while its field is null. onStop unregisters
      // it and nulls the field, so every registration is paired with one unregistration.
      IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio122823$AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
      {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    // Receive broadcasts from the SetRingtone Service
    if (setRingtoneReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio122823$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null)
      {
        registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }

    // Receive broadcasts from the PlaylistManager Service
    if (playlistManagerReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter(
          "com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio122823$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

    // Receive broadcasts from the AudioCache Service
    if (audioCacheServiceReceiver == null)
    {
      IntentFilter intentFilter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
      intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
      // DELETED is also received, so the rows redraw and the cache sync restarts after a delete.
      intentFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      // This receiver takes no constructor argument, so its activity field is assigned before it
      // is registered.
      audioCacheServiceReceiver = new Audio122823$AudioCacheServiceReceiver();
      audioCacheServiceReceiver.activity = this;
      registerReceiver(audioCacheServiceReceiver, intentFilter);
    }

    // If the service is not bound yet, this leaves the seek bar disabled until a later update.
    updateSeekBar();
  }

  /**
   * Unregisters the receivers and unbinds from the audio service.
   */
  @Override()
  protected void onStop()
  {
    super.onStop();

    // An expandable playlist is saved unless the manager is already saving or expanding.
    if (playlistExpandable)
    {
      if (!Audio122823_PlaylistManager.isSavingOrExpanding(this))
      {
        // Save it!
        savePlaylist();
      }
    }

    // The cache sync task is cancelled so it does not keep running after the activity stops.
    if (metadataTask != null)
    {
      metadataTask.cancel(true);
      metadataTask = null;
    }

    // Unbinding also clears serviceStarted, so the next onStart binds again.
    if (serviceConnected)
    {
      unbindService(serviceConnection);
      serviceConnected = false;
      serviceStarted = false;
    }
    if (ready)
    {
      unbindService(cacheServiceConnection);
      ready = false;
    }

    // Unregister listening for intents broadcast by the audio service
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    // Unregisters listening for intents broadcast by the SetRingtone service
    if (setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }

    // Unregisters listening for intents broadcast by the PlaylistManager
    // service
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    if (audioCacheServiceReceiver != null)
    {
      unregisterReceiver(audioCacheServiceReceiver);
      audioCacheServiceReceiver = null;
    }

    // Only the title view and the seek bar are dropped here, so they are looked up again on the
    // next start.
    trackTitleView = null;
    seekBar = null;

    // Any visible refresh progress is removed, and the deferred request is cleared as well.
    hideRefreshProgress();
    LifecycleHelper.onStop(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onUserLeaveHint()
   */
  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }
}
