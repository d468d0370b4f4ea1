/*
 * On connect, stores the service, raises bound, refreshes the seek bar, starts the spinner for a
 * paused player, reconciles the two playlists and, on the first load, builds the list and mode
 * indicators; the options menu is invalidated last. Reconciliation has three outcomes: the
 * service's instance is adopted when both describe the same playlist, the activity's playlist is
 * handed over when the service has none, and a different non-empty service playlist is left alone.
 * On disconnect only bound is cleared.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the player service and reconciles its playlist with the activity's playlist.
 */
final class Audio122821PlaybackServiceConnection implements ServiceConnection
{
	final Audio122821 activity;
	
	Audio122821PlaybackServiceConnection(Audio122821 activity)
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
		
		if (activity.audioService.getState() == PlayerState.Paused)
		{
			activity.spinner.start();
		}
		
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist currentPlaylist = activity.audioService.getPlaylist();
			
			// A non-empty service playlist replaces the activity's only when it is the same
			// playlist. Otherwise the service keeps its own.
			if (currentPlaylist != null && currentPlaylist.size() != 0)
			{
				if (activity.playlist.isSamePlaylist(currentPlaylist))
				{
					// After this the activity and the service share one Playlist object, and the
					// adapter is pointed at that same instance.
					activity.playlist = currentPlaylist;
					activity.audioService.notifyPlaylistChanged();
					activity.audioService.setAutoPlay(Audio122821.autoPlayEnabled);
					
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
				activity.audioService.notifyPlaylistChanged();
				activity.audioService.setAutoPlay(Audio122821.autoPlayEnabled);
			}
			
			if (activity.firstLoad)
			{
				// This callback never clears firstLoad, so the adapter setup repeats on every
				// reconnect while the flag stays set.
				activity.setupListAdapter(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
			}
		}
		
		activity.supportInvalidateOptionsMenu();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared. audioService still holds its reference.
		activity.bound = false;
	}
}
