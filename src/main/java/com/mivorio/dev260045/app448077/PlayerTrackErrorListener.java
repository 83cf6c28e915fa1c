/*
 * Playback callbacks tied to one AudioItem: received stream metadata goes to
 * radio.showTrackMetadata together with that item. Error codes -3 and -1 store the reported URL in
 * radio.lastHtml.
 */
package com.mivorio.dev260045.app448077;

final class PlayerTrackErrorListener implements PlaybackListener {
    final Radio89488 radio;
    final AudioItem item;

    PlayerTrackErrorListener(Radio89488 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata stream) {
        radio.showTrackMetadata(item, stream);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        // Every other error code leaves the radio unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = url;
                break;
        }
    }
}
