/*
 * Handles loaded track metadata for one AudioItem. It removes dialog 3, resets the track-info
 * task, fills the radio's trackInfo fields from the item and the TrackInfo, and resets the scroll
 * offset. It then marks track info as showing, clears the pending track and shows dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class PlayerTrackLoadedCallback implements MetadataListener {
    final Radio89488 radio;
    final AudioItem item;

    PlayerTrackLoadedCallback(Radio89488 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo track) {
        radio.removeDialog(3);
        radio.resetTrackInfoTask();

        radio.trackInfoTitle = item.getTitle();
        // A null TrackInfo yields empty artist, album and year, so values from an earlier track
        // are not carried over.
        if (track != null) {
            radio.trackInfoArtist = track.getArtist();
            radio.trackInfoAlbum = track.getAlbum();
            radio.trackInfoYear = track.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.clearPendingTrack();
        radio.showDialog(2);
    }
}
