/*
 * Fills the activity's track info fields from tags fetched for one item, then shows dialog 2. The
 * item supplies the title and description. Artist, album and year come from trackInfo, or become
 * empty strings when it is null.
 */
package com.mivorio.dev260045.app448077;

/**
 * Receives fetched track tags and shows the track info dialog
 */
final class TrackInfoCallback9 implements MetadataListener {
    final Radio89526 radio;
    final AudioItem item;

    TrackInfoCallback9(final Radio89526 activity, final AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo trackInfo) {
        radio.removeDialog(3);
        // Clearing trackInfoTask means a later cancel through the cancel listener finds no task
        // and does nothing.
        radio.trackInfoTask = null;

        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // On this path the shoutcast field is always blank, and the scroll offset restarts at the
        // top.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.pendingTrackInfoItem = null;
        radio.showDialog(2);
    }
}
