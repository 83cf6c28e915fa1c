package com.mivorio.dev260045.app448077;

// Callback for the result of loading an item's stream
 final class PlaybackListener2 implements PlaybackListener 
{
	final Radio89491 radio;
	final AudioItem item;
	
	PlaybackListener2(Radio89491 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReceived(StreamMetadata metadata) 
	{
		radio.showTrackMetadata(item, metadata);
	}
	
	@Override
	public final void onError(String url, int errorCode) 
	{
		String error = "onError: " + errorCode + " for: " + url;
		// Only codes -3 and -1 store the url in lastStatusHtml; any other code leaves it unchanged.
		switch (errorCode)
		{
			case -3:
			case -1:
				// remember the item that failed
				radio.lastStatusHtml = url;
				break;
		}
	}
}
