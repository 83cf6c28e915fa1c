package com.mivorio.dev260045.app448077;

final class StreamMetadataListener
    implements PlaybackListener
{

    public final void onMetadataReceived(StreamMetadata streammetadata)
    {
        radio.loadTrackInfo(item, streammetadata);
    }

    public final void onError(String s, int i)
    {
        // Only codes -1 and -3 store the failing stream in lastBadHtml, so it is not fetched
        // again.
        switch(i)
        {
        case -3:
        case -1:
            radio.lastBadHtml = s;
            break;
        default:
            break;
        }
    }

    final AudioItem item;
    final Radio89426 radio;

    StreamMetadataListener(Radio89426 host, AudioItem audioitem)
    {
        radio = host;
        item = audioitem;
    }
}
