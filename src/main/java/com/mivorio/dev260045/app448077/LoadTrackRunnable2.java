/*
 * Captures a service and a url so that service.loadTrack(url) can be posted and run later, on
 * whichever thread calls run.
 */
package com.mivorio.dev260045.app448077;

final class LoadTrackRunnable2 implements Runnable
{
    /**
     * The service.
     */
    final AudioService service;

    /**
     * The url.
     */
    final String url;

    LoadTrackRunnable2(AudioService service, String url)
    {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run()
    {
        service.loadTrack(url);
    }
}
