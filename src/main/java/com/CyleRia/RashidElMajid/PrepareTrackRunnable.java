/*
 * Removes dialog 3, passes the item and metadata to the owner and shows dialog 2. It first resets
 * trackInfoScrollY to 0, so a position restored from that field starts at the top.
 */
package com.CyleRia.RashidElMajid;

final class PrepareTrackRunnable implements Runnable {
    final Audio122812 owner;
    final AudioItem item;
    final StreamMetadata info;

    PrepareTrackRunnable(Audio122812 owner, AudioItem item, StreamMetadata info) {
        this.owner = owner;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.showTrackInfoResult(this.item, this.info);
        this.owner.trackInfoScrollY = 0;
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
