/*
 * Shows track info using only the item's title and description. Artist, album, year and shoutcast
 * are cleared, the scroll resets, and dialog 2 opens after dialog 3 is removed.
 */
package com.mivorio.dev260045.app448077;

final class Radio89507TrackInfoTask implements Runnable {

	final private Radio89507 radio;
	final private AudioItem item;
	
	Radio89507TrackInfoTask(Radio89507 aRadio, AudioItem anItem) {
		radio = aRadio;
		item = anItem;
	}
	
	@Override
	public final void run() {
    	radio.removeDialog(3);
		radio.pendingItem = null;
		radio.infoTask = null;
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
