/*
 * Finishes an info request with the loaded details. It removes dialog 3, clears pendingItem and
 * infoTask, fills the trackInfo fields and opens dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class Radio89507TrackInfoCallback implements MetadataListener {

	private final Radio89507 radio;
	private final AudioItem item;
	
	Radio89507TrackInfoCallback(Radio89507 aRadio, AudioItem anItem) {
		radio = aRadio;
		item = anItem;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.trackInfoTitle = item.getTitle();
		
		// With no details loaded, artist, album and year are emptied and the dialog still opens.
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
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The scroll resets to the top, and showingTrackInfo is set before the dialog is shown.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
