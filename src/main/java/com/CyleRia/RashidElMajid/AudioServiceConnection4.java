package com.CyleRia.RashidElMajid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection { 
    AudioServiceConnection4(Audio122827 activity) { 
        this.activity = activity;
    } 
    
    final Audio122827 activity;
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) { 
        // cast the IBinder to get the service instance 
        
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService(); 

        activity.serviceBound = true; 
        
        activity.updateSeekBar(); 
        Audio122827.updateProgressView(); 
        
        if (activity.audioService.getState() == PlayerState.Paused) Audio122827.showPausedState(activity); 
        
        if (activity.playlist != null && activity.audioService != null) { 
            Playlist playlist = activity.audioService.getPlaylist();
            
            // An empty or missing service playlist is filled from the activity's own.
            if (playlist == null || playlist.size() == 0) { 
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh(); 
                activity.audioService.update(Audio122827.updateServiceViews()); 
            }
            else if (activity.playlist.differsFrom(playlist)) {  
                activity.playlist = playlist; 
                activity.audioService.refresh(); 
                activity.audioService.update(Audio122827.updateServiceViews()); 
                Audio122827.updateServiceViews(); 
                
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null) { 
                    adapter.setPlaylist(playlist); 
                }
            } 
            
            Audio122827.updateServiceViews(); 
            
            // Pending sync runs only after the two playlists have been reconciled.
            if (activity.needsSync) { 
                Audio122827.syncPlaylist(activity); 
                Audio122827.syncCache(activity); 
            }
        }
        
        // Runs on every connection, even when no playlist is loaded.
        Audio122827.onConnectionFinished(activity); 
    }

    @Override
    public void onServiceDisconnected(ComponentName name) { 
        // Only the bound flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false; 
    } 
}
