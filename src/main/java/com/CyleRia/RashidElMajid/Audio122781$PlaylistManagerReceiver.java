/*
 * Applies playlist manager results to the list activity. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * take the playlist left in the manager's static slot, stamp it with the stored repeat and shuffle
 * modes, pass it to the service through syncServicePlaylist and reattach the list; loading also
 * saves it, and expansion clears the spinner. PLAYLIST_NOT_LOADED falls back to expanding from
 * resources, and an ERROR with status ERROR_EXPANDING clears the spinner. The activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio122781$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio122781 activity;

	public Audio122781$PlaylistManagerReceiver(final Audio122781 activity) {
		super();

		this.activity = activity;
	}

    @Override
    public void onReceive(final Context context, final Intent intent) {
	    String action;

	    action = intent.getAction();

	    if ("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            final Playlist playlistManagerPlaylist;
            final RepeatMode repeatMode;
            final PlayOrder shuffleMode;
            boolean isPlayingThisSource;

	        // Computed before activity.playlist is replaced, so it compares the service's list
	        // with the previous local one; a service holding no playlist also counts.
	        isPlayingThisSource = activity.audioService != null
	                        && (activity.audioService.getPlaylist() == null
	                                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        // The modes come from preferences and override whatever the stored file carried.
	        repeatMode = activity.getRepeatMode();
	        shuffleMode = activity.getShuffleMode();
            playlistManagerPlaylist = Audio122781_PlaylistManager.getPlaylist();

            if (playlistManagerPlaylist != null) {
                activity.playlist = playlistManagerPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                final ListView listView;

                listView = activity.getListView();
                activity.restorePlaylistAdapter(listView);

                activity.updateModeIndicators();
	            activity.savePlaylist();

                // When the service was on this source, it is given the new list and notified again
                // after syncServicePlaylist.
                if (isPlayingThisSource) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.notifyPlaylistChanged();
                }

                activity.updateSeekBar();

                // A paused player on this list gets its time blink started.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
                    activity.startTimeBlink();
                }
            }
	    } else if ("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        // expandPlaylist rebuilds the playlist from the resource arrays and shows the spinner.
	        activity.expandPlaylist();
	    } else if ("com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final Playlist playlistManagerPlaylist;
            final RepeatMode repeatMode;
            final PlayOrder shuffleMode;
            boolean isPlayingThisSource;

	        isPlayingThisSource = activity.audioService != null
	                        && (activity.audioService.getPlaylist() == null
	                                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        repeatMode = activity.getRepeatMode();
	        shuffleMode = activity.getShuffleMode();

            playlistManagerPlaylist = Audio122781_PlaylistManager.getPlaylist();

            if (playlistManagerPlaylist != null) {
                activity.playlist = playlistManagerPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

		        final ListView listView;

		        listView = activity.getListView();
		        activity.restorePlaylistAdapter(listView);

		        activity.updateModeIndicators();

		        if (isPlayingThisSource) {
		        	activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.notifyPlaylistChanged();
		        }
	        }

            // Runs even when no playlist came back, so the spinner does not outlive the expansion
            // broadcast.
            activity.hideProgressIndicator();
		} else if (!"com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
		        && "com.CyleRia.RashidElMajid.Audio122781.PlaylistManager.broadcast.ERROR".equals(action)) {
            final PlaylistStatus playlistStatus;
            final String playlistStatusString;

            // The STATUS extra must be a PlaylistStatus name, else valueOf throws; only
            // ERROR_EXPANDING is acted on.
            playlistStatusString = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");

            if (playlistStatusString != null) {
	            playlistStatus = PlaylistStatus.valueOf(playlistStatusString);

	            switch (playlistStatus) {
	            case ERROR_EXPANDING:
	            	activity.hideProgressIndicator();
	            	break;

	            default:
	            	break;
	            }
	        }
        }
    }
}
