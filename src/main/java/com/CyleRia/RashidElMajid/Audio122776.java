/*
 * Shows a playlist of audio tracks and drives playback through AudioService and caching through
 * AudioCacheService, both bound in onStart and unbound in onStop. The list is either built at once
 * from resource arrays or, when expandable, loaded or expanded by the Audio122776_PlaylistManager
 * service, whose result arrives via the playlist receiver. Four receivers, registered in onStart
 * and removed in onStop, feed service events back into the views. Shuffle and repeat modes live in
 * shared preferences, while list scroll position lives in the activity's own preferences. A track
 * info dialog is filled by background tasks started when the wait dialog is prepared.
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

public class Audio122776 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlayEnabled = true;

	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and it is then used
	 * for theming and for the share-text fallback title.
	 */
	int themeStyle = -1;

	/**
	 * Rotation of the default display, recorded when the activity is created.
	 */
	private int displayRotation = -1;

	/**
	 * Inflated with the track info dialog and kept so onPrepareDialog and onSaveInstanceState can
	 * reach its child views.
	 */
	private View trackInfoView;
	/**
	 * True while the track info dialog is meant to be up; it is saved across recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * The trackInfo strings are filled by fillTrackInfo, saved and restored with the instance
	 * state, and shown by onPrepareDialog. A null or empty value hides its row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, saved while the dialog shows and restored in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Compared by isNewHtml against a live stream URI to decide whether metadata is fetched again.
	 * volatile makes a write from any thread visible to the thread that reads it.
	 */
	volatile String lastHtml;

	// Constants

	private static final String AUDIO_PREFERENCES = "com.CyleRia.RashidElMajid.AudioActivity";
	/**
	 * The list position keys are stored in the activity's own preferences file, unlike the shuffle
	 * and repeat keys, which go to AUDIO_PREFERENCES.
	 */
	private static final String LIST_INDEX_PREFERENCE = "listIndex";
	private static final String LIST_TOP_PREFERENCE = "listTop";
	private static final String CURRENT_TRACK_PREFERENCE = "currentTrack";
	private static final String PLAYER_STATE_PREFERENCE = "playerState";
	/**
	 * Hold the enum names of PlayOrder and RepeatMode; getShuffleMode and getRepeatMode turn them
	 * back with valueOf.
	 */
	private static final String PLAYLIST_MODE_PREFERENCE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREFERENCE = "REPEAT_MODE";

	/**
	 * Id given to every PlaylistBuilder here, both in onCreate and expandPlaylist.
	 */
	private static final String PLAYLIST_RES_ID = "Audio122776/playlist_580638_499528_122776";
	/**
	 * These four parallel arrays describe the tracks. They are passed to PlaylistBuilder.setTracks
	 * and, in expandPlaylist, to the playlist manager as extras.
	 */
	private static final int AUDIO_FILES_RES_ID = R.array.Audio122776_track_files;
	private static final int AUDIO_TITLES_RES_ID = R.array.Audio122776_track_titles;
	private static final int AUDIO_DESCRIPTIONS_RES_ID = R.array.Audio122776_track_descriptions;
	private static final int AUDIO_TYPES_RES_ID = R.array.Audio122776_track_types;

	/**
	 * File the playlist manager loads from, saves to, and writes after expanding.
	 */
	private static final String PLAYLIST_FILE = "Audio122776_playlist.json";

	/**
	 * Max age passed to loadPlaylist from onCreate and onRestart; onCreate passes 0 instead when
	 * track info state was restored.
	 */
	private static final long EXPANDED_MAX_AGE_MILLISECS = 86400000L; // 24
	// hours

	private static final String TRACK_INDEX_KEY = "com.CyleRia.RashidElMajid.extra.TRACK_INDEX";

	/**
	 * Extra carrying a RingtoneManager type constant to SetRingtoneService.
	 */
	private static final String RINGTONE_TYPE_KEY = "com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE";

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ID_ABOUT = 0;
	private static final int DIALOG_ID_TRACK_INFO = 2;
	private static final int DIALOG_ID_TRACK_WAIT = 3;

	/**
	 * Context menu group ids pick the action in onContextItemSelected, while each item's id
	 * carries the list position it was opened on.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_CACHE_LISTEN = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE_SAVE = 12;
	private static final int CONTEXT_MENU_GROUP_CACHE_DELETE = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY_NOW = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY_NEXT = 15;
	private static final int CONTEXT_MENU_GROUP_PLAY_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_PLAY_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_PLAY_REFRESH = 18;
	private static final int CONTEXT_MENU_GROUP_PLAY_DELETE = 19;

	// Services

	AudioService audioService;
	/**
	 * The receivers are null while unregistered. onStart creates and registers one only when it is
	 * null, and onStop unregisters it and nulls it again, so none is registered twice.
	 */
	private Audio122776$AudioServiceReceiver audioServiceReceiver;

	private Audio122776$SetRingtoneReceiver setRingtoneReceiver;

	private Audio122776$PlaylistManagerReceiver playlistReceiver;

	private Audio122776$AudioCacheServiceReceiver cacheReceiver;

	boolean serviceReady;
	/**
	 * Decides whether the list comes from the playlist manager. It is saved across recreation and
	 * governs the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	/**
	 * True only for a creation without saved state. populateList uses it once to possibly start
	 * track 0, then clears it.
	 */
	boolean firstLoad;

	/**
	 * Read from PodcastPreferences in each onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * Null until the cache service connection supplies it. Uses check it first, and several
	 * context menu actions fall back to sending AudioCacheService an intent.
	 */
	AudioCacheService cacheService;

	/**
	 * One Toast is reused, so each new message overwrites the text of the last.
	 */
	private Toast toast = null;

	/**
	 * Cleared in onStop after unbinding. bindRequested, set before each bindService call, keeps
	 * onStart from binding again while a connection is still pending.
	 */
	boolean serviceBound = false;

	private boolean bindRequested = false;
	/**
	 * Doubles as the bound flag for the cache service, since onStop unbinds whenever it is set.
	 */
	private boolean cacheBindRequested = false;

	/**
	 * These switches gate the matching context menu entries and actions.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a request to show the refresh spinner made before the menu item existed.
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressPending;

	boolean blinkVisible = false;
	/**
	 * Created with the activity, so posted runnables run on the main thread that owns the views.
	 */
	private final Handler handler = new Handler();

	/**
	 * List scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indices, and subtracted when scrolling to the
	 * playing track.
	 */
	private int listOffset;

	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Last title passed to setTrackTitle, kept even with no view. It is saved across recreation
	 * and compared against no_track by the receivers.
	 */
	String statusText;
	TextView timeCurrentView;
	private TextView timeTotalView;
	SeekBar seekBar;
	private ImageView backgroundImage;

	/**
	 * The activity's own list. It may be a different object from the service's; isPlayingPlaylist
	 * decides whether both describe the same list.
	 */
	Playlist playlist;
	TrackInfoTask listWorker;
	/**
	 * Null until the menu is built, or when the refresh item was removed.
	 */
	private MenuItem refreshItem;

	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/**
	 * Blinks the elapsed time while paused. It is started by blinkCurrentTime and stopped by
	 * showCurrentTime.
	 */
	ProgressIndicator timeBlinker = new ProgressIndicator(new ToggleVisibilityRunnable(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable(this);

	/**
	 * At most one cache state task is kept. syncCache cancels and replaces it, and onStop cancels
	 * it.
	 */
	private CacheStateTask metadataTask;
	/**
	 * Item whose details are being fetched for the info dialog. It is saved as GettingTrackInfo so
	 * a recreated activity can resume the fetch.
	 */
	AudioItem pendingItem;
	/**
	 * Running info fetch, cancelled in onDestroy.
	 */
	TrackInfoTask currentTask;

	/**
	 * Clearing both fields first marks the fetch as done, so a later onSaveInstanceState no longer
	 * records a pending item. The dialog update is posted so it runs on the main thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		currentTask = null;
		pendingItem = null;

		if (handler != null)
			handler.post(new ShowTrackRunnable(this, item, metadata));
	}

	void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The shared empty value counts as no metadata, the same as null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");

			// A known song title goes two line breaks below the item title, for example "Radio"
			// and "Song" give "Radio", a blank line, then "Song".
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// Builds five lines: online or offline (online for any nonzero stream status), current
			// and unique listeners, peak listeners, max listeners and bitrate.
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
		// Artist, album and year are always emptied here, so the dialog hides those rows for these
		// items.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Starts the cache sync task, replacing a run still going. */
	void syncCache() {
		if (metadataTask != null) {
			metadataTask.cancel(true);
		}
		// The task gets its back-reference to this activity before it starts.
		metadataTask = new CacheStateTask();
		metadataTask.audio = this;
		metadataTask.execute();
	}

	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty; otherwise it
		// checks that the cache file for the URI exists.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	boolean isNewHtml(String html) {
		// True for any non-null string that differs from lastHtml, including when lastHtml is
		// still null.
		return html != null && !html.equals(lastHtml);
	}

	// Hands the new playlist to the service while keeping its current track
	void updateServicePlaylist(Playlist newNowPlayingList) {
		if (audioService != null && newNowPlayingList != null) {
			Playlist oldNowPlayingList = audioService.getPlaylist();

			if (oldNowPlayingList != null) {
				Playlist.prepareComparison();
				// When the service already holds a list equal to the activity's, the index
				// carry-over is skipped and only the player state is copied.
				if (!oldNowPlayingList.equals(playlist)) {
					// A service playing some other list is left untouched: the method returns
					// before setPlaylist.
					if (!oldNowPlayingList.isSamePlaylist(newNowPlayingList))
						return;
					int oldCurrent = oldNowPlayingList.getCurrentIndex();

					// If the old index still names the item the service plays, that index is
					// reused as is. Otherwise the playing item is searched for in the new list,
					// first as an item and then by URI; for example, a playing item moved from 3
					// to 5 yields 5.
					if (oldCurrent == -1
							|| !AudioItem.isSameItem(oldNowPlayingList.getItem(oldCurrent),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							oldCurrent = newNowPlayingList.indexOf(currentItem);
							if (oldCurrent == -1)
								oldCurrent = newNowPlayingList.indexOfUri(currentItem.getUri());
						} else {
							oldCurrent = -1;
						}
					}

					// An index that is not valid in the new list, such as -1, leaves the new
					// list's current index as it was.
					if (newNowPlayingList.isValidIndex(oldCurrent))
						newNowPlayingList.setCurrentIndex(oldCurrent);
				}
				// The new list takes on the service's current state so its rows show the same
				// playing state.
				newNowPlayingList.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newNowPlayingList);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Visibility is set after stopping the blinker, so the time shows whatever state the blinking
	 * left it in.
	 */
	void showCurrentTime() {
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {
		// The view is looked up again because onStop drops the reference.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeCurrent("0:00");
	}

	/**
	 * Starts timeBlinker. showCurrentTime stops it and makes the time view visible again.
	 */
	void blinkCurrentTime() {
		if (timeBlinker != null)
			timeBlinker.start();
	}

	void updateIndicators() {
		// Both indicators follow the stored preferences, not the playlist objects.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Builds the share text for an item, for example title "Song", artist "A" and year "1999" give
	 * "Song (A, 1999)", plus the URI when the item allows sharing it. With no title the URI stands
	 * alone. A null item gives an empty part, and the result always goes through the listening_to
	 * string.
	 */
	private String describeItem(AudioItem item) {
		String s = "";

		if (item != null) {
			s = item.getTitle();
			if (s != null && s.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					s += " (";
					if (haveArtist) {
						s += artist;
						if (haveAlbum)
							s += ", " + album;
						if (haveYear)
							s += ", " + year;
					} else if (haveAlbum) {
						s += album;
						if (haveYear)
							s += ", " + year;
					} else if (haveYear) {
						s += year;
					}
					s += ")";
				}

				if (item.shouldShareUri()) {
					if (s.length() > 0)
						s += " ";
					s += item.getUri();
				}
			} else {
				s = item.getUri();
				if (s == null || s.length() <= 0)
					s = "";
			}
		}
		String string = getString(R.string.listening_to, s);

		return string;
	}

	/**
	 * setAsRingtone only receives the three RingtoneManager constants from onContextItemSelected;
	 * any other value throws.
	 */
	private String ringtoneTypeName(int type) {
		String name;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		SharedPreferences preferences = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);

		// The stored name defaults to SEQUENTIAL. valueOf throws rather than returning null, so
		// the fallback below runs only if no preferences object is returned.
		if (preferences != null)
			order = PlayOrder.valueOf(preferences.getString(PLAYLIST_MODE_PREFERENCE, PlayOrder.SEQUENTIAL.name()));
		if (order == null) {
			if (playlist != null)
				order = playlist.getPlayOrder();
			else if (audioService != null)
				order = audioService.getPlayOrder();
			else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the order to the activity's list and to the service's list, and reshuffles for
	 * SHUFFLE. A service list equal to the activity's is not shuffled a second time. The choice is
	 * then stored and an optional toast shown.
	 */
	private void setShuffleMode(PlayOrder playToggleMode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playToggleMode);
			if (playToggleMode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		if (audioService != null) {
			Playlist currentPlaylist = audioService.getPlaylist();

			if (currentPlaylist != null) {
				currentPlaylist.setPlayOrder(playToggleMode);
				if (playToggleMode == PlayOrder.SHUFFLE && (playlist == null || !currentPlaylist.equals(playlist)))
					currentPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(playToggleMode);

		SharedPreferences preferences = getSharedPreferences(AUDIO_PREFERENCES,
				MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREFERENCE, playToggleMode.name());
				// commit writes synchronously, so the next getShuffleMode already sees the new
				// value.
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences(AUDIO_PREFERENCES, MODE_PRIVATE);

		// Same pattern as getShuffleMode: it defaults to OFF, and the fallback branch runs only
		// without a preferences object.
		if (preferences != null)
			repeatMode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE_PREFERENCE, RepeatMode.OFF.name()));
		if (repeatMode == null)
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else {
				repeatMode = RepeatMode.OFF;
			}
		return repeatMode;
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * The service's mode, the activity list's mode, the indicator and the stored preference are
	 * all updated, so later reads through getRepeatMode agree.
	 */
	private void setRepeatMode(RepeatMode playToggleMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(playToggleMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(playToggleMode);
		}

		updateRepeatIndicator(playToggleMode);

		SharedPreferences preferences = getSharedPreferences(AUDIO_PREFERENCES,
				MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREFERENCE, playToggleMode.name());

				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	final boolean isPlayingPlaylist() {
		// False whenever the service or the activity's list is missing. Most control updates are
		// gated on this result.
		return audioService != null && playlist != null ? playlist
				.isSamePlaylist(audioService.getPlaylist()) : false;
	}

	void populateList(ListView lv) {
		if (lv != null) {
			// The adapter is created once; later calls only give it the current list.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_audio122776));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position saved by saveListPosition, with 0 and 0 when none was
			// saved.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null) {
				int index = preferences.getInt(LIST_INDEX_PREFERENCE, 0);
				int top = preferences.getInt(LIST_TOP_PREFERENCE, 0);
				getListView().setSelectionFromTop(index, top);
			}
			// On a first creation, track 0 starts when the service has auto-play on, or when it is
			// stopped and holds another list. firstLoad stays true if the list or service is still
			// missing, so a later call can try again.
			if (firstLoad && playlist != null && audioService != null) {
				boolean isSameList = playlist.isSamePlaylist(audioService.getPlaylist());

				if (audioService.isAutoPlayEnabled() || (audioService.isStopped() && !isSameList)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// handled is never set before the super call, so the result is whatever super returns.
		boolean handled = false;

		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();

			if (shuffleMenu != null) {
				// Checks the submenu entry matching the stored mode.
				int resId = getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem item = shuffleMenu.findItem(resId);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();

			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int resId;

				switch (repeatMode) {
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
					resId = R.id.repeat_mode_off;
				}

				MenuItem item = repeatMenu.findItem(resId);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		if (handled || super.onPrepareOptionsMenu(menu))
			handled = true;

		return handled;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built now, so it describes the track at the time the
		// menu is created.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for an expandable list, and a spinner requested earlier is
		// shown as soon as the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private void showRefreshProgress() {
		// Without the menu item yet, the request is remembered and onCreateOptionsMenu shows it
		// later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressPending = false;
	}

	private Intent buildShareIntent() {
		String text = "";
		// Before the service has a prepared track, the text describes the activity's current item.
		// After that, it uses the service's now-playing text (ignoring empty and no_track) plus
		// the item URI when sharing is allowed. Empty text falls back to the activity title.
		if (audioService == null || !audioService.isPrepared()) {
			if (playlist != null && playlist.getCurrentIndex() != -1)
				text = describeItem(playlist.getCurrentItem());
		} else {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				String uri = currentItem.getUri();

				if (text.length() > 0)
					text += " ";
				text += uri;
			}
		}
		if (text.length() == 0)
			text = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeStyle));

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", text);
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// The shuffle cases leave handled false, so ActionBarHelper and super also see them.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices count as handled only when a list exists.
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
				AudioService playerService = audioService;
				// Scrolls only when the service plays this list and has a current track; every
				// other case shows the no_current_track toast.
				if (playerService != null && playlist.isSamePlaylist(playerService.getPlaylist()) && playerService.getPlaylist().getCurrentIndex() != -1) {
					getListView().setSelection(playerService.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	private void loadPlaylist(long maxAge) {
		// Asks the playlist manager to load the saved file no older than maxAge. The result
		// returns as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an expansion.
		Intent loadPlaylistManagerIntent = new Intent(
				"com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.action.LOAD",
				null, this, Audio122776_PlaylistManager.class);

		loadPlaylistManagerIntent.putExtra(
				"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE);
		loadPlaylistManagerIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

		startService(loadPlaylistManagerIntent);
	}

	// One-time start-up initialization
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stubby = (ViewStub) findViewById(R.id.music_controls);
		if (stubby != null) {
			stubby.setLayoutResource(R.layout.music_controls);
			// With the inflated id set to -1, the inflated controls keep their own id.
			stubby.setInflatedId(-1);
			View inflated = stubby.inflate();
			if (inflated == null)
				stubby.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitle != null)
					try {
						// If the color fails to parse, the title keeps its default color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						;
					}
			}
		}
		// The player buttons and both indicator boxes are routed to onClick.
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
		View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView lv = getListView();
		// The context menu is registered only on the list, so onCreateContextMenu always receives
		// adapter menu info.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio122776_background_image);
		}

		boolean gotSavedTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the dialog was showing. It then decides the max age
			// passed to loadPlaylist below.
			gotSavedTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Restores the title text even before the services reconnect.
			if (statusText != null)
				setTrackTitle(statusText);

			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		firstLoad = savedInstanceState == null;

		// While the manager is already loading or expanding, no new request is started; its
		// broadcast will deliver the list.
		boolean pmRunning = Audio122776_PlaylistManager.isLoadingOrExpanding(this);

		if (!pmRunning) {
			// An expandable list is loaded through the manager, which answers later. A fixed one
			// is built right away from the arrays with the stored modes and shown at once.
			playlistExpandable = Playlist.isExpandable(this,
					AUDIO_TYPES_RES_ID, AUDIO_FILES_RES_ID);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !gotSavedTrackInfo) ? EXPANDED_MAX_AGE_MILLISECS
						: 0L);
			} else {
				playlist = new PlaylistBuilder(this).setId(
						PLAYLIST_RES_ID).setTracks(this,
						AUDIO_FILES_RES_ID, AUDIO_TITLES_RES_ID,
						AUDIO_DESCRIPTIONS_RES_ID, AUDIO_TYPES_RES_ID).setSource(
						PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(
						getRepeatMode()).setOwner(getClass().getName()).build();

				populateList(lv);
			}
		} else {
			// After a recreation, these flags were already restored from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						AUDIO_TYPES_RES_ID, AUDIO_FILES_RES_ID);
				needRefreshAction = playlistExpandable;
			}
			if (Audio122776_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys then control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.setup(this);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBar bar = getSupportActionBar();
		ActionBarHelper.updateTheme(bar, themeStyle);

		streamMode = PodcastPreferences.getPlayerType(this);

		// The player service is bound with its START action. bindRequested prevents a second bind
		// while the first is pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);

			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBindRequested) {
			cacheBindRequested = true;
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");

			filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			audioServiceReceiver = new Audio122776$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			setRingtoneReceiver = new Audio122776$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.broadcast.ERROR");

			filter.addCategory("android.intent.category.DEFAULT");

			playlistReceiver = new Audio122776$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");

			filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");

			filter.addCategory("android.intent.category.DEFAULT");

			// This receiver has no constructor argument, so its controller is set before
			// registration and onReceive never sees it null.
			cacheReceiver = new Audio122776$AudioCacheServiceReceiver();
			cacheReceiver.mController = this;
			registerReceiver(cacheReceiver, filter);
		}

		// Refreshes the seek bar now, though the service may not yet be connected.
		updateSeekBar();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a restart, a list left expanded is expanded again, and a saved one is reloaded
		// within the 24-hour age.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio122776_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(EXPANDED_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The restored list state is applied once and then dropped, so later resumes keep the live
		// scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();
		// Saves the scroll position so populateList can restore it later.
		saveListPosition();

		configChanging = false;
	}

	final void setTrackTitle(String trackTitle) {
		// The text is kept even when the view is missing, so it survives into the saved state.
		statusText = trackTitle;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// An expandable list is saved on stop unless the manager is already saving or
			// expanding.
			if (!Audio122776_PlaylistManager.isSavingOrExpanding(this))
				savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbinding resets both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBindRequested) {
			unbindService(cacheConnection);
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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The views are dropped so the next use looks them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	// Final tear-down
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService playerService = audioService;

		// A running info fetch is cancelled so it cannot report to a destroyed activity.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService playerService = audioService;
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds listOffset to turn the list position into a playlist index; negative results are
        // ignored.
        int playlistIndex = position + listOffset;

        if (playlistIndex >= 0) {
            playTrack(playlistIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

	void playTrack(int index) {
		// Moves the activity list's cursor first, then the service gets the whole list and a play
		// intent carrying the index. Nothing is sent without an adapter item at the index or
		// without a service.
		if (playlist != null)
			playlist.setCurrentIndex(index);

		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra(TRACK_INDEX_KEY, index);
			startService(intent);

			// Dropping the view makes the next updateSeekBar reload the title from the service.
			trackTitleView = null;

			// Without a binding, it binds with the same play intent; otherwise the seek bar is
			// refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		// The item id holds the list position that onCreateContextMenu gave each entry.
		int menuInfoPosition = item.getItemId();

		if (menuInfoPosition != -1) {
			int playlistIndex = listOffset + menuInfoPosition;

			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_RINGTONE:
				if (ringtoneEnabled)
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
				break;
			case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled)
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case CONTEXT_MENU_GROUP_ALARM_SOUND:
				if (alarmEnabled)
					setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistIndex);

						if (audioItem != null) {
							String text = describeItem(audioItem);

							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
							}
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(playlistIndex);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Showing the wait dialog triggers onPrepareDialog, which starts the fetch
						// for pendingItem.
						pendingItem = audioItem;
						showDialog(DIALOG_ID_TRACK_WAIT);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CACHE_LISTEN:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(playlistIndex);

					// Live streams are never cached. Without a bound cache service, the intent
					// sets AUTOPLAY, so the cache receiver plays the track once it is downloaded
					// or found already cached.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadAudio(audioItem
									.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CACHE_SAVE:

				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(playlistIndex);

					// Same as listening, except the intent sets AUTOPLAY to false, so the track is
					// only stored.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadAudio(audioItem
									.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// This group is the cancel download entry and calls cancelDownload.
			case CONTEXT_MENU_GROUP_CACHE_DELETE:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist
							.getItem(playlistIndex);

					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Play now and play next both start the chosen track at once.
			case CONTEXT_MENU_GROUP_PLAY_NOW:
				playTrack(playlistIndex);
				break;
			case CONTEXT_MENU_GROUP_PLAY_NEXT:
				playTrack(playlistIndex);
				break;
			case CONTEXT_MENU_GROUP_PLAY_PAUSE:
				// Pause, like stop below, acts only on the track the service plays from this list.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(playlistIndex)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY_STOP:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(playlistIndex)) {
					audioService.notifyPlaylistChanged();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY_REFRESH:
				if (audioService != null && playlist != null) {
					boolean refreshed;

					// For the playing track it seeks to 0 and clears the cached progress. For any
					// other track it clears only the cached progress, and that needs the cache
					// service. The rows are redrawn only if something was reset.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
						}
						refreshed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(playlistIndex), 0);
						refreshed = true;
					} else {
						refreshed = false;
					}
					if (refreshed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY_DELETE:
				// Deletes the cached file, directly or by intent when the cache service is not
				// bound.
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(playlistIndex);

					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteAudio(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.CyleRia.RashidElMajid.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return super's answer without marking the item handled.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries carry the list position as their id, and onContextItemSelected adds listOffset
		// back.
		int id = info.position + listOffset;

		// No entries are added for a position outside the playlist.
		if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem audioItem = playlist.getItem(id);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			// The ringtone entry needs a phone radio.
			if (ringtoneEnabled && hasTelephony())

				menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)

				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)

				menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)

				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			// Delete appears only when the cache file exists, and cancel only while the item is
			// downloading.
			if (audioItem != null && audioItem.isCacheable()) {
				menu.add(CONTEXT_MENU_GROUP_CACHE_LISTEN, info.position, 0, R.string.audio_context_menu_cache_listen);
				menu.add(CONTEXT_MENU_GROUP_CACHE_SAVE, info.position, 0, R.string.audio_context_menu_cache_save);
				if (isCached(audioItem.getUri()))
					menu.add(CONTEXT_MENU_GROUP_PLAY_DELETE, info.position, 0, R.string.audio_context_menu_cache_delete);
				if (cacheService != null && cacheService.getStatus(audioItem.getUri()) == CacheState.DOWNLOADING)
					menu.add(CONTEXT_MENU_GROUP_CACHE_DELETE, info.position, 0, R.string.audio_context_menu_cancel_download);
			}
			menu.add(CONTEXT_MENU_GROUP_PLAY_NOW, info.position, 0, R.string.audio_context_menu_play);
			// Pause, stop and start over act only on the track the service plays from this list.
			if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(id)) {
				menu.add(CONTEXT_MENU_GROUP_PLAY_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
				menu.add(CONTEXT_MENU_GROUP_PLAY_STOP, info.position, 0, R.string.audio_context_menu_stop);
				menu.add(CONTEXT_MENU_GROUP_PLAY_REFRESH, info.position, 0, R.string.audio_context_menu_start_over);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ID_ABOUT:
			dialog = AboutDialogFactory.createDialog(this);
			break;
		case DIALOG_ID_TRACK_INFO:
			// The view is kept in a field for onPrepareDialog and onSaveInstanceState.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new OnClickResetListener(this))
					.setOnCancelListener(new OnCancelResetListener(this))
					.create();
			break;
		case DIALOG_ID_TRACK_WAIT:
			ProgressDialog progDialog = new ProgressDialog(this);

			dialog = progDialog;
			progDialog.setMessage(getString(R.string.getting_track_info));
			progDialog.setIndeterminate(true);
			// Cancelling the wait dialog goes through OnCancelTaskListener.
			progDialog.setOnCancelListener(new OnCancelTaskListener(this));

			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_ID_TRACK_INFO) {

			// Each of the five rows shows its heading, line and value only when the value is
			// non-empty; the title falls back to track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (text != null)
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						text.setText(trackInfoTitle);
					else {
						text.setText(getString(R.string.track_has_no_title));
					}
				View heading = trackInfoView
						.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView val = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (val != null) {
						val.setText(trackInfoArtist);
						val.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (val != null)
						val.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				val = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (val != null) {
						val.setText(trackInfoAlbum);
						val.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (val != null)
						val.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				val = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (val != null) {
						val.setText(trackInfoYear);
						val.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (val != null)
						val.setVisibility(View.GONE);
				}
				heading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				val = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (val != null) {
						val.setText(trackInfoShoutcast);
						val.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (val != null)
						val.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				val = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (val != null) {
						val.setText(trackInfoDescription);
						val.setVisibility(View.VISIBLE);

						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// The scroll is posted rather than done now, so it runs after this prepare
						// pass.
						if (scroller != null)
							scroller.post(new ScrollToPositionRunnable(this, scroller));
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (val != null) {
						val.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_ID_TRACK_WAIT) {
			AudioItem item = pendingItem;

			// A live stream whose URI differs from lastHtml gets fresh metadata; otherwise empty
			// metadata is posted at once. Other tracks are read from an asset file or a remote
			// URI. A null item posts an error.
			if (item != null)
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						pendingItem = item;
						TrackResolveListener callback = new TrackResolveListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);

						currentTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);

					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						currentTask = task;
						try {
							String uri = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							String fullName = uri;

							// An asset in a folder is opened under it, for example folder "audio"
							// and uri "a.mp3" give "audio/a.mp3".
							if (assetFolder != null && !"".equals(assetFolder)) {
								fullName = assetFolder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(fullName);

							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch is marked done and the
							// dialog is shown with what the item already has.
							e.printStackTrace();

							currentTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						RemoteMetadataTask task = new RemoteMetadataTask(callback);
						currentTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			else if (handler != null)
				handler.post(new ShowTrackErrorRunnable(this));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saves the list state both in the field and in the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (pendingItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is re-read only while the dialog shows; otherwise the last known value
		// is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);

			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction",needRefreshAction);

		savedInstanceState.putBoolean("PlaylistIsExpandable",playlistExpandable);

		savedInstanceState.putString("StatusText",statusText);
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.action.SAVE",null,this,Audio122776_PlaylistManager.class);

		intent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",PLAYLIST_FILE);
		// The list is handed over through a static field before the service is started to save it.
		Audio122776_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	private void saveListPosition() {
		// Saves the first visible row and the pixel offset of its top, for example row 12 scrolled
		// up by 30 pixels gives 12 and -30.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putInt(LIST_INDEX_PREFERENCE, index);
				editor.putInt(LIST_TOP_PREFERENCE, top);

				if (playlist != null) {
					editor.putString(PLAYER_STATE_PREFERENCE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_PREFERENCE, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final void updateSeekBar() {
		// The seek bar is looked up on every call. It is enabled only while the service plays this
		// list.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 shows as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();

					if (duration != -1)
						setTimeTotal(TimeFormatter.format(duration));
					else
						setTimeTotal("0:00");
					// Progress polling is scheduled only while the service is playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is set on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
	}

	private void setTimeTotal(String totalTime) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(totalTime);
	}

	final void setTimeCurrent(String currentTime) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(currentTime);
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button shows only when playing this list. If the service plays another list,
		// play shows instead.
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (isPlayingPlaylist)
				playButton.setVisibility(View.GONE);
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (isPlayingPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	// True unless the device reports no phone radio
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing manager counts as having telephony.
		return telephonyManager == null || telephonyManager.getPhoneType() != 0;
	}

	private void showToast(String message) {
		// Empty or null messages show nothing.
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent intent = new Intent(audioService.getPlayAction(), null,this, audioService.getClass());
					int trackIndex;
					// Without a list, the service is told to play index 0.
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					} else {
						trackIndex = 0;
					}
					intent.putExtra(TRACK_INDEX_KEY, trackIndex);
					intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, it moves to the previous track. Otherwise only
				// the activity list's cursor moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null)
							adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between sequential and shuffle, with a toast naming the new mode.
				PlayOrder order = getShuffleMode();

				if (order == PlayOrder.SEQUENTIAL)
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (repeatMode) {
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

	private void setAsRingtone(final int playlistIndex, final int type) {
		// Needs mounted external storage, a valid index, a non-live track, and a phone radio for
		// the ringtone type. The item, the list folder and the type then go to SetRingtoneService,
		// and each refusal shows a toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;

				if (playlist.isValidIndex(playlistIndex))
					audioItem = playlist.getItem(playlistIndex);
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);

							intent.putExtra(
									"com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM",
									audioItem);
							intent.putExtra(
									"com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									RINGTONE_TYPE_KEY,
									type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
	}

	final void expandPlaylist() {
		Intent expandWithRepeatAndShuffleIntent = new Intent(
				"com.CyleRia.RashidElMajid.Audio122776.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio122776_PlaylistManager.class);

		// This local list shadows the field and gets no tracks. The manager receives it through a
		// static field, and the expanded result returns as PLAYLIST_EXPANDED.
		Playlist playlist = new PlaylistBuilder(this).setId(PLAYLIST_RES_ID).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (playlist != null) {
			Audio122776_PlaylistManager.setPlaylist(playlist);
			expandWithRepeatAndShuffleIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID", AUDIO_FILES_RES_ID);
			expandWithRepeatAndShuffleIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID", AUDIO_TITLES_RES_ID);
			expandWithRepeatAndShuffleIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", AUDIO_DESCRIPTIONS_RES_ID);
			expandWithRepeatAndShuffleIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID", AUDIO_TYPES_RES_ID);
			expandWithRepeatAndShuffleIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
			// The manager is asked to save the list after expanding it, so a later load can use
			// the file.
			expandWithRepeatAndShuffleIntent.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandWithRepeatAndShuffleIntent);
			showRefreshProgress();
		} else {
			// If no list could be built, the current one is redrawn.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}
}
