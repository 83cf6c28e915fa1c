/*
 * Swaps dialog 3 for dialog 2 on a Radio89441 screen after fillTrackInfo takes the item and its
 * stream metadata and resetTrackInfoScroll runs; showingTrackInfo is set before the dialog is
 * shown.
 */
package com.mivorio.dev260045.app448077;

final class StartPlaybackRunnableAlt implements Runnable {
    final AudioItem item;
    final StreamMetadata metadata;
    
    final Radio89441 radio;
    
    StartPlaybackRunnableAlt(Radio89441 radio, AudioItem item, StreamMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }
    
    public final void run() {
        radio.removeDialog(3);
        radio.fillTrackInfo(item, metadata);
        radio.resetTrackInfoScroll();

        radio.showingTrackInfo = true;
        radio.showDialog(2);

        // The controls show the item's title while dialog 2 is up.
        radio.setTrackTitle(item.getTitle());
    }
}
