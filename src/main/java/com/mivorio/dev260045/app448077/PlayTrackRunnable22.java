/*
 * UI-thread step that swaps dialog 3 for dialog 2, after loading the item and its stream metadata
 * into the activity's track info. It then sets the title from the item's URI.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnable22 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio89450.setTrackInfo(radio, item, metadata);
        // The stored scroll offset is reset to 0 before the dialog opens.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

    final Radio89450 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    PlayTrackRunnable22(Radio89450 radio, AudioItem item, StreamMetadata metadata) {
        super();
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }
}
