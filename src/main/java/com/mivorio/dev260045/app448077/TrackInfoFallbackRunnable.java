/*
 * Opens dialog 2 with only the item's title and description, after removing dialog 3 and clearing
 * the task and the pending item. Artist, album, year and the shoutcast field are set blank.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoFallbackRunnable implements Runnable {
	final Radio89483 radio;
	final AudioItem item;
	
	TrackInfoFallbackRunnable(Radio89483 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}
	
	public final void run() {
		radio.removeDialog(3);
		
		radio.trackInfoTask = null;
		radio.pendingTrackItem = null;
		
		radio.infoTitle = item.getTitle();
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoShoutcast = "";
		radio.infoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		
		radio.showDialog(2);
	}
}
