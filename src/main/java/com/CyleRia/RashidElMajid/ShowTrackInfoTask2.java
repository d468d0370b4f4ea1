package com.CyleRia.RashidElMajid;

final class ShowTrackInfoTask2 implements Runnable { 
    ShowTrackInfoTask2(Audio122826 activity, AudioItem item) { 
        this.activity = activity;
        this.item = item; 
    } 
    
    final Audio122826 activity; 
    
    final AudioItem item; 
    
    @Override
    public void run() { 
        // Shows dialog 2 with only the item's title and stream; every other field is blanked so no
        // earlier track shows through.
        activity.removeDialog(3); 
        
        // make sure we aren't showing anything anymore 
        Audio122826.clearTrackInfo(activity); 
        // On this path the info state is reset before the fields are filled.
        Audio122826.resetInfoState(activity); 
        
        activity.infoTitle = item.getTitle(); 
        activity.infoArtist = ""; 
        activity.infoAlbum = ""; 
        activity.infoYear = ""; 
        activity.infoShoutcast = ""; 
        activity.infoStream = item.getStream(); 
        
        Audio122826.updateTrackViews(activity); 
        activity.showingTrackInfo = true; 
        activity.showDialog(2); 
    } 
}
