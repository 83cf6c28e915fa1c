/*
 * Opens dialog 2 for one AudioItem using only its title and description. It removes dialog 3,
 * clears the pending track and load task, and empties the artist, album, year and shoutcast
 * fields.
 */
package com.mivorio.dev260045.app448077;

final class Radio89518TrackLoadRunnable implements Runnable {
    private final Radio89518 radio;
    private final AudioItem item;

    Radio89518TrackLoadRunnable(Radio89518 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.loadTask = null;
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
