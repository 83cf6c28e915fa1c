/*
 * When metadata for an item arrives, dialog 3 is closed and infoTask and trackInfoItem are
 * cleared. The track-info fields on Radio89470 are then filled and dialog 2 is shown, scrolled to
 * the top.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoCallback6 implements MetadataListener {
    final Radio89470 radio;
    final AudioItem item;

    TrackInfoCallback6(Radio89470 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        this.radio.infoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens dialog 2, with artist, album and year blank. The title and
        // description always come from the item.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.trackInfoItem = null;
        this.radio.showDialog(2);
    }
}
