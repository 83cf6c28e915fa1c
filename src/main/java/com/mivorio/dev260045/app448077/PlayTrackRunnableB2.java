/*
 * Replaces dialog 3 with dialog 2 on Radio89476 for one item and its stream metadata. Track info
 * is loaded, resetScrollY is called and showingDialog is set, all before showDialog runs.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnableB2 implements Runnable {
    final Radio89476 radio;
    final StreamMetadata metadata;
    final AudioItem item;

    PlayTrackRunnableB2(Radio89476 radio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.metadata);
        this.radio.resetScrollY();
        this.radio.showingDialog = true;
        this.radio.showDialog(2);
        // The title gets the item URI only after dialog 2 is shown.
        this.radio.setTrackTitle(this.item.getUri());
    }
}
