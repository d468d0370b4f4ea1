/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * becomes the activity's playlist, takes the stored repeat and play-order modes, is handed to the
 * playback service and rebinds the list. A not-loaded result starts an expansion, and an expansion
 * error hides the refresh progress. Only the loaded case also saves the playlist and refreshes the
 * seek bar and the pause blink.
 */
package com.CyleRia.RashidElMajid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio122823$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio122823 activity;

  public Audio122823$PlaylistManagerReceiver(Audio122823 a)
  {
    activity = a;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // See if the service is idle or already using this activity's playlist.
      boolean playing = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

      // The modes come from preferences, so the user's stored choice overrides whatever the loaded
      // playlist carried.
      RepeatMode repeat = activity.getRepeatMode();
      PlayOrder shuffle = activity.getShuffleMode();

      Playlist currentPlaylist = Audio122823_PlaylistManager.getCurrentPlaylist();

      // A null shared playlist leaves the activity's playlist, list and indicators as they were.
      if (currentPlaylist != null)
      {
        activity.playlist = currentPlaylist;

        activity.playlist.setRepeatMode(repeat);

        activity.playlist.setPlayOrder(shuffle);

        Audio122823.syncServicePlaylist(activity, activity.playlist);

        // Update the adapter behind the list
        Audio122823.updateListAdapter(activity, activity.getListView());
        Audio122823.updateIndicators(activity);

        // Saving also registers this playlist again as the manager's current one before the save
        // request starts.
        activity.savePlaylist();

        if (playing)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }

        Audio122823.shouldLogPlayback();
        activity.updateSeekBar();
        Audio122823.shouldLogPosition();
        // The time blinks only when the bound service is paused on this playlist; in any other
        // state it is left alone here.
        if (activity.audioService != null && activity.isPlayingPlaylist()
            && activity.audioService.getState() == PlayerState.Paused)
        {
          // Make the time display blink while paused
          Audio122823.startTimeBlink(activity);
        }
        Audio122823.shouldLogServiceEvents();
      }
    } else if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // With nothing saved to load, a fresh playlist is built from the resource arrays;
      // expandPlaylist also shows the refresh progress.
      activity.expandPlaylist();
    } else if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // See if the service is idle or already using this activity's playlist.
      boolean playing = activity.audioService != null
          && (activity.audioService.getPlaylist() == null
              || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

      RepeatMode repeat = activity.getRepeatMode();
      PlayOrder shuffle = activity.getShuffleMode();

      Playlist currentPlaylist = Audio122823_PlaylistManager.getCurrentPlaylist();

      if (currentPlaylist != null)
      {
        activity.playlist = currentPlaylist;

        activity.playlist.setRepeatMode(repeat);

        activity.playlist.setPlayOrder(shuffle);

        Audio122823.syncServicePlaylist(activity, activity.playlist);

        // Update the adapter behind the list
        Audio122823.updateListAdapter(activity, activity.getListView());
        Audio122823.updateIndicators(activity);

        if (playing)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }
        Audio122823.shouldLogServiceEvents();
      }

      // Progress is hidden even when the manager delivered no playlist.
      activity.hideRefreshProgress();
    } else if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
      // Nothing to do for a saved playlist.
    } else if ("com.CyleRia.RashidElMajid.Audio122823.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusString = intent.getStringExtra("com.CyleRia.RashidElMajid.PlaylistManager.extra.STATUS");
      if (statusString != null)
      {
        // The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
        PlaylistStatus statusCode = PlaylistStatus.valueOf(statusString);

        switch (statusCode)
        {
        // Only an expansion error needs handling, because only expansion shows progress; other
        // statuses are ignored.
        case ERROR_EXPANDING:
          // something went wrong -- make sure we don't leave the progress
          // indicator on the display
          activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
