/*
 * Shows a playlist of tracks in a list and drives a bound AudioService by sending it intents for
 * play, pause, stop, next and previous. The playlist is either built directly from resource arrays
 * or loaded and expanded through Audio122824_PlaylistManager, whose replies arrive as broadcasts.
 * An AudioCacheService binding handles per-track download and delete. Four receivers are
 * registered in onStart and unregistered in onStop, and they update the controls, seek bar and
 * list as the services report. Shuffle and repeat modes persist in shared preferences and are read
 * back whenever a playlist is built. Track details for the info dialog are fetched by background
 * tasks and posted back to the UI thread.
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

public class Audio122824 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * Ids for showDialog; onCreateDialog builds the dialog for each and onPrepareDialog fills the
   * load dialog and starts the track info fetch.
   */
  private static final int DIALOG_ABOUT_ID = 0;
  private static final int DIALOG_LOAD_ID = 2;
  private static final int DIALOG_GET_TRACK_INFO_ID = 3;
  /**
   * The same extra key the service receiver reads from state broadcasts.
   */
  private static final String PLAYER_TYPE_KEY = "com.CyleRia.RashidElMajid.extra.PLAYER_TYPE";
  /**
   * Extra that carries the playlist index the service should play.
   */
  private static final String TRACK_INDEX_KEY = "com.CyleRia.RashidElMajid.extra.TRACK_INDEX";
  static boolean autoPlayEnabled = true;
  /**
   * Consulted in onCreate to decide whether the action bar shows home as up.
   */
  private static HomeUpHelper themeResolver = new HomeUpHelper();
  
  private static final String SHARE_HISTORY_FILE = "share_history.xml";
  /**
   * Context menu group ids: the group picks the action, while the item id carries the list
   * position, and onContextItemSelected switches on the group.
   */
  private static final int MENU_ITEM_RINGTONE = 1;
  private static final int MENU_ITEM_NOTIFICATION_SOUND = 2;
  private static final int MENU_ITEM_ALARM_SOUND = 3;
  private static final int MENU_ITEM_SHARE = 4;
  private static final int MENU_ITEM_TRACK_INFO = 6;
  private static final int MENU_ITEM_CACHE_QUEUE = 11;
  private static final int MENU_ITEM_CACHE_DOWNLOAD = 12;
  private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
  private static final int MENU_ITEM_PLAY = 14;
  private static final int MENU_ITEM_PLAY_ALL = 15;
  private static final int MENU_ITEM_PAUSE = 16;
  private static final int MENU_ITEM_STOP = 17;
  private static final int MENU_ITEM_MARK_AS_PLAYED = 18;
  private static final int MENU_ITEM_DELETE_CACHED_FILE = 19;

  /**
   * Overwritten from preferences in each onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;
  /**
   * Read by onStart and playTrack to decide whether to bind; onStop unbinds and clears it.
   */
  boolean serviceBound = false;
  /**
   * Set before each bindService call so that onStart and playTrack do not bind again while a bind
   * is pending; cleared in onStop.
   */
  private boolean startRequested = false;
  /**
   * Flags that gate both adding the matching context menu entries and acting on them.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean pendingRestore = false;
  private final Handler uiHandler = new Handler();


  AudioService audioService;
  /**
   * Connection objects kept as fields because the same instance must be passed to unbindService in
   * onStop.
   */
  private ServiceConnection audioConnection = new AudioServiceConnection3(this);
  AudioCacheService audioCacheService;
  private ServiceConnection cacheServiceConnection = new Audio122824CacheServiceConnection(this);
  private Audio122824$PlaylistManagerReceiver playlistManagerReceiver;


  /**
   * At most one cache sync task runs: syncCache cancels the previous one and onStop cancels it as
   * well.
   */
  private Audio122824CacheRefreshTask metadataFetchTask;
  private Audio122824$SetRingtoneReceiver setRingtoneReceiver;
  private boolean playlistExpandable;
  /**
   * List scroll state from onRestoreInstanceState, applied and cleared in the next onResume.
   */
  private Parcelable listState;
  /**
   * Null until the options menu is built or when the refresh item is removed; showRefreshProgress
   * then records progressPending instead.
   */
  private MenuItem refreshMenuItem;
  /**
   * Set when the refresh spinner was requested before the menu existed; onCreateOptionsMenu shows
   * it then.
   */
  private boolean progressPending;
  /**
   * Decides whether the refresh item stays in the options menu; true when the playlist can be
   * expanded.
   */
  private boolean needRefreshAction;
  /**
   * True only on a fresh launch; updateList uses it once to auto-start playback and then clears
   * it.
   */
  boolean restoreListPending;
  private boolean retainingInstance;

  /**
   * Bundle keys for onSaveInstanceState; onCreate reads the same keys back.
   */
  private static final String LIST_STATE_KEY = "listState";
  private static final String GETTING_TRACK_INFO_STATE_KEY = "GettingTrackInfo";
  private static final String LAST_BAD_HTML_STATE_KEY = "LastBad7Html";
  private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
  private static final String TRACK_INFO_SCROLL_KEY = "TrackInfoScrollY";
  private static final String PROGRESS_PENDING_KEY = "StartProgressWhenActionReady";
  private static final String NEED_REFRESH_KEY = "NeedRefreshAction";
  private static final String IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
  private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
  private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
  private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
  private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
  private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
  private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
  /**
   * File name the playlist manager loads from and saves to.
   */
  private static final String PLAYLIST_FILENAME = "Audio122824_playlist.json";
  private static final String STATUS_TEXT = "StatusText";

  /**
   * Blinks the elapsed time while paused; the receivers start and stop it.
   */
  ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122824BlinkRunnable(this));
  private TextView trackTitleView;
  TextView timeCurrentView;
  private TextView timeTotalView;
  SeekBar seekBar;
  /**
   * Posted by updateSeekBar one second later while the service is playing.
   */
  Runnable positionUpdater = new Audio122824ProgressUpdateRunnable(this);
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View trackInfoView;
  private int lastRotation = -1;
  /**
   * Scroll offset of the track info dialog, saved with the instance state and restored when the
   * description is shown.
   */
  int trackInfoScrollY;
  private ImageView backgroundImage;
  /**
   * -1 means the theme has not been resolved yet; onCreate looks it up once.
   */
  int themeIndex = -1;
  /**
   * Texts for the track info dialog, filled by setTrackInfo, shown by onPrepareDialog and saved
   * across configuration changes.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Restored in onCreate; when true, onPrepareDialog fills the dialog and onSaveInstanceState
   * records its scroll position.
   */
  boolean showingTrackInfo;
  /**
   * URL for which hasNewHtml returns false, so no stream metadata fetch is started for it;
   * volatile because it can be set from outside the UI thread.
   */
  volatile String lastBadHtml;
  /**
   * Added to list positions to get playlist indices, and subtracted when selecting a playlist
   * index in the list.
   */
  private int listOffset;
  /**
   * Track whose details are being fetched; saved with the instance state so onCreate can tell a
   * fetch was under way.
   */
  AudioItem pendingTrackInfoItem;
  Playlist playlist;
  TrackInfoTask radioLoadTask;
  /**
   * Last text passed to setTrackTitle, kept even when the title view is missing so it survives a
   * restart.
   */
  String statusText;
  TrackInfoTask trackInfoLoadTask;
  /**
   * Guards the cache service bind in onStart and the unbind in onStop.
   */
  boolean serviceStarted; 
  private Audio122824$AudioServiceReceiver audioServiceReceiver;
  private Audio122824$AudioCacheServiceReceiver audioCacheServiceReceiver;



  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
        super.onActivityResult(requestCode, resultCode, intent);
  }


  public void onBackPressed()
  {
    
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * The item id is the list position (-1 when there is none) and is shifted by listOffset into a
   * playlist index; the group id selects the action. Handled actions return true, and unknown
   * groups go to the superclass. Example: position 3 with an offset of 0 acts on playlist index 3.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    int index = item.getItemId();
    boolean result;
    if (index != -1)
    {
      index += listOffset;

      switch (item.getGroupId())
      {
	case MENU_ITEM_RINGTONE:
	{
	  if (ringtoneEnabled)
	  {
	    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	  }

	  break;
	}

	case MENU_ITEM_NOTIFICATION_SOUND:
	{
	  if (notificationEnabled)
	  {
	    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	  }

	  break;
	}

	case MENU_ITEM_ALARM_SOUND:
	{
	  if (alarmEnabled)
	  {
	    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	  }

	  break;
	}

	// Shares a text built by formatNowPlaying for the chosen track, with a toast instead when the
	// playlist or the item is missing.
	case MENU_ITEM_SHARE:
	{
	  if (shareEnabled)
	  {
	    Intent shareIntent = null;

	    if (playlist != null)
	    {
	      AudioItem item2 = playlist.getItem(index);

	      if (item2 != null)
	      {
		String text = formatNowPlaying(item2);
		
		if (text.length() == 0)
		{
		  text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		
	        shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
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

	    if (shareIntent != null)
	    {
	      startActivity(shareIntent);
	    }
	  }

	  break;
	}

	case MENU_ITEM_TRACK_INFO:
	{
	  if (playlist != null)
	  {
	    AudioItem item2 = playlist.getItem(index);

	    if (item2 != null)
	    {
	      item2.getTrackType().isLiveStream();
	      // Only remembers the track and opens the progress dialog; onPrepareDialog reads
	      // pendingTrackInfoItem and starts the fetch.
	      pendingTrackInfoItem = item2;
	      showDialog(DIALOG_GET_TRACK_INFO_ID);
	    }
	  }

	  break;
	}

	// Download for listening: with the cache service bound, the request goes straight to it;
	// otherwise a DOWNLOAD intent with AUTOPLAY true is sent, and the cache receiver plays the
	// track when its DOWNLOADED or ALREADY_IN_CACHE broadcast carries that flag. Live streams and
	// non-cacheable tracks are skipped.
	case MENU_ITEM_CACHE_QUEUE:
	{
	  AudioItem item2 = null;
	  
          if (playlist != null)
          {
            item2 = playlist.getItem(index);
          }
          
	  if ((item2 != null) && item2.isCacheable())
	  {
	    if (!item2.getTrackType().isLiveStream())
	    {
              if (audioCacheService != null)
              {
                audioCacheService.downloadAudio(item2.getUri(), false, true);
              }
              else
              {
                Intent downloadIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", item2.getUri());
                downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                startService(downloadIntent);
              }
	    }
	  }
	  
	  break;
	}

	// Same as the entry above, but the AUTOPLAY extra is false, so the track is only stored.
	case MENU_ITEM_CACHE_DOWNLOAD:
	{
	  AudioItem item2 = null;
          
          if (playlist != null)
          {
            item2 = playlist.getItem(index);
          }
          
	  if ((item2 != null) && item2.isCacheable())
	  {
	    if (!item2.getTrackType().isLiveStream())
	    {
              if (audioCacheService != null)
              {
                audioCacheService.downloadAudio(item2.getUri(), false, false);
              }
              else
              {
                Intent downloadIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", item2.getUri());
                downloadIntent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                startService(downloadIntent);
              }
	    }
	  }
	  
	  break;
	}
	
	// Cancelling needs the bound cache service; without it nothing happens.
	case MENU_ITEM_CANCEL_DOWNLOAD:
	{
	  AudioItem item2 = null;
          
          if ((playlist != null) && (audioCacheService != null))
          {
            item2 = playlist.getItem(index);
            
            if (item2 != null)
            {
              audioCacheService.cancelDownload(item2.getUri());
            }
          }
          
	  break;
	}
	
	case MENU_ITEM_PLAY_ALL:
	{
	  playTrack(index);
	  break;
	  
	}
	
	case MENU_ITEM_PLAY:
	{
	  playTrack(index);
	  break;
	  
	}
	
	// Pause and stop apply only when this list is the service's playlist and the chosen row is its
	// current track; autoplay is turned off before the intent is sent.
	case MENU_ITEM_PAUSE:
	{
	  if ((audioService != null) && (playlist != null))
	  {
	    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    boolean trackPlaying = isCurrentPlaylist && playlist.isCurrentIndex(index);
	    
	    if (trackPlaying)
	    {
	      audioService.notifyPlaylistChanged();
	      audioService.setAutoPlay(false);
	      
	      Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	      startService(pauseIntent);
	    }
	  }
	  
	  break;
	}

	case MENU_ITEM_STOP:
	{
	  if ((audioService != null) && (playlist != null))
	  {
	    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    boolean trackPlaying = isCurrentPlaylist && playlist.isCurrentIndex(index);
	    
	    if (trackPlaying)
	    {
	      audioService.notifyPlaylistChanged();
	      audioService.setAutoPlay(false);
	      
	      Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	      startService(stopIntent);
	    }
	  }
	  
	  break;
	}

	// Start over sets the stored progress of the track to zero, and also seeks the service to 0
	// when the track is the one playing; the list is redrawn only if a change was made.
	case MENU_ITEM_MARK_AS_PLAYED:
	{
	  if ((audioService != null) && (playlist != null))
	  {
	    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    boolean trackPlaying = isCurrentPlaylist && playlist.isCurrentIndex(index);
	    boolean haveUpdate = false;
	    
	    if (trackPlaying)
	    {
	      audioService.notifyPlaylistChanged();
	      audioService.setAutoPlay(false);
	      audioService.seekTo(0);
	      
	      if (audioCacheService != null)
              {
                audioCacheService.setProgress(playlist.getItemUri(index), 0);
              }
	      
	      haveUpdate = true;
	    }
	    else if (audioCacheService != null)
	    {
	      audioCacheService.setProgress(playlist.getItemUri(index), 0);
	      haveUpdate = true;
	    }
	    
	    if (haveUpdate)
	    {
	      BaseAdapter adapter = (BaseAdapter)getListAdapter();
	      
	      if (adapter != null)
	      {
	        adapter.notifyDataSetChanged();
	      }
	    }
	  }
	  
	  break;
	}

	// Deletes through the bound cache service, or by sending a DELETE intent that starts the
	// service when it is not bound.
	case MENU_ITEM_DELETE_CACHED_FILE:
	{
	  if (playlist != null)
	  {
	    AudioItem item2 = playlist.getItem(index);

	    if (item2 != null)
	    {
	      if (audioCacheService != null)
	      {
	        audioCacheService.deleteAudio(item2.getUri());
	      }
	      else
	      {
	        Intent deleteIntent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        deleteIntent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", item2.getUri());
	        startService(deleteIntent);
	      }
	    }
	  }

	  break;
	}
	
	default:
	{
	  result = super.onContextItemSelected(item);
	  return result;
	}
      }

      result = true;
    }
    else
    {
      result = super.onContextItemSelected(item);
    }

    return result;
  }

  /**
   * Handles the player buttons and the shuffle and repeat boxes registered in onCreate; a null
   * view is ignored.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          Intent intent;
  
          // Play hands the local playlist to the service and starts its current index, or 0 with
          // no playlist.
          audioService.setPlaylist(playlist);
          audioService.notifyPlaylistChanged();
          intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
  
          int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
          intent.putExtra(TRACK_INDEX_KEY, index);
          intent.putExtra(PLAYER_TYPE_KEY, 0);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.next)
      {
        // When the service plays this list it advances itself; otherwise only the local current
        // index moves and the list is redrawn.
        if (isPlayingPlaylist())
        {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null)
        {
          playlist.moveToNext(AdvanceMode.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.prev)
      {
        if (isPlayingPlaylist())
        {
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null)
        {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
     
          if (adapter != null)
          {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // Toggles between the two play orders and toasts the new state.
        if (getShuffleMode() == PlayOrder.SEQUENTIAL)
        {
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box)
      {
        RepeatMode repeatMode = getRepeatMode();
        
        // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, one step per tap.
        switch (repeatMode)
        {
          case OFF:
          {
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          }
          
          case ONE_TRACK:
          {
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          }
          
          case ALL_TRACKS:
          {
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          }
        }
      }
    }
  }


  /**
   * Builds the about dialog, the track info dialog and the fetch progress dialog; other ids go to
   * the superclass.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;

    switch (id)
    {
      case DIALOG_ABOUT_ID:
      {
        dialog = AboutDialogFactory.createDialog(this);
        break;
      }

      case DIALOG_LOAD_ID:
      {
        LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view is kept so onPrepareDialog can fill its rows and onSaveInstanceState
        // can read its scroll position.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Audio122824LoadDialogClickListener(this)).setOnCancelListener(new Audio122824LoadDialogCancelListener(this));
        dialog = builder.create();
        break;
      }

      case DIALOG_GET_TRACK_INFO_ID:
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog is routed to a listener that holds this activity.
        progressDialog.setOnCancelListener(new Audio122824LoadTaskCancelListener(this));
        dialog = progressDialog;
        break;
      }

      default:
      {
        dialog = super.onCreateDialog(id);
        break;
      }
    }

    return dialog;
  }

  /**
   * Inflates the list menu then the default menu; the share item gets an intent built now and a
   * history file, or is removed when sharing is off.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    
    if (shareMenuEnabled)
    { 
      MenuItem actionItem = menu.findItem(R.id.share);
      
      if (actionItem != null)
      {
        ShareActionProvider provider = (ShareActionProvider)actionItem.getActionProvider();
        
        if (provider != null)
        {
          provider.setShareHistoryFileName(SHARE_HISTORY_FILE);
          provider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
        
    inflater.inflate(R.menu.default_options_menu, menu);
    
    // The refresh item is kept only for expandable playlists, and a spinner requested before the
    // menu existed is shown now.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      
      if (progressPending)
      {
        showRefreshProgress();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }


  /**
   * Text comes from the service when it has a prepared track: listening_to with the now-playing
   * title, unless that is empty or no_track, plus the item's URI when shouldShareUri allows it.
   * With no prepared track it uses formatNowPlaying on the local current item. Example: title
   * "Song" with a shareable URI u gives listening_to("Song") followed by a space and u. An empty
   * result falls back to listening_to with the action bar title.
   */
  private Intent createShareIntent()
  {
    String text = "";
    
    if ((audioService != null) && audioService.isPrepared())
    {
      String trackTitle = audioService.getNowPlayingText();
      
      if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track)))
      {
        text = getString(R.string.listening_to, trackTitle);
      }
      
      AudioItem item = audioService.getCurrentItem();
      
      if ((item != null) && item.shouldShareUri())
      {
        boolean haveText = text.length() > 0;
        
        if (haveText)
        {
          text += " ";
        }
        
        text += item.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      AudioItem item = playlist.getCurrentItem();
      text = formatNowPlaying(item);
    }
    
    if (text.length() == 0)
    {
      text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
    }
    
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    
    return shareIntent;
  }

  /**
   * Title first, then the non-empty artist, album and year in parentheses separated by commas,
   * then the URI after a space when shouldShareUri is true. Example: title "T", artist "A", no
   * album and year "1999" give "T (A, 1999)". Without a title the URI alone is used, or an empty
   * string, and every result goes through the listening_to format.
   */
  private String formatNowPlaying(AudioItem trackInfo)
  {
    String nowPlaying;

    if (trackInfo != null)
    {
      nowPlaying = trackInfo.getTitle();

      if ((nowPlaying != null) && (nowPlaying.length() > 0))
      {
	String artist = trackInfo.getArtist();
	String album = trackInfo.getAlbum();
	String year = trackInfo.getYear();
	boolean haveArtist = (artist != null) && (artist.length() > 0);
	boolean haveAlbum = (album != null) && (album.length() > 0);
	boolean haveYear = (year != null) && (year.length() > 0);

	if (haveArtist || haveAlbum || haveYear)
	{
	  nowPlaying += " (";

	  if (haveArtist)
	  {
	    nowPlaying += artist;

	    if (haveAlbum)
	    {
	      nowPlaying += ", " + album;
	    }

	    if (haveYear)
	    {
	      nowPlaying += ", " + year;
	    }
	  }
	  else if (haveAlbum)
	  {
	    nowPlaying += album;

	    if (haveYear)
	    {
	      nowPlaying += ", " + year;
	    }
	  }
	  else if (haveYear)
	  {
	    nowPlaying += year;
	  }

	  nowPlaying += ")";
	}

	if (trackInfo.shouldShareUri())
	{
	  boolean haveText = nowPlaying.length() > 0;

	  if (haveText)
	  {
	    nowPlaying += " ";
	  }

	  nowPlaying += trackInfo.getUri();
	}
      }
      else
      {
	String text = trackInfo.getUri();

	if ((text != null) && (text.length() > 0))
	{
	  nowPlaying = trackInfo.getUri();
	}
	else
	{
	  nowPlaying = "";
	}
      }
    }
    else
    {
      nowPlaying = "";
    }

    return getString(R.string.listening_to, nowPlaying);
  }

  /**
   * Metadata other than the shared empty instance adds the stream's song title under the track
   * title after two line separators, and fills the stream block with status, listeners, peak,
   * maximum and bitrate on separate lines. Artist, album and year are always cleared, so the
   * dialog hides those rows.
   */
  void setTrackInfo(AudioItem trackInfo, StreamMetadata metadata)
  {
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String newline = System.getProperty("line.separator");

      if (metadata.getSongTitle().length() > 0)
      {
        trackInfoTitle = trackInfo.getTitle() + newline + newline + metadata.getSongTitle();
      }
      else
      {
        trackInfoTitle = trackInfo.getTitle();
      }

      trackInfoShoutcast = new StringBuilder()
          .append((metadata.getStreamStatus() != 0) ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(newline)
          .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
          .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(newline)
          .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(newline)
          .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
    }
    else
    {
      trackInfoTitle = trackInfo.getTitle();
      trackInfoShoutcast = "";
    }

    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = trackInfo.getDescription();
  }

  /**
   * The task and pending item are cleared before posting, so a later onSaveInstanceState no longer
   * records a fetch in progress; the posted runnable applies the result on the UI thread.
   */
  void postTrackInfo(AudioItem trackInfo, StreamMetadata metadata)
  {
    trackInfoLoadTask = null;
    pendingTrackInfoItem = null;

    if (uiHandler != null)
    {
      uiHandler.post(new PlaybackStartRunnable(this, trackInfo, metadata));
    }
  }

  /** Starts the cache sync task, replacing a run still going. */
  void syncCache()
  {
    if (metadataFetchTask != null)
    {
      metadataFetchTask.cancel(true);
    }
    metadataFetchTask = new Audio122824CacheRefreshTask();
    // The task reaches the activity through this field, so it is set before execute.
    metadataFetchTask.activity = this;
    metadataFetchTask.execute();
  }

  /**
   * False when the cache service is not bound or the URL is null or empty; otherwise true if a
   * file exists at the path the service gives for the URL.
   */
  boolean isCached(String url)
  {
    return (audioCacheService != null) && (url != null) && (url.length() > 0) && new File(audioCacheService.getPath(url)).exists();
  }

  /**
   * Cancels any track info fetch and drops the references to the service and to the background
   * image and its drawables.
   */
  @Override
  protected void onDestroy()
  {
    
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService previousService = audioService;

    if (trackInfoLoadTask != null)
    {
      trackInfoLoadTask.cancel(true);
      trackInfoLoadTask = null;
    }

    pendingTrackInfoItem = null;
    audioService = null;
    
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null; 
    }
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id)
  {
    // List positions map to playlist indices through listOffset; negative results are ignored.
    int index = listOffset + position;

    if (index >= 0)
    {
      playTrack(index);
    }

    super.onListItemClick(list, view, position, id);
  }
  
  /**
   * Sets the local current index, then reads the item through the list adapter, so the adapter
   * must already be set, as updateList does. With a service, the playlist is handed over and a
   * play intent carries the index. Clearing trackTitleView makes updateSeekBar reload the title
   * from the service. If the service is not bound yet, the same intent is used to bind it.
   */
  void playTrack(int index)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(index);
    }
    
    AudioItem item = (AudioItem)getListAdapter().getItem(index);

    if ((item != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.notifyPlaylistChanged();
      audioService.setAutoPlay(false);

      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra(TRACK_INDEX_KEY, index);
      startService(intent);
      trackTitleView = null;
      
      if (!serviceBound)
      {
        startRequested = true;
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }
  }

  /**
   * Handled items set result to true; anything left false is offered to ActionBarHelper and then
   * to the superclass. The shuffle entries leave result false, so they are offered there too.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = false;

    switch (item.getItemId()) {
      case R.id.stop:
      {
        if (audioService != null)
        {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        
        result = true;
        break;
      }


      case R.id.refresh:
      {
        // The list position is saved before expanding so updateList can restore it when the
        // expanded list arrives.
        savePlaybackPosition();
        expandPlaylist();
        result = true;
        break;
      }
      
      case R.id.goto_current_track:
      {
        if (playlist != null)
        {
          AudioService service = audioService;
          // Jumps only when the service is playing this list and has a current index; otherwise a
          // toast says there is no current track.
          if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.getPlaylist().getCurrentIndex() != -1)
          {
            getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
            result = true;
            break;
          }
        }
        
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
        break;
      }
      
      case R.id.share:
      {
        startActivity(createShareIntent());
        result = true;
        break;
      }
      
      case R.id.shuffle_mode_on:
      {
        setShuffleMode(PlayOrder.SHUFFLE, null);
        break;
      }

      case R.id.shuffle_mode_off:
      {
        setShuffleMode(PlayOrder.SEQUENTIAL, null);
        break;
      }

      case R.id.repeat_mode_off:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.OFF, null);
          result = true;
        }
        
        break;
      }

      case R.id.repeat_mode_single:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          result = true;
        }
        
        break;
      }
      
      case R.id.repeat_mode_all:
      {
        if (playlist != null)
        {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          result = true;
        }
        
        break;
      }
    }

    if (!result)
    {
      if (!ActionBarHelper.handleOptionsItem(this, item))
      {
        result = super.onOptionsItemSelected(item);
      }
      else
      {
        result = true;
      }
    }

    return result;
  }
  
  /**
   * Applies the mode to the service and the local playlist, updates the icon, and stores the mode
   * name under REPEAT_MODE for getRepeatMode. A toast appears only when text is given; the menu
   * entries pass null.
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastText)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(repeatMode);
    }
    
    if (playlist != null)
    {
      playlist.setRepeatMode(repeatMode);
    }
    
    updateRepeatIndicator(repeatMode);
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", 0);
    
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    
    if ((toastText != null) && (toastText.length() > 0))
    {
      showToast(toastText);
    }
  }
  
  /**
   * Unknown modes show the repeat-off icon.
   */
  void updateRepeatIndicator(RepeatMode repeatMode)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    
    if (indicator != null)
    {
      switch (repeatMode)
      {
        case OFF:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        }
        
        case ONE_TRACK:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        }
        
        case ALL_TRACKS:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        }
        
        default:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        }
      }
    }
  }
  
  /**
   * Shuffles the local playlist. The service's playlist is reshuffled only when it is not the
   * local playlist itself. The mode is stored under PLAYLIST_MODE for
   * getShuffleMode.
   */
  private void setShuffleMode(PlayOrder playOrder, String toastText)
  {
    if (playlist != null)
    {
      playlist.setPlayOrder(playOrder);
      
      if (playOrder == PlayOrder.SHUFFLE)
      {
        playlist.shuffle();
      }
    }
    
    Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
    
    if (audioPlaylist != null)
    {
      audioPlaylist.setPlayOrder(playOrder);
      
      if (playOrder == PlayOrder.SHUFFLE)
      {
        boolean samePlaylists = (playlist != null) && audioPlaylist.equals(playlist);
        
        if (!samePlaylists)
        {
          audioPlaylist.shuffle();
        }
      }
    }
    
    updateShuffleIndicator(playOrder);
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", 0);
    
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", playOrder.name());
        editor.commit();
      }
    }
    
    if ((toastText != null) && (toastText.length() > 0))
    {
      showToast(toastText);
    }
  }
  
  /**
   * Unknown orders show the shuffle-off icon.
   */
  void updateShuffleIndicator(PlayOrder playOrder)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    
    if (indicator != null)
    {
      switch (playOrder)
      {
        case SEQUENTIAL:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        }
        
        case SHUFFLE:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        }
        
        default:
        {
          indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        }
      }
    }
  }
  

  /**
   * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu is
   * shown.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    
    if (shuffleItem != null)
    {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      
      if (shuffleMenu != null)
      {
        PlayOrder shuffleMode = getShuffleMode();
        int shuffleOption = (shuffleMode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem actionItem = shuffleMenu.findItem(shuffleOption);
        
        if (actionItem != null)
        {
          actionItem.setChecked(true);
        }
      }
    }
    
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    
    if (repeatItem != null)
    {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      
      if (repeatMenu != null)
      {
        RepeatMode repeatMode = getRepeatMode();
        int repeatOption = R.id.repeat_mode_off;
        
        switch (repeatMode)
        {
          case OFF:
          {
            repeatOption = R.id.repeat_mode_off;
            break;
          }
          
          case ONE_TRACK:
          {
            repeatOption = R.id.repeat_mode_single;
            break;
          }
          
          case ALL_TRACKS:
          {
            repeatOption = R.id.repeat_mode_all;
            break;
          }
          
          default:
          {
            repeatOption = R.id.repeat_mode_off;
            break;
          }
        }
        
        MenuItem actionItem = repeatMenu.findItem(repeatOption);
        
        if (actionItem != null)
        {
          actionItem.setChecked(true);
        }
      }
    }
     
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onPause()
  {
    
    // Saves the list position and player state so they survive leaving the screen.
    LifecycleHelper.onPause(this);
    super.onPause();
    savePlaybackPosition();
    retainingInstance = false;
  }

  /**
   * For the load dialog, title falls back to track_has_no_title, and each detail row is shown only
   * when its text is non-empty. For the progress dialog, it starts the background fetch for
   * pendingTrackInfoItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_LOAD_ID)
    {
      if (showingTrackInfo && (trackInfoView != null))
      {
	TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);

	if (titleTextView != null)
	{
	  if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
	  {
	    titleTextView.setText(trackInfoTitle);
	  }
	  else
	  {
	    titleTextView.setText(getString(R.string.track_has_no_title));
	  }
	}

	/* remove artist view if null/empty */
	View artistHeadingView = (View)trackInfoView.findViewById(R.id.artist_heading);
	View artistLineView = (View)trackInfoView.findViewById(R.id.artist_line);
	TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

	if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
	{
	  if (artistHeadingView != null)
	  {
	    artistHeadingView.setVisibility(View.VISIBLE);
	  }

	  if (artistLineView != null)
	  {
	    artistLineView.setVisibility(View.VISIBLE);
	  }
	  
	  if (artistTextView != null)
	  {
	    artistTextView.setText(trackInfoArtist);
	    artistTextView.setVisibility(View.VISIBLE);
	  }
	}
	else
	{
	  if (artistHeadingView != null)
	  {
	    artistHeadingView.setVisibility(View.GONE);
	  }

	  if (artistLineView != null)
	  {
	    artistLineView.setVisibility(View.GONE);
	  }
	  
	  if (artistTextView != null)
	  {
	    artistTextView.setVisibility(View.GONE);
	  }
	}

	/* remove album view if null/empty */
	View albumHeadingView = (View)trackInfoView.findViewById(R.id.album_heading);
	View albumLineView = (View)trackInfoView.findViewById(R.id.album_line);
	TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);

	if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
	{
	  if (albumHeadingView != null)
	  {
	    albumHeadingView.setVisibility(View.VISIBLE);
	  }
	  
	  if (albumLineView != null)
	  {
	    albumLineView.setVisibility(View.VISIBLE);
	  }

	  if (albumTextView != null)
	  {
	    albumTextView.setText(trackInfoAlbum);
	    albumTextView.setVisibility(View.VISIBLE);
	  }
	}
	else
	{
	  if (albumHeadingView != null)
	  {
	    albumHeadingView.setVisibility(View.GONE);
	  }
	  
	  if (albumLineView != null)
	  {
	    albumLineView.setVisibility(View.GONE);
	  }

	  if (albumTextView != null)
	  {
	    albumTextView.setVisibility(View.GONE);
	  }
	}

	/* remove year view if null/empty */
	View yearHeadingView = (View)trackInfoView.findViewById(R.id.year_heading);
	View yearLineView = (View)trackInfoView.findViewById(R.id.year_line);
	TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);

	if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
	{
	  if (yearHeadingView != null)
	  {
	    yearHeadingView.setVisibility(View.VISIBLE);
	  }
	  
	  if (yearLineView != null)
	  {
	    yearLineView.setVisibility(View.VISIBLE);
	  }

	  if (yearTextView != null)
	  {
	    yearTextView.setText(trackInfoYear);
	    yearTextView.setVisibility(View.VISIBLE);
	  }
	}
	else
	{
	  if (yearHeadingView != null)
	  {
	    yearHeadingView.setVisibility(View.GONE);
	  }
	  
	  if (yearLineView != null)
	  {
	    yearLineView.setVisibility(View.GONE);
	  }
	  
	  if (yearTextView != null)
	  {
	    yearTextView.setVisibility(View.GONE);
	  }
	}

	/* remove shoutcast view if null/empty */
	View shoutcastHeadingView = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
	View shoutcastLineView = (View)trackInfoView.findViewById(R.id.shoutcast_line);
	TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

	if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
	{
	  if (shoutcastHeadingView != null)
	  {
	    shoutcastHeadingView.setVisibility(View.VISIBLE);
	  }
	  
	  if (shoutcastLineView != null)
	  {
	    shoutcastLineView.setVisibility(View.VISIBLE);
	  }
	  
	  if (shoutcastTextView != null)
	  {
	    shoutcastTextView.setText(trackInfoShoutcast);
	    shoutcastTextView.setVisibility(View.VISIBLE);
	  }
	}
	else
	{
	  if (shoutcastHeadingView != null)
	  {
	    shoutcastHeadingView.setVisibility(View.GONE);
	  }

	  if (shoutcastLineView != null)
	  {
	    shoutcastLineView.setVisibility(View.GONE);
	  }
	  
	  if (shoutcastTextView != null)
	  {
	    shoutcastTextView.setVisibility(View.GONE);
	  }
	}
	
	/* remove description view if null/empty */
	View descriptionHeadingView = (View)trackInfoView.findViewById(R.id.description_heading);
	View descriptionLineView = (View)trackInfoView.findViewById(R.id.description_line);
	TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);

	if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
	{
	  if (descriptionHeadingView != null)
	  {
	    descriptionHeadingView.setVisibility(View.VISIBLE);
	  }
	  
	  if (descriptionLineView != null)
	  {
	    descriptionLineView.setVisibility(View.VISIBLE);
	  }
	  
	  if (descriptionTextView != null)
	  {
	    descriptionTextView.setText(trackInfoDescription);
	    descriptionTextView.setVisibility(View.VISIBLE);

	    final ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

	    if (scrollview != null)
	    {
	      // Posted to the scroll view's queue rather than run now, so the saved scroll offset is
	      // applied after this setup returns.
	      scrollview.post(new Audio122824ScrollToPositionRunnable(this, scrollview));
	    }
	  }
	}
	else
	{
	  if (descriptionHeadingView != null)
	  {
	    descriptionHeadingView.setVisibility(View.GONE);
	  }
	  
	  if (descriptionLineView != null)
	  {
	    descriptionLineView.setVisibility(View.GONE);
	  }
	  
	  if (descriptionTextView != null)
	  {
	    descriptionTextView.setVisibility(View.GONE);
	  }
	}
      }
    }
    else if (id == DIALOG_GET_TRACK_INFO_ID)
    {
      final AudioItem trackInfo = pendingTrackInfoItem;

      if (trackInfo != null)
      {
	// Live streams fetch stream metadata unless their URL matches lastBadHtml, in which case empty
	// metadata is posted at once. Other tracks read asset or remote tags through a callback task.
	if (trackInfo.getTrackType().isLiveStream())
	{
	  String url = trackInfo.getUri();

	  if (hasNewHtml(url))
	  {
	    pendingTrackInfoItem = trackInfo;
	    AudioLoadListener2 loadCallback = new AudioLoadListener2(this, trackInfo);
	    MetadataFetchTask metadataTask = new MetadataFetchTask(loadCallback);
	    trackInfoLoadTask = metadataTask;
	    metadataTask.execute(trackInfo.getUri());
	  }
	  else
	  {
	    postTrackInfo(trackInfo, StreamMetadata.empty());
	  }
	}
	else
	{
	  pendingTrackInfoItem = trackInfo;
	  Audio122824TrackInfoCallback callback = new Audio122824TrackInfoCallback(this, trackInfo);

	  if (trackInfo.isAsset())
	  {
	    AssetInfoTask assetTask = new AssetInfoTask(callback);
	    trackInfoLoadTask = assetTask;

	    try
	    {
	      String path = trackInfo.getUri();
	      // The asset path is relative to the playlist folder, for example a folder "f" and URI
	      // "t.mp3" give "f/t.mp3". With no playlist yet, the URI is used as it is.
	      String folder = (playlist != null) ? playlist.getFolder() : null;

	      if ((folder != null) && !"".equals(folder))
	      {
		path = folder + "/" + path;
	      }

	      AssetFileDescriptor assetFd = getAssets().openFd(path);
	      assetTask.execute(assetFd);
	    }
	    catch (IOException e)
	    {
	      // When the asset cannot be opened, the fetch state is cleared and a runnable for this
	      // track is posted, so the progress dialog does not wait on a task that never started.
	      e.printStackTrace();
	      trackInfoLoadTask = null;
	      pendingTrackInfoItem = null;
	      
	      if (uiHandler != null)
	      {
		uiHandler.post(new Audio122824TrackInfoRunnable(this, trackInfo));
	      }
	    }
	  }
	  else
	  {
	    RemoteMetadataTask remoteTask = new RemoteMetadataTask(callback);
	    trackInfoLoadTask = remoteTask;
	    remoteTask.execute(trackInfo.getUri());
	  }
	}
      }
      else
      {
	// With no pending track, an error runnable is posted instead.
	if (uiHandler != null)
	{
	  uiHandler.post(new Audio122824TrackInfoErrorRunnable(this));
	}
      }
    }
  }

  
  /**
   * Inflates the player controls, wires the buttons, sets up the action bar and background,
   * restores the saved fields, and then decides how the playlist is obtained.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub placeholder = (ViewStub)findViewById(R.id.music_controls);

    if (placeholder != null)
    {
      // The stub is replaced by the music controls layout; if inflation yields nothing, the stub
      // is hidden.
      placeholder.setLayoutResource(R.layout.music_controls);
      placeholder.setInflatedId(-1);
      View inflated = placeholder.inflate();

      if (inflated == null)
      {
	placeholder.setVisibility(View.GONE);
      }
      else
      {
	TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
	
	if (trackTitle != null)
	{
	  int color = 0;
	  
	  try
	  {
	    color = ColorParser.parseColor("#bebebe");
	    trackTitle.setTextColor(color);
	  }

	  catch (IllegalArgumentException iae)
	  {
	  }
	}
      }
    }

    // The buttons are looked up only if not yet cached, and the activity itself is their click
    // listener.
    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }

    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    
    if (prevButton != null)
    {
      prevButton.setOnClickListener(this);
    }
    
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    
    if (nextButton != null)
    {
      nextButton.setOnClickListener(this);
    }
    
    View shuffleIndicatorContainer = (View)findViewById(R.id.indicator_shuffle_box);
    
    if (shuffleIndicatorContainer != null)
    {
      shuffleIndicatorContainer.setOnClickListener(this);
    }
    
    View repeatIndicatorContainer = (View)findViewById(R.id.indicator_repeat_box);
    
    if (repeatIndicatorContainer != null)
    {
      repeatIndicatorContainer.setOnClickListener(this);
    }
    
    if (themeIndex == -1)
    {
      themeIndex = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, false, themeResolver.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeIndex);
    }
    
    ListView listView = getListView();
    registerForContextMenu(listView);
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    
    if (backgroundImage != null)
    {
      ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122824_background_image);
    }
    
    boolean alreadyGettingInfo = false;
    boolean restoring = (savedInstanceState != null);
    
    // Restores the track info fields, the title text, and the refresh flags saved by
    // onSaveInstanceState.
    if (restoring)
    {
      showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
      lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_STATE_KEY);
      String text = "got mLastBad7Html: " + lastBadHtml;
      pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_STATE_KEY);
      alreadyGettingInfo = pendingTrackInfoItem != null;
      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
      trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_KEY, 0);
      statusText = savedInstanceState.getString(STATUS_TEXT);
      
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }
      
      progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING_KEY);
      needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_KEY);
      playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE_KEY);
    }

    // Only a fresh launch, with no saved state, may auto-start playback in updateList.
    restoreListPending = !restoring;
    
    // When the manager is not busy, an expandable playlist is loaded through it and a fixed one is
    // built here. Otherwise no new request is sent, and only the refresh flags and spinner are
    // restored.
    if (!Audio122824_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio122824_track_types, R.array.Audio122824_track_files);
      
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // A max age of 0 instead of one day (86400000 ms) is passed when the track info dialog was
        // showing or being fetched.
        long maxAge = (showingTrackInfo || alreadyGettingInfo) ? 0 : 86400000;
        loadPlaylist(maxAge);
      }
      else
      {
        // A fixed playlist is built from the resource arrays with the stored play order and repeat
        // mode, then shown at once.
        playlist = new PlaylistBuilder(this).setId("Audio122824/playlist_580638_499528_122824").setTracks(this, R.array.Audio122824_track_files, R.array.Audio122824_track_titles, R.array.Audio122824_track_descriptions, R.array.Audio122824_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        updateList(listView);
      }
    }
    else
    {
      if (!restoring)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio122824_track_types, R.array.Audio122824_track_files);
        needRefreshAction = playlistExpandable;
      }
      
      if (Audio122824_PlaylistManager.isExpanding(this))
      {
        showRefreshProgress();
      }
    }
    
    // Volume keys control music volume while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout content = (LinearLayout)findViewById(R.id.contentLayout);
    LifecycleHelper.onCreate(this, content);
  
    WindowHelper.setup(this);
    WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
  
    if (display != null)
    {
      // The rotation at creation is recorded in lastRotation.
      lastRotation = display.getRotation();
    }
  }


  /**
   * Entries are added with the action as group and the list position as item id.
   * onContextItemSelected adds listOffset back. The menu is built only for a valid playlist index.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int trackIndex = info.position + listOffset;
    
    if ((playlist != null) && playlist.isValidIndex(trackIndex))
    {
      AudioItem track = playlist.getItem(trackIndex);
      
      if (track != null)
      {
        String title = track.getTitle();
        menu.setHeaderTitle(title);
        menu.add(MENU_ITEM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      
      // The ringtone entry also needs a telephony-capable device.
      if (ringtoneEnabled && hasTelephony())
      {
        menu.add(MENU_ITEM_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
      }
  
      if (notificationEnabled)
      {
        menu.add(MENU_ITEM_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
  
      if (alarmEnabled)
      {
        menu.add(MENU_ITEM_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
  
      if (shareEnabled)
      {
        menu.add(MENU_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
      }
  
      // Cache entries appear only for cacheable tracks; delete only when the file is already
      // cached, and cancel only while the bound service reports DOWNLOADING.
      if ((track != null) && track.isCacheable())
      {
        menu.add(MENU_ITEM_CACHE_QUEUE, info.position, 0, R.string.audio_context_menu_cache_listen);
        menu.add(MENU_ITEM_CACHE_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cache_save);

        if (isCached(track.getUri()))
        {
          menu.add(MENU_ITEM_DELETE_CACHED_FILE, info.position, 0, R.string.audio_context_menu_cache_delete);
        }
      }

      if ((track != null) && (audioCacheService != null) && (audioCacheService.getStatus(track.getUri()) == CacheState.DOWNLOADING))
      {
        menu.add(MENU_ITEM_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
      }

      menu.add(MENU_ITEM_PLAY, info.position, 0, R.string.audio_context_menu_play);

      // Pause, stop and start over act only on the track the service plays from this list.
      if ((audioService != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex))
      {
        menu.add(MENU_ITEM_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
        menu.add(MENU_ITEM_STOP, info.position, 0, R.string.audio_context_menu_stop);
        menu.add(MENU_ITEM_MARK_AS_PLAYED, info.position, 0, R.string.audio_context_menu_start_over);
      }
    }
  }

  
  /**
   * True when no TelephonyManager is returned or the phone type is not NONE.
   */
  private boolean hasTelephony()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * One Toast is reused, so quick toggles replace the shown text rather than queueing new toasts;
   * null or empty text is ignored.
   */
  void showToast(String toastText)
  {
    if ((toastText != null) && (toastText.length() > 0))
    {
      if (toast == null)
      {
	toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (toast != null)
      {
	toast.setText(toastText);
	toast.show();
      }
    }
  }

  /**
   * The view is looked up lazily because onStop and playTrack clear the cached reference.
   */
  void setTrackTitle(String title)
  {
    statusText = title;
    
    if (trackTitleView == null)
    {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }

    if (trackTitleView != null)
    {
      trackTitleView.setText(title);
    }
  }

  void setTimeCurrent(String timeString)
  {
    if (timeCurrentView == null)
    {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }

    if (timeCurrentView != null)
    {
      timeCurrentView.setText(timeString);
    }
  }

  private void setTimeTotal(String timeString)
  {
    if (timeTotalView == null)
    {
      timeTotalView = (TextView)findViewById(R.id.time_total);
    }

    if (timeTotalView != null)
    {
      timeTotalView.setText(timeString);
    }
  }


  /**
   * The seek bar is looked up again on every call and is enabled only while the service plays this
   * list. When prepared, the maximum becomes the duration; a position of -1 shows 0 and "0:00", as
   * does a duration of -1 for the total. While playing, positionUpdater is posted one second
   * later. A new change listener is set on each call.
   */
  final void updateSeekBar()
  {
    seekBar = (SeekBar) findViewById(R.id.seekbar);

    if (seekBar != null)
    {
      if ((audioService != null) && isPlayingPlaylist())
      {
        seekBar.setEnabled(true);

        if (audioService.isPrepared())
        {
          int duration = audioService.getDuration();
          seekBar.setMax(duration);

          // The title is fetched from the service only when the view reference was cleared, as
          // playTrack and onStop do.
          if (trackTitleView == null)
          {
            String trackTitle = audioService.getNowPlayingText();
            setTrackTitle(trackTitle);
          }

          int position = audioService.getPosition();

          if (position != -1)
          {
            seekBar.setProgress(position);
            String timeString = TimeFormatter.format(position);
            setTimeCurrent(timeString);
          }
          else
          {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }

          duration = audioService.getDuration();

          if (duration != -1)
          {
            String timeString = TimeFormatter.format(duration);
            setTimeTotal(timeString);
          }
          else
          {
            setTimeTotal("0:00");
          }

          if (audioService.isPlaying())
          {
            seekBar.postDelayed(positionUpdater, 1000);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }


  /**
   * Playing only counts when the service plays this list; exactly one of the play and pause
   * buttons is visible.
   */
  void updatePlayPauseButtons(boolean isPlaying)
  {
    isPlaying = isPlaying && isPlayingPlaylist();

    if (playButton == null)
    {
      playButton = (ImageButton)findViewById(R.id.play);
    }

    if (playButton != null)
    {
      if (isPlaying)
      {
	playButton.setVisibility(View.GONE);
      }
      else
      {
	playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null)
    {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }

    if (pauseButton != null)
    {
      if (isPlaying)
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
   * False for null and for the URL recorded in lastBadHtml; true for any other URL.
   */
  boolean hasNewHtml(String textKey)
  {
    boolean newHtml = (textKey != null) && !textKey.equals(lastBadHtml);
    return newHtml;
  }

  /**
   * True only when the service is bound, a local playlist exists, and isSamePlaylist matches it
   * with the service's playlist.
   */
  final boolean isPlayingPlaylist()
  {
    boolean isPlaying = (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    return isPlaying;
  }

  /**
   * Hands newPlaylist to the service while keeping the service's current track. If the service's
   * list differs from the local one and is not the same playlist, nothing changes. Otherwise the
   * service's old index is reused when it still points at the playing item; else the item is
   * searched in the new list by item, then by URI. Example: playing item found at index 7 of the
   * new list makes 7 current. The player state is copied before the handover.
   */
  void syncServicePlaylist(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist oldPlaylist = audioService.getPlaylist();

      if (oldPlaylist != null)
      {
        Playlist.prepareComparison();

        if (!oldPlaylist.equals(playlist))
        {
          if (!oldPlaylist.isSamePlaylist(newPlaylist))
          {
            return;
          }

          int trackIndex = oldPlaylist.getCurrentIndex();

          /* Find the service's current track in the new playlist */
          if ((trackIndex == -1) || !AudioItem.isSameItem(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem()))
          {
            AudioItem item = audioService.getCurrentItem();

            if (item != null)
            {
              trackIndex = newPlaylist.indexOf(item);

              if (trackIndex == -1)
              {
                trackIndex = newPlaylist.indexOfUri(item.getUri());
              }
            }
            else
            {
              trackIndex = -1;
            }
          }

          // An index not found in the new list leaves its current index as it is.
          if (newPlaylist.isValidIndex(trackIndex))
          {
            newPlaylist.setCurrentIndex(trackIndex);
          }
        }

        newPlaylist.setPlayerState(audioService.getState());
      }

      audioService.setPlaylist(newPlaylist);
      audioService.notifyPlaylistChanged();
    }
  }


  /**
   * Builds an empty playlist with the same id and modes, stores it as the manager's current
   * playlist, and asks the manager to expand it from the resource arrays and save the result. The
   * reply arrives as PLAYLIST_EXPANDED or ERROR, and the spinner shows until then.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio122824_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio122824/playlist_580638_499528_122824").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

    if (newPlaylist != null)
    {
      Audio122824_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122824_track_files);
      intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122824_track_titles);
      intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122824_track_descriptions);
      intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122824_track_types);
      intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateList(getListView());
    }
  }


  /**
   * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver expands on
   * the latter.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.action.LOAD", null, this, Audio122824_PlaylistManager.class);
    intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  final void savePlaylist()
  {
    Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.action.SAVE", null, this, Audio122824_PlaylistManager.class);
    intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    // The intent carries only the file name, so the playlist to save is passed through the
    // manager's current playlist before the service starts.
    Audio122824_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }


  /**
   * Reads the stored mode name, defaulting to OFF when none is stored; a stored name that matches
   * no constant makes valueOf throw.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode selectedMode = null;
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", 0);
    
    if (prefs != null)
    {
      String savedMode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
      selectedMode = RepeatMode.valueOf(savedMode);
    }
    
    if (selectedMode == null)
    {
      if (playlist != null)
      {
        selectedMode = playlist.getRepeatMode();
      }
      else if (audioService != null)
      {
        selectedMode = audioService.getRepeatMode();
      }
      else
      {
        selectedMode = RepeatMode.OFF;
      }
    }
    
    return selectedMode;
  }
  
  /**
   * Reads the name setShuffleMode stored, defaulting to SEQUENTIAL when none is stored.
   */
  final PlayOrder getShuffleMode()
  {
    PlayOrder selectedMode = null;
    SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", 0);
    
    if (prefs != null)
    {
      String savedMode = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
      selectedMode = PlayOrder.valueOf(savedMode);
    }
    
    if (selectedMode == null)
    {
      if (playlist != null)
      {
        selectedMode = playlist.getPlayOrder();
      }
      else if (audioService != null)
      {
        selectedMode = audioService.getPlayOrder();
      }
      else
      {
        selectedMode = PlayOrder.SEQUENTIAL;
      }
    }
    
    return selectedMode;
  }


  /**
   * Stores the first visible row and its top pixel offset for setSelectionFromTop in updateList,
   * together with the player state and current index of the playlist. A list with no rows saves a
   * top of 0.
   */
  private void savePlaybackPosition()
  {
    int index = getListView().getFirstVisiblePosition();
    View listItem = getListView().getChildAt(0);
    int listTop = (listItem == null) ? 0 : listItem.getTop();
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      
      if (editor != null)
      {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", listTop);
        
        if (playlist != null)
        {
          PlayerState playerState = playlist.getPlayerState();
          editor.putString("playerState", playerState.name());
          int trackIndex = playlist.getCurrentIndex();
          editor.putInt("currentTrack", trackIndex);
        }
        
        editor.commit();
      }
    }
  }

  
  /**
   * With no refresh item yet, the request is remembered and onCreateOptionsMenu shows the spinner
   * later.
   */
  private void showRefreshProgress()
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

  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(null);
    }
    
    progressPending = false;
  }

  /**
   * Sets the adapter on the first call and later only swaps its playlist, then restores the scroll
   * position saved by savePlaybackPosition.
   */
  void updateList(ListView listView)
  {
    if (listView != null)
    {
      
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122824));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }
      
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      
      if (preferences != null)
      {
        int listIndex = preferences.getInt("listIndex", 0);
        int listTop = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      
      // Runs once after a fresh launch: playback starts at the first track when the service asks
      // for auto-play, or when it is stopped and not already on this playlist.
      if (restoreListPending && (playlist != null) && (audioService != null))
      {
        boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        boolean autoPlay = audioService.isAutoPlayEnabled();
      
        if (autoPlay || ((audioService.isStopped() && !isCurrentPlaylist)))
        {
          playTrack(0);
        }
        
        restoreListPending = false;
      }
    }
  }


  @Override
  protected void onResume()
  {
    super.onResume();
     
    // The list state saved with the instance is applied once and then dropped.
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }

    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Marks that the instance is being retained across a configuration change; onPause clears the
    // flag.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * For expandable playlists coming back from stopped: an EXPANDED status expands again and a
   * SAVED status reloads with a one-day max age.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    
    if (playlistExpandable)
    {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Audio122824_PlaylistManager.getStatus(this);
    
      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        loadPlaylist(86400000);
      }

    }
  }


  @Override
  protected void onRestoreInstanceState(Bundle state)
  {
    super.onRestoreInstanceState(state);
    listState = state.getParcelable(LIST_STATE_KEY);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The list's own scroll state is saved, and pendingTrackInfoItem too, so onCreate treats the
    // info fetch as still running.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(LIST_STATE_KEY, listState);

    if (pendingTrackInfoItem != null)
    {
      outState.putParcelable(GETTING_TRACK_INFO_STATE_KEY, pendingTrackInfoItem);
    }

    outState.putString(LAST_BAD_HTML_STATE_KEY, lastBadHtml);
    outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

    // The dialog's scroll offset is read only while the dialog is showing.
    if (showingTrackInfo && (trackInfoView != null))
    {
      View scrollviewView = (View)trackInfoView.findViewById(R.id.scrollview);

      if (scrollviewView != null)
      {
	trackInfoScrollY = scrollviewView.getScrollY();
	outState.putInt(TRACK_INFO_SCROLL_KEY, trackInfoScrollY);
      }
    }

    outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
    outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
    outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
    outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
    outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
    outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
    outState.putBoolean(PROGRESS_PENDING_KEY, progressPending);
    outState.putBoolean(NEED_REFRESH_KEY, needRefreshAction);
    outState.putBoolean(IS_EXPANDABLE_KEY, playlistExpandable);
    outState.putString(STATUS_TEXT, statusText);
  }


  /**
   * Binds the audio service unless it is bound or a bind is pending, binds the cache service
   * unless serviceStarted, and registers each receiver only if its field is null, so repeated
   * starts do not register twice. onStop undoes each step, and updateSeekBar then syncs the
   * controls.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    
    LifecycleHelper.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
    playerType = PodcastPreferences.getPlayerType(this);

    if (!serviceBound && !startRequested)
    {
      startRequested = true;
      Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
      intent.putExtra(PLAYER_TYPE_KEY, 0);
      bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }

    if (!serviceStarted)
    {
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
      filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
      filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
      filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio122824$AudioServiceReceiver(this);

      if (audioServiceReceiver != null)
      {
	registerReceiver(audioServiceReceiver, filter);
      }
    }
    
    if (setRingtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio122824$SetRingtoneReceiver(this);

      if (setRingtoneReceiver != null)
      {
	registerReceiver(setRingtoneReceiver, filter);
      }
    }
    
    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio122824$PlaylistManagerReceiver(this);
      
      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    
    if (audioCacheServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      // The cache receiver has no constructor argument, so its activity field is set before
      // registering.
      audioCacheServiceReceiver = new Audio122824$AudioCacheServiceReceiver();
      audioCacheServiceReceiver.activity = this;
      registerReceiver(audioCacheServiceReceiver, filter);
    }
    
    
    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * sync task, unbinds both services, and unregisters all four receivers. Cached view references
   * are cleared so they are looked up again after the next onStart.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    
    if (playlistExpandable)
    {
      if (!Audio122824_PlaylistManager.isSavingOrExpanding(this))
      {
        savePlaylist();
      }
    }
    
    if (metadataFetchTask != null)
    {
      metadataFetchTask.cancel(true);
      metadataFetchTask = null;
    }

    if (serviceBound)
    {
      unbindService(audioConnection);
      serviceBound = false;
      startRequested = false;
    }

    if (serviceStarted)
    {
      unbindService(cacheServiceConnection);
      serviceStarted = false;
    }

    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    
    if (setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    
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
    
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }

  /**
   * Requires mounted external storage, a valid index, and a track that is not a live stream; the
   * ringtone type also needs telephony. SetRingtoneService receives the item, the playlist folder
   * and the type, and each failed check shows a toast naming the sound type.
   */
  private void setAsRingtone(int index, int ringtoneType)
  {
    String storageState = Environment.getExternalStorageState();
    
    if (Environment.MEDIA_MOUNTED.equals(storageState))
    {
      if (playlist != null)
      {
        AudioItem item = null;
        
        if (playlist.isValidIndex(index))
        {
          item = playlist.getItem(index);
        }
        
        if (item != null)
        {
          if (!item.getTrackType().isLiveStream())
          {
            if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
            {
              Intent intent = new Intent(Audio122824.this, SetRingtoneService.class);
              intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
              startService(intent);
            }
            /* A ringtone needs a device with telephony */
            else
            {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            String typeName = getRingtoneTypeName(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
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
      String typeName = getRingtoneTypeName(ringtoneType);
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
    }
  }


  /**
   * Maps the three RingtoneManager types to display names and throws IllegalArgumentException for
   * any other value.
   */
  private String getRingtoneTypeName(int ringtoneType)
  {
    String result;
    
    switch (ringtoneType)
    {
      case RingtoneManager.TYPE_RINGTONE:
      {
        result = getString(R.string.ringtone);
        break;
      }
      
      case RingtoneManager.TYPE_NOTIFICATION:
      {
        result = getString(R.string.notification_sound);
        break;
      }
        
      case RingtoneManager.TYPE_ALARM:
      {
        result = getString(R.string.alarm_sound);
        break;
      }
      
      default:
      {
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
    }
    
    return result;
  }
  
}
