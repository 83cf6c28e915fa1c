/*
 * Playback listener for one item. Stream metadata is handed to the activity together with that
 * item, and some error codes are recorded.
 */
package com.mivorio.dev260045.app448077;

final class TrackLoadListener3 implements PlaybackListener {

    @Override
    public final void onMetadataReceived(StreamMetadata info) {
        // The item bound at construction goes along with the metadata, so the info is shown for
        // the item that was loaded.
        radio.postTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        switch (errorCode) {
        // Only codes -1 and -3 store the URL in lastBadUrl. Any other code is ignored.
        case -1:
        case -3:
            radio.lastBadUrl = url;
            break;

        default:
            break;
        }
    }

    final Radio89447 radio;
    final AudioItem item;

    TrackLoadListener3(Radio89447 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
