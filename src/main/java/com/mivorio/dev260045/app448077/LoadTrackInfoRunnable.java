/*
 * Runs the steps that swap the waiting dialog for the filled track info dialog on Radio89529, in a
 * fixed order.
 */
package com.mivorio.dev260045.app448077;

/**
 * Replaces dialog 3 with the track info dialog filled from the stream's metadata
 */
final class LoadTrackInfoRunnable implements Runnable {
    final Radio89529 radio;
    final AudioItem item;
    final StreamMetadata stream;

    LoadTrackInfoRunnable(final Radio89529 radioActivity,
                   final AudioItem track,
                   final StreamMetadata metadata) {
        radio = radioActivity;
        item = track;
        stream = metadata;
    }

    @Override
    public final void run() {
        // Removing dialog 3 before dialog 2 is shown means the waiting dialog is not left open
        // under the info.
        radio.removeDialog(3);
        radio.fillTrackInfo(item, stream);
        // The scroll position is reset before showDialog(2), so a new track's info does not reuse
        // the last offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
