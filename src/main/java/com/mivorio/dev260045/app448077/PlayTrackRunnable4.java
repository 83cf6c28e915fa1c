package com.mivorio.dev260045.app448077;

/**
 * Shows track info for an item with its stream metadata. Dialog 3 is removed, the fields are
 * filled, then dialog 2 is shown.
 */
final class PlayTrackRunnable4 implements Runnable {
    final Radio89473 radio;
    final StreamMetadata trackInfo;
    final AudioItem item;

    PlayTrackRunnable4(Radio89473 radio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio;
        this.item = audioItem;
        this.trackInfo = streamMetadata;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio89473.access$3000(this.radio, this.item, this.trackInfo);
        Radio89473.access$4400(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        // access$3900 gets the item URL only after dialog 2 is shown.
        Radio89473.access$3900(this.radio, this.item.getUrl());
    }
}
