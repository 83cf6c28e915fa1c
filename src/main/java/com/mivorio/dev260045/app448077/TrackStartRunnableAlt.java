/*
 * Closes dialog 3 on Radio89522 and opens dialog 2 once metadata has arrived. setTrackInfo fills
 * the fields from the item and the result, the scroll offset returns to the top, and setTrackTitle
 * is given the item's URI.
 */
package com.mivorio.dev260045.app448077;

final class TrackStartRunnableAlt implements Runnable {
   final AudioItem item;
   final Radio89522 radio;
   final StreamMetadata result;

   TrackStartRunnableAlt(Radio89522 radio, AudioItem item, StreamMetadata result) {
      this.radio = radio;
      this.item = item;
      this.result = result;
   }

   public final void run() {
      this.radio.removeDialog(3);
      this.radio.setTrackInfo(this.item, this.result);
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      this.radio.setTrackTitle(this.item.getUri());
   }
}
