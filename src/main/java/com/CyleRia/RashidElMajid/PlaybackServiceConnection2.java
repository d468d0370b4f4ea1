package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio122785 activity;

    PlaybackServiceConnection2(Audio122785 audio122785) {
        this.activity = audio122785;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // The binder must be a ServiceBinder, or this cast throws.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.bound = true;
        this.activity.updateSeekBar();
        Audio122785 audio122785 = this.activity;
        Audio122785.access$4000();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio122785.access$6800(this.activity);
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist serviceList = this.activity.audioService.getPlaylist();
            // If the service has no playlist, or an empty one, the activity's playlist is handed
            // over and the activity becomes its owner.
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
                this.activity.audioService.setOwner(Audio122785.access$4800());
            } else {
                // With equal contents, the activity and its adapter adopt the service's instance,
                // so both share one object. Differing contents leave both playlists untouched.
                boolean equals = this.activity.playlist.contentEquals(serviceList);
                if (equals) {
                    this.activity.playlist = serviceList;
                    this.activity.audioService.refreshPlaylist();
                    this.activity.audioService.setOwner(Audio122785.access$4800());
                    Audio122785 audio1227852 = this.activity;
                    Audio122785.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            }
            Audio122785 audio1227853 = this.activity;
            Audio122785.access$4800();
            // A refresh requested before the connection existed is carried out now.
            if (this.activity.pendingRefresh) {
                Audio122785.access$7600(this.activity);
                Audio122785.access$7700(this.activity);
            }
        }
        Audio122785.access$7100(this.activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only bound is cleared. The audioService reference is kept.
        this.activity.bound = false;
    }
}
