/*
 * Forwards stream metadata for its item to the radio's track-info display, and on error code -1 or
 * -3 records the failing URL as lastBadUrl; other codes are ignored.
 */
package com.mivorio.dev260045.app448077;

 class RadioStreamListener implements PlaybackListener {

  RadioStreamListener(Radio89444 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(StreamMetadata result) {
    radio.showTrackInfo(item, result);
  }

  @Override
  public final void onError(String url, int error) {
    final String message = "onError: " + error + " for: " + url;
    switch (error) {
      case -3:
      case -1: {
        radio.lastBadUrl = url;
        break;
      }
    }
  }

  private final Radio89444 radio;
  private final AudioItem item;
}
