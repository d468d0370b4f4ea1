/*
 * Shows one playlist's tracks with player controls, and drives playback through the bound
 * AudioService and caching through the bound AudioCacheService. The playlist is either built from
 * resource arrays in onCreate or, when expandable, delivered by the playlist manager. The
 * manager's broadcasts replace the playlist field and rebind the adapter. The field is shared with
 * the receivers, the service and the manager's static holder. isServicePlayingPlaylist decides
 * whether controls act on the service or only move the list cursor. Shuffle and repeat modes
 * persist in shared preferences and are applied over the playlist's own values.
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

/**
 * List screen for one bundled playlist. It binds to AudioService in onStart and unbinds in onStop.
 * Service, cache and playlist-manager events arrive through receivers that exist only between
 * those two calls.
 */
public class Audio122821 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by all instances. onCreate passes its answer for the list screen as the action bar's
	 * home-as-up flag.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	static boolean autoPlayEnabled = true;

	private PlayerType playerType;
	private int rotation;
	SeekBar seekBar;
	/**
	 * onStop unbinds the playback service only while this is true, then clears it together with
	 * bindRequested so the next onStart binds again.
	 */
	boolean bound;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;
	private ImageView backgroundImage;
	/**
	 * Non-null only after onCreateOptionsMenu found the refresh item. While it is null,
	 * showRefreshProgress only records progressPending.
	 */
	private MenuItem refreshItem;
	/**
	 * Package-visible because the manager receiver replaces it when a load or expansion finishes.
	 * For expandable playlists it stays null until that broadcast arrives.
	 */
	Playlist playlist;
	/**
	 * Compared with a live stream's URI in hasDifferentHtml and saved under LastBad7Html. volatile
	 * makes a value written on another thread visible to the UI thread.
	 */
	volatile String lastTrackInfoHtml;
	LoadTask2 loadTask;
	/**
	 * Created in the constructor with the constructing thread's looper. Track-info results and
	 * error toasts are posted back through it.
	 */
	private final Handler handler;
	private Toast toast;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Feature switches, set to true in the constructor and not changed by any method here. They
	 * gate the context-menu entries and the share menu item.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	private TextView timeTotalView;
	private View trackInfoView;
	/**
	 * Saved across recreation. While it is true, onCreate loads the playlist with max age 0 and
	 * onSaveInstanceState records the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose track info is being fetched. The track-info menu entry sets it,
	 * onSaveInstanceState saves it as GettingTrackInfo, and postTrackInfo or a failed asset open
	 * clears it.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata fetch. onDestroy cancels it, and postTrackInfo drops the reference once
	 * a result is posted.
	 */
	TrackInfoTask trackInfoTask;
	private TextView trackTitleView;
	TextView currentTimeView;
	private boolean inConfigChange;
	/**
	 * Added to adapter positions to get playlist indexes, and subtracted when scrolling to the
	 * current track. The constructor sets it to 0 and no method changes it.
	 */
	private int listOffset;
	/**
	 * ListView state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Tracks the cache-service binding. onStart binds while it is false, and onStop unbinds only
	 * while it is true.
	 */
	boolean serviceBound = false;
	boolean firstLoad;
	private boolean bindRequested;

	/**
	 * Null until the playback connection supplies the service, and again after onDestroy. Nearly
	 * every control checks it before sending an intent.
	 */
	AudioService audioService;
	/**
	 * Null while the cache service is not bound. Download and delete then fall back to intents,
	 * and cancel does nothing.
	 */
	AudioCacheService audioCacheService;
	boolean blinkVisible = false;

	/**
	 * Only one cache sync runs at a time: syncCache cancels the previous task and onStop cancels
	 * the current one.
	 */
	private Audio122821CacheStatusRefresher infoTask;
	private Audio122821$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True for expandable playlists. It decides whether the options menu keeps its refresh item,
	 * and is saved as NeedRefreshAction.
	 */
	private boolean needRefresh;
	ProgressIndicator spinner;
	/**
	 * Remembers a refresh-spinner request made before the menu existed. It is saved across
	 * recreation as StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	private Audio122821$AudioServiceReceiver audioReceiver;
	/**
	 * Scroll offset of the info dialog. It is saved while the dialog shows and applied after
	 * layout by a posted runnable.
	 */
	int trackInfoScrollY;
	int themeId;
	private Audio122821$SetRingtoneReceiver ringtoneReceiver;
	private Audio122821$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Texts for the track-info dialog sections. applyTrackInfo fills them, onSaveInstanceState and
	 * onCreate carry them across recreation, and onPrepareDialog hides each section whose text is
	 * null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Posted to the seek bar one second after each updateSeekBar call made while the service is
	 * playing.
	 */
	Runnable positionUpdater;
	/**
	 * Whether the playlist comes from the manager. It decides loading in onCreate, reloading in
	 * onRestart and saving in onStop, and is saved as PlaylistIsExpandable.
	 */
	private boolean expandable;
	/**
	 * Mirror of the title text, set by setTrackTitle. The receivers compare it with the no_track
	 * string, and it is saved as StatusText.
	 */
	String statusText;

	/**
	 * themeId and rotation start at -1, meaning "not yet read". onCreate replaces themeId only
	 * while it is still -1, and reads rotation from the default display.
	 */
	public Audio122821() {
		playerType = PlayerType.STREAM;
		listOffset = 0;
		toast = null;
		bound = false;
		bindRequested = false;
		themeId = -1;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareMenuEnabled = true;
		handler = new Handler();
		rotation = -1;
		// The connections and runnables are created once with this activity. Every bind in onStart
		// and playTrack reuses the same connection objects.
		audioConnection = new Audio122821PlaybackServiceConnection(this);
		cacheConnection = new Audio122821CacheServiceConnection(this);
		spinner = new ProgressIndicator(new Audio122821BlinkRunnable(this));
		positionUpdater = new Audio122821ProgressUpdater(this);
	}

	/**
	 * Builds the share text for one item. Example: title "Song", album "A", date "1999", no genre
	 * gives "Song (A, 1999)". A shareable URI is then appended after a space. With no title the
	 * URI alone is used, and a null item yields an empty name. Either way the result goes through
	 * the listening_to format.
	 */
	private String buildNowPlaying(AudioItem item) {
		String name = "";

		if (item != null) {
		    name = item.getTitle();
		    if (name != null && name.length() > 0) {
		        String temp = item.getAlbum();
		        String temp2 = item.getYear();
                // The third part is the item's artist.
                String temp3 = item.getArtist();
                boolean haveAlbum = (temp != null && temp.length() > 0);
                boolean haveDate = (temp2 != null && temp2.length() > 0);
                boolean haveGenre = (temp3 != null && temp3.length() > 0);
                // Parentheses are added only when at least one of album, date or genre is present,
                // so a bare title never gets "()".
                if (haveAlbum || haveDate || haveGenre) {
                    name = name + " (";
                    // Example: no album, date "1999", artist "X" gives "Song (1999, X)". Album "A"
                    // with artist "X" and no date gives "Song (A, X)".
                    if (haveAlbum) {
                        name = name + temp;
                        if (haveDate) {
                            name = name + ", " + temp2;
                        }
                        if (haveGenre) {
                            name = name + ", " + temp3;
                        }
                    }
                    else if (haveDate) {
                        name = name + temp2;
                        if (haveGenre) {
                            name = name + ", " + temp3;
                        }
                    }
                    else if (haveGenre) {
                        name = name + temp3;
                    }
                    name = name + ")";
                }

                // The URI is appended only on this titled branch. The untitled branch below
                // already uses the URI as the name.
                if (item.shouldShareUri()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUri();
                }
            }
            else {
                // Fallback when the title is empty: use the URI, or an empty name if the URI is
                // also missing.
                name = item.getUri();
                if (name != null && name.length() > 0) {
                    name = item.getUri();
                }
                else {
                    name = "";
                }
            }
		}

		return getString(R.string.listening_to, name);
	}

	/**
	 * Checks run in order: storage mounted, playlist present, index valid, stream not live,
	 * telephony present for the ringtone type. Only when all pass is SetRingtoneService started.
	 * type must be one of the three RingtoneManager types, because the error messages call
	 * getTypeLabel, which throws for anything else.
	 */
	private void setAsRingtone(int id, int type) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(id)) {
					item = playlist.getItem(id);
				}
				else {
					item = null;
				}

				if (item != null) {
					// Live streams are refused before the telephony check. A live stream on a
					// device without telephony therefore reports the live-stream message.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
						        getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent i = new Intent(this, SetRingtoneService.class);
						// The service gets the item itself, the playlist folder and the type. Its
						// RINGTONE_SET and ERROR broadcasts go to the ringtone receiver registered
						// in onStart.
						i.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The argument is sent as the manager's MAX_AGE_MILLISECS extra. onCreate passes 0 while track
	 * info is showing or pending, and one day otherwise.
	 */
	private void loadPlaylist(long delay) {
        // The result returns as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the playlist
        // receiver. The file name matches the one savePlaylist and expandPlaylist use, so all
        // three work on one stored playlist.
        Intent i = new Intent("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.action.LOAD", null,
                this, Audio122821_PlaylistManager.class);
        i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122821_playlist.json");
        i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS", delay);
        startService(i);
    }

	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Creates the adapter once; later calls only swap its playlist. It then restores the scroll
	 * spot that savePosition wrote to the activity's own preferences.
	 */
	void setupListAdapter(ListView list) {
		// A null list does nothing, not even the one-time auto-play check.
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio122821));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 scroll to the top when savePosition has never run.
				int index = prefs.getInt("listIndex", 0);
				int y = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, y);
			}

			// firstLoad is true only after a fresh onCreate and is cleared here, so the
			// auto-start below happens at most once per launch. It also waits until both the
			// playlist and the service exist.
			if (firstLoad && (playlist != null) && (audioService != null)) {
				boolean playlistIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());

				// Starts track 0 when the service asked for auto-play, or when it is stopped on a
				// different playlist. A stopped service already on this playlist is left alone.
				if (audioService.isAutoPlayEnabled() || (audioService.isStopped() && !playlistIsCurrent)) {
					playTrack(0);
				}

				firstLoad = false;
			}
		}
	}

	// Fills the track info fields from the item and, for live streams, the server metadata
	void applyTrackInfo(AudioItem item, StreamMetadata meta) {
		// Compared by identity with the shared empty instance, which postTrackInfo passes when no
		// fetch was made.
		if (meta != null && meta != StreamMetadata.empty()) {
			// Example: song title "Morning" on item title "Radio" gives the title "Radio", a blank
			// line, then "Morning". An empty song title leaves only "Radio".
			String lineSeparator = System.getProperty("line.separator");
			if (meta.getSongTitle().length() > 0) {
				// Example: title "Morning", stream title "Live set" gives "Morning", a blank line,
				// then "Live set". item must not be null on either branch.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + meta.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(meta.getStreamStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections after
		// this call.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the item, whichever branch ran.
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Pending state is cleared before posting, so onSaveInstanceState no longer saves a request
	 * that has already finished.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata meta) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			// TrackLoadedRunnable runs later on the handler's thread. A null handler drops the
			// result, but the pending state is already cleared.
			handler.post(new TrackLoadedRunnable(this, item, meta));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            // A null mode makes the switch throw. SEQUENTIAL and unknown modes show the same icon.
            switch (mode) {
                case SEQUENTIAL:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

	/**
	 * Applies the order to both the list playlist and the service's playlist, updates the icon,
	 * and persists the mode name for getPlaylistMode. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		// Read before the list playlist changes. It may be the very same object as the list
		// playlist.
		Playlist activePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		boolean playlistIsCurrent;

		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Shuffling runs on every switch to SHUFFLE, so choosing shuffle twice reshuffles
				// the order.
				playlist.shuffle();
			}
		}

		if (activePlaylist != null) {
            activePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's playlist is reshuffled only when it is not the list playlist
                // itself, which was already shuffled just above.
                playlistIsCurrent = (playlist != null) ? activePlaylist.equals(playlist) : false;
                if (!playlistIsCurrent) {
                    activePlaylist.shuffle();
                }
            }
        }

		updateShuffleIndicator(mode);

		// A named preferences file shared with getPlaylistMode and getRepeatMode. It is separate
		// from the activity's own preferences used by savePosition.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum name. getPlaylistMode reads it back with valueOf, so renaming
				// a PlayOrder constant breaks reading saved values.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Unknown modes show the repeat-off icon. A null mode makes the switch throw.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

	/**
	 * Same pattern as setPlaylistMode: update service and list playlist, then the icon, then
	 * persist the name under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// The service takes the repeat mode directly. setPlaylistMode instead sets the order on
		// the service's playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * The pause button shows only while playing this activity's playlist; otherwise play shows.
	 * Exactly one of the two is visible. Buttons are looked up lazily because onStop does not keep
	 * them.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Example: isPlaying true while the service plays a different playlist gives false, so
		// this screen shows play and hides pause.
		boolean isPlayingPodcast = isPlaying && isServicePlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPodcast) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlayingPodcast) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Starts the cache sync task, replacing a run still going. */
	void syncCache() {
		if (infoTask != null) {
			// cancel(true) is asked to stop the running sync before a new task replaces it.
			infoTask.cancel(true);
		}
		infoTask = new Audio122821CacheStatusRefresher();
		// The task gets this activity through its field before execute is called.
		infoTask.activity = this;
		infoTask.execute();
	}

	/**
	 * False when the cache service is not bound or the URI is null or empty; otherwise checks for
	 * the cache file on disk.
	 */
	boolean isCached(String uri) {
		// Only the existence of a file at getPath is checked.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null argument never counts as different. While lastTrackInfoHtml is null, any non-null value does.
	 */
	private boolean hasDifferentHtml(String newHtml) {
		// Example: last value "u1" and new "u1" gives false. New "u2" gives true, and so does any
		// non-null value after a restart with no saved value.
		return newHtml != null && !newHtml.equals(lastTrackInfoHtml);
	}

	/**
	 * Precondition: the list adapter is set, because it is read without a null check. The playlist
	 * cursor moves first, then the service is given this playlist and told to play the index.
	 */
	void playTrack(int which) {
		if (playlist != null) {
			// The cursor moves even when no service is bound or the row has no item, so the chosen
			// index is kept for a later play button press.
			playlist.setCurrentIndex(which);
		}

		AudioItem track = (AudioItem)getListAdapter().getItem(which);

		if (track != null && audioService != null) {
		    audioService.setPlaylist(playlist);
		    audioService.notifyPlaylistChanged();
		    // Auto-play is cleared before the play intent is sent. setupListAdapter reads the same
		    // flag when deciding whether to start track 0.
		    audioService.setAutoPlay(false);
		    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX", which);
			startService(intent);

			// Clearing the cached title view makes updateSeekBar refill the title from the
			// service.
			trackTitleView = null;
			// The first play also binds, using the play intent. Later plays only refresh the seek
			// bar, since the connection already exists.
			if (!bound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the service's current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				// Must run before the comparisons below.
				Playlist.prepareComparison();
				// When the service already holds the list playlist object, index matching is
				// skipped and only the player state is copied.
				if (!activePlaylist.equals(playlist)) {
					// A service playing some unrelated playlist is left untouched: the method
					// returns before handing anything over.
					if (!activePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = activePlaylist.getCurrentIndex();
					// Keeps the service's index only if it still points at the service's current
					// item. Otherwise the item is searched for in the new playlist, first by item,
					// then by URI. -1 leaves the new playlist's index as it was.
					if (index == -1 || !AudioItem.isSameItem(activePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index that is -1 or out of range leaves the new playlist's own index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Carries the player state over even when the service already holds the list
				// playlist itself.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached both when the service had no playlist and after a same-playlist match. In
			// both cases the service ends up holding the new playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * One Toast instance is reused, so a new message replaces the visible one instead of queueing
	 * behind it. Null or empty messages are ignored.
	 */
	private void showToast(String msg) {
		if ((msg != null) && (msg.length() > 0)) {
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
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String getTypeLabel(int type) {
		String label = "";

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * Looked up lazily and cached. A layout without the view makes this a no-op.
	 */
	private void setTimeTotal(String total) {
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(total);
		}
	}

	/**
	 * currentTimeView is also read by the receivers, which stop the spinner and show it. A failed
	 * lookup leaves it null for them too.
	 */
	final void setCurrentTimeText(String current) {
	    if (currentTimeView == null) {
	        currentTimeView = (TextView)findViewById(R.id.time_current);
	    }

	    if (currentTimeView != null) {
	        currentTimeView.setText(current);
	    }
	}

	/**
	 * Builds an empty playlist with the fixed id and the saved modes. The manager fills it from
	 * the resource arrays and saves it afterwards. The refresh spinner stays until a
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio122821_PlaylistManager.class);

		// The modes come from preferences, so expansion keeps the user's shuffle and repeat
		// choices.
		Playlist p = new PlaylistBuilder(this)
			.setId("Audio122821/playlist_580638_499528_122821")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();

		if (p != null) {
			// The playlist is handed over through a static setter because the intent carries only
			// resource ids and the file name.
			Audio122821_PlaylistManager.setCurrentPlaylist(p);

			i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio122821_track_files);
			i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio122821_track_titles);
			i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio122821_track_descriptions);
			i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio122821_track_types);
			i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122821_playlist.json");
			// Same file name as loadPlaylist and savePlaylist.
			i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);

			// The spinner is shown now, or deferred through progressPending until the menu exists.
			showRefreshProgress();
		}
		else {
			// When no playlist can be built, the adapter is rebound to whatever list playlist is
			// already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}

	final void setTrackTitle(String title) {
	    // statusText is updated even when the view cannot be found, so the receivers' placeholder
	    // checks still see the latest title.
	    this.statusText = title;

	    if (trackTitleView == null) {
	        trackTitleView = (TextView)findViewById(R.id.track_title);
	    }

	    if (trackTitleView != null) {
	        trackTitleView.setText(title);
	    }
	}

	/**
	 * The saved preference wins over the playlist and service values. The fallbacks run only when
	 * no preferences object is returned, because the stored default is OFF. An unknown stored name
	 * makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			// Example: a stored "ONE_TRACK" gives RepeatMode.ONE_TRACK. With nothing stored, the
			// default name "OFF" is parsed.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null) {
		    if (playlist != null) {
		        mode = playlist.getRepeatMode();
		    }
		    else if (audioService != null) {
		        mode = audioService.getRepeatMode();
		    }
		    else {
		        mode = RepeatMode.OFF;
		    }
		}

		return mode;
	}

	/**
	 * Same rules as getRepeatMode, with SEQUENTIAL as the stored default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.RashidElMajid.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                mode = audioService.getPlayOrder();
            }
            else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }

		return mode;
	}

	/**
	 * Saves the first visible row and its pixel offset. Example: row 5 scrolled up by 20 pixels is
	 * stored as index 5, top -20, which setSelectionFromTop restores exactly. An empty list stores
	 * top 0.
	 */
	private void savePosition() {
		ListView list = getListView();
		int index = list.getFirstVisiblePosition(); 
		View v = list.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		// Written to the activity's own preferences, which setupListAdapter reads back under
		// listIndex and listTop.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
				    editor.putString("playerState", playlist.getPlayerState().name());
				    editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and holds a playlist that isSamePlaylist with the one listed here.
	 */
	final boolean isServicePlayingPlaylist() {
		return (audioService != null)
                && (playlist != null)
                && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Reports telephony present when no TelephonyManager is available; only PHONE_TYPE_NONE counts
	 * as absent.
	 */
	private boolean hasTelephony() {
	    boolean telephony = false;
	    TelephonyManager manager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
	    if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
	        telephony = true;
	    }
	    return telephony;
	}

	/**
	 * Text source, in order: the service's now-playing text plus a shareable URI, then the list's
	 * current item, then the app name. The no_track placeholder is never shared as a title.
	 */
	private Intent buildShareIntent() {
		String nowListening = "";

		// The service's text is used only once the service is prepared. Before that,
		// buildNowPlaying describes the list's current item instead.
		if (audioService != null && audioService.isPrepared()) {
            String itemTitle = audioService.getNowPlayingText();

            // Example: now-playing text "Song" gives listening_to with "Song", and a shareable
            // item then adds " " and its URI. The no_track text alone leaves nothing but the URI.
            if ((itemTitle != null) && (itemTitle.length() > 0) && !itemTitle.equals(getString(R.string.no_track))) {
                nowListening = getString(R.string.listening_to, itemTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (nowListening.length() > 0) {
                    nowListening += " ";
                }
                nowListening += item.getUri();
            }
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			nowListening = buildNowPlaying(item);
		}

		// Example: no prepared service and no current index leave the text empty, so the screen
		// title is shared instead.
		if (nowListening.length() == 0) {
			nowListening = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowListening);

		return shareIntent;
	}

	private void showRefreshProgress() {
		if (refreshItem != null) {
			// The action view replaces the refresh icon with an indeterminate progress layout
			// until hideRefreshProgress clears it.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			// can't do it right now, have to wait for the
			// menu to be created
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a menu created later does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * The seek bar is looked up on every call because onStop drops the reference. It is enabled
	 * only while this playlist is playing in the service.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);

		if (seekBar != null) {
			if ((audioService != null) && isServicePlayingPlaylist()) {
				int position;
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					// The max is the duration, so position values from getPosition and
					// POSITION_CHANGED map straight onto the bar.
					seekBar.setMax(audioService.getDuration());

					// trackTitleView is null after onStop or playTrack. Only then is the title
					// refilled from the service.
					if (trackTitleView == null) {
					    setTrackTitle(audioService.getNowPlayingText());
					}

					position = audioService.getPosition();
					// -1 from the service means unknown, and is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					position = audioService.getDuration();
					if (position != -1) {
					    setTimeTotal(TimeFormatter.format(position));
					}
					else {
					    setTimeTotal("0:00");
					}

					// Polls once a second, only while playing; positionUpdater is the runnable that
					// continues the updates.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else {
					// Not yet prepared: the bar is enabled but held at 0, and neither time text is
					// written.
					seekBar.setProgress(0);
				}

				// The listener is attached again on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new Audio122821SeekBarListener(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				// A service on another playlist, or no service, leaves the bar disabled with its
				// last progress.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager reads the playlist from its static holder, so it is set before the service
	 * starts.
	 */
	final void savePlaylist() {
        Intent i = new Intent("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.action.SAVE", null,
                this, Audio122821_PlaylistManager.class);
        i.putExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME", "Audio122821_playlist.json");
        Audio122821_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			// Plays from the list's current index, or 0 when there is no list playlist.
			if (viewId == R.id.play) {
			    if (audioService != null) {
			        // Play always hands this list's playlist to the service first. Pressing play
			        // therefore moves the service off any other playlist.
			        audioService.setPlaylist(playlist);
			        audioService.notifyPlaylistChanged();
			        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			        intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
			        intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
			        startService(intent);
			    }
			}
			else if (viewId == R.id.pause) {
			    // Pause and stop are sent whichever playlist the service holds.
			    if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
			}
			else if (viewId == R.id.stop) {
			    if (audioService != null) {
			        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
			    }
			}
			else if (viewId == R.id.prev) {
				// Prev and next go through the service only when it is playing this playlist.
				// Otherwise they just move the list cursor and redraw the rows.
				if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
				}
				else if (playlist != null) {
					// moveToPrevious and moveToNext only move the cursor. Playback starts later
					// from the play button, which sends the current index.
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
			    // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
			    RepeatMode mode = getRepeatMode();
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

    /**
     * Menu item ids hold the adapter position; listOffset is added back to get the playlist index.
     * Group ids must match the ones used when the menu is built. An id of -1 goes straight to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();

        if (index != -1) {
            // Example: a row at adapter position 2 with listOffset 0 acts on playlist index 2.
            index = index + listOffset;
            switch (item.getGroupId()) {
                // set as ringtone
                case 1:
                    // The enabled flags are checked again here, although onCreateContextMenu adds
                    // only enabled entries.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                // set as alarm sound
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // set as notification sound
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                // share
                case 4:
                    if (shareEnabled) {
                        AudioItem audioItem;
                        Intent i = null;

                        if (playlist != null) {
                            // onCreateContextMenu added this entry only for a valid index, so
                            // getItem is called without isValidIndex here.
                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String nowListening = buildNowPlaying(audioItem);
                                if (nowListening.length() == 0) {
                                    nowListening = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(android.content.Intent.EXTRA_TEXT, nowListening);
                            }
                            else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                // show track information
                case 6:
                    AudioItem track = null;

                    if (playlist != null) {
                        track = playlist.getItem(index);
                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            // Only records the item; onPrepareDialog for PROGRESS_DIALOG starts
                            // the actual fetch.
                            pendingItem = track;
                            showDialog(PROGRESS_DIALOG);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the third argument to download, which matches
                // the AUTOPLAY extra sent when the cache service is not bound. Live or
                // non-downloadable items are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isCacheable() && !(item2.getTrackType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(item2.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null && item2.isCacheable() && !(item2.getTrackType().isLiveStream())) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(item2.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", item2.getUri());
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the track.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing.
                case 16:
                    boolean isPlaying = (audioService != null)
                            && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isPlaying) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    boolean isPlaying2 = (audioService != null)
                            && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                    if (isPlaying2) {
                        audioService.notifyPlaylistChanged();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Resets the saved position of the entry to 0. The player itself is rewound only
                // when that entry is the one playing. Rows redraw only if something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        boolean isPlaying3 = playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);

                        if (isPlaying3) {
                            audioService.notifyPlaylistChanged();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                        else {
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
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);
                        if (item2 != null) {
                            // Deletion goes through the bound service or, when unbound, a DELETE
                            // intent. The cache receiver is registered for DELETED and redraws the
                            // rows on any cache broadcast.
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(item2.getUri());
                            } else {
                                Intent intent = new Intent("com.CyleRia.RashidElMajid.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.RashidElMajid.extra.FROM_URI", item2.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups go to the superclass, whose return value is passed on.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

	/**
	 * Order: layout, controls, button wiring, theme, restore saved state, then choose where the
	 * playlist comes from. A playlist that can expand is loaded asynchronously and arrives through
	 * PlaylistManagerReceiver. Otherwise it is built here from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
		if (viewStub != null) {
			// The controls layout is chosen at run time and inflated in place of the stub.
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id of the inflated layout's root instead of replacing it.
			viewStub.setInflatedId(View.NO_ID);

			View musicControls = viewStub.inflate();

			if (musicControls == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				TextView title = (TextView)musicControls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// do nothing; just use the default text color
					}
				}
			}
		}

		// The buttons are looked up once here and cached for updatePlayPauseButtons.
		if (playButton == null) {
		    playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
		    pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prev = (ImageButton)this.findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		ImageButton next = (ImageButton)this.findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		View shuffle = this.findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);

		}
		View repeat = this.findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		if (this.themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio122821_background_image);
		}

		boolean startProgress = false;
		// Keys read here must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
            String m = "got mLastBad7Html: " + lastTrackInfoHtml;
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A track-info request that was in flight when state was saved makes the playlist load
            // with max age 0 below.
            if (pendingItem != null) {
                startProgress = true;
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
                // The restored title is applied to the view at once, before any service broadcast.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start allows the one-time auto-play in setupListAdapter.
		firstLoad = (savedInstanceState == null);

		// When the manager is idle, the playlist source is decided now. When it is already loading
		// or expanding, its broadcast will deliver the playlist and nothing is started here.
		if (!Audio122821_PlaylistManager.isLoadingOrExpanding(this)) {
			expandable = Playlist.isExpandable(this, R.array.Audio122821_track_types,
                    R.array.Audio122821_track_files);

			if (expandable) {
				needRefresh = true;
				if (showingTrackInfo || startProgress) {
					loadPlaylist(0);
				}
				else {
					loadPlaylist(DateUtils.DAY_IN_MILLIS);
				}
			}
			else {
			    // Non-expandable playlists are built synchronously with the same id and modes that
			    // expandPlaylist uses, so setupListAdapter can show them at once.
			    playlist = new PlaylistBuilder(this)
					.setId("Audio122821/playlist_580638_499528_122821")
					.setTracks(this, R.array.Audio122821_track_files,
                            R.array.Audio122821_track_titles,
                            R.array.Audio122821_track_descriptions,
                            R.array.Audio122821_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
					.build();

                setupListAdapter(list);
			}
		}
		else {
			// While the manager is already running, a restored instance keeps its saved expandable
			// and needRefresh flags instead of recomputing them.
			if (savedInstanceState == null) {
				expandable = Playlist.isExpandable(this,
						R.array.Audio122821_track_types,
						R.array.Audio122821_track_files);
				needRefresh = expandable;
			}

			// Only an expansion in progress shows the spinner; a plain load does not.
			if (Audio122821_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the volume keys adjust the music stream on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
		WindowHelper.setup(this);

        // rotation stays -1 if no display is returned.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	/**
	 * Item ids store the unshifted position; onContextItemSelected adds listOffset again. Nothing
	 * is added for an invalid index. The ringtone entry also requires telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Example: position 4 with listOffset 0 checks playlist index 4, while every entry stores
        // 4 as its item id.
        int position = info.position + listOffset;
        AudioItem track = null;

        if ((playlist != null) && playlist.isValidIndex(position)) {
        	track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            if (track != null && track.isCacheable()) {
                menu.add(11, info.position, 0, R.string.audio_context_menu_cache_listen);
                menu.add(12, info.position, 0, R.string.audio_context_menu_cache_save);
                if (isCached(track.getUri())) {
                    menu.add(19, info.position, 0, R.string.audio_context_menu_cache_delete);
                }
            }
            // Cancel appears only while the bound cache service reports this URI as DOWNLOADING.
            // Without the service there is no cancel entry.
            if (track != null && audioCacheService != null && audioCacheService.getStatus(track.getUri()) == CacheState.DOWNLOADING) {
                menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
            }
            // Play is offered for every valid row, with or without an item.
            menu.add(14, info.position, 0, R.string.audio_context_menu_play);
            // Pause, stop and start over act only on the track the service plays from this list.
            if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(position)) {
                menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                menu.add(18, info.position, 0, R.string.audio_context_menu_start_over);
            }
        }
	}

	/**
	 * Dialogs are built once per id and then reused; per-show contents are filled in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case ABOUT_DIALOG:
				dialog = AboutDialogFactory.createDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
				// sections and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio122821DialogClickListener(this))
					.setOnCancelListener(new Audio122821DialogCancelListener(this))
					.create();
				break;
			case PROGRESS_DIALOG:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new Audio122821LoadCancelListener(this));
				dialog = progress;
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
		// The share provider gets its intent when the menu is created, so it shows the track at
		// that moment.
		if (shareMenuEnabled) {
		    MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	            if (provider != null) {
	                provider.setShareHistoryFileName("share_history.xml");
	                provider.setShareIntent(buildShareIntent());
	            }
	        }
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated into the same menu after the share item is set up.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for playlists that can be refreshed. A spinner requested
		// before the menu existed is shown now.
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any metadata fetch so its callback does not reach a destroyed activity.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;

		// From here on, every service-guarded path treats the service as unbound.
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
        // Negative indexes are ignored.
        int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so setupListAdapter can restore it when the
				// expanded playlist arrives.
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// The shuffle items leave handled false, so they also reach ActionBarHelper and,
				// if it declines, the superclass.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
			    // Repeat items are handled only with a playlist. Without one they fall through
			    // like the shuffle items.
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
			        AudioService s = audioService;
			        if (s != null && playlist.isSamePlaylist(s.getPlaylist()) && s.getPlaylist().getCurrentIndex() != -1) {
			            // The list row is the service's index minus listOffset.
			            getListView().setSelection(s.getPlaylist().getCurrentIndex() - listOffset);
			            handled = true;
			            break;
			        }
			    }

		    	// Reached with no playlist, no service, a different playlist in the service, or no
		    	// current index.
		    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			    handled = true;
			    break;
		    default:
		    	break;
		}

		// Handled items return true. Others go to ActionBarHelper and, if it declines, to the
		// superclass.
		return (handled || ActionBarHelper.handleOptionsItem(this, item)) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause, so the next setupListAdapter call can restore
		// it.
		savePosition();

		inConfigChange = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section is shown only when its text is non-empty; empty sections hide their
		// heading, rule and text. A missing title falls back to track_has_no_title.
		if (id == TRACK_INFO_DIALOG) {
			// Nothing is filled while showingTrackInfo is false or the dialog view has not been
			// inflated.
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
				    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
				    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

				heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				}
				else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
				    if (heading != null) {
				        heading.setVisibility(View.VISIBLE);
				    }
				    if (line != null) {
				        line.setVisibility(View.VISIBLE);
				    }
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView container = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (container != null) {
							// The saved scroll offset is applied after layout, through a post to
							// the scroll view.
							container.post(new Audio122821ScrollToPositionRunnable(this, container));
						}
					}
				}
				else {
				    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
				}
			}
		}
		else if (id == PROGRESS_DIALOG) {
			AudioItem item = pendingItem;
			if (item != null) {
				StreamType type = item.getTrackType();
				// Live streams fetch server metadata only when the URI differs from lastTrackInfoHtml;
				// otherwise the dialog gets empty metadata right away.
				if (type.isLiveStream()) {
					String newUrl = item.getUri();
					if (hasDifferentHtml(newUrl)) {
						pendingItem = item;
						ErrorListener callback =
							new ErrorListener(this, item);
						// The fetch reports back through ErrorListener. trackInfoTask holds the
						// task so onDestroy can cancel it.
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;
						task.execute(newUrl);
					}
					else {
						// Same URI as last time: the shared empty metadata is posted without a
						// fetch.
						postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					Audio122821TrackInfoCallback callback =
						new Audio122821TrackInfoCallback(this, item);
					String assetFolder;
					String audioPath;

					// Asset paths are relative to the playlist folder. Example: folder "audio" and
					// URI "a.mp3" open "audio/a.mp3"; an empty folder leaves the URI as is.
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							audioPath = item.getUri();
							assetFolder = (playlist != null) ? playlist.getFolder() : null;
							if ((assetFolder != null) && !"".equals(assetFolder)) {
								audioPath = assetFolder + "/" + audioPath;
							}
							// openFd throws IOException when the asset cannot be opened, which
							// leads to the catch below.
							AssetFileDescriptor afd = getAssets().openFd(audioPath);
							task.execute(afd);
						}
						catch (IOException e) {
							// On failure the pending state is cleared and
							// Audio122821TrackInfoUpdater is posted instead of a result.
							e.printStackTrace();

							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio122821TrackInfoUpdater(this, item));
							}
						}
					}
					else {
						// Items that are neither live nor assets are read from their URI by
						// RemoteMetadataTask.
						RemoteMetadataTask task = new RemoteMetadataTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// No pending item: Audio122821TrackInfoErrorToast is posted to the handler.
				if (handler != null) {
					handler.post(new Audio122821TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Ticks the submenu entry that matches the saved shuffle and repeat modes; anything
		// unexpected ticks "off".
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
		    SubMenu submenu = modeItem.getSubMenu();
		    if (submenu != null) {
		        // Example: a stored SHUFFLE ticks shuffle_mode_on, and a stored SEQUENTIAL ticks
		        // shuffle_mode_off.
		        boolean sequential = getPlaylistMode() == PlayOrder.SEQUENTIAL;
		        if (sequential) {
		            modeItem = submenu.findItem(R.id.shuffle_mode_off);
		        }
		        else {
		            modeItem = submenu.findItem(R.id.shuffle_mode_on);
		        }
		        if (modeItem != null) {
	                modeItem.setChecked(true);
		        }
		    }
		}

		modeItem = menu.findItem(R.id.repeat_mode);
        if (modeItem != null) {
		    SubMenu submenu = modeItem.getSubMenu();
		    if (submenu != null) {
		        int modeId = R.id.repeat_mode_off;
		        RepeatMode mode = getRepeatMode();

		        switch (mode) {
		            case OFF:
		                modeId = R.id.repeat_mode_off;
		                break;
	                case ONE_TRACK:
	                    modeId = R.id.repeat_mode_single;
	                    break;
	                case ALL_TRACKS:
	                    modeId = R.id.repeat_mode_all;
	                    break;
	                default:
                        modeId = R.id.repeat_mode_off;
		        }

		        modeItem = submenu.findItem(modeId);
	            if (modeItem != null) {
                    modeItem.setChecked(true);
	            }
		    }
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// After returning from the background, an expandable playlist is re-expanded or reloaded,
		// depending on the manager's last status.
		if (expandable) {
			LifecycleHelper.onRestart();
			// Statuses other than EXPANDED and SAVED start nothing, and the current playlist
			// stays.
			PlaylistStatus status = Audio122821_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Read from the listState key that onSaveInstanceState writes.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restored in onResume, after onCreate has set the adapter. It is cleared so the restore
		// runs only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		inConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Also kept in the field, so onResume applies it even if the activity resumes without
		// being recreated.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// GettingTrackInfo is written only while a fetch is pending. Otherwise onCreate reads null
		// and starts no progress.
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastTrackInfoHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the info dialog is showing.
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
		savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
		savedInstanceState.putBoolean("PlaylistIsExpandable", expandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind before the connection callback has set bound.
		if (!bound && !bindRequested) {
			bindRequested = true;
            // The START action with BIND_AUTO_CREATE creates the service if needed.
            Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache binding is requested whenever serviceBound is false. onStop unbinds only once
		// it is true.
		if (!serviceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered once per start; onStop unregisters them and nulls the fields.
		if (audioReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
		    filter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
		    filter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
		    filter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioReceiver = new Audio122821$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio122821$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.RashidElMajid.Audio122821.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio122821$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Unlike the other receivers, this one takes no constructor argument, so its activity
			// field is assigned before registration.
			cacheReceiver = new Audio122821$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}

		// Refreshes the bar for the current service state. With no service bound yet, the bar is
		// only disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the playlist only when it can be refreshed and the manager is not busy with
		// another job.
		if (expandable && !Audio122821_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		if (bound) {
			// Unbinding resets both flags, so the next onStart binds again.
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if (serviceBound) {
			unbindService(cacheConnection);
			serviceBound = false;
		}

		if (audioReceiver != null) {
			// Each receiver is unregistered and nulled so onStart registers a fresh one.
			// Broadcasts sent while the screen is stopped are not received.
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

		// These views are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
