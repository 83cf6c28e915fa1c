/*
 * Replaces dialog 3 with dialog 2 after setTrackInfo fills the fields from the item and metadata;
 * the scroll resets to the top, and the title is set from the item's uri last.
 */
package com.mivorio.dev260045.app448077;

// Shows the track info dialog for a loaded stream result
 final class PlayTrackRunnable5 implements Runnable 
{
	final Radio89491 radio;
	final StreamMetadata metadata;
	final AudioItem item;
	
	PlayTrackRunnable5(Radio89491 radio, AudioItem item, StreamMetadata metadata)
	{
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}
	
       public final void run() 
       {
    	   radio.removeDialog(3);

   			radio.setTrackInfo(item, metadata);

			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;

			radio.showDialog(2);

   			radio.setTrackTitle(item.getUri());
       }
}
