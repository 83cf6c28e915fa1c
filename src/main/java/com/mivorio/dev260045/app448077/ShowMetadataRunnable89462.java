package com.mivorio.dev260045.app448077;

/**
 * Replaces the "getting track info" dialog of Radio89462 with the track info dialog, filled from the
 * item and its stream metadata.
 */
final class ShowMetadataRunnable89462 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.fillTrackInfo(item, metadata);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

    final Radio89462 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowMetadataRunnable89462(Radio89462 radio, AudioItem item, StreamMetadata metadata) {
        super();
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }
}
