/*
 * Keeps the playlist screen in step with the cache service. For a DOWNLOADED or ALREADY_IN_CACHE
 * broadcast whose AUTOPLAY extra is true, the track with the matching URI is found in the
 * activity's playlist and played. Context menu group 11 requests that case.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Class to handle broadcasts from the audio cache service. Every broadcast redraws the rows and
 * starts the cache sync task.
 */
public class Audio122829$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * No constructor sets this. onStart assigns it after creating the receiver and before
     * registering it, so onReceive uses it without a check.
     */
    Audio122829 activity;

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio122829 context2 = this.activity;
        String action = intent.getAction();
        // A track downloaded for listening is played as soon as the cache has it.
        if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
                && context2.playlist != null) {
            int trackIndex = context2.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
            // -1 means the URI is not in the current playlist, so nothing plays.
            if (trackIndex != -1) {
                context2.playTrack(trackIndex);
            }
        }
        BaseAdapter adapter = (BaseAdapter) context2.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Runs for every broadcast, including DELETED, which otherwise only redraws the rows.
        context2.syncCache();
    }

}
