package com.mivorio.dev260045.app448077;

final class TrackLoadedRunnable implements Runnable {
	final Radio89483 radio;
	final AudioItem item;
	final StreamInfo result;
	
	TrackLoadedRunnable(Radio89483 activity, AudioItem audioItem, StreamInfo streamInfo) {
		radio = activity;
		item = audioItem;
		result = streamInfo;
	}
	
	/**
	 * Dialog 3 is removed before dialog 2 opens. showingTrackInfo is set first, so it is already
	 * true while dialog 2 is up.
	 */
	public void run() {
		radio.removeDialog(3);
		Radio89483.access$3000(radio, item, result);
		Radio89483.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio89483.access$3900(radio, item.getUrl());
	}
}
