/*
 * Runs the steps that follow stream metadata for one item on Radio89465. It removes dialog 3,
 * stores the metadata through setStreamTrackInfo, resets the scroll offset, sets showingTrackInfo,
 * shows dialog 2 and sets the title.
 */
package com.mivorio.dev260045.app448077;

final class PreparePlaybackRunnable
  implements Runnable
{
  final Radio89465 radio;
  final AudioItem item;
  final StreamMetadata metadata;

  PreparePlaybackRunnable(Radio89465 radio, AudioItem item, StreamMetadata metadata)
  {
    this.radio = radio;
    this.item = item;
    this.metadata = metadata;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.setStreamTrackInfo(this.item, this.metadata);
    // ScrollToRunnable2 reads trackInfoScrollY, so zeroing it makes the next scroll start at the
    // top.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    this.radio.setTrackTitle(this.item.getTitle());
  }
}
