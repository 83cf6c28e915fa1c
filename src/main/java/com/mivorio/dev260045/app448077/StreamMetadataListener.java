package com.mivorio.dev260045.app448077;

final class StreamMetadataListener
    implements PlaybackListener
{

    public final void onMetadataReceived(StreamMetadata metadata)
    {
        radio.loadTrackInfo(item, metadata);
    }

    public final void onError(String url, int code)
    {
        // Only codes -1 and -3 store the failing stream in lastBadHtml, so it is not fetched
        // again.
        switch(code)
        {
        case -3:
        case -1:
            radio.lastBadHtml = url;
            break;
        default:
            break;
        }
    }

    final AudioItem item;
    final Radio89426 radio;

    StreamMetadataListener(Radio89426 host, AudioItem item)
    {
        radio = host;
        this.item = item;
    }
}
