/*
 * Playback callbacks for one item captured at construction. Metadata goes to loadTrackInfo with
 * that item, and some error codes record the failing url.
 */
package com.mivorio.dev260045.app448077;

final class LoadCallbackHandler
  implements PlaybackListener
{
  final Radio89465 radio;
  final AudioItem item;

  LoadCallbackHandler(Radio89465 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onError(String url, int code)
  {
    String message = "onError: " + code + " for: " + url;
    // Only codes -1 and -3 fall out of the switch and set lastBadHtml. Every other code returns
    // without any change.
    switch (code)
    {
    default:
      return;
    case -1:
    case -3:
    }
    this.radio.lastBadHtml = url;
  }

  @Override
  public final void onMetadataReceived(StreamMetadata metadata)
  {
    this.radio.loadTrackInfo(this.item, metadata);
  }
}
