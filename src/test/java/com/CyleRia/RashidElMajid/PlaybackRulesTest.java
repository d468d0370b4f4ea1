/*
 * Drives the Audio122782 screen through menu items, row taps and its Next button, with a pump
 * after each. playToTheEnd moves the main looper clock 11 seconds, past the 10-second duration the
 * Harness gives every source, so the current track finishes and the service chooses what comes
 * next. The tests then read the playlist's current index and the player's state. The expected
 * indices show three rows: after a tap on row 2 and the end of the track, repeat-all wraps to 0.
 */
package com.CyleRia.RashidElMajid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The playback rules that every screen rests on: what follows a track that ends under each repeat
 * mode, the shuffled order, and a track that cannot be played. Each track plays ten seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
	private Harness harness;
	private ActivityController<Audio122782> controller;
	private Audio122782 screen;

	@Before
	public void open() {
		harness = new Harness();
		controller = harness.open(Audio122782.class);
		screen = controller.get();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private void tap(int position) {
		screen.getListView().performItemClick(null, position, position);
		harness.pump();
	}

	private void menu(int itemId) {
		shadowOf(screen).clickMenuItem(itemId);
		harness.pump();
	}

	private void playToTheEnd() {
		// 11 s is longer than the 10000 ms duration, so the track ends during this idle.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		harness.pump();
	}

	private int current() {
		return harness.audioService.getPlaylist().getCurrentIndex();
	}

	@Test
	public void anEndedTrackIsFollowedAsTheRepeatModeSays() {
		menu(R.id.repeat_mode_off);
		tap(2);
		playToTheEnd();
		// Row 2 is the last row, so with repeat off nothing follows it.
		assertTrue("the list ends", harness.audioService.isStopped());

		menu(R.id.repeat_mode_all);
		tap(2);
		playToTheEnd();
		assertEquals("wraps to the first track", 0, current());
		assertTrue(harness.audioService.isPlaying());

		menu(R.id.repeat_mode_single);
		playToTheEnd();
		assertEquals("the track again", 0, current());
		assertTrue(harness.audioService.isPlaying());
		screen.findViewById(R.id.next).performClick();
		harness.pump();
		// Single repeat replays a track that ends, but Next still advances from 0 to 1.
		assertEquals("next still moves on", 1, current());
	}

	@Test
	public void shufflePlaysEveryTrackOnceBeforeRepeating() {
		menu(R.id.repeat_mode_all);
		menu(R.id.shuffle_mode_on);
		tap(0);
		Set<Integer> played = new HashSet<Integer>();
		played.add(current());
		// Two presses of Next after the first track give three indices; HashSet.add returns false
		// on a repeat, which fails the assertion.
		for (int i = 1; i < 3; i++) {
			screen.findViewById(R.id.next).performClick();
			harness.pump();
			assertTrue("no track twice: " + played, played.add(current()));
		}
	}

	@Test
	public void aTrackThatCannotBePlayedStopsWithAMessage() {
		// ShadowMediaPlayer throws this IOException when row 2's URI is set as the data source, so
		// the tap cannot start playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource(harness.audioService.getPlaylist().getItem(2).getUri()),
				new IOException("unreachable"));
		tap(2);
		assertFalse(harness.audioService.isPlaying());
		assertEquals(screen.getString(R.string.unable_to_play, "Track 3"),
				((TextView) screen.findViewById(R.id.track_title)).getText().toString());
	}
}
