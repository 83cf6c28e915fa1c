package com.mivorio.dev260045.app448077;

/**
 * Passes each cache state change on to the service: first as a status broadcast, then to the
 * service's own listener if one is set.
 */
final class AudioCacheServiceListener implements CacheListener
{
    final AudioCacheService service;

    AudioCacheServiceListener(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public final void onStateChanged(String url, CacheState state)
    {
        service.broadcastStatusChange(url, state);
        if (service.listener != null)
        {
            service.listener.onStateChanged(url, state);
        }
    }
}
