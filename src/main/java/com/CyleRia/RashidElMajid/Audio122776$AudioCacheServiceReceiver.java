package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver that keeps the controller activity in mController. Every cache broadcast
 * also starts the cache sync task.
 */
public class Audio122776$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio122776 mController;

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // A track cached for listening plays as soon as it is in the cache.
      if(("com.CyleRia.RashidElMajid.AudioCache.broadcast.DOWNLOADED".equals(action)
            || "com.CyleRia.RashidElMajid.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
            && intent.getBooleanExtra("com.CyleRia.RashidElMajid.extra.AUTOPLAY", false) && this.mController.playlist != null) {
         int index = this.mController.playlist.indexOfUri(intent.getStringExtra("com.CyleRia.RashidElMajid.extra.FROM_URI"));
         if(index != -1) {
            this.mController.playTrack(index);
         }
      }

      BaseAdapter adapter = (BaseAdapter)this.mController.getListAdapter();
      if(adapter != null) {
         adapter.notifyDataSetChanged();
      }
      this.mController.syncCache();
   }
}
