/*
 * Handles loaded track info for one AudioItem. It removes dialog 3, fills the activity's trackInfo
 * fields from the item and the result, and opens dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class Radio89518TrackInfoCallback implements MetadataListener {
    private final Radio89518 radio;
    private final AudioItem item;

    Radio89518TrackInfoCallback(Radio89518 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.pendingTrack = null;

        radio.trackInfoTitle = item.getTitle();

        // A null trackInfo leaves artist, album and year as empty strings, so dialog 2 still opens
        // with the item's title and description.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Resetting the offset to 0 makes the scroll runnable open the new info at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadTask = null;
        radio.showDialog(2);
    }
}
