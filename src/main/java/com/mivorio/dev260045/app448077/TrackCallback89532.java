/*
 * Receives a station's status-page result for the track info of Radio89532, passing any metadata
 * to postTrackInfo together with the item.
 */
package com.mivorio.dev260045.app448077;

final class TrackCallback89532 implements PlaybackListener
{
	final Radio89532 radio;
	final AudioItem item;
	
	TrackCallback89532(Radio89532 radio, AudioItem item)
	{
		this.radio=radio;
		this.item=item;
	}
	
	@Override
	public final void onError(String url, int errorCode)
	{
		String errorMessage = "onError: " + errorCode + " for: " + url;
		// Only codes -3 and -1 record the url in lastMetadataHtml; every other code changes
		// nothing.
		switch (errorCode)
		{
		case -3:
		case -1:
			radio.lastMetadataHtml = url;
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata metadata)
	{
		radio.postTrackInfo(item,metadata);
	}
}
