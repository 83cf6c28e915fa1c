/*
 * Replaces Radio89533's dialog 3 with dialog 2, after setTrackInfo fills it from the item and its
 * stream metadata.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnable89533 implements Runnable
{
	final Radio89533 radio;
	final AudioItem item;
	final StreamMetadata result;
	
	PlayTrackRunnable89533(Radio89533 radio, AudioItem item, StreamMetadata result)
	{
		this.radio=radio;
		this.item=item;
		this.result=result;
	}
	
	@Override
	public final void run()
	{
		// Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
		radio.removeDialog(3);
		radio.setTrackInfo(item,result);
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo=true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUri());
	}
}
