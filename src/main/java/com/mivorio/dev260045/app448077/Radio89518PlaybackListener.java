/*
 * Passes stream metadata for one fixed AudioItem to radio.postTrackInfo, and records in
 * radio.lastBad7Html the URL of any error reported with type -1 or -3.
 */
package com.mivorio.dev260045.app448077;

final class Radio89518PlaybackListener implements PlaybackListener {
    private final Radio89518 radio;
    private final AudioItem item;

    Radio89518PlaybackListener(Radio89518 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(StreamMetadata source) {
        radio.postTrackInfo(item, source);
    }

    @Override
    public void onError(String url, int type) {
        String msg = "onError: " + type + " for: " + url;

        // Types -1 and -3 share one branch; any other type leaves lastBad7Html unchanged.
        switch (type) {
            case -3:
            case -1:
                radio.lastBad7Html = url;
                break;
        }
    }
}
