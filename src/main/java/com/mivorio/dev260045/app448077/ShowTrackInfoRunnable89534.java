package com.mivorio.dev260045.app448077;

/**
 * Shows track info from the item alone, with artist, album and year empty.
 */
final class ShowTrackInfoRunnable89534 implements Runnable
{
	final Radio89534 radio;
	final AudioItem item;
	
	ShowTrackInfoRunnable89534(Radio89534 radio, AudioItem item)
	{
		this.radio=radio;
		this.item=item;
	}
	
	@Override
	public final void run()
	{
		/*
		 * Display the track info without metadata
		 */
		radio.removeDialog(3);
		radio.infoTask = null;
		// The pending task and item are cleared before the fields below are assigned.
		radio.pendingTrackItem = null;
		
		radio.trackTitle = item.getTitle();
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackShoutcast = "";
		radio.trackDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo=true;
		radio.showDialog(2);
	}
}
