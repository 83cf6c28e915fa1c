package com.mivorio.dev260045.app448077;

/**
 * Task that shows the track info dialog with only the item's title and description.
 * 
 */
final class ShowTrackInfoTask implements Runnable {

	final Radio89432 radio;
	final AudioItem item;

	ShowTrackInfoTask(Radio89432 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Shows dialog 2 at once with only title and description. Artist, album, year and shoutcast are left
	 * empty.
	 */
	@Override
	public final void run() {

		radio.removeDialog(3);
		radio.trackInfoTask = null;

		radio.trackInfoItem = null;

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
