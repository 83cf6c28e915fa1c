/*
 * Passes stream metadata received for one item to the host's showTrackInfo, and records the URL of
 * some failed loads.
 */
package com.mivorio.dev260045.app448077;

final class TrackLoadListener
    implements PlaybackListener
{

    public final void onMetadataReceived(StreamMetadata metadata)
    {
        radio.showTrackInfo(item, metadata);
    }

    public final void onError(String url, int code)
    {
        String message = "onError: " + code + " for: " + url;
        // Only codes -3 and -1 store the URL in lastBadHtml, so onError(url, -1) sets it to url;
        // any other code returns with nothing changed.
        switch(code)
        {
        default:
            return;

        case -3:
        case -1:
            radio.lastBadHtml = url;
            break;
        }
    }

    final AudioItem item;
    final Radio89429 radio;

    TrackLoadListener(Radio89429 host, AudioItem item)
    {
        radio = host;
        this.item = item;
    }
}
