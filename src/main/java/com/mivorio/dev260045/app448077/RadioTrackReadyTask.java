package com.mivorio.dev260045.app448077;

final class RadioTrackReadyTask implements Runnable {
    final Radio89488 radio;
    final AudioItem item;
    final StreamMetadata trackResult;

    RadioTrackReadyTask(Radio89488 radio, AudioItem item, StreamMetadata trackResult) {
        this.radio = radio;
        this.item = item;
        this.trackResult = trackResult;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and stores the result before building text; showingTrackInfo is set
        // before dialog 2 opens.
        radio.removeDialog(3);
        radio.storeTrackInfo(item, trackResult);
        radio.updateTrackInfoText();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.showNowPlaying(item.getUri());
    }
}
