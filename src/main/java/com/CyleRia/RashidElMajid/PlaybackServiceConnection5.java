package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service and reconciles its playlist with the activity's playlist.
 */
final class PlaybackServiceConnection5 implements ServiceConnection
{
	final Audio122821 activity;
	
	PlaybackServiceConnection5(Audio122821 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Assumes the binder is a ServiceBinder. Any other type throws ClassCastException.
		ServiceBinder binder = (ServiceBinder) service;
		activity.audioService = (AudioService) binder.getService();
		activity.bound = true;
		
		activity.updateSeekBar();
		
		Audio122821.access$4000();
		
		if (activity.audioService.getPlayerState() == PlayerState.Paused)
		{
			Audio122821.access$6800(activity);
		}
		
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist currentPlaylist = activity.audioService.getPlaylist();
			
			// A non-empty service playlist replaces the activity's only when shouldReplaceWith
			// agrees. Otherwise the service keeps its own.
			if (currentPlaylist != null && currentPlaylist.size() != 0)
			{
				if (activity.playlist.shouldReplaceWith(currentPlaylist))
				{
					activity.playlist = currentPlaylist;
					activity.audioService.preparePlaylist();
					activity.audioService.configure(Audio122821.access$4800());
					
					Audio122821.access$4800();
					
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					
					if (adapter != null)
					{
						adapter.setPlaylist(currentPlaylist);
					}
				}
			} else
			{
				// If the service playlist is empty or null, the activity's playlist is pushed,
				// prepared and configured.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.preparePlaylist();
				activity.audioService.configure(Audio122821.access$4800());
			}
			
			Audio122821.access$4800();
			
			if (activity.firstLoad)
			{
				Audio122821.access$7600(activity);
				
				Audio122821.access$7700(activity);
			}
		}
		
		Audio122821.access$7100(activity);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared. audioService still holds its reference.
		activity.bound = false;
	}
}
