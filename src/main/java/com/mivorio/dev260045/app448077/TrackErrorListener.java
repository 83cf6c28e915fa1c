/*
 * Playback callbacks tied to one item. Received metadata shows that item's track info on
 * Radio89483, and error codes -3 and -1 record the failing source in lastBadHtml.
 */
package com.mivorio.dev260045.app448077;

final class TrackErrorListener implements PlaybackListener {
	final Radio89483 radio;
	final AudioItem item;
	
	TrackErrorListener(Radio89483 activity, AudioItem audioItem) {
		radio = activity;
		item = audioItem;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata streamInfo) {
		radio.showTrackInfo(item, streamInfo);
	}
	
	@Override
	public final void onError(String source, int code) {
		String message = "onError: " + code + " for: " + source;
		
		// Every other code leaves lastBadHtml unchanged.
		switch(code) {
		case -3:
		case -1:
			radio.lastBadHtml = source;
			break;
		}
	}
}
