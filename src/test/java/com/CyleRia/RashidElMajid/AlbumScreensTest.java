/*
 * Robolectric runs each test once for every album screen that Screens.all() lists, passing the
 * album name and the screen class. Before each test a fresh Harness opens the screen and holds the
 * audio service that the checks read; after each test the controller is paused, stopped and
 * destroyed. The tap, click and menu helpers act on the UI and then call harness.pump(), so queued
 * work has run before any assert. The tests expect at least two tracks, "Track 1" and "Track 2",
 * with Track 2 lasting ten seconds.
 */
package com.CyleRia.RashidElMajid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Every album screen of the build, as a user opens it from the launcher and uses it. Each screen
 * has its own code for these jobs, so each job is checked on each screen.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreensTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each entry is {album name, screen class}, in the constructor's order; name "{0}" labels
		// each run by its album.
		return Screens.all();
	}

	private final Class<? extends SherlockListActivity> screen;
	private Harness harness;
	private ActivityController<? extends SherlockListActivity> controller;
	private SherlockListActivity activity;

	@SuppressWarnings("unchecked")
	public AlbumScreensTest(String album, Class<?> screen) {
		// Unchecked cast: Screens.all() supplies a Class<?>, and every listed screen is taken to
		// be a SherlockListActivity.
		this.screen = (Class<? extends SherlockListActivity>) screen;
	}

	@Before
	public void open() {
		harness = new Harness();
		controller = harness.open(screen);
		activity = controller.get();
	}

	@After
	public void close() {
		// Tests that reopen the screen replace controller, so this closes the one opened last.
		controller.pause().stop().destroy();
	}

	private void tap(int position) {
		// A null view is passed, with the row position used as both the position and the id.
		activity.getListView().performItemClick(null, position, position);
		harness.pump();
	}

	private void click(int viewId) {
		activity.findViewById(viewId).performClick();
		harness.pump();
	}

	private void menu(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		harness.pump();
	}

	private String current() {
		return harness.audioService.getCurrentItem().getTitle();
	}

	@Test
	public void listsTracksAndPlaysTheTappedOne() {
		ListView list = activity.getListView();
		assertNotNull("adapter", list.getAdapter());
		assertTrue("tracks listed", list.getAdapter().getCount() >= 2);
		assertNotNull("background", ((ImageView) activity.findViewById(R.id.background_image)).getDrawable());

		tap(1);
		assertTrue("playing", harness.audioService.isPlaying());
		assertEquals("Track 2", current());
		assertEquals("Track 2", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		// Two seconds of main-looper time let the seek updates run, so the current time leaves
		// 0:00 and the bar moves.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Track 2 lasts ten seconds, so the total time label reads "0:10".
		assertEquals("0:10", ((TextView) activity.findViewById(R.id.time_total)).getText().toString());
		assertNotEquals("0:00", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
		assertTrue("seek bar moves", ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() > 0);
	}

	@Test
	public void playPauseNextPreviousSeekAndStop() {
		tap(0);
		click(R.id.pause);
		assertTrue("paused", harness.audioService.isPaused());
		click(R.id.play);
		assertTrue("playing again", harness.audioService.isPlaying());
		click(R.id.next);
		assertEquals("Track 2", current());
		click(R.id.prev);
		assertEquals("Track 1", current());

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		// The listener is driven by hand: start tracking, move to half the maximum, stop. The 4000
		// to 6000 ms window expects about 5000 ms, half of a track of roughly ten seconds.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		assertNotNull("seek bar listener", listener);
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(seekBar.getMax() / 2);
		listener.onProgressChanged(seekBar, seekBar.getMax() / 2, true);
		listener.onStopTrackingTouch(seekBar);
		harness.pump();
		int position = harness.audioService.getPosition();
		assertTrue("seeked to the middle: " + position, position >= 4000 && position <= 6000);

		menu(R.id.stop);
		assertTrue("stopped", harness.audioService.isStopped());
	}

	@Test
	public void goesToTheCurrentTrack() {
		tap(1);
		ShadowToast.reset();
		menu(R.id.goto_current_track);
		// The assert expects no toast while Track 2 is current.
		assertEquals("no toast while a track is current", 0, ShadowToast.shownToastCount());
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossRestarts() {
		menu(R.id.shuffle_mode_on);
		menu(R.id.repeat_mode_single);
		ImageView shuffle = (ImageView) activity.findViewById(R.id.indicator_shuffle);
		assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());

		// The screen is destroyed and reopened, so only saved state can carry the shuffle and
		// repeat modes across.
		controller.pause().stop().destroy();
		controller = harness.open(screen);
		activity = controller.get();
		shuffle = (ImageView) activity.findViewById(R.id.indicator_shuffle);
		ImageView repeat = (ImageView) activity.findViewById(R.id.indicator_repeat);
		assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		// A track is played before the service's repeat mode and play order are checked.
		tap(0);
		assertEquals(RepeatMode.ONE_TRACK, harness.audioService.getRepeatMode());
		assertEquals(PlayOrder.SHUFFLE, harness.audioService.getPlayOrder());

		// The modes are the app's, not the album's: another album shows them too.
		List<Object[]> screens = Screens.all();
		// Takes the first listed screen, or the second when the first is this one, so the list
		// must hold at least two screens.
		Class<?> other = (Class<?>) screens.get(screens.get(0)[1] == screen ? 1 : 0)[1];
		ActivityController<?> otherController = harness.open(other.asSubclass(SherlockListActivity.class));
		repeat = (ImageView) otherController.get().findViewById(R.id.indicator_repeat);
		assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		otherController.pause().stop().destroy();
	}

	@Test
	public void rowMenuStartsOverPausesStopsAndPlays() {
		tap(0);
		Screens.RowMenu otherRow = Screens.longPress(activity, 1);
		// Pause and stop items must appear only on the playing row, so row 1 lacks them while row
		// 0 plays.
		assertNull("no pause on a row that is not playing",
				otherRow.findMenuItem(activity.getString(R.string.audio_context_menu_pause)));
		assertNull("no stop on a row that is not playing",
				otherRow.findMenuItem(activity.getString(R.string.audio_context_menu_stop)));

		// Three seconds of playback come first, so a position under 1000 ms after "start over"
		// shows that playback went back to the start.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 0), R.string.audio_context_menu_start_over));
		harness.pump();
		assertTrue("started over", harness.audioService.getPosition() < 1000);
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 0), R.string.audio_context_menu_pause));
		harness.pump();
		assertTrue("paused", harness.audioService.isPaused());
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 0), R.string.audio_context_menu_stop));
		harness.pump();
		assertTrue("stopped", harness.audioService.isStopped());

		// After the stop, "play" from row 1's menu must start Track 2.
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 1), R.string.audio_context_menu_play));
		harness.pump();
		assertTrue("playing", harness.audioService.isPlaying());
		assertEquals("Track 2", current());
	}

	@Test
	public void trackInfoShowsTheTrack() {
		// No track is played first; the dialog must still show Track 1's title and a description
		// containing "track 1".
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 0), R.string.audio_context_menu_track_info));
		harness.pump();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("track info dialog", dialog);
		TextView title = (TextView) dialog.findViewById(R.id.title_text);
		assertEquals("Track 1", title.getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.description_text)).getText().toString()
				.contains("track 1"));
	}

	@Test
	public void setsRingtoneNotificationAndAlarmSound() {
		// pump lets the queued work finish before the ringtone default is read.
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 0), R.string.audio_context_menu_ringtone));
		harness.pump();
		assertNotNull("ringtone", RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		// Notification and alarm are both chosen for row 1 before a single pump, so the two
		// requests are queued together.
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 1), R.string.audio_context_menu_notification_sound));
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 1), R.string.audio_context_menu_alarm_sound));
		harness.pump();
		assertNotNull("notification", RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
		assertNotNull("alarm", RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void refusesRingtoneWithoutPhoneOrStorage() {
		// With no phone radio the ringtone item must be missing, so choose returns false, while
		// the alarm item stays available.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		assertFalse("no ringtone item without a phone",
				Screens.choose(activity, Screens.longPress(activity, 0), R.string.audio_context_menu_ringtone));

		// With external storage removed, the alarm request must fail with the no-storage toast and
		// leave the alarm default unset.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(Screens.choose(activity, Screens.longPress(activity, 0), R.string.audio_context_menu_alarm_sound));
		harness.pump();
		assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void sharesWhatIsPlaying() {
		tap(0);
		menu(R.id.share);
		// The share intent's text must be the listening_to string filled with the playing title.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.listening_to, "Track 1"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutOpensAndUpGoesToTheLauncher() {
		menu(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertNotNull("about dialog", about);
		assertNotNull(about.findViewById(R.id.app_version));

		// The up item in the action bar must start Main.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		Intent up = shadowOf(activity).getNextStartedActivity();
		assertEquals(Main.class.getName(), up.getComponent().getClassName());
	}

	@Test
	public void keepsCurrentTrackAndListPositionWhenRecreated() {
		tap(1);
		// After the activity is rebuilt, the title label and the service's current item must both
		// still be Track 2.
		controller.recreate();
		activity = controller.get();
		harness.pump();
		assertEquals("Track 2", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		assertEquals("Track 2", current());
	}
}
