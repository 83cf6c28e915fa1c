/*
 * Replaces dialog 3 with dialog 2 on the activity. It first stores the stream metadata through
 * applyStreamMetadata, resets the saved scroll offset to the top and marks the info as showing.
 * Then it shows the dialog and sets the title from the item's uri.
 */
package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog with the stream metadata and fetches the track info
 */
final class PlayTrackTask22 implements Runnable {
    final Radio89528 radio;
    final AudioItem item;
    final StreamMetadata stream;

    PlayTrackTask22(final Radio89528 radioActivity,
                   final AudioItem track,
                   final StreamMetadata metadata) {
        radio = radioActivity;
        item = track;
        stream = metadata;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.applyStreamMetadata(item, stream);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }
}
