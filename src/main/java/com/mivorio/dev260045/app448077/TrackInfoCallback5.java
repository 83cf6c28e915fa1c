/*
 * Metadata callback that turns a loaded TrackInfo into the activity's track info fields. It then
 * replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoCallback5 implements MetadataListener {

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        radio.removeDialog(3);
        Radio89447.clearCurrentTask(radio);
        radio.trackInfoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with title and description from the item and
        // artist, album and year left empty.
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
        Radio89447.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        // The pending item is cleared just before dialog 2 is shown, after all the fields are set.
        Radio89447.clearPendingItem(radio);
        radio.showDialog(2);
    }

    final Radio89447 radio;
    final AudioItem item;

    TrackInfoCallback5(Radio89447 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
