package com.mivorio.dev260045.app448077;

final class TrackInfoLoadListener
    implements MetadataListener
{

    /**
     * Replaces progress dialog 3 with dialog 2. A null trackinfo blanks artist, album and year
     * instead of keeping values from an earlier track.
     */
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio89429.access$4800(radio);
        radio.trackInfoTitle = item.getTitle();
        if(trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Always blank on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoSource = item.getSource();
        Radio89429.access$4400(radio);
        radio.showingTrackInfo = true;
        Radio89429.access$5200(radio);
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio89429 radio;

    TrackInfoLoadListener(Radio89429 host, AudioItem audioitem)
    {
        radio = host;
        item = audioitem;
    }
}
