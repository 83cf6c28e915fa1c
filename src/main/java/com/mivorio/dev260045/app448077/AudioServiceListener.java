/*
 * Reacts to playback errors and stream metadata for AudioService. Error codes -1 and -3 store the
 * failing url in lastBad7Html and cancel the pending metadata update. Metadata with a song title
 * updates the current item and may schedule the next poll. Empty metadata falls back to the
 * playlist item.
 */
package com.mivorio.dev260045.app448077;

import android.text.TextUtils;

final class AudioServiceListener implements PlaybackListener
{
    final AudioService service;

    AudioServiceListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onError(String url, int what)
    {
        String message = "onError: " + what + " for: " + url;
        // Only codes -3 and -1 have an effect; any other code leaves the service unchanged.
        switch (what)
        {
            case -3:
            case -1:
            {
                String badMessage = "setting mLastBad7Html to: " + url;
                service.lastBad7Html = url;
                service.cancelMetadataUpdate();
            }
            break;
        }
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata)
    {
        // The pending update is cancelled first, so a poll scheduled below does not run alongside
        // an older one.
        service.cancelMetadataUpdate();

        // Comparison with StreamMetadata.empty() is by reference. Null metadata and metadata with
        // an empty song title are treated the same way.
        if (metadata == null || metadata == StreamMetadata.empty() || TextUtils.isEmpty(metadata.getSongTitle()))
        {
            // Without a playlistItem nothing changes, and onMetadataHandled is not called.
            if (service.playlistItem != null)
            {
                service.setCurrentItem(service.playlistItem);
                service.onMetadataHandled();
            }
        }
        else
        {
            String title = metadata.getSongTitle();
            // Rebuilds the item only when the title changed, so a repeated title causes no
            // notification or broadcast.
            if (service.currentItem == null || !title.equals(service.currentItem.getTitle()))
            {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.title = title;
                service.currentItem = builder.build();
                service.updateNotification(service.buildNotification());
                service.broadcastItemChanged();
            }
            service.onMetadataHandled();
            // Polling continues only for uris the service supports, and the delay depends on
            // whether the device is on Wi-Fi.
            if (service.supportsMetadataPolling(service.currentItem.getUri()))
            {
                long time = NetUtils.isOnWifi(service) ? AudioService.metadataPollIntervalWifi : AudioService.metadataPollIntervalMobile;
                service.scheduleMetadataUpdate(service.currentItem.getUri(), time);
            }
        }
    }
}
