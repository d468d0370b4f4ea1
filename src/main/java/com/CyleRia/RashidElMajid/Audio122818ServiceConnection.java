/*
 * Holds the host's connection to the audio service. On connect it stores the service, marks it
 * bound, refreshes the seek bar and starts the spinner when paused. It then reconciles the host's
 * playlist with the service's and rebuilds the options menu. Disconnect only clears the bound
 * flag.
 */
package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio122818ServiceConnection implements ServiceConnection
{

	final Audio122818 host;

	Audio122818ServiceConnection( Audio122818 system )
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
		
		// Only the Paused state starts the spinner, and no state stops it here.
		if ( host.audioService.getState( ) == PlayerState.Paused )
		{
			host.spinner.start( );
		}

		if ( host.listPlaylist != null && host.audioService != null )
		{
			// There are three cases: an empty service playlist receives the screen's playlist, a
			// matching one replaces the screen's, and a different non-empty one leaves both
			// unchanged.
			Playlist servicePlaylist = host.audioService.getPlaylist( );
			// An absent or empty service playlist is filled from this screen's playlist; when the
			// service holds this same playlist, the screen takes the service's instance.
			if ( servicePlaylist == null || servicePlaylist.size( ) == 0 )
			{
				host.audioService.setPlaylist( host.listPlaylist );
				// The autoplay setting is passed after notifyPlaylistChanged, the same order the
				// takeover branch below uses.
				host.audioService.notifyPlaylistChanged( );
				host.audioService.setAutoPlay( Audio122818.autoPlayEnabled );
			}
			else
			{
				// If it is the same playlist, take over the service's instance.
				if ( host.listPlaylist.isSamePlaylist( servicePlaylist ) )
				{
					// From here the screen and the service share one Playlist instance, so later
					// changes by either side are seen by both.
					host.listPlaylist = servicePlaylist;
					host.audioService.notifyPlaylistChanged( );
					host.audioService.setAutoPlay( Audio122818.autoPlayEnabled );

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
			// The list and the mode indicators are refreshed only when a playlist exists.
			if ( host.restoreSelection )
			{
				// restoreSelection gates the rebuild; when it is false, the adapter and indicators
				// keep their current state.
				host.setupListAdapter( host.getListView( ) );
				host.updateShuffleIndicator( host.getPlaylistMode( ) );
				host.updateRepeatIndicator( host.getRepeatMode( ) );
			}
		}
		// The menu is rebuilt on every connect, even when listPlaylist is null.
		host.supportInvalidateOptionsMenu( );
	}

	@Override
	public final void onServiceDisconnected( ComponentName name )
	{
		// Only the bound flag is cleared; audioService keeps its last reference.
		host.serviceBound = false;
	}

}
