/*
 * Handles the audio service binding for Audio122826. On connect it stores the service, marks the
 * activity bound and refreshes the seek bar. It also starts the time blinker when paused,
 * reconciles the activity's playlist with the service's, and updates the shuffle and repeat icons.
 * On disconnect it only clears bound, leaving audioService set.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122826PlaybackServiceConnection implements ServiceConnection {
   final Audio122826 activity;

   Audio122826PlaybackServiceConnection(Audio122826 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      this.activity.audioService = ((ServiceBinder<AudioService>) service).getService();
      this.activity.bound = true;
      this.activity.updateSeekBar();

      PlayerState state = this.activity.audioService.getState();
      // Only the Paused state starts the blinker; any other state leaves it as it is.
      if (state == PlayerState.Paused) {
         this.activity.timeBlinker.start();
      }

      if (this.activity.playlist != null && this.activity.audioService != null) {
         Playlist playlist = this.activity.audioService.getPlaylist();
         // An empty or missing service playlist receives the activity's playlist; the same list
         // playing in the service is adopted, another album's list is left alone.
         if (playlist == null || playlist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.notifyPlaylistChanged();
            this.activity.audioService.setAutoPlay(Audio122826.autoPlayEnabled);
         }
         else if (this.activity.playlist.isSamePlaylist(playlist)) {
            // The activity switches to the service's own playlist object and points the adapter at
            // it, so both work on the list the service actually plays.
            this.activity.playlist = playlist;
            this.activity.audioService.notifyPlaylistChanged();
            this.activity.audioService.setAutoPlay(Audio122826.autoPlayEnabled);
            PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }

         // The list is refreshed only when needsRestore is set, after the playlist is settled.
         if (this.activity.needsRestore) {
            this.activity.refreshListAdapter(this.activity.getListView());
         }
      }

      // The mode icons are updated on every connect, even without an activity playlist.
      this.activity.updateShuffleIcon(this.activity.getPlaylistMode());
      this.activity.updateRepeatIcon(this.activity.getRepeatMode());
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // audioService keeps its last reference here; only bound records that the connection was
      // lost.
      this.activity.bound = false;
   }
}
