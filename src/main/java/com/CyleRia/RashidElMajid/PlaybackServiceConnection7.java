package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection7 implements ServiceConnection {
   final Audio122826 activity;

   PlaybackServiceConnection7(Audio122826 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      this.activity.audioService = ((ServiceBinder<AudioService>) service).getService();
      this.activity.bound = true;
      this.activity.initControls();
      this.activity.refreshControls();

      PlayerState state = this.activity.audioService.getState();
      if (state == PlayerState.Paused) {
         this.activity.updatePlayPause();
      }

      if (this.activity.playlist != null && this.activity.audioService != null) {
         Playlist playlist = this.activity.audioService.getPlaylist();
         // An empty or missing service playlist receives the activity's playlist and starts
         // playing from the current index.
         if (playlist == null || playlist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.prepare();
            this.activity.audioService.play(this.activity.getCurrentIndex());
         }
         else if (this.activity.playlist.isDifferent(playlist)) {
            this.activity.playlist = playlist;
            this.activity.audioService.prepare();
            this.activity.audioService.play(this.activity.getCurrentIndex());
            this.activity.getCurrentIndex();
            PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         this.activity.getCurrentIndex();

         // Saved settings and playlist state are restored only when needsRestore is set, after the
         // playlist is settled.
         if (this.activity.needsRestore) {
            this.activity.restoreSettings();
            this.activity.restorePlaylistState();
         }
      }

      // finishBinding runs on every connect, even without an activity playlist.
      this.activity.finishBinding();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.bound = false;
   }
}
