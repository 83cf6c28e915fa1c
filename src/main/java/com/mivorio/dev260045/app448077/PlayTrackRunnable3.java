/*
 * Runs on the UI thread to replace dialog 3 with dialog 2. First it applies the item and its
 * stream metadata to the activity's track info, then it uses the item's URI as the track title.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnable3 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio89447.applyTrackInfo(radio, item, metadata);
        // ScrollRunnable2 scrolls to trackInfoScrollY, so resetting it makes the dialog open at
        // the top.
        Radio89447.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

    final Radio89447 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    PlayTrackRunnable3(Radio89447 radio, AudioItem item, StreamMetadata metadata) {
        super();
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }
}
