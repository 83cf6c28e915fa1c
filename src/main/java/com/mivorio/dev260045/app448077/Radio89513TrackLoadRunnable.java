/*
 * Opens dialog 2 for one AudioItem using only its title and description. It removes dialog 3,
 * clears the pending item and task, and empties the artist, album, year and shoutcast fields.
 */
package com.mivorio.dev260045.app448077;

final class Radio89513TrackLoadRunnable implements Runnable {
    private final Radio89513 radio;
    private final AudioItem item;

    Radio89513TrackLoadRunnable(Radio89513 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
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
