package com.CyleRia.RashidElMajid;

final class LoadTrackRunnable implements Runnable { 
    LoadTrackRunnable(Audio122827 activity, AudioItem item, StreamMetadata info) { 
        this.activity = activity;
        this.item = item; 
        this.info = info; 
    } 
    
    final Audio122827 activity;

    final AudioItem item;
    
    final StreamMetadata info; 
    
    @Override
    public void run() { 
        // Order matters: dialog 3 closes, info is applied and views updated, then dialog 2 shows
        // and the title is set last.
        activity.removeDialog(3); 
        Audio122827.applyTrackInfo(activity, item, info); 
        Audio122827.updateTrackViews(activity); 
        activity.showingTrackInfo = true; 
        activity.showDialog(2); 
        
        Audio122827.updateTrackTitle(activity, item.getMediaLink()); 
    } 
}
