/*
 * Passes player events for one AudioItem on to a Radio89438 screen: metadata goes to postTrackInfo
 * together with the item captured at construction, and some errors record their URL.
 */
package com.mivorio.dev260045.app448077;

final class PlaybackCallback implements PlaybackListener {
    final Radio89438 radio;
    final AudioItem item;
    
    PlaybackCallback(Radio89438 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadataReceived(StreamMetadata trackInfo) {
        this.radio.postTrackInfo(item, trackInfo);
    }

    public final void onError(String url, int errorCode) {
        final String message = "onError: " + errorCode + " for: " + url;
        // Only codes -3 and -1 keep the URL as mLastBad7Html; all other codes are ignored.
        switch (errorCode) {
        case -3:
        case -1:
            // Only the latest such URL is kept; each matching error overwrites the one before it.
            this.radio.mLastBad7Html = url;
            break;
        default:
            break;
        }
    }
}
