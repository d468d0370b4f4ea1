/*
 * Builds the start list once in onCreate: each name in ALBUMS is looked up as an activity of this
 * package, and only those the package manager finds get a row. titles and places are filled
 * together, so row n shows titles[n] and opens ALBUMS[places[n]]. The adapter asks ImageLoader for
 * each row's icon by album place, and the row's tag lets a late icon find the right view. The
 * lifecycle callbacks forward to LifecycleHelper, and onDestroy also has the loader recycle its
 * icons.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: one row per album screen, with the album's label from the manifest and its
 * icon from R.array.activity_000_icons (loaded by ImageLoader); a tap opens the album.
 */
public class Main extends SherlockListActivity {
	/** The album screens, in the order of R.array.activity_000_icons. */
	static final String[] ALBUMS = {
		"Audio122776", "Audio122780", "Audio122781", "Audio122782", "Audio122783", "Audio122784",
		"Audio122785", "Audio122786", "Audio122787", "Audio122788", "Audio122789", "Audio122790",
		"Audio122791", "Audio122812", "Audio122813", "Audio122814", "Audio122815", "Audio122816",
		"Audio122817", "Audio122818", "Audio122819", "Audio122820", "Audio122821", "Audio122822",
		"Audio122823", "Audio122824", "Audio122825", "Audio122826", "Audio122827", "Audio122828",
		"Audio122829", "Audio122830", "Audio122831", "Audio122832", "Audio122833"
	};

	/**
	 * Row labels, parallel to places; both get an element in the same step, so their lengths
	 * always match.
	 */
	private final java.util.ArrayList<String> titles = new java.util.ArrayList<String>();
	/** Each row's album, as its place in ALBUMS (and in R.array.activity_000_icons). */
	private final java.util.ArrayList<Integer> places = new java.util.ArrayList<Integer>();
	private ImageLoader iconLoader;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final PackageManager packageManager = getPackageManager();
		for (int i = 0; i < ALBUMS.length; i++) {
			// Only the albums that the manifest lists are shown.
			try {
				// Example: with Audio122780 missing from the manifest, row 1 shows Audio122781 and
				// places[1] is 2.
				titles.add(packageManager.getActivityInfo(
						new ComponentName(this, getPackageName() + "." + ALBUMS[i]), 0)
						.loadLabel(packageManager).toString());
				places.add(Integer.valueOf(i));
			} catch (final PackageManager.NameNotFoundException e) {
				// not in the manifest
			}
		}

		// Made before the adapter, whose getView queues icons on it.
		iconLoader = new ImageLoader(new LruImageCache(this), this);
		// Setting the adapter also sets the list as the content view.
		setListAdapter(new AlbumAdapter());

		// Called after setListAdapter so the content frame already holds the list.
		LifecycleHelper.onCreate(this, findViewById(android.R.id.content));
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LifecycleHelper.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		// In the teardown callbacks the helper runs before super; in the setup ones it runs after.
		LifecycleHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		LifecycleHelper.onStop(this);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		// Icons are recycled after the ads are gone, once the list can no longer draw them.
		iconLoader.recycleIcons();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		// position is a row, so it goes through places to reach the album name.
		ActivityLauncher.launchByName(this, ALBUMS[places.get(position)], null);
	}

	/** Rows of the platform's icon-and-text layout; icons arrive from the loader's thread. */
	private final class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return places.size();
		}

		@Override
		public Object getItem(final int position) {
			return ALBUMS[places.get(position)];
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// A recycled row may come back, so every field set below is reset for each call.
			final View row = convertView != null ? convertView
					: getLayoutInflater().inflate(android.R.layout.activity_list_item, parent, false);
			((TextView) row.findViewById(android.R.id.text1)).setText(titles.get(position));

			// The tag names the icon the view waits for, so a recycled row drops a late icon.
			final ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
			// Cleared first so a recycled row does not show the previous album's icon while the
			// new one loads.
			icon.setImageDrawable(null);
			final int place = places.get(position).intValue();
			icon.setTag(Integer.valueOf(place));
			// The target is given the same place that was just stored in the tag.
			iconLoader.queueIcon(place, new DrawableTarget(icon, place));
			return row;
		}
	}
}
