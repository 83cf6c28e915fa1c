/*
 * When metadata for the item has loaded, fills the info fields of Radio89483, clears the task and
 * the pending item, and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoCallback7 implements MetadataListener {
	final Radio89483 radio;
	final AudioItem item;
	
	TrackInfoCallback7(Radio89483 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		
		radio.trackInfoTask = null;
		
		radio.infoTitle = item.getTitle();
		// A null result still opens the dialog, with artist, album and year blank rather than
		// null.
		if(trackInfo != null) {
			radio.infoArtist = trackInfo.getArtist();
			radio.infoAlbum = trackInfo.getAlbum();
			radio.infoYear = trackInfo.getYear();
		} else {
			radio.infoArtist = "";
			radio.infoAlbum = "";
			radio.infoYear = "";
		}
		radio.infoShoutcast = "";
		radio.infoDescription = item.getDescription();
		
		// The scroll offset is reset so that ScrollRunnable3 later scrolls to 0.
		radio.trackInfoScrollY = 0;
		
		radio.showingTrackInfo = true;
		
		radio.pendingTrackItem = null;
		
		radio.showDialog(2);
	}
}
