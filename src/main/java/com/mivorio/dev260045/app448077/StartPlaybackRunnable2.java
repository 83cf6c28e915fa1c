package com.mivorio.dev260045.app448077;

/**
 * Replaces dialog 3 with dialog 2 showing the stream metadata, marks the info as showing and sets
 * the title.
 */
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
    Radio89470.showMetadata(this.radio, this.item, this.metadata);
    Radio89470.prepareTrackInfo(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Radio89470.setTrackTitle(this.radio, this.item.getName());
  }
}
