/*
 * Forwards stream metadata for the item it was created with to the activity's postTrackInfo. On
 * error types -3 and -1 it stores the failing URL in the activity's lastHtml; other error types
 * change nothing.
 */
package com.mivorio.dev260045.app448077;

/**
 * Receives stream metadata and playback errors
 */
final class Radio89529StreamListener implements PlaybackListener {

    final Radio89529 radio;
    final AudioItem item;

    Radio89529StreamListener(final Radio89529 activity, final AudioItem audioItem) {
        radio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataReceived(final StreamMetadata streamInfo) {
        // The item passed on is the one captured at construction, not whichever track is current
        // when the metadata arrives.
        radio.postTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(final String url, final int errorType) {

        final String errorMessage = "onError: " + errorType + " for: " + url;

        switch (errorType) {
            case -3:
            case -1:
                radio.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
