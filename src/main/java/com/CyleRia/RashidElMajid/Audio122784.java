/*
 * Shows one playlist as a list with play, pause, seek and mode controls, and drives AudioService
 * and AudioCacheService for it. onCreate builds the playlist directly from resource arrays. For an
 * expandable list it instead asks Audio122784_PlaylistManager to load or expand it and waits for
 * the broadcast. onStart binds both services and registers four receivers, and onStop saves,
 * unbinds and unregisters them, so the receivers only run between those two calls. Most controls
 * act on the service only while isPlayingPlaylist is true and otherwise move the local cursor.
 * Track info is fetched under dialog 3 and shown in dialog 2, with its fields kept so they survive
 * recreation.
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
 * List screen for one playlist. It binds to AudioService for playback and listens to broadcasts
 * from the audio service, the ringtone service and the playlist manager. Shuffle and repeat modes
 * live in the shared preferences file "com.CyleRia.RashidElMajid.AudioActivity", so they outlast
 * the activity and apply to every playlist built here.
 */
public class Audio122784 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Static, so the value is shared by every instance of this screen; nothing in this class
	 * assigns it after initialisation.
	 */
	static boolean autoPlayEnabled = true;
	/**
	 * The cache sync in flight, or null. syncCache cancels the previous run before starting
	 * another, and onStop cancels and clears it, so at most one run is live per instance.
	 */
	private CacheRefreshTask metadataTask;
	/**
	 * Static, so one helper serves every instance; onCreate asks it whether the action bar shows
	 * home-as-up for the "list" screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once and later calls
	 * reuse it.
	 */
	int themeId = -1;
	/**
	 * Reloaded from PodcastPreferences on every onStart, so a preference change applies the next
	 * time the screen comes to the front.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created by showToast on first use and then reused, so a new message replaces the text of the
	 * toast already showing.
	 */
	private Toast toast = null;
	/**
	 * Checked together with bindRequested by onStart and playTrack before binding; onStop unbinds
	 * only when it is set, then clears both flags.
	 */
	boolean bound = false;
	/**
	 * Set as soon as bindService is called, so onStart and playTrack do not bind twice while a
	 * bind is still outstanding. onStop clears it together with bound.
	 */
	private boolean bindRequested = false;
	/**
	 * Guards the cache bind: onStart binds only while it is false and onStop unbinds only while it
	 * is true, so each bindService is matched by one unbindService.
	 */
	private boolean cacheBindRequested = false;
	/**
	 * The five feature switches start true, and no code in this class turns them off. The context
	 * menu, its handler and the options menu check them before offering or acting on ringtone,
	 * notification, alarm and share.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from showTrackInfo
	 * and onPrepareDialog run on the UI thread and may touch views and dialogs.
	 */
	private final Handler handler = new Handler();
	/**
	 * True only after a fresh create. refreshList consumes it once to decide on autoplay, so a
	 * rotation does not start playback again.
	 */
	boolean pendingRefresh;
	/**
	 * Rotation of the default display, read at the end of onCreate; it stays -1 if no display is
	 * returned.
	 */
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new Audio122784PlayerConnection(
			this);
	private ServiceConnection cacheConnection = new Audio122784CacheConnection(
			this);
	/**
	 * Each receiver field is null while unregistered. onStart creates and registers a receiver
	 * only when its field is null, and onStop unregisters it and nulls the field, so none is
	 * registered twice.
	 */
	private Audio122784$AudioServiceReceiver audioServiceReceiver;
	private Audio122784$SetRingtoneReceiver ringtoneReceiver;
	private Audio122784$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio122784$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Cached title view. playTrack and onStop set it to null, which makes updateSeekBar fetch the
	 * title from the service again and setTrackTitle look the view up afresh.
	 */
	private TextView trackTitleView;
	TrackInfoTask loadTask;
	/**
	 * Decides how the playlist is obtained: false builds it directly in onCreate, true goes
	 * through the playlist manager. onStop and onRestart act only when it is true, and it is saved
	 * as PlaylistIsExpandable.
	 */
	private boolean playlistExpandable;
	private ImageView backgroundImage;
	/**
	 * The playlist behind the adapter. It stays null until onCreate builds it or a manager
	 * broadcast delivers it, so every use checks for null first.
	 */
	Playlist playlist;

	@SuppressWarnings("unused")
	private boolean retainingConfig;
	/**
	 * Set while dialog 2 should show filled fields. When it is restored as true, onCreate loads
	 * the playlist with max age 0 instead of one day.
	 */
	boolean showingTrackInfo;
	boolean hasPendingUpdate;
	/**
	 * Written and read across threads, hence volatile. It is saved and restored under
	 * "LastBad7Html", and isNewHtml compares against it.
	 */
	volatile String failedUrl;
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * The item whose info is being fetched. The context menu sets it before dialog 3 opens, and
	 * result handling clears it; onSaveInstanceState saves it only when it is non-null.
	 */
	AudioItem trackInfoItem;
	/**
	 * The fetch started in onPrepareDialog; onDestroy cancels it with cancel(true) and clears it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog. It stays null until that dialog is
	 * first built, so onPrepareDialog and onSaveInstanceState check it.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of dialog 2's content in pixels. It is saved as TrackInfoScrollY, read back
	 * in onCreate, and applied by the runnable posted from onPrepareDialog.
	 */
	int trackInfoScrollY;
	/**
	 * The refresh menu item, non-null only while the menu keeps it; the spinner is shown or
	 * removed through its action view.
	 */
	private MenuItem refreshItem;
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it for expandable lists, and
	 * it is saved as NeedRefreshAction.
	 */
	private boolean refreshNeeded;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView timeCurrent;
	SeekBar seekBar;
	private TextView timeTotal;
	/**
	 * The fields read by onPrepareDialog for dialog 2. Each is filled by a result handler and
	 * saved under its own key, and a null or empty value hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Added to every list position to turn it into a playlist index. Context menu items carry the
	 * raw position and add this back.
	 */
	private int listOffset;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once by onResume, after the
	 * list view exists again.
	 */
	private Parcelable listState;
	/**
	 * Last text passed to setTrackTitle. The service receiver compares it with no_track, and it is
	 * saved as StatusText so a recreated screen shows the same title at once.
	 */
	String statusText;
	/**
	 * Started by startBlinking and stopped by stopBlinking; the service receiver calls both
	 * according to the player state.
	 */
	ProgressIndicator timeBlinker = new ProgressIndicator(new Audio122784BlinkRunnable(
			this));

	/**
	 * Routes the control-bar buttons. Play always hands this activity's playlist to the service
	 * first, so the service plays this list and not whichever one it held before. Prev and next go
	 * through the service only when it is already on this playlist. Otherwise they just move the
	 * local cursor and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			// Ids are compared one after another; a view whose id is not listed here is ignored.
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The list is set and the change announced before the PLAY intent is sent, so
					// the service already holds this list when it reads TRACK_INDEX.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent intent = new Intent(audioService.getPlayAction(), null,
							Audio122784.this, audioService.getClass());
					// Example: with the cursor on track 4 the intent asks for index 4; with no
					// playlist it asks for index 0.
					intent.putExtra(
							"com.CyleRia.RashidElMajid.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.CyleRia.RashidElMajid.extra.PLAYER_TYPE",
							0);

					// Sent through startService, so the service is started as well as bound and
					// keeps running after onStop unbinds it.
					startService(intent);
				}
			} else {
				if (id == R.id.pause) {
					// Pause and stop go to the service whichever playlist it holds; only prev and
					// next check isPlayingPlaylist.
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(), null,
								Audio122784.this, audioService.getClass()));
					}
				} else {
					if (id == R.id.stop) {
						if (audioService != null) {
							startService(new Intent(audioService.getStopAction(), null,
									Audio122784.this, audioService.getClass()));
						}
					} else {
						if (id == R.id.prev) {
							if (isPlayingPlaylist()) {
								startService(new Intent(audioService.getPreviousAction(), null,
										Audio122784.this,
										audioService.getClass()));
							} else {
								if (playlist != null) {
									// Only the local cursor moves. The service is not told, and
									// the rows are redrawn so they reflect the new cursor.
									playlist.moveToPrevious();
									BaseAdapter adapter = ((BaseAdapter) getListAdapter());
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								} else {
									Toast.makeText(Audio122784.this,
											R.string.error_no_playlist,
											Toast.LENGTH_LONG).show();
								}
							}
						} else {
							if (id == R.id.next) {
								if (isPlayingPlaylist()) {
									startService(new Intent(audioService.getNextAction(),
											null, Audio122784.this,
											audioService.getClass()));
								} else {
									if (playlist != null) {
										playlist.moveToNext(AdvanceMode.MANUAL);
										BaseAdapter adapter = ((BaseAdapter) getListAdapter());
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									} else {
										Toast.makeText(Audio122784.this,
												R.string.error_no_playlist,
												Toast.LENGTH_LONG).show();
									}
								}
							} else {
								if (id == R.id.indicator_shuffle_box) {
									// Any mode other than SEQUENTIAL counts as on, so a click
									// turns shuffle off.
									if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
										setShuffleMode(
												PlayOrder.SHUFFLE,
												getString(R.string.audio_shuffle_is_on));
									} else {
										setShuffleMode(
												PlayOrder.SEQUENTIAL,
												getString(R.string.audio_shuffle_is_off));
									}
								} else {
									if (id == R.id.indicator_repeat_box) {
										// Each click moves one step along the cycle OFF, then
										// ONE_TRACK, then ALL_TRACKS, then back to OFF.
										RepeatMode repeatMode = getRepeatMode();
										switch (repeatMode) {
										case OFF:
											setRepeatMode(
													RepeatMode.ONE_TRACK,
													getString(R.string.repeating_current_song));
											break;
										case ONE_TRACK:
											setRepeatMode(
													RepeatMode.ALL_TRACKS,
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
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the mode to the service and to the local playlist, redraws the indicator and stores
	 * the mode under REPEAT_MODE. getRepeatMode reads it back from there. A null or empty message
	 * shows no toast, which is how the options menu calls it.
	 */
	private void setRepeatMode(final RepeatMode repeatMode,
			final String toastMessage) {
		// The service gets the mode whichever playlist it currently holds.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		// Mode 0 is Context.MODE_PRIVATE. The named file is shared by every instance of this
		// screen, so the choice persists across launches.
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.RashidElMajid.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit() writes synchronously and returns only after the write has finished.
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Maps the mode to its icon, with the off icon for any mode outside the three listed. The view
	 * is looked up on each call, so nothing happens before the controls are inflated.
	 */
	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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
				break;
			}
		}
	}

	/**
	 * Shuffling happens only when switching to SHUFFLE; switching back to SEQUENTIAL leaves the
	 * current order alone. The service's playlist always gets the new order. It is shuffled only
	 * when it does not hold the same tracks as the local list, which was shuffled just above, so
	 * the same tracks are not shuffled twice.
	 */
	private void setShuffleMode(final PlayOrder playOrder,
			final String toastMessage) {
		Playlist audioServicePlaylist = null;
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// Read only when a service is bound; with none, only the local list changes.
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if ((playlist == null)
						|| (audioServicePlaylist.equals(playlist) == false)) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.RashidElMajid.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored under PLAYLIST_MODE; getShuffleMode and the playlist builders read it
				// from there.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * SHUFFLE shows the on icon, and every other order shows the off icon.
	 */
	private void updateShuffleIndicator(final PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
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
				break;
			}
		}
	}

	/**
	 * Both indicators are drawn from what getShuffleMode and getRepeatMode return, which means the
	 * stored preferences, not the playlist.
	 */
	final void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The item id is the list position, because onCreateContextMenu passes info.position, and the
	 * group id picks the action. Every group listed below reports handled, even when its feature
	 * is disabled or nothing is done. Only unlisted groups and id -1 reach the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		// An item id of -1 carries no list position, so it goes straight to the superclass.
		if (id != -1) {
			int groupid = item.getGroupId();
			// Example: position 3 with listOffset 0 gives playlist index 3.
			int index = id + listOffset;
			Intent intent = null;
			switch (groupid) {
			case 1:
				if (ringtoneEnabled != false) {
					// Groups 1, 2 and 3 map to the RingtoneManager types 1 (ringtone), 2
					// (notification) and 4 (alarm). Group 3 therefore passes 4, not 3.
					setItemAsSound(index, 1);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled != false) {
					setItemAsSound(index, 2);
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled != false) {
					setItemAsSound(index, 4);
				}
				handled = true;
				break;
			case 4:
				if (shareEnabled != false) {
					intent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							// describeItem builds the text from the item's title, tags and URI; if
							// that comes back empty, the app title is shared instead.
							String text = describeItem(item2);
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this,
												themeId));
							}
							// A plain-text ACTION_SEND, so the system offers every app that
							// accepts shared text.
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", text);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					// After either error toast the intent is still null, so nothing is started.
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			// A default placed mid-switch still applies only to group ids that no case lists.
			default:
				handled = super.onContextItemSelected(item);
				break;
			case 6:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						trackInfoItem = item2;
						// Dialog 3 is the progress dialog. Its onPrepareDialog starts the info
						// fetch for trackInfoItem.
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					// Only cacheable items that are not live streams can be downloaded. The third
					// download argument and the AUTOPLAY extra agree: true for group 11 and false
					// for group 12.
					if ((item2 != null) && (item2.isCacheable())) {
						if (item2.getTrackType().isLiveStream() == false) {
							if (cacheService != null) {
								// With the cache service bound the download is requested directly;
								// otherwise a DOWNLOAD intent starts the service with the URI and
								// the AUTOPLAY flag.
								cacheService.downloadAudio(item2.getUri(), false, true);
							} else {
								intent = new Intent(
										"com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.RashidElMajid.extra.FROM_URI",
										item2.getUri());
								intent.putExtra(
										"com.CyleRia.RashidElMajid.extra.AUTOPLAY",
										true);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					// Same checks as group 11, with autoplay off in both the direct call and the
					// intent.
					if ((item2 != null) && (item2.isCacheable())) {
						if (item2.getTrackType().isLiveStream() == false) {
							if (cacheService != null) {
								cacheService.downloadAudio(item2.getUri(), false, false);
							} else {
								intent = new Intent(
										"com.CyleRia.RashidElMajid.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.RashidElMajid.extra.FROM_URI",
										item2.getUri());
								intent.putExtra(
										"com.CyleRia.RashidElMajid.extra.AUTOPLAY",
										false);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs a bound cache service; without one this case does nothing but
				// still reports handled.
				if ((playlist != null) && (cacheService != null)) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				// Groups 14 and 15 both play the chosen track; onCreateContextMenu adds only group
				// 14.
				playTrack(index);
				handled = true;
				break;
			case 15:
				playTrack(index);
				handled = true;
				break;
			case 16:
				if ((audioService != null) && (playlist != null)) {
					// "playing" means the service holds this same playlist and the chosen index is
					// its current track. Only then are pause, stop or rewind sent to the service.
					boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index));
					// Example: the service holds this list with track 2 current. Pause on row 2
					// sends PAUSE, while pause on row 5 sends nothing.
					if (playing) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
						handled = true;
					}
				}
				handled = true;
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index));
					if (playing) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
						handled = true;
					}
				}
				handled = true;
				break;
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean playing = (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index));
					if (playing) {
						audioService.notifyPlaylistChanged();
						audioService.setAutoPlay(false);
						// Rewinding a playing track seeks to 0 and clears its stored resume
						// position. For any other track only the resume position is cleared.
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						handled = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						handled = true;
					}
					// The rows are redrawn only when a position actually changed.
					if (handled) {
						BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (cacheService != null) {
							// Deleting works like downloading: directly when the cache service is
							// bound, otherwise through a DELETE intent carrying the URI.
							cacheService.deleteAudio(item2.getUri());
						} else {
							intent = new Intent(
									"com.CyleRia.RashidElMajid.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.CyleRia.RashidElMajid.extra.FROM_URI",
									item2.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * paramId is a playlist index and paramType a RingtoneManager type. This requires mounted
	 * external storage and a valid index that is not a live stream. The copying is done by
	 * SetRingtoneService, which reports back by broadcast to SetRingtoneReceiver.
	 */
	private void setItemAsSound(int paramId, int paramType) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state ends here
		// with a toast naming the sound type.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(paramType)), Toast.LENGTH_LONG)
					.show();
		} else if (playlist != null) {
			AudioItem item = null;
			// An out-of-range index leaves item null, which leads to the could-not-get-item toast
			// below.
			if (playlist.isValidIndex(paramId)) {
				item = playlist.getItem(paramId);
			}
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									getSoundTypeName(paramType)),
							Toast.LENGTH_LONG).show();
				} else if ((hasPhoneRadio() == false)
						&& (paramType == RingtoneManager.TYPE_RINGTONE)) {
					// Reached only for the ringtone type on a device without a phone radio;
					// notification and alarm sounds are allowed on any device.
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					// The item, the playlist folder and the RingtoneManager type go as extras, and
					// the outcome comes back as a RINGTONE_SET or ERROR broadcast.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra(
							"com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_ITEM",
							item);
					intent.putExtra(
							"com.CyleRia.RashidElMajid.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					intent.putExtra(
							"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_TYPE",
							paramType);
					startService(intent);
				}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. If the telephony service is unavailable,
	 * the device is treated as having a radio.
	 */
	private boolean hasPhoneRadio() {
		boolean hasPhone = false;
		// "phone" is Context.TELEPHONY_SERVICE.
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService("phone");
		if ((telephoneManager == null)
				|| (telephoneManager.getPhoneType() != 0)) {
			hasPhone = true;
		}
		return hasPhone;
	}

	/**
	 * Reuses a single Toast, so rapid clicks replace its text instead of queueing several toasts.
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
	 * Accepts only the RingtoneManager types 1, 2 and 4. Any other value throws
	 * IllegalArgumentException, so callers must pass one of these.
	 */
	private String getSoundTypeName(int paramType) {
		String localObject;
		switch (paramType) {
		case RingtoneManager.TYPE_RINGTONE:
			localObject = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			localObject = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			localObject = getString(R.string.alarm_sound);
			// Returning here gives the same result as the break used by the other cases.
			return localObject;
		default:
			throw new IllegalArgumentException("Invalid type: " + paramType);
		}

		return localObject;
	}

	/**
	 * Looks up the total-time view on first use and keeps it; if the layout has no such view, the
	 * text is dropped.
	 */
	private void setTotalTime(final String totalTime) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}

	/**
	 * Same lookup-once pattern for the current-time view; stopBlinking does nothing until this
	 * view has been found.
	 */
	final void setCurrentTime(final String currentTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}
	}

	/**
	 * Also clears progressPending, so a later onCreateOptionsMenu does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The refresh item exists only after the options menu is built. Until then the request is
	 * remembered in progressPending and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Creates the adapter on the first call; later calls only swap its playlist. The scroll
	 * position stored by savePosition is then restored. The autoplay check needs both a playlist
	 * and a bound service. If either is missing, pendingRefresh stays set for the next call.
	 */
	final void refreshList(final ListView listView) {
		// A null ListView skips everything, including the autoplay check.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio122784.this, playlist,
						R.layout.audio_list_row_audio122784));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// getPreferences(0) opens this activity's private preferences, the same file
			// savePosition writes listIndex and listTop to.
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Example: a stored listIndex of 12 and listTop of -30 put row 12 at the top,
				// scrolled 30 pixels up. With nothing stored both are 0, and the list starts at
				// its top.
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingRefresh && (playlist != null) && (audioService != null)) {
				Playlist runningPlaylist = audioService.getPlaylist();
				boolean correctList = playlist.isSamePlaylist(runningPlaylist);
				// Plays track 0 in two cases: the service always autoplays, or it autoplays new
				// playlists and is not already on this one.
				if ((audioService.isAutoPlayEnabled())
						|| ((audioService.isStopped()) && (correctList == false))) {
					playTrack(0);
				}
				// Cleared only after the check has run, so the autoplay decision is made at most
				// once per fresh create.
				pendingRefresh = false;
			}
		}
	}

	/**
	 * The stored preference takes priority, and OFF is used when the key is missing. valueOf
	 * throws IllegalArgumentException if an unknown name was stored. The playlist and the service
	 * are consulted only when the preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.RashidElMajid.AudioActivity", 0);
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeName);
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
	 * Same lookup order as getRepeatMode, keyed by PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.RashidElMajid.AudioActivity", 0);
		if (prefs != null) {
			String orderName = prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(orderName);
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
	 * The list adapter must already be set, because the item is read from it. Starting the service
	 * before binding keeps it running after onStop unbinds. Clearing trackTitleView makes
	 * updateSeekBar fetch the title again.
	 */
	final void playTrack(final int trackIndex) {
		if (playlist != null) {
			// The cursor moves even without a service, so the rows still show the chosen track as
			// current.
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem selectedItem = (AudioItem) getListAdapter().getItem(
				trackIndex);
		if ((selectedItem != null) && (audioService != null)) {
			// setPlaylist, notifyPlaylistChanged, setAutoPlay(false), then the PLAY intent: the
			// same order as the play button, so TRACK_INDEX is read against this list.
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Audio122784.this, audioService.getClass());
			intent.putExtra("com.CyleRia.RashidElMajid.extra.TRACK_INDEX",
					trackIndex);
			startService(intent);
			trackTitleView = null;
			if (bound == false) {
				bindRequested = true;
				// Flag 1 is Context.BIND_AUTO_CREATE.
				bindService(intent, audioConnection, 1);
			} else {
				// Already bound, so only the seek bar and title need refreshing for the new track.
				updateSeekBar();
			}
		}
	}

	/**
	 * Stores the first visible row and its pixel offset. Example: row 12 scrolled 30 px off the
	 * top is stored as listIndex 12 and listTop -30. refreshList restores exactly that.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no rows on screen the offset falls back to 0.
		int listTop = view == null ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					// The playlist's player state name and current index are stored as playerState
					// and currentTrack, next to the scroll position.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service holds this same playlist. The receivers and the controls use this
	 * to ignore playback of other lists.
	 */
	final boolean isPlayingPlaylist() {
		if ((audioService != null)
				&& (playlist != null)
				&& (playlist.isSamePlaylist(audioService.getPlaylist()))) {
			return true;
		}
		return false;
	}

	/**
	 * Clearing infoTask and trackInfoItem first means a save from now on no longer records a fetch
	 * in progress. The handler was created with the activity, so the dialog swap runs on that
	 * thread.
	 */
	final void showTrackInfo(final AudioItem item, final StreamMetadata stream) {
		infoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new Audio122784ShowStreamInfoRunnable(this,
					item, stream));
		}
	}

	// Fills the track info fields from a stream's metadata, or from the item alone when there is none.
	final void applyStreamMetadata(final AudioItem item,
			final StreamMetadata metadata) {
		// Identity check: the shared StreamMetadata.empty() instance stands for "no metadata".
		// Example title: the item title, two line breaks, then the stream's song title.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			// Lines are joined with the platform line separator, so the dialog shows each value on
			// its own line.
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Example: a stream gives five lines: online or offline (any nonzero status reads as
			// online), current and unique listeners, peak, maximum and bitrate, each from its
			// string resource.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStreamStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// stream info.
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
		metadataTask = new CacheRefreshTask();
		// activity is assigned before execute, so the task has it from its first step.
		metadataTask.activity = this;
		metadataTask.execute();
	}

	/**
	 * False when the cache service is not bound or the URI is null or empty.
	 */
	final boolean isFileCached(final String uri) {
		// Only existence is tested: any file at the path the cache service reports counts as
		// cached.
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}

	// Hands the new playlist to the audio service, keeping the track it is currently on.
	final void syncServicePlaylist(final Playlist newPlaylist) {
		// If the service's list is the very object currently shown, no index is recovered; only
		// the player state is copied. If it is a different list and not the same playlist as
		// newPlaylist, nothing is handed over at all. The service's index is trusted only when its
		// item is the service's current item. Otherwise the current item is looked up in
		// newPlaylist, first by item and then by URI. An index that is still -1 leaves
		// newPlaylist's own index unchanged.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.equals((Object) playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1)
							|| !AudioItem.isSameItem(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						// Example: the service plays item X, but its stored index points at
						// another track. If newPlaylist holds X at 3, indexOf returns 3 and track
						// 3 becomes current; if the object is not found, the URI lookup is tried
						// next.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Without a service playlist, newPlaylist is handed over without copying any index
				// or state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached whenever a service and newPlaylist exist, unless the early return above was
			// taken.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Example: title "Song", artist "A", album "B" and no year give "Song (A, B)", which is then
	 * wrapped in the listening_to text. An untitled item falls back to its URI, and the URI is
	 * appended to a title only when shouldShowUri says so.
	 */
	private String describeItem(final AudioItem item) {
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if ((description != null) && (description.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				// Example: no artist, album "B" and year "1999" give "Song (B, 1999)"; only a year
				// gives "Song (1999)".
				if ((hasArtist) || (hasAlbum) || (hasYear)) {
					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasAlbum) {
						description += album;
						if (hasYear) {
							description += ", " + year;
						}
					} else if (hasYear) {
						description += year;
					}
					description += ")";
				}
				// With shouldShareUri true the URI follows after a space, giving "Song (A, B)", a
				// space, then the URI.
				if (item.shouldShareUri() != false) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				// An untitled item uses its URI alone; with no URI either, the description is
				// empty but is still wrapped in listening_to.
				description = item.getUri();
				if ((description == null) || (description.length() <= 0)) {
					description = "";
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Setup order matters. The controls are inflated before their buttons are looked up, and the
	 * theme is resolved before the action bar is styled. Saved state is read before deciding how
	 * to get the playlist.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			// A ViewStub can inflate only once, so the controls layout is set and inflated here in
			// onCreate alone.
			musicControls.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			musicControls.setInflatedId(-1);
			View inflated = musicControls.inflate();
			// A null result hides the stub. The buttons looked up below are then missing, and
			// every later use checks for that.
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView temp = (TextView) inflated
						.findViewById(R.id.track_title);
				if (temp != null) {
					try {
						// If the colour does not parse, the layout's colour stays.
						temp.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long presses on rows then open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio122784_background_image);
		}
		boolean checkForTrackInfo = false;
		// Reads back every key written by onSaveInstanceState, so the two sets of keys must change
		// together.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			failedUrl = savedInstanceState.getString("LastBad7Html");

			String msg = "got mLastBad7Html: " + failedUrl;
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// The fetch is not restarted here; a non-null item only makes the playlist load below
			// use max age 0.
			if (trackInfoItem != null) {
				checkForTrackInfo = true;
			}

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
			if (statusText != null) {
				// The saved title is shown at once, before any service has connected.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		// Autoplay is considered only on a first create, never after a configuration change.
		pendingRefresh = (savedInstanceState == null);
		boolean isLoadingPlaylist = Audio122784_PlaylistManager
				.isLoadingOrExpanding(this);
		// If the manager is already loading or expanding, no playlist is built here; its broadcast
		// delivers the playlist instead.
		if (isLoadingPlaylist == false) {
			// Decided from the track types and files arrays; the result picks between building the
			// list here and loading it through the manager.
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio122784_track_types,
					R.array.Audio122784_track_files);
			// A list that is not expandable is built directly from the resource arrays. An
			// expandable one is loaded from the manager's saved file.
			if (playlistExpandable == false) {
				playlist = new PlaylistBuilder(this)
						.setId("Audio122784/playlist_580638_499528_122784")
						.setTracks(this,
								R.array.Audio122784_track_files,
								R.array.Audio122784_track_titles,
								R.array.Audio122784_track_descriptions,
								R.array.Audio122784_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				// onStart binds only after onCreate, so no service is connected yet and
				// refreshList leaves pendingRefresh set for a later call.
				refreshList(listView);
			} else {
				refreshNeeded = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day. 0 is passed instead when the
				// track-info dialog was showing or a fetch was in progress.
				long maxAge = 86400000L;
				if ((showingTrackInfo != false) || (checkForTrackInfo != false)) {
					maxAge = 0L;
				}
				// The playlist arrives later through a manager broadcast, which the playlist
				// manager receiver installs.
				loadPlaylist(maxAge);
			}
		} else {
			// After recreation, refreshNeeded and playlistExpandable were already restored from
			// the bundle, so they are computed here only on a first create.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio122784_track_types,
						R.array.Audio122784_track_files);
				// On a first create while the manager is busy, the refresh action is offered only
				// for an expandable list.
				refreshNeeded = playlistExpandable;
			}
			if (Audio122784_PlaylistManager.isExpanding(this)) {
				// If the menu does not exist yet, the spinner request is kept in progressPending
				// until it does.
				showRefreshProgress();
			}
		}
		// The volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		WindowHelper.setup(this);
		{
			// "window" is Context.WINDOW_SERVICE.
			Display display = ((WindowManager) getSystemService("window"))
					.getDefaultDisplay();
			if (display != null) {
				displayRotation = display.getRotation();
			}
		}
	}

	/**
	 * Each item id is the raw list position; onContextItemSelected adds listOffset back. The group
	 * ids here must match the cases there. The ringtone entry appears only on devices with a phone
	 * radio. An invalid index adds nothing beyond the superclass items.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		// With no playlist or an index outside it, only the superclass items remain.
		if ((playlist != null) && (playlist.isValidIndex(index))) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info needs a real item; without one, the header falls back to the generic
				// menu title.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if ((ringtoneEnabled != false) && (hasPhoneRadio())) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled != false) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled != false) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled != false) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
			// Cache entries appear only for cacheable items: listen and save always, delete only
			// when the file exists, and cancel only while the cache service reports DOWNLOADING.
			if ((item != null) && (item.isCacheable())) {
				menu.add(11, info.position, 0,
						R.string.audio_context_menu_cache_listen);
				menu.add(12, info.position, 0,
						R.string.audio_context_menu_cache_save);
				if (isFileCached(item.getUri())) {
					menu.add(19, info.position, 0,
							R.string.audio_context_menu_cache_delete);
				}
				if ((cacheService != null)
						&& (cacheService.getStatus(item.getUri()) == CacheState.DOWNLOADING)) {
					menu.add(13, info.position, 0,
							R.string.audio_context_menu_cancel_download);
				}
			}
			// Play is offered for every valid index, whatever the service is doing.
			menu.add(14, info.position, 0,
					R.string.audio_context_menu_play);
			// Pause, stop and start over act only on the track the service plays from this list.
			if ((audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))
					&& (playlist.isCurrentIndex(index))) {
				menu.add(16, info.position, 0,
						R.string.audio_context_menu_pause);
				menu.add(17, info.position, 0,
						R.string.audio_context_menu_stop);
				menu.add(18, info.position, 0,
						R.string.audio_context_menu_start_over);
			}
		}
	}

	/**
	 * Id 0 is the about box, 2 the track-info dialog and 3 the progress dialog shown while info is
	 * fetched. The view of dialog 2 is kept in trackInfoView because onPrepareDialog and
	 * onSaveInstanceState read it.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: {
			dialog = AboutDialogFactory.createDialog(this);
			break;
		}
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated without a parent, since the AlertDialog provides the frame around it.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title).setView(
					trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickReset(this))
					.setOnCancelListener(
							new DialogCancelReset(this));
			dialog = builder.create();
			break;
		}
		case 3:
			// An indeterminate spinner with the getting_track_info message; a cancel goes to
			// TaskCancelListener.
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new TaskCancelListener(
					this));
			break;
		default:
			// Any other id falls back to the superclass.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The refresh item is kept only when refreshNeeded, which in practice means an expandable
	 * playlist. A spinner requested earlier is replayed once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share text is built once, when the menu is created, so it reflects the
					// track at that moment and not later changes.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is inflated after the list menu, so its items follow the list's own.
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshNeeded) {
			// A spinner requested earlier, for example in onCreate or from restored state, is
			// shown now that the item exists.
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

	/**
	 * Cancels any running info fetch and drops the background drawables so the image is not held
	 * after destruction.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		{
			AudioService audioServiceLocal = audioService;
		}
		if (infoTask != null) {
			// cancel(true) also interrupts the fetch if it is running.
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		// Unbinding happens in onStop; here the reference is only dropped.
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, long id) {
		// Example: position 3 with listOffset 0 plays track 3.
		int index = position + listOffset;
		// A negative index is ignored, although the superclass is still called.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle entries leave handled false, so they also pass through ActionBarHelper and the
	 * superclass. The repeat entries count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		default:
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved first, so refreshList can restore it when the expanded
			// playlist arrives.
			savePosition();
			// Nothing more happens until PLAYLIST_EXPANDED or an ERROR broadcast arrives.
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			// Unlike the share provider, this builds the text at the moment of the click.
			Intent intent = createShareIntent();
			startActivity(intent);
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
				AudioService audioServiceLocal = audioService;
				// Jumps only when the service holds this list and has a current track; any other
				// case falls through to the toast.
				if (audioServiceLocal != null && playlist.isSamePlaylist(audioServiceLocal.getPlaylist()) && audioServiceLocal.getPlaylist().getCurrentIndex() != -1) {
					// Example: service index 8 and listOffset 0 select row 8.
					getListView().setSelection(audioServiceLocal.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(Audio122784.this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		boolean result;
		// When the switch did not handle the item, ActionBarHelper is asked, then the superclass;
		// the result is true if any of the three handled it.
		if ((handled == false) && (ActionBarHelper.handleOptionsItem(this, item) == false)
				&& (super.onOptionsItemSelected(item) == false)) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Text priority: the service's now-playing text (skipped if it is the no_track text) plus the
	 * playing URI, then the local current item, and finally the app title.
	 */
	private Intent createShareIntent() {
		String description = "";
		if ((audioService != null) && (audioService.isPrepared() != false)) {
			String nowPlayingTxt = audioService.getNowPlayingText();
			if ((nowPlayingTxt != null) && (nowPlayingTxt.length() > 0)
					&& (nowPlayingTxt
							.equals(getString(R.string.no_track)) == false)) {
				// Example: now-playing text "Song" with a shareable URI gives the listening_to
				// text for "Song", a space, then the URI.
				description = getString(R.string.listening_to, nowPlayingTxt);
			}
			AudioItem playingItem = audioService.getCurrentItem();
			if ((playingItem != null) && (playingItem.shouldShareUri() != false)) {
				if (description.length() > 0) {
					description += " ";
				}
				description += playingItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			description = describeItem(playlist.getCurrentItem());
		}
		// With nothing found, the app title from ActionBarHelper is shared instead.
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
					themeId));
		}
		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.setType("text/plain");
		sendIntent.putExtra("android.intent.extra.TEXT", description);
		return sendIntent;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause, not only on a refresh.
		savePosition();
		// retainingConfig, set by onRetainNonConfigurationInstance, is reset on every pause.
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each optional section is shown only when its text is non-empty and hidden
	 * otherwise. For dialog 3 the fetch starts here. A live stream is fetched only when its URI
	 * differs from failedUrl; otherwise it shows empty metadata. Assets are opened from the
	 * playlist folder, and anything else is fetched remotely.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and the dialog's view exists.
			if ((showingTrackInfo != false) && (trackInfoView != null)) {
				TextView temp = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (temp != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						temp.setText(trackInfoTitle);
					} else {
						temp.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// All five sections follow one pattern: heading, divider and text become VISIBLE
				// together or GONE together, so an empty section takes no space.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View streamTitleHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View streamTitleDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView streamTitleText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (streamTitleHeading != null) {
						streamTitleHeading.setVisibility(View.VISIBLE);
					}
					if (streamTitleDivider != null) {
						streamTitleDivider.setVisibility(View.VISIBLE);
					}
					if (streamTitleText != null) {
						streamTitleText.setText(trackInfoShoutcast);
						streamTitleText.setVisibility(View.VISIBLE);
					}
				} else {
					if (streamTitleHeading != null) {
						streamTitleHeading.setVisibility(View.GONE);
					}
					if (streamTitleDivider != null) {
						streamTitleDivider.setVisibility(View.GONE);
					}
					if (streamTitleText != null) {
						streamTitleText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll offset is restored only when there is a description to
						// scroll.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new text has been laid out.
							scrollView.post(new ScrollToLastRunnable(
									this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				boolean foundNew = false;
				// Live streams go to the stream metadata fetch; every other item goes to a tag
				// lookup.
				if (item.getTrackType().isLiveStream()) {
					if (item.getUri() != null) {
						foundNew = isNewHtml(item.getUri());
					}
					if (foundNew != false) {
						trackInfoItem = item;
						TrackLoadCallback callback = new TrackLoadCallback(this,
								item);
						MetadataFetchTask task = new MetadataFetchTask(
								callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						// Shown with StreamMetadata.empty(), so applyStreamMetadata fills only the
						// title and the description.
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoReceiver callback = new TrackInfoReceiver(
							this, item);
					if (item.isAsset()) {
						AssetInfoTask infoTask = new AssetInfoTask(
								callback);
						this.infoTask = infoTask;
						// openFd runs here on the UI thread before the task starts, so a missing
						// asset throws IOException into the catch below rather than inside the
						// task.
						try {
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// A null or empty folder uses the URI as the asset path. Example:
							// folder "x" and URI "a.mp3" give "x/a.mp3".
							if ((folder == null) || ("".equals(folder))) {
								infoTask.execute(new AssetFileDescriptor[] { getAssets()
										.openFd(path) });
							} else {
								path = folder + "/" + path;
								infoTask.execute(new AssetFileDescriptor[] { getAssets()
										.openFd(path) });
							}
						} catch (IOException e) {
							e.printStackTrace();
							// The fetch is abandoned: both pending fields are cleared, then
							// TrackInfoUpdater is posted for the item.
							this.infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdater(
										this, item));
							}
						}
					} else {
						RemoteMetadataTask infoTask = new RemoteMetadataTask(
								callback);
						this.infoTask = infoTask;
						infoTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// No item was recorded, so TrackInfoErrorToast is posted instead.
				handler.post(new TrackInfoErrorToast(this));
			}
		}
	}

	/**
	 * Null never counts as new. Otherwise a value is new when it differs from failedUrl.
	 */
	final boolean isNewHtml(final String html) {
		// Example: with failedUrl "u", isNewHtml("u") is false and any other non-null URI is true;
		// with failedUrl null, every non-null URI is new.
		boolean isNew = html != null && !html.equals(failedUrl);
		return isNew;
	}

	/**
	 * The checked submenu entries are recomputed from the preferences every time the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int id;
				// Any order other than SEQUENTIAL checks the on entry, matching how onClick treats
				// shuffle.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id;
				switch (repeatMode) {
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
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react here. EXPANDED expands again, SAVED reloads with the one-day
	 * limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			// LifecycleHelper.onRestart is called only for expandable lists.
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio122784_PlaylistManager
					.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				// Same one-day limit as a fresh onCreate.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only kept here; onResume applies it once the list view is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag on every pause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys must match the reads in onCreate. A non-null trackInfoItem is saved so that
	 * onCreate knows a fetch was in progress.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list view's own state is saved here, in addition to the listIndex and listTop
		// preferences that savePosition writes.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", failedUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if ((showingTrackInfo != false) && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// The live offset is captured only while dialog 2 shows; otherwise
				// TrackInfoScrollY is left out, and onCreate reads its default of 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only if neither bound nor a bind is pending. Each receiver is registered once per
		// start; onStop unregisters it and sets it to null so the next start registers it again.
		if ((bound == false) && (bindRequested == false)) {
			bindRequested = true;
			// The START intent carries PLAYER_TYPE 0, and flag 1 is Context.BIND_AUTO_CREATE, so
			// binding creates the service if needed.
			Intent intent = new Intent("com.CyleRia.RashidElMajid.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.CyleRia.RashidElMajid.extra.PLAYER_TYPE",
					0);
			bindService(intent, audioConnection, 1);
		}
		if (cacheBindRequested == false) {
			cacheBindRequested = true;
			// The cache service is bound the same way, once per start.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, 1);
		}
		if (audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.CyleRia.RashidElMajid.broadcast.STATE_CHANGED");
			iFilter.addAction("com.CyleRia.RashidElMajid.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.CyleRia.RashidElMajid.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.CyleRia.RashidElMajid.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.CyleRia.RashidElMajid.broadcast.ERROR");
			iFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio122784$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.CyleRia.RashidElMajid.SetRingtoneService.RINGTONE_SET");
			iFilter.addAction("com.CyleRia.RashidElMajid.SetRingtoneService.ERROR");
			iFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio122784$SetRingtoneReceiver(
					this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, iFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilter.addAction("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio122784$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter iFilter = new IntentFilter(
					"com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED");
			iFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE");
			iFilter.addAction("com.CyleRia.RashidElMajid.AudioCache.broadcast.DELETED");
			iFilter.addCategory("android.intent.category.DEFAULT");
			// This receiver takes no constructor argument, so its activity field is set before it
			// is registered.
			cacheReceiver = new Audio122784$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, iFilter);
		}
		// The seek bar is refreshed on every start, because onStop dropped the reference.
		updateSeekBar();
	}

	/**
	 * The seek bar is looked up again on every call because onStop drops it. It is disabled unless
	 * the service is on this playlist. A position or duration of -1 shows as 0:00. While playing,
	 * progressUpdater is scheduled after 1000 ms.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService == null) || (isPlayingPlaylist() == false)) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared() != false) {
					seekBar.setMax(audioService.getDuration());
					// A null trackTitleView means playTrack or onStop dropped the cached view, so
					// the service's text is fetched again.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying() != false) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					// Before the service is prepared, the bar sits at 0 with no max or time
					// update.
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on each call.
				seekBar.setOnSeekBarChangeListener(new Audio122784SeekBarListener(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Puts the bar at 0 and the current time at 0:00; the total time is left unchanged.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Does nothing until timeCurrent has been found. After stopping, the time text is left
	 * visible.
	 */
	final void stopBlinking() {
		if ((timeBlinker != null) && (timeCurrent != null)) {
			timeBlinker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pause shows only when playback is running and the service is on this playlist; in every
	 * other case play shows.
	 */
	final void updatePlayPauseButtons(final boolean isPlaying) {
		boolean ready = isPlaying;
		if (ready != false) {
			ready = isPlayingPlaylist();
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (ready != false) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (ready != false) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	final void setTrackTitle(final String trackTitle) {
		// Kept even when the view is missing, so onSaveInstanceState still saves the title.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Posted by updateSeekBar with a 1000 ms delay while the service plays.
	 */
	Runnable progressUpdater = new Audio122784ProgressUpdateRunnable(
			this);

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding it. Views
	 * are dropped here because updateSeekBar and setTrackTitle look them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Only expandable lists are saved here; a list built from resources is rebuilt on the next
		// create.
		if (playlistExpandable) {
			boolean stopping = Audio122784_PlaylistManager
					.isSavingOrExpanding(this);
			if (stopping == false) {
				savePlaylist();
			}
		}
		// The cache sync is cancelled before the cache service is unbound below.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (bound != false) {
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if (cacheBindRequested != false) {
			unbindService(cacheConnection);
			cacheBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		// hideRefreshProgress also clears progressPending, so a spinner request does not survive
		// the stop.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		{
			AudioService audioServiceLocal = audioService;
		}
	}

	/**
	 * Builds a bare playlist carrying only the path, modes and owner, and passes it to the manager
	 * through a static setter. The manager fills it from the resource arrays and saves it
	 * afterwards. The spinner runs until PLAYLIST_EXPANDED or an ERROR arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio122784_PlaylistManager.class);
		String sourceId = "Audio122784/playlist_580638_499528_122784";
		String playlistName = getClass().getName();
		Playlist existingPlaylist = new PlaylistBuilder(this)
				.setId(sourceId)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(playlistName).build();
		if (existingPlaylist != null) {
			// Handed over before startService, because the intent carries only resource ids, the
			// filename and the save flag.
			Audio122784_PlaylistManager.setPlaylist(existingPlaylist);
			intent.putExtra(
					"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio122784_track_files);
			intent.putExtra(
					"com.CyleRia.RashidElMajid.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio122784_track_titles);
			intent.putExtra(
					"com.CyleRia.RashidElMajid.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio122784_track_descriptions);
			intent.putExtra(
					"com.CyleRia.RashidElMajid.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio122784_track_types);
			intent.putExtra(
					"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
					"Audio122784_playlist.json");
			intent.putExtra(
					"com.CyleRia.RashidElMajid.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// If no playlist could be built, the list is redrawn with what it already has.
			refreshList(getListView());
		}
	}

	/**
	 * The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the receiver answers the
	 * latter by expanding.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.action.LOAD",
				null, this, Audio122784_PlaylistManager.class);
		// Example: onCreate and onRestart pass 86400000, one day; onCreate passes 0 when the track
		// info dialog was showing or a fetch was pending.
		intent.putExtra(
				"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
				"Audio122784_playlist.json");
		intent.putExtra(
				"com.CyleRia.RashidElMajid.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Saves to the same file that loadPlaylist reads and expandPlaylist asks the manager to write.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.RashidElMajid.Audio122784.PlaylistManager.action.SAVE",
				null, this, Audio122784_PlaylistManager.class);
		intent.putExtra(
				"com.CyleRia.RashidElMajid.PlaylistManager.extra.FILENAME",
				"Audio122784_playlist.json");
		// The intent carries only the filename, so the playlist must be handed over before the
		// service starts.
		Audio122784_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
}
