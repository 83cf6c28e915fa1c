/*
 * Closes dialog 3, clears the active task and pending item, loads the item's title and description
 * into track info with artist, album, year and shoutcast blanked, resets the scroll, and opens
 * dialog 2.
 */
package com.mivorio.dev260045.app448077;

 class PlaybackStartRunnable implements Runnable {

  PlaybackStartRunnable(Radio89441 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.clearActiveTask();
    radio.clearPendingItem();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.resetTrackInfoScroll();
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }

  private final Radio89441 radio;
  private final AudioItem item;
}
