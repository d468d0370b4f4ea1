/*
 * Wires an Audio122827 activity to the playback service once it connects, storing the service and
 * syncing the seek bar, blink timer, playlist and shuffle and repeat icons. The activity's
 * playlist is pushed to the service only when the service holds none; when both hold the same
 * playlist, the service's instance replaces the activity's.
 */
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
        
        // A service that is already paused when the connection is made starts timeBlinker at once.
        if (activity.audioService.getState() == PlayerState.Paused) activity.timeBlinker.start(); 
        
        if (activity.playlist != null && activity.audioService != null) { 
            Playlist playlist = activity.audioService.getPlaylist();
            
            // A null or empty service playlist receives the activity's list, followed by a change
            // notice and the static autoPlayEnabled setting.
            if (playlist == null || playlist.size() == 0) { 
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged(); 
                activity.audioService.setAutoPlay(Audio122827.autoPlayEnabled); 
            }
            // The same list playing in the service is adopted; another album's list is left alone.
            else if (activity.playlist.isSamePlaylist(playlist)) {  
                // Adopting the service's instance lets the activity and the list adapter share one
                // object with the service.
                activity.playlist = playlist; 
                activity.audioService.notifyPlaylistChanged(); 
                activity.audioService.setAutoPlay(Audio122827.autoPlayEnabled); 
                
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null) { 
                    adapter.setPlaylist(playlist); 
                }
            } 
            
            // needsSync forces a list refresh whichever branch ran above, including when neither
            // did.
            if (activity.needsSync) { 
                activity.refreshListAdapter(activity.getListView()); 
            }
        }
        
        // Icons are refreshed on every connection, even when the activity has no playlist.
        activity.updateShuffleIcon(activity.getPlaylistMode()); 
        activity.updateRepeatIcon(activity.getRepeatMode()); 
    }

    @Override
    public void onServiceDisconnected(ComponentName name) { 
        // Only serviceBound is reset; no other activity field changes on disconnect.
        activity.serviceBound = false; 
    } 
}
