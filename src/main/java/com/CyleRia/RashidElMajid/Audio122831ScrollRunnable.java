/*
 * Scrolls the track-info dialog's scroll view to the activity's saved vertical offset. The
 * presenters set trackInfoScrollY to 0 before showing dialog 2, so a freshly opened dialog returns
 * to the top, while any other saved value is restored as is.
 */
package com.CyleRia.RashidElMajid;

import android.widget.ScrollView;

/** Restores the information scroll view position. */
final class Audio122831ScrollRunnable implements Runnable {

  /** Player activity owning the saved scroll position. */
  final Audio122831 player;

  /** Scroll view inside the track-information dialog. */
  final ScrollView           scrollView;

  /** Creates runnable for `scrollView` in `audioPlayer`. */
  Audio122831ScrollRunnable(
      Audio122831 audioPlayer,
      ScrollView scrollContainer) {

    this.player = audioPlayer;
    this.scrollView = scrollContainer;

  }

  public final void run() {

    // Only the vertical offset is restored and x is always 0. trackInfoScrollY is read when run,
    // not when the runnable is created.
    this.scrollView.scrollTo(0, this.player.trackInfoScrollY);

  }

}
