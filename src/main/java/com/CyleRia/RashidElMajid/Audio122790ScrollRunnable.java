/*
 * Runnable scroll restore for an info ScrollView. trackInfoScrollY is read when the runnable runs,
 * not when it is built, so later changes to it still apply.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the info view. The horizontal scroll is always set to 0.
 */
final class Audio122790ScrollRunnable
  implements Runnable {

  final Audio122790 activity;
  final ScrollView scrollView;

  Audio122790ScrollRunnable(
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
