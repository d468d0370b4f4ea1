/*
 * Reacts to cache service broadcasts for Audio122784. A DOWNLOADED or ALREADY_IN_CACHE broadcast
 * with AUTOPLAY true plays the playlist track whose URI matches the FROM_URI extra. Every
 * broadcast then redraws the rows and restarts the cache sync.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Plays a track cached for listening once it is in the cache; every cache broadcast redraws the rows
 * and starts the cache sync task.
 */
public class Audio122784$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Set by onStart right after construction; onReceive uses it without a null check.
	 */
	Audio122784 activity;

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		{
			Audio122784 activity = this.activity;
			String action = paramIntent.getAction();
			if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
					&& paramIntent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
					&& (activity.playlist != null)) {
				int index = activity.playlist.indexOfUri(paramIntent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
				// -1 means the URI is not in the current playlist, so nothing plays.
				if (index != -1) {
					activity.playTrack(index);
				}
			}
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// syncCache cancels any sync still running before it starts a new one.
			activity.syncCache();
			return;
		}
	}
}
