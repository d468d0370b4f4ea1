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
        // Order matters: dialog 3 closes, info is applied and the scroll reset, then dialog 2
        // shows.
        activity.removeDialog(3); 
        activity.setStreamTrackInfo(item, info); 
        activity.scrollY = 0; 
        activity.showingTrackInfo = true; 
        activity.showDialog(2); 
    } 
}
