/*
 * Runs on every album screen and works with the third list row, index 2, in the player's playlist.
 * Context menu choices save, listen to and delete that track through the cache service, with a
 * pump after each choice. The assertions check the saved file on disk, the local server's request
 * count, the row's description text and the broadcasts sent. A second test recreates the screen so
 * the cache service connects again and its sync task brings the cache entries in line with the
 * player and the files on disk.
 */
package com.CyleRia.RashidElMajid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The offline cache from each album screen: the online track (the third row) is saved to the
 * phone, its row says so, it is played from the saved file, and it is deleted again; a failed
 * download is reported. A live stream offers none of this.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OfflineCacheTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each row is an album name and its screen class, matching the constructor.
		return Screens.all();
	}

	private final Class<? extends SherlockListActivity> screen;

	@SuppressWarnings("unchecked")
	public OfflineCacheTest(String album, Class<?> screen) {
		this.screen = (Class<? extends SherlockListActivity>) screen;
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading an on-screen child, so the text
	 * reflects the adapter's current data even if the list has not been laid out.
	 */
	private static String description(SherlockListActivity activity, int position) {
		ListView list = activity.getListView();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text2))
				.getText().toString();
	}

	private static boolean broadcast(Harness harness, String action) {
		// Looks through every broadcast the application has recorded and returns true on the first
		// one with that action.
		for (Intent intent : harness.shadowApp.getBroadcastIntents())
			if (action.equals(intent.getAction())) return true;
		return false;
	}

	@Test
	public void savesListensFromAndDeletesAnOnlineTrack() {
		Harness harness = new Harness();
		ActivityController<? extends SherlockListActivity> controller = harness.open(screen);
		SherlockListActivity activity = controller.get();
		AudioItem online = harness.audioService.getPlaylist().getItem(2);
		// A third row that cannot be cached must be a live stream, and its context menu must not
		// offer the save item, so choose returns false.
		if (!online.isCacheable()) {
			assertTrue("a live stream", online.getTrackType().isLiveStream());
			assertFalse(Screens.choose(activity, Screens.longPress(activity, 2), R.string.audio_context_menu_cache_save));
			return;
		}
		File saved = new File(AudioCacheMap.EMPTY_CACHE.makePath(online.getUri()));
		// A baseline taken after opening, so the requests made while the screen loaded, such as a
		// playlist expansion, are not counted.
		int requests = Harness.requests.size();

		assertTrue(Screens.choose(activity, Screens.longPress(activity, 2), R.string.audio_context_menu_cache_save));
		harness.pump();
		assertTrue("downloaded", saved.exists());
		// Saving downloads the track exactly once.
		assertEquals(requests + 1, Harness.requests.size());
		assertTrue(description(activity, 2), description(activity, 2).endsWith("(saved on phone)"));

		assertTrue(Screens.choose(activity, Screens.longPress(activity, 2), R.string.audio_context_menu_cache_listen));
		harness.pump();
		// Listening from the cache opens the saved file, so the request count stays at requests +
		// 1.
		assertEquals("played from the phone, not downloaded again", requests + 1, Harness.requests.size());
		assertTrue(harness.audioService.isPlaying());
		assertEquals(online.getTitle(), harness.audioService.getCurrentItem().getTitle());

		assertTrue(Screens.choose(activity, Screens.longPress(activity, 2), R.string.audio_context_menu_cache_delete));
		harness.pump();
		assertFalse("deleted", saved.exists());
		assertFalse(description(activity, 2).endsWith("(saved on phone)"));

		// Taking the server down after the delete makes the next save's download get a 404, so no
		// file appears.
		Harness.serverDown = true;
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 2), R.string.audio_context_menu_cache_save));
		harness.pump();
		assertFalse(saved.exists());
		assertTrue("error reported", broadcast(harness, "com.CyleRia.RashidElMajid.AudioCache.broadcast.ERROR"));
		controller.pause().stop().destroy();
	}

	/** Recreated, the screen binds the cache service again, and its connection starts the sync. */
	private static SherlockListActivity reconnect(Harness harness, ActivityController<? extends SherlockListActivity> controller) {
		// recreate() destroys the activity and builds a new one; the pump lets the new binding
		// connect and the sync task run before the new activity is returned.
		controller.recreate();
		harness.pump();
		return controller.get();
	}

	/**
	 * The screen's cache sync task, started when the cache service connects and on each cache
	 * broadcast: the playing row's entry says PLAYING (STREAMING for a live stream), the row played
	 * before is STOPPED, and a saved file removed behind the app's back loses its saved flag.
	 */
	@Test
	public void cacheEntriesFollowThePlayerAndTheSavedFiles() {
		Harness harness = new Harness();
		ActivityController<? extends SherlockListActivity> controller = harness.open(screen);
		SherlockListActivity activity = controller.get();
		Playlist playlist = harness.audioService.getPlaylist();
		AudioItem first = playlist.getItem(0);
		AudioItem online = playlist.getItem(2);
		// A click on row 0 plays the first track, which the sync after reconnecting must mark
		// PLAYING.
		activity.getListView().performItemClick(null, 0, 0);
		harness.pump();
		activity = reconnect(harness, controller);
		assertEquals(CacheState.PLAYING, harness.cacheService.getStatus(first.getUri()));

		if (!online.isCacheable()) {
			// For a live stream, playing row 2 makes the first track the one played before, so it
			// becomes STOPPED.
			activity.getListView().performItemClick(null, 2, 2);
			harness.pump();
			reconnect(harness, controller);
			assertEquals(CacheState.STREAMING, harness.cacheService.getStatus(online.getUri()));
			assertEquals(CacheState.STOPPED, harness.cacheService.getStatus(first.getUri()));
			controller.pause().stop().destroy();
			return;
		}
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 2), R.string.audio_context_menu_cache_save));
		harness.pump();
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 2), R.string.audio_context_menu_cache_listen));
		harness.pump();
		assertEquals("played from the phone", CacheState.PLAYING, harness.cacheService.getStatus(online.getUri()));
		assertEquals(CacheState.STOPPED, harness.cacheService.getStatus(first.getUri()));

		// The file is removed directly, not through the app, so only the next sync can notice it
		// is gone.
		assertTrue(new File(harness.cacheService.getPath(online.getUri())).delete());
		reconnect(harness, controller);
		assertFalse("saved flag cleared", harness.cacheService.getItem(online.getUri()).isFlagged());
		controller.pause().stop().destroy();
	}
}
