/*
 * Fills Radio89536's track info fields when a metadata lookup for the item completes, clears
 * trackInfoTask and pendingTrack, and shows dialog 2 scrolled to the top.
 */
package com.mivorio.dev260045.app448077;

final class AltTrackInfoCallback implements MetadataListener {
	
	final Radio89536 radio;
	final AudioItem item;
	
	AltTrackInfoCallback(Radio89536 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// A null TrackInfo still opens the dialog, with blank artist, album and year.
		if(info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.pendingTrack = null;
		radio.showDialog(2);
	}
}
