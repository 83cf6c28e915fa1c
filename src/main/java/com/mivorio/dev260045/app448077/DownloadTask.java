package com.mivorio.dev260045.app448077;

/**
 * One download of FileDownloader: HttpUtils.download stops when cancelled is set and reports its
 * progress here, which FileDownloader broadcasts.
 */
final class DownloadTask {

    /**
     * Set on the main thread, read by the downloading thread.
     */
    volatile boolean cancelled;

    private final FileDownloader downloader;

    private final String uri;

    DownloadTask(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    void onProgress(long bytes, long total) {
        downloader.broadcastProgress(uri, bytes, total);
    }
}
