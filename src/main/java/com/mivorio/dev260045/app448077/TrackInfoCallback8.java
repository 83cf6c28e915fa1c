/*
 * Fills the Radio89501 track-info fields once metadata loading finishes, then opens dialog 2.
 * Title and description come from the item, and artist, album and year come from the loaded info,
 * left blank when it is null.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoCallback8 implements MetadataListener
{
	final Radio89501 radio;
	final AudioItem item;

	TrackInfoCallback8(Radio89501 radio, AudioItem audioItem)
	{
		this.radio = radio;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo)
	{
		radio.removeDialog(3);

		// The pending item is dropped before the fields are refilled.
		radio.trackInfoItem = null;

		radio.trackInfoTitle = item.getTitle();

		if (trackInfo != null)
		{
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// The Shoutcast field is always blank on this path.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		// The loader is cleared only after all fields are set, just before the dialog opens.
		radio.trackInfoLoader = null;
		radio.showDialog(2);
	}
}
