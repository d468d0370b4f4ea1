/*
 * Receiver driving the activity's playlist loading flow. A loaded or expanded playlist from the
 * manager replaces the activity's playlist, inherits its repeat mode and play order, and is pushed
 * to the service only when the service holds no playlist or the same one. A failed load triggers
 * expansion, whose success or expanding error hides the refresh progress.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122789$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio122789 activity;
	
	public Audio122789$PlaylistManagerReceiver(Audio122789 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stays true only when the service may take the new playlist.
		boolean setAudioServicePlaylist = true;
		
		String action = intent.getAction();
		
		if ("com.CyleRia.RashidElMajid.Audio122789.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// With && binding tighter than ||, this skips the push when there is no service or the
			// service already has a different playlist; a service with a null playlist still gets
			// it.
			if (this.activity.audioService == null || 
					this.activity.audioService.getPlaylist() != null && 
					!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))
			{
				setAudioServicePlaylist = false;
			}
			
			// Mode and order come from the activity so the freshly read playlist keeps the user's
			// current settings.
			RepeatMode repeat = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlayOrder();
			Playlist playlist = Audio122789_PlaylistManager.getCurrentPlaylist();

			if (playlist != null)
			{
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIcons();
				// Only the loaded branch saves; the expanded branch's file is already written by
				// expansion.
				this.activity.savePlaylist();
			
				if (setAudioServicePlaylist)
				{
					// audioService is non-null here because a null service cleared the flag.
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.notifyPlaylistChanged();
				}
				
				this.activity.refreshControls();
				
				//	Blink the progress while the player is paused.
				if (this.activity.audioService != null && 
						this.activity.isPlayingPlaylist() &&
						this.activity.audioService.getState() == PlayerState.Paused)
				{
					this.activity.startProgressBlink();
				}
			}
		}
		else
		if ("com.CyleRia.RashidElMajid.Audio122789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			//	We were unable to read the playlist from file,
			//	therefore we have to expand the playlist.
			this.activity.expandPlaylist();
		}
		else 
		if ("com.CyleRia.RashidElMajid.Audio122789.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			//	We expanded the playlist, and saved the result in a file.
			if (this.activity.audioService == null || 
					this.activity.audioService.getPlaylist() != null && 
					!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))
			{
				// Same rule as for a loaded playlist: never overwrite a different playlist the
				// service already plays.
				setAudioServicePlaylist = false;
			}
			
			RepeatMode repeat = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlayOrder();
			Playlist playlist = Audio122789_PlaylistManager.getCurrentPlaylist();

			if (playlist != null)
			{
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeat);
				this.activity.playlist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIcons();

				if (setAudioServicePlaylist)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.notifyPlaylistChanged();
				}
			}
			// The progress is hidden even when no playlist was returned.
			this.activity.hideRefreshProgress();
		}
		else 
		if ("com.CyleRia.RashidElMajid.Audio122789.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra
				("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
		
			if (statusName != null)
			{
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
				PlaylistStatus provider = 
					PlaylistStatus.valueOf(statusName);
				switch (provider)
				{
					case ERROR_EXPANDING:
					{
						// Only an expanding failure ends the refresh progress; other statuses are
						// ignored here.
						this.activity.hideRefreshProgress();
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	}
}
