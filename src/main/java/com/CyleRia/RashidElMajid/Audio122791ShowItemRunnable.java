/*
 * Fills Audio122791's shared track info fields from the item alone, clears the pending loader and
 * item references, and swaps dialog 3 for dialog 2. The result matches
 * Audio122791ItemInfoListener's handling of a null info.
 */
package com.CyleRia.RashidElMajid;

/**
 * Shows the info dialog for an item of Audio122791 when only its title and description are known. The
 * remaining fields are left as empty strings.
 */
final class Audio122791ShowItemRunnable
  implements Runnable {

  final Audio122791 activity;
  final AudioItem item;

  Audio122791ShowItemRunnable(
    final Audio122791 act,
    final AudioItem         it ) {

    this.activity = act;
    this.item = it;
  }

  @Override
  public final void run() {
    // Dialog 3 is removed before dialog 2 is shown.
    activity.removeDialog( 3 );
    activity.trackInfoLoader = null;
    activity.trackItem = null;
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    // The flag is set before showDialog, so it is already true when the dialog opens.
    activity.showingTrackInfo = true;
    activity.showDialog( 2 );
  }
}
