/*
 * Activity that shows one playlist's tracks in a list with play, pause, seek, shuffle and repeat
 * controls. The playlist is either built at once from resource arrays or loaded, expanded and
 * saved by Audio122812_PlaylistManager; the playlist is handed over through the manager's static
 * field and returned by broadcast. User actions reach AudioService, AudioCacheService and
 * SetRingtoneService as direct calls or startService intents. Shuffle and repeat modes live in
 * shared preferences and are pushed to both this playlist and the service's. Track info runs in
 * stages: a context item records the track, the progress dialog starts a task, the result fills
 * the trackInfo* fields, and the info dialog shows them.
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

/**
 * Lists the tracks of one playlist and drives the bound AudioService and AudioCacheService, mostly
 * through startService intents. The broadcast receivers are registered in onStart and unregistered
 * in onStop, so broadcasts reach this activity only between those two calls.
 */
public class Audio122812 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so the value is shared by every instance of this activity in the process.
	 */
	static boolean autoPlayEnabled = true;
	/**
	 * Sent as the FILENAME extra of every load, save and expand request, so all three work on the
	 * same saved playlist.
	 */
	private static final String SAVED_PLAYLIST_FILENAME = "Audio122812_playlist.json";
	/**
	 * Shared by the playlist built in onCreate and the one built in expandPlaylist, so both carry
	 * the same id.
	 */
	private static final String PLAYLIST_ID = "Audio122812/playlist_580638_499528_122812";
	
	/**
	 * Ids passed to showDialog. onCreateDialog and onPrepareDialog switch on the same values.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	/**
	 * Opened from context group 6. Preparing this dialog, not creating it, is the step that starts
	 * the track-info fetch.
	 */
	private static final int TRACK_INFO_PROGRESS_ID = 3;
	
	/**
	 * Passed through ColorParser in onCreate and applied to the track_title view of the inflated
	 * controls.
	 */
	private static final String DEFAULT_TRACK_TITLE_COLOR = "#bebebe";
	/**
	 * 86,400,000 ms = 24 h x 60 min x 60 s x 1000. It is passed as the maximum age of a saved
	 * playlist when loading it.
	 */
	private static final long ONE_DAY = 86400000;
	/**
	 * Static, so one helper serves all instances. onCreate asks it whether the home button acts as
	 * up for the "list" screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	
	/**
	 * -1 means not yet resolved. onCreate computes it once and keeps any value already set.
	 */
	int actionBarStyle = -1;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * Built once per instance around a BlinkVisibilityRunnable that is given this activity.
	 */
	ProgressIndicator timeBlinker = new ProgressIndicator(new BlinkVisibilityRunnable(this));
	
	/**
	 * Null until onCreateDialog first builds the info dialog, so onSaveInstanceState checks it
	 * before reading the scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Created on the first non-empty showToast call and reused after that.
	 */
	private Toast toast = null;
	/**
	 * Holds at most one run. syncCache cancels the previous run before starting a new one, and
	 * onStop cancels the run and clears the field.
	 */
	private ListCacheRefreshTask cacheSyncTask;
	/**
	 * The running track-info task, whether metadata, asset or remote. It is cleared when a result
	 * is posted or the asset cannot be opened, and cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoLoader;
	
	/**
	 * Each receiver is non-null exactly while it is registered. onStart creates and registers it,
	 * and onStop unregisters it and sets the field back to null.
	 */
	private Audio122812$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio122812$AudioServiceReceiver audioServiceReceiver;
	private Audio122812$SetRingtoneReceiver ringtoneReceiver;
	private Audio122812$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Looked up again on every refreshPlayerControls call and dropped in onStop.
	 */
	SeekBar seekBar;
	/**
	 * Null until onCreate builds it or the playlist manager's broadcast delivers it, so almost
	 * every handler checks it first.
	 */
	Playlist playlist;
	/**
	 * onDestroy clears its drawables and then drops the reference.
	 */
	private ImageView backgroundImage;
	
	/**
	 * Filled lazily by setNowPlayingText. Setting it to null makes the next refreshPlayerControls
	 * take the now-playing text from the service.
	 */
	private TextView trackTitleView;
	/**
	 * Filled lazily by setCurrentTime.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	
	/**
	 * Filled here or in updatePlayPauseVisibility, whichever runs first. At most one of the two
	 * buttons is visible at a time.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Bound player service. It is null before the connection delivers it and again after
	 * onDestroy; onStop unbinds it but keeps the reference.
	 */
	AudioService audioService;
	/**
	 * Track whose info is wanted. Set by context group 6 and by onPrepareDialog, cleared when a
	 * result is posted or the asset fails. It is saved as GettingTrackInfo while non-null.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The options menu's refresh item. It is kept only when needRefreshAction is set and stays
	 * null until onCreateOptionsMenu runs.
	 */
	private MenuItem refreshMenuItem;
	LoadTask2 playlistTask;
	
	/**
	 * List scroll state restored in onRestoreInstanceState. It is applied and cleared by the next
	 * onResume.
	 */
	private Parcelable listState;
	/**
	 * Records that the spinner was requested while no refresh item existed. It is saved across
	 * recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Decides whether onPrepareDialog fills the info dialog and whether onSaveInstanceState stores
	 * its scroll offset. When set during onCreate, the playlist load uses age 0.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Added to list positions to get playlist indices in the click and context-menu handlers.
	 */
	private int listOffset;
	/**
	 * Result of Playlist.isExpandable over the track type and file arrays. When true, the playlist
	 * goes through the manager, is saved in onStop and is reloaded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * The trackInfo* fields are written by showTrackInfoResult, shown by onPrepareDialog, and
	 * saved and restored under the matching TrackInfo* keys.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	/**
	 * The last text given to setNowPlayingText. It is saved as StatusText and reapplied by
	 * onCreate.
	 */
	String statusText;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * bindRequested stops onStart from binding a second time while a bind is pending. onStop
	 * clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Set when the cache bind is issued. onStop unbinds whenever this flag is set, without looking
	 * at cacheServiceBound.
	 */
	private boolean cacheBindRequested = false;
	/**
	 * Each of the four flags gates both its context-menu entry and, in onContextItemSelected, the
	 * action itself.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item, so no ShareActionProvider is set up.
	 */
	private boolean shareActionEnabled = true;
	
	/**
	 * Saved under the key "LastBad7Html". differsFromLastHtml compares a track's getUri() value against
	 * it to decide whether stream metadata is fetched again.
	 */
	volatile String lastErrorFile;
	/**
	 * Vertical scroll of the info dialog's text. It is saved only while the dialog shows, and
	 * onCreate restores it with a default of 0.
	 */
	int trackInfoScrollY;
	boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Bound cache service or null. When it is null, the cache actions fall back to intents and
	 * isTrackCached reports false.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Stays -1 if onCreate gets no default display.
	 */
	private int displayRotation = -1;
	
	/**
	 * True only when onCreate had no saved state. applyListAdapter may start track 0 once and then
	 * clears it.
	 */
	boolean firstResume;
	boolean cacheServiceBound;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;
	
	/**
	 * The same connection instance must be passed to bindService and unbindService, so it is
	 * created once per activity.
	 */
	private ServiceConnection playerConnection = new Audio122812PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio122812CacheServiceConnection(this);
	
	/**
	 * Posted on the seek bar 1000 ms after refreshPlayerControls finds the service playing.
	 */
	Runnable positionUpdater = new Audio122812ProgressUpdateRunnable(this);

    /**
     * Returns a String representing the given item in the format
     * "title (album, track, year)", where album, track and year
     * are omitted in case they are not set.
     */
private String buildNowPlayingText(AudioItem audioItem)
    {
       // A null item leaves the title empty, so the result is listening_to formatted with "".
       String title = "";
       if(audioItem != null) {
          title = audioItem.getTitle();
          if(title != null && title.length() > 0) {
             String album = audioItem.getAlbum();
             // The middle part of the parentheses is taken from getArtist().
             String track = audioItem.getArtist();
             String year = audioItem.getYear();
             
             boolean haveAlbum = album != null && album.length() > 0;
             boolean haveTrack = track != null && track.length() > 0;
             boolean haveYear = year != null && year.length() > 0;                      
             
             // Only the parts present are joined with ", ". For example, title "Song" with album
             // "A", no track and year "2001" gives "Song (A, 2001)".
             if(haveAlbum || haveTrack || haveYear) {
                title += " (";
                
                if(haveAlbum) {
                   title += album;
                   if(haveTrack) {
                      title += ", " + track;
                   }
                   
                   if(haveYear) {
                      title += ", " + year;
                   }
                   
                } else if(haveTrack) {
                   title += track;
                   if(haveYear) {
                      title += ", " + year;
                   }
                   
                } else if(haveYear) {
                   title += year;
                }
                
                title += ")";
             }
             
             // When shouldShareUri() is true, getUri() is appended after a single space.
             if(audioItem.shouldShareUri()) {
                // The space is added only when title text comes before the URI.
                if(title.length() > 0) {
                   title = title + " ";                                  
                }
                
                title = title + audioItem.getUri();
             }                   
             
          } else {
             // Without a title, getUri() stands in for it. If getUri() is also empty, the text stays "".
             String url = audioItem.getUri();
             if(url != null && url.length() > 0) {
                title = audioItem.getUri();
             } else {
                title = "";
             }            
          }
       }

       // Every path ends in listening_to, so the caller always gets that format string filled with
       // the title text.
       return getString(R.string.listening_to, title);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed()
    {
       // LifecycleHelper runs before the default back handling, which may finish the activity.
       LifecycleHelper.onBackPressed(this);
       super.onBackPressed();
    }
    
    /**
     * Play, pause and stop send intents whose actions come from the bound service, so these
     * buttons do nothing while audioService is null.
     */
    public void onClick(View view)
    {
            Intent service;
            if(view != null) {
               switch(view.getId()) {
                  case R.id.play:
                     if(audioService != null) {
                        // The service is given this playlist before the play intent starts it.
                        // TRACK_INDEX falls back to 0 when there is no playlist.
                        audioService.setPlaylist(playlist);
                        audioService.notifyPlaylistChanged();
                        // The intent targets the runtime class of the bound service and uses that
                        // service's own play action string.
                        service = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());                     
                        service.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", 
                           playlist != null ? playlist.getCurrentIndex() : 0);
                        service.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
                        startService(service);
                     }
                     break;
                     
                  case R.id.pause:
                     if(audioService != null) {
                        service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(service);                     
                     }
                     break;
                  case R.id.stop:
                     if(audioService != null) {
                        service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(service);
                     }
                     break;
                  case R.id.prev:
                     // Prev and next go through the service only while it plays this playlist.
                     // Otherwise the change is applied to the local playlist, the list is redrawn,
                     // and nothing is sent to the service.
                     if(isPlayingPlaylist()) {
                        // isPlayingPlaylist has already checked that audioService is non-null, so
                        // it can be dereferenced here.
                        service = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(service);
                     } else {
                        if(playlist != null) {
                           playlist.moveToPrevious();
                           final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                           if(adapter != null) {
                              adapter.notifyDataSetChanged();                           
                           }
                        } else {
                           Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                        
                        }                  
                     }
                     break;
                     
                  case R.id.next:
                     if(isPlayingPlaylist()) {
                        service = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(service);
                     } else {
                        if(playlist != null) {
                           // Next passes AdvanceMode.MANUAL, while previous takes no mode.
                           playlist.moveToNext(AdvanceMode.MANUAL);
                           final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                           if(adapter != null) {
                              adapter.notifyDataSetChanged();                           
                           }
                        } else {
                           Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                        
                        }               
                     }
                     break;
                     
                  // The new mode is written to preferences and the message is shown as a toast.
                  case R.id.indicator_shuffle_box:
                     // Any mode other than SEQUENTIAL, including SHUFFLE, toggles to SEQUENTIAL.
                     if(getShuffleMode() == PlayOrder.SEQUENTIAL) {                              
                        setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));                              
                     } else {
                        setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                     }
                     break;
                     
                  case R.id.indicator_repeat_box:
                     // The repeat mode cycles OFF -> ONE_TRACK -> ALL_TRACKS -> OFF.
                     RepeatMode mode = getRepeatMode();
                     switch(mode) {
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
                     break;
               }
            }
         }
    
    /**
     * The item id holds the adapter position set in onCreateContextMenu, and listOffset turns it
     * into a playlist index. The group id selects the action. An id of -1 and unknown groups are
     * passed to super.
     */
    public boolean onContextItemSelected(android.view.MenuItem item)
    { 
        int offset = item.getItemId();
       boolean intercepted = false;
       Intent service;
       // The -1 check runs before listOffset is added, so it tests the raw item id.
       if(offset != -1) {
       offset += listOffset;
       switch(item.getGroupId()) {
          // Groups 1 to 3 set the track as ringtone, notification or alarm sound. Each enabled
          // flag is checked again here.
          case 1:
             if(ringtoneMenuEnabled)
                setAsSound(offset, RingtoneManager.TYPE_RINGTONE);
             break;
          case 2:
             if(notificationMenuEnabled)
                setAsSound(offset, RingtoneManager.TYPE_NOTIFICATION);
             break;
          case 3:
             if(alarmMenuEnabled)
                setAsSound(offset, RingtoneManager.TYPE_ALARM);
             break;
          case 4:
             if(shareMenuEnabled) {
                // share stays null on either error path, so startActivity below runs only when an
                // intent was built.
                Intent share = null;                    
                if(playlist != null) {
                   AudioItem audioItem = playlist.getItem(offset);
                   if(audioItem != null) {                              
                      String text = buildNowPlayingText(audioItem);
                      // Empty text falls back to listening_to formatted with the ActionBarHelper
                      // value, as in buildShareIntent.
                      if(text.length() == 0) {
                         text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
                      }
                      
                      share = new Intent(Intent.ACTION_SEND);
                      share.setType("text/plain");
                      share.putExtra(Intent.EXTRA_TEXT, text);
                   } else {
                      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();                           
                   }
                } else {
                   Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                        
                }
                
                if(share != null) {
                   startActivity(share);
                }
             }
             break;
          // Only records the item and opens the progress dialog. onPrepareDialog starts the actual
          // fetch.
          case 6:
             if(playlist != null) {
                AudioItem audioItem = playlist.getItem(offset);
                if(audioItem != null) {
                   // The track type is only queried here. onPrepareDialog chooses the live-stream
                   // or file path when the progress dialog is prepared.
                   audioItem.getTrackType().isLiveStream();
                   pendingTrackInfoItem = audioItem;
                   showDialog(TRACK_INFO_PROGRESS_ID);
                }
             }
             break;
          // Groups 11 and 12 differ only in the autoplay flag. Both act only when isCacheable() is true and
          // getTrackType().isLiveStream() is false. Without a bound cache service, the same request goes out as a
          // DOWNLOAD intent.
          case 11:
             if(playlist != null) {
                AudioItem audioItem = playlist.getItem(offset);
                if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                   if(audioCacheService != null) {
                      // The last argument matches the intent path's AUTOPLAY value: true here and
                      // false in group 12.
                      audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                   } else {
                      // Started with the application context rather than the activity. The URI
                      // goes in FROM_URI, the key the delete fallback also uses.
                      service = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                      service.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());                        
                      service.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                      startService(service);
                   }
                }
             }
             break;
          case 12:
             if(playlist != null) {
                AudioItem audioItem = playlist.getItem(offset);
                if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                   if(audioCacheService != null) {
                      audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                   } else {
                      service = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                      service.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());                        
                      service.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                      startService(service);
                   }
                }
             }             
             break;
          // Group 13 needs the bound cache service and has no intent fallback.
          case 13:
             if(playlist != null && audioCacheService != null) {
                AudioItem audioItem = playlist.getItem(offset);
                if(audioItem != null) {
                   audioCacheService.cancelDownload(audioItem.getUri());
                }
             }
             break;
          case 14:
             // Groups 14 and 15 both play the track, and onCreateContextMenu adds only group 14.
             playTrackAt(offset);
             break;
          case 15:
             playTrackAt(offset);
             break;
          // Groups 16 and 17 act only while the service plays this playlist and isCurrentIndex(offset) holds.
          // Group 16 sends the service's pause action and group 17 its stop action.
          case 16:
             if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                if(playlist.isCurrentIndex(offset)) {
                   // notifyPlaylistChanged and setAutoPlay(false) run before the intent is
                   // started. Groups 17 and 18 use the same order.
                   audioService.notifyPlaylistChanged();
                   audioService.setAutoPlay(false);
                   service = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                   startService(service);
                }
             }
             break;
          case 17:
             if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                if(playlist.isCurrentIndex(offset)) {
                   audioService.notifyPlaylistChanged();
                   audioService.setAutoPlay(false);
                   service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                   startService(service);
                }
             }
             break;
          // Group 18 passes 0 both to the service and to the cache service for this track. When
          // another playlist is playing, only the cache service is called.
          case 18:
             if(audioService != null && playlist != null) {
                boolean refresh = false;
                if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
                   audioService.notifyPlaylistChanged();
                   audioService.setAutoPlay(false);
                   // Seeks the live player to 0. The cache progress for the same URI is also
                   // reset, so both start the track over.
                   audioService.seekTo(0);
                   if(audioCacheService != null) {
                      // The cache progress is keyed by getItemUri(offset).
                      audioCacheService.setProgress(playlist.getItemUri(offset), 0);
                   }
                   
                   refresh = true;
                } else if(audioCacheService != null) {
                   audioCacheService.setProgress(playlist.getItemUri(offset), 0);
                   refresh = true;
                }
                
                if(refresh) {
                   // Redrawn so the rows reflect the reset progress.
                   BaseAdapter adapter = (BaseAdapter) getListAdapter();
                   if(adapter != null) {
                      adapter.notifyDataSetChanged();
                   }
                }
             }
             break;
          // Group 19 uses the cache service when bound, otherwise a DELETE intent with the same
          // URI.
          case 19:
             if(playlist != null) {
                AudioItem audioItem = playlist.getItem(offset);
                if(audioItem != null) {
                   if(audioCacheService != null) {
                      audioCacheService.deleteAudio(audioItem.getUri());
                   } else {
                      service = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);                     
                      service.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
                      startService(service);
                   }
                }
             }
             break;
          // Unknown groups skip the intercepted flag and return the superclass's answer directly.
          default:
             return super.onContextItemSelected(item);                        
       }
       
       // Every group reaching this line counts as consumed, even when its enabled flag blocked the
       // action.
       intercepted = true;
       } else {
       return super.onContextItemSelected(item);
       }
       
       return intercepted;
    }

    public void onCreate(Bundle savedState)
    { 
       super.onCreate(savedState);
       
       // The controls stub is looked up in this layout, so setContentView has to run before
       // everything below.
       setContentView(R.layout.audio_list);   
       // The controls are inflated from a stub. NO_ID keeps the inflated layout's own id, so R.id
       // lookups in it still work.
       ViewStub musicControlStub = (ViewStub) findViewById(R.id.music_controls);
       if(musicControlStub != null) {            
          musicControlStub.setLayoutResource(R.layout.music_controls);
          musicControlStub.setInflatedId(ViewStub.NO_ID);
          View musicControlsView = musicControlStub.inflate();
          if(musicControlsView == null) {
             // The empty stub is hidden so it takes no space when inflation gives no view.
             musicControlStub.setVisibility(View.GONE);
          } else {
             TextView trackTitle = (TextView) musicControlsView.findViewById(R.id.track_title);
             if(trackTitle != null) {
                // A color ColorParser rejects leaves the view's default text color.
                try {
                String titleColor = DEFAULT_TRACK_TITLE_COLOR;
                trackTitle.setTextColor(ColorParser.parseColor(titleColor));
                } catch(IllegalArgumentException iae){}
             }
          }
       }
       
       // The buttons are looked up here or in updatePlayPauseVisibility, whichever runs first.
       if(playButton == null) {                         
          playButton = (ImageButton) findViewById(R.id.play);                  
       }
       if(playButton != null) {
          playButton.setOnClickListener(this);
       }
       
       if(pauseButton == null) {
          pauseButton = (ImageButton) findViewById(R.id.pause);         
       }
       if(pauseButton != null) {
          pauseButton.setOnClickListener(this);
       }
       
       ImageButton previous = (ImageButton) findViewById(R.id.prev);
       if(previous != null) {
          previous.setOnClickListener(this);
       }
       
       ImageButton next = (ImageButton) findViewById(R.id.next);
       if(next != null) {
          next.setOnClickListener(this);
       }
       
       View shuffle = findViewById(R.id.indicator_shuffle_box);
       if(shuffle != null) {
          shuffle.setOnClickListener(this);
       }
       
       View repeat = findViewById(R.id.indicator_repeat_box);
       if(repeat != null) {
          repeat.setOnClickListener(this);
       }
       
       if(actionBarStyle == -1) {
          actionBarStyle = ActionBarHelper.getThemeId((Context) this);
       }
       
       ActionBar actionBar = this.getSupportActionBar();      
       if(actionBar != null) {
          // The home-as-up flag comes from the static themeHelper for the "list" screen.
          // applyTheme then uses actionBarStyle, which was resolved just above.
          ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
          ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);     
       }
       
       ListView list = getListView();
       // Long presses on rows open the menu built by onCreateContextMenu.
       registerForContextMenu(list);  
       
       backgroundImage = (ImageView) findViewById(R.id.background_image);
       if(backgroundImage != null) {
          // Loaded through ImageLoader. onDestroy clears it again.
          ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122812_background_image);
       }
       
       boolean trackInfoPending = false;
       // Restores the track-info dialog state. trackInfoPending is true when a fetch was in
       // progress or the dialog was open, and it makes the playlist load below use age 0 instead
       // of ONE_DAY.
       if(savedState != null) {
          showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
          lastErrorFile = savedState.getString("LastBad7Html");
          String status = "got mLastBad7Html: " + lastErrorFile;
          
          pendingTrackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
          // For example, a saved dialog that was open with no fetch running still gives true,
          // because showingTrackInfo is set.
          trackInfoPending = pendingTrackInfoItem != null || showingTrackInfo;
          
          trackInfoTitle = savedState.getString("TrackInfoTitle");
          trackInfoArtist = savedState.getString("TrackInfoArtist");
          trackInfoAlbum = savedState.getString("TrackInfoAlbum");
          trackInfoYear = savedState.getString("TrackInfoYear");
          trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
          trackInfoDescription = savedState.getString("TrackInfoDescription");
          trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);          
          statusText = savedState.getString("StatusText");
          // Only a saved, non-null status text replaces the layout's text.
          if(statusText != null) {
             setNowPlayingText(statusText);
          }          
          
          progressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
          needRefreshAction = savedState.getBoolean("NeedRefreshAction");
          playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
       }
       
       firstResume = savedState == null;
       // While the playlist manager is still loading or expanding, no new load is started. Its
       // receiver installs the playlist when the broadcast arrives. On a fresh start the
       // expandable flag is still computed, so the refresh action shows.
       if(Audio122812_PlaylistManager.isLoadingOrExpanding(this)) {
          if(savedState == null) {
             playlistExpandable = Playlist.isExpandable(this, R.array.Audio122812_track_types, 
                                              R.array.Audio122812_track_files);
             needRefreshAction = playlistExpandable;
          }
          
          if(Audio122812_PlaylistManager.isExpanding(this)) {
             // The spinner is shown only for an expand, not for a plain load.
             showRefreshSpinner();
          }
       
       } else {         
          playlistExpandable = Playlist.isExpandable(this, R.array.Audio122812_track_types, R.array.Audio122812_track_files);
          if(playlistExpandable) {             
             needRefreshAction = true;         
             // Normally the saved playlist may be up to ONE_DAY old. When track info is being
             // restored, 0 is passed instead.
             startPlaylistLoad(!showingTrackInfo && !trackInfoPending ? ONE_DAY : 0);
          } else {
             // A non-expandable playlist is built directly from the resource arrays, with the
             // stored shuffle and repeat modes, and shown at once.
             playlist = new PlaylistBuilder(this).setId(PLAYLIST_ID).
                 setTracks(this, R.array.Audio122812_track_files, R.array.Audio122812_track_titles, 
                   R.array.Audio122812_track_descriptions, R.array.Audio122812_track_types).
                 setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).
                 setOwner(getClass().getName()).build();
             // Besides setting the adapter, this restores the saved list position. On a fresh
             // start with the service already bound, it may also start track 0.
             applyListAdapter(list);
          }          
       }
       
       // Makes the volume keys control the music stream while this activity is in front.
       setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
       LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);       
       LifecycleHelper.onCreate(this, content);
       
       WindowHelper.setup(this);
       WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
       // getDefaultDisplay may give null here, which leaves displayRotation at -1.
       Display display = wm.getDefaultDisplay();
       
       if(display != null) {
          this.displayRotation = display.getRotation();
       }
    }

    /**
     * Items carry info.position, not the playlist index. onContextItemSelected adds listOffset
     * again. Nothing is added when playlist.isValidIndex(offset) is false.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
       super.onCreateContextMenu(menu, view, menuInfo);
       // The cast assumes the menu comes from the list view registered in onCreate.
       AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
       // info.position is a list row. Adding listOffset gives the playlist index, which is checked
       // with isValidIndex before anything is added.
       int offset = info.position + listOffset;
       if(playlist != null && playlist.isValidIndex(offset)) {
          AudioItem audioItem = playlist.getItem(offset);
          if(audioItem != null) {
             menu.setHeaderTitle(audioItem.getTitle());
             // The track-info entry is offered only when the item exists.
             menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
          } else {
             menu.setHeaderTitle(R.string.audio_context_menu_title);
          }
          
          if(ringtoneMenuEnabled) {
             // The ringtone entry is offered only on devices with a phone type.
             if(hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
             }
          }
          
          if(notificationMenuEnabled) {
             menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
          }
          
          if(alarmMenuEnabled) {
             menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
          }
          
          if(shareMenuEnabled) {
             menu.add(4, info.position, 0, R.string.audio_context_menu_share);
          }
          
          if(audioItem != null && audioItem.isCacheable()) {
             menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
             menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
             // The delete entry depends on the cached file existing, and isTrackCached can confirm
             // that only while the cache service is bound.
             if(isTrackCached(audioItem.getUri())) {
                menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
             }
             // Cancel is offered only while the bound cache service reports DOWNLOADING for this
             // URI.
             if(audioCacheService != null && audioCacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING) {
                menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
             }
          }
          
          // Play is offered for every valid index, even when the item itself is null.
          menu.add(14, info.position, 0, R.string.audio_context_menu_play);
          // Pause, stop and start over act only on the track the service plays from this list.
          if(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
             menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
             menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
             menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
          }
       }
    }

    protected Dialog onCreateDialog(int id)
    {
       Dialog dialog = null;
       switch(id) {
          case ABOUT_DIALOG_ID:
             dialog = AboutDialogFactory.createDialog(this);
             break;          
          case TRACK_INFO_DIALOG_ID:
             // Kept in trackInfoView so that onPrepareDialog fills it and onSaveInstanceState
             // reads its scroll position.
             trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);            
             dialog = new AlertDialog.Builder(this).
                setTitle(R.string.track_info_dialog_title).
                setView(trackInfoView).
                          setPositiveButton(android.R.string.ok, new ClearDialogFlagClickListener(this)).setOnCancelListener(new ClearDialogFlagCancelListener(this)).create();
             break;
          case TRACK_INFO_PROGRESS_ID:
             ProgressDialog progressDialog = new ProgressDialog(this);
             progressDialog.setMessage(getString(R.string.getting_track_info));
             progressDialog.setIndeterminate(true);
             // Cancelling the progress dialog goes to CancelTrackLoadDialogListener, which is
             // given this activity.
             progressDialog.setOnCancelListener(new CancelTrackLoadDialogListener(this));
             dialog = progressDialog;
             break;          
          default:
             dialog = super.onCreateDialog(id);
       }
       
       return dialog;
    }

    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
       MenuInflater inflater = getSupportMenuInflater();
       inflater.inflate(R.menu.audio_list_options_menu, menu);
       
       // The share provider keeps its history in share_history.xml. It gets the same intent as the
       // share menu item.
       if(shareActionEnabled) {
          MenuItem shareAction = menu.findItem(R.id.share);
             if(shareAction != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareAction.getActionProvider();
                if(shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               // buildShareIntent is evaluated once here, so the provider's text reflects the
               // state at the time the menu was created.
               shareProvider.setShareIntent(buildShareIntent());
             }
       }
       } else {
          menu.removeItem(R.id.share);
       }
    
       // Inflated second, so its items follow those of audio_list_options_menu.
       inflater.inflate(R.menu.default_options_menu, menu);
       // If the spinner was requested before the menu existed (progressWhenReady), it is shown
       // now. Without the refresh action, the item reference is dropped.
       if(needRefreshAction) {
          refreshMenuItem = menu.findItem(R.id.refresh);
          if(progressWhenReady) {
             showRefreshSpinner();
          }
       } else {
          refreshMenuItem = null;
          menu.removeItem(R.id.refresh);
       }

       return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running track-info load and releases the service and background drawable
     * references.
     */
    protected void onDestroy()
    {
       // LifecycleHelper runs before the superclass teardown.
       LifecycleHelper.onDestroy(this);
       super.onDestroy();
       
       AudioService service = audioService;       
       if(trackInfoLoader != null) {
          // Cancelled so that a fetch still running does not deliver results to a destroyed
          // activity.
          trackInfoLoader.cancel(true);
          trackInfoLoader = null;
       }
       
       pendingTrackInfoItem = null;
       // With audioService null, later paths that depend on the service act as if it were unbound.
       audioService = null;      
       if(backgroundImage != null) {
          backgroundImage.setImageDrawable(null);
          backgroundImage.setBackgroundDrawable(null);          
          backgroundImage = null;
       }
    }

    /**
     * Negative indices are ignored.
     */
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
       // listOffset turns the clicked list row into a playlist index.
       int trackIndex = position + listOffset;
       if(trackIndex >= 0) {
          playTrackAt(trackIndex);
       }
       
       super.onListItemClick(l, v, position, id);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
       boolean intercepted = false;
       Intent service;
       switch(item.getItemId()) {
          case R.id.goto_current_track: 
             if(playlist != null) {
                AudioService audioService = this.audioService;                
                // A current index of -1 in the service's playlist means nothing is current, which
                // leads to the no_current_track toast.
                if(audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getPlaylist().getCurrentIndex() != -1) {
                   // Subtracting listOffset turns the playlist index back into a list row for
                   // setSelection.
                   getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
                   intercepted = true;
                   // Leaves the switch so the toast below is skipped.
                   break;
                }
             }
             Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
             
             intercepted = true;
             break;
          case R.id.share:
             // Built fresh on every tap, so this text reflects the current state, unlike the
             // provider's intent, which was set when the menu was created.
             startActivity(buildShareIntent());
             intercepted = true;
             break;
          // The shuffle items leave intercepted false, so they also reach ActionBarHelper and
          // super.
          case R.id.shuffle_mode_on: setShuffleMode(PlayOrder.SHUFFLE, null); break;
          case R.id.shuffle_mode_off: setShuffleMode(PlayOrder.SEQUENTIAL, null); break;
          // The repeat items act, and count as handled, only with a playlist loaded.
          case R.id.repeat_mode_off:
             if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                intercepted = true;
             }
             break;
          case R.id.repeat_mode_single: 
             if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                intercepted = true;
             }
             break;
          case R.id.repeat_mode_all: 
             if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                intercepted = true;
             }
             break;
             
          // The list position is saved first, so applyListAdapter can restore it once the expanded
          // playlist arrives.
          case R.id.refresh: 
             saveListPosition();
             expandPlaylist();
             intercepted = true;
             break;
          
          case R.id.stop:
             if(audioService != null) {                  
                service = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                // The stop item counts as handled even when no service is bound.
                startService(service);
             }
             intercepted = true;
             break;
       }
       
       // Items not handled here go to ActionBarHelper first, then to super.
       return intercepted ? true : ActionBarHelper.handleOptionsItem(this, item)? true : super.onOptionsItemSelected(item);
    }
    
    protected void onPause()
    {
       LifecycleHelper.onPause(this);
       super.onPause();
       // Runs on every pause, so the preferences hold the position and player state of the last
       // time the activity left the foreground.
       saveListPosition();
       // Clears the flag set in onRetainNonConfigurationInstance.
       configChanging = false;    
    }
    
    /**
     * For the info dialog, fills each section from the trackInfo* fields. A null or empty value
     * hides that section's heading, line and text. For the progress dialog, starts the fetch for
     * pendingTrackInfoItem.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
       super.onPrepareDialog(id, dialog);
       if(id == TRACK_INFO_DIALOG_ID) {
          // When the flag is false, the dialog keeps whatever it showed last.
          if(showingTrackInfo) {
             if(trackInfoView != null) {
                // This local shadows the trackTitleView field, so the now-playing title view is
                // left untouched.
                TextView trackTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if(trackTitleView != null) {
                   if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                      trackTitleView.setText(trackInfoTitle);
                   } else {
                      // An empty title shows track_has_no_title instead of hiding the row.
                      trackTitleView.setText(getString(R.string.track_has_no_title));
                   }
                }
                
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);            
                // Artist, album, year, shoutcast and description use one pattern: a non-empty
                // value shows the heading, line and text, otherwise all three are set to GONE.
                if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                   if(artistHeadingView != null) {
                      artistHeadingView.setVisibility(View.VISIBLE);
                   }
                   
                   if(artistLineView != null) {
                      artistLineView.setVisibility(View.VISIBLE);
                   }
                   
                   if(artistTextView != null) {
                      artistTextView.setText(trackInfoArtist);
                      artistTextView.setVisibility(View.VISIBLE);
                   }
                } else {
                   if(artistHeadingView != null) {
                      artistHeadingView.setVisibility(View.GONE);
                   }
                   
                   if(artistLineView != null) {
                      artistLineView.setVisibility(View.GONE);
                   }
                   
                   if(artistTextView != null) {
                      artistTextView.setVisibility(View.GONE);
                   }                
                }
                
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);            
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                   if(albumHeadingView != null) {
                      albumHeadingView.setVisibility(View.VISIBLE);
                   }
                   
                   if(albumLineView != null) {
                      albumLineView.setVisibility(View.VISIBLE);
                   }
                   
                   if(albumTextView != null) {
                      albumTextView.setText(trackInfoAlbum);
                      albumTextView.setVisibility(View.VISIBLE);
                   }
                } else {
                   if(albumHeadingView != null) {
                      albumHeadingView.setVisibility(View.GONE);
                   }
                   
                   if(albumLineView != null) {
                      albumLineView.setVisibility(View.GONE);
                   }
                   
                   if(albumTextView != null) {
                      albumTextView.setVisibility(View.GONE);
                   }                
                }
                
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);            
                if(trackInfoYear != null && trackInfoYear.length() > 0) {
                   if(yearHeadingView != null) {
                      yearHeadingView.setVisibility(View.VISIBLE);
                   }
                   
                   if(yearLineView != null) {
                      yearLineView.setVisibility(View.VISIBLE);
                   }
                   
                   if(yearTextView != null) {
                      yearTextView.setText(trackInfoYear);
                      yearTextView.setVisibility(View.VISIBLE);
                   }
                } else {
                   if(yearHeadingView != null) {
                      yearHeadingView.setVisibility(View.GONE);
                   }
                   
                   if(yearLineView != null) {
                      yearLineView.setVisibility(View.GONE);
                   }
                   
                   if(yearTextView != null) {
                      yearTextView.setVisibility(View.GONE);
                   }                
                }
                
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);            
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                   if(shoutcastHeadingView != null) {
                      shoutcastHeadingView.setVisibility(View.VISIBLE);
                   }
                   
                   if(shoutcastLineView != null) {
                      shoutcastLineView.setVisibility(View.VISIBLE);
                   }
                   
                   if(shoutcastTextView != null) {
                      shoutcastTextView.setText(trackInfoShoutcast);
                      shoutcastTextView.setVisibility(View.VISIBLE);
                   }
                } else {
                   if(shoutcastHeadingView != null) {
                      shoutcastHeadingView.setVisibility(View.GONE);
                   }
                   
                   if(shoutcastLineView != null) {
                      shoutcastLineView.setVisibility(View.GONE);
                   }
                   
                   if(shoutcastTextView != null) {
                      shoutcastTextView.setVisibility(View.GONE);
                   }                
                }
                
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);            
                if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                   if(descriptionHeadingView != null) {
                      descriptionHeadingView.setVisibility(View.VISIBLE);
                   }
                   
                   if(descriptionLineView != null) {
                      descriptionLineView.setVisibility(View.VISIBLE);
                   }
                   
                   if(descriptionTextView != null) {
                      descriptionTextView.setText(trackInfoDescription);
                      descriptionTextView.setVisibility(View.VISIBLE);
                      ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                       if(scrollView != null) {
                      // Posted so the saved scroll offset is applied after the text has been laid
                      // out.
                      scrollView.post(new ScrollToLastPositionRunnable(this, scrollView));                       
                       }
                   }
                } else {
                   if(descriptionHeadingView != null) {
                      descriptionHeadingView.setVisibility(View.GONE);
                   }
                   
                   if(descriptionLineView != null) {
                      descriptionLineView.setVisibility(View.GONE);
                   }
                   
                   if(descriptionTextView != null) {
                      descriptionTextView.setVisibility(View.GONE);
                   }
                }
             }
          }
       
       } else if(id == TRACK_INFO_PROGRESS_ID) {
          AudioItem audioItem = pendingTrackInfoItem;
          if(audioItem != null) {
             // Live streams use the stream metadata path. When getUri() equals
             // lastErrorFile, no fetch runs and StreamMetadata.empty() is posted, which
             // showTrackInfoResult treats like no metadata.
             if(audioItem.getTrackType().isLiveStream()) {
                // For example, if the stored lastErrorFile equals this item's URI, no task starts
                // and the result is posted at once.
                if(!differsFromLastHtml(audioItem.getUri())) {
                   postTrackInfoResult(audioItem, StreamMetadata.empty());
          
                } else {
                   pendingTrackInfoItem = audioItem;
                   TrackLoadHandler errorListener = new TrackLoadHandler(this, audioItem);                    
                   MetadataFetchTask loader = new MetadataFetchTask(errorListener);
                   trackInfoLoader = loader;                
                   // The URI is the only task parameter, and TrackLoadHandler receives the outcome
                   // for this item.
                   loader.execute(new String[] {audioItem.getUri()});
                }
          
             } else {
                pendingTrackInfoItem = audioItem;
                TrackInfoReadyCallback callback = new TrackInfoReadyCallback(this, audioItem);
                // Asset items are opened under the playlist's getFolder() folder, and an empty folder
                // means the file name is the asset path. For example, folder "audio" and file
                // "a.mp3" give "audio/a.mp3".
                if(audioItem.isAsset()) {         
                   AssetInfoTask task = new AssetInfoTask(callback);
                   trackInfoLoader = task;
                   
                   try {                    
                      String filename = audioItem.getUri();
                      if(playlist == null) {
                         // Thrown so that a missing playlist takes the same path as a failed open.
                         throw new IOException("No playlist");
                      }
                      String pathname = playlist.getFolder();
                      if(pathname == null || "".equals(pathname)) {
                         pathname = filename;      
                      } else {
                         pathname = pathname + "/" + filename;
                      }
                      
                      // openFd throws an IOException when the asset cannot be opened as a
                      // descriptor, which lands in the catch below.
                      AssetFileDescriptor assetFd = getAssets().openFd(pathname);
                      task.execute(new AssetFileDescriptor[] {assetFd});
                   } catch(IOException ioe) {
                      ioe.printStackTrace();
                      trackInfoLoader = null;
                      pendingTrackInfoItem = null;
                      if(uiHandler != null) {
                         // After the fetch state is cleared, the item still goes to
                         // Audio122812ShowTrackInfoRunnable on the handler.
                         uiHandler.post(new Audio122812ShowTrackInfoRunnable(this, audioItem));
                      }
                   }
          
                } else {
                   // Items that are neither live streams nor assets are fetched remotely by URI.
                   RemoteMetadataTask task = new RemoteMetadataTask(callback);
                   trackInfoLoader = task;
                   task.execute(new String[] {audioItem.getUri()});               
                }            
             }
             
          } else {
             // With no pending item, TrackInfoToastRunnable is posted instead of
             // starting a fetch.
             if(uiHandler != null) {
                uiHandler.post(new TrackInfoToastRunnable(this));
             }
          }
       }
    }
    
    /**
     * Checks the submenu items that match the stored shuffle and repeat modes.
     */
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
       MenuItem mode = menu.findItem(R.id.shuffle_mode);
       if(mode != null) {
          SubMenu subMenu = mode.getSubMenu();
          if(subMenu != null) {
             // Exactly one shuffle item is checked: off for SEQUENTIAL, on for anything else.
             MenuItem item = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL?
                R.id.shuffle_mode_off:
                R.id.shuffle_mode_on
             );
             
             if(item != null) {
                item.setChecked(true);
             }          
          }
       }
       
       mode = menu.findItem(R.id.repeat_mode);
       if(mode != null) {
          SubMenu subMenu = mode.getSubMenu();
          if(subMenu != null) {
             RepeatMode rm = getRepeatMode();
             // The off item is preselected in case the switch matches no case.
             int repeatItemId = R.id.repeat_mode_off;
             switch(rm) {
                case OFF:
                   repeatItemId = R.id.repeat_mode_off;
                   break;
                case ONE_TRACK:
                   repeatItemId = R.id.repeat_mode_single;
                   break;
                case ALL_TRACKS:
                   repeatItemId = R.id.repeat_mode_all;
                   break;
             }
             
             MenuItem item = subMenu.findItem(repeatItemId);
             if(item != null) {
                item.setChecked(true);
             }          
          }
       }      
       
       return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIcon(PlayOrder order)
    {
       ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
       if(icon != null) {
          // The order must be non-null, because a switch on a null enum throws.
          switch(order) {
             case SHUFFLE:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
             case SEQUENTIAL:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
             default:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          }
       }
    }

    void updateRepeatIcon(RepeatMode mode)
    {
       ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
       if(icon != null) {
          switch(mode) {
             case ALL_TRACKS:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
             case ONE_TRACK:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
             case OFF:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
             default:
                icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          }
       }
    }

    /**
     * Pause is shown only while this activity's playlist is playing. When another playlist plays,
     * the play button stays visible.
     */
    void updatePlayPauseVisibility(boolean playing)
    {         
       // For example, playing true while the service holds another playlist gives false, so play
       // stays visible and pause is hidden.
       boolean visible = playing && isPlayingPlaylist();
       if(playButton == null) {                         
          playButton = (ImageButton) findViewById(R.id.play);                  
       }
       if(playButton != null) {
          if(visible) {
             playButton.setVisibility(View.GONE);
          } else {
             playButton.setVisibility(View.VISIBLE);
          }
       }
       
       if(pauseButton == null) {
          pauseButton = (ImageButton) findViewById(R.id.pause);         
       }
       if(pauseButton != null) {
          if(visible) {
             pauseButton.setVisibility(View.VISIBLE);
          } else {
             pauseButton.setVisibility(View.GONE);
          }
       }         
    }
    
    /**
     * For expandable playlists, repeats the last saved step. EXPANDED expands again, SAVED reloads
     * the file with the one-day limit, and other statuses do nothing.
     */
    protected void onRestart()
    {
       super.onRestart();
       if(playlistExpandable) {
          // LifecycleHelper.onRestart is called only for expandable playlists.
          LifecycleHelper.onRestart();
          // The saved status decides the step: EXPANDED leads to another expand, SAVED leads to a
          // load.
          PlaylistStatus status = Audio122812_PlaylistManager.readSavedStatus(this);
          if(status == PlaylistStatus.EXPANDED) {
             expandPlaylist();
          } else if(status == PlaylistStatus.SAVED) {
             startPlaylistLoad(ONE_DAY);
          }    
       }
    }
    
    protected void onResume()
    {
       super.onResume();
       
       // listState comes from onRestoreInstanceState and is applied only once.
       if(listState != null) {
          getListView().onRestoreInstanceState(listState);
          listState = null;
       }
       
       // LifecycleHelper runs after the list state has been restored.
       LifecycleHelper.onResume(this);    
    }
 
    public Object onRetainNonConfigurationInstance()
    {
       // Marks a configuration change in progress. The next onPause clears it.
       configChanging = true;    
       return super.onRetainNonConfigurationInstance();
    }

    protected void onRestoreInstanceState(Bundle state)
    {
       super.onRestoreInstanceState(state);
       // Applied in onResume rather than here.
       listState = state.getParcelable("listState");
    }

    /**
     * Key names must match those read in onCreate. lastErrorFile is stored under
     * "LastBad7Html".
     */
    public void onSaveInstanceState(Bundle state)
    { 
       super.onSaveInstanceState(state);
       // listState is refreshed here too, so if this instance resumes without being recreated,
       // onResume reapplies this snapshot.
       listState = getListView().onSaveInstanceState();
       state.putParcelable("listState", listState);
       
       // Written only when non-null, so onCreate reads null and trackInfoPending depends on
       // showingTrackInfo alone.
       if(pendingTrackInfoItem != null) {
          state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
       }
       
       // Written even when null. onCreate then reads null, and differsFromLastHtml compares
       // against null.
       state.putString("LastBad7Html", lastErrorFile);
       state.putBoolean("ShowingTrackInfo", showingTrackInfo);
       // The scroll offset is stored only while the dialog is shown. Otherwise onCreate defaults
       // it to 0.
       if(showingTrackInfo && trackInfoView != null) {
          View position = trackInfoView.findViewById(R.id.scrollview);
          if(position != null) {
             trackInfoScrollY = position.getScrollY();
             state.putInt("TrackInfoScrollY", trackInfoScrollY);       
          }
       }
       
       state.putString("TrackInfoTitle", trackInfoTitle);
       state.putString("TrackInfoAlbum", trackInfoAlbum);
       state.putString("TrackInfoArtist", trackInfoArtist);
       state.putString("TrackInfoYear", trackInfoYear);
       state.putString("TrackInfoShoutcast", trackInfoShoutcast);
       state.putString("TrackInfoDescription", trackInfoDescription);
       state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
       state.putBoolean("NeedRefreshAction", needRefreshAction);
       state.putBoolean("PlaylistIsExpandable", playlistExpandable);
       state.putString("StatusText", statusText);                
    }

    protected void onStart()
    { 
       super.onStart();
       LifecycleHelper.onStart(this);
       
       ActionBar actionBar = getSupportActionBar();    
       // The theme resolved in onCreate is reapplied on every start.
       ActionBarHelper.updateTheme(actionBar, actionBarStyle);
       streamType = PodcastPreferences.getPlayerType(this);
 
       // PLAYER_TYPE 0 matches the value the play button sends.
       if(!serviceBound && !bindRequested) {
          bindRequested = true;
          Intent serviceIntent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
          serviceIntent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
          bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
       }
       if(!cacheBindRequested) {
          cacheBindRequested = true;
          // The cache bind has no action or extras and is tracked only by cacheBindRequested.
          bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
       }
       
       // Each receiver is created only when absent, so repeated onStart calls register it once.
       // onStop unregisters it and sets it back to null.
       if(audioServiceReceiver == null) {
          IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
          filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
          filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
          filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
          filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          audioServiceReceiver = new Audio122812$AudioServiceReceiver(this);
          if(audioServiceReceiver != null) {
             registerReceiver(audioServiceReceiver, filter);
          }
       }
       
       if(ringtoneReceiver == null) {       
          IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
          filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          ringtoneReceiver = new Audio122812$SetRingtoneReceiver(this);
          if(ringtoneReceiver != null) {
             registerReceiver(ringtoneReceiver, filter);
          }
       }
       
       if(playlistManagerReceiver == null) {
          IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_LOADED");
          filter.addAction("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          filter.addAction("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_SAVED");
          filter.addAction("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          filter.addAction("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.broadcast.ERROR");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          playlistManagerReceiver = new Audio122812$PlaylistManagerReceiver(this);
          if(playlistManagerReceiver != null) {
             registerReceiver(playlistManagerReceiver, filter);
          }
       }
       
       if(cacheReceiver == null) {
          IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
          filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
          filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
          filter.addCategory(Intent.CATEGORY_DEFAULT);
          // This receiver gets the activity through its field rather than its constructor.
          cacheReceiver = new Audio122812$AudioCacheServiceReceiver();
          cacheReceiver.activity = this;
          registerReceiver(cacheReceiver, filter);
       }
       
       // If audioService is still null because the bind has not completed, this only disables the
       // seek bar.
       refreshPlayerControls();  
    }

    protected void onStop()
    {
       super.onStop();
       // Skipped while the manager is already saving or expanding, so a second job is not started
       // on top of it.
       if(playlistExpandable && (!Audio122812_PlaylistManager.isSavingOrExpanding(this))) {
          // For expandable playlists, the current playlist is saved on every stop.
          savePlaylist();
       }
       
       if(cacheSyncTask != null) {
          // Cancelled on stop, so a cache sync never outlives the visible period.
          cacheSyncTask.cancel(true);
          cacheSyncTask = null;
       }
       
       // Unbinds only when serviceBound is set. Resetting bindRequested lets the next onStart bind
       // again.
       if(serviceBound) {
          // audioService keeps its reference after unbinding. Only onDestroy sets it to null.
          unbindService(playerConnection);
          serviceBound = false;
          bindRequested = false;
       }
       if(cacheBindRequested) {
          unbindService(cacheConnection);
          cacheBindRequested = false;
       }
       
       if(audioServiceReceiver != null) {
          unregisterReceiver(audioServiceReceiver);
          audioServiceReceiver = null;
       }
       
       if(ringtoneReceiver != null) {
          unregisterReceiver(ringtoneReceiver);
          ringtoneReceiver = null;
       }
       
       if(playlistManagerReceiver != null) {
          unregisterReceiver(playlistManagerReceiver);
          playlistManagerReceiver = null;
       }
       
       if(cacheReceiver != null) {
          unregisterReceiver(cacheReceiver);
          cacheReceiver = null;
       }
       
       // Cached views are dropped and looked up again on the next use.
       trackTitleView = null;        
       // Dropping the cached views makes the next start look them up again and refill the title
       // from the service.
       seekBar = null;
       hideRefreshSpinner();
       LifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint()
    { 
       AudioService service = audioService;
    }
    
    /**
     * Shows the given <code>String</code> being listened to in the text
     * view where the currently playing song should be shown.
     * 
     * @param text The text to display.
     */
    final void setNowPlayingText(String text)
    {
       // statusText is updated even without a view, so it is still saved and restored.
       statusText = text;
       if(trackTitleView == null) {
          // Looked up lazily, so a layout without track_title just leaves the text unset.
          trackTitleView = (TextView) findViewById(R.id.track_title);              
       }
       
       if(trackTitleView != null) {
          trackTitleView.setText(text);
       }
    }
    
    /**
     * Looks up time_current lazily and does nothing if the layout lacks it.
     */
    final void setCurrentTime(String text)
    {
       if(currentTimeView == null) {
          currentTimeView = (TextView) findViewById(R.id.time_current);              
       }
       
       if(currentTimeView != null) {
          currentTimeView.setText(text);
       }
       
    }
    
    /**
     * Sets the total time text view to display the given <code>String</code>.
     * 
     * @param text The text to display.
     */
    private void setTotalTime(String text)
    {
       // Looked up lazily. A layout without time_total leaves the text unset.
       if(totalTimeView == null) {
          totalTimeView = (TextView) findViewById(R.id.time_total);
       }
       
       if(totalTimeView != null) {
          totalTimeView.setText(text);
       }
    }
    
    /**
     * Starts playback of the track at the given playlist index. If no
     * service is currently bound, binding to the service is requested;
     * otherwise, the player controls are refreshed.
     * 
     * @param position The playlist index of the track.
     */
    void playTrackAt(final int position)
    {
       if(playlist != null) {
          // The index is stored on the playlist even when no service is bound.
          playlist.setCurrentIndex(position);
       }
       
       // The same index is used for the playlist and the list adapter.
       Object item = getListAdapter().getItem(position);
       if(((AudioItem) item) != null) {
          if(audioService != null) {
             audioService.setPlaylist(playlist);
             audioService.notifyPlaylistChanged();
             // Autoplay is switched off before the explicit play request is sent.
             audioService.setAutoPlay(false);
             // The service gets this playlist before the intent carrying TRACK_INDEX starts it.
             Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());         
             serviceIntent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", position);
             startService(serviceIntent);
             
             // Cleared so refreshPlayerControls sets the now-playing text from the service.
             trackTitleView = null;
             // When the service is not yet bound, the same play intent is used for binding.
             // Otherwise the controls are refreshed at once.
             if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
             } else {
                refreshPlayerControls();
             }
          }
       }
    }

    /**
     * Saves this activity's list view position.
     */
    private void saveListPosition()
    {
       // Stores the first visible row and its top offset, which applyListAdapter restores with
       // setSelectionFromTop. An empty list stores a top offset of 0.
       int index = getListView().getFirstVisiblePosition();
       View listView = getListView().getChildAt(0);
       int top = listView == null ? 0 : listView.getTop();
       
       SharedPreferences prefs = getPreferences(MODE_PRIVATE);
       if(prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();
          if(editor != null) {
             editor.putInt("listIndex", index);
             editor.putInt("listTop", top);
             // playerState and currentTrack are written only when a playlist exists.
             if(playlist != null) {
                // The player state is stored by its enum name.
                editor.putString("playerState", playlist.getPlayerState().name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
             }
             // commit writes synchronously on the calling thread and returns only when the write
             // is done.
             editor.commit();
          }      
       }
    }
    
    /**
     * The playlist is passed through the manager's static field, not the intent, so it must be set
     * before startService.
     */
    final void savePlaylist()
    {
       Intent serviceIntent = new Intent("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.action.SAVE", null,
                                         this, Audio122812_PlaylistManager.class);
       // The manager reads the playlist set just below, so the order of these two calls matters.
       serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
       Audio122812_PlaylistManager.setCurrentPlaylist(playlist);
       startService(serviceIntent);
    }
    
    /**
     * Also clears progressWhenReady, so a later onCreateOptionsMenu does not show the spinner
     * again.
     */
    final void hideRefreshSpinner()
    {
       if(refreshMenuItem != null) {
          refreshMenuItem.setActionView(null);
       }
       
       progressWhenReady = false;
    }
    
    final boolean isPlayingPlaylist()
    {
       // True only with a bound service and a playlist for which isSamePlaylist() accepts the service's
       // playlist.
       return audioService != null && playlist != null && 
              playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Assumes a phone when no TelephonyManager is available.
     */
    private boolean hasPhoneService()
    {
       boolean phoneService = true;
       TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
       if(manager != null) {
          phoneService = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
       }
       
       return phoneService;
    }
    
    /**
     * The stored preference wins, defaulting to OFF. valueOf throws for a stored name that is not
     * a RepeatMode. The fallbacks below run only if getSharedPreferences returned null.
     */
    final RepeatMode getRepeatMode()
    {
       RepeatMode mode = null;
       SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
       if(prefs != null) {
          // For example, a stored "ONE_TRACK" gives RepeatMode.ONE_TRACK. With nothing stored, the
          // default name "OFF" gives OFF.
          mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
       }
       
       if(mode == null) {
          if(playlist != null) {
             mode = playlist.getRepeatMode();
          } else {
             if(audioService != null) {
                mode = audioService.getRepeatMode();
             } else {
                mode = RepeatMode.OFF;
             }
          }
       }
       
       return mode;
    }
    
    /**
     * Same order as getRepeatMode, with SEQUENTIAL as the default and the "PLAYLIST_MODE" key.
     */
    final PlayOrder getShuffleMode()
    {
       PlayOrder mode = null;
       SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
       if(prefs != null) {
          // For example, nothing stored gives SEQUENTIAL, and a stored "SHUFFLE" gives
          // PlayOrder.SHUFFLE.
          mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
       }
       
       if(mode == null) {
          if(playlist != null) {
             mode = playlist.getPlayOrder();
          } else {
             if(audioService != null) {
                mode = audioService.getPlayOrder();
             } else {
                mode = PlayOrder.SEQUENTIAL;
             }
          }
       }
       
       return mode;
    }

    /**
     * While the service reports isPrepared(), the text is its now-playing text (left out when it equals
     * no_track) plus its item's getUri() when shouldShareUri() is true. Otherwise the text comes from this
     * playlist's getCurrentItem() when getCurrentIndex() is not -1. Empty text falls back to the ActionBarHelper value.
     */
    private Intent buildShareIntent()
    {
       String text = "";
       if(audioService != null && audioService.isPrepared()) {
          String nowPlaying = audioService.getNowPlayingText();
          if(nowPlaying != null && nowPlaying.length() > 0) {
             // Text equal to no_track is not shared, but the URI may still be appended below.
             if(!nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
             }
          }
          
          AudioItem audioItem = audioService.getCurrentItem();
          if(audioItem != null && audioItem.shouldShareUri()) {
                   if(text.length() > 0) {
                text += " ";
                   }
                   
                   text += audioItem.getUri();              
          }
       
       } else {
          if(playlist != null && playlist.getCurrentIndex() != -1) {
             // Uses the same formatting as the share entry of the context menu.
             text = buildNowPlayingText(playlist.getCurrentItem());
          }
       }
       
       if(text.length() == 0) {
          text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
       }         
       
       Intent shareIntent = new Intent(Intent.ACTION_SEND);
       shareIntent.setType("text/plain");
       shareIntent.putExtra(Intent.EXTRA_TEXT, text);
       return shareIntent;
    }
    
    /**
     * Looks up the seek bar on every call. The controls are enabled only while the service plays
     * this playlist. A value of -1 from getPosition() or getDuration() shows "0:00".
     */
    final void refreshPlayerControls()
    {
       seekBar = (SeekBar) this.findViewById(R.id.seekbar);
       if(seekBar != null) {         
          if(audioService != null && isPlayingPlaylist()) {
             seekBar.setEnabled(true);
             if(audioService.isPrepared()) {
                // The duration becomes the seek bar's maximum, so positions and progress share the
                // same unit.
                seekBar.setMax(audioService.getDuration());
                if(trackTitleView == null) {
                   // The title is filled from the service only when no title view is cached, for
                   // example after onStop or playTrackAt cleared it.
                   setNowPlayingText(audioService.getNowPlayingText());
                }
                
                int position = audioService.getPosition();
                if(position != -1) {
                   seekBar.setProgress(position);
                   setCurrentTime(TimeFormatter.format(position));
                } else {
                   seekBar.setProgress(0);
                   setCurrentTime("0:00");
                }
                
                int total = audioService.getDuration();
                if(total != -1) {
                   setTotalTime(TimeFormatter.format(total));
                } else {
                   setTotalTime("0:00");
                }
                
                if(audioService.isPlaying()) {                      
                   // The first position update runs 1000 ms later, and only while isPlaying() is true.
                   seekBar.postDelayed(positionUpdater, 1000L);
                }         
                
             } else {
                seekBar.setProgress(0);
             }
             
             // A new PlayerSeekBarListener is set on every refresh.
             seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
             // Called only on the service path. When another playlist plays, the seek bar is
             // disabled and the buttons are left as they are.
             updatePlayPauseVisibility(audioService.isPlaying());
    
          } else {
             seekBar.setEnabled(false);
          }
       }
    }

    /**
     * Adds this activity's list of tracks to the underlying list view.
     * 
     * @param list The list view to add tracks to.
     */
       void applyListAdapter(final ListView list)
    {
       if(list != null) {
          // The first call creates the adapter. Later calls give the existing adapter the new
          // playlist.
          if(this.getListAdapter() == null) {                
             // The adapter is created with this activity's own row layout.
             setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122812));                     
          } else {
             PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
             if(adapter != null) {
                adapter.setPlaylist(playlist);
             }
          }         
          
          SharedPreferences prefs = getPreferences(MODE_PRIVATE);
          if(prefs != null) {
             int index = prefs.getInt("listIndex", 0);
             int top = prefs.getInt("listTop", 0);
             // For example, a saved listIndex of 12 and listTop of -40 put row 12 at the top,
             // shifted 40 pixels up.
             getListView().setSelectionFromTop(index, top);
          }
          
          // Runs only once per fresh start. Track 0 starts when isAutoPlayEnabled() is true, or when isStopped() is true
          // and the service holds another playlist.
          if(firstResume && playlist != null && audioService != null) {
             boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
             // For example, if the service is stopped on another playlist, track 0 of this one
             // starts even with autoplay disabled.
             if(audioService.isAutoPlayEnabled() || (audioService.isStopped() && !ourPlaylist))
                playTrackAt(0);
             
             firstResume = false;
          } 
       }
    }
    
    /**
     * Fills the trackInfo* fields for the dialog, and always clears artist, album and year. Null
     * or StreamMetadata.empty() leaves the shoutcast text empty. A non-empty getSongTitle() is placed two line
     * breaks below the title.
     */
    void showTrackInfoResult(final AudioItem item, final StreamMetadata metadata)
    {
       // The platform line separator is used for every line break in the title and the stream
       // text.
       String lineEnding = System.getProperty("line.separator");
       String itemTitle = null;
       // empty() is compared by identity, so only that exact instance counts as no metadata.
       if(metadata != null && metadata != StreamMetadata.empty()) {
          if(metadata.getSongTitle().length() > 0) {
             // For example, title "Radio" and song "Hit" give "Radio", two line breaks, then
             // "Hit".
             itemTitle = item.getTitle() + lineEnding + lineEnding +
                         metadata.getSongTitle();
          } else {
             itemTitle = item.getTitle();
          }
        
          // A non-zero getStreamStatus() shows the online status, and 0 shows offline.
          String statusText = metadata.getStreamStatus() != 0?
             getString(R.string.metadata_status_online):
             getString(R.string.metadata_status_offline);        
          // The result has one line each for the status, current and unique listeners, peak
          // listeners, maximum listeners and bitrate.
          StringBuilder builder = new StringBuilder(statusText);
          builder.append(lineEnding);
          builder.append(getString(R.string.metadata_current_listeners, 
                                   metadata.getCurrentListeners(),
                                   metadata.getUniqueListeners()));  
          builder.append(lineEnding);
          builder.append(getString(R.string.metadata_peak_listeners,
                                   metadata.getPeakListeners()));
          builder.append(lineEnding);
          builder.append(getString(R.string.metadata_max_listeners,
                                   metadata.getMaxListeners()));
          builder.append(lineEnding);
          builder.append(getString(R.string.metadata_bitrate,
                                   metadata.getBitrate()));
      
          trackInfoShoutcast = builder.toString();
    
       } else {
          trackInfoShoutcast = "";
          itemTitle = item.getTitle();
       }
       
       trackInfoTitle = itemTitle;
       trackInfoArtist = "";
       trackInfoAlbum = "";
       trackInfoYear = "";
       // The description always comes from the item, not from the metadata.
       trackInfoDescription = item.getDescription();
    }
    
    void postTrackInfoResult(final AudioItem item, final StreamMetadata details)
    {
       // The pending state is cleared before posting, so a later onSaveInstanceState does not
       // store the item as still being fetched.
       trackInfoLoader = null;
       pendingTrackInfoItem = null;
       if(uiHandler != null) {
          // PrepareTrackRunnable receives the item and details and runs later on the main thread.
          uiHandler.post(new PrepareTrackRunnable(this, item, details));
       }
    }
    
    /** Starts the cache sync task, replacing a run still going. */
    void syncCache()
    {
       if(cacheSyncTask != null) {
          cacheSyncTask.cancel(true);
       }
       // The task gets the activity through its field before execute.
       cacheSyncTask = new ListCacheRefreshTask();
       cacheSyncTask.activity = this;
       cacheSyncTask.execute();
    }
    
    /**
     * Checks whether the given track has been stored in the audio cache.
     */
    boolean isTrackCached(final String uri)
    {
       // A null or empty URI, or an unbound cache service, counts as not cached.
       return audioCacheService != null && uri != null && uri.length() > 0 &&
              new File(audioCacheService.getPath(uri)).exists();
    }
   
    boolean differsFromLastHtml(final String url)
    {
       // A null URL counts as unchanged, so onPrepareDialog starts no fetch for it.
       boolean differs = url != null && (!url.equals(lastErrorFile));
       // For example, with lastErrorFile "u", the URL "u" gives false and "v" gives true.
       return differs;
    }
    
    private void showToast(String text)
    {
       // Reuses one Toast, so repeated calls replace its text. Null or empty text shows nothing.
       if(text != null && text.length() > 0) {
          if(toast == null) {
             toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
          }
          
          if(toast != null) {
             toast.setText(text);
             toast.show();
          }
       }
    }
    
    private void startPlaylistLoad(long ageMillis)
    {
       Intent serviceIntent = new Intent("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.action.LOAD", null, 
                                         this, Audio122812_PlaylistManager.class);
       serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
       // Callers pass ONE_DAY, or 0 when track info is being restored.
       serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);
       // The manager loads the saved playlist file within the given age limit and reports back
       // through the PlaylistManager broadcasts.
       startService(serviceIntent);      
    }
    
    final void expandPlaylist()
    {
       // Started with the application context rather than the activity.
       Intent serviceIntent = new Intent("com.CyleRia.RashidElMajid.Audio122812.PlaylistManager.action.EXPAND", null, 
                                         getApplicationContext(), Audio122812_PlaylistManager.class);
       // Built without track arrays. The manager fills it from the resource ids in the intent and
       // saves it afterwards.
       Playlist playlist = new PlaylistBuilder(this).setId(PLAYLIST_ID).
                                    setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).
                                    setOwner(getClass().getName()).build();
       if(playlist != null) {
          // Handed over through the manager's static field before the intent, as in savePlaylist.
          Audio122812_PlaylistManager.setCurrentPlaylist(playlist);
          serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", R.array.Audio122812_track_files);
          serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio122812_track_titles);
          serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio122812_track_descriptions);
          serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio122812_track_types);
          serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", SAVED_PLAYLIST_FILENAME);
          // With this flag the manager saves after expanding. onRestart later reads that saved
          // status.
          serviceIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
          startService(serviceIntent);
          // The spinner is shown right away or, if the menu is not ready, deferred until
          // onCreateOptionsMenu.
          showRefreshSpinner();
       
       } else {
          // If the builder returns null, the current playlist is applied to the list again.
          Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
          applyListAdapter(getListView());
       }
    }
    
    /**
     * Checks in this order: external storage mounted, playlist present, index valid for isValidIndex(), item
     * not a live stream, and a phone for ringtones. Each failed check shows its own toast.
     */
    private void setAsSound(final int position, final int type)
    {
       if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
          if(playlist != null) {
             AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
             if(item != null) {
                if(!item.getTrackType().isLiveStream()) {
                   // Notification and alarm sounds pass without a phone. Only the ringtone type
                   // needs one.
                   if(hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                      Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                      // The service gets the item together with the playlist's folder and the
                      // RingtoneManager type.
                      serviceIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
                      serviceIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                      serviceIntent.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
                      startService(serviceIntent);
                   
                   } else {
                      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                     Toast.LENGTH_LONG).show();                  
                   }
                   
                } else {
                   // getTypeName puts the kind of sound into the message. Only the three
                   // RingtoneManager types reach it from the context handler.
                   Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), 
                                  Toast.LENGTH_LONG).show();                  
                }
                
             } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();                  
             }
          
          } else {
             Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();               
          }
   
       } else {
          Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), 
                         Toast.LENGTH_LONG).show();                  
       }
    }
    
    /**
     * Throws for any type other than ringtone, notification or alarm.
     */
    private String getTypeName(int type)
    {
       String typeName;
       switch(type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
       }
       return typeName;
    }
    
    /**
     * Before the options menu exists, the request is kept in progressWhenReady and applied in
     * onCreateOptionsMenu.
     */
    private void showRefreshSpinner()
    {
       if(refreshMenuItem != null) {
          // Replacing the action view turns the refresh item into an indeterminate progress view
          // until hideRefreshSpinner clears it.
          refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
          progressWhenReady = false;
       } else {
          progressWhenReady = true;
       }
    }
    
    /**
     * Applies the mode to the service and this playlist, updates the icon, and stores it under
     * "REPEAT_MODE" for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
       if(audioService != null) {
          // The service and this playlist receive the mode separately, because they may hold
          // different playlists.
          audioService.setRepeatMode(mode);
       }
       
       if(playlist != null) {
          playlist.setRepeatMode(mode);
       }
       
       updateRepeatIcon(mode);
       SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
       if(prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();
          if(editor != null) {
             editor.putString("REPEAT_MODE", mode.name());
             // commit writes synchronously, so getRepeatMode called right after sees the new
             // value.
             editor.commit();
          }
       }
       
       if(message != null && message.length() > 0) {
          showToast(message);
       }
    }
    
    private void setShuffleMode(PlayOrder mode, String message)
    {
       if(playlist != null) {
          playlist.setPlayOrder(mode);
          if(mode == PlayOrder.SHUFFLE) {
             // Only switching on shuffles here. Switching to SEQUENTIAL calls no shuffle, and any
             // reordering is up to setPlayOrder.
             playlist.shuffle();
          }
       }
       
       Playlist streamingPlaylist = null;
       if(audioService != null) {
          streamingPlaylist = audioService.getPlaylist();
       }
    
       if(streamingPlaylist != null) {
          streamingPlaylist.setPlayOrder(mode);
          if(mode == PlayOrder.SHUFFLE) {
             // The service's playlist is shuffled only when it is not this list object, because this
             // playlist was already shuffled above.
             if(playlist != null ? !streamingPlaylist.equals(playlist) : true) {
                streamingPlaylist.shuffle();
             }
          }
       }
    
       updateShuffleIcon(mode);
       SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", Context.MODE_PRIVATE);
       if(prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();
          if(editor != null) {
             // Stored under the key getShuffleMode reads.
             editor.putString("PLAYLIST_MODE", mode.name());
             editor.commit();
          }
       }
       
       if(message != null && message.length() > 0) {
          showToast(message);
       }
    }
}
