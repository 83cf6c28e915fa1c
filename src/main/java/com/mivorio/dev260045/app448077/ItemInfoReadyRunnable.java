/*
 * Shows track info for one item when no metadata is available. It removes dialog 3, clears
 * loadTask and the pending item, and fills the title and description from the item. The other
 * fields are filled with empty strings, and then dialog 2 is shown.
 */
package com.mivorio.dev260045.app448077;

final class ItemInfoReadyRunnable implements Runnable {

   final Radio89456 radio;
   final AudioItem item;

   ItemInfoReadyRunnable( Radio89456 radio,
                          AudioItem item )
   {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run()
   {
      radio.removeDialog( 3 );
      radio.loadTask = null;
      // The pending item is dropped before the fields are refilled.
      radio.pendingTrackItem = null;
      radio.trackInfoTitle = item.getTitle();
      // Empty strings, not null, are stored in the fields that have no source here.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog( 2 );
   }
}
