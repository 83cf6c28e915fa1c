/*
 * Once metadata for the item loads, closes dialog 3, clears the active task and pending item,
 * fills the track-info fields, resets the scroll and opens dialog 2.
 */
package com.mivorio.dev260045.app448077;

 class TrackInfoLoadedListener implements MetadataListener {

  TrackInfoLoadedListener(Radio89441 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo info) {
    radio.removeDialog(3);
    radio.clearActiveTask();
    radio.trackInfoTitle = item.getTitle();
    // A null info blanks artist, album and year; title and description come from the item in both
    // cases, and shoutcast is blanked either way.
    if (info == null) {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    } else {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.resetTrackInfoScroll();
    radio.showingTrackInfo = true;
    radio.clearPendingItem();
    radio.showDialog(2);
  }

  private final Radio89441 radio;
  private final AudioItem item;
}
