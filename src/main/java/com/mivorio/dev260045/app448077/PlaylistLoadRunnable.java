package com.mivorio.dev260045.app448077;

/**
 * Task that shows the track info dialog for an item with its stream metadata.
 * 
 */
final class PlaylistLoadRunnable implements Runnable {

	final Radio89435 radio;
	final AudioItem item;
	final StreamMetadata result;

	PlaylistLoadRunnable(Radio89435 radio, AudioItem item, StreamMetadata result) {
		this.radio = radio;
		this.item = item;
		this.result = result;
	}

	/**
	 * Unlike the other track-info tasks, it does not clear the fields first. It applies result and
	 * then puts the item's URI in the title text.
	 */
	public final void run() {

		
		radio.removeDialog(3);
		Radio89435.setTrackInfo(radio, item, result);

		Radio89435.resetTrackInfoScroll(radio);

		radio.showingTrackInfo = true;
		radio.showDialog(2);
		radio.setTitleText(item.getUri());
	}

}
