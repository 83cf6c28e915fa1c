/*
 * Runnable that removes dialog 3 and stores the item with its stream metadata through
 * storeTrackInfo. It resets the scroll offset, marks track info as showing, shows dialog 2 and
 * finally calls showNowPlaying with the item's URI.
 */
package com.mivorio.dev260045.app448077;

final class RadioTrackReadyTask implements Runnable {
    final Radio89488 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    RadioTrackReadyTask(Radio89488 radio, AudioItem item, StreamMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.storeTrackInfo(item, metadata);
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.showNowPlaying(item.getUri());
    }
}
