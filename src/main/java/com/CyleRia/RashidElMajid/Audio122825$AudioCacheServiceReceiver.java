package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for cache service broadcasts: plays a track downloaded for listening, refreshes the rows
 * and starts the cache sync task.
 */
public class Audio122825$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122825 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio122825 activity = this.activity;
		String action = intent.getAction();
		// a track downloaded for listening is played as soon as the cache has it
		if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
				&& intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
				&& activity.playlist != null) {
			int index = activity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
			if (index != -1) {
				activity.playTrackAt(index);
			}
		}
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		activity.syncCache();
	}

}
