package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver tied to an Audio122822 instance through the package field activity. Every
 * cache broadcast also starts the cache sync task.
 */
public class Audio122822$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /* package */ Audio122822 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio122822 activity = this.activity;
        String action = intent.getAction();

        // A track downloaded for listening is played as soon as the cache has it
        if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
                && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
                && activity.playlist != null)
        {
            int trackIndex = activity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
            if (trackIndex != -1) activity.playTrack(trackIndex);
        }
        // end if

        BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        activity.syncCache();
    }

}
