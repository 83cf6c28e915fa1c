/*
 * Once metadata arrives, removes dialog 3, clears the pending task, fills the activity's track
 * info fields from the item and the metadata, and then shows dialog 2.
 */
package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog once the track's metadata has been loaded.
 * 
 */
final class TrackInfoCallback22 implements MetadataListener {

	final Radio89435 radio;
	final AudioItem item;

	TrackInfoCallback22(Radio89435 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(TrackInfo trackInfo) {

		
		radio.removeDialog(3);
		Radio89435.clearInfoTask(radio);

		radio.trackInfoTitle = item.getTitle();

		// A null trackInfo still opens the dialog, with artist, album and year left empty.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		Radio89435.resetTrackInfoScroll(radio);

		radio.showingTrackInfo = true;
		// The pending item is cleared only after the fields and the flag are set, just before
		// dialog 2 is shown.
		Radio89435.clearPendingTrackItem(radio);
		radio.showDialog(2);
	}

}
