/*
 * Routes one AudioItem's stream callbacks back to Audio122791. Metadata is passed along with the
 * item to showTrackInfo. Errors may overwrite the activity's lastBad7Html field, so it holds only
 * the most recent matching URL.
 */
package com.CyleRia.RashidElMajid;

/**
 * Listener for one item of Audio122791. Metadata goes to the track info view, and failing URLs are
 * recorded.
 */
final class Audio122791ItemErrorListener
  implements TrackListener {

  final Audio122791 activity;
  /**
   * The item is fixed at construction, so each listener reports for exactly one item.
   */
  final AudioItem item;

  Audio122791ItemErrorListener(
    final Audio122791 act,
    final AudioItem         it ) {

    this.activity = act;
    this.item = it;
  }

  @Override
  public final void onMetadata( final StreamMetadata metadata ) {
    activity.showTrackInfo( item, metadata );
  }

  @Override
  public final void onError( final String url, final int error ) {

    final String msg = "onError: " +
                         error +
                         " for: " +
                         url;

    // Only codes -3 and -1 store the URL in lastBad7Html. All other codes are ignored.
    switch ( error ) {
      case -3:
      case -1:
        activity.lastBad7Html = url;
        break;
      default:
        break;
    }
  }
}
