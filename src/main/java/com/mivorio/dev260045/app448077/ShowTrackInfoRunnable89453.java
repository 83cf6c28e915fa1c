package com.mivorio.dev260045.app448077;

/**
 * Replaces the "getting track info" dialog of Radio89453 with the track info dialog, filled from the
 * item and its stream metadata.
 */
final class ShowTrackInfoRunnable89453 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.storeTrackInfo(item, metadata);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

    final Radio89453 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowTrackInfoRunnable89453(Radio89453 radio, AudioItem item, StreamMetadata metadata) {
        super();
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }
}
