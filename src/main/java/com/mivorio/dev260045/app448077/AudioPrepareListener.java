/*
 * Fills the Radio89520 track-info fields once metadata for one item has loaded, then closes dialog
 * 3 and opens dialog 2. Title and description always come from the item itself. A null TrackInfo
 * leaves artist, album and year as empty strings.
 */
package com.mivorio.dev260045.app448077;

final class AudioPrepareListener implements MetadataListener {
   final AudioItem item;
   final Radio89520 radio;

   AudioPrepareListener(Radio89520 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void onMetadataLoaded(TrackInfo trackInfo) {
      this.radio.removeDialog(3);
      this.radio.trackInfoTask = null;
      this.radio.trackInfoTitle = this.item.getTitle();
      if (trackInfo != null) {
         this.radio.trackInfoArtist = trackInfo.getArtist();
         this.radio.trackInfoAlbum = trackInfo.getAlbum();
         this.radio.trackInfoYear = trackInfo.getYear();
      } else {
         this.radio.trackInfoArtist = "";
         this.radio.trackInfoAlbum = "";
         this.radio.trackInfoYear = "";
      }

      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      // The scroll offset goes back to 0 so that the new dialog starts at the top.
      this.radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      this.radio.pendingTrackItem = null;
      this.radio.showDialog(2);
   }
}
