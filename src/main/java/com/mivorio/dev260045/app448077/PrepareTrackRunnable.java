/*
 * Swaps progress dialog 3 for track info dialog 2 on the host Radio89432. setTrackInfo runs,
 * scroll is reset to the top and showingTrackInfo is set before the dialog is shown, and the title
 * then comes from the item's URI.
 */
package com.mivorio.dev260045.app448077;

final class PrepareTrackRunnable
    implements Runnable
{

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
    final Radio89432 radio;
    final StreamMetadata info;

    PrepareTrackRunnable(Radio89432 host, AudioItem item, StreamMetadata data)
    {
        radio = host;
        this.item = item;
        info = data;
    }
}
