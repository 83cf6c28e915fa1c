/*
 * Playback listener bound to one item. Metadata is passed to showMetadata together with that item.
 * Error codes -3 and -1 store the URL in lastBadHtml; any other code is ignored.
 */
package com.mivorio.dev260045.app448077;

final class TrackLoadCallbackB implements PlaybackListener {
    final Radio89473 radio;
    final AudioItem item;

    TrackLoadCallbackB(Radio89473 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        this.radio.showMetadata(this.item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
        String message = "onError: " + code + " for: " + url;
        switch (code) {
            case -3:
            case -1:
                this.radio.lastBadHtml = url;
                return;
            default:
                return;
        }
    }
}
