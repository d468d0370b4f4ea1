package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Holds a list-activity reference; receives the cache service's broadcasts and starts the cache
 * sync task on each.
 */
public class Audio122781$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio122781 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // A track cached for listening plays once it is in the cache.
        if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false) && (activity.playlist != null)) {
            final int trackIndex = activity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));

            if (trackIndex != -1) {
                activity.playTrackAt(trackIndex);
            }
        }

        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        activity.syncCache();
    }
}
