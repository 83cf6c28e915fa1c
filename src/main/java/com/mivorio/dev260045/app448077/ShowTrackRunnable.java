/*
 * Shows the track-info dialog for an item with stream metadata. It removes dialog 3, fills the
 * fields through setTrackInfo, resets the scroll to 0, sets showingTrackInfo and shows dialog 2.
 * Last, it sets the track title from the item's URI.
 */
package com.mivorio.dev260045.app448077;

final class ShowTrackRunnable implements Runnable {

   final Radio89456 radio;
   final AudioItem item;
   final StreamMetadata info;

   ShowTrackRunnable( Radio89456 radio,
                      AudioItem item,
                      StreamMetadata info )
   {
      this.radio = radio;
      this.item = item;
      this.info = info;
   }

   @Override
   public final void run()
   {
      radio.removeDialog( 3 );
      radio.setTrackInfo( item, info );
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      radio.showDialog( 2 );
      // The title is taken from the URI, not from the item's title.
      radio.setTrackTitle( item.getUri() );
   }
}
