/*
 * For Radio89504, removes dialog 3 and opens dialog 2 with the item's stream info. The scroll
 * offset is reset to 0 first, then showingTrackInfo is set and the title is updated.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnableC implements Runnable
{
	final Radio89504 radio;
	final AudioItem item;
	final StreamMetadata metadata;

	PlayTrackRunnableC(Radio89504 radio, AudioItem audioItem, StreamMetadata streamMetadata)
	{
		this.radio = radio;
		item = audioItem;
		metadata = streamMetadata;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);

		radio.setStreamTrackInfo(item, metadata);
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);

		radio.setTrackTitle(item.getUri());
	}
}
