package com.mivorio.dev260045.app448077;

final class TrackInfoRunnable89426
    implements Runnable
{

    /**
     * Closes dialog 3, then shows dialog 2 filled from the item and its stream metadata.
     */
    public final void run()
    {
        radio.removeDialog(3);
        radio.setTrackInfo(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.setTrackTitle(item.getUri());
    }

    final AudioItem item;
    final Radio89426 radio;
    final StreamMetadata info;

    TrackInfoRunnable89426(Radio89426 host, AudioItem item, StreamMetadata data)
    {
        radio = host;
        this.item = item;
        info = data;
    }
}
