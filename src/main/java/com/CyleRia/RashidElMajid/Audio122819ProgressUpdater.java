/*
 * Copies the service's playback position into the seek bar and the current-time text, then posts
 * host.seekUpdater one second later, but only while the service is playing.
 */
package com.CyleRia.RashidElMajid;

final class Audio122819ProgressUpdater implements Runnable
{

	final Audio122819 host;

	Audio122819ProgressUpdater( Audio122819 system )
	{
		super( );
		host = system;
	}
	
	@Override
	public final void run( )
	{
		if ( host.audioService == null )
		{
			return;
		}

		if ( host.seekBar != null )
		{
			int position = host.audioService.getPosition( );
			// A position of -1 is still written to the seek bar, but the time label shows 0:00
			// instead.
			if ( position != -1 )
			{
				host.seekBar.setProgress( position );
				host.setTimeCurrent( TimeFormatter.format( position ) );
			}
			else
			{
				host.seekBar.setProgress( position );
				host.setTimeCurrent( "0:00" );
			}
			if ( host.audioService.isPlaying( ) )
			{
				host.seekBar.postDelayed( host.seekUpdater, 1000L );
			}
		}
	}
};
