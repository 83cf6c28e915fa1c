package com.mivorio.dev260045.app448077;

final class TrackLoadedRunnableB implements Runnable {
	final Radio89485 radio;
	final AudioItem item;
	final StreamInfo result;
	
	TrackLoadedRunnableB(Radio89485 activity, AudioItem audioItem, StreamInfo streamInfo) {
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
		Radio89485.access$3000(radio, item, result);
		Radio89485.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Radio89485.access$3900(radio, item.getUrl());
	}
}
