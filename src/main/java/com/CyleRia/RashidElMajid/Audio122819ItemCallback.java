/*
 * Passes track events for one playlist item to the host. Metadata goes to postTrackInfo together
 * with the item, and error codes -3 and -1 store the failing url in lastHtml.
 */
package com.CyleRia.RashidElMajid;

final class Audio122819ItemCallback implements TrackListener
{

	final Audio122819 host;
	final AudioItem item;

	Audio122819ItemCallback( Audio122819 system , AudioItem audioItem )
	{
		super( );
		host = system;
		item = audioItem;
	}
	
	@Override
	public final void onMetadata( StreamMetadata streamMetadata )
	{
		host.postTrackInfo( item , streamMetadata );
	}
	
	@Override
	public final void onError( String url , int errorCode )
	{
        String message = "onError: " + errorCode + " for: " + url;

        // Any other error code leaves the host untouched.
        switch ( errorCode )
        {
        case -3:
        case -1:
        	host.lastHtml = url;
        	break;
        default:
        	break;
        }
	}

};
