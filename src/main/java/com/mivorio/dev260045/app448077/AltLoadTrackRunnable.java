package com.mivorio.dev260045.app448077;

/**
 * Applies fetched stream metadata to the Radio89536 track info dialog, then shows the item's URI
 * as the track title.
 */
final class AltLoadTrackRunnable implements Runnable {
	
	final Radio89536 radio;
	final AudioItem item;
	final StreamMetadata result;
	
	AltLoadTrackRunnable(Radio89536 radio, AudioItem item, StreamMetadata result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.applyTrackInfo(item, result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUri());
	}
	
}
