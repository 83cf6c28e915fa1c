/*
 * Shows dialog 2 for an item when no tags are available. It removes dialog 3, clears the fetch
 * task and gettingTrackInfoItem, takes the title and description from the item, and blanks artist,
 * album, year and shoutcast. It then resets the scroll offset and marks the info as showing.
 */
package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog without fetched tags
 */
final class TrackInfoFallbackRunnable22 implements Runnable {
    final Radio89528 radio;
    final AudioItem item;

    TrackInfoFallbackRunnable22(final Radio89528 radioActivity, final AudioItem track) {
        radio = radioActivity;
        item = track;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoTask = null;
        radio.gettingTrackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
