package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog of Radio89450 from the item alone, when its file could not be opened.
 */
final class OpenFailureRunnable implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoLoadTask = null;
        radio.pendingTrackInfoItem = null;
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

    final Radio89450 radio;
    final AudioItem item;

    OpenFailureRunnable(Radio89450 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
