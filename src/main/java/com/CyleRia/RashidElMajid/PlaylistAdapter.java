/*
 * Adapts a Playlist to an adapter view: getCount and getItem read through to the playlist, and
 * getView fills a recycled or new row with the track's title and description. The current track is
 * bold. A cacheable track whose cached file exists on disk has its description wrapped in the
 * track_saved string.
 */
package com.CyleRia.RashidElMajid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * Shows the tracks of a playlist, one row per track in list order, with the row layout the screen
 * names: android.R.id.text1 gets the title (bold for the current track), android.R.id.text2 the
 * description (hidden when empty). A null playlist shows no rows.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	/** Shows another playlist (or the same one changed) and redraws the rows. */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; the text, typeface and visibility below are set on every call,
		// so nothing from the row's previous track survives.
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
		AudioItem item = getItem(position);
		TextView titleView = (TextView) row.findViewById(android.R.id.text1);
		TextView descriptionView = (TextView) row.findViewById(android.R.id.text2);

		if (titleView != null) {
			titleView.setText(item != null ? item.getTitle() : "");
			// Bold only where isCurrentIndex matches, so rows must be redrawn through setPlaylist
			// or notifyDataSetChanged after the current track moves.
			titleView.setTypeface(null, playlist != null && playlist.isCurrentIndex(position) ? Typeface.BOLD
					: Typeface.NORMAL);
		}
		if (descriptionView != null) {
			String description = item != null ? item.getDescription() : "";
			// The check runs on every getView call, against the path that makePath derives from
			// the track's uri.
			if (item != null && item.isCacheable() && new File(AudioCacheMap.EMPTY_CACHE.makePath(item.getUri())).exists())
				description = inflater.getContext().getString(R.string.track_saved, description);
			descriptionView.setText(description);
			descriptionView.setVisibility(description.length() > 0 ? View.VISIBLE : View.GONE);
		}
		return row;
	}
}
