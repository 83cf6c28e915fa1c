package com.mivorio.dev260045.app448077;

final class ClearInfoRunnable implements Runnable
{
	final Radio89491 radio;
	final AudioItem item;
	
	ClearInfoRunnable(Radio89491 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
    public final void run() 
    {
    	radio.removeDialog(3);

		Radio89491.clearTrackInfo(radio);
   	
		// Runs before the fields below are assigned, so it does not see this item's title or
		// description.
		Radio89491.refreshTrackInfo(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		Radio89491.updatePlaybackUi(radio);
		radio.showingTrackInfo = true;

		radio.showDialog(2);
    }
}
