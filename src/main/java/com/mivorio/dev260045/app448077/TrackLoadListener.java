package com.mivorio.dev260045.app448077;

final class TrackLoadListener
    implements PlaybackListener
{

    public final void onMetadataReceived(StreamMetadata streammetadata)
    {
        radio.showTrackInfo(item, streammetadata);
    }

    public final void onError(String s, int i)
    {
        String s1 = "onError: " + i + " for: " + s;
        // Only codes -1 and -3 store the failing value in lastBadHtml. Other codes are ignored.
        switch(i)
        {
        default:
            return;

        case -3:
        case -1:
            radio.lastBadHtml = s;
            break;
        }
    }

    final AudioItem item;
    final Radio89429 radio;

    TrackLoadListener(Radio89429 host, AudioItem audioitem)
    {
        radio = host;
        item = audioitem;
    }
}
