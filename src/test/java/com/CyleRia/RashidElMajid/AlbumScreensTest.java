package com.CyleRia.RashidElMajid;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every album screen of the build, as a user opens it from the launcher: it lists its tracks, and
 * a tapped track plays through AudioService with its title shown.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreensTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		List<Object[]> screens = new ArrayList<Object[]>();
		for (String album : Main.ALBUMS) {
			try {
				screens.add(new Object[] { album, Class.forName("com.CyleRia.RashidElMajid." + album) });
			} catch (ClassNotFoundException e) {
				// not in the build
			}
		}
		return screens;
	}

	private final Class<? extends SherlockListActivity> screen;

	@SuppressWarnings("unchecked")
	public AlbumScreensTest(String album, Class<?> screen) {
		this.screen = (Class<? extends SherlockListActivity>) screen;
	}

	@Test
	public void listsTracksAndPlaysTheTappedOne() {
		Harness harness = new Harness();
		ActivityController<? extends SherlockListActivity> controller = harness.open(screen);
		SherlockListActivity activity = controller.get();
		ListView list = activity.getListView();
		assertNotNull("adapter", list.getAdapter());
		assertTrue("tracks listed", list.getAdapter().getCount() >= 2);

		list.performItemClick(null, 1, 1);
		harness.pump();
		assertTrue("playing", harness.audioService.isPlaying());
		assertEquals("Track 2", harness.audioService.getCurrentItem().getTitle());
		assertEquals("Track 2", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		controller.pause().stop().destroy();
	}
}
