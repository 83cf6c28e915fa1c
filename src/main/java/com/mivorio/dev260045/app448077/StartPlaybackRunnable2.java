/*
 * For Radio89470, closes dialog 3 and passes the item and metadata to setMetadata. It then resets
 * the scroll offset, sets showingTrackInfo, shows dialog 2 and sets the title from the item.
 */
package com.mivorio.dev260045.app448077;

final class StartPlaybackRunnable2
  implements Runnable
{
  final Radio89470 radio;
  final AudioItem item;
  final StreamMetadata metadata;

  StartPlaybackRunnable2(Radio89470 radio, AudioItem item, StreamMetadata metadata)
  {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.setMetadata(this.item, this.metadata);
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    this.radio.setTrackTitle(this.item.getTitle());
  }
}
