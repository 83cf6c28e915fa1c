package com.mivorio.dev260045.app448077;

final class TrackInfoCallback89532 implements MetadataListener
{
	final Radio89532 radio;
	final AudioItem item;
	
	TrackInfoCallback89532(Radio89532 radio, AudioItem item)
	{
		this.radio=radio;
		this.item=item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo metadata)
	{
		/*
		 * Display track info now that it's ready
		 */
		radio.removeDialog(3);
		// Null metadata yields empty artist, album and year.
		radio.infoTask = null;
		
		radio.trackInfoTitle = item.getTitle();
		if (metadata != null)
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum(); 
			radio.trackInfoYear = metadata.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo=true;
		// The pending item is cleared after all fields are set and before dialog 2 is shown.
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
