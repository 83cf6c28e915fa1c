/*
 * Receives the result of a metadata load for one AudioItem and shows it in the track info dialog
 * on Radio89491, after removing dialog 3 and clearing the pending task and track.
 */
package com.mivorio.dev260045.app448077;

//Callback to receive resulting metadata to display
 final class InfoLoadedCallback implements MetadataListener 
{
	final Radio89491 radio;
	final AudioItem item;
	
	InfoLoadedCallback(Radio89491 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
    public final void onMetadataLoaded(final TrackInfo trackInfo) 
    {
    	radio.removeDialog(3);
		
		radio.pendingTask = null;
		
		radio.trackInfoTitle = item.getTitle();
		
		// Check if we loaded data
		if (trackInfo != null) 
		{
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		}
		else 
		{
			// Blank out values
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// Shoutcast info stays blank on this path whether or not metadata arrived.
		radio.trackInfoShoutcast = "";

		radio.trackInfoDescription = item.getDescription();
		 
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;

		radio.pendingTrack = null;
		
		radio.showDialog(2);
    }
}
