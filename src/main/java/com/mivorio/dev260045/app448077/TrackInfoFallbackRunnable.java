package com.mivorio.dev260045.app448077;

final class TrackInfoFallbackRunnable implements Runnable {
	final Radio89483 radio;
	final AudioItem item;
	
	TrackInfoFallbackRunnable(Radio89483 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}
	
	/**
	 * Dialog 2 is shown with only the item's title and description. Every other field is blank.
	 */
	public final void run() {
		radio.removeDialog(3);
		
		Radio89483.access$4800(radio);
		Radio89483.access$5200(radio);
		
		radio.infoTitle = item.getTitle();
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoShoutcast = "";
		radio.infoDescription = item.getDescription();
		
		Radio89483.access$4400(radio);
		
		radio.showingTrackInfo = true;
		
		radio.showDialog(2);
	}
}
