/*
 * Removes dialog 3, drops the load task and pending item, and shows dialog 2 with track info built
 * only from the item's title and description.
 */
package com.mivorio.dev260045.app448077;

final class ShowTrackInfoTask3 implements Runnable {
    final Radio89522 radio;
    final AudioItem item;

    ShowTrackInfoTask3(Radio89522 activity, AudioItem item) {
        this.radio = activity;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.loadTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // Blanking these fields replaces any values left by an earlier track.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resetting to 0 makes a later ScrollToPositionTask scroll to the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
