package com.mivorio.dev260045.app448077;

/**
 * Replaces dialog 3 with the track info dialog filled from stream metadata, then sets the track
 * title from the item URI.
 */
final class PlayTrackTask implements Runnable {
    final Radio89524 radio;
    final AudioItem item;
    final StreamMetadata info;

    PlayTrackTask(Radio89524 activity, AudioItem item, StreamMetadata info) {
        radio = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        // Fill in the track info
        Radio89524.setTrackInfo(radio, item, info);
        Radio89524.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);

        radio.setTrackTitle(item.getUri());
    }
}
