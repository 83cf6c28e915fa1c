/*
 * Removes dialog 3, stores the item and stream metadata as the track info with scroll offset 0,
 * sets showingTrackInfo, shows dialog 2, then sets the title from the item's uri.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnable implements Runnable
{
	final Radio89531 radio;
	final AudioItem item;
	final StreamMetadata result;
	
	PlayTrackRunnable(Radio89531 radio, AudioItem item, StreamMetadata result)
	{
		this.radio=radio;
		this.item=item;
		this.result=result;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.setTrackInfo(item,result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo=true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUri());
	}
}
