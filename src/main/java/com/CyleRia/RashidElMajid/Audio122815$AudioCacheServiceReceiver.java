package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives audio cache service broadcasts.
 */
public class Audio122815$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Reference to containing activity.
	 */
	Audio122815 activity;

	/**
	 * Plays a track cached for listening once it is in the cache; every broadcast redraws the rows
	 * and starts the cache sync task.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio122815 activity = this.activity;
		String action = intent.getAction();
		if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
				&& intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
				&& (activity.playlist != null)) {
			int trackIndex = activity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
			if (trackIndex != -1) {
				activity.playTrack(trackIndex);
			}
		}
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		activity.syncCache();
	}
}
