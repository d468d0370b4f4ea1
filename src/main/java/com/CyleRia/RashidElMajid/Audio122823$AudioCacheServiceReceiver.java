package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for cache broadcasts: plays a track downloaded for listening, redraws the rows and
 * starts the cache sync task.
 */
public class Audio122823$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio122823 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio122823.shouldLogServiceEvents();
    String action = intent.getAction();

    // A track downloaded for listening is played as soon as the cache has it
    if (("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
        || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false)
        && activity.playlist != null)
    {
      int trackIndex = activity.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
      if (trackIndex != -1)
      {
        activity.playTrack(trackIndex);
      }
    }

    BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
    if (listAdapter != null)
    {
      listAdapter.notifyDataSetChanged();
    }
    activity.syncCache();
  }

}
