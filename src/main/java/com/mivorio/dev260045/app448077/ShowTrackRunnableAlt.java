/*
 * Shows track info for a Radio89459 screen. It removes dialog 3, fills the fields through
 * Radio89459.applyTrackInfo and resets the scroll through Radio89459.resetTrackInfoScroll. It then
 * sets showingTrackInfo and shows dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class ShowTrackRunnableAlt implements Runnable {

   final Radio89459 radio;
   final AudioItem item;
   final StreamMetadata info;

   ShowTrackRunnableAlt( Radio89459 radio,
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
      Radio89459.applyTrackInfo( radio, item, info );
      Radio89459.resetTrackInfoScroll( radio );
      radio.showingTrackInfo = true;
      radio.showDialog( 2 );
      // The title update comes after showDialog and uses the item's URI.
      radio.setTrackTitle( item.getUri() );
   }
}
