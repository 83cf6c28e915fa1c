/*
 * Receives playback callbacks for one item. Error codes -3 and -1 store the failing url in
 * lastBadHtml, and received stream metadata is passed with the stored item to showTrackInfo.
 */
package com.mivorio.dev260045.app448077;

final class TrackLoadCallback2 implements PlaybackListener
{
	final Radio89501 radio;
	final AudioItem item;

	TrackLoadCallback2(Radio89501 radio, AudioItem audioItem)
	{
		this.radio = radio;
		item = audioItem;
	}

	@Override
	public final void onError(String url, int errorCode)
	{
		String logMsg = "onError: " + errorCode + " for: " + url;

		// Only codes -3 and -1 record the url in lastBadHtml; every other code is ignored.
		switch (errorCode)
		{
			default:
				break;

			case -3:
				radio.lastBadHtml = url;
				break;

			case -1:
				radio.lastBadHtml = url;
				break;
		}
	}

	@Override
	public final void onMetadataReceived(StreamMetadata metadata)
	{
		// The item given at construction is passed along, not one taken from the metadata.
		radio.showTrackInfo(item, metadata);
	}
}
