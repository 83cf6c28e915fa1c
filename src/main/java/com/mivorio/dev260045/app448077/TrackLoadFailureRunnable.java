/*
 * After a track-info lookup fails, closes dialog 3, clears the task and pending item, and opens
 * dialog 2 with only the item's title and description.
 */
package com.mivorio.dev260045.app448077;

final class TrackLoadFailureRunnable implements Runnable {
   final AudioItem item;
   final Radio89520 radio;

   TrackLoadFailureRunnable(Radio89520 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void run() {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      this.radio.pendingTrackItem = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      // Artist, album, year and shoutcast text are blanked so that values from an earlier track do
      // not show.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
