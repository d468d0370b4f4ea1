/*
 * Plays one track at a time through a MediaPlayer that load creates anew for each track and
 * releasePlayer destroys. Start intents and the MediaPlayer callbacks drive it: onStartCommand
 * turns actions into play, pause, stop, next or previous, and onPrepared, onCompletion and onError
 * move playback on from there. The fields state, prepared, startWhenPrepared and currentItem are
 * shared by all these paths, and every state change goes through setState so the playlist and the
 * screens hear of it. setPlaylist must come first, since play, next and previous do nothing
 * without a playlist.
 */
package com.CyleRia.RashidElMajid;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of one playlist (assets, files, URLs and streams) with a MediaPlayer, in the
 * playlist's play order and repeat mode. Screens bind to it for queries and start it with the
 * actions it hands out; it reports state, position, now-playing text, track and error changes by
 * broadcast. A URL track saved in the offline cache plays from its cached file.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {
	private static final String PREFIX = "com.CyleRia.RashidElMajid.";

	/**
	 * Actions for start intents; onStartCommand matches them with equals, and the get*Action
	 * methods hand them to the screens.
	 */
	static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";

	/**
	 * All of these go out through send, so they carry this app's package.
	 */
	static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	/**
	 * Used both ways: a PLAY intent's requested index (missing gives -1) and the new index in
	 * TRACK_CHANGED.
	 */
	static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	/**
	 * Read from bind and PLAY intents and echoed in every STATE_CHANGED broadcast, where
	 * EXTRA_STATE carries the PlayerState name.
	 */
	static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
	static final String EXTRA_STATE = PREFIX + "extra.STATE";
	static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

	/**
	 * The same binder is returned from every onBind.
	 */
	private final IBinder binder = new ServiceBinder<AudioService>(this);

	/**
	 * Null between releasePlayer and the next load; each track gets a new instance rather than a
	 * reset one.
	 */
	private MediaPlayer player;
	private Playlist playlist;
	/** The track loaded in the player; kept after a stop. */
	private AudioItem currentItem;
	/**
	 * Mirrors the last setState call; Preparing lasts from prepareAsync until onPrepared or an
	 * error.
	 */
	private PlayerState state = PlayerState.Stopped;
	/**
	 * Set only in onPrepared and cleared in releasePlayer; it guards every call that needs a
	 * prepared player.
	 */
	private boolean prepared;
	/** The loaded URL track plays from its file in the offline cache. */
	private boolean playingSavedFile;
	/** Cleared by a pause that comes while the track is still preparing. */
	private boolean startWhenPrepared;
	private boolean autoPlay;
	/**
	 * The last type given by a bind or PLAY intent; it starts at 0 and a missing extra keeps the
	 * old value.
	 */
	private int playerType;

	@Override
	public IBinder onBind(final Intent intent) {
		// A bind without the extra keeps the previous type.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return binder;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// A null intent or an unknown action does nothing but return.
		final String action = intent != null ? intent.getAction() : null;

		if (ACTION_PLAY.equals(action)) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			// A missing index becomes -1, which play treats as the playlist's current track.
			play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// An invalid index from the playlist stops playback and the service instead of
			// loading.
			if (playlist != null)
				playOrStop(playlist.moveToNext(AdvanceMode.MANUAL));
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist != null)
				playOrStop(playlist.moveToPrevious());
		}
		// Not sticky: if the process is killed, the system does not recreate the service with a
		// null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The native player must not outlive the service.
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Screens read the action names here to build start intents for this service.
	 */
	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Only stores the reference; notifyPlaylistChanged must follow to pass on the state and
	 * current index.
	 */
	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes in a new or changed playlist: it gets the player state, and the loaded track becomes
	 * its current one when it has none. The now-playing text is sent again.
	 */
	public void notifyPlaylistChanged() {
		if (playlist == null)
			return;
		playlist.setPlayerState(state);
		// Only a playlist without a valid current index is changed; one that already points
		// somewhere keeps its index.
		if (currentItem != null && !playlist.isValidIndex(playlist.getCurrentIndex()))
			playlist.setCurrentIndex(playlist.indexOf(currentItem));
		sendNowPlayingText();
	}

	public void setAutoPlay(final boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isAutoPlayEnabled() {
		return autoPlay;
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** A track is loaded and can report position and duration. */
	public boolean isPrepared() {
		return prepared;
	}

	/** The loaded track is played over the network. */
	public boolean isStreaming() {
		// Asset and file tracks count as local; a URL track is streaming unless load found its
		// cached file.
		return currentItem != null && !currentItem.getTrackType().isLocal() && !playingSavedFile;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The loaded track's title, else its uri; "" without a track. */
	public String getNowPlayingText() {
		if (currentItem == null)
			return "";
		// An empty title falls back to the uri: title "" with uri "a.mp3" gives "a.mp3".
		return currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUri();
	}

	/** Milliseconds, -1 when nothing is prepared. */
	public int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	/** Milliseconds, -1 when nothing is prepared or the length is unknown. */
	public int getDuration() {
		return prepared ? player.getDuration() : -1;
	}

	public void seekTo(final int position) {
		// Seeks before preparation are dropped; a finished seek comes back through onSeekComplete
		// as a POSITION_CHANGED broadcast.
		if (prepared)
			player.seekTo(position);
	}

	public PlayOrder getPlayOrder() {
		// Without a playlist these report sequential order and repeat off.
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(final RepeatMode repeatMode) {
		// Ignored without a playlist.
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}

	/**
	 * An invalid index plays the playlist's current track (the first in play order when it has
	 * none). The track already loaded resumes when paused and goes on when playing.
	 */
	private void play(int index) {
		// No playlist or an empty one: nothing happens, not even a state broadcast.
		if (playlist == null || playlist.size() == 0)
			return;
		if (!playlist.isValidIndex(index))
			index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex()
					: playlist.moveToNext(AdvanceMode.MANUAL);
		// Items are compared, not indexes; a null player means the track was stopped or failed, so
		// it is loaded again.
		if (player != null && AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
			playlist.setCurrentIndex(index);
			// A paused track resumes where it stopped instead of restarting from its beginning.
			if (state == PlayerState.Paused) {
				player.start();
				setState(PlayerState.Playing);
				return;
			}
			if (state == PlayerState.Preparing) {
				// Undoes an earlier pause during preparation, so onPrepared will start playing.
				startWhenPrepared = true;
				return;
			}
			// Already playing, so only the current index moved; any other state falls through to
			// load.
			if (state == PlayerState.Playing)
				return;
		}
		load(index);
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			// Only a playing track can be paused; Stopped and Paused are left as they are.
			player.pause();
			setState(PlayerState.Paused);
		} else if (state == PlayerState.Preparing) {
			// player.pause cannot be called before preparation ends, so onPrepared ends in Paused
			// instead of starting.
			startWhenPrepared = false;
		}
	}

	private void stop() {
		// currentItem survives, but with player null a later PLAY of the same track goes through
		// load again.
		releasePlayer();
		setState(PlayerState.Stopped);
		// stopSelf ends the started service; bound clients keep it alive until they unbind.
		stopSelf();
	}

	private void playOrStop(final int index) {
		// Shared by next, previous and completion: an invalid index ends playback rather than
		// loading.
		if (playlist.isValidIndex(index))
			load(index);
		else
			stop();
	}

	/** Makes the track at index current and starts preparing it; it plays once prepared. */
	private void load(final int index) {
		// The old player goes first, so only one exists and prepared stays false until the new
		// track is ready.
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);

		// TRACK_CHANGED and the now-playing text go out before preparation, so screens show the
		// new track while it buffers.
		final Intent trackChanged = new Intent(BROADCAST_TRACK_CHANGED);
		trackChanged.putExtra(EXTRA_TRACK_INDEX, index);
		send(trackChanged);
		sendNowPlayingText();

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A partial wake lock keeps the CPU running during playback with the screen off; the app
		// needs the WAKE_LOCK permission for it.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		// Reset for every track so a pause made while the previous track was preparing does not
		// carry over.
		startWhenPrepared = true;
		try {
			if (currentItem.isAsset()) {
				final String folder = playlist.getFolder();
				// Assets sit under the playlist's folder when it has one: folder "music" and uri
				// "a.mp3" open "music/a.mp3".
				final String path = folder != null && folder.length() > 0 ? folder + "/" + currentItem.getUri()
						: currentItem.getUri();
				final AssetFileDescriptor afd = getAssets().openFd(path);

				try {
					// The offset and length pick the asset out of the packaged file; the
					// descriptor can be closed once setDataSource returns, and finally closes it
					// even if that call throws.
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
			} else {
				// The cached file's path is made from the uri alone through
				// AudioCacheMap.EMPTY_CACHE.
				final String cached = AudioCacheMap.EMPTY_CACHE.makePath(currentItem.getUri());
				// Only a cacheable item whose file exists plays from disk; otherwise the uri is
				// handed to the player as it is.
				playingSavedFile = currentItem.isCacheable() && new File(cached).exists();
				player.setDataSource(playingSavedFile ? cached : currentItem.getUri());
			}
			// prepareAsync returns at once; onPrepared or onError finishes the job later.
			player.prepareAsync();
			// Preparing is set only after setup succeeds, so a throwing setup goes through fail to
			// Stopped.
			setState(PlayerState.Preparing);
		} catch (final IOException e) {
			fail();
		} catch (final RuntimeException e) {
			// IllegalArgumentException, IllegalStateException or SecurityException from the player
			fail();
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		// From here on position and duration read the player.
		prepared = true;
		if (startWhenPrepared) {
			mp.start();
			setState(PlayerState.Playing);
		} else {
			// A pause came during preparation: the track stays loaded at its start, and play
			// resumes it from Paused.
			setState(PlayerState.Paused);
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		// AUTOMATIC lets the playlist tell a finished track from a NEXT tap, which passes MANUAL.
		if (playlist != null)
			playOrStop(playlist.moveToNext(AdvanceMode.AUTOMATIC));
		else
			stop();
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
		// Returning true marks the error handled, so MediaPlayer does not go on to call
		// onCompletion.
		fail();
		return true;
	}

	@Override
	public void onSeekComplete(final MediaPlayer mp) {
		final Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
		// Reads the position after the seek rather than echoing the requested one.
		intent.putExtra(EXTRA_SEEK_POSITION, getPosition());
		send(intent);
	}

	/** The loaded track cannot be played: the player stops and the screens get a message. */
	private void fail() {
		// currentItem is kept so the message names the track that failed.
		releasePlayer();
		setState(PlayerState.Stopped);

		final Intent intent = new Intent(BROADCAST_ERROR);
		// The title, or the uri when it is empty, is formatted into R.string.unable_to_play.
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.unable_to_play, getNowPlayingText()));
		send(intent);
	}

	private void releasePlayer() {
		// prepared is cleared even with no player, so the getters never touch a released one.
		prepared = false;
		if (player != null) {
			// A released MediaPlayer cannot be used again, so the field is nulled for play and the
			// getters to see.
			player.release();
			player = null;
		}
	}

	private void setState(final PlayerState newState) {
		state = newState;
		// The playlist is kept in step so its screens can show the state without asking the
		// service.
		if (playlist != null)
			playlist.setPlayerState(newState);

		final Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		// The state travels as the enum constant's name, to be turned back with valueOf.
		intent.putExtra(EXTRA_STATE, newState.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		send(intent);
	}

	private void sendNowPlayingText() {
		final Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		send(intent);
	}

	/** Broadcasts stay inside the app. */
	private void send(final Intent intent) {
		// setPackage limits delivery to this app's receivers.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
