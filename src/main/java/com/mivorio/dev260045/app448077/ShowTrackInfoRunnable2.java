/*
 * Shows track info dialog 2 built from the item alone. It removes dialog 3, clears the loader and
 * pending item, takes title and description from the item, blanks artist, album, year and
 * shoutcast, and resets scroll to the top.
 */
package com.mivorio.dev260045.app448077;

final class ShowTrackInfoRunnable2
    implements Runnable
{

    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        radio.gettingTrackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio89429 radio;

    ShowTrackInfoRunnable2(Radio89429 host, AudioItem item)
    {
        radio = host;
        this.item = item;
    }
}
