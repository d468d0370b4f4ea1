/*
 * Applies Audio122828_PlaylistManager broadcasts to an Audio122828 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist, apply the stored repeat and play
 * order to it, move the service onto it, and rebuild the list and mode icons. The service is
 * handed the new playlist only if it was on the old one or had none. PLAYLIST_NOT_LOADED falls
 * back to expanding from resources. An ERROR with status ERROR_EXPANDING stops the spinner, and
 * PLAYLIST_SAVED changes nothing.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager broadcasts to the activity.
 */
public class Audio122828$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Fixed at construction; every broadcast acts on this activity.
     */
    final Audio122828 activity;

    public Audio122828$PlaylistManagerReceiver(Audio122828 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Assigned separately in each branch that takes a new playlist, before the activity's
        // playlist field changes.
        boolean canSyncPlayer;

        String action = intent.getAction();
        if ("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so this compares the service's
            // playlist with the old one. A service without a playlist always qualifies.
            canSyncPlayer = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            // The stored modes are read first and then applied on top of whatever the loaded
            // playlist carries.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();

            // A null result leaves the activity on its old playlist, and none of the steps below
            // run.
            Playlist newPlaylist = Audio122828_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                // Replaced before syncPlaylist, so its comparison with the activity's playlist
                // field already sees the new playlist.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                // syncPlaylist moves the service's current track and player state onto the new
                // playlist when the service's list matches it.
                activity.syncPlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();

                // The loaded playlist is saved again through the manager.
                activity.savePlaylist();

                // Uses the flag computed against the old playlist; a service on an unrelated
                // playlist keeps it.
                if (canSyncPlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                
                // end if

                activity.refreshControls();
                // Restores the blinking for a paused player after the controls refresh.
                if (activity.audioService != null && activity.isPlayingOurPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                {
                    activity.startBlinking();
                }
                // end if
            }
            // end if
        }
        else if ("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing usable was loaded, so the playlist is built again from the resource arrays.
            activity.expandPlaylist();
        }
        else if ("com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same takeover as PLAYLIST_LOADED, without the save or the blink check.
            canSyncPlayer = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();

            // A null result still reaches hideProgress below, so the spinner started by
            // expandPlaylist always stops.
            Playlist newPlaylist = Audio122828_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                activity.syncPlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateModeIndicators();

                // The same rule as PLAYLIST_LOADED: the service switches only if it was on the old
                // playlist or had none.
                if (canSyncPlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }
                // end if
            }
            // end if

            activity.hideProgress();
        }
        else if (!"com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.CyleRia.RashidElMajid.Audio122828.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The status key uses the shared PlaylistManager extra name, not the Audio122828 one
            // used by the actions.
            String extra = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
            // A missing status leaves the spinner running.
            if (extra != null)
            {
                // valueOf throws for a status name that is not in PlaylistStatus. Only
                // ERROR_EXPANDING hides the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(extra);
                switch (status)
                {
                case ERROR_EXPANDING:
                    activity.hideProgress();
                    break;
                default:
                    break;
                }
                // end switch
            }
            // end if
        }
        // end if - else if
    }
}
