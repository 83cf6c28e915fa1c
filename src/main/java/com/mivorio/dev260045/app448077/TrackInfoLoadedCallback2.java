package com.mivorio.dev260045.app448077;

/**
 * Turns a finished track-info load into the track info dialog for the item captured at
 * construction.
 */
final class TrackInfoLoadedCallback2 implements MetadataListener {
    TrackInfoLoadedCallback2(Radio89524 activity, AudioItem item) {
        radio = activity;
        this.item = item;
    }

    /**
     * Dismisses the progress dialog, fills in the track info and shows the
     * track info dialog.
     *
     * @param info
     *            The loaded track information, or null
     */
    @Override
    public void onMetadataLoaded(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown at the end.
        radio.removeDialog(3);
        Radio89524.clearInfoTask(radio);
        radio.trackInfoTitle = item.getTitle();
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio89524.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio89524.clearTrackInfoItem(radio);
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio89524 radio;
}
