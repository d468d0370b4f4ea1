/*
 * Handles user drags of the seek bar. The service seeks only when the host's playlist is playing,
 * but the time label follows the drag in either case.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122819SeekListener implements SeekBar.OnSeekBarChangeListener
{

	final Audio122819 host;

	Audio122819SeekListener( Audio122819 system )
	{
		super( );
		host = system;
	}

	@Override
	public final void onProgressChanged( SeekBar seekBar , int progress ,
			boolean fromUser )
	{
		// Progress set from code, such as by the progress updater, reports fromUser false and is
		// ignored here.
		if ( !fromUser || host.audioService == null ) { return; }

		if ( host.isPlayingPlaylist( ) )
		{
			host.audioService.seekTo( progress );
		}
		host.setTimeCurrent( TimeFormatter.format( progress ) );
	}


	@Override
	public final void onStartTrackingTouch( SeekBar seekBar )
	{
	}


	@Override
	public final void onStopTrackingTouch( SeekBar seekBar )
	{
	}

}
