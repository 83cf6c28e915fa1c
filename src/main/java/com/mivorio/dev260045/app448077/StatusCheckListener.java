package com.mivorio.dev260045.app448077;

/**
 * Hands one read of a station's status page (MetadataTask2) to the service's status check: the
 * page's song title, and the station's own title to show when the page gives none.
 */
final class StatusCheckListener implements PlaybackListener
{
    final AudioService service;

    final StreamStatusListener callback;

    StatusCheckListener(AudioService service, StreamStatusListener callback)
    {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onError(String url, int code)
    {
        // The empty result that follows counts as a check without a title.
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata)
    {
        callback.onStatusLoaded(metadata != null ? metadata.getSongTitle() : null,
                service.playlistItem != null ? service.playlistItem.getTitle() : null);
    }
}
