/*
 * Alternates currentTimeView between visible and invisible: each run applies blinkVisible and then
 * inverts it, so successive runs toggle, and nothing happens while the view is null.
 */
package com.CyleRia.RashidElMajid;

import android.view.View;

final class Audio122813BlinkRunnable implements Runnable {
  Audio122813BlinkRunnable(Audio122813 activity) {
	    this.activity = activity;
	  }
	  @Override
	  public final void run() {
	    if (activity.currentTimeView != null) {
	      if (activity.blinkVisible) {
	    	  activity.currentTimeView.setVisibility(View.VISIBLE);
	      } else {
	    	  activity.currentTimeView.setVisibility(View.INVISIBLE);
	      }
	      activity.blinkVisible = !activity.blinkVisible;
	    }  
	  }
	final Audio122813 activity;
}
