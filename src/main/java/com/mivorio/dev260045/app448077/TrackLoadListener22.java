package com.mivorio.dev260045.app448077;

// =====================================================================
// ===== Load a playback stream.
// =====================================================================

/**
 * Receives the results from the thread that loads stream URLs and track info in
 * the background.
 * 
 */
final class TrackLoadListener22 implements PlaybackListener {

	final Radio89435 radio;
	final AudioItem item;

	TrackLoadListener22(Radio89435 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * Hands the loaded metadata to the activity along with the item it was requested for.
	 */
	public final void onMetadataReceived(StreamMetadata metadata) {

		
		Radio89435.postTrackInfo(radio, item, metadata);
	}

	public final void onError(String url, int errorCode) {

		
		String message = "onError: " + errorCode + " for: " + url;

		
		// Only codes -3 and -1 store the URL that came with the error in lastBadHtml. All
		// other codes are ignored.
		switch (errorCode) {
		case -3:
		case -1:

			// Remember the URL that caused the error.
			radio.lastBadHtml = url;
			break;

		default:
			break;

		}
	}


}
