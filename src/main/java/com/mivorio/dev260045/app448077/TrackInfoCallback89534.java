package com.mivorio.dev260045.app448077;

final class TrackInfoCallback89534 implements MetadataListener
{
	final Radio89534 radio;
	final AudioItem item;
	
	TrackInfoCallback89534(Radio89534 radio, AudioItem item)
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
		
		radio.trackTitle = item.getTitle();
		if (metadata != null)
		{
			radio.trackArtist = metadata.getArtist();
			radio.trackAlbum = metadata.getAlbum(); 
			radio.trackYear = metadata.getYear();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackYear = "";
		}
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo=true;
		// The pending item is cleared after all fields are set and before dialog 2 is shown.
		radio.pendingTrackItem = null;
		radio.showDialog(2);
	}
}
