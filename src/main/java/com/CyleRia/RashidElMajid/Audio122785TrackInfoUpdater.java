/*
 * Runnable that fills an Audio122785 activity's track info dialog from an AudioItem alone, with no
 * lookup result involved. run copies the title and description of the item captured by the
 * constructor into the activity's trackInfo fields, then opens dialog 2.
 */
package com.CyleRia.RashidElMajid;

final class Audio122785TrackInfoUpdater implements Runnable {
    final Audio122785 activity;
    final AudioItem item;

    Audio122785TrackInfoUpdater(Audio122785 audio122785, AudioItem audioItem) {
        this.activity = audio122785;
        this.item = audioItem;
    }

    @Override
    public void run() {
        // This fills the dialog with only title and description. Artist, album and year are blanked
        // rather than left from the previous track.
        this.activity.removeDialog(3);
        // infoTask and trackInfoItem are nulled first, as in Audio122785TrackInfoReceiver, so both
        // paths leave those two references cleared.
        this.activity.infoTask = null;
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so the dialog opens with showingTrackInfo already
        // true.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
