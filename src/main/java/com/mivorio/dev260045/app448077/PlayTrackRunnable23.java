/*
 * Removes dialog 3, fills track info from the item and stream metadata, resets the scroll and
 * shows dialog 2, then sets the track title from the item's uri.
 */
package com.mivorio.dev260045.app448077;

 final class PlayTrackRunnable23 implements Runnable 
{
	final Radio89494 radio;
	final StreamMetadata metadata;
	final AudioItem item;
	
	PlayTrackRunnable23(Radio89494 radio, AudioItem item, StreamMetadata metadata)
	{
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}
	
       public final void run() 
       {
    	   radio.removeDialog(3);

   			Radio89494.applyTrackInfo(radio, item, metadata);

			Radio89494.resetTrackInfoScrollY(radio);
			radio.showingTrackInfo = true;
			
			radio.showDialog(2);

   			radio.setTrackTitle(item.getUri());
       }
}
