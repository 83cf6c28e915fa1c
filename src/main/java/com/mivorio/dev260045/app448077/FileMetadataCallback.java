package com.mivorio.dev260045.app448077;

/**
 * Replaces the "getting track info" dialog of Radio89459 with the track info dialog, filled from the
 * item and the tags read from its file.
 */
final class FileMetadataCallback implements MetadataListener {

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        radio.removeDialog(3);
        Radio89459.clearTrackInfoTask(radio);
        Radio89459.clearTrackInfoItem(radio);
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
        Radio89459.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final Radio89459 radio;
    final AudioItem item;

    FileMetadataCallback(Radio89459 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
