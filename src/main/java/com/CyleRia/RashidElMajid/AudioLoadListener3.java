/*
 * Forwards a track-load listener's callbacks for one AudioItem to its Audio122826 activity:
 * metadata goes to postTrackInfo together with the stored item, and some error reasons keep the
 * returned HTML on the activity.
 */
package com.CyleRia.RashidElMajid;

final class AudioLoadListener3 implements TrackListener { 
    AudioLoadListener3(Audio122826 activity, AudioItem item) { 
        this.activity = activity;
        this.item = item; 
    } 
    
    final Audio122826 activity;
    
    final AudioItem item;

    @Override
    public void onMetadata(StreamMetadata info) {
        activity.postTrackInfo(item, info);
    }

    @Override
    public void onError(String htmlData, int reason) {
        String errorDetail = "onError: " + reason + " for: " + htmlData; 
        
        // Only reasons -3 and -1 store htmlData in lastHtml; every other reason leaves lastHtml
        // unchanged.
        switch (reason) { 
            case -3: 
            case -1: 
                activity.lastHtml = htmlData; 
                break; 
            
            default: 
                break; 
        } 
    } 
}
