package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver bound to the owning activity through its activity field. Every cache broadcast also
 * starts the cache sync task.
 */
public class Audio122824$AudioCacheServiceReceiver extends BroadcastReceiver
{
  
  Audio122824 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio122824 activity = this.activity;
    String action = intent.getAction();

    // A track downloaded for listening is played as soon as the cache has it
    if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
        || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
        && (activity.playlist != null))
    {
      int index = activity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));

      if (index != -1)
      {
        activity.playTrack(index);
      }
    }

    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

    if (adapter != null)
    {
      adapter.notifyDataSetChanged();
    }

    activity.syncCache();
  }
}
