/*
 * Receives loaded metadata for one item and fills the host Radio89429's track info fields from the
 * metadata and the item before dialog 2 is shown.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoLoadListener
    implements MetadataListener
{

    /**
     * Replaces progress dialog 3 with dialog 2. A null info blanks artist, album and year
     * instead of keeping values from an earlier track.
     */
    public final void onMetadataLoaded(TrackInfo info)
    {
        radio.removeDialog(3);
        // With trackInfoLoader cleared, a later cancel through CancelDialogListener finds no
        // loader and does nothing.
        radio.trackInfoLoader = null;
        radio.trackInfoTitle = item.getTitle();
        if(info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast text is blanked whatever metadata arrives.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.gettingTrackInfoItem = null;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio89429 radio;

    TrackInfoLoadListener(Radio89429 host, AudioItem item)
    {
        radio = host;
        this.item = item;
    }
}
