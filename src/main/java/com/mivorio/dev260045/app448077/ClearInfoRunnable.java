/*
 * Shows the track info dialog for an item without loaded metadata: it removes dialog 3, clears the
 * pending task and track, fills only title and description, and opens dialog 2.
 */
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

		radio.pendingTask = null;
   	
		// The pending item is cleared before the fields below are assigned.
		radio.pendingTrack = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// A zero scroll position makes the new dialog open at its top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;

		radio.showDialog(2);
    }
}
