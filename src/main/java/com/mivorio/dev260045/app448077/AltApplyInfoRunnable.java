/*
 * Shows track info for an item without fetched metadata: removes dialog 3, clears the pending
 * lookup, takes title and description from the item, blanks the other fields and shows dialog 2
 * from the top.
 */
package com.mivorio.dev260045.app448077;

final class AltApplyInfoRunnable implements Runnable {
	
	final Radio89536 radio;
	final AudioItem item;
	
	AltApplyInfoRunnable(Radio89536 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run() {
		
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.pendingTrack = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		
	}
	
}
