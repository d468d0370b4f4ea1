/*
 * Handles the cache service's broadcasts for Audio122783. A finished or already-cached download
 * that asked for autoplay is looked up by uri and played. Every broadcast, including a deletion,
 * then redraws the rows and restarts the cache sync.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver tied to the list activity; plays a track cached for listening, redraws the rows and
 * starts the cache sync task.
 */
public class Audio122783$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    /**
     * Not final and set after construction: onStart assigns it before registering, and onReceive
     * dereferences it without a null check.
     */
    Audio122783 activity;
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false) && activity.playlist != null) {
            int index = activity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
            // -1 means the uri is not in the current playlist, for example after the list was
            // replaced, and then nothing plays.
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
