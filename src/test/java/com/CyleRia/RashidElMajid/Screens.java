/*
 * Finds which album screens are in the build, filters them by the track types listed in the albums
 * resource XML, and drives a list row's context menu in tests. all() pairs each name in
 * Main.ALBUMS with its loaded class, and withTrackType() filters that list. longPress() builds a
 * RowMenu and passes it to the screen's onCreateContextMenu. choose() then looks up an item in
 * that same menu and passes it to onContextItemSelected, so longPress must come first.
 */
package com.CyleRia.RashidElMajid;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.fakes.RoboMenu;

/** The album screens of the build, and a user's context menu on one of their rows. */
final class Screens {
	/**
	 * Each entry is {album name, Class}, in the order of Main.ALBUMS; names with no matching class
	 * are left out.
	 */
	static List<Object[]> all() {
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

	/** The screens whose album has a track of one of those types (res/values/arrays_albums.xml). */
	static List<Object[]> withTrackType(String... types) throws IOException {
		// The path is resolved against the working directory, so the test must run from the
		// project root.
		String arrays = new String(Files.readAllBytes(Paths.get("src/main/res/values/arrays_albums.xml")), "UTF-8");
		List<Object[]> screens = new ArrayList<Object[]>();
		for (Object[] screen : all()) {
			// The lazy group with DOTALL spans line breaks and stops at the first closing tag
			// after this album's array.
			Matcher album = Pattern.compile("name=\"" + screen[0] + "_track_types\">(.*?)</string-array>",
					Pattern.DOTALL).matcher(arrays);
			// Albums without a track-types array are never included.
			if (!album.find()) continue;
			for (String type : types)
				if (album.group(1).contains("<item>" + type + "</item>")) {
					screens.add(screen);
					// Stops at the first matching type, so a screen whose array holds two of the
					// requested types is added once, not twice.
					break;
				}
		}
		return screens;
	}

	/** A long press on a row: the menu the screen builds for it. */
	static RowMenu longPress(SherlockListActivity screen, int position) {
		ListView list = screen.getListView();
		// A null convertView makes the adapter build a fresh row view.
		View row = list.getAdapter().getView(position, null, list);
		RowMenu menu = new RowMenu(screen);
		screen.onCreateContextMenu(menu, list,
				new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position)));
		return menu;
	}

	/** Picks the item with that title; false when the menu has none. */
	static boolean choose(SherlockListActivity screen, RowMenu menu, int titleId) {
		// Matches on the resolved title text, so the menu item must carry exactly that string.
		MenuItem item = menu.findMenuItem(screen.getString(titleId));
		if (item == null) return false;
		screen.onContextItemSelected(item);
		return true;
	}

	/**
	 * A RoboMenu that can stand as a ContextMenu: header calls do nothing and return this so
	 * chained calls still work, and no header is recorded.
	 */
	static final class RowMenu extends RoboMenu implements ContextMenu {
		RowMenu(Activity activity) {
			super(activity);
		}

		@Override public ContextMenu setHeaderTitle(int titleRes) { return this; }
		@Override public ContextMenu setHeaderTitle(CharSequence title) { return this; }
		@Override public ContextMenu setHeaderIcon(int iconRes) { return this; }
		@Override public ContextMenu setHeaderIcon(android.graphics.drawable.Drawable icon) { return this; }
		@Override public ContextMenu setHeaderView(View view) { return this; }
		@Override public void clearHeader() { }
	}
}
