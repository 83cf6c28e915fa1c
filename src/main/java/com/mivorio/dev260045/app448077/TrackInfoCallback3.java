/*
 * Once metadata arrives, removes dialog 3, fills the activity's track info fields from the item
 * and the metadata, and shows dialog 2.
 */
package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog once the track's metadata has been loaded.
 * 
 */
final class TrackInfoCallback3 implements MetadataListener {

	final Radio89432 radio;
	final AudioItem item;

	TrackInfoCallback3(Radio89432 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(TrackInfo trackInfo) {

		
		radio.removeDialog(3);
		// Nulling the task here means TrackInfoCancelListener will no longer find a task to
		// cancel.
		radio.trackInfoTask = null;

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

		// With the offset at 0, ScrollToPositionRunnable89432 scrolls the dialog's text back to
		// the top.
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoItem = null;
		radio.showDialog(2);
	}

}
