package com.mivorio.dev260045.app448077;

final class PrepareTrackRunnable
    implements Runnable
{

    /**
     * Closes dialog 3, then shows dialog 2 only after showingTrackInfo is set.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio89432.access$3000(radio, item, info);
        Radio89432.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio89432.access$3900(radio, item.getKey());
    }

    final AudioItem item;
    final Radio89432 radio;
    final StreamMetadata info;

    PrepareTrackRunnable(Radio89432 host, AudioItem audioitem, StreamMetadata data)
    {
        radio = host;
        item = audioitem;
        info = data;
    }
}
