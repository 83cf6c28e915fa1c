/*
 * Fallback track info for Radio89426: it drops the pending load and track, then fills the shared
 * info fields with the item's text and blank tags before opening dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoErrorRunnable89426
    implements Runnable
{

    /**
     * Shows dialog 2 with only the item's title and description, when its file could not be read.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingLoadTask = null;
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // The OK and cancel listeners of Radio89426 clear this flag when the dialog closes.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem item;
    final Radio89426 radio;

    TrackInfoErrorRunnable89426(Radio89426 host, AudioItem item)
    {
        radio = host;
        this.item = item;
    }
}
