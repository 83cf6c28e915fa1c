package com.mivorio.dev260045.app448077;

/**
 * Task that shows the track info dialog with only the item's title and URL.
 * 
 */
final class ShowTrackInfoTask2 implements Runnable {

	final Radio89435 radio;
	final AudioItem item;

	ShowTrackInfoTask2(Radio89435 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Shows dialog 2 at once with only title and URL. Artist, album, year and shoutcast are left
	 * empty.
	 */
	@Override
	public final void run() {

		radio.removeDialog(3);
		radio.clearTrackInfo();

		radio.resetTrackInfoState();

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();

		radio.prepareDialog();

		radio.showingTrackInfo = true;
		
		radio.showDialog(2);
		
	}

}
