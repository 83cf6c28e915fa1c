/*
 * For Radio89485, replaces dialog 3 with dialog 2, which shows the item's stream metadata, after
 * resetting the scroll offset through resetTrackInfoScrollY. It then sets the title from the
 * item's URI.
 */
package com.mivorio.dev260045.app448077;

final class TrackLoadedRunnableB implements Runnable {
	final Radio89485 radio;
	final AudioItem item;
	final StreamMetadata metadata;
	
	TrackLoadedRunnableB(Radio89485 activity, AudioItem audioItem, StreamMetadata streamInfo) {
		radio = activity;
		item = audioItem;
		metadata = streamInfo;
	}
	
	public void run() {
		radio.removeDialog(3);
		radio.setTrackInfo(item, metadata);
		radio.resetTrackInfoScrollY();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUri());
	}
}
