package com.mivorio.dev260045.app448077;

/**
 * Applies fetched stream metadata to the track info dialog, then shows the item's URI as the
 * track title.
 */
final class LoadTrackRunnable implements Runnable {
	
	final Radio89535 radio;
	final AudioItem item;
	final StreamMetadata result;
	
	LoadTrackRunnable(Radio89535 radio, AudioItem item, StreamMetadata result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(item, result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUri());
	}
	
}
