package com.mivorio.dev260045.app448077;

/**
 * Forwards playback events for one item to the radio screen.
 */
final class Radio89507TrackCallback implements PlaybackListener {

	private final Radio89507 radio;
	private final AudioItem item;
	
	Radio89507TrackCallback(Radio89507 aRadio, AudioItem anItem) {
		radio = aRadio;
		item = anItem;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata metadata)
	{
		radio.postTrackInfo(item, metadata);
	}

	@Override
	public final void onError(String url, int error)
	{
		String msg = "onError: " + error + " for: " + url;
		
		// Only error codes -3 and -1 store the url in lastBadHtml; every other code is ignored.
		switch (error) {
			case -3:
			case -1:
				radio.lastBadHtml = url;
				break;
		}
	}
}
