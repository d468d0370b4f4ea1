/*
 * Runnable that fills an Audio122827 activity's track-info fields from one AudioItem and opens
 * dialog 2. All the shared fields the dialog uses are written first: the cleared load task and
 * pending track, the six info strings, the scroll offset and showingTrackInfo.
 */
package com.CyleRia.RashidElMajid;

final class Audio122827ShowTrackInfoTask implements Runnable 
{ 
    /**
     * Both references are final and read only in run, so the item's title and description are
     * taken when the task runs.
     */
    Audio122827ShowTrackInfoTask(Audio122827 activity, AudioItem item) 
    { 
        this.activity = activity;
        this.item = item; 
    } 
    
    final Audio122827 activity; 
    
    final AudioItem item; 
    
    @Override
    public void run() 
    { 
        // Shows dialog 2 with only the item's title and description; every other field is blanked so no
        // earlier track shows through.
        activity.removeDialog(3);
        
        // make sure we aren't showing anything anymore 
        activity.infoLoadTask = null; 
        // On this path the info state is reset before the fields are filled.
        activity.pendingTrack = null;
        
        activity.infoTitle = item.getTitle(); 
        activity.infoArtist = ""; 
        activity.infoAlbum = ""; 
        activity.infoYear = ""; 
        activity.infoShoutcast = ""; 
        activity.infoDescription = item.getDescription(); 
        
        // The offset goes back to 0, so an offset saved for an earlier track does not carry over
        // to this one.
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    } 
}
