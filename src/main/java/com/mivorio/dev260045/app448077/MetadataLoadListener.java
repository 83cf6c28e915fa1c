package com.mivorio.dev260045.app448077;

/**
 * Replaces the "getting track info" dialog of Radio89450 with the track info dialog, filled from the
 * item and the tags read from its file.
 */
final class MetadataLoadListener implements MetadataListener {

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        radio.removeDialog(3);
        radio.infoLoadTask = null;
        radio.pendingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with artist, album and year blank.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio89450 radio;
    final AudioItem item;

    MetadataLoadListener(Radio89450 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
