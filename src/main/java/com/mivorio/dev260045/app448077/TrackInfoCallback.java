package com.mivorio.dev260045.app448077;

final class TrackInfoCallback implements MetadataListener
{
	final Radio89531 radio;
	final AudioItem item;
	
	TrackInfoCallback(Radio89531 radio, AudioItem item)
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
		// Clearing first keeps no stale fields from a previous track. Null metadata yields empty
		// artist, album and year.
		radio.clearTrackInfo();
		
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
		radio.showRefreshProgress();
		radio.showingTrackInfo=true;
		// Views are refreshed after all fields are set and before dialog 2 is shown.
		radio.updateTrackInfoViews();
		radio.showDialog(2);
	}
}
