/*
 * Shows dialog 2 for an item using only its title and description. Task state and the pending item
 * are cleared, and dialog 3 is removed first.
 */
package com.mivorio.dev260045.app448077;

final class ShowTrackInfoRunnable3 implements Runnable {

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio89447.clearCurrentTask(radio);
        Radio89447.clearPendingItem(radio);
        radio.trackInfoTitle = item.getTitle();
        // Artist, album, year and Shoutcast fields are blanked, so values left over from a
        // previous track do not show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resets the saved scroll so the dialog opens at the top.
        Radio89447.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio89447 radio;
    final AudioItem item;

    ShowTrackInfoRunnable3(Radio89447 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
