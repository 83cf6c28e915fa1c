package com.mivorio.dev260045.app448077;

/**
 * Shows track info from the item alone, with artist, album and year empty.
 */
final class ShowTrackInfoRunnable89532 implements Runnable
{
	final Radio89532 radio;
	final AudioItem item;
	
	ShowTrackInfoRunnable89532(Radio89532 radio, AudioItem item)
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
		
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo=true;
		radio.showDialog(2);
	}
}
