/*
 * Radio89529's fallback closes dialog 3, forgets the info task and pending item, then fills dialog
 * 2 from the item alone.
 */
package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog without fetched tags
 */
final class TrackInfoFailRunnable implements Runnable {
    final Radio89529 radio;
    final AudioItem item;

    TrackInfoFailRunnable(final Radio89529 radioActivity, final AudioItem track) {
        radio = radioActivity;
        item = track;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingTrackItem = null;

        radio.trackInfoTitle = item.getTitle();
        // Tags are blanked so nothing from an earlier track stays in the dialog.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll is reset so the dialog opens at the top.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
