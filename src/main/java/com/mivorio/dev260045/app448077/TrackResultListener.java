/*
 * Forwards stream metadata for one item to Radio89535.postTrackInfo and records the html of
 * selected errors in lastBadHtml.
 */
package com.mivorio.dev260045.app448077;

final class TrackResultListener implements PlaybackListener {
	
	final Radio89535 radio;
	final AudioItem item;
	
	TrackResultListener(Radio89535 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata meta) {
		// The metadata is paired with the item captured at construction.
		radio.postTrackInfo(item, meta);
	}
	
	@Override
	public final void onError(String html, int why) {
		String msg = "onError: " + why + " for: " + html;
		// Only error codes -3 and -1 keep the html in lastBadHtml.
		switch(why) {
		case -3:
		case -1:
			radio.lastBadHtml = html;
			break;
		default:
			break;
		}
	}
}
