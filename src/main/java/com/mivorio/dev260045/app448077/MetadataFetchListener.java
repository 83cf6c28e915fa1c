package com.mivorio.dev260045.app448077;

/**
 * Receives the status page of a live stream for the track info of Radio89450.
 */
final class MetadataFetchListener implements PlaybackListener {

    @Override
    public final void onMetadataReceived(StreamMetadata metadata) {
        radio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
        switch (errorCode) {
        // Error codes -1 and -3 record the URL, so the next lookup of it shows empty metadata at
        // once. Other codes are ignored.
        case -1:
        case -3:
            radio.lastBadUrl = url;
            break;

        default:
            break;
        }
    }

    final Radio89450 radio;
    final AudioItem item;

    MetadataFetchListener(Radio89450 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }
}
