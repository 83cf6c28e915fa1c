package com.mivorio.dev260045.app448077;

/**
 * Shows the track info dialog of Radio89459 from the item alone, when its file could not be opened.
 */
final class TrackInfoErrorRunnable89459 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio89459.clearTrackInfoTask(radio);
        Radio89459.clearTrackInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio89459.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio89459 radio;
    final AudioItem item;

    TrackInfoErrorRunnable89459(Radio89459 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
