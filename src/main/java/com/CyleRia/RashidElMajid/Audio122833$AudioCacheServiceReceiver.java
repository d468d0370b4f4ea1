/*
 * Reacts to audio cache broadcasts for the Audio122833 activity it holds. A DOWNLOADED or
 * ALREADY_IN_CACHE message carrying AUTOPLAY true plays the matching track of the current
 * playlist. Every message then redraws the list and restarts the cache sync task.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for messages from the audio cache service.
 */
public class Audio122833$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Assigned by onStart right after construction and before registerReceiver; onReceive reads it
	 * with no null check.
	 */
	Audio122833 activity;
	
	/**
	 * A track downloaded for listening is played once the cache has it; every cache broadcast
	 * refreshes the rows and starts the cache sync task.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
				&& intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
				&& activity.playlist != null) {
			int index = activity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
			if (index != -1) {
				activity.playTrack(index);
			}
		}
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		activity.syncCache();
	}
}
