package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and reconciles its playlist with the activity's.
 */
final class SecondPlayerServiceConnection implements ServiceConnection {
    final Audio122813 activity;

    SecondPlayerServiceConnection(Audio122813 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder iBinder) {
        this.activity.audioService = ((AudioService) ((ServiceBinder) iBinder).getService());
        this.activity.serviceBound = true;
        this.activity.refreshPlayerControls();
        Audio122813.access$4000();
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            Audio122813.access$6800(this.activity);
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist wins. If it differs, the activity adopts it and the
            // adapter is pointed at it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.differsFrom(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;

                    this.activity.audioService.restore();
                    AudioService service = this.activity.audioService;
                    service.setPlayOrder(Audio122813.access$4800());
                    Audio122813.access$4800();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // The service has no tracks, so it takes the activity's playlist.
                this.activity.audioService.setPlaylist(this.activity.playlist);

                this.activity.audioService.restore();
                this.activity.audioService.setPlayOrder(Audio122813.access$4800());
            }

            Audio122813.access$4800();
            // access$7600 and access$7700 run only on the first resume.
            if (this.activity.firstResume) {
                Audio122813.access$7600(this.activity);
                Audio122813.access$7700(this.activity);
            }
        }

        Audio122813.access$7100(this.activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared; audioService still holds the old reference.
        this.activity.serviceBound = false;
    }
}
