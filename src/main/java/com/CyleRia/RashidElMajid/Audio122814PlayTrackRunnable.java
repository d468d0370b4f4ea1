/*
 * Displays an item's StreamMetadata in Audio122814's track info dialog 2.
 */
package com.CyleRia.RashidElMajid;

final class Audio122814PlayTrackRunnable implements Runnable {

	Audio122814PlayTrackRunnable(Audio122814 activity, AudioItem item, StreamMetadata info) {
		    this.activity = activity;
		    this.item = item;
		    this.info = info;
		  }
	 final Audio122814 activity;
	 final AudioItem item;
	 final StreamMetadata info;
	
	@Override
	public final void run() {
		// Swaps dialog 3 for dialog 2 filled with the metadata.
		activity.removeDialog(3);
		  
		// setTrackInfo runs before showDialog(2), so the dialog is built from this item's values.
		activity.setTrackInfo(item, info);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
