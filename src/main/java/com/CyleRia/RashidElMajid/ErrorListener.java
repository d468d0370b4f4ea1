/*
 * Handles track callbacks for one item. Metadata goes to the activity's postTrackInfo, and error
 * codes -3 and -1 store the failing path in lastTrackInfoHtml.
 */
package com.CyleRia.RashidElMajid;

final class ErrorListener implements TrackListener
{
	final AudioItem item;
	final Audio122821 activity;
	
	ErrorListener(Audio122821 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(StreamMetadata info)
	{	
		activity.postTrackInfo(item, info);
	}
	
	@Override
	public final void onError(String path, int error)
	{	
		String errorMsg = "onError: " + error + " for: " + path;
		
		switch (error)
		{
			case -3: case -1:
				activity.lastTrackInfoHtml = path;
				
				break;
			
			// Any other error code leaves the activity unchanged.
			default:	
				
				break;
		}
	}
}
