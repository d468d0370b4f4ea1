/*
 * Applies the playlist service's load and expand results to the activity. A loaded or expanded
 * playlist is read from the service's static current-playlist slot, becomes mPlaylist with the
 * stored repeat mode and play order, is merged with the audio service's state and shown in the
 * list. A failed load starts an expansion instead, and a finished or failed expansion hides the
 * refresh spinner. Only a loaded playlist is saved again and gets the paused-blink check.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122787$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio122787 activity;
	
	public Audio122787$PlaylistManagerReceiver(Audio122787 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Stays true only when the service is bound and either holds no playlist or the same one
		// as mPlaylist; otherwise the service keeps its own list.
		boolean setAudioServicePlaylist = true;
		
		String action = intent.getAction();
		
		if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// && binds tighter than ||, so the flag clears when the service is unbound or holds a
			// different playlist; the test uses mPlaylist before the new list replaces it below.
			if (this.activity.mAudioService == null || 
					this.activity.mAudioService.getPlaylist() != null && 
					!this.activity.mAudioService.getPlaylist().isSamePlaylist(this.activity.mPlaylist))
			{
				setAudioServicePlaylist = false;
			}
			
			RepeatMode repeat = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlayOrder();
			// The result is taken from the playlist service's static slot; null means nothing is
			// applied.
			Playlist playlist = Audio122787_PlaylistManager.getCurrentPlaylist();

			if (playlist != null)
			{
				this.activity.mPlaylist = playlist;
				this.activity.mPlaylist.setRepeatMode(repeat);
				this.activity.mPlaylist.setPlayOrder(playOrder);
				// Copies the service's current index and state into the new list and hands it over
				// when both describe the same playlist; the flagged handover below repeats that.
				this.activity.syncServicePlaylist(this.activity.mPlaylist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIcons();
				// The loaded list goes back to the playlist service with the current modes
				// applied.
				this.activity.savePlaylist();
			
				if (setAudioServicePlaylist)
				{
					// A true flag implies mAudioService was non-null at the check above.
					this.activity.mAudioService.setPlaylist(this.activity.mPlaylist);
					this.activity.mAudioService.notifyPlaylistChanged();
				}
				
				this.activity.updateSeekBar();
				
				//	Blink the progress while the player is paused.
				if (this.activity.mAudioService != null && 
						this.activity.isPlayingPlaylist() &&
						this.activity.mAudioService.getState() == PlayerState.Paused)
				{
					this.activity.startProgressBlink();
				}
			}
		}
		else
		if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			//	We were unable to read the playlist from file,
			//	therefore we have to expand the playlist.
			this.activity.expandPlaylist();
		}
		else 
		if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			//	We expanded the playlist, and saved the result in a file.
			if (this.activity.mAudioService == null || 
					this.activity.mAudioService.getPlaylist() != null && 
					!this.activity.mAudioService.getPlaylist().isSamePlaylist(this.activity.mPlaylist))
			{
				setAudioServicePlaylist = false;
			}
			
			RepeatMode repeat = this.activity.getRepeatMode();
			PlayOrder playOrder = this.activity.getPlayOrder();
			Playlist playlist = Audio122787_PlaylistManager.getCurrentPlaylist();

			if (playlist != null)
			{
				this.activity.mPlaylist = playlist;
				this.activity.mPlaylist.setRepeatMode(repeat);
				this.activity.mPlaylist.setPlayOrder(playOrder);
				this.activity.syncServicePlaylist(this.activity.mPlaylist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateModeIcons();

				if (setAudioServicePlaylist)
				{
					this.activity.mAudioService.setPlaylist(this.activity.mPlaylist);
					this.activity.mAudioService.notifyPlaylistChanged();
				}
			}
			// Hidden even when no playlist came back, so a null result does not leave the spinner
			// running.
			this.activity.hideRefreshProgress();
		}
		else 
		if ("com.CyleRia.RashidElMajid.Audio122787.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusName = intent.getStringExtra
				("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
		
			if (statusName != null)
			{
				// valueOf throws if the status names no PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect, ending the refresh spinner.
				PlaylistStatus provider = 
					PlaylistStatus.valueOf(statusName);
				switch (provider)
				{
					case ERROR_EXPANDING:
					{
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
