package com.mivorio.dev260045.app448077;

/**
 * Shows dialog 2 using only the item's own title and description; all loaded fields are blanked.
 */
final class ShowTrackInfoRunnable4 implements Runnable
{
	final Radio89501 radio;
	final AudioItem item;

	ShowTrackInfoRunnable4(Radio89501 radio, AudioItem audioItem)
	{
		this.radio = radio;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);

		radio.trackInfoItem = null;

		// The pending item and loader are dropped, so a recreated activity does not fetch again.
		radio.trackInfoLoader = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
