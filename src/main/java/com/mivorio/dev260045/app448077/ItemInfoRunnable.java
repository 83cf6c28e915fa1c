/*
 * Shows the info dialog for an item using only its title and description. It removes dialog 3,
 * clears the track-info item and load task, and blanks the other fields before showing dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class ItemInfoRunnable implements Runnable
{
	// Property declaration.
	private final Radio89476 radio;
	private final AudioItem item;
	
	
	// Class constructor.
	ItemInfoRunnable(final Radio89476 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	
	// Public methods.
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.clearGettingTrackInfoItem();
		
		radio.clearLoadTask();
		
		radio.infoTitle = item.getTitle();
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoGenre = "";
		radio.infoComment = "";
		radio.infoDescription = item.getDescription();
		
		radio.resetScrollY();
		// The flag is set before showDialog, so it already reads true while dialog 2 is up.
		radio.showingDialog = true;
		radio.showDialog(2);
	}
}
