/*
 * Runs the same steps for the Radio89532 screen: dialog 3 removed, track info stored, scroll reset
 * through resetTrackInfoScroll, dialog 2 shown, title set from the uri.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnableB implements Runnable
{
	final Radio89532 radio;
	final AudioItem item;
	final StreamMetadata result;
	
	PlayTrackRunnableB(Radio89532 radio, AudioItem item, StreamMetadata result)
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
		radio.resetTrackInfoScroll();
		radio.showingTrackInfo=true;
		radio.showDialog(2);
		radio.setTrackTitle(item.getUri());
	}
}
