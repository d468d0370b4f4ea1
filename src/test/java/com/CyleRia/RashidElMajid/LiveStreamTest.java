/*
 * Checks the live-stream row on every album screen that has a stream or playlist entry. Each test
 * builds a Harness, opens the screen, and finds the first playlist entry that is a live stream. It
 * then long-presses that row, picks an entry from the context menu, and pumps so that the work
 * started by the choice, including the status request to the local server, completes before the
 * dialog or toast is checked.
 */
package com.CyleRia.RashidElMajid;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The albums with a live stream (listed, or in an expanded playlist): its track info shows the
 * stream server's status, or no stream section when the server has none, and it cannot become a
 * ringtone.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LiveStreamTest {
	/**
	 * "{0}" labels each run with its album name, the constructor's first argument.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> albumsWithAStream() throws Exception {
		return Screens.withTrackType("stream", "playlist");
	}

	private final Class<? extends SherlockListActivity> screen;

	/**
	 * The runner passes parameters as Class<?>, hence the unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public LiveStreamTest(String album, Class<?> screen) {
		this.screen = (Class<? extends SherlockListActivity>) screen;
	}

	@Test
	public void showsTheStreamStatusAndRefusesItAsRingtone() {
		Harness harness = new Harness();
		ActivityController<? extends SherlockListActivity> controller = harness.open(screen);
		SherlockListActivity activity = controller.get();
		Playlist playlist = harness.audioService.getPlaylist();
		// The scan starts at row 0, so it finds the first live-stream entry in playlist order,
		// which is also its row in the list.
		int stream = 0;
		while (!playlist.getItem(stream).getTrackType().isLiveStream()) stream++;

		// choose returns whether the menu offered that item and it was picked.
		assertTrue(Screens.choose(activity, Screens.longPress(activity, stream), R.string.audio_context_menu_track_info));
		harness.pump();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String status = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
		assertTrue(status, status.contains(activity.getString(R.string.metadata_status_online)));
		// The local status page carries 128, so the dialog should show that bitrate.
		assertTrue(status, status.contains(activity.getString(R.string.metadata_bitrate, "128")));
		dialog.dismiss();

		// The same row is long-pressed again after the dialog is dismissed, which builds a new
		// context menu.
		assertTrue(Screens.choose(activity, Screens.longPress(activity, stream), R.string.audio_context_menu_ringtone));
		harness.pump();
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	@Test
	public void saysSoWhenTheStreamHasNoStatus() {
		Harness harness = new Harness();
		ActivityController<? extends SherlockListActivity> controller = harness.open(screen);
		SherlockListActivity activity = controller.get();
		Playlist playlist = harness.audioService.getPlaylist();
		int stream = 0;
		while (!playlist.getItem(stream).getTrackType().isLiveStream()) stream++;
		// The server goes down only after the screen has opened, so only the status request gets a
		// 404.
		Harness.serverDown = true;
		assertTrue(Screens.choose(activity, Screens.longPress(activity, stream), R.string.audio_context_menu_track_info));
		harness.pump();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(playlist.getItem(stream).getTitle(),
				((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		// Without a status page the title is still shown and the stream heading is hidden.
		assertEquals("no stream section", View.GONE, dialog.findViewById(R.id.shoutcast_heading).getVisibility());
		controller.pause().stop().destroy();
	}
}
