package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog with the stream metadata and fetches the track info
 */
final class PlayTrackTask2 implements Runnable {
    final Radio89526 radio;
    final AudioItem item;
    final StreamMetadata stream;

    PlayTrackTask2(final Radio89526 radioActivity,
                   final AudioItem track,
                   final StreamMetadata metadata) {
        radio = radioActivity;
        item = track;
        stream = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed first. The fields and showingTrackInfo are set before showDialog(2),
        // and the fetch for the item's location starts only after the dialog is up.
        radio.removeDialog(3);
        radio.setTrackInfo(item, stream);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
