/*
 * Opens dialog 2 for an item that has no metadata, after closing dialog 3 and clearing currentTask
 * and gettingTrackInfoItem. Only the title and description come from the item; artist, album, year
 * and shoutcast are blank.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoRunnableB implements Runnable {
    final Radio89473 radio;
    final AudioItem item;

    TrackInfoRunnableB(Radio89473 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.currentTask = null;
        this.radio.gettingTrackInfoItem = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
