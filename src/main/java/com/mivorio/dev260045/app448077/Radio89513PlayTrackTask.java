/*
 * Presents an item with its stream metadata. It removes dialog 3, applies the metadata, resets the
 * scroll, marks the info as showing, opens dialog 2 and sets the title from the item's uri.
 */
package com.mivorio.dev260045.app448077;

final class Radio89513PlayTrackTask implements Runnable {

	final private Radio89513 radio;
	final private AudioItem item;
	final private StreamMetadata metadata;
	
	Radio89513PlayTrackTask(Radio89513 aRadio, AudioItem anItem, StreamMetadata aMetadata) {
		radio = aRadio;
		item = anItem;
		metadata = aMetadata;
	}
	
	@Override
	public final void run() {
    	radio.removeDialog(3);
		radio.applyTrackMetadata(item, metadata);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUri());
	}
}
