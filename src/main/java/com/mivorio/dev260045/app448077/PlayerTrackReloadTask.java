/*
 * Runnable that shows dialog 2 with track info built only from the item: title and description
 * come from it, while artist, album, year and shoutcast are set to empty. Before that it removes
 * dialog 3, resets the task and clears the pending track.
 */
package com.mivorio.dev260045.app448077;

final class PlayerTrackReloadTask implements Runnable {
    final Radio89488 radio;
    final AudioItem item;

    PlayerTrackReloadTask(Radio89488 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.resetTrackInfoTask();
        radio.clearPendingTrack();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
