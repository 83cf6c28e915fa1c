/*
 * Passes stream metadata for its item to the radio's postTrackInfo, and on error code -1 or -3
 * records the failing URL in lastHtml; other codes are ignored.
 */
package com.mivorio.dev260045.app448077;

 class StreamErrorListener implements PlaybackListener {

  StreamErrorListener(Radio89441 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataReceived(StreamMetadata metadata) {
    radio.postTrackInfo(item, metadata);
  }

  @Override
  public final void onError(String url, int type) {
    final String message = "onError: " + type + " for: " + url;
    switch (type) {
      case -3:
      case -1: {
        radio.lastHtml = url;
        break;
      }
    }
  }

  private final Radio89441 radio;
  private final AudioItem item;
}
