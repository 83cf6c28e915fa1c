package com.mivorio.dev260045.app448077;

/**
 * Opens dialog 2 filled from stream metadata, then applies the item's title as the track title.
 */
final class Radio89518PlaylistRunnable implements Runnable {
    private final Radio89518 radio;
    private final AudioItem item;
    private final StreamMetadata result;

    Radio89518PlaylistRunnable(Radio89518 radio, AudioItem item, StreamMetadata result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 opens.
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getTitle());
    }
}
