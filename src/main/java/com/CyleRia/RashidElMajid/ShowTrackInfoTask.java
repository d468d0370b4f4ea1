/*
 * Runs on Audio122788. It closes dialog 3, clears the pending trackInfoTask and trackInfoItem, and
 * sets title and description from the item with the other info fields blank. It then opens dialog
 * 2 at scroll offset 0.
 */
package com.CyleRia.RashidElMajid;

final class ShowTrackInfoTask implements Runnable {
    final Audio122788 activity;
    final AudioItem item;

    ShowTrackInfoTask(final Audio122788 audio122788, final AudioItem audioItem) {
        this.activity = audio122788;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // With trackInfoTask null, CancelLoadOnCancel finds nothing to cancel if the dialog is
        // dismissed later.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Zero makes ScrollToPositionTask start the info at its top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
