package com.mivorio.dev260045.app448077;

/**
 * Playback listener tied to one activity and one item. It records failing items and passes
 * received metadata to the activity for display.
 */
final class RadioItemErrorListener2 implements PlaybackListener {
    RadioItemErrorListener2(Radio89524 activity, AudioItem item) {
        radio = activity;
        this.item = item;
    }

    /**
     * Remembers the failing item for the error codes -3 and -1.
     *
     * @param newItem
     *            The relevant audio item
     * @param error
     *            The error code to report
     */
    @Override
    public void onError(String newItem, int error) {
        String message = "onError: " + error + " for: " + newItem;
        switch (error) {
        case -3:
        case -1:
            // Only codes -3 and -1 are recorded. Any other error code leaves lastTrackInfoHtml
            // unchanged.
            radio.lastTrackInfoHtml = newItem;
            break;
        }
    }

    /**
     * Hands the received metadata to the activity.
     *
     * @param info
     *            The parsed track info
     */
    @Override
    public void onMetadataReceived(StreamMetadata info) {
        Radio89524.showTrackInfo(radio, item, info);
    }

    final AudioItem item;
    final Radio89524 radio;
}
