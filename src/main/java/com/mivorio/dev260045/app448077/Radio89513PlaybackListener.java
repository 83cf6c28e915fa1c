/*
 * Passes stream metadata for one fixed AudioItem on to the activity, and records in radio.lastHtml
 * the URL of any error reported with code -1 or -3.
 */
package com.mivorio.dev260045.app448077;

final class Radio89513PlaybackListener implements PlaybackListener {
    private final Radio89513 radio;
    private final AudioItem item;

    Radio89513PlaybackListener(Radio89513 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataReceived(StreamMetadata metadata) {
        radio.showTrackMetadata(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        String msg = "onError: " + errorCode + " for: " + url;

        // Codes -1 and -3 share one branch; any other code leaves lastHtml unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                radio.lastHtml = url;
                break;
        }
    }
}
