package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the info view. The horizontal scroll is always set to 0.
 */
final class ScrollRunnable2
  implements Runnable {

  final Audio122790 activity;
  final ScrollView scrollView;

  ScrollRunnable2(
    final Audio122790      act,
    final ScrollView sv ) {

    this.activity = act;
    this.scrollView = sv;
  }

  @Override
  public final void run() {
    scrollView.scrollTo( 0, activity.trackInfoScrollY );
  }
}
