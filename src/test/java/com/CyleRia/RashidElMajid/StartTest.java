/*
 * Starts Main through Robolectric's full setup, prints the app name and each album row's title
 * with whether its icon arrived, then clicks the first row. It checks that the started activity is
 * the class named by Main.ALBUMS[0]. Icons can appear after the row is built, so each row is
 * polled before its line is printed.
 */
package com.CyleRia.RashidElMajid;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher screen, run as the README's start command does. It prints what the
 * screen shows: one line per album row, with its title and whether its icon arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherListsAlbumsWithIconsAndOpensOne() throws Exception {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		ListView list = main.getListView();
		assertTrue(list.getAdapter().getCount() > 0);

		System.out.println("== " + main.getString(R.string.app_name));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
			// Waits at most 100 rounds of 10 ms, about one second, idling the main looper each
			// round so posted work that sets the icon can run.
			for (int wait = 0; wait < 100 && icon.getDrawable() == null; wait++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			String title = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
			System.out.println(title + (icon.getDrawable() != null ? "  [icon]" : "  [no icon]"));
			// Only the first row's icon is required; the others are printed but not asserted.
			if (i == 0) assertNotNull("icon of the first album", icon.getDrawable());
		}

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Runs anything the click posted to the main looper before the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull(started);
		// The expected class name is the package name, a dot, then the first album name.
		assertEquals(main.getPackageName() + "." + Main.ALBUMS[0], started.getComponent().getClassName());
		// Takes the activity through pause, stop and destroy to finish its lifecycle.
		controller.pause().stop().destroy();
	}
}
