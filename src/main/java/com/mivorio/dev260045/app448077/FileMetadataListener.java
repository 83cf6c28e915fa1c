/*
 * Holds a Radio89426 and the AudioItem whose file tags were requested; when the tags arrive, it
 * copies them, with the item's title and description, into the activity's track info fields and
 * clears the pending load state.
 */
package com.mivorio.dev260045.app448077;

final class FileMetadataListener
    implements MetadataListener
{

    /**
     * Replaces dialog 3 with dialog 2 showing the file's tags. A null result still shows the
     * dialog, with empty artist, album and year.
     */
    public final void onMetadataLoaded(TrackInfo info)
    {
        radio.removeDialog(3);
        radio.pendingLoadTask = null;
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
        // The Shoutcast field is always blank on this path, whatever the tags hold.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Scroll is reset so the new info opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrack = null;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio89426 radio;

    FileMetadataListener(Radio89426 host, AudioItem item)
    {
        radio = host;
        this.item = item;
    }
}
