/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the current-time
 * label in step, while the start and stop tracking callbacks do nothing.
 */
package com.CyleRia.RashidElMajid;

import android.widget.SeekBar;

final class Audio122818SeekListener implements SeekBar.OnSeekBarChangeListener
{

	final Audio122818 host;

	Audio122818SeekListener( Audio122818 system )
	{
		super( );
		host = system;
	}

	@Override
	public final void onProgressChanged( SeekBar seekBar , int progress ,
			boolean fromUser )
	{
		// Only user drags act here; progress set from code, as the progress updater does, returns
		// without seeking.
		if ( !fromUser || host.audioService == null ) { return; }

		// The time label follows the thumb even when no playlist is playing, and only the seek is
		// skipped.
		if ( host.isPlayingPlaylist( ) )
		{
			// Raw progress is used as the seek position, so the bar's range must share the
			// service's position scale, which the progress updater also writes unchanged.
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
