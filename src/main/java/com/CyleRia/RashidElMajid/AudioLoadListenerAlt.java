/*
 * Relays callbacks for one AudioItem to an Audio122827 activity: metadata is passed with the item
 * to postTrackInfo, and for error reasons -3 and -1 the HTML text is saved in the activity's
 * lastHtml.
 */
package com.CyleRia.RashidElMajid;

final class AudioLoadListenerAlt implements TrackListener 
{ 
    AudioLoadListenerAlt(Audio122827 activity, AudioItem item) 
    { 
        this.activity = activity;
        this.item = item; 
    } 
    
    final Audio122827 activity;
    
    final AudioItem item;

    @Override
    public void onMetadata(StreamMetadata info) 
    {
        activity.postTrackInfo(item, info);
    }

    @Override
    public void onError(String htmlData, int reason) 
    {
        String errorDetail = "onError: " + reason + " for: " + htmlData; 
        
        // Any other reason is ignored, so lastHtml keeps whatever value it held before.
        switch (reason) 
        { 
            case -3: 
            case -1: 
                activity.lastHtml = htmlData; 
                break; 
            
            default: 
                break; 
        } 
    } 
}
