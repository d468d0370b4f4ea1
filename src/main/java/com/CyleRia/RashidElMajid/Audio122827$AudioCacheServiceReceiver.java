package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver tied to an Audio122827 through its activity field. A track downloaded for listening is
 * played; every cache broadcast refreshes the rows and starts the cache sync task.
 */
public class Audio122827$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio122827 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Audio122827 theActivity = activity;
        final String action = intent.getAction();
        if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
                && theActivity.playlist != null) {
            final int pos = theActivity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
            if (pos != -1) {
                theActivity.playTrackAt(pos);
            }
        }
        final BaseAdapter adapter = (BaseAdapter) theActivity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        theActivity.syncCache();
    }
}
