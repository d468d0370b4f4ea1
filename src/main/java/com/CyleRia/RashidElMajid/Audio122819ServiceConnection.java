package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122819ServiceConnection implements ServiceConnection
{

	final Audio122819 host;

	Audio122819ServiceConnection( Audio122819 system )
	{
		super( );
		host = system;

	}

	@Override
	public final void onServiceConnected( ComponentName name , IBinder service )
	{
		// The cast requires the bound service to hand back a ServiceBinder; any other binder type
		// throws ClassCastException.
		ServiceBinder binder = (ServiceBinder) service;
		host.audioService = (AudioService) binder.getService( );

		host.serviceBound = true;

		host.updateSeekBar( );
		
		Audio122819.refreshState( );
		
		if ( host.audioService.getState( ) == PlayerState.Paused )
		{
			host.onPaused( );
		}

		if ( host.playlist != null && host.audioService != null )
		{
			Playlist servicePlaylist = host.audioService.getPlaylist( );
			// An absent or empty service playlist is filled from this screen's playlist; otherwise
			// the service's playlist wins when they differ.
			if ( servicePlaylist == null || servicePlaylist.size( ) == 0 )
			{
				host.audioService.setPlaylist( host.playlist );
				// The index is set only after reload, the same order the takeover branch below
				// uses.
				host.audioService.reload( );
				host.audioService.setIndex( Audio122819.getPlayingIndex( ) );
			}
			else
			{
				// If they differ, take over the service's playlist.
				if ( host.playlist.differsFrom( servicePlaylist ) )
				{
					host.playlist = servicePlaylist;
					host.audioService.reload( );
					host.audioService.setIndex( Audio122819.getPlayingIndex( ) );

					Audio122819.getPlayingIndex( );

					// The list adapter must be a PlaylistAdapter or the cast throws; a null
					// adapter is simply skipped.
					PlaylistAdapter adapter = (PlaylistAdapter) host
							.getListAdapter( );
					if ( adapter != null )
					{
						adapter.setPlaylist( servicePlaylist );
					}
				}
			}
			Audio122819.getPlayingIndex( );

			// Scroll position and info panel are restored only when a playlist exists.
			if ( host.restoreSelection )
			{
				host.restoreScrollPosition( );
				host.restoreInfoPanel( );
			}
		}
		host.updateControls( );
	}

	@Override
	public final void onServiceDisconnected( ComponentName name )
	{
		// Only the bound flag is cleared; audioService keeps its last reference.
		host.serviceBound = false;
	}

}
