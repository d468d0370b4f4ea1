package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Registered in Audio122814.onStart like the other receivers. A track cached for listening is played
 * once it is in the cache; every cache broadcast redraws the rows and starts the cache sync task.
 */
public class Audio122814$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio122814 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false) && activity.playlist != null) {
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
