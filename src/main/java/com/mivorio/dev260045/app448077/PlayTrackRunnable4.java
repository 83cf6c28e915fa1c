/*
 * Replaces dialog 3 with dialog 2 for one item and its stream metadata. Track info is loaded and
 * the scroll position is reset before showDialog runs. ScrollToRunnableB reads trackInfoScrollY,
 * so the dialog opens at the top.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnable4 implements Runnable {
    final Radio89473 radio;
    final StreamMetadata metadata;
    final AudioItem item;

    PlayTrackRunnable4(Radio89473 radio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.metadata);
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // The title gets the item URI only after dialog 2 is shown.
        this.radio.setTrackTitle(this.item.getUri());
    }
}
