/*
 * When an item's metadata finishes loading, removes dialog 3 and clears the pending track-info
 * item. It then fills Radio89479's info fields from the item and trackInfo, clears the load task
 * and shows dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class PlaylistLoadedCallback2 implements MetadataListener
{
	// Property declaration.
	private final Radio89479 radio;
	private final AudioItem item;
	
	
	// Class constructor.
	PlaylistLoadedCallback2(final Radio89479 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	
	// Public methods.
	@Override
	public final void onMetadataLoaded(final TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		radio.clearGettingTrackInfoItem();
		
		radio.infoTitle = item.getTitle();
				
		// A null trackInfo sets artist, album and genre to empty strings, so values from an
		// earlier item never carry over.
		if(trackInfo != null)
		{
			radio.infoArtist = trackInfo.getArtist();
			radio.infoAlbum = trackInfo.getAlbum();
			radio.infoGenre = trackInfo.getGenre();
		}
		else
		{
			radio.infoArtist = "";
			radio.infoAlbum = "";
			radio.infoGenre = "";
		}
		
		radio.infoComment = "";
		radio.infoDescription = item.getDescription();
		
		radio.resetScrollY();
		radio.showingDialog = true;
		radio.clearLoadTask();
		radio.showDialog(2);
	}
}
