/*
 * Runnable that copies an Audio122827 player's position onto the seek bar and the current-time
 * label, then reposts activity.seekUpdater while the player is playing. This forms an update loop
 * with a one-second step.
 */
package com.CyleRia.RashidElMajid;

final class Audio122827ProgressUpdateRunnable implements Runnable 
{
    Audio122827ProgressUpdateRunnable(Audio122827 activity)
    {
        this.activity = activity;
    }    
    
    final Audio122827 activity;
    
    @Override
    public void run() 
    {
        // With no service or no seek bar, nothing is updated and nothing is reposted, so the
        // update loop ends here.
        if (activity.audioService != null) 
        { 
           if (activity.seekBar != null) 
           {
               // The position is read once, so the bar and the label always show the same value.
               final int position = activity.audioService.getPosition();
               
               // A position of -1 shows 0:00 instead of a formatted time.
               if (position != -1)
               { 
                   activity.seekBar.setProgress(position);
                   activity.setCurrentTime(TimeFormatter.format(position));
               } 
               else
               {
                   activity.seekBar.setProgress(position);
                   activity.setCurrentTime("0:00");
               }
               
               // Because the repost depends on isPlaying at this moment, a pause that lands
               // between runs ends the loop after one more update.
               if (activity.audioService.isPlaying())
               { 
                   // Reposts seekUpdater once a second only while playing; after pause or stop the
                   // updates end until posted again.
                   activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
               }
           }
        } 
    } 
}
