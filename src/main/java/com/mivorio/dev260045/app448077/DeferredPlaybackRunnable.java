/*
 * Replaces dialog 3 with dialog 2 after loading the item and metadata into the radio's track info
 * and resetting its scroll to the top, then sets the track title from the item's URI.
 */
package com.mivorio.dev260045.app448077;

 class DeferredPlaybackRunnable implements Runnable {

  DeferredPlaybackRunnable(Radio89444 radio, AudioItem item, StreamMetadata result) {
    this.radio = radio;
    this.item = item;
    this.result = result;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.setTrackInfo(item, result);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    radio.setTrackTitle(item.getUri());
  }

  private final Radio89444 radio;
  private final AudioItem item;
  private final StreamMetadata result;
}
