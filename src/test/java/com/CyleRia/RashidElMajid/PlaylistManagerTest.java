/*
 * Runs on the albums whose track list names a playlist URL. It opens the screen repeatedly in one
 * Harness and checks what the album's playlist manager broadcasts and stores in its preferences,
 * and the list's row count. It also counts the server's requests to tell a fresh download from a
 * load of the saved list. Between openings the test edits or damages the saved JSON file to force
 * the stale and error paths, and pumps after each destroy so teardown finishes before the next
 * open.
 */
package com.CyleRia.RashidElMajid;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The albums whose track list names a playlist URL: their screen has the playlist manager load
 * the saved list, expand the URL when there is no fresh save, and save the result.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> expandableAlbums() throws Exception {
		return Screens.withTrackType("playlist");
	}

	private final String album;
	private final Class<? extends SherlockListActivity> screen;

	@SuppressWarnings("unchecked")
	public PlaylistManagerTest(String album, Class<?> screen) {
		this.album = album;
		this.screen = (Class<? extends SherlockListActivity>) screen;
	}

	private String status(Context context) {
		// The preference file and key are named after the album; the result is null while the
		// manager has never written a status.
		SharedPreferences preferences = context.getSharedPreferences(
				"com.CyleRia.RashidElMajid." + album + ".PlaylistManager", Context.MODE_PRIVATE);
		return preferences.getString("STATUS", null);
	}

	/** The last broadcast the album's manager sent with that name, or null. */
	private Intent lastBroadcast(Harness harness, String name) {
		// Broadcasts build up over the whole test, across several openings, so the last match is
		// kept rather than the first.
		Intent last = null;
		for (Intent intent : harness.shadowApp.getBroadcastIntents())
			if (("com.CyleRia.RashidElMajid." + album + ".PlaylistManager.broadcast." + name).equals(intent.getAction()))
				last = intent;
		return last;
	}

	private int rows(ActivityController<? extends SherlockListActivity> controller) {
		ListView list = controller.get().getListView();
		// Before the manager fills the list there is no adapter, which counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void expandsSavesThenLoadsTheFreshSaveAndExpandsAStaleOne() throws Exception {
		Harness harness = new Harness();
		ActivityController<? extends SherlockListActivity> controller = harness.open(screen);
		Context context = controller.get();
		// Two tracks plus the playlist's two entries give 4 rows.
		assertEquals("two tracks, then the playlist's two entries", 4, rows(controller));
		assertEquals(Harness.WEB + "/radio", harness.audioService.getPlaylist().getItem(3).getUri());
		File saved = context.getFileStreamPath(album + "_playlist.json");
		// On the first open there is no saved file, so the manager reports NOT_FOUND and expands
		// the URL.
		assertEquals(PlaylistStatus.NOT_FOUND.name(), lastBroadcast(harness, "PLAYLIST_NOT_LOADED")
				.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS"));
		assertNotNull("expanded", lastBroadcast(harness, "PLAYLIST_EXPANDED"));
		assertTrue("saved", saved.exists());
		assertEquals(PlaylistStatus.SAVED.name(), status(context));
		// The single request is the playlist.m3u download; opening the screen fetches no track.
		assertEquals(1, Harness.requests.size());
		controller.pause().stop().destroy();
		harness.pump();

		controller = harness.open(screen);
		assertEquals("the fresh save is loaded", 4, rows(controller));
		// Loading the fresh save makes no request, so the count stays at 1.
		assertEquals("no new download", 1, Harness.requests.size());
		assertNotNull("loaded", lastBroadcast(harness, "PLAYLIST_LOADED"));
		controller.pause().stop().destroy();
		harness.pump();

		// The "\A" delimiter makes the whole file one token.
		String json = new Scanner(new FileInputStream(saved), "UTF-8").useDelimiter("\\A").next();
		// Sets the saved timestamp two days back, 2 × 86400000 = 172800000 ms, which the test
		// expects to be judged STALE on the next open.
		json = json.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":" + (System.currentTimeMillis() - 2 * 86400000L));
		try (FileOutputStream out = new FileOutputStream(saved)) {
			out.write(json.getBytes("UTF-8"));
		}
		controller = harness.open(screen);
		assertEquals(PlaylistStatus.STALE.name(), lastBroadcast(harness, "PLAYLIST_NOT_LOADED")
				.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS"));
		// A stale save is downloaded again, so this is the second request.
		assertEquals("a stale save is expanded again", 2, Harness.requests.size());
		assertEquals(4, rows(controller));
		assertEquals("saved again", PlaylistStatus.SAVED.name(), status(context));
		controller.pause().stop().destroy();
	}

	@Test
	public void aDamagedSaveIsExpandedAgain() throws Exception {
		Harness harness = new Harness();
		// Writes a truncated JSON file (mode 0 is MODE_PRIVATE) before the first open, so loading
		// it fails.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(album + "_playlist.json", 0)) {
			out.write("{\"timestamp\":".getBytes("UTF-8"));
		}
		ActivityController<? extends SherlockListActivity> controller = harness.open(screen);
		assertEquals(PlaylistStatus.ERROR_LOADING.name(), lastBroadcast(harness, "PLAYLIST_NOT_LOADED")
				.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS"));
		// The damaged save is replaced by a fresh expansion, which is the only request.
		assertEquals(1, Harness.requests.size());
		assertEquals(4, rows(controller));
		controller.pause().stop().destroy();
	}

	@Test
	public void refreshExpandsAgainAndReportsAFailure() {
		Harness harness = new Harness();
		ActivityController<? extends SherlockListActivity> controller = harness.open(screen);
		shadowOf(controller.get()).clickMenuItem(R.id.refresh);
		harness.pump();
		// Refresh expands again even though a fresh save exists, making a second request.
		assertEquals(2, Harness.requests.size());
		assertEquals(4, rows(controller));

		Harness.serverDown = true;
		shadowOf(controller.get()).clickMenuItem(R.id.refresh);
		harness.pump();
		// With the server down the refresh fails: the stored status becomes ERROR_EXPANDING and
		// the 4 rows already shown remain.
		assertEquals(PlaylistStatus.ERROR_EXPANDING.name(), status(controller.get()));
		assertEquals("the list stays", 4, rows(controller));
		controller.pause().stop().destroy();
	}
}
