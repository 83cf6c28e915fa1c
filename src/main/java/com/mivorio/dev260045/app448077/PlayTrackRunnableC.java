package com.mivorio.dev260045.app448077;

/**
 * Replaces dialog 3 with dialog 2, filled from the loaded metadata for this item.
 */
final class PlayTrackRunnableC implements Runnable
{
	final Radio89504 radio;
	final AudioItem item;
	final StreamMetadata result;

	PlayTrackRunnableC(Radio89504 radio, AudioItem param, StreamMetadata dl)
	{
		this.radio = radio;
		item = param;
		result = dl;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);

		// The views are filled before dialog 2 is shown.
		radio.setStreamTrackInfo(item, result);
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);

		radio.setTrackTitle(item.getUri());
	}
}
