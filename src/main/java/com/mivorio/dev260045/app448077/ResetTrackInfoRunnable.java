/*
 * Shows dialog 2 for an item without fetched metadata: dialog 3 and the pending task and item are
 * cleared, title and description come from the item, artist, album, year and shoutcast are
 * blanked, and the saved scroll goes back to the top.
 */
package com.mivorio.dev260045.app448077;

final class ResetTrackInfoRunnable implements Runnable {
    final Radio89438 radio;
    final AudioItem item;
    
    ResetTrackInfoRunnable(Radio89438 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingTask = null;
        this.radio.pendingItem = null;
        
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
