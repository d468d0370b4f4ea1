/*
 * TrackInfoListener for an Audio122827 activity that turns a finished track-info lookup into the
 * activity's info fields and opens dialog 2. The title and description always come from the item
 * given at construction. Artist, album and year come from the TrackInfo when there is one. The
 * load task is cleared first and the pending track just before showDialog.
 */
package com.CyleRia.RashidElMajid;

final class Audio122827TrackInfoCallback implements TrackInfoListener 
{ 
    /**
     * The item is fixed at construction, so the callback describes the track it was created for,
     * whatever the lookup returns.
     */
    Audio122827TrackInfoCallback(Audio122827 activity, AudioItem item) 
    { 
        this.activity = activity;
        this.item = item; 
    } 
    
    final Audio122827 activity; 
    final AudioItem item; 

    @Override
    public void onTrackInfo(TrackInfo trackInfo) 
    {
        // Dialog 3 is removed before the track info is rebuilt and dialog 2 is shown.
        activity.removeDialog(3);
        
        // make sure we're not showing anything anymore 
        activity.infoLoadTask = null; 
        
        activity.infoTitle = item.getTitle(); 
        
        // A null trackInfo still opens the dialog, with artist, album and year blanked so nothing
        // from the previous track remains.
        if (trackInfo != null) 
        { 
            activity.infoArtist = trackInfo.getArtist(); 
            activity.infoAlbum = trackInfo.getAlbum(); 
            activity.infoYear = trackInfo.getYear(); 
        } 
        else 
        { 
            activity.infoArtist = ""; 
            activity.infoAlbum = ""; 
            activity.infoYear = ""; 
        }
        
        // TrackInfo carries no shoutcast details, so this field is blank on every call, even when
        // a lookup succeeded.
        activity.infoShoutcast = ""; 
        activity.infoDescription = item.getDescription(); 
        
        // The offset is reset so the new text opens at its top and not at a position saved for
        // another track.
        activity.scrollY = 0; 
        
        activity.showingTrackInfo = true; 
        // Here resetInfoState runs after the views are filled and just before dialog 2 is shown.
        activity.pendingTrack = null;
        activity.showDialog(2);
    } 
}
