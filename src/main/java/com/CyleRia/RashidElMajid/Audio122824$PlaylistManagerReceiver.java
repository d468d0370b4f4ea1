/*
 * Applies the playlist manager's results to the owning activity. On LOADED or EXPANDED it takes
 * the manager's current playlist, reapplies the stored repeat and shuffle modes, syncs it into the
 * audio service, and refreshes the list and indicators. When the service had no playlist or was
 * playing the old local one, the new list also becomes the service's playlist. A load that finds
 * nothing triggers an expansion, and the refresh spinner is hidden after an expansion or an
 * expansion error.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122824$PlaylistManagerReceiver extends BroadcastReceiver
{
	@Override
  public void onReceive(Context context, Intent intent)
  {
    String text = intent.getAction();

    if ("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(text))
    {
      // Computed before the playlist field is replaced, so it compares against the old local list;
      // it is also true when the service holds no playlist.
      boolean isCurrentPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // The modes come from preferences, not from the loaded list, so a reload keeps the user's
      // current repeat and shuffle choices.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playMode = activity.getShuffleMode();
      Playlist newPlaylist = Audio122824_PlaylistManager.getCurrentPlaylist();
      
      if (newPlaylist != null)
      {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateList(activity.getListView());
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // Only a loaded list is saved back here; the expand request already asks the manager to
        // save after expanding.
        activity.savePlaylist();
        
        if (isCurrentPlaylist)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }

        activity.updateSeekBar();
        
        // Restarts the blinking time when the service is paused on this list, matching what the
        // Paused state broadcast does.
        if ((activity.audioService != null) && activity.isPlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused))
        {
          if (activity.timeBlinker != null)
          {
            activity.timeBlinker.start();
          }
        }
      }
    }
    else if ("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(text))
    {
      // A load that found no usable saved list falls back to expanding from the resource arrays,
      // which ends in PLAYLIST_EXPANDED.
      activity.expandPlaylist();
    }
    else if ("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(text))
    {
      boolean isCurrentPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playMode = activity.getShuffleMode();
      Playlist newPlaylist = Audio122824_PlaylistManager.getCurrentPlaylist();
      
      if (newPlaylist != null)
      {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateList(activity.getListView());
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        
        if (isCurrentPlaylist)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }
      }
      
      // The spinner is hidden whether or not a playlist came back.
      activity.hideRefreshProgress();
    }
    else if ("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(text))
    {
    }
    else if ("com.CyleRia.RashidElMajid.Audio122824.PlaylistManager.broadcast.ERROR".equals(text))
    {
      String statusMessage = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");

      if (statusMessage != null)
      {
        // valueOf throws if the STATUS extra names no PlaylistStatus constant; ERROR_EXPANDING is
        // the only status acted on.
        PlaylistStatus errorStatus = PlaylistStatus.valueOf(statusMessage);

        switch (errorStatus)
        {
          case ERROR_EXPANDING:
          {
            activity.hideRefreshProgress();
            break;
          }
        }
      }
    }
  }

  final Audio122824 activity;

  public Audio122824$PlaylistManagerReceiver(Audio122824 activity)
  {
    super();
    this.activity = activity;
  }
}
