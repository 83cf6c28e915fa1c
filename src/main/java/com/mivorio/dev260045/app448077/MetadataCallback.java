package com.mivorio.dev260045.app448077;

final class MetadataCallback implements MetadataListener
{
    final AudioService service;

    MetadataCallback(AudioService audioService)
    {
        service = audioService;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info)
    {
        // An empty result, or one without a title tag, keeps the current item.
        // onFileMetadataLoaded runs either way.
        if (info != null && info != TrackInfo.empty() && info.getTitle() != null)
        {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.title = info.getTitle();
            service.currentItem = builder.build();
            service.updateNotification(service.buildNotification());
            service.broadcastItemChanged();
        }
        service.onFileMetadataLoaded();
    }
}
