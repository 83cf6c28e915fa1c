package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog of Radio89462 from the item alone, when its file could not be opened.
 */
final class TrackInfoErrorRunnable89462 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.currentTask = null;
        radio.pendingItem = null;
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

    final Radio89462 radio;
    final AudioItem item;

    TrackInfoErrorRunnable89462(Radio89462 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
